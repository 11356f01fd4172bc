/*
 * Tests how rooms, devices and scenes are persisted, and tests the DAO layer, against the app
 * database. Manager calls report back through a DataModifyHandler whose answer is delivered on the
 * main looper, so Result runs that looper while it waits. Before each test, restart(true) clears
 * the managers' singletons and the database helper. restart(false) clears only the managers, so
 * later reads must go back to the database instead of a manager's in-memory copy.
 */
package com.ixdelor.ismartandroid2.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;
import com.ixdelor.sdk.db.DbLibHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {
    /**
     * The application context, taken in setUp after the singletons have been cleared.
     */
    private Context ctx;

    /** Waits for the manager's answer. */
    static class Result<T> implements DataModifyHandler<T> {
        /**
         * Counted down by onResult. It opens once; a later result still overwrites value and
         * error.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        T value;
        /**
         * Null on success. Callers check it to confirm the manager accepted the change.
         */
        Exception error;

        @Override
        public void onResult(T result, Exception e) {
            value = result;
            error = e;
            latch.countDown();
        }

        /** The answer comes on the main looper, which this (the main) thread runs meanwhile. */
        Result<T> await() throws InterruptedException {
            // Alternates running the main looper with a 50 ms wait, for at most 100 rounds (about
            // 5 s plus the idle time). The loop stops as soon as the latch opens.
            for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                latch.await(50, TimeUnit.MILLISECONDS);
            }
            // Fails the test if no answer arrived within those rounds.
            assertTrue(latch.getCount() == 0);
            return this;
        }
    }

    /** Drops the managers' singletons, as a restart of the app does; with db also the database. */
    private static void restart(boolean db) throws Exception {
        // Each listed class holds a static mInstance, which is set to null by reflection so that
        // the next getInstance builds a new object. If the field were renamed, getDeclaredField
        // would throw.
        List<Class<?>> singletons = new ArrayList<Class<?>>(Arrays.<Class<?>>asList(RoomManager.class,
                RoomManagerImp.class, SceneManager.class, SceneManagerImp.class));
        if (db) {
            singletons.add(DbLibHelper.class);
        }
        for (Class<?> c : singletons) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clearing DbLibHelper as well means no test reuses a database helper left over from an
        // earlier test.
        restart(true);
        ctx = RuntimeEnvironment.getApplication();
    }

    private Room addRoom(String name) throws Exception {
        Room room = new Room();
        room.setName(name);
        room.setImg("zq_house_setting_skin0");
        Result<Room> r = new Result<Room>();
        RoomManager.getInstance(ctx).addRoom(room, r);
        assertEquals(null, r.await().error);
        return room;
    }

    private Device addDevice(Room room, String name, String addr) throws Exception {
        Device d = new Device(name, 29, 1, addr);
        d.setRctype("LIGHT");
        Result<Device> r = new Result<Device>();
        // The device is added through its room. The handler's error must be null for the device to
        // count as stored.
        room.addDevice(ctx, d, r);
        assertEquals(null, r.await().error);
        return d;
    }

    @Test
    public void roomWithDeviceIsThereAfterRestart() throws Exception {
        Room room = addRoom("Study");
        Device lamp = addDevice(room, "Lamp", "00:11:22:33");

        // Only the managers are dropped, so the room and device below are read back from the
        // database they were written to.
        restart(false);
        Room read = RoomManager.getInstance(ctx).getRoomById(room.getId());
        assertEquals("Study", read.getName());
        List<Device> devices = read.getAllDevice(ctx);
        assertEquals(1, devices.size());
        assertEquals(lamp.getId(), devices.get(0).getId());
        assertEquals("Lamp", devices.get(0).getName());
        assertEquals("00:11:22:33", devices.get(0).getAddr());
        assertEquals("LIGHT", devices.get(0).getRctype());
    }

    @Test
    public void sceneWithActionIsThereAfterRestart() throws Exception {
        Device lamp = addDevice(addRoom("Hall"), "Lamp", "00:11:22:44");
        Scene scene = new Scene();
        scene.setName("Movie");
        scene.setIcon("zq_scene_icon9");
        Result<List<Scene>> added = new Result<List<Scene>>();
        SceneManager.getInstance(ctx).addScene(scene, added);
        assertEquals(null, added.await().error);

        SceneAction action = new SceneAction();
        action.setActionId(27);
        action.setActionName("open");
        action.setCmd(1);
        // The action refers to the lamp by both the id assigned when the device was added and its
        // address.
        action.setDevId(lamp.getId());
        action.setDevMac(lamp.getAddr());
        action.setDevType(29);
        action.setDevVer(1);
        action.setData("0");
        Result<SceneAction> r = new Result<SceneAction>();
        scene.addAction(ctx, action, r);
        assertEquals(null, r.await().error);

        restart(false);
        Scene read = SceneManager.getInstance(ctx).getSceneByName("Movie");
        List<SceneAction> actions = read.getActions(ctx);
        assertEquals(1, actions.size());
        // Matching ids show that the stored row is the same action that addAction added.
        assertEquals(action.getId(), actions.get(0).getId());
        assertEquals(27, actions.get(0).getActionId());
        assertEquals(lamp.getId(), actions.get(0).getDevId());
        assertEquals("0", actions.get(0).getData());
    }

    @Test
    public void daoBindsValuesAndReturnsIds() throws Exception {
        DaoInterface<Room> dao = DaoFactory.getDao(DaoFactory.ROOM, ctx);
        Room a = new Room();
        // The apostrophe in this name checks that quote characters are stored and read back
        // unchanged.
        a.setName("Tom's room");
        a.setImg("x");
        Room b = new Room();
        b.setName("Attic");
        b.setImg("y");
        // Returns one id per item, in list order. The assertion below requires these ids to equal
        // those of the two rows read back in order.
        int[] ids = dao.insertItem(Arrays.asList(a, b));

        List<Room> rows = dao.getItemByFeiled(null, null, "id");
        assertEquals(2, rows.size());
        assertArrayEquals(new int[]{rows.get(0).getId(), rows.get(1).getId()}, ids);
        assertEquals("Tom's room", rows.get(0).getName());
        Room missing = new Room();
        // An id 100 past the last inserted one matches no row, so updateItem returns false.
        missing.setId(ids[1] + 100);
        missing.setName("n");
        assertFalse(dao.updateItem(missing));
    }

    @Test
    public void handlerGetsTheErrorAndNothingIsCached() throws Exception {
        Room room = addRoom("Garage");
        addDevice(room, "Lamp", "00:11:22:55");
        // A second device named Lamp, with a different address, in the same room. The handler is
        // expected to receive an error for it.
        Device twin = new Device("Lamp", 29, 1, "00:11:22:66");
        twin.setRctype("LIGHT");
        Result<Device> r = new Result<Device>();
        room.addDevice(ctx, twin, r);

        assertNotNull(r.await().error);
        // The count stays at 1, so the rejected device was not added to what the manager counts.
        assertEquals(1, RoomManager.getInstance(ctx).getDeviceCount());
    }

    @Test
    public void backupRestoresRoomsAndDevices() throws Exception {
        Room room = addRoom("Loft");
        addDevice(room, "Fan", "00:11:22:77");
        // Serialising the data to a string and parsing it back produces a JSONObject in the same
        // form as a stored backup.
        JSONObject backup = JSONObject.parseObject(JSONObject.toJSONString(new DataSync(ctx).getAllData()));
        RoomManager.getInstance(ctx).deleteAllDevice();
        RoomManager.getInstance(ctx).deleteAllRoom();

        // Restores the backup with DataSync.ver as its version. The room is then looked up by its
        // old id, so the restore must keep the original ids.
        new DataSync(ctx).updateDataBase(backup, DataSync.ver);
        List<Device> devices = RoomManager.getInstance(ctx).getRoomById(room.getId()).getAllDevice(ctx);
        assertEquals("Fan", devices.get(0).getName());
    }
}
