/*
 * Caches rooms, devices, gateway attributes and device-to-gateway bindings in concurrent maps that
 * are filled from their DAOs at construction, so reads are served from memory. Each public write
 * method queues a job on mPool, which runs jobs one at a time on a single worker thread and
 * records whether the main thread made the request. A job updates its map only after the matching
 * DAO call has returned. Room and device jobs then post listener callbacks to the main looper, and
 * every job answers its DataModifyHandler through deliver. Device deletions also clear the
 * gateway, binding and scene-action caches through forget, while group membership is read from and
 * written to groupDao directly rather than cached.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Group;
import com.ixdelor.ismartandroid2.model.RlDeviceGateway;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps in-memory copies of rooms, devices, gateway attributes and device-to-gateway bindings,
 * keyed by id, alongside their DAOs, as SceneManagerImp does for scenes. Writes go through a single
 * worker thread, answer through DataModifyHandler, and listeners are told about changes; answers and
 * listeners run on the main looper.
 */
public class RoomManagerImp {
    private static final String TAG = "RoomManagerImp";
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a
     * reference before the constructor has finished.
     */
    private static volatile RoomManagerImp mInstance;

    /**
     * Kept so that forget can reach SceneManagerImp with the same context.
     */
    private Context context;
    private DaoInterface<Room> roomDao;
    private DaoInterface<DeviceInfo> deviceDao;
    private DaoInterface<Group> groupDao;
    private DaoInterface<GatewayAttribute> gatewayDao;
    private DaoInterface<RlDeviceGateway> bindDao;

