/*
 * Lists the cooperating housing projects the caller passes in. initParams reads the serializable
 * "mList" extra as a list of CommonBean and binds it through LpContentAdapter to the ListView
 * found in findView; nothing is fetched here.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.widget.ListView;

import com.melriza.sxszgjj.Adapter.LpContentAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

import java.util.List;

/**
 * 房贷lpcontent
 */
public class LpContentActivity extends BaseActivity {

    public static final String TAG = "ContentActivity";

    private ListView mListView;
    private LpContentAdapter mAdapter;
    private List<CommonBean> mList;

    @Override
    protected int getLayout() {
        return R.layout.activity_lpcontent;
    }

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("合作楼盘");
        // The unchecked cast relies on the sender having put a List<CommonBean> under this key.
        mList = (List<CommonBean>) getIntent().getSerializableExtra("mList");
        mAdapter = new LpContentAdapter(LpContentActivity.this, mList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void findView() {
        mListView = findViewById(R.id.lv_content);
    }
}
