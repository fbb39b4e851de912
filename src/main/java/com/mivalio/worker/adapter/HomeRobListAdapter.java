/*
 * Binds PushModel orders to rows that show the address and distance. Tapping the distance text
 * accepts the order. It shows a progress dialog and stops the rob sound. If the location X is
 * nonzero, it posts an accept request built from the login state and the item, with replies going
 * to the handler given by setHandler under "AcceptOrderHandler". It then deletes the item's
 * notification. Tapping the see-map text sends the item to the handler given by setSeeMapHandler.
 * data may be null; getCount and getItem treat null as empty, and the add methods create a list
 * when needed.
 */
package com.mivalio.worker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivalio.worker.DialogProgress;
import com.mivalio.worker.MainActivity;
import com.mivalio.worker.R;
import com.mivalio.worker.model.AcceptOrderInModel;
import com.mivalio.worker.model.PushModel;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MediaPlayerTool;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.Tools;
import com.mivalio.worker.xg.common.NotificationService;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView适配器模版
 */

@SuppressLint("InflateParams")
public class HomeRobListAdapter extends BaseAdapter {

    private final Context context;
    private List<PushModel> data;
    private final ConnectServer connectServer = ConnectServer.getInstance();
    private Handler mHandler;
    private Handler SeeMapHandler;
    private final LoginManager loginManager;
    private final NotificationService notificationService;

    public HomeRobListAdapter(Context context, List<PushModel> data) {
        this.data = data;
        this.context = context;
        loginManager = LoginManager.getInstance(context);
        notificationService = NotificationService.getInstance(context);
    }

    public List<PushModel> getData() {
        return data;
    }

    /**
     * The position must be within the list, or remove throws. When data is null the call does
     * nothing.
     */
    public void delete(int position) {
        if (data != null) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public void setDates(List<PushModel> adddata) {
        // The list is stored by reference, so later changes the caller makes to it show up after
        // the next refresh.
        this.data = adddata;
        notifyDataSetChanged();
    }

    public void addDates(List<PushModel> adddata) {
        if (data == null) {
            data = new ArrayList<PushModel>();
        }
        // Appends to the list that was passed in through the constructor or setDates, so the
        // caller's list grows as well.
        data.addAll(adddata);
        notifyDataSetChanged();
    }

    public void addDate(PushModel adddata) {
        if (data == null) {
            data = new ArrayList<PushModel>();
        }
        data.add(adddata);
        notifyDataSetChanged();
    }

    public void setHandler(Handler bHandler) {
        this.mHandler = bHandler;
    }

    public void setSeeMapHandler(Handler SeeMapHandler) {
        this.SeeMapHandler = SeeMapHandler;
    }

    @Override
    public PushModel getItem(int position) {
        // A null list or an out-of-range position yields a new empty PushModel instead of
        // throwing.
        return data == null ? new PushModel() : position < data.size() ? data.get(position) : new PushModel();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,  View convertView,  ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse their ViewHolder, which avoids repeated findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_home_rob, null);
            holder.tv_see_map = (TextView) convertView.findViewById(R.id.tv_see_map);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.tv_addr.setText("客户位置:" + getItem(position).addr);
        // intValue truncates, so any distance below 1, such as 0.4, shows the fixed near text; a
        // distance of 350 shows 约350.
        holder.tv_distance.setText((getItem(position).getDistance().intValue() == 0 ? "小于100" : "约" + getItem(position).getDistance()) + "米     抢单");
        // Listeners are set again on every bind, so a recycled row always acts on its current
        // position.
        holder.tv_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogProgress.show(context);
                MediaPlayerTool.getInstance(context).stop_Rob();
                // An X of 0 is taken as no location fix: the progress closes and the accept
                // request is not sent.
                if (loginManager.getX().intValue() == 0) {
                    Tools.dimissDialog(DialogProgress.mInstance);
                    TipsToast.showTips(context, ToastStates.Warning, "定位失败");
                    return;
                }

                connectServer.connectPost(mHandler, "/so/rev/g/" + loginManager.getUserId(), "AcceptOrderHandler",
                        new AcceptOrderInModel(loginManager.getMstVerson(),
                                loginManager.getX(),
                                loginManager.getY(),
                                null, getItem(position).ID, getItem(position).order, loginManager.getAddress()));
                // Uses the item's lowercase id field, which is a separate field from the ID sent
                // in the request.
                notificationService.delete(getItem(position).id);
            }
        });

        holder.tv_see_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setSeeMapHandler must be called before any click. what = ROB_WHAT marks a rob-list
                // item, while the wait-take list uses WAIT_TAKE_WHAT.
                Message msg = SeeMapHandler.obtainMessage();
                msg.obj = getItem(position);
                msg.what = MainActivity.ROB_WHAT;
                SeeMapHandler.sendMessage(msg);
            }
        });


        return convertView;
    }

    class ViewHolder {
        TextView tv_see_map;
        TextView tv_distance, tv_addr;
    }
}
