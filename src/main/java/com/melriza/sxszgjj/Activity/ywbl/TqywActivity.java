/*
 * A menu screen that sends the user to one of several withdrawal screens. findView binds the rows,
 * the two panel headers, the panels and the two arrow images, and getLayout names the layout.
 * initParams then attaches click listeners to those same fields, so it depends on findView having
 * run first. Each panel header opens or closes its panel and swaps its arrow icon. Every other row
 * starts its target activity; only the WyftqActivity rows add an extra, a "flag" of "1" or "2"
 * that tells the target which panel the tap came from.
 */
package com.melriza.sxszgjj.Activity.ywbl;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.R;

/**
 * 提取业务选择页面
 */
public class TqywActivity extends BaseActivity {

    /**
     * Not read anywhere in this class.
     */
    private static String TAG = TqywActivity.class.getSimpleName();

    /**
     * Rows and panels from R.layout.activity_tqyw: layout_ybbj_* rows sit in the panel
     * xianshi_ybbj, opened by the header linearLayout_ybbj, and layout_ybl_* rows sit in
     * ybl_xianshi, opened by linearLayout_ybl.
     */
    private LinearLayout layout_gmzzzftq, layout_jzzzzftq, layout_ybl_zftq, layout_ybbj_zftq, layout_chgjjdktq,
            layout_chsdtq, layout_ybl_wyftq,
            layout_ybbj_wyftq, layout_ltxtq, layout_chydgjjdktq, layout_cgdjtq,linearLayout_ybbj,linearLayout_ybl,xianshi_ybbj,ybl_xianshi;
    /**
     * Arrow icons for the two headers: zijin belongs to the ybbj panel and qianyue to the ybl
     * panel.
     */
    private ImageView zijin,qianyue;

    @Override
    protected void initParams() {
        showBackwardView(true);
        showForwardView(true);
        setTitle("提取业务");
        // The toggle uses isShown(), which is true only when the panel and all its ancestors are
        // visible, so a panel inside a hidden parent is always treated as closed and set to
        // VISIBLE. The arrow points up while the panel is open and down while it is GONE.
        linearLayout_ybbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!xianshi_ybbj.isShown()){
                    xianshi_ybbj.setVisibility(View.VISIBLE);
                    zijin.setImageResource(R.mipmap.btn_account_up);
                }else{
                    xianshi_ybbj.setVisibility(View.GONE);
                    zijin.setImageResource(R.mipmap.account_bt_down);
                }

            }
        });
        // Same toggle as the ybbj header, applied to the ybl panel and its arrow qianyue.
        linearLayout_ybl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ybl_xianshi.isShown()){
                    ybl_xianshi.setVisibility(View.VISIBLE);
                    qianyue.setImageResource(R.mipmap.btn_account_up);
                }else{
                    ybl_xianshi.setVisibility(View.GONE);
                    qianyue.setImageResource(R.mipmap.account_bt_down);
                }


            }
        });

        layout_gmzzzftq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TqywActivity.this, GmzzftqActivity.class));
            }
        });

        layout_jzzzzftq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TqywActivity.this, FjzzftqActivity.class));
            }
        });

        // Unlike the WyftqActivity rows, ZftqActivity is started with no extras, from either panel.
        layout_ybl_zftq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                                 Intent intent = new Intent(TqywActivity.this, ZftqActivity.class);
                               startActivity(intent);
            }
        });

        layout_ybbj_zftq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TqywActivity.this, ZftqActivity.class));
            }
        });

        layout_chgjjdktq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TqywActivity.this, ChgjjdktqActivity.class));
            }
        });

        layout_chydgjjdktq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TqywActivity.this, ChydgjjdktqActivity.class));
            }
        });

        layout_chsdtq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TqywActivity.this, ChSdtqActivity.class));
            }
        });

        // This row sits in the ybbj panel, so it passes the string "1" as "flag"; the ybl row
        // below passes "2". WyftqActivity reads the same key, so both the key and the values must
        // stay in step with it.
        layout_ybbj_wyftq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TqywActivity.this, WyftqActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });

        // The ybl panel's entry to WyftqActivity, marked with the string "2".
        layout_ybl_wyftq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TqywActivity.this, WyftqActivity.class);
                intent.putExtra("flag", "2");
                startActivity(intent);
            }
        });

        layout_ltxtq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TqywActivity.this, LtxtqActivity.class));
            }
        });

        layout_cgdjtq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TqywActivity.this, CgcjdjtqActivity.class));
            }
        });


    }

    /**
     * Every field that initParams uses must be assigned here; a field left unset makes its
     * setOnClickListener call fail with a NullPointerException.
     */
    @Override
    protected void findView() {
        layout_gmzzzftq = (LinearLayout) findViewById(R.id.layout_gmzzzftq);
        linearLayout_ybbj = (LinearLayout) findViewById(R.id.linearLayout_ybbj);
        linearLayout_ybl = (LinearLayout) findViewById(R.id.linearLayout_ybl);
        xianshi_ybbj = (LinearLayout) findViewById(R.id.xianshi_ybbj);
        ybl_xianshi = (LinearLayout) findViewById(R.id.ybl_xianshi);
        layout_jzzzzftq = (LinearLayout) findViewById(R.id.layout_jzzzzftq);
        layout_ybl_zftq = (LinearLayout) findViewById(R.id.layout_ybl_zftq);
        layout_ybbj_zftq = (LinearLayout) findViewById(R.id.layout_ybbj_zftq);
        layout_chgjjdktq = (LinearLayout) findViewById(R.id.layout_chgjjdktq);
        layout_chsdtq = (LinearLayout) findViewById(R.id.layout_chsdtq);
        layout_ybl_wyftq = (LinearLayout) findViewById(R.id.layout_ybl_wyftq);
        layout_ybbj_wyftq = (LinearLayout) findViewById(R.id.layout_ybbj_wyftq);
        layout_ltxtq = (LinearLayout) findViewById(R.id.layout_ltxtq);
        layout_chydgjjdktq = (LinearLayout) findViewById(R.id.layout_chydgjjdktq);
        layout_cgdjtq = (LinearLayout) findViewById(R.id.layout_cgdjtq);
        zijin = (ImageView) findViewById(R.id.zijin);
        qianyue = (ImageView) findViewById(R.id.qianyue);

    }

    /**
     * The layout has to hold every id looked up in findView, or findViewById returns null for the
     * missing one.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_tqyw;
    }

}
