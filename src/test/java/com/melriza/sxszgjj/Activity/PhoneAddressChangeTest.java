/*
 * Drives the phone change and address change screens, both opened from their 更多 rows, and checks
 * the gateway store afterwards. getCode asks for the SMS code, waits until the store's smsPhones
 * entry records the account's grzh, then types the code sent to the given phone, or a code chosen
 * to be wrong. Each test reads the stored phone or address before acting and compares it after the
 * answer, so a refused change shows up as unchanged data. account() and person() read the store
 * again on every call, so they always reflect the latest change.
 */
package com.melriza.sxszgjj.Activity;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.melriza.sxszgjj.Activity.setting.JtzzbgActivity;
import com.melriza.sxszgjj.Activity.setting.SjhmbgActivity;
import com.melriza.sxszgjj.Activity.ywbl.GjywActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.EditTextLayout;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Change phone (SjhmbgActivity) and change address (JtzzbgActivity): the account-based
 * code (7006/A3400), its check (5089/A3401) and the change (5857/A2007). Both open from their
 * 更多 rows, which fetch the current number and address (5007/A1012) for the screen.
 */
public class PhoneAddressChangeTest extends AppTestBase {

    /**
     * Gets the person record filed under the account's certinum in the store's fund.people.
     */
    private JsonObject person() {
        return gateway.store().root().getAsJsonObject("fund").getAsJsonObject("people")
                .getAsJsonObject(account().get("certinum").getAsString());
    }

    /** Asks for the account-based code to the phone and types it in (a wrong one when asked). */
    private void getCode(Activity screen, String phone, boolean wrong) {
        // Waits on the store rather than on a dialog, because that is what records that the code
        // request has arrived.
        click(screen, R.id.btn_fsyzm);
        waitUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // smsPhones can be missing until the first code is sent, so the null check comes
                // first.
                JsonObject sent = gateway.store().root().getAsJsonObject("fund").getAsJsonObject("smsPhones");
                return sent != null && sent.has(account().get("grzh").getAsString());
            }
        });
        // A wrong code is 000000, or 111111 when the real code is 000000, so it can never match.
        String code = gateway.lastCode(phone);
        ((EditTextLayout) screen.findViewById(R.id.dxyzm)).setInfo(wrong ? (code.equals("000000") ? "111111" : "000000") : code);
    }

    private SjhmbgActivity typePhoneChange(String newPhone, String fundPassword) {
        SjhmbgActivity sjhmbg = fromMore("个人手机号码变更", SjhmbgActivity.class);
        // The screen shows the current stored phone as the old number.
        assertEquals(account().get("phone").getAsString(), texts(sjhmbg.findViewById(R.id.tv_oldsjh)).get(0));
        type(sjhmbg, R.id.et_newsjh, newPhone);
        // The code is asked for and read on the new number, not the old one.
        getCode(sjhmbg, newPhone, false);
        type(sjhmbg, R.id.et_gjjmm, fundPassword);
        click(sjhmbg, R.id.btn_next);
        return sjhmbg;
    }

    private JtzzbgActivity typeAddressChange(String address, boolean wrongCode) {
        JtzzbgActivity jtzzbg = fromMore("家庭住址变更", JtzzbgActivity.class);
        getCode(jtzzbg, account().get("phone").getAsString(), wrongCode);
        type(jtzzbg, R.id.et_xjtzz, address);
        type(jtzzbg, R.id.et_gjjmm, account().get("fundPassword").getAsString());
        click(jtzzbg, R.id.btn_next);
        return jtzzbg;
    }

    @Test
    public void phoneChangeStoresTheNewNumberAndReturnsToGjyw() {
        // The address is read first, to show that a phone change leaves it alone.
        String address = person().get("jtzz").getAsString();
        SjhmbgActivity sjhmbg = typePhoneChange("13800002222", account().get("fundPassword").getAsString());
        waitForDialog("手机号码变更成功");
        clickDialogButton("确定");
        startNext(sjhmbg, GjywActivity.class);
        assertEquals("13800002222", account().get("phone").getAsString());
        // The new number is also stored in the session, not only in the gateway's account.
        assertEquals("13800002222", BaseApp.getInstance().getPhone());
        assertEquals(address, person().get("jtzz").getAsString());
    }

    @Test
    public void aNumberEditedAfterItsCodeWasSentIsNotStored() {
        String phone = account().get("phone").getAsString();
        SjhmbgActivity sjhmbg = fromMore("个人手机号码变更", SjhmbgActivity.class);
        type(sjhmbg, R.id.et_newsjh, "13800002222");
        getCode(sjhmbg, "13800002222", false);
        // Changes the number after its code was sent; the code then no longer matches, and the
        // stored phone stays as it was.
        type(sjhmbg, R.id.et_newsjh, "13800003333");
        type(sjhmbg, R.id.et_gjjmm, account().get("fundPassword").getAsString());
        click(sjhmbg, R.id.btn_next);
        waitForDialog("短信验证码错误");
        assertEquals(phone, account().get("phone").getAsString());
    }

    @Test
    public void addressChangeStoresTheNewAddressAndReturnsToGjyw() {
        JtzzbgActivity jtzzbg = typeAddressChange("西安市碑林区南大街1号", false);
        waitForDialog("家庭住址变更成功");
        clickDialogButton("确定");
        startNext(jtzzbg, GjywActivity.class);
        assertEquals("西安市碑林区南大街1号", person().get("jtzz").getAsString());
    }

    @Test
    public void wrongFundPasswordLeavesThePhone() {
        String phone = account().get("phone").getAsString();
        // A fund password other than the account's is refused, and the phone is left unchanged.
        typePhoneChange("13800002222", "654321");
        waitForDialog("公积金密码错误");
        assertEquals(phone, account().get("phone").getAsString());
    }

    @Test
    public void wrongSmsCodeLeavesTheAddress() {
        String address = person().get("jtzz").getAsString();
        typeAddressChange("西安市碑林区南大街1号", true);
        waitForDialog("短信验证码错误");
        assertEquals(address, person().get("jtzz").getAsString());
    }
}
