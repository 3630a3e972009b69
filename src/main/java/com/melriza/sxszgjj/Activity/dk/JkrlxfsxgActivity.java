package com.melriza.sxszgjj.Activity.dk;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Util.TimeCount;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.EditTextLayout;
import com.melriza.sxszgjj.View.HorizontalTitleValue;

/**
 * Form screen with read-only xm and zjhm, editable contact fields, and an SMS-code field whose
 * button is driven by the countdown handler below.
 */
public class JkrlxfsxgActivity extends BaseActivity{

	private static String TAG = JkrlxfsxgActivity.class.getSimpleName();
	private HorizontalTitleValue xm,zjhm;
	private EditTextLayout dwdh,jtdh,jtzz,email,lxr,lxrdh,yzm;
	private Button getyzm,tj;
	private  TimeCount timer;
	
	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle(R.string.jkrlxfsxg);
	}

	@Override
	protected void findView() {
		xm = (HorizontalTitleValue) findViewById(R.id.jkrlxfsxg_xm);
		zjhm = (HorizontalTitleValue) findViewById(R.id.jkrlxfsxg_zjhm);
		dwdh = (EditTextLayout) findViewById(R.id.jkrlxfsxg_dwdh);
		jtdh = (EditTextLayout) findViewById(R.id.jkrlxfsxg_jtdh); 
		jtzz = (EditTextLayout) findViewById(R.id.jkrlxfsxg_jtzz);
		email = (EditTextLayout) findViewById(R.id.jkrlxfsxg_email);
		lxr = (EditTextLayout) findViewById(R.id.jkrlxfsxg_lxr);
		lxrdh = (EditTextLayout) findViewById(R.id.jkrlxfsxg_lxrdh);
		yzm = (EditTextLayout) findViewById(R.id.jkrlxfsxg_dxyzm);
		getyzm = (Button) findViewById(R.id.jkrlxfsxg_getyzm);
		tj = (Button) findViewById(R.id.jkrlxfsxg_tj);
		
		getyzm.setOnClickListener(listener);
		tj.setOnClickListener(listener);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_jkrlxfsxg;
	}
	
	private	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.jkrlxfsxg_tj:
				checkParams();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 校验参数
	 */
	private void checkParams() {
		
		String danwdh = dwdh.getText();
		String jiatdh = dwdh.getText();
		String jiattzz = jtzz.getText();
		String dzyx = email.getText();
		String lxrxm = lxr.getText();
		String jtdh = lxrdh.getText();
		String duxyzm = yzm.getText();
		
		// The literal-first equals never throws on null, but a null code is not treated as empty
		// and gets past this check. Only the SMS code is checked so far.
		if("".equals(duxyzm)){
			ToastUtils.showShort(this, "短信验证码不能为空");
			return ;
		}
		
	}
	
	/**
	 * Message what 0 builds a new 60-second countdown that ticks every 1000 ms on the getyzm
	 * button. Any other what value is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				//创建计数器
				timer = new TimeCount(JkrlxfsxgActivity.this, 60000, 1000,getyzm,"22");
				//调用start方法开始倒计时
				timer.start();
			}
			
		};
	};
	
}
