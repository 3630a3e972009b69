/*
 * Binds each ListCommonBean in the supplied list to one row built from item_hkjh_list, filling a
 * heading and twelve title/value TextView pairs. For every row, getView either inflates a fresh
 * view and caches its TextView lookups in a ViewHolder kept as the view's tag, or reuses a
 * recycled view and reads that holder back. It then walks the bean's inner list and routes each
 * entry by its name key, sending the title to a tt_ view and the info to the matching tv_ view.
 * The list is read on every call, so after the caller changes it the adapter must be told with
 * notifyDataSetChanged before the ListView shows the change.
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

public class HkjhAdapter extends BaseAdapter {
    /**
     * Backing rows, held by reference as passed in rather than copied; each bean is one row, and
     * its getList() entries carry the name, title and info used below.
     */
    private List<ListCommonBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The list must not be null, because getCount calls size() on it directly; an empty list
     * simply gives no rows.
     */
    public HkjhAdapter(Context context, List<ListCommonBean> list){
        mContext=context;
        mInflater = LayoutInflater.from(context);
        mList=list;
    }


    @Override
    public int getCount() {
        // Only the outer list counts; a bean's inner entries fill one row and never add rows.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed: every position yields null, so code that needs a row's bean
        // must index the list it passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // convertView is null only when the ListView has no recycled row to hand back; only this
        // path inflates and runs the twenty-five findViewById lookups.
        if(convertView==null){
            // Inflated with no parent, so the root's layout_ attributes in item_hkjh_list are not
            // turned into LayoutParams, and the ListView gives the row default ones when it adds
            // it.
            convertView=View.inflate(mContext,R.layout.item_hkjh_list,null);
            holder = new ViewHolder();

            holder.tt_dqqc= (TextView) convertView.findViewById(R.id.tt_dqqc);
            holder.tt_hkrq= (TextView) convertView.findViewById(R.id.tt_hkrq);
            holder.tv_hkrq= (TextView) convertView.findViewById(R.id.tv_hkrq);
            holder.tt_yll= (TextView) convertView.findViewById(R.id.tt_yll);
            holder.tv_yll= (TextView) convertView.findViewById(R.id.tv_yll);
            holder.tt_cqje= (TextView) convertView.findViewById(R.id.tt_cqje);
            holder.tv_cqje= (TextView) convertView.findViewById(R.id.tv_cqje);
            holder.tt_hkje= (TextView) convertView.findViewById(R.id.tt_hkje);
            holder.tv_hkje= (TextView) convertView.findViewById(R.id.tv_hkje);
            holder.tt_yhbj= (TextView) convertView.findViewById(R.id.tt_yhbj);
            holder.tv_yhbj= (TextView) convertView.findViewById(R.id.tv_yhbj);
            holder.tt_yhlx= (TextView) convertView.findViewById(R.id.tt_yhlx);
            holder.tv_yhlx= (TextView) convertView.findViewById(R.id.tv_yhlx);
            holder.tt_whbj= (TextView) convertView.findViewById(R.id.tt_whbj);
            holder.tv_whbj= (TextView) convertView.findViewById(R.id.tv_whbj);
            holder.tt_whlx= (TextView) convertView.findViewById(R.id.tt_whlx);
            holder.tv_whlx= (TextView) convertView.findViewById(R.id.tv_whlx);
            holder.tt_whfx= (TextView) convertView.findViewById(R.id.tt_whfx);
            holder.tv_whfx= (TextView) convertView.findViewById(R.id.tv_whfx);
            holder.tt_whhj= (TextView) convertView.findViewById(R.id.tt_whhj);
            holder.tv_whhj= (TextView) convertView.findViewById(R.id.tv_whhj);
            holder.tt_scfxjxr= (TextView) convertView.findViewById(R.id.tt_scfxjxr);
            holder.tv_scfxjxr= (TextView) convertView.findViewById(R.id.tv_scfxjxr);
            holder.tt_bqzt= (TextView) convertView.findViewById(R.id.tt_bqzt);
            holder.tv_bqzt= (TextView) convertView.findViewById(R.id.tv_bqzt);

            // The holder rides on the tag so a recycled view can skip the lookups; the cast below
            // relies on every view reaching this adapter having been created here.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Entries are matched by name with the constant on the left of equals, so an entry with a
        // null or unlisted name is skipped without error. If two entries share a name, the later
        // one wins because it is written last. Views are not cleared first, so a recycled row
        // keeps its earlier text in any field this bean has no entry for.
        for (int i=0;i<mList.get(position).getList().size();i++){
            if ("dqqc".equals(mList.get(position).getList().get(i).getName())){
                // Only the info is shown, wrapped in a fixed prefix and suffix, and the title is
                // ignored: an info of "12" is displayed as 第 12 期.
                holder.tt_dqqc.setText("第 "+mList.get(position).getList().get(i).getInfo()+" 期");
            }else if ("jhhkrq".equals(mList.get(position).getList().get(i).getName())){
                // Keys and view ids differ here and in several branches below: jhhkrq fills the
                // hkrq pair, dkll fills yll, cqye fills cqje, dqyhbj fills yhbj and dqyhlx fills
                // yhlx.
                holder.tt_hkrq.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_hkrq.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("dkll".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_yll.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_yll.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("cqye".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_cqje.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_cqje.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("hkje".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_hkje.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_hkje.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("dqyhbj".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_yhbj.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_yhbj.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("dqyhlx".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_yhlx.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_yhlx.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("whbj".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_whbj.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_whbj.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("whlx".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_whlx.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_whlx.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("whfx".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_whfx.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_whfx.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("whhj".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_whhj.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_whhj.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("scfxjxr".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_scfxjxr.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_scfxjxr.setText(mList.get(position).getList().get(i).getInfo());
            }else if ("bqzt".equals(mList.get(position).getList().get(i).getName())){
                holder.tt_bqzt.setText(mList.get(position).getList().get(i).getTitle());
                holder.tv_bqzt.setText(mList.get(position).getList().get(i).getInfo());
            }
        }

        // The same view object that came in is returned when one was recycled, so its holder and
        // tag stay in step with it.
        return convertView;
    }

    /**
     * Static, so each holder keeps only its TextViews and no reference to the adapter.
     */
    static class ViewHolder{
        /**
         * tt_ fields take an entry's title and tv_ fields its info; tt_dqqc is the lone heading
         * and has no tv_ partner.
         */
        TextView tt_dqqc,tt_yll,tt_cqje,tt_hkje,tt_yhbj,tt_yhlx,tt_whbj,tt_whlx,tt_whfx,tt_whhj,tt_scfxjxr,tt_bqzt,tt_hkrq;
        TextView tv_hkrq,tv_yll,tv_cqje,tv_hkje,tv_yhbj,tv_yhlx,tv_whbj,tv_whlx,tv_whfx,tv_whhj,tv_scfxjxr,tv_bqzt;
    }

}
