/*
 * Shows a full-screen dialog for choosing a time of day and a set of weekdays, prefilled from a
 * rule string, and reports the result through DatePickerCallback. show parses the rule into the
 * TimePicker and seven DayButton entries. Each click toggles one entry's Active flag and its look,
 * and Save turns the flags and the picked time back into a rule. Save with no day selected and
 * Cancel both call onDelete instead of onSave.
 */
package de.fenbeza.aktibody.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import de.fenbeza.aktibody.R;

import java.util.ArrayList;

public class DatePicker {
	Activity activity;
	Context context;
	String rule;
	DatePickerCallback callback;
	FragmentManager fragmentManager;
	boolean dayMondayActive = false;
	boolean dayTuesdayActive = false;
	boolean dayWednesdayActive = false;
	boolean dayThursdayActive = false;
	boolean dayFridayActive = false;
	boolean daySaturdayActive = false;
	boolean daySundayActive = false;

	boolean selectedScheduleDate = false;

	/**
	 * rule must not be null. An empty string opens the dialog with the picker's default time and
	 * no day selected.
	 */
	public DatePicker(Context context, Activity activity, FragmentManager fragmentManager, String rule, DatePickerCallback callback) {
		this.context = context;
		this.activity = activity;
		this.rule = rule;
		this.callback = callback;
		this.fragmentManager = fragmentManager;
	}

	public void show() {


		final Dialog dialog = new Dialog(new ContextThemeWrapper(activity, R.style.DialogThemeDark));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.schedule_dialog);
		final TimePicker timePicker = dialog.findViewById(R.id.time_picker);
		if (DateFormat.is24HourFormat(activity)) {
			timePicker.setIs24HourView(true);
		} else {
			timePicker.setIs24HourView(false);
		}


		Button dayMonday = dialog.findViewById(R.id.dayMonday);
		Button dayTuesday = dialog.findViewById(R.id.dayTuesday);
		Button dayWednesday = dialog.findViewById(R.id.dayWednesday);
		Button dayThursday = dialog.findViewById(R.id.dayThursday);
		Button dayFriday = dialog.findViewById(R.id.dayFriday);
		Button daySaturday = dialog.findViewById(R.id.daySaturday);
		Button daySunday = dialog.findViewById(R.id.daySunday);


		String ruleTime = "";
		String ruleDays = "";


		// rule format: "H:m;days;AM|PM"
		if(!rule.equals("")){

			// The time part must be "hour:minute" with integers; "7:30;0,2;AM" gives hour 7,
			// minute 30 and days "0,2". The third part is not read here.
			if(rule.split(";").length > 0)
				ruleTime = rule.split(";")[0];
			if(rule.split(";").length > 1)
				ruleDays = rule.split(";")[1];

			// Before API 23 only setCurrentHour and setCurrentMinute exist; setHour and setMinute
			// were added in API 23.
			if (Build.VERSION.SDK_INT < 23) {
				timePicker.setCurrentHour(Integer.parseInt(ruleTime.split(":")[0]));
				timePicker.setCurrentMinute(Integer.parseInt(ruleTime.split(":")[1]));
			} else {
				timePicker.setHour(Integer.parseInt(ruleTime.split(":")[0]));
				timePicker.setMinute(Integer.parseInt(ruleTime.split(":")[1]));
			}
		}

		// Index 0 is Monday through 6 for Sunday. A day is active when its digit occurs anywhere
		// in the days part, so "0,2" marks Monday and Wednesday.
		final ArrayList<DayButton> buttons = new ArrayList<>();
		buttons.add(new DayButton(0,ruleDays.contains("0"),dayMonday));
		buttons.add(new DayButton(1,ruleDays.contains("1"),dayTuesday));
		buttons.add(new DayButton(2,ruleDays.contains("2"),dayWednesday));
		buttons.add(new DayButton(3,ruleDays.contains("3"),dayThursday));
		buttons.add(new DayButton(4,ruleDays.contains("4"),dayFriday));
		buttons.add(new DayButton(5,ruleDays.contains("5"),daySaturday));
		buttons.add(new DayButton(6,ruleDays.contains("6"),daySunday));