    /**
     * Copy-on-write lets listeners be added or removed while a main-thread loop is iterating; each
     * loop sees the list as it was when it started.
     */
    private List<RoomManagerListener> listListener = new CopyOnWriteArrayList<RoomManagerListener>();
    /**
     * Listener callbacks are always posted here, and handler answers are posted here on the usual
     * path.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread means jobs queued through mPool run in submission order and never overlap,
     * so map writes from jobs are serialized.
     */
    private final ExecutorService worker = Executors.newFixedThreadPool(1);
    /** Whether the running request came from the main thread and it has not gone back to its looper since. */
    private AtomicBoolean mainAsked = new AtomicBoolean();
    /** Runs requests on the worker one at a time, each with its own mainAsked. */
    private final Executor mPool = new Executor() {
        @Override
        public void execute(final Runnable request) {
            // Read on the calling thread: true only when execute is called from the main looper's
            // own thread.
            final AtomicBoolean asked = new AtomicBoolean(Looper.myLooper() == main.getLooper());
            // Posted before the request is queued, so the flag drops to false once the main thread
            // returns to its looper. Any answer that deliver posts later sits behind it in the
            // same FIFO queue. For example, a tap handler queues addRoom and returns, this clear
            // runs, and deliver then sees false and waits for its own post.
            main.post(new Runnable() {
                @Override
                public void run() {
                    asked.set(false);
                }
            });
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // Set on the worker just before the request runs, so deliver, called from
                    // inside the request, reads this request's flag and not an earlier one's. Only
                    // the single worker thread writes this field.
                    mainAsked = asked;
                    request.run();
                }
            });
        }
    };

    private ConcurrentHashMap<Integer, Room> rooms = new ConcurrentHashMap<Integer, Room>();
    private ConcurrentHashMap<Integer, Device> devices = new ConcurrentHashMap<Integer, Device>();
    /** gateway attributes keyed by the gateway's device id */
    private ConcurrentHashMap<Integer, GatewayAttribute> gateways = new ConcurrentHashMap<Integer, GatewayAttribute>();
    /** gateway device id keyed by the bound device id */
    private ConcurrentHashMap<Integer, Integer> bindings = new ConcurrentHashMap<Integer, Integer>();

    private static final Comparator<Device> DEVICE_ORDER = new Comparator<Device>() {
        @Override
        public int compare(Device a, Device b) {
            // Sorts by orders ascending, with ties broken by id ascending. For example, orders 2
            // vs 5 gives -3, so a comes first; equal orders with ids 7 vs 4 gives 3, so b comes
            // first.
            return a.getOrders() != b.getOrders() ? a.getOrders() - b.getOrders() : a.getId() - b.getId();
        }
    };

    /**
     * Builds the instance once; the first caller's context is kept and later contexts are ignored.
     * Construction loads all four maps synchronously on the calling thread.
     */
    public static RoomManagerImp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RoomManagerImp.class) {
                if (mInstance == null) {
                    mInstance = new RoomManagerImp(context);
                }
            }
        }
        return mInstance;
    }

    private RoomManagerImp(Context context) {
        this.context = context;
        roomDao = DaoFactory.getDao(DaoFactory.ROOM, context);
        deviceDao = DaoFactory.getDao(DaoFactory.DEVICE, context);
        groupDao = DaoFactory.getDao(DaoFactory.DEVICE_GROUP, context);
        gatewayDao = DaoFactory.getDao(DaoFactory.GATEWAT, context);
        bindDao = DaoFactory.getDao(DaoFactory.RL_DEVICE_GATEWAY, context);
        // Runs after all five DAOs are assigned, because loading reads from four of them.
        loadData();
    }

    /**
     * Each map is cleared and then refilled from its DAO. Rooms and devices are requested ordered
     * by "orders", but the maps do not keep that order, so readers sort again. Any exception,
     * including a row that fails the Device cast, is printed and stops the load: maps already
     * filled keep their rows and the later maps stay empty.
     */
    void loadData() {
        try {
            rooms.clear();
            for (Room r : roomDao.getItemByFeiled(null, null, "orders")) {
                rooms.put(r.getId(), r);
            }
            devices.clear();
            for (DeviceInfo d : deviceDao.getItemByFeiled(null, null, "orders")) {
                devices.put(d.getId(), (Device) d);
            }
            gateways.clear();
            for (GatewayAttribute g : gatewayDao.getItemByFeiled(null, null, null)) {
                // Keyed by the gateway's device id rather than the row id, so gatewayInfo and
                // forget can look it up by device.
                gateways.put(g.getDeviceId(), g);
            }
            bindings.clear();
            for (RlDeviceGateway b : bindDao.getItemByFeiled(null, null, null)) {
                // If two rows share a deviceId, the later one overwrites the earlier, leaving at
                // most one gateway per device in the cache.
                bindings.put(b.getDeviceId(), b.getGatewayId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Devices are cleared before rooms, then roomDao.initData runs on the emptied room table and
     * loadData rebuilds every cache from the database. An exception from either delete propagates
     * before initData runs.
     */
    void reInitData() throws Exception {
        deleteAllDevice();
        deleteAllRoom();
        roomDao.initData();
        loadData();
    }

    void deleteAllRoom() throws Exception {
        // The cache is cleared before the DAO delete, so if the delete throws, the map stays empty
        // until the next loadData.
        rooms.clear();
        roomDao.deleteItemByFeiled(null, null);
    }

    void deleteAllDevice() throws Exception {
        devices.clear();
        // Only the device table gets a delete call here; the gateway and binding maps are cleared
        // along with the device map.
        gateways.clear();
        bindings.clear();
        deviceDao.deleteItemByFeiled(null, null);
    }

    /**
     * Runs r on the main looper, where the UI callers change their views. A caller that blocks the
     * main thread until its answer comes (PackageScanActivity waits on itself) gets it on this
     * worker thread instead: the main thread asked and waits without having gone back to its
     * looper. Listeners are only posted: they change views.
     */
    private void deliver(final Runnable r) {
        // Makes the answer run at most once, whether the main looper or this worker reaches it
        // first.
        final AtomicBoolean ran = new AtomicBoolean();
        Runnable once = new Runnable() {
            @Override
            public void run() {
                if (ran.compareAndSet(false, true)) {
                    r.run();
                }
            }
        };
        // Posted first so that on the usual path the answer runs on main after any listener posts
        // the same job queued earlier.
        main.post(once);
        Thread ui = main.getLooper().getThread();
        // The worker blocks here until the answer has run, so the next job cannot start before
        // this job's handler has been answered.
        while (!ran.get()) {
            // Both conditions must hold: the request came from the main thread and that thread has
            // not yet run its clear post, and it is parked in WAITING (an untimed wait or join).
            // In that state the main thread cannot run the post, so the worker runs it. A main
            // thread in TIMED_WAITING does not match, and the loop keeps polling.
            if (mainAsked.get() && ui.getState() == Thread.State.WAITING) {
                once.run();
                return;
            }
            try {
                // Checks again every 5 ms.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // On interrupt the answer is not run here; the posted copy still runs when the
                // main looper reaches it.
                return;
            }
        }
    }

    /** Answers the handler on the main looper (see deliver). */
    private <T> void answer(final DataModifyHandler<T> handler, final T result, final Exception e) {
        // With a null handler nothing is posted, and deliver is not entered, so the job does not
        // wait.
        if (handler != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(result, e);
                }
            });
        }
    }

    public void addRoomManagerListener(RoomManagerListener lis) {
        // Listeners receive room and device callbacks on the main thread. Adding the same listener
        // twice makes it called twice, and remove takes out only one occurrence.
        listListener.add(lis);
    }

    public void removeRoomManagerListener(RoomManagerListener lis) {
        listListener.remove(lis);
    }

    /**
     * Builds a one-condition where list for the DAOs; byId("roomId", 3) gives ["roomId=3"].
     */
    private static List<String> byId(String column, int id) {
        List<String> where = new ArrayList<String>();
        where.add(column + "=" + id);
        return where;
    }

    // ---- rooms ----

    public void addRoom(final Room room, final DataModifyHandler<Room> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The value returned by insertItem becomes the room's id, and that id is the
                    // map key.
                    room.setId(roomDao.insertItem(room));
                    rooms.put(room.getId(), room);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the handler gets the room with the exception, the map is
                    // untouched and listeners are not told.
                    answer(handler, room, e);
                    return;
                }
                // Queued before the answer, so on the usual path listeners run before the handler.
                // When deliver runs the answer on the worker, the handler can run first.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RoomManagerListener lis : listListener) {
                            lis.didAddRoom(room);
                        }
                    }
                });
                answer(handler, room, null);
            }
        });
    }

    public void updateRoom(final Room room, final DataModifyHandler<Room> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false result is reported as "update failed.", with no cache change and no
                    // listener call.
                    if (!roomDao.updateItem(room)) {
                        answer(handler, room, new Exception("update failed."));
                        return;
                    }
                    // Replaces whatever object was cached under this id.
                    rooms.put(room.getId(), room);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, room, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RoomManagerListener lis : listListener) {
                            lis.didUpdateRoom(room);
                        }
                    }
                });
                answer(handler, room, null);
            }
        });
    }

    /**
     * Deletes the room row only; the devices keep their roomId.
     */
    public void deleteRoom(final Room room, final DataModifyHandler<Room> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    roomDao.deleteItemByFeiled(byId("id", room.getId()), null);
                    // Removed from the cache only after the DAO delete has returned.
                    rooms.remove(room.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, room, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RoomManagerListener lis : listListener) {
                            lis.didRemoveRoom(room);
                        }
                    }
                });
                answer(handler, room, null);
            }
        });
    }

    public List<Room> getAllRoomSortByOrder() {
        // Works on a copy, so sorting never touches the map and callers may change the list.
        List<Room> list = new ArrayList<Room>(rooms.values());
        Collections.sort(list, new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                // Uses the same order as DEVICE_ORDER.
                return a.getOrders() != b.getOrders() ? a.getOrders() - b.getOrders() : a.getId() - b.getId();
            }
        });
        return list;
    }

    public boolean checkRoomNameExists(String name) {
        for (Room r : rooms.values()) {
            // The comparison is exact and case-sensitive, over cached rooms only.
            if (r.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public Room getRoomById(int id) {
        return rooms.get(id);
    }

    // ---- devices ----

    /**
     * Adds the device to the room; a null room (a gateway) leaves roomId as it is.
     */
    public void addDevice(final Room room, final Device device, final DataModifyHandler<Device> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (room != null) {
                        // The room id is set before the insert so the stored row carries it.
                        device.setRoomId(room.getId());
                    }
                    device.setId(deviceDao.insertItem(device));
                    devices.put(device.getId(), device);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, device, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RoomManagerListener lis : listListener) {
                            // The room passed to listeners may be null.
                            lis.didAddRoomDevice(room, device);
                        }
                    }
                });
                answer(handler, device, null);
            }
        });
    }

    public void updateDevice(final Device device, final DataModifyHandler<Device> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!deviceDao.updateItem(device)) {
                        answer(handler, device, new Exception("update failed."));
                        return;
                    }
                    devices.put(device.getId(), device);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, device, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RoomManagerListener lis : listListener) {
                            // The room is looked up when the callback runs, from the cache at that
                            // moment; it is null when the device's roomId names no cached room.
                            lis.didUpdateDevice(rooms.get(device.getRoomId()), device);
                        }
                    }
                });
                answer(handler, device, null);
            }
        });
    }

    /**
     * The database drops the device's group rows, gateway binding and scene actions by its
     * foreign keys; the caches here and in SceneManagerImp are cleared to match.
     */
    public void deleteDevice(final Device device, final DataModifyHandler<Device> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deviceDao.deleteItemByFeiled(byId("id", device.getId()), null);
                    // forget runs only after the delete call returns, so a failing delete leaves
                    // the caches and scene actions as they were.
                    forget(device.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, device, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RoomManagerListener lis : listListener) {
                            // Deleting does not change the device's roomId, so its room can still
                            // be found for the callback.
                            lis.didRemoveDevice(rooms.get(device.getRoomId()), device);
                        }
                    }
                });
                answer(handler, device, null);
            }
        });
    }

    /**
     * Drops every cached trace of the device. For example, with bindings {5→2, 6→2, 2→9},
     * forget(2) removes key 2 and both entries bound to gateway 2, leaving the map empty. It also
     * removes device 2's gateway attribute and, through SceneManagerImp, its scene actions.
     */
    private void forget(int deviceId) {
        devices.remove(deviceId);
        gateways.remove(deviceId);
        bindings.remove(deviceId);
        bindings.values().removeAll(Collections.singleton(deviceId));
        SceneManagerImp.getInstance(context).deleteSceneActionByDeviceId(deviceId);
    }

    /**
     * Deletes every device of the room; room id 0 deletes all devices. The handler gets the
     * deleted devices.
     */
    public void clearDeviceAtRoom(final int roomId, final DataModifyHandler<List<Device>> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // The list is taken from the cache before deleting, so the handler and listeners
                // get the devices as they were. Room id 0 lists every cached device.
                List<Device> list = roomId == 0 ? getAllDevice() : getDeviceAtRoom(roomId);
                try {
                    // A null where clause, used for room 0, deletes the whole device table;
                    // otherwise only rows with that roomId are deleted.
                    deviceDao.deleteItemByFeiled(roomId == 0 ? null : byId("roomId", roomId), null);
                    for (Device d : list) {
                        forget(d.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the handler still gets the full list, together with the
                    // exception.
                    answer(handler, list, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each listener gets one didRemoveDevice per deleted device, with devices
                        // in the outer loop.
                        for (Device d : list) {
                            for (RoomManagerListener lis : listListener) {
                                lis.didRemoveDevice(rooms.get(d.getRoomId()), d);
                            }
                        }
                    }
                });
                answer(handler, list, null);
            }
        });
    }

    public List<Device> getAllDevice() {
        // Returns a sorted snapshot, so later map changes do not affect the returned list.
        List<Device> list = new ArrayList<Device>(devices.values());
        Collections.sort(list, DEVICE_ORDER);
        return list;
    }

    public int getDeviceCount() {
        return devices.size();
    }

    public List<Device> getDeviceAtRoom(int roomId) {
        List<Device> list = new ArrayList<Device>();
        for (Device d : devices.values()) {
            // Matches roomId exactly; there is no -1 wildcard here, unlike getDeviceByTypeAtRoom.
            if (d.getRoomId() == roomId) {
                list.add(d);
            }
        }
        Collections.sort(list, DEVICE_ORDER);
        return list;
    }

    /**
     * The category keys the callers pass, with the rctypes the app saves under each (DeviceType's
     * flags); the callers split the result by rctype.
     */
    private static final Map<String, List<String>> CATEGORIES = new HashMap<String, List<String>>();

    static {
        CATEGORIES.put("LIGHT", Arrays.asList("RGBLIGHT", "YWLIGHT", "YWLIGHTCONTROL", "2.4GDimmer1",
                "2.4GDimmer2", "2.4GDimmer3", "2.4GDimmer4", "2.4GDimmer5"));
        CATEGORIES.put("SWITCH", Arrays.asList("WallSwitch1", "WallSwitch2", "WallSwitch3", "WallSwitch4",
                "WallSwitch1s", "WallSwitch2s", "WallSwitch3s", "WallSwitch4s", "SmartWallSwitch1",
                "SmartWallSwitch2", "SmartWallSwitch3", "SmartWallSwitch4", "SmartWallSwitch1s",
                "SmartWallSwitch2s", "SmartWallSwitch3s", "SmartWallSwitch4s"));
        CATEGORIES.put("IR_BOX", Arrays.asList("IRMOTE", "IRMOTE_V2", "IRMOTE_PLUG"));
        CATEGORIES.put("IR", Arrays.asList("TV", "KT", "DVD", "TVBOX", "FAN", "PJT", "IPTV", "CUSTOM",
                "AROMATHERAPY_MACHINE", "SWEEPER"));
        CATEGORIES.put("SECURITY", Arrays.asList("DOOR", "WINDOW", "MAGNET", "PIR_SENSOR", "SMOKE_SENSOR",
                "SOS_BUTTON", "CO_SENSOR", "WATER_SENSOR", "GAS_SENSOR", "GAS", "LIQUID", "RAIN", "INFRARED",
                "SHOCK", "SMOKE"));
        CATEGORIES.put("ENVIRONMENT", Arrays.asList("ENVSENSER", "ENVSENSER_V2", "SmartRoomSensor_v1"));
        CATEGORIES.put("CURTAIN", Arrays.asList("CURTAIN_ELEC", "CURTAIN_OPENCLOSE_DOUBLE",
                "CURTAIN_OPENCLOSE_SINGLE", "CURTAIN_ROLL_DOUBLE", "CURTAIN_ROLL_SINGLE"));
    }

    /**
     * Devices whose rctype is type, or one of the category type's rctypes, in the room; room id -1
     * searches all rooms.
     */
    public List<Device> getDeviceByTypeAtRoom(String type, int roomId) {
        List<Device> list = new ArrayList<Device>();
        // An unknown key gives an empty member list, so only a direct rctype match counts.
        List<String> members = CATEGORIES.containsKey(type) ? CATEGORIES.get(type) : new ArrayList<String>();
        for (Device d : devices.values()) {
            // The type is compared ignoring case, while list entries are compared
            // case-sensitively. For "LIGHT", rctype "RGBLIGHT" matches through the list, "light"
            // matches directly, and "rgblight" matches neither. Room id -1 skips the room test.
            if ((type.equalsIgnoreCase(d.getRctype()) || members.contains(d.getRctype()))
                    && (roomId == -1 || d.getRoomId() == roomId)) {
                list.add(d);
            }
        }
        Collections.sort(list, DEVICE_ORDER);
        return list;
    }

    public Device getDeviceById(int id) {
        return devices.get(id);
    }

    public Device getDeviceByMac(String addr) {
        // ConcurrentHashMap iteration order is unspecified, so if two devices share an address,
        // which one is returned is not fixed; the method returns null when none matches.
        for (Device d : devices.values()) {
            if (d.getAddr().equals(addr)) {
                return d;
            }
        }
        return null;
    }

    /**
     * True when no other device has the name yet. Names are unique over the whole device table;
     * deviceId is the device being renamed (callers pass 0 when adding), whose own
     * name does not count.
     */
    public boolean checkDeviceName(String name, int deviceId) {
        // With the cache {3:"Lamp"}: ("Lamp", 3) returns true, ("Lamp", 0) returns false and
        // ("Desk", 0) returns true.
        for (Device d : devices.values()) {
            if (d.getId() != deviceId && d.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    // ---- device groups ----

    public List<Device> getDeviceGroup(int groupId) {
        List<Device> list = new ArrayList<Device>();
        try {
            // Runs on the caller's thread and queries groupDao on every call, since membership is
            // not cached. Rows come back in "orders" order, so the list keeps the saved member
            // order.
            for (Group g : groupDao.getItemByFeiled(byId("mainDevId", groupId), null, "orders")) {
                Device d = devices.get(g.getMemberDevId());
                // Member ids with no cached device are skipped.
                if (d != null) {
                    list.add(d);
                }
            }
        } catch (Exception e) {
            // On failure the members collected so far are returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stores the group device (inserted when it has no id yet, else updated) and replaces its
     * member rows with members, in list order.
     */
    public void saveDeviceGroup(final DeviceGroup group, final List<Device> members,
                                final DataModifyHandler<DeviceGroup> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Captured before the insert assigns an id, because it later decides which
                // listener callback fires.
                boolean isNew = group.getId() == 0;
                try {
                    if (isNew) {
                        group.setId(deviceDao.insertItem(group));
                    } else {
                        // The boolean returned by updateItem is not checked here.
                        deviceDao.updateItem(group);
                    }
                    // The group is cached as a Device under its id in both the insert and update
                    // cases.
                    devices.put(group.getId(), group);
                    // All existing member rows are removed first, so the new list replaces the old
                    // membership rather than merging with it.
                    groupDao.deleteItemByFeiled(byId("mainDevId", group.getId()), null);
                    List<Group> rows = new ArrayList<Group>();
                    for (int i = 0; i < members.size(); i++) {
                        Group g = new Group();
                        g.setDeviceType(members.get(i).getDevicetype());
                        g.setMainDevId(group.getId());
                        g.setMemberDevId(members.get(i).getId());
                        // The list index becomes the stored order. Members [7, 9] of group 12 give
                        // rows (12, 7, 0) and (12, 9, 1).
                        g.setOrder(i);
                        rows.add(g);
                    }
                    groupDao.insertItem(rows);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, group, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RoomManagerListener lis : listListener) {
                            if (isNew) {
                                lis.didAddRoomDevice(rooms.get(group.getRoomId()), group);
                            } else {
                                lis.didUpdateDevice(rooms.get(group.getRoomId()), group);
                            }
                        }
                    }
                });
                answer(handler, group, null);
            }
        });
    }

    // ---- gateways ----

    private static boolean isGateway(Device d) {
        // Only devicetype decides; rctype is not consulted.
        return d.getDevicetype() == DeviceType.DEVICE_GATEWAY;
    }

    private GatewayInfo gatewayInfo(Device d) {
        // Returns null for a missing device or one that is not a gateway, so getGateway with a
        // lamp's id returns null.
        if (d == null || !isGateway(d)) {
            return null;
        }
        GatewayInfo info = new GatewayInfo();
        info.setDeviceInfo(d);
        // The attribute may be null when none is cached for this gateway.
        info.setGatewayOtherInfo(gateways.get(d.getId()));
        return info;
    }

    public List<GatewayInfo> getAllGateway() {
        List<GatewayInfo> list = new ArrayList<GatewayInfo>();
        // Gateways come out in DEVICE_ORDER because they are taken from getAllDevice.
        for (Device d : getAllDevice()) {
            if (isGateway(d)) {
                list.add(gatewayInfo(d));
            }
        }
        return list;
    }

    /**
     * The gateway whose device id is gatewayId, or null.
     */
    public GatewayInfo getGateway(int gatewayId) {
        return gatewayInfo(devices.get(gatewayId));
    }

    public GatewayInfo getBindedGateway(int deviceId) {
        Integer gatewayId = bindings.get(deviceId);
        // Returns null for an unbound device; there is no room fallback here, unlike
        // searchGatewayByDeviceId.
        return gatewayId == null ? null : getGateway(gatewayId);
    }

    /**
     * The gateway device the device is bound to; else the gateway of the device's room.
     */
    public Device searchGatewayByDeviceId(int deviceId) {
        Integer gatewayId = bindings.get(deviceId);
        // Falls back to the box id of the device's room. Device 12, unbound and in room 3 whose
        // boxId is 1, gives device 1. A missing device or room gives null.
        if (gatewayId == null) {
            Device d = devices.get(deviceId);
            Room r = d == null ? null : rooms.get(d.getRoomId());
            gatewayId = r == null ? null : r.getBoxId();
        }
        return gatewayId == null ? null : devices.get(gatewayId);
    }

    public Device searchGatewayByDeviceMac(String addr) {
        Device d = getDeviceByMac(addr);
        return d == null ? null : searchGatewayByDeviceId(d.getId());
    }

    public List<Device> getAllDeviceBindedToGateway(int gatewayId) {
        List<Device> list = new ArrayList<Device>();
        for (Device d : getAllDevice()) {
            Integer g = bindings.get(d.getId());
            // g is unboxed for the comparison, so ids match by value at any size.
            if (g != null && g == gatewayId) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * A device is bound to one gateway at most (deviceId is unique), so an older binding is
     * replaced.
     */
    public void bindDeviceToGateway(final int gatewayId, final int deviceId,
                                    final DataModifyHandler<Device> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Read before the write; the handler gets null if deviceId is not cached, though
                // the binding is still stored.
                Device d = devices.get(deviceId);
                try {
                    // Deleting before inserting keeps one row per device. The map changes only
                    // after both calls succeed, and no listener is told.
                    bindDao.deleteItemByFeiled(byId("deviceId", deviceId), null);
                    RlDeviceGateway b = new RlDeviceGateway();
                    b.setGatewayId(gatewayId);
                    b.setDeviceId(deviceId);
                    bindDao.insertItem(b);
                    bindings.put(deviceId, gatewayId);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, d, e);
                    return;
                }
                answer(handler, d, null);
            }
        });
    }

    public void unbindDeviceToGateway(final int deviceId, final DataModifyHandler<Device> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                Device d = devices.get(deviceId);
                try {
                    // Removes only this device's own binding; devices bound to it as a gateway
                    // keep theirs.
                    bindDao.deleteItemByFeiled(byId("deviceId", deviceId), null);
                    bindings.remove(deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, d, e);
                    return;
                }
                answer(handler, d, null);
            }
        });
    }

    public void addGatewayInfo(final GatewayAttribute attr, final DataModifyHandler<GatewayAttribute> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The insert returns the row id. Because the cache is keyed by device id, a
                    // second attribute for the same device replaces the cached one.
                    attr.setId(gatewayDao.insertItem(attr));
                    gateways.put(attr.getDeviceId(), attr);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, attr, e);
                    return;
                }
                answer(handler, attr, null);
            }
        });
    }

    /**
     * The row is found by the gateway's device id, since GatewayInfo may hand over a fresh
     * attribute without the row id.
     */
    public void updateGatewayInfo(final GatewayAttribute attr, final DataModifyHandler<GatewayAttribute> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GatewayAttribute old = gateways.get(attr.getDeviceId());
                    // Cached attribute row 4 for device 2 plus a new attribute with id 0 and
                    // deviceId 2 sets the id to 4 before the update. A nonzero id is kept as
                    // given.
                    if (old != null && attr.getId() == 0) {
                        attr.setId(old.getId());
                    }
                    // A false result is reported as "update failed.", and the cache is left
                    // unchanged.
                    if (!gatewayDao.updateItem(attr)) {
                        answer(handler, attr, new Exception("update failed."));
                        return;
                    }
                    gateways.put(attr.getDeviceId(), attr);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, attr, e);
                    return;
                }
                answer(handler, attr, null);
            }
        });
    }

    public void deleteGatewayInfo(final GatewayAttribute attr, final DataModifyHandler<GatewayAttribute> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The row is matched by the attribute's device id in the "deviceid" column;
                    // its row id is not used.
                    gatewayDao.deleteItemByFeiled(byId("deviceid", attr.getDeviceId()), null);
                    gateways.remove(attr.getDeviceId());
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(handler, attr, e);
                    return;
                }
                answer(handler, attr, null);
            }
        });
    }
}
