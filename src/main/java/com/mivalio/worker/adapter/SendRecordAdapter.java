/*
 * Backs the order history list. getView fills each row from a SendSimpleModel and, in delete mode,
 * shows a check icon whose image follows the row's isCheck flag. The check methods read and write
 * those flags directly on the held rows, then notify the list. addDate appends a page and delete
 * empties the rows before a reload. Most methods allow data to be null; getItem indexes it without
 * a check, but with null data getCount is 0.
 */
package com.mivalio.worker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivalio.worker.R;
import com.mivalio.worker.model.SendSimpleModel;
import com.mivalio.worker.utils.CacheData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史订单列表适配器
 * <p>
 * In delete mode every row shows a check box; the checked state lives in the row's isCheck.
 */
@SuppressLint("InflateParams")
public class SendRecordAdapter extends BaseAdapter {

    private final Context context;
    /**
     * When the caller passes a list, the adapter holds that same list, so addDate and delete
     * change it in place and the caller sees those changes.
     */
    private List<SendSimpleModel> data;
    /**
     * Turning delete mode off leaves the rows' isCheck flags as they are, so getCheckNum still
     * counts them.
     */
    private boolean isDel = false;

    /**
     * data may be null; rows then arrive through addDate.
     */
    public SendRecordAdapter(Context context, List<SendSimpleModel> data) {
        this.context = context;
        this.data = data;
    }

    public List<SendSimpleModel> getData() {
        return data;
    }

    /**
     * Shows or hides the row check boxes.
     */
    public void setIsDel(boolean isDel) {
        this.isDel = isDel;
        // The redraw makes the check boxes of the visible rows appear or vanish at once.
        notifyDataSetChanged();
    }

    public void setCheckAll(boolean all) {
        if (data != null) {
            for (SendSimpleModel row : data) {
                // This sets every row, including rows scrolled off screen, so getCheckNum then
                // returns the row count, or 0 when all is false.
                row.isCheck = all;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles one row. An index outside the rows (the list's footer gives one) is ignored.
     */
    public void setCheck(int index) {
        // Example: with 10 rows, index 10 or -1 changes nothing and skips the redraw.
        if (data != null && index >= 0 && index < data.size()) {
            data.get(index).isCheck = !data.get(index).isCheck;
            notifyDataSetChanged();
        }
    }

    public int getCheckNum() {
        int num = 0;
        if (data != null) {
            for (SendSimpleModel row : data) {
                if (row.isCheck) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * The checked rows' order numbers, in row order; empty when none is checked.
     */
    public List<BigDecimal> getCheckItems() {
        List<BigDecimal> items = new ArrayList<BigDecimal>();
        if (data != null) {
            for (SendSimpleModel row : data) {
                if (row.isCheck) {
                    items.add(new BigDecimal(row.ordNo));
                }
            }
        }
        return items;
    }

    /**
     * Appends the rows. rows must not be null.
     */
    public void addDate(List<SendSimpleModel> rows) {
        if (data == null) {
            // A list made here belongs to the adapter alone.
            data = new ArrayList<SendSimpleModel>();
        }
        data.addAll(rows);
        notifyDataSetChanged();
    }

    /**
     * Drops all rows, before page 0 is added again.
     */
    public void delete() {
        if (data != null) {
            // clear keeps the same list object, so anyone holding the result of getData() sees it
            // empty.
            data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public SendSimpleModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so a row's id changes after delete and a reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list offers no recycled view; a recycled view brings
        // its ViewHolder in its tag, which saves the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout root's own layout params are not applied, which is
            // what the InflateParams suppression on the class covers.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_send_record, null);
            holder.tv_checkBox = (TextView) convertView.findViewById(R.id.tv_checkBox);
            holder.tv_send_code = (TextView) convertView.findViewById(R.id.tv_send_code);
            holder.tv_send_state = (TextView) convertView.findViewById(R.id.tv_send_state);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            holder.tv_moeny = (TextView) convertView.findViewById(R.id.tv_moeny);
            holder.tv_send_time = (TextView) convertView.findViewById(R.id.tv_send_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SendSimpleModel row = getItem(position);
        // Visibility and icon are set on every bind, because a recycled row may still show the
        // previous row's state.
        holder.tv_checkBox.setVisibility(isDel ? View.VISIBLE : View.GONE);
        holder.tv_checkBox.setBackgroundResource(row.isCheck ? R.drawable.record_check_press_ico
                : R.drawable.record_check_nomarl_ico);
        holder.tv_send_code.setText("订单号 : " + row.ordNo);
        holder.tv_send_state.setText(CacheData.getInstance().getMst_data().getSendState(row.stat));
        holder.tv_name.setText("姓名 ：" + row.name);
        holder.tv_addr.setText("位置  ：" + row.addr);
        // A null price shows as ￥0; otherwise the value's toString follows the ￥ sign.
        holder.tv_moeny.setText("￥" + (row.pri == null ? "0" : row.pri.toString()));
        holder.tv_send_time.setText(row.grabTime);
        return convertView;
    }

    class ViewHolder {
        TextView tv_checkBox;
        TextView tv_send_code, tv_send_state, tv_name, tv_addr, tv_moeny, tv_send_time;
    }
}