		for (int x = 0; x < buttons.size(); x++) {
			final DayButton dayButton = buttons.get(x);

			// Sets the starting look with the same colors and drawables the click handler uses.
			// setBackground needs API 16, so older versions use setBackgroundResource.
			if (dayButton.Active) {
				dayButton.Button.setTextColor(Color.parseColor("#b2cd10"));
				if (Build.VERSION.SDK_INT >= 16)
					dayButton.Button.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_indicator_green));
				else
					dayButton.Button.setBackgroundResource(R.drawable.circle_indicator_green);
			} else {
				dayButton.Button.setTextColor(Color.parseColor("#8c8c8c"));
				if (Build.VERSION.SDK_INT >= 16)
					dayButton.Button.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_indicator_gray));
				else
					dayButton.Button.setBackgroundResource(R.drawable.circle_indicator_gray);
			}




			dayButton.Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the Active flag in the shared buttons list changes here, and Save reads
					// those flags later.
					dayButton.Active = !dayButton.Active;

					if (dayButton.Active) {
						dayButton.Button.setTextColor(Color.parseColor("#b2cd10"));
						if (Build.VERSION.SDK_INT >= 16)
							dayButton.Button.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_indicator_green));
						else
							dayButton.Button.setBackgroundResource(R.drawable.circle_indicator_green);
					} else {
						dayButton.Button.setTextColor(Color.parseColor("#8c8c8c"));
						if (Build.VERSION.SDK_INT >= 16)
							dayButton.Button.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_indicator_gray));
						else
							dayButton.Button.setBackgroundResource(R.drawable.circle_indicator_gray);
					}
				}
			});




		}

		Button buttonSave = dialog.findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Collects the positions of active buttons, so Monday and Wednesday give "0,2".
				ArrayList<String> days = new ArrayList<>();
				for(int x = 0; x < buttons.size(); ++x) {
					DayButton b = buttons.get(x);
					if(b.Active)
						days.add(String.valueOf(x));

				}


				String strDays = TextUtils.join(",", days);

				int hour;
				int minute;
				if (Build.VERSION.SDK_INT < 23) {
					hour = timePicker.getCurrentHour();
					minute = timePicker.getCurrentMinute();
				} else {
					hour = timePicker.getHour();
					minute = timePicker.getMinute();
				}

				// The picker reports the hour as 0 to 23 regardless of the 24-hour display, so 12
				// and above is PM. The hour itself stays in 24-hour form in the rule.
				String mAMPM = "AM";
				if (hour < 12) {
					mAMPM = "AM";
				} else {
					mAMPM = "PM";
				}


				// Minutes are not zero-padded: five past two in the afternoon on Friday gives
				// "14:5;4;PM", which the parsing above reads back as hour 14, minute 5.
				String strTime = hour + ":" + minute + ";" + strDays + ";" + mAMPM;

				// Unchecking every day is treated as removing the schedule.
				if(strDays.equals(""))
					callback.onDelete();
				else
					callback.onSave(strTime);
			}
		});

		Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onDelete();
			}
		});


		// Copies the dialog's window attributes and widens them to fill the screen with no
		// margins; they are applied after show.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.horizontalMargin = 0;
		lp.verticalMargin = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		Window window = dialog.getWindow();
		window.setAttributes(lp);
	}

	/**
	 * One weekday toggle: its position, whether it is selected, and the button whose colors show
	 * that.
	 */
	class DayButton {
		public int Index;
		public boolean Active;
		public Button Button;

		public DayButton(int index, boolean active, Button button) {
			this.Index = index;
			this.Active = active;
			this.Button = button;

		}
	}

	/**
	 * onSave receives the new rule string. onDelete is called when no day is chosen or the dialog
	 * is cancelled.
	 */
	public interface DatePickerCallback {
		public void onSave(String rule);
		public void onDelete();

	}
}
