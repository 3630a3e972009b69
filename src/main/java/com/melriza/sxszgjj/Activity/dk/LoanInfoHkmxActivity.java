/*
 * Lets the user pick a start and end date, then opens LoanMxsubActivity with that range and the
 * jkhth extra. getDefaultTime seeds the range from 1 January of the current year to today, and the
 * calendars c and c2 hold the dates each picker opens on. Every pick goes through judgeParams. It
 * checks the pick against the other bound, then against minDate for the start or the current time
 * for the end, and stores it only if both checks pass.
 */
package com.melriza.sxszgjj.Activity.dk;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bigkoo.pickerview.TimePickerView;
import com.melriza.sxszgjj.Common.Base.BaseActivity;
import com.melriza.sxszgjj.Common.Util.DateTimeUtil;
import com.melriza.sxszgjj.Common.Util.ToastUtils;
import com.melriza.sxszgjj.R;
import com.melriza.sxszgjj.View.HorizontalTitleValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LoanInfoHkmxActivity extends BaseActivity {

	private static String TAG = LoanInfoHkmxActivity.class.getSimpleName();
	/**
	 * default_startday and curday are what the query sends, and starttime and endtime are what
	 * judgeParams compares; an accepted pick updates both pairs together.
	 */
	private String jkhth, default_startday, minDate, curday,loanhth;
	private int mStartYear, mStartMonth, mStartDay, mEndYear, mEndMonth,
			mEndDay;
	private HorizontalTitleValue kssj, jssj;
	private Button querry;
	/**
	 * c holds the start the picker opens on, c1 is used only to compute minDate, and c2 holds the
	 * end the picker opens on.
	 */
	final Calendar c = Calendar.getInstance();
	final Calendar c1 = Calendar.getInstance();
	final Calendar c2 = Calendar.getInstance();
	private String starttime, endtime, selectDate;

	@Override
	protected void initParams() {
		showBackwardView(true);
		showForwardView(true);
		setTitle("还款明细");
		jkhth = getIntent().getStringExtra("jkhth");

		getDefaultTime();

		kssj.setValue(default_startday);
		jssj.setValue(curday);

	}

	@Override
	protected void findView() {
		kssj = (HorizontalTitleValue) findViewById(R.id.gjjmx_kssj);
		jssj = (HorizontalTitleValue) findViewById(R.id.gjjmx_jssj);
		querry = (Button) findViewById(R.id.gjjmx_bt_cx);

		kssj.setOnClickListener(timeListner);
		jssj.setOnClickListener(timeListner);
		querry.setOnClickListener(timeListner);
	}

	private View.OnClickListener timeListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gjjmx_kssj:
				showDatePicker(R.id.gjjmx_kssj);
				break;
			case R.id.gjjmx_jssj:
				showDatePicker(R.id.gjjmx_jssj);
				break;
			case R.id.gjjmx_bt_cx:
				Intent intent = new Intent(LoanInfoHkmxActivity.this,
						LoanMxsubActivity.class);
				intent.putExtra("jkhth", jkhth);
				// Both dates are sent as yyyy-MM-dd strings, the same format getTime produces.
				intent.putExtra("startdate", default_startday);
				intent.putExtra("enddate", curday);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.activity_gjjmx;
	}

	public void showDatePicker(final int id) {

		TimePickerView pvTime = new TimePickerView.Builder(this,
				new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date, View v) {// 选中事件回调

						// The pick is compared with the stored opposite bound, never with the
						// previous value of the same bound.
						selectDate = getTime(date);
						if (id == R.id.gjjmx_kssj) {
							judgeParams(selectDate, endtime, id);
						} else if (id == R.id.gjjmx_jssj) {
							judgeParams(starttime, selectDate, id);
						}
					}
				}).setType(TimePickerView.Type.YEAR_MONTH_DAY)// 只显示年月日
				.setCancelText("取消")// 取消按钮文字
				.setSubmitText("确定")// 确认按钮文字
				.setContentSize(20)// 滚轮文字大小
				.setTitleSize(20)// 标题文字大小
				.setOutSideCancelable(true)// 点击屏幕，点在控件外部范围时，是否取消显示
				.isCyclic(true)// 是否循环滚动
				.setTextColorCenter(Color.BLACK)// 设置选中项的颜色
				.setTitleColor(Color.BLACK)// 标题文字颜色
				.setSubmitColor(Color.BLUE)// 确定按钮文字颜色
				.setCancelColor(Color.GRAY)// 取消按钮文字颜色
				.isCenterLabel(false) //默认是显示的 mYear/mMonth/mDay,不需要显示可设为false。
				.build();
		if (id == R.id.gjjmx_kssj) {
			pvTime.setDate(c);
		} else if (id == R.id.gjjmx_jssj) {
			pvTime.setDate(c2);
		}

		pvTime.show();
	}

	public String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.SIMPLIFIED_CHINESE);
		return format.format(date);
	}

	public void judgeParams(final String startday, final String endDay, int id) {
		// Results 0 and 1 both go on to the range checks below; any value other than -1, 0 or 1
		// does nothing.
		int result = DateTimeUtil.isDateStartSmaller(startday, endDay); // -1开始时间大于结束时间
																	// 0结束时间等于开始时间

		if (result == -1) {
			if (id == R.id.gjjmx_kssj) {
				ToastUtils.showShort(LoanInfoHkmxActivity.this, "开始时间不能大于结束时间！");
			} else if (id == R.id.gjjmx_jssj) {
				ToastUtils.showShort(LoanInfoHkmxActivity.this, "结束时间不能小于开始时间！");
			}
			return;
		} else if ((result == 0) || (result == 1)) {
			try {
				if (id == R.id.gjjmx_kssj) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// selectDate is parsed here rather than the startday argument; on this path
					// both hold the same string.
					Date selected = sdf.parse(selectDate);
					Date min = sdf.parse(minDate);
					// A difference of exactly 0 passes, so minDate itself is accepted and a start
					// one day earlier is refused.
					if (selected.getTime() - min.getTime() < 0) {
						ToastUtils.showShort(this,"只能查询近三年的明细！");
						return;
					} else {
						starttime = selectDate;
						default_startday = selectDate;

						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
						// Moving c makes the next start picker open on the accepted date.
						c.setTime(sdf1.parse(selectDate));

						kssj.setValue(starttime);
					}

				} else if (id == R.id.gjjmx_jssj) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date selected = sdf.parse(selectDate);

					Date now = new Date();
					// The parsed date is at midnight, so picking today passes even though the
					// current time is later that day.
					if (selected.getTime() - now.getTime() > 0) {
						ToastUtils.showShort(this,"结束日期不能大于当前日期！");
						return;
					} else {
						endtime = selectDate;
						curday = selectDate;
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
						c2.setTime(sdf1.parse(selectDate));

						jssj.setValue(endtime);
					}

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public void getDefaultTime() {
		// c still holds the current time at this point, so mStartYear is the current year.
		mStartYear = c.get(Calendar.YEAR);

		c1.setTime(new Date());// 设置当前时间
		// minDate keeps today's month and day, moved back two years.
		c1.add(Calendar.YEAR, -2);// 设置当前时间前2年
		Date d1 = c1.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		minDate = sdf.format(d1);
		Log.i(TAG, "minDate==" + minDate);

		mEndYear = c2.get(Calendar.YEAR);
		mEndMonth = c2.get(Calendar.MONTH);
		mEndDay = c2.get(Calendar.DAY_OF_MONTH);
		
		// Example: in year Y the default start is Y-01-01, and c is then moved to that date.
		default_startday = mStartYear +"-"+ "01" +"-" + "01";		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			c.setTime(sdf1.parse(default_startday));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Calendar months are 0-based, hence the +1, and month and day are zero-padded: month
		// index 2 and day 7 give "-03-07".
		curday = mEndYear +"-"+ ((mEndMonth + 1) < 10 ? ("0" + (mEndMonth + 1)) : (mEndMonth + 1)) +"-"+ (mEndDay < 10 ? ("0" + mEndDay) : mEndDay);
		

		starttime = default_startday;
		endtime = curday;
	}

}
