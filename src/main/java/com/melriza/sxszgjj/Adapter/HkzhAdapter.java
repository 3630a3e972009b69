/*
 * Adds no behaviour to DkhthAdapter; its constructor passes the context and the list straight
 * through, so rows bind exactly as they do there.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;

import com.melriza.sxszgjj.Bean.DkhthBean;

import java.util.List;

/**
 * One row per loan contract to repay from the fund, showing its contract number, as DkhthAdapter
 * shows it.
 */
public class HkzhAdapter extends DkhthAdapter {

    public HkzhAdapter(Context context, List<DkhthBean> list){
        super(context, list);
    }
}
