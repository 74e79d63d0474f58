/*
 * Collects a user's sex, birth date, height, current weight and goal weight, then computes BMI,
 * reference weights and basal metabolism. It stores the profile row, posts it to a server, and
 * shows a graded result. On create and on resume the stored row is reloaded: a BMI above zero
 * selects the result panel (initResult), otherwise the input panel (initReady) is shown and
 * prefilled. onClick routes taps to the sex toggles, the date picker and the calculate and reset
 * buttons. setCalBMI fills bmiData, saves it through DBProfileManager, sends it with sendBmiQuery
 * and switches to the result panel. App.WEIGHT_POSITION selects kilograms when it is 0 and
 * otherwise a unit converted at 2.204623 per kilogram.
 */
package com.health.walking.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.health.walking.App;
import com.health.walking.db.DBProfileManager;
import com.health.walking.object.DBProfileRowObject;
import com.health.walking2015.R;
import com.elrotec.android.util.DialogUtils;
import com.elrotec.android.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BMIFragment extends BaseTabChildFragment implements View.OnClickListener {
	private LinearLayout maleLayout;
	private LinearLayout femaleLayout;
	private ImageView maleIcon;
	private ImageView femaleIcon;
	private Button calButton;
	private Button resetButton;

	private TextView ageTextView;
	private EditText heightEditText;
	private EditText weightEditText;
	private EditText tweightEditText;
	private TextView readyWDistance1;
	private TextView readyWDistance2;

	private TextView resultTextView;
	private TextView resultHWTextView;
	private TextView resultBWTextView;
	private TextView resultTWTextView;
	private TextView resultBRTextView;

	private TextView resultWDistance1;
	private TextView resultWDistance2;
	private TextView resultWDistance3;

	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;
	private ImageView icon5;

	private RelativeLayout readyLayout;
	private RelativeLayout resultLayout;

	/**
	 * Holds the chosen birth date that setCalBMI reads; its MONTH is Calendar's 0-based value, so
	 * every displayed month adds one.
	 */
	private Calendar calendar;

	/**
	 * Profile row shared by the input panel, the result panel and the calculation; initReady
	 * treats null as "no profile yet" and shows defaults.
	 */
	private DBProfileRowObject bmiData;

	/**
	 * Either "M" or "F", set by onClickMaleLayout or onClickFemaleLayout and copied into the row
	 * by setCalBMI.
	 */
	private String sex = "M";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bmi, container, false);
		try {
			LogUtil.e("************************************************************");
			readyLayout = (RelativeLayout) v.findViewById(R.id.view_bmi_noset_layout);
			resultLayout = (RelativeLayout) v.findViewById(R.id.view_bmi_result_layout);
			maleLayout = (LinearLayout) v.findViewById(R.id.fragment_bmi_sex_icon_male_layout);
			femaleLayout = (LinearLayout) v.findViewById(R.id.fragment_bmi_sex_icon_female_layout);
			maleIcon = (ImageView) v.findViewById(R.id.fragment_bmi_sex_icon_male);
			femaleIcon = (ImageView) v.findViewById(R.id.fragment_bmi_sex_icon_female);
			ageTextView = (TextView) v.findViewById(R.id.fragment_bmi_info_age_textview);
			heightEditText = (EditText) v.findViewById(R.id.fragment_bmi_info_height_edittext);
			weightEditText = (EditText) v.findViewById(R.id.fragment_bmi_info_weight_edittext);
			tweightEditText = (EditText) v.findViewById(R.id.fragment_bmi_info_targetweight_edittext);
			readyWDistance1 = (TextView) v.findViewById(R.id.fragment_bmi_info_distance1);
			readyWDistance2 = (TextView) v.findViewById(R.id.fragment_bmi_info_distance2);
			calButton = (Button) v.findViewById(R.id.fragment_bmi_ready_button);

			icon1 = (ImageView) v.findViewById(R.id.fragment_bmi_graph_icon1);
			icon2 = (ImageView) v.findViewById(R.id.fragment_bmi_graph_icon2);
			icon3 = (ImageView) v.findViewById(R.id.fragment_bmi_graph_icon3);
			icon4 = (ImageView) v.findViewById(R.id.fragment_bmi_graph_icon4);
			icon5 = (ImageView) v.findViewById(R.id.fragment_bmi_graph_icon5);

			resultTextView = (TextView) v.findViewById(R.id.fragment_bmi_result_textview);
			resultHWTextView = (TextView) v.findViewById(R.id.fragment_bmi_result_hweight_textview);
			resultBWTextView = (TextView) v.findViewById(R.id.fragment_bmi_result_bweight_textview);
			resultTWTextView = (TextView) v.findViewById(R.id.fragment_bmi_result_tweight_textview);
			resultBRTextView = (TextView) v.findViewById(R.id.fragment_bmi_result_rate_textview);

			resultWDistance1 = (TextView) v.findViewById(R.id.fragment_bmi_info_weight_distance_textview1);
			resultWDistance2 = (TextView) v.findViewById(R.id.fragment_bmi_info_weight_distance_textview2);
			resultWDistance3 = (TextView) v.findViewById(R.id.fragment_bmi_info_weight_distance_textview3);

			resetButton = (Button) v.findViewById(R.id.fragment_bmi_reset_button);

			// The age label doubles as the birth-date control: tapping it opens the date picker
			// through onClick.
			ageTextView.setOnClickListener(this);

			maleIcon.setOnClickListener(this);
			femaleIcon.setOnClickListener(this);
			calButton.setOnClickListener(this);
			resetButton.setOnClickListener(this);

			// Starts at today, so a new profile shows today's date until the user picks another.
			calendar = Calendar.getInstance();
			calendar.setTime(new Date());

			// If selectRow yields null, the toString call below throws and the catch falls back to
			// the input panel with defaults.
			bmiData = DBProfileManager.getInstance(getActivity()).selectRow();
			LogUtil.e(bmiData.toString());

			// Must run after all five unit labels are found, since it writes to each of them.
			initDistance();

			// A stored BMI above zero is taken to mean a calculation was already saved.
			if (bmiData.getBmi() > 0) {
				initResult();
			} else {
				initReady();
			}

		} catch (Throwable e) {
			// bmiData may still be null here, in which case initReady shows the empty default
			// form.
			LogUtil.e(e);
			initReady();
		}
		return v;
	}

	@Override
	public void onResume() {
		// Unit labels and the profile are re-read on every resume, so a changed
		// App.WEIGHT_POSITION or stored row shows up; failures are only logged and the panels stay
		// as they were.
		super.onResume();
		try {
			initDistance();
			bmiData = DBProfileManager.getInstance(getActivity()).selectRow();
			LogUtil.e(bmiData.toString());

			if (bmiData.getBmi() > 0) {
				initResult();
			} else {
				initReady();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Value 0 selects the kilogram label for all five unit labels; any other value selects the
	 * alternative label.
	 */
	private void initDistance() {
		if (App.WEIGHT_POSITION == 0) {
			readyWDistance1.setText(getActivity().getString(R.string.string_bmi_weight_distance_kg));
			readyWDistance2.setText(getActivity().getString(R.string.string_bmi_weight_distance_kg));
			resultWDistance1.setText(getActivity().getString(R.string.string_bmi_weight_distance_kg));
			resultWDistance2.setText(getActivity().getString(R.string.string_bmi_weight_distance_kg));
			resultWDistance3.setText(getActivity().getString(R.string.string_bmi_weight_distance_kg));
		} else {
			readyWDistance1.setText(getActivity().getString(R.string.string_bmi_weight_distance_bl));
			readyWDistance2.setText(getActivity().getString(R.string.string_bmi_weight_distance_bl));
			resultWDistance1.setText(getActivity().getString(R.string.string_bmi_weight_distance_bl));
			resultWDistance2.setText(getActivity().getString(R.string.string_bmi_weight_distance_bl));
			resultWDistance3.setText(getActivity().getString(R.string.string_bmi_weight_distance_bl));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * Also serves as the reset action, so reset refills the form from the stored row rather than
	 * clearing it. Weights are written with Locale.US to get a dot decimal separator, which
	 * Float.parseFloat in setCalBMI accepts.
	 */
	private void initReady() {
		readyLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);

		if (bmiData == null) {
			onClickFemaleLayout();
			// %02d pads the month and day to two digits, and MONTH is shifted by one, so Calendar
			// month 0 shows as 01.
			String msg = String.format("%02d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
			ageTextView.setText(msg);
			heightEditText.setText("");
			weightEditText.setText("");
			tweightEditText.setText("");

		} else {
			// "M" selects male; any other stored value selects female.
			if (bmiData.getSex().equals("M"))
				onClickMaleLayout();
			else
				onClickFemaleLayout();
			// The stored month is 0-based because setCalBMI saves Calendar.MONTH unchanged, so it
			// goes back into the calendar as is.
			calendar.set(Calendar.YEAR, bmiData.getbYear());
			calendar.set(Calendar.MONTH, bmiData.getbMonth());
			calendar.set(Calendar.DAY_OF_MONTH, bmiData.getbDay());
			String msg = String.format("%02d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
			ageTextView.setText(msg);

			// Stature is stored as whole centimetres, so this shows an integer such as 170.
			heightEditText.setText(bmiData.getStature() + "");
			if (App.WEIGHT_POSITION == 0) {
				weightEditText.setText(String.format(Locale.US, "%.1f", bmiData.getWeightKg()));
				tweightEditText.setText(String.format(Locale.US, "%.1f", bmiData.getGoalWeightKg()));
			} else {
				weightEditText.setText(String.format(Locale.US, "%.1f", bmiData.getWeightBl()));
				tweightEditText.setText(String.format(Locale.US, "%.1f", bmiData.getGoalWeightBl()));
			}
		}
	}

	/**
	 * Updates both the label and calendar; setCalBMI reads only calendar, so a picked date takes
	 * effect through these set calls.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// 몇 번째 달인지는 +1을 해줘야 됨!
			String msg = String.format("%02d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			ageTextView.setText(msg);

			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
	};

	/**
	 * Picks one of five BMI bands, each with its own marker icon and label index into bmi_result.
	 * Within a band, the marker is aligned left, centre or right by sub-range. Example: BMI 22.0
	 * is in (18.5, 23] and above 21.5, so icon2 is aligned right and bmi_result[1] is used.
	 */
	private void initResult() {
		readyLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);

		// 1
		if (bmiData.getBmi() <= 18.5) {
			if (bmiData.getBmi() <= 6) {
				setIconAddRule(icon1, RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (bmiData.getBmi() > 6 && bmiData.getBmi() <= 12.5) {
				setIconAddRule(icon1, RelativeLayout.CENTER_HORIZONTAL);
			} else {
				setIconAddRule(icon1, RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			resultTextView.setText(getBMIResultHtmlOnText(bmiData.getBmi(), getActivity().getResources().getStringArray(R.array.bmi_result)[0]), TextView.BufferType.SPANNABLE);
		}
		// 2
		else if (bmiData.getBmi() > 18.5 && bmiData.getBmi() <= 23) {
			if (bmiData.getBmi() <= 20) {
				setIconAddRule(icon2, RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (bmiData.getBmi() > 20 && bmiData.getBmi() <= 21.5) {
				setIconAddRule(icon2, RelativeLayout.CENTER_HORIZONTAL);
			} else {
				setIconAddRule(icon2, RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			resultTextView.setText(getBMIResultHtmlOnText(bmiData.getBmi(), getActivity().getResources().getStringArray(R.array.bmi_result)[1]), TextView.BufferType.SPANNABLE);
		}
		// 3
		else if (bmiData.getBmi() > 23 && bmiData.getBmi() <= 25) {
			if (bmiData.getBmi() <= 23.6) {
				setIconAddRule(icon3, RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (bmiData.getBmi() > 23.6 && bmiData.getBmi() <= 24.3) {
				setIconAddRule(icon3, RelativeLayout.CENTER_HORIZONTAL);
			} else {
				setIconAddRule(icon3, RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			resultTextView.setText(getBMIResultHtmlOnText(bmiData.getBmi(), getActivity().getResources().getStringArray(R.array.bmi_result)[2]), TextView.BufferType.SPANNABLE);
		}
		// 4
		else if (bmiData.getBmi() > 25 && bmiData.getBmi() <= 30) {
			if (bmiData.getBmi() <= 26.7) {
				setIconAddRule(icon4, RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (bmiData.getBmi() > 26.7 && bmiData.getBmi() <= 28.4) {
				setIconAddRule(icon4, RelativeLayout.CENTER_HORIZONTAL);
			} else {
				setIconAddRule(icon4, RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			resultTextView.setText(getBMIResultHtmlOnText(bmiData.getBmi(), getActivity().getResources().getStringArray(R.array.bmi_result)[3]), TextView.BufferType.SPANNABLE);
		}
		// 5
		else {
			if (bmiData.getBmi() <= 35) {
				setIconAddRule(icon5, RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (bmiData.getBmi() > 35 && bmiData.getBmi() <= 40) {
				setIconAddRule(icon5, RelativeLayout.CENTER_HORIZONTAL);
			} else {
				setIconAddRule(icon5, RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			resultTextView.setText(getBMIResultHtmlOnText(bmiData.getBmi(), getActivity().getResources().getStringArray(R.array.bmi_result)[4]), TextView.BufferType.SPANNABLE);
		}

		// WEIGHT_DATA is indexed only to log the unit name.
		LogUtil.e("App.WEIGHT_POSITION=" + App.WEIGHT_DATA[App.WEIGHT_POSITION]);
		if (App.WEIGHT_POSITION == 0) {
			// The third figure is the height-based reference weight minus the current weight.
			// Example: a height of 170 gives (170−100)×0.9 = 63.0, and a weight of 70 gives −7.0.
			resultHWTextView.setText(String.format("%.1f", bmiData.getTargetWeightKg()));
			resultBWTextView.setText(String.format("%.1f", bmiData.getBeautyWeightKg()));
			resultTWTextView.setText(String.format("%.1f", (bmiData.getTargetWeightKg() - bmiData.getWeightKg())));
		} else {
			resultHWTextView.setText(String.format("%.1f", bmiData.getTargetWeightBl()));
			resultBWTextView.setText(String.format("%.1f", bmiData.getBeautyWeightBl()));
			resultTWTextView.setText(String.format("%.1f", (bmiData.getTargetWeightBl() - bmiData.getWeightBl())));
		}

		// The int cast truncates, so 1612.68 shows as 1612.
		resultBRTextView.setText(String.valueOf((int) bmiData.getBasicMetabolism()));
	}

	/**
	 * Builds a two-colour sentence with the BMI at two decimals: Korean text when App.isLangKr is
	 * set, English otherwise. Any failure is logged and null is returned instead of a Spanned.
	 */
	private Spanned getBMIResultHtmlOnText(double bmi, String resultLabel) {
		try {
			StringBuilder html = new StringBuilder();
			if (App.isLangKr) {
				html.append("<font color='#4c4d70'>당신의 비만도 지수는 <b>" + String.format("%.2f", bmi) + "</b>로 </font>");
				html.append("<font color='#ef5b3d'>\"" + resultLabel + "\"</font> 입니다.");
			} else {
				html.append("<font color='#4c4d70'>Your BMI is <b>" + String.format("%.2f", bmi) + "</b>; therefore, you are </font>");
				html.append("<font color='#ef5b3d'>\"" + resultLabel + "\"</font> ");
			}

			return Html.fromHtml(html.toString());
		} catch (Throwable e) {
			LogUtil.e(e);
			return null;
		}
	}

	/**
	 * Disabling the selected icon and enabling the other makes the pair act as a radio choice;
	 * repeated taps on the current choice do nothing.
	 */
	private void onClickMaleLayout() {
		maleIcon.setClickable(false);
		femaleIcon.setClickable(true);
		maleIcon.setImageResource(R.drawable.btn_radio_on);
		femaleIcon.setImageResource(R.drawable.btn_radio_off);
		sex = "M";
	}

	private void onClickFemaleLayout() {
		maleIcon.setClickable(true);
		femaleIcon.setClickable(false);
		maleIcon.setImageResource(R.drawable.btn_radio_off);
		femaleIcon.setImageResource(R.drawable.btn_radio_on);
		sex = "F";
	}

	@Override
	public void onClick(View v) {
		LogUtil.d("v = " + v.toString());
		if (v.equals(maleIcon)) {
			onClickMaleLayout();
		} else if (v.equals(femaleIcon)) {
			onClickFemaleLayout();
		} else if (v.equals(calButton)) {
			setCalBMI();
		} else if (v.equals(resetButton)) {
			initReady();
		} else if (v.equals(ageTextView)) {
			onClickBDate();
		}
	}

	/**
	 * Opens the picker at the date currently held in calendar, which is today for a new profile.
	 */
	private void onClickBDate() {
		new DatePickerDialog(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Validates the form, fills bmiData, saves and sends it, then shows results. Non-numeric input
	 * throws in a parse call and the catch returns to the input panel. Height must be a whole
	 * number, because Integer.parseInt rejects values such as "170.5".
	 */
	private void setCalBMI() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before any dialog or panel switch.
			imm.hideSoftInputFromWindow(tweightEditText.getWindowToken(), 0);

			String height = heightEditText.getText().toString().trim();
			String weight = weightEditText.getText().toString().trim();
			String targetWeight = tweightEditText.getText().toString().trim();

			// The birth date is taken from calendar with a 0-based month, matching what initReady
			// reads back.
			String byear = String.valueOf(calendar.get(Calendar.YEAR));
			String bmonth = String.valueOf(calendar.get(Calendar.MONTH));
			String bday = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

			LogUtil.d("byear = " + byear);
			LogUtil.d("bmonth = " + bmonth);
			LogUtil.d("bday = " + bday);
			LogUtil.d("height = " + height);
			LogUtil.d("weight = " + weight);
			LogUtil.d("targetWeight = " + targetWeight);
			LogUtil.d("App.WEIGHT_POSITION = " + App.WEIGHT_DATA[App.WEIGHT_POSITION]);

			if (byear.length() == 0) {
				// Each empty field shows its own message from message_code (indices 14 to 17) and
				// stops the calculation.
				DialogUtils.simpleDialog(getActivity(), getResources().getStringArray(R.array.message_code)[14]);
			} else if (height.length() == 0) {
				DialogUtils.simpleDialog(getActivity(), getResources().getStringArray(R.array.message_code)[15]);
			} else if (weight.length() == 0) {
				DialogUtils.simpleDialog(getActivity(), getResources().getStringArray(R.array.message_code)[16]);
			} else if (targetWeight.length() == 0) {
				DialogUtils.simpleDialog(getActivity(), getResources().getStringArray(R.array.message_code)[17]);
			} else {
				heightEditText.clearFocus();
				weightEditText.clearFocus();
				tweightEditText.clearFocus();
				// A new row is created when none was loaded, so the first calculation still has an
				// object to fill.
				if (bmiData == null) {
					bmiData = new DBProfileRowObject();
				}

				bmiData.setbYear(Integer.parseInt(byear));
				bmiData.setbMonth(Integer.parseInt(bmonth));
				bmiData.setbDay(Integer.parseInt(bday));
				bmiData.setStature(Integer.parseInt(height));
				bmiData.setSex(sex);

				float h = Float.parseFloat(height);
				float w = Float.parseFloat(weight);
				float g = Float.parseFloat(targetWeight);
				float basicMetabolism;

				// 키측정값 모두 cm 값입니다.
				// 소모칼로리 계산등은 무게가 kg이든 bl이든 반드시 kg로 환산해서 넣어줘야 됩니다.
				LogUtil.e("App.WEIGHT_POSITION=" + App.WEIGHT_DATA[App.WEIGHT_POSITION]);
				// Kilogram input: reference weights come from height only, (h−100)×0.9 and 6 less.
				// Example: h=170 and w=65 give 63.0 and 57.0 kg and BMI 65/(1.7×1.7) ≈ 22.49. For
				// a 30-year-old male, metabolism is 293 − 114 + 775.88 + 657.8 = 1612.68.
				if (App.WEIGHT_POSITION == 0) {
					bmiData.setWeightKg(w);
					bmiData.setWeightBl(w * 2.204623f);
					bmiData.setGoalWeightKg(g);
					bmiData.setGoalWeightBl(g * 2.204623f);
					bmiData.setTargetWeightKg((h - 100) * 0.9f);
					bmiData.setTargetWeightBl((h - 100) * 0.9f * 2.204623f);
					bmiData.setBeautyWeightKg((h - 100) * 0.9f - 6);
					bmiData.setBeautyWeightBl(((h - 100) * 0.9f - 6) * 2.204623f);
					// BMI값을 m을 기준으로 계산해야하기 때문에 cm -> m 로 변환( h * 0.01 )
					bmiData.setBmi(w / ((0.01f * h) * (0.01f * h)));
					if (sex.equals("M")) {
						LogUtil.e(String.valueOf(calculateAge(Integer.parseInt(byear))));
						// These log lines evaluate other expressions for inspection; only the
						// value assigned below is stored.
						LogUtil.e(293 - (3.8 * calculateAge(Integer.parseInt(byear)) + (456.4 * (h / 100f)) + (10.12 * w)) + "");
						LogUtil.e("( 66.47+(13.75 * " + w + ")+(5 * " + h + ") - (6.76 * " + calculateAge(Integer.parseInt(byear)) + ") = "
								+ (66.47 + (13.75 * w) + (5f * h) - (6.76 * calculateAge(Integer.parseInt(byear)))));
						basicMetabolism = (float) (293f - 3.8f * (calculateAge(Integer.parseInt(byear))) + (456.4 * (h / 100f)) + 10.12f * w);

					} else {
						// Female formula: 247 − 2.67×age + 401.5×height in metres + 8.6×weight in
						// kg.
						basicMetabolism = (float) (247 - 2.67 * (calculateAge(Integer.parseInt(byear))) + 401.5 * (h / 100f) + 8.6 * w);

					}
					bmiData.setBasicMetabolism(basicMetabolism);
					LogUtil.e(bmiData.toString());
				} else {
					// Other unit: inputs are divided by 2.204623 so BMI and metabolism are
					// computed in kilograms. Example: w=143.3 gives about 65.0 kg. Reference
					// weights still come from height in centimetres.
					bmiData.setWeightKg(w / 2.204623f);
					bmiData.setWeightBl(w);
					bmiData.setGoalWeightKg(g / 2.204623f);
					bmiData.setGoalWeightBl(g);
					bmiData.setTargetWeightKg((h - 100) * 0.9f);
					bmiData.setTargetWeightBl((h - 100) * 0.9f * 2.204623f);
					bmiData.setBeautyWeightKg((h - 100) * 0.9f - 6);
					bmiData.setBeautyWeightBl(((h - 100) * 0.9f - 6) * 2.204623f);
					bmiData.setBmi(w / 2.204623f / ((0.01f * h) * (0.01f * h)));
					if (sex.equals("M")) {
						basicMetabolism = (float) (293f - 3.8f * (calculateAge(Integer.parseInt(byear))) + (456.4 * (h / 100f)) + 10.12f * (w / 2.204623));
					} else {
						basicMetabolism = (float) (247f - 2.67f * (calculateAge(Integer.parseInt(byear))) + (401.5 * (h / 100f)) + 8.6f * (w / 2.204623));
					}
					bmiData.setBasicMetabolism(basicMetabolism);
					LogUtil.e(bmiData.toString());
				}

				// Saving happens before the send and display. initResult reads bmiData in memory,
				// not the database, so the screen reflects these values either way.
				DBProfileManager.getInstance(getActivity()).insertProfileRowData(bmiData);
				// No callback object is passed to the ajax call, so nothing here waits for or uses
				// the server's reply.
				sendBmiQuery(bmiData);

				initResult();
			}
		} catch (Exception e) {
			LogUtil.e(e);
			initReady();

		}
	}

	/**
	 * Posts sex, height in cm, weight in kg, BMI and birthday to the URL from resources. Failures
	 * are only logged and do not affect the saved row or the screen.
	 */
	public void sendBmiQuery(DBProfileRowObject bmiData) {
		LogUtil.d("sendBmiQuery Start ----------------------------------");
		try {
			String bmiUrl = getString(R.string.url_api_bmi_data_request);
			Map<String, Object> params = new HashMap<String, Object>();

			// sex	Y	CHAR(1)	BMI 계산 등록 시 성별 남,여
			// height	Y	FLOAT	BMI 계산 등록 시 키(cm)
			// weight	Y	FLOAT	BMI 계산 등록 시 몸무게(kg)
			// bmi	Y	FLOAT	BMI 계산 등록 시 BMI
			// birthday	Y	DATE	BMI 계산 등록 시 생년월일 (YYYYMMDD 형식)
			params.put("sex", bmiData.getSex());
			params.put("height", bmiData.getStature());
			params.put("weight", bmiData.getWeightKg());
			params.put("bmi", bmiData.getBmi());
			// The 0-based month is shifted by one for the yyyyMMdd form, so month 0 becomes 01;
			// %4d pads the year with spaces, not zeros.
			params.put("birthday", String.format("%4d%02d%02d", bmiData.getbYear(), bmiData.getbMonth() + 1, bmiData.getbDay()));
			LogUtil.d("bmiUrl = " + bmiUrl);
			LogUtil.d("params = " + params.toString());

			AQuery mAq = new AQuery(getActivity());
			mAq.ajax(bmiUrl, params, JSONObject.class, null, "");

		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	/**
	 * Hides all five markers and then shows only the given one. New layout params are built from
	 * the icon's current ones, the single rule is added, and the result is applied.
	 */
	public void setIconAddRule(ImageView icon, int ruleType) {

		icon1.setVisibility(View.INVISIBLE);
		icon2.setVisibility(View.INVISIBLE);
		icon3.setVisibility(View.INVISIBLE);
		icon4.setVisibility(View.INVISIBLE);
		icon5.setVisibility(View.INVISIBLE);

		if (icon.equals(icon1)) {

			icon1.setVisibility(View.VISIBLE);
		} else if (icon.equals(icon2)) {

			icon2.setVisibility(View.VISIBLE);
		} else if (icon.equals(icon3)) {

			icon3.setVisibility(View.VISIBLE);
		} else if (icon.equals(icon4)) {

			icon4.setVisibility(View.VISIBLE);
		} else if (icon.equals(icon5)) {

			icon5.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams ruleParams = new RelativeLayout.LayoutParams(icon.getLayoutParams());
		ruleParams.addRule(ruleType);
		icon.setLayoutParams(ruleParams);
	}

	/**
	 * Computes full years of age from the current date formatted as yyyyMMdd. Here m is compared
	 * to a 1-based month. Example: birth month 6, day 15, checked on month 6, day 10 gives nowYear
	 * − y − 1.
	 */
	public static int calculateManAge(int y, int m, int d) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

		String strNewDate = df.format(new Date());

		int nowYear = Integer.parseInt(strNewDate.substring(0, 4));
		int nowMonth = Integer.parseInt(strNewDate.substring(4, 6));
		int nowDay = Integer.parseInt(strNewDate.substring(6, 8));

		int manAge = nowYear - y;

		if (nowMonth < m) {
			manAge--;
		} else if (nowMonth == m) {
			if (nowDay < d) {
				manAge--;
			}
		}

		return manAge;
	}

	/**
	 * Uses the difference of calendar years only, ignoring month and day; the metabolism formulas
	 * use this value. Example: someone born in December of last year gets age 1 in January.
	 */
	public static int calculateAge(int y) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

		String strNewDate = df.format(new Date());

		int nowYear = Integer.parseInt(strNewDate.substring(0, 4));

		return nowYear - y;
	}
}
