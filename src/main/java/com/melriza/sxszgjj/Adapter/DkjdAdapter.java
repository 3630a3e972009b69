/*
 * Lists the status steps of the first DkjdBean's dkhtzt table, one row each, and colours the step
 * that matches htzt. Both the count and the rows read item 0, so the list must hold at least one
 * bean.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.DkjdBean;
import com.melriza.sxszgjj.R;

import java.util.List;

/**
 * The loan progress: one row per contract status of the reply's dkhtzt table, in the table's
 * order. The list holds the whole reply as its only item. The status whose code equals htzt, the
 * contract's raw status code, is shown in the primary colour.
 */
public class DkjdAdapter extends BaseAdapter {
    private List<DkjdBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Compared with each row's apprflagID using equals; if it is null or matches no row, every row
     * is grey.
     */
    private String htzt;

    public DkjdAdapter(Context context, List<DkjdBean> list, String htzt){
        mContext=context;
        mInflater = LayoutInflater.from(context);
        mList=list;
        this.htzt=htzt;
    }


    @Override
    public int getCount() {
        // Example: a table of four statuses gives four rows, and any beans after the first are
        // ignored.
        return mList.get(0).getDkhtzt().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_dkjd_list, parent, false);
            holder = new ViewHolder();

            holder.tv_dkjd= (TextView) convertView.findViewById(R.id.tv_dkjd);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Row positions follow the table's positions one to one.
        DkjdBean.DkhtztBean bean = mList.get(0).getDkhtzt().get(position);
        holder.tv_dkjd.setText(bean.getApprflagMSG());
        // Both branches set the colour, so a recycled row does not keep the highlight.
        if (bean.getApprflagID().equals(htzt)){
            holder.tv_dkjd.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }else{
            holder.tv_dkjd.setTextColor(Color.GRAY);
        }

        return convertView;
    }

    private class ViewHolder{
        TextView tv_dkjd;
    }
}
