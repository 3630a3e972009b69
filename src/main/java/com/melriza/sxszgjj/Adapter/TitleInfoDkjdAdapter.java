/*
 * Only narrows the constructor to DkjdBean.ResultBean rows, which extend CommonBean, so
 * TitleInfoAdapter shows them with no extra binding code.
 */
package com.melriza.sxszgjj.Adapter;

import android.content.Context;

import com.melriza.sxszgjj.Bean.DkjdBean;

import java.util.List;

/**
 * One row per DkjdBean.ResultBean of the chosen contract: its title and its info. The codes of
 * the repayment method and the contract status are already replaced with their text.
 */
public class TitleInfoDkjdAdapter extends TitleInfoAdapter {

    public TitleInfoDkjdAdapter(Context context, List<DkjdBean.ResultBean> list){
        super(context, list);
    }
}
