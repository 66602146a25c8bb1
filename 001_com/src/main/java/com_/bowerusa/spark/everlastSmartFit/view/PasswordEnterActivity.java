/*
 * Collects a four-digit passcode through four one-character fields and, depending on the mode
 * passed in the launching intent, either sets a new passcode, turns the lock off, or checks the
 * old passcode before a change. setViews reads the mode extra and labels the screen, then
 * setOnClickListener attaches one TextWatcher per field. The watcher on the fourth field runs all
 * checking once every field holds one character. Digits are stored as four separate ints in the
 * private "device" preferences, and MainActivity.password is set to match the outcome. Setting a
 * passcode needs two matching entries, tracked across watcher calls by twoShuru and the p and t
 * fields.
 */
package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com_.bowerusa.spark.everlastSmartFit.R;

public class PasswordEnterActivity extends AppCompatActivity {

    /**
     * Boolean extra that this activity puts on the new instance it starts after the old passcode
     * is verified; when true the prompt asks for the new passcode.
     */
    public static final String PASSWORD_CHANGE = "im.spark.com.jump.view.PasswordEnterActivity.password_change";
    /**
     * Preference keys for the four stored digits, one int per key.
     */
    public static final String PASSWORD_1 = "im.spark.com.jump.view.PasswordEnterActivity.password_1";
    public static final String PASSWORD_2 = "im.spark.com.jump.view.PasswordEnterActivity.password_2";
    public static final String PASSWORD_3 = "im.spark.com.jump.view.PasswordEnterActivity.password_3";
    public static final String PASSWORD_4 = "im.spark.com.jump.view.PasswordEnterActivity.password_4";
    /**
     * Preference key written as true when a new passcode is saved.
     */
    public static final String PASSWORD_ON = "im.spark.com.jump.view.PasswordEnterActivity.password_on";
    Boolean isNull = true;
    /**
     * First entry while setting a passcode; stays -1 until the first entry is read.
     */
    int p1 = -1, p2 = -1, p3 = -1, p4 = -1;
    /**
     * Second (confirming) entry while setting a passcode.
     */
    int t1 = -1, t2 = -1, t3 = -1, t4 = -1;
    Intent intent;
    /**
     * Mode read from the PasswordSetActivity.PASSWORD extra; null means a new passcode is being
     * set.
     */
    String passwordOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_enter);
        // Must be stored before setViews, which reads its extras.
        intent = getIntent();
        setViews();
        setOnClickListener();
    }

    private TextView tv_back;
    private EditText et_password_1;
    private EditText et_password_2;
    private EditText et_password_3;
    private EditText et_password_4;
    private TextView tv_password_top;

    private void setViews() {
        passwordOn = intent.getStringExtra(PasswordSetActivity.PASSWORD);
        tv_back = (TextView) findViewById(R.id.tv_back);
        et_password_1 = (EditText) findViewById(R.id.editText_password_1);
        et_password_2 = (EditText) findViewById(R.id.editText_password_2);
        et_password_3 = (EditText) findViewById(R.id.editText_password_3);
        et_password_4 = (EditText) findViewById(R.id.editText_password_4);
        tv_password_top = (TextView) findViewById(R.id.textView_password_top);
        // A non-null mode matching neither constant leaves the layout's own header text.
        if (passwordOn == null) {
            tv_password_top.setText(R.string.password_password_lock);
        } else if (passwordOn.equals(PasswordSetActivity.TURN_PASSWORD)) {
            tv_password_top.setText(R.string.turn_passcode_off);
        } else if (passwordOn.equals(PasswordSetActivity.CHANGE_PASSWORD)) {
            tv_password_top.setText(R.string.change_passcode);
        }

        boolean passwordChange = intent.getBooleanExtra(PASSWORD_CHANGE, false);
        if (passwordChange) {
            TextView textView = (TextView) findViewById(R.id.textView_password);
            textView.setText(R.string.enter_your_new_passcode);
        }
    }

    private void setOnClickListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordEnterActivity.this.finish();
            }
        });

        addTextChangedListener(et_password_1);
        addTextChangedListener(et_password_2);
        addTextChangedListener(et_password_3);
        addTextChangedListener(et_password_4);

    }

    private void addTextChangedListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An editor is opened on every text change but only committed in the fourth-field
                // branch.
                SharedPreferences sharedPreferences = getSharedPreferences("device", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Fields 2 and 3 move focus forward when filled and back when emptied; field 1
                // only moves forward and clears the error text; field 4 only runs the check.
                switch (et.getId()) {
                    case R.id.editText_password_1:
                        // The error message therefore stays visible after a wrong entry until the
                        // first digit is typed again.
                        if (et_password_1.getText().toString().length() == 1) {
                            TextView textView = (TextView) findViewById(R.id.textView_password_wrong);
                            textView.setText("");
                            et_password_2.requestFocus();
                        }
                        break;
                    case R.id.editText_password_2:
                        if (et_password_2.getText().toString().length() == 1) {
                            et_password_3.requestFocus();
                        }
                        if (et_password_2.getText().toString().length() == 0) {
                            et_password_1.requestFocus();
                        }
                        break;
                    case R.id.editText_password_3:
                        if (et_password_3.getText().toString().length() == 1) {
                            et_password_4.requestFocus();
                        }
                        if (et_password_3.getText().toString().length() == 0) {
                            et_password_2.requestFocus();
                        }
                        break;
                    case R.id.editText_password_4:
                        // Requiring all four fields means emptying field 4, including through
                        // clearEt_Password, never re-runs the check.
                        if (et_password_1.length() == 1 && et_password_2.length() == 1
                                && et_password_3.length() == 1 && et_password_4.length() == 1) {
                            if (passwordOn == null) {
                                // twoShuru is false for the first entry and true for the
                                // confirming entry.
                                if (twoShuru) {
                                    t1 = getIntByView(et_password_1);
                                    t2 = getIntByView(et_password_2);
                                    t3 = getIntByView(et_password_3);
                                    t4 = getIntByView(et_password_4);
                                    // E.g. first entry 1,2,3,4 and second 1,2,4,3 fail on the
                                    // third digit, so the fields clear and the user starts again
                                    // from the first entry.
                                    if (p1 == t1 && p2 == t2 && p3 == t3 && p4 == t4) {
                                        edit.putInt(PASSWORD_1, Integer.parseInt(et_password_1.getText().toString()));
                                        edit.putInt(PASSWORD_2, Integer.parseInt(et_password_2.getText().toString()));
                                        edit.putInt(PASSWORD_3, Integer.parseInt(et_password_3.getText().toString()));
                                        edit.putInt(PASSWORD_4, Integer.parseInt(et_password_4.getText().toString()));
                                        edit.putBoolean(PASSWORD_ON, true);
                                        edit.commit();
                                        MainActivity.password = true;
                                        PasswordEnterActivity.this.finish();
                                    } else {
                                        TextView textView = (TextView) findViewById(R.id.textView_password_wrong);
                                        textView.setText(R.string.passcode_no_match);
                                        clearEt_Password();
                                        // Mismatch discards the first entry by returning to
                                        // first-entry mode.
                                        twoShuru = false;
                                    }
                                } else {
                                    // The first entry is only held in fields, not saved, until it
                                    // is confirmed.
                                    p1 = getIntByView(et_password_1);
                                    p2 = getIntByView(et_password_2);
                                    p3 = getIntByView(et_password_3);
                                    p4 = getIntByView(et_password_4);
                                    TextView textView = (TextView) findViewById(R.id.textView_password);
                                    textView.setText(R.string.re_enter_your_passcode);
                                    clearEt_Password();

                                    twoShuru = true;
                                }
                            } else {
                                if (passwordOn.equals(PasswordSetActivity.TURN_PASSWORD)) {
                                    // Absent keys read as -1, which a one-digit entry cannot
                                    // equal, so no entry matches when nothing is stored.
                                    int password1 = sharedPreferences.getInt(PASSWORD_1, -1);
                                    int password2 = sharedPreferences.getInt(PASSWORD_2, -1);
                                    int password3 = sharedPreferences.getInt(PASSWORD_3, -1);
                                    int password4 = sharedPreferences.getInt(PASSWORD_4, -1);
                                    int etStr1 = getIntByView(et_password_1);
                                    int etStr2 = getIntByView(et_password_2);
                                    int etStr3 = getIntByView(et_password_3);
                                    int etStr4 = getIntByView(et_password_4);
                                    if (etStr1 == password1 && etStr2 == password2 && etStr3 == password3 && etStr4 == password4) {
                                        // clear removes every key in the "device" file, not only
                                        // the passcode keys.
                                        edit.clear();
                                        edit.commit();
                                        MainActivity.password = false;
                                        PasswordEnterActivity.this.finish();
                                    } else {
                                        TextView textView = (TextView) findViewById(R.id.textView_password_wrong);
                                        textView.setText(R.string.wrong_passcode);
                                        clearEt_Password();
                                    }
                                } else if (passwordOn.equals(PasswordSetActivity.CHANGE_PASSWORD)) {
                                    int password1 = sharedPreferences.getInt(PASSWORD_1, -1);
                                    int password2 = sharedPreferences.getInt(PASSWORD_2, -1);
                                    int password3 = sharedPreferences.getInt(PASSWORD_3, -1);
                                    int password4 = sharedPreferences.getInt(PASSWORD_4, -1);
                                    int etStr1 = getIntByView(et_password_1);
                                    int etStr2 = getIntByView(et_password_2);
                                    int etStr3 = getIntByView(et_password_3);
                                    int etStr4 = getIntByView(et_password_4);
                                    if (etStr1 == password1 && etStr2 == password2 && etStr3 == password3 && etStr4 == password4) {
                                        // The new instance gets no PASSWORD extra, so passwordOn
                                        // is null there and it runs the two-entry set flow, with
                                        // PASSWORD_CHANGE relabelling its prompt.
                                        Intent intent = new Intent(PasswordEnterActivity.this, PasswordEnterActivity.class);
                                        intent.putExtra(PASSWORD_CHANGE, true);
                                        startActivity(intent);
                                        // Finishing means Back from the new-passcode screen does
                                        // not return to this verification screen.
                                        PasswordEnterActivity.this.finish();
                                    } else {
                                        TextView textView = (TextView) findViewById(R.id.textView_password_wrong);
                                        textView.setText(R.string.wrong_passcode);
                                        clearEt_Password();
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Each setText fires that field's watcher: emptying fields 2 and 3 moves focus backward, and
     * field 4 fails the all-filled check.
     */
    private void clearEt_Password() {
        et_password_1.setText("");
        et_password_2.setText("");
        et_password_3.setText("");
        et_password_4.setText("");
        // Focus is requested last because the watchers fired above move it while the fields are
        // emptied.
        et_password_1.requestFocus();
    }

    /**
     * Set after the first entry in set mode; it lives only as long as this activity instance.
     */
    private boolean twoShuru;


    /**
     * Parses the whole text; callers use it only after confirming the field holds one character.
     */
    private int getIntByView(TextView et) {
        return Integer.parseInt(et.getText().toString());
    }
}
