package com.evsabex.ismartandroid2.ui.activity.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.VersionHelper;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.RoomManagerImp;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.manager.SceneManagerImp;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.sdk.db.DbLibHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.StandInCloudServer;

/** Jobs 31-33: the Scene tab, running a scene, adding its actions. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
    private Context app;
    private StandInCloudServer cloud;

    @BeforeClass
    public static void gatewayOnThisMachine() {
        System.setProperty("ismart.gateway.host", "127.0.0.1");
    }

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{RoomManager.class, RoomManagerImp.class, SceneManager.class,
                SceneManagerImp.class, DbLibHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        cloud = StandInCloudServer.start(0);
        app.getSharedPreferences("domain_config", 0).edit().putString("domain", "127.0.0.1:" + cloud.getPort()).commit();
        VersionHelper.setUp(app);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private List<Scene> scenes() {
        return SceneManager.getInstance(app).getScenes();
    }

    @Test
    public void sceneCreatedOnTheTabAndDeletedThroughTheCloud() throws Exception {
        EditSceneActivity edit = Robolectric.buildActivity(EditSceneActivity.class,
                new Intent().putExtra("orders", 1)).setup().get();
        ((EditText) edit.findViewById(R.id.scene_name_edit)).setText("Movie");
        GridView covers = (GridView) edit.findViewById(R.id.gridview);
        covers.performItemClick(null, 2, 2);
        edit.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> edit.isFinishing());
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("Movie", scenes().get(scenes().size() - 1).getName());
        int before = scenes().size();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SceneFragment tab = SceneFragment.instantiation(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView list = (ListView) tab.getView().findViewById(R.id.views);
        View row = list.getAdapter().getView(before - 1, null, list);
        row.findViewById(R.id.del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widgets_dialog_ok).performClick();
        waitFor(() -> scenes().size() == before - 1);
    }
}
