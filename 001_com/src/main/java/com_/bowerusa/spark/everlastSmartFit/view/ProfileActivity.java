/*
 * Edits and saves the user's profile: name, age, gender, and body measures in either metric or
 * feet, inches and pounds. It checks the ranges when the user leaves the screen, then sends the
 * weight out in a broadcast and through the bound BLE service. onCreate builds the views,
 * registers a receiver for GATT disconnect and service discovery, and binds BLE_Service. onResume
 * and each of those broadcasts reload the fields from the shared preferences file. The unit
 * buttons convert the values already typed into the other system before switching the visible
 * layout. Clearing deletes the stored rope records and every preference key, then resets the
 * fields to the loader's defaults.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.spark.tian.blesdkproject.BleSdkService;

import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeDao;
import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeService;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;

import java.text.DecimalFormat;

public class ProfileActivity extends Activity implements View.OnClickListener {

	EditText name_et, age_et;
	// 公制單位
	EditText metric_height_et, metric_weight_et, metric_stride_et;
	// 呎 英制 input EditText;
	EditText eng_height_ft_et, eng_height_in_et, eng_weight_et, eng_stride_et;
	Button male_bt, female_bt, metric_bt, english_bt;
	Button clear_bt;
	LinearLayout metric_ll, english_ll;
	TextView tv_back;

	protected static final String TAG = ProfileActivity.class.getSimpleName();

	/**
	 * Gender picked on screen. The gender buttons, the loader and clearUI change it, and it is
	 * written to GENDER_SPF only when the back control saves.
	 */
	boolean male = true; // 1-boy 0-girl

	/**
	 * Unit system of the visible layout. The save step uses this flag to choose which key set to
	 * write, while validation goes by which layout is shown, so the unit buttons change both
	 * together.
	 */
	boolean metric = true; // 1-metric 0-english

	/** SharedPreferences - */
	public static final String GENDER_SPF = "com.spark.xdoria.setting.gender";
	/**
	 * WEIGHT_SPF and HEIGHT_SPF always receive kilograms and centimetres, whichever unit is
	 * chosen. The METRIC_ and ENGLISH_ keys keep the numbers as typed in their own system, and
	 * each save writes only the chosen system's set.
	 */
	public static final String WEIGHT_SPF = "com.spark.xdoria.setting.weight";
	public static final String HEIGHT_SPF = "com.spark.xdoria.setting.height";
	public static final String UNIT_SPF = "com.spark.xdoria.setting.unit";
	public static final String METRIC_WEIGHT_SPF = "com.spark.xdoria.setting.metric_weight";
	public static final String METRIC_STRIDE_SPF = "com.spark.xdoria.setting.metric_stride";
	public static final String METRIC_CM_HEIGHT_SPF = "com.spark.xdoria.setting.height_metric";
	public static final String ENGLISH_FT_HEIGHT_SPF = "com.spark.xdoria.setting.height_english_ft";
	public static final String ENGLISH_IN_HEIGHT_SPF = "com.spark.xdoria.setting.height_english_inch";
	public static final String ENGLISH_WEIGHT_SPF = "com.spark.xdoria.setting.english_weight";
	public static final String ENGLISH_STRIDE_SPF = "com.spark.xdoria.setting.english_stride";
	public static final String AGE_SPF = "com.spark.xdoria.setting.age";
	// 跟jump rope溝通的廣播
	public static final String UPDATE_SR_PARAMETER_ACTION = "com.spark.xdoria.setting.update.sr.parameter.action";
	/** SharedPreferences - End */
	private SharedPreferences spf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		init();
		registerReceiver(mReceiver, getFilter());
		Intent gattServiceIntent = new Intent(this, BLE_Service.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}
	/**
	 * Set when the bind completes and cleared on disconnect. The save step sends the profile
	 * through it only when it is non-null and BLEAplication.bleConnection is true.
	 */
	public BLE_Service bleService;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume replaces any unsaved edits with the stored values.
		changeRefreshUI();
	}

	@Override
	protected void onDestroy() {
		// Undoes the receiver registration and the bind made in onCreate.
		unregisterReceiver(mReceiver);
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	/**
	 * 請在這裡更新UI
	 */
	private void changeRefreshUI() {
		if(BLEAplication.bleConnection){
		}
		// 1.Shared Prefernces User Name GET and initialize UI
		String userName = spf.getString(ConstantsHelper.USER_NAME, "User");
		// 2.Shared Prefernces Male or Female GET and initialize UI
		boolean isMale = spf.getBoolean(GENDER_SPF, true);
		// 3.Shared Prefernces metric or english GET and initialize UI
		boolean isMetric = spf.getBoolean(UNIT_SPF, true);

		// 4.Shared Prefernces age GET and initialize UI
		int age = spf.getInt(AGE_SPF, 30);

		// The fallbacks for absent keys describe roughly the same person in both systems. For
		// example, 5 ft 8 in is 68 in, and 68 times 2.54 gives 172.72, about the 173 cm metric
		// default.
		name_et.setText(userName);
		age_et.setText(age + "");
		// The chosen button gets the highlight image and the other the gray color. The male flag
		// is reset here so that a later save writes what is shown.
		if (isMale) {
			male_bt.setBackgroundResource(R.mipmap.scale_history_select);
			female_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
			male = true;
		} else {
			female_bt.setBackgroundResource(R.mipmap.scale_history_select);
			male_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
			male = false;
		}
		// Only the stored unit's fields are filled and the other layout's fields keep their
		// current text, while the save step checks both sets for text.
		if (isMetric) {
			// 5.Shared Prefernces height_metric GET and initialize UI
			int height = spf.getInt(METRIC_CM_HEIGHT_SPF, 173);
			// 6.Shared Prefernces metric_weight GET and initialize UI
			int weight = spf.getInt(METRIC_WEIGHT_SPF, 65);
			// 7.Shared Prefernces metric_stride GET and initialize UI
			int stride = spf.getInt(METRIC_STRIDE_SPF, 79);
			metric_bt.setBackgroundResource(R.mipmap.scale_history_select);
			english_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
			metric_ll.setVisibility(View.VISIBLE);
			english_ll.setVisibility(View.GONE);
			metric = true;
			metric_height_et.setText(height + "");
			metric_weight_et.setText(weight + "");
			metric_stride_et.setText(stride + "");
		} else {
			// 5.Shared Prefernces height_english_ft GET and initialize UI
			int height_ft = spf.getInt(ENGLISH_FT_HEIGHT_SPF, 5);
			// 6.Shared Prefernces height_english_inch GET and initialize UI
			int height_in = spf.getInt(ENGLISH_IN_HEIGHT_SPF, 8);
			// 7.Shared Prefernces english_weight GET and initialize UI
			int weight = spf.getInt(ENGLISH_WEIGHT_SPF, 143);
			// 8.Shared Prefernces english_stride GET and initialize UI
			int stride = spf.getInt(ENGLISH_STRIDE_SPF, 31);

			english_bt.setBackgroundResource(R.mipmap.scale_history_select);
			metric_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));

			metric = false;
			metric_ll.setVisibility(View.GONE);
			english_ll.setVisibility(View.VISIBLE);
			eng_height_ft_et.setText(height_ft + "");
			eng_height_in_et.setText(height_in + "");
			eng_weight_et.setText(weight + "");
			eng_stride_et.setText(stride + "");
		}

	}

	// 清除資料
	private void clearUI() {
		// Shared Prefernces Male
		male_bt.setBackgroundResource(R.mipmap.scale_history_select);
		// Restores the loader's defaults on the metric side only. The name and the English fields
		// keep their current text.
		female_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
		male = true;
		metric_bt.setBackgroundResource(R.mipmap.scale_history_select);
		english_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
		metric_ll.setVisibility(View.VISIBLE);
		english_ll.setVisibility(View.GONE);
		metric = true;

		age_et.setText("30");
		metric_height_et.setText("173");
		metric_weight_et.setText("65");
		metric_stride_et.setText("79");
	}

	/**
	 * Get shared_prefs
	 */
	private void init() {
		// spf must be set before anything else runs, since the loader, the save step and the clear
		// dialog all read or write it.
		spf = getSharedPreferences(ConstantsHelper.SPF_AppName, Context.MODE_PRIVATE);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		male_bt = (Button) findViewById(R.id.profile_male_bt);
		female_bt = (Button) findViewById(R.id.profile_female_bt);
		male_bt.setOnClickListener(this);
		female_bt.setOnClickListener(this);

		metric_bt = (Button) findViewById(R.id.profile_metric_bt);
		english_bt = (Button) findViewById(R.id.profile_english_bt);
		metric_bt.setOnClickListener(this);
		english_bt.setOnClickListener(this);

		metric_ll = (LinearLayout) findViewById(R.id.profile_metric_ll);
		english_ll = (LinearLayout) findViewById(R.id.profile_english_ll);
		initEditText();

		clear_bt = (Button) findViewById(R.id.profile_clear_bt);
		clear_bt.setOnClickListener(this);
	}

	private void initEditText() {
		name_et = (EditText) findViewById(R.id.profile_name_et);
		age_et = (EditText) findViewById(R.id.profile_age_et);

		// Metric System
		metric_height_et = (EditText) findViewById(R.id.profile_metric_height);
		metric_weight_et = (EditText) findViewById(R.id.profile_metric_weight);
		metric_stride_et = (EditText) findViewById(R.id.profile_stride_height);

		// English System
		eng_height_ft_et = (EditText) findViewById(R.id.profile_height_ft);
		eng_height_in_et = (EditText) findViewById(R.id.profile_height_in);
		eng_weight_et = (EditText) findViewById(R.id.profile_weight_lbs);
		eng_stride_et = (EditText) findViewById(R.id.profile_stride_inch);
	}

	/**
	 * ConnectService
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Both GATT events reload the screen from preferences, the same as onResume.
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(BLE_Service.ACTION_GATT_DISCONNECTED)) {
				changeRefreshUI();
			} else if (action.equals(BLE_Service.ACTION_GATT_SERVICES_DISCOVERED)) {
				changeRefreshUI();
			}
		}
	};

	/**
	 * Service
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder is cast to BleSdkService.LocalBinder and its service to BLE_Service. If
			// initialize() returns false, the screen closes.
			bleService = (BLE_Service) ((BleSdkService.LocalBinder) service).getService();
			if (!bleService.initialize()) {
				Log.e("TAG", "Unable to initialize Bluetooth");
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bleService = null;
		}
	};

	/**
	 * Only these two actions reach mReceiver.
	 */
	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLE_Service.ACTION_GATT_DISCONNECTED);
		filter.addAction(BLE_Service.ACTION_GATT_SERVICES_DISCOVERED);
		return filter;
	}

	/**
	 * Shown when a required field is empty. Its only button dismisses it.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder aDialog = new AlertDialog.Builder(ProfileActivity.this);
		aDialog.setTitle(getResources().getString(R.string.profile_error));
		aDialog.setMessage(getResources().getString(R.string.profile_err_dialog_msg));
		aDialog.setNegativeButton(getResources().getString(R.string.profile_ok), null);
		aDialog.show();
	}

	// 清除資料前的確認
	private void showConfDialog() {
		AlertDialog.Builder aDialog = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		aDialog.setTitle(getResources().getString(R.string.profile_conf_title));
		aDialog.setMessage(getResources().getString(R.string.profile_conf_msg));
		aDialog.setNegativeButton(getResources().getString(R.string.no), null);
		// On yes, the rope records are deleted first, then every key in the preferences file,
		// including the name and any other settings kept there, and then the fields are reset. No
		// just dismisses the dialog.
		aDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				SkipRopeService srs = new SkipRopeDao(getApplicationContext());
				Log.i(TAG, "clear SkipRope's data is successful?" + srs.deleteAllSkipRopeDate());

				// clear() removes all keys of spf, not only the profile ones, and commit() writes
				// synchronously before the fields are reset.
				SharedPreferences.Editor mEditor = spf.edit();
				mEditor.clear(); // 清空内容
				mEditor.commit();
				clearUI();
				Toast.makeText(ProfileActivity.this.getApplicationContext(), getResources().getString(R.string.profile_toast_msg), Toast.LENGTH_SHORT).show();
			}
		});
		aDialog.show();
	}

	/**
	 * Shared by every range check. Each caller returns right after showing it, so nothing is
	 * saved.
	 */
	private void showTishiDialog(String title, String message) {
		AlertDialog.Builder aDialog = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		aDialog.setTitle(title);
		aDialog.setMessage(message);
		aDialog.setPositiveButton(getResources().getString(R.string.ok), null);
		aDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The back control also saves. An empty field opens the error dialog. Otherwise age,
		// weight, height and stride are checked in that order, and the first failure shows its
		// message and keeps the screen open. On success the weight is broadcast, the values are
		// stored, the BLE service is told and the screen closes. The gender and unit buttons
		// change only the screen until then.
		switch (v.getId()) {
		case R.id.tv_back:// 1. 存檔，存檔必需符合一般機關所認定的範圍內不然提示錯誤，儲存後回到setting
			// 檢查第二
			if (checkNameAndAge() && checkMetric2Eng() && checkEng2Metric()) {
				// 檢查第一
				int age = Integer.parseInt(age_et.getText().toString());
				// Age must be 5 to 99, inclusive.
				if (age >= 5 && age <= 99) {
					// 檢查第三 公制體重
					int weight = 0;
					// All ranges are checked in metric units: weight 30 to 136 kg, height 100 to
					// 250 cm and stride 30 to 150 cm. English input is converted first.
					if (metric_ll.isShown()) {
						weight = Integer.valueOf(metric_weight_et.getText().toString());
						if (weight < 30 || weight > 136) {
							showTishiDialog(getResources().getString(R.string.profile_dialog_title), getResources().getString(R.string.profile_dialog_message_weight_metric));
							return;
						}
					}
					// 檢查第三 英制體重
					else {
						// Pounds times 0.4536 is cut to whole kilograms. 66 lbs gives 29.94, then
						// 29, and fails, while 67 lbs gives 30.39, then 30, and passes. This
						// kilogram value is what gets broadcast and stored under WEIGHT_SPF.
						weight = (int) ((Double.valueOf(eng_weight_et.getText().toString())) * 0.4536);
						if (weight < 30 || weight > 136) {
							showTishiDialog(getResources().getString(R.string.profile_dialog_title), getResources().getString(R.string.profile_dialog_message_weight_english));
							return;
						}
					}
					// 檢查第四 如果開啟公制檢查公制
					int height = 0;
					if (metric_ll.isShown()) {
						height = Integer.valueOf(metric_height_et.getText().toString());
						if (height < 100 || height > 250) {
							showTishiDialog(getResources().getString(R.string.profile_dialog_title), getResources().getString(R.string.profile_dialog_message_height_metric));
							return;
						}
					}
					// 如果有開啟英制檢查英制
					else {
						DecimalFormat df = new DecimalFormat("#0"); // 四舍五入
						// Feet and inches become centimetres, rounded half-even by the #0 format.
						// 3 ft 4 in is 101.6, so 102, which passes; 3 ft 3 in is 99.06, so 99,
						// which fails.
						height = Integer.valueOf(df
								.format((Double.valueOf(eng_height_ft_et.getText().toString()) * 2.54 * 12 + Double.valueOf(eng_height_in_et.getText().toString()) * 2.54)));
						// Inches above 12 are rejected, and 12 itself passes. This test runs after
						// the conversion but before the height range, so 5 ft 13 in gets the inch
						// message.
						if (Integer.parseInt(eng_height_in_et.getText().toString()) > 12) {
							showTishiDialog(getResources().getString(R.string.profile_dialog_title), getResources().getString(R.string.profile_dialog_message_height_inch));
							return;
						}
						if (height < 100 || height > 250) {
							showTishiDialog(getResources().getString(R.string.profile_dialog_title), getResources().getString(R.string.profile_dialog_message_height_english));
							return;
						}
					}
					// 檢查第五 如果開啟公制檢查公制
					if (metric_ll.isShown()) {
						int stride = Integer.valueOf(metric_stride_et.getText().toString());
						if (stride < 30 || stride > 150) {
							showTishiDialog(getResources().getString(R.string.profile_dialog_title), getResources().getString(R.string.profile_dialog_message_stride_metric));
							return;
						}
					} else {
						DecimalFormat df = new DecimalFormat("#0"); // 四舍五入
						// Inches times 2.54 are truncated. 12 in gives 30.48, then 30, and passes;
						// 60 in gives 152.4 and fails.
						int stride = (int) ((Double.valueOf(eng_stride_et.getText().toString())) * 2.54);
						if (stride < 30 || stride > 150) {
							showTishiDialog(getResources().getString(R.string.profile_dialog_title), getResources().getString(R.string.profile_dialog_message_stride_english));
							return;
						}
					}

					// 向外發送給度加繩的廣播
					Intent skipRopeIntent = new Intent();
					// The broadcast goes out before the preferences are written and carries the
					// weight in kilograms under profile_weight.
					skipRopeIntent.setAction(UPDATE_SR_PARAMETER_ACTION);
					skipRopeIntent.putExtra("profile_weight", weight);
					// skip的體重以公斤為單位
					sendBroadcast(skipRopeIntent);

					SharedPreferences.Editor mEditor = spf.edit();
					// 1,儲存使用者名稱
					mEditor.putString(ConstantsHelper.USER_NAME, name_et.getText().toString());
					// 2,儲存性別
					mEditor.putBoolean(GENDER_SPF, male);
					// 3,儲存公制與英制的狀況
					mEditor.putBoolean(UNIT_SPF, metric);
					// 4,儲存年齡
					mEditor.putInt(AGE_SPF, Integer.parseInt(age_et.getText().toString()));
					// 5,如果用公制儲存這些欄位
					if (metric) {
						// 身高
						mEditor.putInt(METRIC_CM_HEIGHT_SPF, Integer.parseInt(metric_height_et.getText().toString()));
						// 儲存體重
						mEditor.putInt(METRIC_WEIGHT_SPF, Integer.parseInt(metric_weight_et.getText().toString()));
						// 儲存跨距
						mEditor.putInt(METRIC_STRIDE_SPF, Integer.parseInt(metric_stride_et.getText().toString()));
					}
					// 6,如果用英制儲存這些欄位
					else {
						// 身高ft
						mEditor.putInt(ENGLISH_FT_HEIGHT_SPF, Integer.parseInt(eng_height_ft_et.getText().toString()));
						// 身高inch
						mEditor.putInt(ENGLISH_IN_HEIGHT_SPF, Integer.parseInt(eng_height_in_et.getText().toString()));
						// 體重lbs
						mEditor.putInt(ENGLISH_WEIGHT_SPF, Integer.parseInt(eng_weight_et.getText().toString()));
						// 7,儲存英制Stride inch
						mEditor.putInt(ENGLISH_STRIDE_SPF, Integer.parseInt(eng_stride_et.getText().toString()));
					}

					// 8.任何一個模式都要儲存的內容
					mEditor.putInt(WEIGHT_SPF, weight);

					// height is in centimetres in both branches, taken from the metric field or
					// from the rounded English conversion.
					mEditor.putInt(HEIGHT_SPF, height);
					// commit() writes synchronously, so the values are stored before sendProfile
					// and finish run. sendProfile is skipped when the service is unbound or
					// BLEAplication.bleConnection is false.
					mEditor.commit();
					// 请求宣告使用者資料
					
					if(bleService!=null&&BLEAplication.bleConnection)bleService.sendProfile(weight, true);
				} else {
					showTishiDialog(getResources().getString(R.string.profile_dialog_title), getResources().getString(R.string.profile_dialog_message_age));
					return;
				}
			} else {
				showErrorDialog();
				return;
			}
			// Reached only after a successful save. An empty required field and every range
			// failure return above and leave the screen open.
			finish();
			break;
		// 1. 男女
		case R.id.profile_male_bt:
			male_bt.setBackgroundResource(R.mipmap.scale_history_select);
			female_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
			male = true;
			break;
		case R.id.profile_female_bt:
			female_bt.setBackgroundResource(R.mipmap.scale_history_select);
			male_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
			male = false;
			break;
		// 2. 檢查是不是都有值，如果有就進行公制單位轉換
		case R.id.profile_metric_bt:
			// 檢查是不是都有值
			if (checkEng2Metric()) {
				// Switching to metric needs text in every English field. Their converted values
				// overwrite the metric fields before the layouts swap. If any field is empty, the
				// unit stays as it is and the error dialog appears.
				changeValue2Met();
				metric_bt.setBackgroundResource(R.mipmap.scale_history_select);
				english_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
				metric_ll.setVisibility(View.VISIBLE);
				english_ll.setVisibility(View.GONE);
				metric = true;
			} else {
				showErrorDialog();
			}

			break;
		// 3. 檢查是不是都有值，如果有就進行英制單位轉換
		case R.id.profile_english_bt:
			// 檢查是不是都有值
			if (checkMetric2Eng()) {
				// Same as the metric case in reverse: all three metric fields must have text.
				changeValue2Eng(); // 轉換公制內容值到英制上面
				english_bt.setBackgroundResource(R.mipmap.scale_history_select);
				metric_bt.setBackgroundColor(getResources().getColor(R.color.setting_back_gray));
				metric = false;
				metric_ll.setVisibility(View.GONE);
				english_ll.setVisibility(View.VISIBLE);
			} else {
				showErrorDialog();
			}

			break;
		// 4. clear_bt彈出確認dialog
		case R.id.profile_clear_bt:
			// Nothing is deleted until the user confirms in the dialog.
			showConfDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 檢查使用呎/英畤的資料是不是都有值
	 */
	private boolean checkEng2Metric() {
		// Returns true only when all four English fields have text. The content is not checked for
		// being a number.
		if (!eng_height_ft_et.getText().toString().isEmpty() && eng_height_ft_et.getText().toString() != null) {
			if (!eng_height_in_et.getText().toString().isEmpty() && eng_height_in_et.getText().toString() != null) {
				if (!eng_weight_et.getText().toString().isEmpty() && eng_weight_et.getText().toString() != null) {
					if (!eng_stride_et.getText().toString().isEmpty() && eng_stride_et.getText().toString() != null) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 當有值的時候進行轉換為公制
	 */
	private void changeValue2Met() {
		// The 0 pattern rounds half-even to whole numbers. 5 ft 8 in gives 172.72 cm, shown as
		// 173; 143 lbs times 0.4536 gives 64.86, shown as 65; 31 in gives 78.74, shown as 79.
		DecimalFormat df = new DecimalFormat("0");
		// 身高
		double height = (Double.valueOf(eng_height_ft_et.getText().toString()) * 2.54 * 12 + Double.valueOf(eng_height_in_et.getText().toString()) * 2.54);
		metric_height_et.setText(df.format(height));

		// 體重
		double weight = Double.valueOf(eng_weight_et.getText().toString()) * 0.4536;
		metric_weight_et.setText(df.format(weight));

		// 跨距
		double stride = (Double.valueOf(eng_stride_et.getText().toString()) * 2.54);
		metric_stride_et.setText(df.format(stride));
	}

	/**
	 * 檢查使用公制的資料是不是都有值
	 */
	private boolean checkMetric2Eng() {
		// True only when the metric height, weight and stride fields all have text.
		if (!metric_height_et.getText().toString().isEmpty() && metric_height_et.getText().toString() != null) {
			if (!metric_weight_et.getText().toString().isEmpty() && metric_weight_et.getText().toString() != null) {
				if (!metric_stride_et.getText().toString().isEmpty() && metric_stride_et.getText().toString() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 當有值的時候進行轉換為英制 trans all values to englishs unit
	 */
	private void changeValue2Eng() {
		// Inverse of changeValue2Met. The inch field gets the rounded total minus feet times 12,
		// for example 68 - 60 = 8. With 173 cm, 65 kg and 79 cm it yields 5 ft 8 in, 143 lbs and
		// 31 in, which convert back to the same metric numbers.
		DecimalFormat df = new DecimalFormat("0");
		// height_text(height.text) / 2.54
		// Rounded to whole inches first, so that the inch field stays below 12.
		double height_eng = Math.round(Double.valueOf(metric_height_et.getText().toString()) / 2.54);
		// For example, 173 cm / 2.54 = 68.11, so 68 in, which gives 5 ft. The feet field must be
		// written first because the inch line reads it back.
		eng_height_ft_et.setText(df.format((int) (height_eng) / 12));// 英尺
		// 换算成英寸
		eng_height_in_et.setText(df.format((height_eng - Double.valueOf(eng_height_ft_et.getText().toString()) * 12)));

		// Metric weight and stride are parsed with Integer.valueOf, so these fields must hold
		// whole-number text when the unit is switched.
		double weight = Integer.valueOf(metric_weight_et.getText().toString()).intValue() / 0.4536;
		eng_weight_et.setText(df.format(weight));

		double stride = Integer.valueOf(metric_stride_et.getText().toString()).intValue() / 2.54;
		eng_stride_et.setText(df.format(stride));
	}

	/**
	 * 檢查姓名與age是不是都有值
	 */
	private boolean checkNameAndAge() {
		// Both name and age need text. The age range is checked separately in onClick.
		if (!name_et.getText().toString().isEmpty() && name_et.getText().toString() != null) {
			if (!age_et.getText().toString().isEmpty() && age_et.getText().toString() != null) {
				return true;
			}
		}
		return false;
	}
}
