/*
 * Binds orders waiting to be taken to rows showing the order number, grab time, address, name,
 * minutes left and action buttons. setDate turns each order's rtime into an absolute timestamp.
 * getView and getOutTimeOrder compare that timestamp with the cancel time in seconds from the
 * cached master data. The action button opens one of two collection dialogs, chosen by whether the
 * logged-in company counts as kuaidi. Those dialogs report back through DialogHandler, which sets
 * the matching order's stat to "03" and refreshes. Stat "01" or "02" enables the action, and "03"
 * hides the close button and the countdown.
 */
package com.mivalio.worker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivalio.worker.DialogCloseSend;
import com.mivalio.worker.DialogCollection;
import com.mivalio.worker.DialogCollectionKuaidi;
import com.mivalio.worker.MainActivity;
import com.mivalio.worker.R;
import com.mivalio.worker.model.WaitToTakeOrderModel;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;

import java.math.BigDecimal;
import java.util.List;

/**
 * ListView适配器模版
 */

@SuppressLint({"InflateParams", "HandlerLeak"})
public class HomeWaitTakeListAdapter extends BaseAdapter {

    private final Context context;
    private List<WaitToTakeOrderModel> data;
    private final CacheData cacheData = CacheData.getInstance();
    private final LoginManager loginManager;
    private Handler SeeMapHandler;
    // Matches msg.obj's string form against each order's order string and marks only the first
    // match. That row then shows the wait-pay text with its action disabled, and hides its close
    // button and countdown.
    private final Handler DialogHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg != null &&msg.obj != null){
                for(WaitToTakeOrderModel order : data){
                    if(msg.obj.toString().equals(order.order.toString())){
                        order.stat = "03";
                        HomeWaitTakeListAdapter.this.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    public HomeWaitTakeListAdapter(Context context, List<WaitToTakeOrderModel> data) {
        this.data = data;
        this.context = context;
        loginManager = LoginManager.getInstance(context);
    }

    public List<WaitToTakeOrderModel> getData() {
        // Returns null for an empty list as well as a null one, so callers must check for null
        // before using it.
        return data != null && data.size() > 0 ? data : null;
    }

    public void delete(int position) {
        if (data != null) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    // BigDecimal.equals also compares scale, so 5 and 5.0 do not match. Breaking right after
    // remove avoids a ConcurrentModificationException from continuing the iteration.
    public void delete(BigDecimal order) {
        if (data != null) {
            for (WaitToTakeOrderModel model : data) {
                if (model.order.equals(order)) {
                    data.remove(model);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    // A null or empty list is stored as it is, without conversion.
    public void setDate(List<WaitToTakeOrderModel> adddata) {
        if (adddata != null && adddata.size() > 0) {
            for (WaitToTakeOrderModel order : adddata) {
                // Rewrites rtime in place: a non-negative value becomes now minus rtime in ms, and
                // a negative value becomes one hour ago. Passing the same objects again converts
                // them a second time.
                order.rtime = System.currentTimeMillis() - (order.rtime >= 0 ? order.rtime : 60 * 60 * 1000);
            }
        }
        this.data = adddata;

        notifyDataSetChanged();
    }


    public void setSeeMapHandler(Handler SeeMapHandler) {
        this.SeeMapHandler = SeeMapHandler;
    }

    // Skips orders with stat 03 or 05 and returns the first one with fewer than 5 seconds left,
    // including orders already past due. With a cancel time of 1800 s and an order whose rtime is
    // 1797 s in the past, 3 is below 5 and the order is returned. When no order qualifies, the
    // list is refreshed so the countdowns redraw, and null is returned.
    public WaitToTakeOrderModel getOutTimeOrder() {
        if (data != null) {
            for (WaitToTakeOrderModel order : data) {
                if ("03".equals(order.stat) || "05".equals(order.stat)) {
                    continue;
                }
                // Integer division floors the elapsed milliseconds to whole seconds before they
                // are subtracted.
                if (cacheData.getMst_data().sndOrdCnlTm != null && cacheData.getMst_data().sndOrdCnlTm.getTm() != null && (cacheData.getMst_data().sndOrdCnlTm.getTm().intValue() - (System.currentTimeMillis() - order.rtime)/1000) < 5) {
                    return order;
                }
            }
        }
        notifyDataSetChanged();
        return null;
    }

    @Override
    public WaitToTakeOrderModel getItem(int position) {
        // An out-of-range position yields the last item. data must be non-null and non-empty, or
        // this throws.
        return position < data.size() ? data.get(position) : data.get(data.size()-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,  View convertView,  ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_home_wait_take, null);
            holder.tv_order_action = (TextView) convertView.findViewById(R.id.tv_order_action);
            holder.tv_send_close = (TextView) convertView.findViewById(R.id.tv_send_close);
            holder.tv_order_code = (TextView) convertView.findViewById(R.id.tv_order_code);
            holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_call = (TextView) convertView.findViewById(R.id.tv_call);
            holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_order_code.setText("订单号 : " + getItem(position).order);
        holder.tv_start_time.setText("抢单时间  ：" + getItem(position).grabTime);
        holder.tv_addr.setText("位置  ：" + getItem(position).addr);
        holder.tv_user_name.setText("姓名 ：" + getItem(position).name);
        // Stat 01 or 02 shows the collection text, and any other stat shows the wait-pay text.
        holder.tv_order_action.setText(context.getResources().getString(("01".equals(getItem(position).stat) || "02".equals(getItem(position).stat)) ? R.string.order_collection : R.string.order_wait_pay));
        holder.tv_order_action.setEnabled("01".equals(getItem(position).stat) || "02".equals(getItem(position).stat));

        if (cacheData.getMst_data().sndOrdCnlTm != null && cacheData.getMst_data().sndOrdCnlTm.getTm() != null) {
            // With a cancel time of 1800 s and 600000 ms elapsed, the result is (1800 − 600) / 60
            // = 20 minutes; a negative result is shown as 0.
            long minutesLeft = (cacheData.getMst_data().sndOrdCnlTm.getTm().intValue() - (System.currentTimeMillis() - getItem(position).rtime) / 1000) / 60;
            holder.tv_order_time.setText("此单还有" + (minutesLeft < 0 ? 0 : minutesLeft) + "分钟到期");
        }


        holder.tv_send_close.setVisibility("03".equals(getItem(position).stat) ? View.INVISIBLE : View.VISIBLE);
        holder.tv_order_time.setVisibility("03".equals(getItem(position).stat) ? View.INVISIBLE : View.VISIBLE);
        holder.tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getItem(position).tel));
                context.startActivity(dialIntent);
            }
        });

        holder.tv_order_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is chosen by the logged-in company id. Both dialogs get
                // DialogHandler, so a finished collection marks the row.
                if(cacheData.getMst_data().isKuaidiCompany(loginManager.getCompanyId())) {
                    DialogCollectionKuaidi.show(context, getItem(position).ID, getItem(position).order,DialogHandler);
                }else{
                    DialogCollection.show(context, getItem(position).ID, getItem(position).order,DialogHandler);
                }
            }
        });


        holder.tv_send_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog gets no handler, so closing an order does not update this list from
                // here.
                DialogCloseSend.show(context, getItem(position).ID, getItem(position).order);
            }
        });
        holder.tv_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setSeeMapHandler must be called before any click. what = WAIT_TAKE_WHAT marks a wait-take
                // item.
                Message msg = SeeMapHandler.obtainMessage();
                msg.obj = getItem(position);
                msg.what = MainActivity.WAIT_TAKE_WHAT;
                SeeMapHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tv_order_action;
        TextView tv_send_close;
        TextView tv_order_code, tv_user_name, tv_addr, tv_call, tv_order_time, tv_start_time;


    }
}
