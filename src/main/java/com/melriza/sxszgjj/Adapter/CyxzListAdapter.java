/*
 * Adds no behaviour to NewsListAdapter; the constructor passes the context and the list straight
 * through.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;

import com.melriza.sxszgjj.Bean.NewsAndInformListBean;

import java.util.List;

/**
 * One row per download item, showing its title, as NewsListAdapter shows it.
 */
public class CyxzListAdapter extends NewsListAdapter {

    public CyxzListAdapter(Context context, List<NewsAndInformListBean> list){
        super(context, list);
    }
}
