/*
 * Fills the 更多 tab's list with one text row per fucNames entry and maps the tapped position to a
 * target screen. Rows flagged in needLogin send a logged-out user to LoginActivity. The
 * mobile-number and address rows first fetch the user's current details over the network and start
 * their screen only after a successful reply. The click switch, fucNames and needLogin are all
 * indexed by the same list position, so they must stay in step.
 */
package com.melriza.sxszgjj.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melriza.sxszgjj.Activity.HkssActivity;
import com.melriza.sxszgjj.Activity.LoginActivity;
import com.melriza.sxszgjj.Activity.dk.DhbgActivity;
import com.melriza.sxszgjj.Activity.dk.DkhthActivity;
import com.melriza.sxszgjj.Activity.dk.DkzhActivity;
import com.melriza.sxszgjj.Activity.dk.LpcxActivity;
import com.melriza.sxszgjj.Activity.setting.JtzzbgActivity;
import com.melriza.sxszgjj.Activity.setting.QyjbxxActivity;
import com.melriza.sxszgjj.Activity.setting.SjhmbgActivity;
import com.melriza.sxszgjj.Activity.setting.VersionInfoActivity;
import com.melriza.sxszgjj.Activity.tq.TqYwActivity;
import com.melriza.sxszgjj.Activity.ywbl.DkywActivity;
import com.melriza.sxszgjj.Activity.ywbl.GjywActivity;
import com.melriza.sxszgjj.Adapter.CommonTitleItemAdapter;
import com.melriza.sxszgjj.Bean.CommonBean;
import com.melriza.sxszgjj.Bean.FunctionBean;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.Common.Base.BaseFragment;
import com.melriza.sxszgjj.Common.Net.NetApi;
import com.melriza.sxszgjj.Common.Net.NetCommonCallBack;
import com.melriza.sxszgjj.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多 tab: one list of the entry screens that the home page and the service list don't hold.
 * Rows of a logged-in user's screens open LoginActivity while nobody is logged in, as
 * HomeFragment's tiles do; TqYwActivity gates itself.
 */
public class GdFragment extends BaseFragment {

    private ListView listView;
    // Parallel arrays: index i names row i and tells whether it needs a logged-in user.
    private final int[] fucNames = new int[] { R.string.wsqy, R.string.grsjhmbg, R.string.jtzzbg, R.string.gjyw, R.string.dkyw, R.string.dhbg,
            R.string.dkjd, R.string.hkmxcx, R.string.hkss, R.string.hzlp, R.string.hdtxgftq, R.string.bbxx };
    /**
     * Needs one entry per fucNames entry, because onItemClick indexes it by the tapped position.
     */
    private final boolean[] needLogin = new boolean[] { false, true, true, true, true, true, true, true, false, false, false, false };

    @Override
    protected int getLayout() {
        return R.layout.listview_common;
    }

    @Override
    protected void findView(View view) {
        listView = (ListView) view.findViewById(R.id.listview_common);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initParams() {
        // Each row holds only its resolved label; the click handler works from the position, not
        // from the bean.
        List<FunctionBean> list = new ArrayList<FunctionBean>();
        for (int name : fucNames) {
            FunctionBean fb = new FunctionBean();
            fb.setFucName(getResources().getString(name));
            list.add(fb);
        }
        listView.setAdapter(new CommonTitleItemAdapter(getContext(), list));
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            // position is used directly as the index into fucNames and needLogin; position 11
            // falls to the default branch.
            switch (position) {
                case 0:
                    intent = new Intent(getActivity(), QyjbxxActivity.class); //网上签约
                    break;
                case 1:
                    intent = new Intent(getActivity(), SjhmbgActivity.class); //个人手机号码变更
                    break;
                case 2:
                    intent = new Intent(getActivity(), JtzzbgActivity.class); //家庭住址变更
                    break;
                case 3:
                    intent = new Intent(getActivity(), GjywActivity.class); //归集业务
                    break;
                case 4:
                    intent = new Intent(getActivity(), DkywActivity.class); //贷款业务
                    break;
                case 5:
                    intent = new Intent(getActivity(), DhbgActivity.class); //贷后变更
                    break;
                case 6:
                    intent = new Intent(getActivity(), DkzhActivity.class); //贷款进度
                    intent.putExtra("flag", "3");
                    break;
                case 7:
                    intent = new Intent(getActivity(), DkhthActivity.class); //还款明细查询
                    intent.putExtra("type", "1");
                    break;
                case 8:
                    intent = new Intent(getActivity(), HkssActivity.class); //还款试算
                    break;
                case 9:
                    intent = new Intent(getActivity(), LpcxActivity.class); //合作楼盘
                    break;
                case 10:
                    intent = new Intent(getActivity(), TqYwActivity.class); //还贷、退休、购房提取
                    break;
                default:
                    intent = new Intent(getActivity(), VersionInfoActivity.class); //版本信息
                    break;
            }
            // The login check comes first, so a logged-out tap on row 1 or 2 opens LoginActivity
            // and makes no network call. Example: row 8 has needLogin false, so it always opens
            // HkssActivity directly.
            if (needLogin[position] && BaseApp.getInstance().isLoggedOut()) {
                intent = new Intent(getActivity(), LoginActivity.class); //登录
            } else if (position == 1 || position == 2) {
                intent.putExtra("msginfo", getResources().getString(fucNames[position]));
                startWithPersonInfo(intent);
                return;
            }
            startActivity(intent);
        }
    };

    /**
     * Asks for the user's personal details (5007/A1012, as ZgxxbgActivity does) and starts the
     * change screen with their current mobile number and home address as the "list" extra.
     */
    private void startWithPersonInfo(final Intent intent) {
        JSONObject ybmsg = new JSONObject();
        try {
            // The customer id is sent encrypted with BaseApp's aes helper. A JSONException here is
            // only logged, and the request still goes out with whatever fields were added.
            ybmsg.put("custid", BaseApp.getInstance().aes.encrypt(BaseApp.getInstance().getCustid()));
            ybmsg.put("acctype", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new NetApi().getGgParams("5007", "https://www.fund.example/miapp/app00035101.A1012/gateway");
        params.addBodyParameter("ybmapMessage", ybmsg.toString().trim());
        x.http().get(params, new NetCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only recode "000000" is handled as success; any other code shows the
                    // server's msg in a dialog and opens no screen.
                    if ("000000".equals(jsonObject.optString("recode"))) {
                        ArrayList<CommonBean> list = new ArrayList<CommonBean>();
                        // Builds exactly two CommonBeans, sjhm and then jtzz; a field missing from
                        // the reply gives optString's default instead of an error.
                        for (String name : new String[] { "sjhm", "jtzz" }) {
                            CommonBean bean = new CommonBean();
                            bean.setName(name);
                            bean.setInfo(jsonObject.optString(name));
                            list.add(bean);
                        }
                        // The Intent built in onItemClick, now carrying msginfo and list, is
                        // started only here.
                        intent.putExtra("list", list);
                        startActivity(intent);
                    } else {
                        showMsgDialog(getActivity(), jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; no screen opens and no
                    // message is shown.
                    e.printStackTrace();
                }
                // super.onSuccess runs after the reply is handled, including when parsing failed.
                super.onSuccess(result);
            }
        });
    }
}
