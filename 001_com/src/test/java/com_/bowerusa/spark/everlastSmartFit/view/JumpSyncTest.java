package com_.bowerusa.spark.everlastSmartFit.view;

import android.content.Context;
import android.widget.TabHost;

import com.spark.tian.standin.AndroidHost;

import com_.bowerusa.spark.everlastSmartFit.AppCase;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.R;
import com_.bowerusa.spark.everlastSmartFit.dao.SkipRopeDao;
import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;
import com_.bowerusa.spark.everlastSmartFit.service.BLE_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JumpSyncTest extends AppCase {

    @Test
    public void startsOnTheJumpTabAndTheButtonsSwitchTabsOrOpenSettings() {
        MainActivity mainActivity = startMain();
        TabHost tabHost = mainActivity.getTabHost();
        assertEquals(0, tabHost.getCurrentTab());
        assertTrue(tabHost.getCurrentView() != null);
        click(mainActivity, R.id.tab_history);
        host.run(100);
        assertEquals(1, tabHost.getCurrentTab());
        assertTrue(mainActivity.getLocalActivityManager().getActivity("tag2") instanceof HistoryActivity);
        click(mainActivity, R.id.tab_jump);
        assertEquals(0, tabHost.getCurrentTab());
        click(mainActivity, R.id.tab_setting);
        next(mainActivity, SettingsActivity.class);
        // No rope is saved, so no sync service is started.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void theRopeSyncsAndTheJumpScreenShowsTodaysRecord() {
        app.getSharedPreferences("spark_xdoria", Context.MODE_PRIVATE).edit().putInt(ProfileActivity.WEIGHT_SPF, 150).commit();
        app.getSharedPreferences("target", Context.MODE_PRIVATE).edit().putInt(TargetActivity.SKIPS, 500).commit();
        JumpActivity jump = startSynced();
        // The clock goes seconds first, up to the two-digit year; the weight is held to 30..136.
        Calendar now = Calendar.getInstance();
        assertEquals(Arrays.asList(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100),
                Arrays.asList(rope.clock[3], rope.clock[4], rope.clock[5]));
        assertEquals(136, rope.weight);
        assertEquals(1, rope.targetType);
        assertEquals(500, rope.target);
        List<String> requests = new ArrayList<String>();
        for (int[] command : rope.written()) {
            if (command[0] == 0x34 && requests.size() < 4) {
                requests.add(Arrays.toString(command));
            }
        }
        assertEquals(Arrays.asList("[52, 0, 0]", "[52, 1, 0]", "[52, 1, 1]", "[52, 1, 2]"), requests);
        assertEquals(Arrays.asList("4", "3", "2", "1", "", ""), Arrays.asList(text(jump, R.id.tv_jump_1), text(jump, R.id.tv_jump_2),
                text(jump, R.id.tv_jump_3), text(jump, R.id.tv_jump_4), text(jump, R.id.tv_jump_5), text(jump, R.id.tv_jump_6)));
        assertEquals("72", text(jump, R.id.textView_calories));
        assertEquals("120", text(jump, R.id.textView_speed));
        assertEquals("10.0", text(jump, R.id.textView_fat));
        assertEquals("00:15", text(jump, R.id.textView_time));
        assertEquals("500", text(jump, R.id.tv_target));

        // A poll that the rope leaves unanswered does not stop the polling.
        rope.records.clear();
        int polls = polls(2);
        host.run(8000);
        assertTrue(polls(2) >= polls + 2);
    }

    private int polls(int index) {
        int polls = 0;
        for (int[] command : rope.written()) {
            if (Arrays.equals(new int[]{0x34, 1, index}, command)) {
                polls++;
            }
        }
        return polls;
    }

    @Test
    public void aRopeWithNoRecordsIsNotAskedForOne() {
        rope.records.clear();
        startConnected();
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return BLE_Service.isWhile;
            }
        }, 15000));
        host.run(2500);
        assertEquals(0, polls(0xFF));
    }

    @Test
    public void refreshStoresTheQueuedRecordsOneRowPerDate() {
        final JumpActivity jump = startSynced();
        final SkipRopeDao dao = new SkipRopeDao(app);
        click(jump, R.id.imageView_refresh);
        assertTrue(host.runUntil(new AndroidHost.Condition() {
            @Override
            public boolean holds() {
                return dao.findTotalSkipRopeByDate().size() == 3;
            }
        }, 3000));
        // The rope keeps counting today's skips; the next refresh updates today's row.
        rope.records.get(2)[4] = 1300;
        host.run(2500);
        click(jump, R.id.imageView_refresh);
        host.run(1000);
        List<SkipData> rows = dao.findTotalSkipRopeByDate();
        assertEquals(3, rows.size());
        SkipData today = dao.findOneSkipRopeByDate("date=?", new String[]{ConstantsHelper.getTodayDate()});
        assertEquals(1300, today.getSkips());
        assertEquals(800, dao.findOneSkipRopeByDate("date=?", new String[]{"2026-12-14"}).getSkips());
    }
}
