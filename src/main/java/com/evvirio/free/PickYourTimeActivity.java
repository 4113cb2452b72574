/*
 * Lets the user pick a start and a finish date-time and hands both back to the calling activity as
 * epoch milliseconds. Tapping a row opens a date dialog, whose onDateSet opens a time dialog,
 * whose onTimeSet writes the formatted moment into that row's TextView. The nested fragments reach
 * into the activity's calendars, initial values and views through getActivity(), so the activity
 * owns all state. After each time choice checkEmpty decides whether Done is enabled, and Done
 * returns the two calendars with RESULT_OK.
 */
package com.evvirio.free;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;
import java.util.Locale;

public class PickYourTimeActivity extends ActionBarActivity {
	private LinearLayout llStart, llFinish;
	/**
	 * Start and end moments being built; both begin at creation time, their date fields are
	 * replaced by onDateSet and hour and minute by onTimeSet.
	 */
	private Calendar mStartCal = Calendar.getInstance(Locale.getDefault());
	private Calendar mEndCal = Calendar.getInstance(Locale.getDefault());
	/**
	 * Creation-time date and clock values used as the initial selection of every date and time
	 * dialog; the shown code sets them only in onCreate.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private TextView startTime, endTime, tvDone;
	private DialogFragment dateFrag, timeFrag;
	private ImageView imgBack, tick, imgLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_your_time);

		// Views must be looked up before the listeners below are attached, otherwise the
		// setOnClickListener calls would run on null fields.
		getId();

		llStart.setOnClickListener(listener);
		llFinish.setOnClickListener(listener);
		imgBack.setOnClickListener(listener);
		imgLogo.setOnClickListener(listener);
		tvDone.setOnClickListener(listener);

		final Calendar c = Calendar.getInstance(Locale.getDefault());
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonUtils.setScreenTrack("Pick Time Screen",
				PickYourTimeActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_start:
				try {
					// The TextView passed in only tells the dialog chain which row it is filling.
					dateFrag = new DatePickerFragment(startTime);
					dateFrag.show(getSupportFragmentManager(), "datePicker");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.ll_finish:
				try {
					dateFrag = new DatePickerFragment(endTime);
					dateFrag.show(getSupportFragmentManager(), "datePicker");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.img_back:
				finish();
				break;
			case R.id.img_logo:
				finish();
				break;
			// Done is enabled only after checkEmpty has seen both texts filled and an end not
			// before the start; the caller reads the result under starttime and finishtime.
			case R.id.tv_done:
				Intent intent = new Intent();
				intent.putExtra("starttime", mStartCal.getTimeInMillis());
				intent.putExtra("finishtime", mEndCal.getTimeInMillis());
				PickYourTimeActivity.this.setResult(RESULT_OK, intent);
				finish();
			default:
				break;
			}
		}
	};

	/**
	 * First dialog of the chain: shows a date picker limited by the row being edited, stores the
	 * chosen date in that row's calendar and then opens the matching TimePickerFragment.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		TextView dView;
		PickYourTimeActivity a;

		public DatePickerFragment() {
		}

		public DatePickerFragment(TextView dView) {
			super();
			this.dView = dView;
			Bundle args = new Bundle();
			// Only the view id goes into the arguments, because a fragment recreated by the
			// framework uses the empty constructor and loses dView; onCreateDialog looks the view
			// up again from the activity.
			args.putInt("view", dView.getId());
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			a = (PickYourTimeActivity) getActivity();
			dView = (TextView) a.findViewById(getArguments().getInt("view"));

			DatePickerDialog dpd = new DatePickerDialog(getActivity(), this,
					a.mYear, a.mMonth, a.mDay);
			DatePicker dp = dpd.getDatePicker();
			dp.setCalendarViewShown(false);

			try {
				// The start date cannot be before today, and the finish date cannot be before the
				// chosen start, so a start on the 12th greys out the 11th in the finish picker.
				if (dView.getId() == R.id.tv_for_time) {
					Calendar calendar = Calendar
							.getInstance(Locale.getDefault());
					long timeInMilisecond = calendar.getTimeInMillis();
					dp.setMinDate(timeInMilisecond);
				}
				if (dView.getId() == R.id.tv_for_finish_time) {
					dp.setMinDate(a.mStartCal.getTimeInMillis());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return dpd;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			if (dView.getId() == R.id.tv_for_time) {
				// set(year, month, day) keeps the calendar's existing hour, minute and seconds,
				// which onTimeSet then overwrites; month is zero-based in both DatePicker and
				// Calendar.
				a.mStartCal.set(year, month, day);
				try {
					a.timeFrag = new TimePickerFragment(a.startTime);
					a.timeFrag.show(a.getSupportFragmentManager(), "timePicker");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (dView.getId() == R.id.tv_for_finish_time) {
				a.mEndCal.set(year, month, day);
				try {
					a.timeFrag = new TimePickerFragment(a.endTime);
					a.timeFrag.show(a.getSupportFragmentManager(), "timePicker");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Second dialog of the chain: shows a time picker in the device's 12 or 24 hour style, writes
	 * hour and minute into the row's calendar, shows the full moment in the row and re-checks
	 * Done.
	 */
	@SuppressLint("ValidFragment")
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		TextView tView;
		PickYourTimeActivity a;

