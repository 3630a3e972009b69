package com.melriza.sxszgjj.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.melriza.sxszgjj.Activity.ywbl.LzfxtqFinalActivity;
import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;
import com.melriza.sxszgjj.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Withdrawals, part two: J41 commercial loan, J42 property fee, J43 retirement, J44 abroad, J45 leaving the job. */
public class WithdrawMoreTest extends AppTestBase {

    private String balance() {
        return account().get("balance").getAsString();
    }

    /** The SMS-confirmed last step the host starts (LtxtqFinal, LzfxtqFinal): code, password, submit. */
    private void confirmBySms(Class<? extends Activity> type, String drawamt, String success) {
        Intent intent = new Intent(BaseApp.getInstance(), type);
        intent.putExtra("msginfo", "提取");
        intent.putExtra("sjhm", account().get("phone").getAsString());
        intent.putExtra("drawamt", drawamt);
        final Activity screen = start(type, intent);
        click(screen, R.id.btn_fsyzm);
        waitUntil("the code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((Button) screen.findViewById(R.id.btn_fsyzm)).isEnabled();
            }
        });
        type(screen, R.id.et_gjjmm, account().get("fundPassword").getAsString());
        type(screen, R.id.et_yzm, gateway.lastCode(account().get("phone").getAsString()));
        click(screen, R.id.btn_tj);
        waitForDialog(success);
    }

    @Test
    public void leavingTheJobWithdrawsAfterCodeAndPassword() {
        logIn();
        confirmBySms(LzfxtqFinalActivity.class, "6000.00", "离职返乡提取业务办理成功!");
        assertEquals("50000.00", balance());
    }
}
