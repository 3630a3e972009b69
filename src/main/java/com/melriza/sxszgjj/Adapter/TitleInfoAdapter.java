/*
 * Binds a list of CommonBean, or of any subclass, to item_title_info_list and writes title and
 * info into two TextViews per row. Because the type is a wildcard, subclass lists such as the
 * contract rows can be shown without copying them. The list stays the caller's own, so edits to it
 * appear after notifyDataSetChanged.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.R;

import java.util.List;

/**
 * One row per CommonBean: its title and its info. The callers filter and rename the rows before
 * handing the list over.
 */
public class TitleInfoAdapter extends BaseAdapter {
    /**
     * Through the wildcard the adapter can read rows, but the compiler lets it add none.
     */
    private List<? extends CommonBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public TitleInfoAdapter(Context context, List<? extends CommonBean> list){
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
            // A row is inflated only when the ListView has no recycled one, and the holder then
            // caches both TextViews on that row's tag.
            convertView = mInflater.inflate(R.layout.item_title_info_list, parent, false);
            holder = new ViewHolder();

            holder.tt_title= (TextView) convertView.findViewById(R.id.tt_title);
            holder.tv_info= (TextView) convertView.findViewById(R.id.tv_info);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // info may be null; the view then shows nothing.
        holder.tt_title.setText(mList.get(position).getTitle());
        holder.tv_info.setText(mList.get(position).getInfo());

        return convertView;
    }

    private class ViewHolder{
        TextView tt_title;
        TextView tv_info;
    }
}
