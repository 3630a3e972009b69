/*
 * Adds nothing to NewsListAdapter: the constructor hands the context and the caller's list
 * straight to it, so rows look and refresh the same way.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;

import com.melriza.sxszgjj.Bean.NewsAndInformListBean;

import java.util.List;

/**
 * One row per policy item, showing its title, as NewsListAdapter shows it.
 */
public class NewsZcfgListAdapter extends NewsListAdapter {

    public NewsZcfgListAdapter(Context context, List<NewsAndInformListBean> list){
        super(context, list);
    }
}
