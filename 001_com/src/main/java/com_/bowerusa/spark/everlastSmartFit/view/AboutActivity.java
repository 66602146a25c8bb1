/*
 * Shows the version name from the package manager inside a formatted string, and closes when the
 * back view is tapped.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com_.bowerusa.spark.everlastSmartFit.R;

/**
 * About screen: the app's name and the version the manifest gives.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView tvVersion = (TextView) findViewById(R.id.textView_version);
		// If the package lookup fails, the stack trace is printed and the version view keeps the
		// text from its layout.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvVersion.setText(getString(R.string.version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
