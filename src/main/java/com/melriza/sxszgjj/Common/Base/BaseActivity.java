/*
 * Every screen subclasses this and is built by onCreate in a fixed order. First comes the shared
 * activity_base layout with its title-bar views and two click handlers, then the subclass layout
 * inflated into base_content, then the two abstract hooks. A subclass calling setContentView
 * itself would replace the title bar, so subclasses leave layout to getLayout. The class also
 * provides the message and session-expiry dialogs, progress dismissal and two password checks.
 */
package com.melriza.sxszgjj.Common.Base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriza.sxszgjj.Activity.MainActivity;
import com.melriza.sxszgjj.Common.Net.NetApi;
import com.melriza.sxszgjj.Common.Util.MyDialog1;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.ProgressHUD;

/**
 * Base of the app's screens: its own title bar (back, title, home) above the content that
 * getLayout names. findView runs before initParams, and netapi is ready before both.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected NetApi netapi = new NetApi();
    /**
     * Nothing here creates it; a subclass assigns it, and dialogdismiss allows for it still being
     * null.
     */
    protected ProgressHUD mprogressHUD;
    protected LinearLayout linearlayout_sxszgjj1;
    protected FrameLayout mContentLayout;
    private View titleBar;
    private TextView titleView;
    private TextView backwardView;
    private TextView forwardView;

    protected abstract int getLayout();

    protected abstract void findView();

    protected abstract void initParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is called so that a subclass override of setContentView cannot replace the shell
        // layout.
        super.setContentView(R.layout.activity_base);
        linearlayout_sxszgjj1 = (LinearLayout) findViewById(R.id.base_root);
        mContentLayout = (FrameLayout) findViewById(R.id.base_content);
        titleBar = findViewById(R.id.base_title_bar);
        titleView = (TextView) findViewById(R.id.base_title);
        backwardView = (TextView) findViewById(R.id.base_backward);
        forwardView = (TextView) findViewById(R.id.base_forward);
        backwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has every activity above it
                // finished, so going home does not leave this screen on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // attachToRoot true adds the subclass layout straight into base_content below the title
        // bar. findView must come after this line, or its lookups return null.
        LayoutInflater.from(this).inflate(getLayout(), mContentLayout, true);
        findView();
        initParams();
    }

    public void showBackwardView(boolean show) {
        backwardView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showForwardView(boolean show) {
        forwardView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showActionBar(boolean show) {
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /** The one-button message dialog; msg may be null. */
    public void showMsgDialog(Activity activity, String msg) {
        // A dialog shown for a finishing activity can fail, so the message falls back to a long
        // toast, with null turned into an empty string.
        if (activity.isFinishing()) {
            ToastUtils.showLong(activity, msg == null ? "" : msg);
            return;
        }
        final MyDialog1 dialog = new MyDialog1(activity);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** The session has expired: after the message, the user logs in again. */
    public void showTimeoutDialog(final Activity activity, String msg) {
        // The session is cleared first, on both paths, so isLoggedOut is true even when only a
        // toast is shown.
        BaseApp.getInstance().setUserId(null);
        if (activity.isFinishing()) {
            ToastUtils.showLong(activity, msg == null ? "" : msg);
            return;
        }
        final MyDialog1 dialog = new MyDialog1(activity);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        // Not cancelable, so the back key cannot dismiss it and skip the login screen.
        dialog.setCancelable(false);
        dialog.setYesOnclickListener("确定", new MyDialog1.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                Intent intent = new Intent("com.sxszgjj.app.LOGIN");
                intent.setPackage(activity.getPackageName());
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    public void dialogdismiss() {
        if (mprogressHUD != null) {
            mprogressHUD.dismiss();
        }
    }

    /** 8-15 characters with an upper-case and a lower-case letter, a digit and a special character. */
    public boolean isPassword(String password) {
        // Length is checked before the four regexes; because matches needs the whole string, the
        // .* around each class lets that character sit anywhere. For example, "Abcdef1!" passes,
        // while "abcdef1!" fails for lack of an upper-case letter.
        return password != null && password.length() >= 8 && password.length() <= 15
                && password.matches(".*[A-Z].*") && password.matches(".*[a-z].*")
                && password.matches(".*[0-9].*") && password.matches(".*[^A-Za-z0-9].*");
    }

    /** True for a password of exactly six digits, which is too weak. */
    public boolean isNumberPassword(String password) {
        // Exactly six ASCII digits and nothing else: "123456" is true, while "1234567", "12345a"
        // and null are false.
        return password != null && password.matches("[0-9]{6}");
    }
}
