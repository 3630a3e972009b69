/*
 * Holds the one Application object, reachable through getInstance once onCreate has run, so every
 * screen shares one session. User fields live only in memory and are lost when the process ends;
 * two values live in the private preferences file named by PREFS. onCreate sets the static
 * instance before initialising xUtils, so code run during that set-up already finds it.
 */
package com.melriza.sxszgjj.Common.Base;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.melriza.sxszgjj.Common.Util.AESUtils;

import org.xutils.x;

/**
 * The application: xUtils set-up, the AES of request values, the logged-in session (memory only)
 * and the two values that must outlive a restart, the first-run flag and the default account.
 */
public class BaseApp extends Application {
    /** No MQTT client is in this app, so LoginActivity has no receiver to unregister. */
    public static final boolean OPEN_MQTT_CONNECT = false;

    private static final String PREFS = "sxszgjj";
    /**
     * Static and set in onCreate, so getInstance returns null before the Application's onCreate,
     * for example from a ContentProvider, which is created earlier.
     */
    private static BaseApp instance;

    /**
     * Final and per instance, so every caller of getInstance().aes shares one AESUtils for the
     * life of the process.
     */
    public final AESUtils aes = new AESUtils();

    private SharedPreferences preferences;
    private String userId;
    private String surplusAccount;
    private String certinum;
    private String certinumType;
    private String userName;
    private String phone;
    private String dwzh;
    private String dwmc;
    private String cdgx;
    private String token;
    /**
     * sex starts as "" and setSex turns null into "", so getSex never returns null. returnFlag and
     * first also start as "", but their setters store null as given.
     */
    private String sex = "";
    private String custid;
    private String userIdType;
    private String coreUserid;
    private String glyhkh;
    private String bizNo;
    private String slname;
    private String slzjhm;
    private String returnFlag = "";
    private String first = "";

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // Opened here, so getMoren and the other preference methods throw a NullPointerException
        // if called before onCreate.
        preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    /** True while nobody is logged in. */
    public boolean isLoggedOut() {
        // Both null and "" count as logged out, so the null that showTimeoutDialog sets ends the
        // session.
        return userId == null || "".equals(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSurplusAccount() {
        return surplusAccount;
    }

    public void setSurplusAccount(String surplusAccount) {
        this.surplusAccount = surplusAccount;
    }

    public String getCertinum() {
        return certinum;
    }

    public void setCertinum(String certinum) {
        this.certinum = certinum;
    }

    public void setCertinumType(String certinumType) {
        this.certinumType = certinumType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDwzh() {
        return dwzh;
    }

    public void setDwzh(String dwzh) {
        this.dwzh = dwzh;
    }

    public void setDwmc(String dwmc) {
        this.dwmc = dwmc;
    }

    public String getCdgx() {
        return cdgx;
    }

    public void setCdgx(String cdgx) {
        this.cdgx = cdgx;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex == null ? "" : sex;
    }

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public void setUserIdType(String userIdType) {
        this.userIdType = userIdType;
    }

    public String getCoreUserid() {
        return coreUserid;
    }

    public String getGlyhkh() {
        return glyhkh;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public void setSlname(String slname) {
        this.slname = slname;
    }

    public void setSlzjhm(String slzjhm) {
        this.slzjhm = slzjhm;
    }

    public String getReturn() {
        return returnFlag;
    }

    public void setReturn(String returnFlag) {
        this.returnFlag = returnFlag;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    /** The account of the last successful login, "" before any. */
    public String getMoren() {
        return preferences.getString("moren", "");
    }

    public void setMoren(String moren) {
        // commit writes synchronously and returns only after the file is saved, so the account is
        // on disk before the next step runs.
        preferences.edit().putString("moren", moren).commit();
    }

    /** "0" until the first-run guide has been passed. */
    public String getIsFirstInMb() {
        return preferences.getString("isFirstInMb", "0");
    }

    public void setIsFirstInMb(String isFirstInMb) {
        preferences.edit().putString("isFirstInMb", isFirstInMb).commit();
    }

    public String getCurrenVersion() {
        try {
            // Reads versionName from the package's own info; if that cannot be found, the catch
            // returns "".
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** No push service is in this app, so there is no device token. */
    public String getDevtoken() {
        return "";
    }
}
