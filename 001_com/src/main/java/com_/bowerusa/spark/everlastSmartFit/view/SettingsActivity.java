/*
 * Settings menu that sends each tapped row to another screen: profile, connection, about, or
 * password setup or entry. Two rows instead open the app's store listing and a web page through
 * ACTION_VIEW intents. onResume sets the password label from MainActivity.password each time the
 * screen returns, so it shows changes made in the password screens.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com_.bowerusa.spark.everlastSmartFit.R;

public class SettingsActivity extends AppCompatActivity implements
		View.OnClickListener {

	LinearLayout ly_password;
	private TextView tvProfile, tvJump, tvPassword, tvAbout, tvUpgrade, tvContact;
	private TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (MainActivity.password) {
			tvPassword.setText(R.string.password_on);
		} else {
			tvPassword.setText(R.string.password_off);
		}

	}

	private void setViews() {
		
		tvPassword = (TextView) findViewById(R.id.textView_password);

		findViewById(R.id.textView_profile).setOnClickListener(this);
		findViewById(R.id.linearLayout_password).setOnClickListener(this);
		findViewById(R.id.textView_jump).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.textView_about).setOnClickListener(this);
		findViewById(R.id.textView_upgrade).setOnClickListener(this);
		findViewById(R.id.textView_contact).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per tap and given either a target class or a view action with a URI.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.textView_profile:
			intent.setClass(this, ProfileActivity.class);
			startActivity(intent);
			break;
		case R.id.linearLayout_password:
			// When MainActivity.password is set, the row opens PasswordSetActivity, otherwise
			// PasswordEnterActivity. The label set in onResume follows the same flag.
			if (MainActivity.password) {

				intent.setClass(this, PasswordSetActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, PasswordEnterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.textView_jump:
			intent.setClass(this, ConnectionActivity.class);
			startActivity(intent);
			break;
		case R.id.textView_about:
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.textView_upgrade://app update url
			// Opens this package's store page in whichever app handles the URI.
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com_.bowerusa.spark.everlastSmartFit");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.textView_contact://website url
			Uri url = Uri.parse("http://www.vendor.example/");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
