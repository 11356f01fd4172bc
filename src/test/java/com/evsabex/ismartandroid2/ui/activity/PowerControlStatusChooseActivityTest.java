package com.evsabex.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PowerControlStatusChooseActivityTest {
    @Test
    public void screenInflatesItsLayoutAndListsTheStatuses() {
        Intent intent = new Intent().putExtra("status", (byte) 0x02);
        PowerControlStatusChooseActivity activity = Robolectric
                .buildActivity(PowerControlStatusChooseActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.backBtn));
        assertEquals(activity.getString(R.string.timming_edit),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.complete),
                ((TextView) activity.findViewById(R.id.registerBtn)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // status 0x02 puts the check mark on the second row
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Power off", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
    }
}
