package com.melriza.sxszgjj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.NewsAndInformListBean;
import com.melriza.sxszgjj.R;

import java.util.List;

/**
 * One row per download item, showing its title.
 */
public class CyxzListAdapter extends BaseAdapter {
    private List<NewsAndInformListBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public CyxzListAdapter(Context context, List<NewsAndInformListBean> list){
        mContext=context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept, so rows it adds or clears show after notifyDataSetChanged.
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
            convertView = mInflater.inflate(R.layout.item_cyxz_list, parent, false);
            holder = new ViewHolder();

            holder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(mList.get(position).getTitle());

        return convertView;
    }

    private class ViewHolder{
        TextView tv_title;
    }
}