		public TimePickerFragment() {
		}

		public TimePickerFragment(TextView view) {
			tView = view;
			Bundle args = new Bundle();
			args.putInt("view", view.getId());
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			a = (PickYourTimeActivity) getActivity();
			tView = (TextView) a.findViewById(getArguments().getInt("view"));
			@SuppressWarnings("deprecation")
			TimePickerDialog tPickerDialog = new TimePickerDialog(getActivity(), this,
					a.mHour, a.mMinute, DateFormat.is24HourFormat(getActivity()));
			return tPickerDialog;

		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Any id other than the start row is treated as the finish row.
			if (tView.getId() == R.id.tv_for_time) {

				a.mStartCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				a.mStartCal.set(Calendar.MINUTE, minute);
				tView.setText(CommonUtils.getDateFormat(
						a.mStartCal.getTimeInMillis(), "MMMM dd,yyyy hh:mm a"));

			} else {
				a.mEndCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				a.mEndCal.set(Calendar.MINUTE, minute);
				tView.setText(CommonUtils.getDateFormat(
						a.mEndCal.getTimeInMillis(), "MMMM dd,yyyy hh:mm a"));
			}
			// Checked here because only now are both the text and the calendar complete for this
			// row.
			a.checkEmpty();
		}
	}

	/**
	 * Greys out and disables Done and the tick when either row is still blank or the end lies
	 * before the start, for example start 10:00 and end 09:30 on the same day; otherwise colours
	 * them and enables them. An end equal to the start is allowed.
	 */
	public void checkEmpty() {
		if (startTime.getText().toString().trim().length() == 0
				|| endTime.getText().toString().trim().length() == 0
				|| mEndCal.before(mStartCal)) {
			tvDone.setTextColor(getResources().getColor(R.color.btn_grey));
			tick.setImageResource(R.drawable.select_gray);
			tvDone.setEnabled(false);
			tick.setEnabled(false);
		} else {
			tvDone.setTextColor(Color.parseColor("#F67500"));
			tick.setImageResource(R.drawable.select_yellow);
			tvDone.setEnabled(true);
			tick.setEnabled(true);
		}
	}

	private void getId() {
		startTime = (TextView) findViewById(R.id.tv_for_time);
		endTime = (TextView) findViewById(R.id.tv_for_finish_time);
		llStart = (LinearLayout) findViewById(R.id.ll_start);
		llFinish = (LinearLayout) findViewById(R.id.ll_finish);
		tick = (ImageView) findViewById(R.id.img_tick);
		tvDone = (TextView) findViewById(R.id.tv_done);
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgLogo = (ImageView) findViewById(R.id.img_logo);

	}

}
