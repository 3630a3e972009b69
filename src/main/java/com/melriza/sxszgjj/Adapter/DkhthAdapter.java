/*
 * Binds a list of DkhthBean entries to rows of one text view each, recycling inflated rows through
 * a ViewHolder kept in the view's tag. The row count is the list's size; getItem returns null and
 * getItemId returns 0, so item lookups must go through the caller's list by position. HkzhAdapter
 * reuses all of this unchanged.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.DkhthBean;
import com.melriza.sxszgjj.R;

import java.util.List;

/**
 * One row per loan contract, showing its contract number. The caller handles the click.
 */
public class DkhthAdapter extends BaseAdapter {
    private List<DkhthBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public DkhthAdapter(Context context, List<DkhthBean> list){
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
        // Inflates the row and finds its text view only for a fresh row; a recycled row returns
        // its holder from the tag.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_dkhth_list, parent, false);
            holder = new ViewHolder();

            holder.tv_jkhtbh= (TextView) convertView.findViewById(R.id.tv_jkhtbh);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The fixed label is prepended here, so "A" shows as "贷款合同号：A".
        holder.tv_jkhtbh.setText("贷款合同号："+mList.get(position).getJkhtbh());

        return convertView;
    }

    private class ViewHolder{
        TextView tv_jkhtbh;
    }
}
