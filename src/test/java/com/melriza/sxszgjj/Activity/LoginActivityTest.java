package com.melriza.sxszgjj.Activity;

import com.melriza.sxszgjj.AppTestBase;
import com.melriza.sxszgjj.Common.Base.BaseApp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J01: logging in with account, password, phone and SMS code. */
public class LoginActivityTest extends AppTestBase {

    @Test
    public void logInFillsTheSession() {
        logIn();
        assertEquals(account().get("grzh").getAsString(), BaseApp.getInstance().getSurplusAccount());
        assertEquals(account().get("certinum").getAsString(), BaseApp.getInstance().getMoren());
    }
}
