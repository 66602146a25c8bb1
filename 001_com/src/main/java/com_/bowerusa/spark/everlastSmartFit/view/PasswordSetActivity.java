/*
 * Passcode settings screen offering to turn the lock off or change it; each option opens
 * PasswordEnterActivity with its mode under the PASSWORD extra.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com_.bowerusa.spark.everlastSmartFit.R;

public class PasswordSetActivity extends AppCompatActivity {
    /**
     * Extra key and its two values, compared by PasswordEnterActivity to choose its flow.
     */
    public static final String PASSWORD = "tim.spark.com.jump.view.PasswordSetActivity.PASSWORD";
    public static final String TURN_PASSWORD = "tim.spark.com.jump.view.PasswordSetActivity.TURN_PASSWORD";
    public static final String CHANGE_PASSWORD = "tim.spark.com.jump.view.PasswordSetActivity.CHANGE_PASSWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_set);
        setViews();
    }

    private void setViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordSetActivity.this.finish();
            }
        });
        findViewById(R.id.textView_password_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordSetActivity.this, PasswordEnterActivity.class);

                intent.putExtra(PASSWORD, TURN_PASSWORD);
                PasswordSetActivity.this.startActivity(intent);
                // Turning the lock off finishes this screen, while the change option below leaves
                // it on the back stack.
                PasswordSetActivity.this.finish();
            }
        });
        findViewById(R.id.textView_password_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PasswordSetActivity.this, PasswordEnterActivity.class);

                intent.putExtra(PASSWORD, CHANGE_PASSWORD);
                PasswordSetActivity.this.startActivity(intent);
            }
        });
    }


}
