/*
 * Shows one row per ListCommonBean using item_gjjmx_list with four title/value pairs, each title
 * given a full-width colon. getView caches the eight TextView lookups in a ViewHolder stored as
 * the row's tag and reuses it for recycled rows. It then scans the bean's inner list and routes
 * each entry to a pair by its name key.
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

public class MxcxAdapter extends BaseAdapter {
    /**
     * Held by reference as passed in; it must not be null because getCount reads its size
     * directly.
     */
    private List<ListCommonBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public MxcxAdapter(Context context, List<ListCommonBean> list){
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
        // Every position yields null and every id below is 0, so row data must be read from the
        // caller's own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated against parent without attaching, so the layout's root layout_ attributes
            // are applied and the ListView still adds the row itself.
            convertView = mInflater.inflate(R.layout.item_gjjmx_list, parent, false);
            holder = new ViewHolder();
            holder.tt_jyrq= (TextView) convertView.findViewById(R.id.tt_jyrq);
            holder.tv_jyrq= (TextView) convertView.findViewById(R.id.tv_jyrq);
            holder.tt_zhlx= (TextView) convertView.findViewById(R.id.tt_zhlx);
            holder.tv_zhlx= (TextView) convertView.findViewById(R.id.tv_zhlx);
            holder.tt_fse= (TextView) convertView.findViewById(R.id.tt_fse);
            holder.tv_fse= (TextView) convertView.findViewById(R.id.tv_fse);
            holder.tt_zhye= (TextView) convertView.findViewById(R.id.tt_zhye);
            holder.tv_zhye= (TextView) convertView.findViewById(R.id.tv_zhye);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Matching uses the constant on the left, so null or unlisted names are skipped; a
        // duplicate name overwrites an earlier one, and a recycled row keeps old text in any pair
        // this bean has no entry for.
        for (int i=0;i<mList.get(position).getList().size();i++){
            // Keys differ from the view ids: jzrq fills the jyrq pair, gjhtqywlx fills zhlx and
            // grzhye fills zhye; only fse matches its ids.
            if ("jzrq".equals(mList.get(position).getList().get(i).getName())){
                // An entry titled T with info V shows as "T：" beside "V".
                holder.tt_jyrq.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_jyrq.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("gjhtqywlx".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_zhlx.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_zhlx.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("fse".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_fse.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_fse.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("grzhye".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_zhye.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_zhye.setText(mList.get(position).getList().get(i).getInfo());
            }
        }

        return convertView;
    }
    /**
     * A non-static inner class, so each holder also keeps a reference to its adapter; tt_ fields
     * take titles and tv_ fields take info.
     */
    private class ViewHolder {
        TextView tt_jyrq,tt_zhlx,tt_fse,tt_zhye;
        TextView tv_jyrq,tv_zhlx,tv_fse,tv_zhye;
    }
}
