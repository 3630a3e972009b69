/*
 * Shows each WdcxBean as a four-line row from item_wdcx_list, with a fixed Chinese label before
 * the address, phone and hours and the name on its own line. The four TextViews are looked up once
 * per inflated row and kept in a ViewHolder on its tag. After that, getView only rewrites their
 * text for the position, reading the caller's list on each call.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.WdcxBean;
import com.melriza.sxszgjj.R;

import java.util.List;

/**
 * One row per service outlet: its name, address, phone and opening hours.
 */
public class WdcxListAdapter extends BaseAdapter {
    private List<WdcxBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public WdcxListAdapter(Context context, List<WdcxBean> list){
        mContext=context;
        mInflater = LayoutInflater.from(context);
        mList=list;
    }

    @Override
    public int getCount() {
        return mList.size();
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
            convertView = mInflater.inflate(R.layout.item_wdcx_list, parent, false);
            holder = new ViewHolder();

            // All four ids must exist in item_wdcx_list; if one is missing, its holder field stays
            // null and the first setText on it throws.
            holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_address= (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_phone= (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_worktime= (TextView) convertView.findViewById(R.id.tv_worktime);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mList.get(position).getName());
        // String concatenation renders a null field as the text null after the label, whereas a
        // null name leaves tv_name blank.
        holder.tv_address.setText("地址："+mList.get(position).getAddress());
        holder.tv_phone.setText("电话："+mList.get(position).getPhone());
        holder.tv_worktime.setText("办公时间："+mList.get(position).getWorktime());

        return convertView;
    }

    private class ViewHolder{
        TextView tv_name;
        TextView tv_address;
        TextView tv_phone;
        TextView tv_worktime;
    }
}
