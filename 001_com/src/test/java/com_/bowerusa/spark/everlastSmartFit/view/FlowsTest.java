package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import com.spark.tian.standin.AndroidHost;

import com_.bowerusa.spark.everlastSmartFit.AppCase;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeDao;
import com_.bowerusa.spark.everlastSmartFit.log.MyLogContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowsTest extends AppCase {

    private static void type(android.app.Activity activity, String code) {
        int[] boxes = {R.id.editText_password_1, R.id.editText_password_2, R.id.editText_password_3, R.id.editText_password_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    private SharedPreferences device() {
        return app.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    @Test
    public void passcodeIsSetUnlocksTheStartAndIsChangedAndTurnedOff() {
        MainActivity.password = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Off", text(settings, R.id.textView_password));
        click(settings, R.id.linearLayout_password);
        PasswordEnterActivity enter = next(settings, PasswordEnterActivity.class);
        type(enter, "1234");
        type(enter, "1235");
        assertEquals(app.getString(R.string.passcode_no_match), text(enter, R.id.textView_password_wrong));
        type(enter, "1234");
        type(enter, "1234");
        assertTrue(enter.isFinishing());
        assertTrue(device().getBoolean(PasswordEnterActivity.PASSWORD_ON, false));

        MainActivity locked = startMain();
        type(locked, "9999");
        assertEquals(app.getString(R.string.wrong_passcode), text(locked, R.id.textView_password_wrong));
        assertEquals("", text(locked, R.id.editText_password_4));
        // A digit in the last box with an earlier box still empty is no entry yet.
        ((EditText) locked.findViewById(R.id.editText_password_1)).setText("1");
        ((EditText) locked.findViewById(R.id.editText_password_4)).setText("4");
        assertEquals("4", text(locked, R.id.editText_password_4));
        type(locked, "1234");
        assertNotNull(locked.getTabHost());
        assertEquals(0, locked.getTabHost().getCurrentTab());

        PasswordEnterActivity change = Robolectric.buildActivity(PasswordEnterActivity.class, new Intent(app, PasswordEnterActivity.class)
                .putExtra(PasswordSetActivity.PASSWORD, PasswordSetActivity.CHANGE_PASSWORD)).setup().get();
        type(change, "1234");
        PasswordEnterActivity newCode = next(change, PasswordEnterActivity.class);
        type(newCode, "5678");
        type(newCode, "5678");
        assertEquals(5, device().getInt(PasswordEnterActivity.PASSWORD_1, -1));

        PasswordEnterActivity off = Robolectric.buildActivity(PasswordEnterActivity.class, new Intent(app, PasswordEnterActivity.class)
                .putExtra(PasswordSetActivity.PASSWORD, PasswordSetActivity.TURN_PASSWORD)).setup().get();
        ((EditText) off.findViewById(R.id.editText_password_4)).setText("8");
        assertFalse(off.isFinishing());
        type(off, "1234");
        assertEquals(app.getString(R.string.wrong_passcode), text(off, R.id.textView_password_wrong));
        type(off, "5678");
        assertFalse(device().getBoolean(PasswordEnterActivity.PASSWORD_ON, false));
        assertFalse(MainActivity.password);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLinks() {
        MainActivity.password = true;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] rows = {R.id.textView_profile, R.id.linearLayout_password, R.id.textView_jump, R.id.textView_about};
        Class<?>[] screens = {ProfileActivity.class, PasswordSetActivity.class, ConnectionActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        for (int row : new int[]{R.id.textView_upgrade, R.id.textView_contact}) {
            click(settings, row);
            Intent link = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getData().getScheme().startsWith("http"));
        }
        click(settings, R.id.tv_back);
        assertTrue(settings.isFinishing());
        MainActivity.password = false;
    }

    @Test
    public void profileSavesConvertsChecksClearsAndSendsTheWeight() {
        startConnected();
        SharedPreferences profile = app.getSharedPreferences("spark_xdoria", Context.MODE_PRIVATE);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity activity = controller.get();
        host.run(100);
        ((EditText) activity.findViewById(R.id.profile_age_et)).setText("");
        click(activity, R.id.tv_back);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.profile_err_dialog_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) activity.findViewById(R.id.profile_age_et)).setText("30");
        ((EditText) activity.findViewById(R.id.profile_metric_weight)).setText("150");
        click(activity, R.id.tv_back);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.profile_dialog_message_weight_metric), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) activity.findViewById(R.id.profile_metric_weight)).setText("80");
        click(activity, R.id.tv_back);
        assertTrue(activity.isFinishing());
        int bound = shadowOf(app).getBoundServiceConnections().size();
        controller.destroy();
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(80, profile.getInt(ProfileActivity.WEIGHT_SPF, -1));
        assertEquals(173, profile.getInt(ProfileActivity.HEIGHT_SPF, -1));
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return rope.weight == 80;
            }
        }, 3000));

        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(activity, R.id.profile_english_bt);
        assertEquals("176", text(activity, R.id.profile_weight_lbs));
        assertEquals("5", text(activity, R.id.profile_height_ft));
        click(activity, R.id.tv_back);
        assertEquals(79, profile.getInt(ProfileActivity.WEIGHT_SPF, -1));
        assertEquals(176, profile.getInt(ProfileActivity.ENGLISH_WEIGHT_SPF, -1));
        assertFalse(profile.getBoolean(ProfileActivity.UNIT_SPF, true));

        store("2026-12-01", 10, 5, 1);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        host.run(100);
        click(activity, R.id.profile_clear_bt);
        host.run(100);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.run(100);
        assertTrue(new SkipRopeDao(app).findTotalSkipRopeByDate().isEmpty());
        assertFalse(profile.contains(ProfileActivity.WEIGHT_SPF));
        assertEquals("65", text(activity, R.id.profile_metric_weight));
    }

    @Test
    public void aPhoneWithoutBleIsToldAndTheAppCloses() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity mainActivity = startMain();
        assertTrue(mainActivity.isFinishing());
        assertEquals("BLE is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLogProviderAnswersAtItsAuthority() {
        assertNotNull(app.getContentResolver().acquireContentProviderClient(MyLogContentProvider.AUTHORITY_URI));
        assertEquals(Uri.parse("content://com.example.user.ble_sdk_demo"), MyLogContentProvider.AUTHORITY_URI);
    }
}
