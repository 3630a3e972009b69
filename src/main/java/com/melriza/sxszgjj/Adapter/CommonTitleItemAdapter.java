/*
 * Turns a list of FunctionBean entries into rows of icon and name, reusing recycled row views
 * through a ViewHolder kept in each view's tag. The row count is the list's size, while getItem
 * and getItemId carry no data.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriza.sxszgjj.Bean.FunctionBean;
import com.melriza.sxszgjj.R;

import java.util.List;

/**
 * One menu row per FunctionBean: its icon and its name. The callers route a click by its
 * position.
 */
public class CommonTitleItemAdapter extends BaseAdapter {
    private List<FunctionBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public CommonTitleItemAdapter(Context context, List<FunctionBean> list){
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
        // Always null, so a click handler can't get the bean from here and must index its own
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A new row is inflated and its views looked up only once; a recycled row brings its
        // holder back through its tag.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_common_title_list, parent, false);
            holder = new ViewHolder();

            holder.iv_icon= (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // An imgRes of 0 means the row has no icon.
        if (mList.get(position).getImgRes()==0){
            holder.iv_icon.setVisibility(View.GONE);
        }else{
            // Visibility is set in both branches, so a recycled row that hid its icon for an
            // earlier item shows it again.
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.iv_icon.setImageResource(mList.get(position).getImgRes());
        }
        holder.tv_name.setText(mList.get(position).getFucName());

        return convertView;
    }

    /**
     * Caches the row's two views so that getView doesn't search for them on every bind.
     */
    private class ViewHolder{
        ImageView iv_icon;
        TextView tv_name;
    }
}
