/*
 * Shows a fixed menu of three news categories built from string resources, and on a tap opens the
 * news list screen with the classification that matches the row.
 */
package com.melriza.sxszgjj.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melriza.sxszgjj.Adapter.CommonTitleItemAdapter;
import com.melriza.sxszgjj.Bean.FunctionBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ 类描述：新闻动态首页界面
 */
public class NewsTitleActivity extends BaseActivity {

    private ListView listView;
    private List<FunctionBean> flist;

    @Override
    protected int getLayout() {
        return R.layout.listview_common;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("新闻动态");
        flist=initData();
        // Row order comes from initData, and the click listener maps positions 0, 1 and 2 to 0101,
        // 0102 and 0104, so the two must change together.
        listView.setAdapter(new CommonTitleItemAdapter(this, flist));
    }

    @Override
    protected void findView() {
        listView=(ListView)findViewById(R.id.listview_common);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are matched by position alone; the action strings on the beans are not read
            // here.
            if(position==0){
                Intent intent = new Intent(NewsTitleActivity.this,NewsListActivity.class);
                intent.putExtra("classification","0101");
                startActivity(intent);
            }else if(position==1){
                Intent intent = new Intent(NewsTitleActivity.this,NewsListActivity.class);
                intent.putExtra("classification","0102");
                startActivity(intent);
            }else if(position==2){
                Intent intent = new Intent(NewsTitleActivity.this,NewsListActivity.class);
                intent.putExtra("classification","0104");
                startActivity(intent);
            }
        }
    };

    /**
     * Builds one FunctionBean per name resource. The res and action arrays are read with the same
     * index, so each must be at least as long as name.
     */
    private List<FunctionBean> initData() {
        List<FunctionBean> list=new ArrayList<>();
        int name[] = new int[]{R.string.djdt,R.string.zxxw,R.string.wpx};
        String action[] =new String []{"com.sxszgjj.app.NEWSLIST","com.sxszgjj.app.NEWSLIST","com.sxszgjj.app.NEWSLIST"};
        int res[] = new int []{0,0,0};
        for(int i=0;i<name.length;i++){
            FunctionBean fb=new FunctionBean();
            fb.setImgRes(res[i]);
            fb.setCategory("1");
            fb.setFucName(getResources().getString(name[i]));
            fb.setAction(action[i]);
            fb.setNeedLogin(true);
            list.add(fb);
        }
        return list;
    }

}
