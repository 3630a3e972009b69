/*
 * Shows a service menu of seven entries in a single ListView and opens a screen for the tapped
 * entry. initData builds one FunctionBean per index from three parallel arrays of names, action
 * strings and icons. initParams hands that list to CommonTitleItemAdapter, and itemClickListener
 * picks the target activity from the row position alone. The row order in the arrays and the
 * position branches in the listener must therefore stay aligned, or a tap opens the wrong screen.
 */
package com.melriza.sxszgjj.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melriza.sxszgjj.Activity.CyxzActivity;
import com.melriza.sxszgjj.Activity.NewsTitleActivity;
import com.melriza.sxszgjj.Activity.NewsZcfgListActivity;
import com.melriza.sxszgjj.Activity.YwznActivity;
import com.melriza.sxszgjj.Activity.dk.DkedssActivity;
import com.melriza.sxszgjj.Activity.wdcx.WdcxTabActivity;
import com.melriza.sxszgjj.Adapter.CommonTitleItemAdapter;
import com.melriza.sxszgjj.Bean.FunctionBean;
import com.melriza.sxszgjj.Common.Base.BaseFragment;
import com.melriza.sxszgjj.R;

import java.util.ArrayList;
import java.util.List;

public class BmfwFragment extends BaseFragment {

    /**
     * Bound in findView and read in initParams, so initParams relies on findView having run first
     * on the same view.
     */
    private ListView listView;

    @Override
    protected void initParams() {
        // Kept in a field so the built list outlives this call; the adapter receives this same
        // list instance.
        flist = initData();
        listView.setAdapter(new CommonTitleItemAdapter(getContext(), flist));
    }


    @Override
    protected void findView(View view) {
        listView = (ListView) view.findViewById(R.id.listview_common);
        // The listener field is assigned by its initializer when the fragment is constructed, so
        // it is already non-null when registered here.
        listView.setOnItemClickListener(itemClickListener);
    }

    private List<FunctionBean> flist;
    // 功能权限列表
    private List<FunctionBean> initData() {
        // Entries are built by index: the loop runs over fucNames and reads actions and ids with
        // the same i, so a shorter actions or ids array would throw
        // ArrayIndexOutOfBoundsException.
        List<FunctionBean> list = new ArrayList<FunctionBean>();
        String[] fucNames = new String[] { getResources().getString(R.string.xwdt),
                getResources().getString(R.string.zcfg),
                getResources().getString(R.string.bszn),
                getResources().getString(R.string.cjwt),
                getResources().getString(R.string.cyxz),
                getResources().getString(R.string.dkss),
                getResources().getString(R.string.blwd)};
        String[] actions = new String[] { "com.sxszgjj.app.NEWSLIST", "com.sxszgjj.app.ZCFG", "com.sxszgjj.app.BSZN",
                "com.sxszgjj.app.CJWT", "com.sxszgjj.app.CYXZ","com.sxszgjj.app.DKEDSS","com.sxszgjj.app.BLWD"};// 功能标识

        int[] ids = new int[] { R.mipmap.icon_service_xwdt,
                R.mipmap.icon_service_zccx,
                R.mipmap.icon_service_bszn,
                R.mipmap.icon_service_cjwt,
                R.mipmap.service_icon_cyxz,
                R.mipmap.icon_service_dkss,
                R.mipmap.icon_service_wdcx};

        // Each item gets category "1" and needLogin true; the click handler in this class
        // dispatches by position and does not read these fields or the action string.
        for (int i = 0; i < fucNames.length; i++) {
            FunctionBean fb = new FunctionBean();
            fb.setImgRes(ids[i]);
            fb.setCategory("1");
            fb.setFucName(fucNames[i]);
            fb.setAction(actions[i]);
            fb.setNeedLogin(true);
            list.add(fb);
        }
        return list;
    }

    /**
     * Maps positions 0 to 6, in initData order, to activities; any other position does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position==0){
                Intent intent = new Intent(getActivity(), NewsTitleActivity.class);//新闻动态
                startActivity(intent);
            }else if(position==1){
                Intent intent = new Intent(getActivity(), NewsZcfgListActivity.class);//政策法规
                startActivity(intent);
            }else if(position==2){
                // Positions 2 and 3 open the same activity and differ only in the strucid and
                // title extras, "4" versus "3".
                Intent intent = new Intent(getActivity(), YwznActivity.class);
                intent.putExtra("strucid","4");//办事指南
                intent.putExtra("title","办事指南");
                startActivity(intent);
            }else if(position==3){
                Intent intent = new Intent(getActivity(), YwznActivity.class);
                intent.putExtra("strucid","3");//常见问题
                intent.putExtra("title","常见问题");
                startActivity(intent);
            }else if(position==4){
                Intent intent = new Intent(getActivity(), CyxzActivity.class); //从业须知
                startActivity(intent);
            }else if(position==5){
                Intent intent = new Intent(getActivity(), DkedssActivity.class); //贷款额度试算
                startActivity(intent);
            }else if(position==6) {
                Intent intent = new Intent(getActivity(), WdcxTabActivity.class); //网点查询
                startActivity(intent);
            }
        }
    };


    /**
     * Supplies the layout holding listview_common, which findView looks up.
     */
    @Override
    protected int getLayout() {
        return R.layout.listview_common;
    }
}
