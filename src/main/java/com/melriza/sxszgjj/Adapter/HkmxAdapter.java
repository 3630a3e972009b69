/*
 * Shows one row per ListCommonBean using item_hkmx_list, with a heading built from the dqqc entry
 * and five title/value pairs. getView reuses a recycled row's cached ViewHolder when it can,
 * otherwise it inflates the layout and caches the eleven lookups. It then scans the bean's inner
 * list and routes each entry by name, appending a full-width colon to every title it shows.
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

public class HkmxAdapter extends BaseAdapter {
    private List<ListCommonBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The list must not be null, since getCount reads its size directly; it is kept by reference,
     * not copied.
     */
    public HkmxAdapter(Context context, List<ListCommonBean> list){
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
        // Every position yields null and every id below is 0, so callers must read row data from
        // their own list.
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
            // Inflated against parent without attaching, so the root's layout_ attributes are
            // applied while the ListView keeps the job of adding the row.
            convertView = mInflater.inflate(R.layout.item_hkmx_list, parent, false);
            holder = new ViewHolder();

            holder.tt_dqqc= (TextView) convertView.findViewById(R.id.tt_dqqc);
            holder.tt_hkrq= (TextView) convertView.findViewById(R.id.tt_hkrq);
            holder.tv_hkrq= (TextView) convertView.findViewById(R.id.tv_hkrq);
            holder.tt_fse= (TextView) convertView.findViewById(R.id.tt_fse);
            holder.tv_fse= (TextView) convertView.findViewById(R.id.tv_fse);
            holder.tt_bjje= (TextView) convertView.findViewById(R.id.tt_bjje);
            holder.tv_bjje= (TextView) convertView.findViewById(R.id.tv_bjje);
            holder.tt_lxje= (TextView) convertView.findViewById(R.id.tt_lxje);
            holder.tv_lxje= (TextView) convertView.findViewById(R.id.tv_lxje);
            holder.tt_fxje= (TextView) convertView.findViewById(R.id.tt_fxje);
            holder.tv_fxje= (TextView) convertView.findViewById(R.id.tv_fxje);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Matching is by name with the constant first, so null or unlisted names are skipped; a
        // later duplicate overwrites an earlier one, and a recycled row keeps old text in any
        // field this bean lacks.
        for (int i=0;i<mList.get(position).getList().size();i++){
            if ("dqqc".equals(mList.get(position).getList().get(i).getName())){
                // An info of "5" shows as 第 5 期; the title of this entry is not used.
                holder.tt_dqqc.setText("第 "+mList.get(position).getList().get(i).getInfo()+" 期");
            }else if ("hkrq".equals(mList.get(position).getList().get(i).getName())){
                // An entry titled T with info V shows as "T：" beside "V"; the key here is hkrq,
                // while HkjhAdapter matches jhhkrq for its date pair.
                holder.tt_hkrq.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_hkrq.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("fse".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_fse.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_fse.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("bjje".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_bjje.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_bjje.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("lxje".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_lxje.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_lxje.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("fxje".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_fxje.setText(mList.get(position).getList().get(i).getTitle()+"：");
                holder.tv_fxje.setText(mList.get(position).getList().get(i).getInfo());
            }
        }

        return convertView;
    }

    /**
     * A non-static inner class, so each holder also keeps a reference to its adapter.
     */
    private class ViewHolder{
        TextView tt_dqqc,tt_bjje,tt_fxje,tt_hkrq,tt_lxje,tt_fse;
        TextView tv_hkrq,tv_bjje,tv_lxje,tv_fxje,tv_fse;
    }
}
