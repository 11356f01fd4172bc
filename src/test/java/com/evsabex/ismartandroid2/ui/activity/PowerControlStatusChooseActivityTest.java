/*
 * Tests the power meter's timer editor by starting it with a status byte and a weekly byte,
 * walking it through the two chooser screens it starts for a result, and then reading the bytes it
 * returns. Each chooser is fed back to the editor the way Android would return it: the started
 * intent, the chooser's result code and its result intent. start builds and lays out a screen, and
 * choose ties one row tap to one chooser round trip.
 */
package com.evsabex.ismartandroid2.ui.activity;

import static com.evsabex.ismartandroid2.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.UserTaps;
import com.evsabex.ismartandroid2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The power meter's timer editor: its power on/off row and its repeat row, chosen by taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PowerControlStatusChooseActivityTest {
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // lays the screen out
        return a;
    }

    /** Taps the row, runs the screen it opens through `choose`, and hands its result back. */
    private static void choose(Activity editor, int row, java.util.function.Function<Intent, Activity> choose) {
        tap(editor, row);
        // The chooser is built from the very intent the editor started, so it sees whatever extras
        // the editor put in.
        ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        Activity chooser = choose.apply(next.intent);
        // receiveResult looks up the request code of the start that sent this intent, so the
        // editor's result callback gets the same code it asked with.
        shadowOf(editor).receiveResult(next.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void timerTurnsPowerOnOnMondays() {
        PowerControlCaculateTimeSetiingActivity editor = start(PowerControlCaculateTimeSetiingActivity.class,
                new Intent().putExtra("status", (byte) 0x02).putExtra("weekly", (byte) 0));
        assertEquals(editor.getString(R.string.close_string), ((TextView) editor.findViewById(R.id.status_standard)).getText().toString());

        choose(editor, R.id.curtain_status_choose, intent -> {
            PowerControlStatusChooseActivity status = start(PowerControlStatusChooseActivity.class, intent);
            ListView list = (ListView) status.findViewById(R.id.list);
            assertEquals("Power off", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());
            UserTaps.tapRow(list, 0); // "Power on"
            tap(status, R.id.registerBtn);
            return status;
        });
        choose(editor, R.id.curtain_data_choose, intent -> {
            WeekChooseActivity week = start(WeekChooseActivity.class, intent);
            tap(week, R.id.monday_view);
            tap(week, R.id.editBtn);
            return week;
        });
        tap(editor, R.id.editBtn);

        Intent saved = shadowOf(editor).getResultIntent();
        // Row 0, "Power on", comes back as status 0x01, replacing the starting 0x02.
        assertEquals(0x01, saved.getByteExtra("status", (byte) 0));
        // A weekly byte that starts at 0 and has only Monday chosen comes back as 0x02, a single
        // bit.
        assertEquals(0x02, saved.getByteExtra("weekly", (byte) 0));
    }
}
