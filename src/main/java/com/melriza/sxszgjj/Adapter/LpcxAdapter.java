/*
 * Shows one row per ListCommonBean using item_lpcxsub_list with two TextViews: lpmc shows the info
 * of the entry named lpmc, and kfs shows the info of the entry named kfsmc behind a fixed 开发商：
 * prefix. Recycled rows reuse the ViewHolder kept in the view's tag, so the lookups run once per
 * created view.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.ListCommonBean;
import com.melriza.sxszgjj.R;

import java.util.List;

public class LpcxAdapter extends BaseAdapter {

    private List<ListCommonBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public LpcxAdapter(Context context, List<ListCommonBean> list){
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
        // Always null, and getItemId below is always 0, so row data must come from the caller's
        // own list.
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
            convertView = mInflater.inflate(R.layout.item_lpcxsub_list, parent, false);
            holder = new ViewHolder();

            holder.lpmc= (TextView) convertView.findViewById(R.id.lpmc);
            holder.kfs= (TextView) convertView.findViewById(R.id.kfs);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Titles are never shown here; null or unlisted names are skipped, and a recycled row
        // keeps its old text for any key this bean lacks.
        for (int i=0;i<mList.get(position).getList().size();i++){
            if ("lpmc".equals(mList.get(position).getList().get(i).getName())){
                holder.lpmc.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("kfsmc".equals(mList.get(position).getList().get(i).getName())){
                // The key kfsmc fills the kfs view; an info of "A" is displayed as 开发商：A.
                holder.kfs.setText("开发商："+mList.get(position).getList().get(i).getInfo());
            }
        }

        return convertView;
    }

    private class ViewHolder{
        TextView lpmc;
        TextView kfs;
    }
}
