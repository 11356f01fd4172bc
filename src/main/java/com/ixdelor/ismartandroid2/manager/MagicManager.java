/*
 * Stores and loads the app's automation records: reminders, location scenes and their configs,
 * scene timers, constant-temperature and constant-humidity rules, night helpers, smart-lock and
 * PIR helpers, and environment and security linkages. Each record type has its own DAO from
 * DaoFactory, and one shared instance holds all of them plus a single-thread executor. Every read
 * and write except the deleteAll methods is wrapped in a Runnable and queued on that executor. As
 * a result, those operations run one at a time in call order and report back through
 * DataModifyHandler.onResult on the worker thread, with the exception argument null on success.
 * Row filters are built as lists of "column=value" strings handed to the DAO. The deleteAll
 * methods instead run on the caller's thread and only print failures.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.model.ConstantHumidity;
import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.NightHelper;
import com.ixdelor.ismartandroid2.model.NightHelperItem;
import com.ixdelor.ismartandroid2.model.PirLinkageHelper;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.ixdelor.ismartandroid2.model.SceneTimer;
import com.ixdelor.ismartandroid2.model.SecurityLinkage;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared facade over the automation DAOs; callers get results asynchronously, so UI code that
 * receives a callback must switch threads itself before touching views, because onResult is
 * invoked on the pool thread, not on the thread that made the request.
 */
public class MagicManager {

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed manager rather than a partially initialised one.
     */
    private volatile static MagicManager mInstance;
    public static final int LOCATION_CONFIG_TYPE_ENTER = 1;
    public static final int LOCATION_CONFIG_TYPE_LEAVE = 2;
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 2;

    /**
     * DAO fields are package-private and assigned once in the constructor; each one serves exactly
     * one record type, and parent/child pairs (reminder and item, night helper and item, humidity
     * and device, smart-lock helper and item) are linked only by id columns written in this class.
     */
    DaoInterface<Reminder> mReminderDao;
    DaoInterface<ReminderItem> mReminderItemDao;
    DaoInterface<LocationScene> mLocationSceneDao;
    DaoInterface<LocationSceneConfig> mLocationSceneConfigDao;
    DaoInterface<SceneTimer> mSceneTimerDao;
    DaoInterface<ConstantTemperature> mConstantTemperatureDao;
    DaoInterface<NightHelper> mNightHelperDao;
    DaoInterface<NightHelperItem> mNightHelperItemDao;
    DaoInterface<ConstantHumidity> mConstantHumidityDao;
    DaoInterface<ConstantHumidityDevice> mConstantHumidityDeviceDao;
    DaoInterface<SmartLockMagicHelper> mSmartLockMagicHelperDao;
    DaoInterface<SmartLockMagicHelperItem> mSmartLockMagicHelperItemDao;
    DaoInterface<PirLinkageHelper> mPirLinkageHelperDao;

    /**
     * These two DAOs are obtained the same way as the others and follow the same add, update,
     * delete and list pattern below.
     */
    DaoInterface<EnvironmentLinkage> mEnvironmentlinkageDao;
    DaoInterface<SecurityLinkage> mSecurityLinkageDao;


    /**
     * Single worker thread shared by every queued operation; it is what keeps reads, inserts and
     * deletes in the order they were requested.
     */
    private ExecutorService mPool;

    /**
     * Private so that instances come only from getInstance; the given Context is handed to
     * DaoFactory for every DAO, each selected by its own integer key.
     */
    private MagicManager(Context ctx) {
        mReminderDao = DaoFactory.getDao(11, ctx);
        mReminderItemDao = DaoFactory.getDao(12, ctx);
        mLocationSceneDao = DaoFactory.getDao(13, ctx);
        mLocationSceneConfigDao = DaoFactory.getDao(14, ctx);
        mSceneTimerDao = DaoFactory.getDao(15, ctx);
        mConstantTemperatureDao = DaoFactory.getDao(16, ctx);
        mNightHelperDao = DaoFactory.getDao(17, ctx);
        mNightHelperItemDao = DaoFactory.getDao(18, ctx);
        mConstantHumidityDao = DaoFactory.getDao(19, ctx);
        mConstantHumidityDeviceDao = DaoFactory.getDao(20, ctx);
        mSmartLockMagicHelperDao = DaoFactory.getDao(21, ctx);
        mSmartLockMagicHelperItemDao = DaoFactory.getDao(22, ctx);
        mPirLinkageHelperDao = DaoFactory.getDao(23, ctx);
        mEnvironmentlinkageDao = DaoFactory.getDao(25, ctx);
        mSecurityLinkageDao = DaoFactory.getDao(26, ctx);

        // One worker with an unbounded FIFO queue: a task submitted later never starts before an
        // earlier one finishes, so for example a getReminderList queued right after addReminder
        // already sees the inserted row.
        mPool = Executors.newFixedThreadPool(1);
    }

    /**
     * Lazily creates the single manager. The Context matters only on the very first call that
     * actually constructs it; contexts passed on later calls are ignored.
     */
    public static MagicManager getInstance(Context context) {
        // First check without locking keeps the common path cheap once the instance exists.
        if (mInstance == null) {
            synchronized (MagicManager.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // building a manager.
                if (mInstance == null) {
                    mInstance = new MagicManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Runs on the caller's thread instead of the pool, so it blocks until the DAO returns and is
     * not ordered with tasks already queued; an addReminder queued just before may still run
     * afterwards. Errors are only printed.
     */
    public void deleteAllReminder() {
        try {
            // Passing null for both arguments means no row conditions are given to the DAO.
            mReminderDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues a read of every reminder row; the list is delivered to handler on the worker thread.
     */
    public void getReminderList(final DataModifyHandler<List<Reminder>> handler) {
        // Without a handler there is nowhere to deliver the list, so no query is queued at all.
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Reminder> list = mReminderDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the handler receives a null list together with the exception, so
                    // callers must check the exception before using the list.
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Inserts the reminder and writes the id returned by insertItem back onto the same object, so
     * the caller's reference carries the new id once the callback fires; a null reminder is
     * ignored without a callback.
     */
    public void addReminder(final Reminder data, final DataModifyHandler<Reminder> handler) {
        if (data == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    data.setId(mReminderDao.insertItem(data));
                    if (handler != null) {
                        handler.onResult(data, null);
                    }
                } catch (Exception e) {
                    // With no handler to report to, the failure is rethrown on the worker thread,
                    // where it reaches that thread's uncaught-exception handler instead of the
                    // caller; the executor replaces the dead worker for later tasks.
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    // The handler gets the original reminder back along with the error, so the
                    // caller can tell which record failed.
                    e.printStackTrace();
                    handler.onResult(data, e);
                }
            }
        });
    }

    /**
     * Deletes by the reminder's id only; its ReminderItem rows live in a separate DAO and are not
     * touched here.
     */
    public void deleteReminder(final Reminder data, final DataModifyHandler<Reminder> handler) {
        if (data == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The filter is a single "id=<value>" string, e.g. a reminder with id 4 yields
                    // "id=4"; the null second argument matches other single-condition deletes in
                    // this class.
                    List<String> where = new ArrayList<>();
                    where.add("id=" + data.getId());
                    mReminderDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(data, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    e.printStackTrace();
                    handler.onResult(data, e);
                }
            }
        });
    }

    /**
     * Writes the reminder's current field values through the DAO; the record is expected to
     * already carry the id assigned when it was inserted.
     */
    public void updateReminder(final Reminder data, final DataModifyHandler<Reminder> handler) {
        if (data == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mReminderDao.updateItem(data);
                    if (handler != null) {
                        handler.onResult(data, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    e.printStackTrace();
                    handler.onResult(data, e);
                }
            }
        });
    }

    /**
     * Lists reminder items, filtered to one reminder when it is given; a null reminder leaves the
     * filter null, so the query runs with no conditions.
     */
    public void getReminderItemList(final Reminder reminder, final DataModifyHandler<List<ReminderItem>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // The filter is built inside the task, so the reminder's id is read when the task
                // runs, after any earlier queued insert has assigned it.
                List<String> where = null;
                if (reminder != null) {
                    where = new ArrayList<>();
                    where.add("reminderId=" + reminder.getId());
                }
                try {
                    List<ReminderItem> list = mReminderItemDao.getItemByFeiled(where, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Creates a new item linking deviceId to the reminder. Because the reminder id is read inside
     * the task, calling addReminder and then this method works: the earlier task has already set
     * the id by the time this one runs.
     */
    public void addReminderItem(final Reminder reminder, final int deviceId, final DataModifyHandler<ReminderItem> handler) {
        if (reminder == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Built inside the task so the item picks up the reminder's id as it is at
                // execution time.
                ReminderItem ri = new ReminderItem();
                ri.setDeviceId(deviceId);
                ri.setReminderId(reminder.getId());
                try {
                    // The row id from insertItem is stored on the item before it is handed to the
                    // callback, on success and on failure alike.
                    ri.setId(mReminderItemDao.insertItem(ri));
                    if (handler != null) {
                        handler.onResult(ri, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    e.printStackTrace();
                    handler.onResult(ri, e);
                }
            }
        });
    }

    /**
     * Inserts an item the caller has already filled in; unlike the other overload, no link fields
     * are set here, so deviceId and reminderId must be set beforehand.
     */
    public void addReminderItem(final ReminderItem ri, final DataModifyHandler<ReminderItem> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ri.setId(mReminderItemDao.insertItem(ri));
                    if (handler != null) {
                        handler.onResult(ri, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    e.printStackTrace();
                    handler.onResult(ri, e);
                }
            }
        });
    }

    /**
     * Removes the link between one device and one reminder, matching rows on both columns.
     */
    public void deleteReminderItem(final Reminder reminder, final int deviceId, final DataModifyHandler<ReminderItem> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Two conditions are built, e.g. deviceId 9 and reminder id 3 give "deviceId=9"
                // and "reminderId=3"; they are passed with "and" as the second argument below.
                List<String> where = new ArrayList<>();
                where.add("deviceId=" + deviceId);
                where.add("reminderId=" + reminder.getId());

                try {
                    mReminderItemDao.deleteItemByFeiled(where, "and");
                    if (handler != null) {
                        // The callback gets a freshly built item holding only deviceId and
                        // reminderId; no row id is available because the deleted rows are never
                        // read.
                        ReminderItem item = new ReminderItem();
                        item.setDeviceId(deviceId);
                        item.setReminderId(reminder.getId());
                        handler.onResult(item, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    e.printStackTrace();
                    // On failure the handler receives null instead of an item.
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Synchronous like the other deleteAll methods; it only touches the location-scene DAO, so
     * config rows keyed by locationSceneId are not removed here.
     */
    public void deleteAllLocationScene() {
        try {
            mLocationSceneDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a read of every location scene; a null handler means nothing is queued.
     */
    public void getLocationSceneList(final DataModifyHandler<List<LocationScene>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LocationScene> list = mLocationSceneDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the list argument is null.
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Deletes one scene row by id; its LocationSceneConfig rows, which reference it through
     * locationSceneId, are left in place.
     */
    public void deleteLocationScene(final LocationScene ls, final DataModifyHandler<LocationScene> handler) {
        if (ls == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> where = new ArrayList<>();
                where.add("id=" + ls.getId());
                try {
                    mLocationSceneDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(ls, null);
                    }
                } catch (Exception e) {
                    // Here the stack trace is printed before the null-handler check, so the
                    // failure is logged even when it is then rethrown on the worker thread.
                    e.printStackTrace();
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(ls, e);
                }
            }
        });
    }

    /**
     * Inserts the scene and stores the generated id on the same object; the callback receives that
     * object, on failure together with the exception.
     */
    public void addLocationScene(final LocationScene ls, final DataModifyHandler<LocationScene> handler) {
        if (ls == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ls.setId(mLocationSceneDao.insertItem(ls));
                    if (handler != null) {
                        handler.onResult(ls, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(ls, e);
                }
            }

        });
    }

    /**
     * Updates an existing scene row from the object's current fields.
     */
    public void updateLocationScene(final LocationScene ls, final DataModifyHandler<LocationScene> handler) {
        if (ls == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mLocationSceneDao.updateItem(ls);
                    if (handler != null) {
                        handler.onResult(ls, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(ls, e);
                }
            }

        });
    }

    /**
     * Returns all config rows for one scene when ls is given, or the unfiltered list when ls is
     * null; a null handler skips the query.
     */
    public void getLocationcSceneConfigList(final LocationScene ls, final DataModifyHandler<List<LocationSceneConfig>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // The filter is built inside the try block, so an exception from ls.getId() is
                // also reported through the handler.
                try {
                    List<String> where = null;
                    if (ls != null) {
                        where = new ArrayList<>();
                        where.add("locationSceneId=" + ls.getId());
                    }
                    List<LocationSceneConfig> list = mLocationSceneConfigDao.getItemByFeiled(where, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Updates one config row; no link to a scene is changed here, so locationSceneId keeps
     * whatever value the object holds.
     */
    public void updateLocationSceneConfig(final LocationSceneConfig lsc, final DataModifyHandler<LocationSceneConfig> handler) {
        if (lsc == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mLocationSceneConfigDao.updateItem(lsc);
                    if (handler != null) {
                        handler.onResult(lsc, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(lsc, e);
                }
            }
        });
    }

    /**
     * Inserts a config and, when a scene is given, first stamps that scene's id onto it. A null ls
     * keeps any locationSceneId already set on lsc; a null lsc is ignored.
     */
    public void addLocationSceneConfig(final LocationScene ls, final LocationSceneConfig lsc, final DataModifyHandler<LocationSceneConfig> handler) {
        if (lsc == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Done inside the task so that, for example, addLocationScene(ls) followed by
                // addLocationSceneConfig(ls, lsc) links to the id the first task just assigned
                // rather than the id ls held at call time.
                if (ls != null) {
                    lsc.setLocationSceneId(ls.getId());
                }
                try {
                    lsc.setId(mLocationSceneConfigDao.insertItem(lsc));
                    if (handler != null) {
                        handler.onResult(lsc, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(lsc, e);
                }
            }
        });
    }

    /**
     * Synchronous bulk delete on the scene-timer DAO; errors are printed and otherwise dropped.
     */
    public void deleteAllSceneTimer() {
        try {
            mSceneTimerDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a read of every scene timer and passes the list, or null with the exception, to
     * handler.
     */
    public void getSceneTimerList(final DataModifyHandler<List<SceneTimer>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SceneTimer> list = mSceneTimerDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Saves a timer by choosing insert or update from its id. For example, a new timer with id 0
     * is inserted, and if insertItem returns 12 the timer now holds 12, so calling this again with
     * the same object updates row 12.
     */
    public void addOrUpdateSceneTimer(final SceneTimer timer, final DataModifyHandler<SceneTimer> handler) {
        if (timer == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ids of zero or below are treated as not yet stored.
                    if (timer.getId() <= 0) {
                        timer.setId(mSceneTimerDao.insertItem(timer));
                    } else {
                        mSceneTimerDao.updateItem(timer);
                    }
                    if (handler != null) {
                        handler.onResult(timer, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(timer, e);
                }
            }
        });
    }

    /**
     * Always inserts, whatever id the timer currently holds, and replaces that id with the one
     * insertItem returns.
     */
    public void addSceneTimer(final SceneTimer timer, final DataModifyHandler<SceneTimer> handler) {
        if (timer == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    timer.setId(mSceneTimerDao.insertItem(timer));
                    if (handler != null) {
                        handler.onResult(timer, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(timer, e);
                }
            }
        });
    }

    /**
     * Always updates, so the timer must already have been inserted and carry its row id.
     */
    public void updateSceneTimer(final SceneTimer timer, final DataModifyHandler<SceneTimer> handler) {
        if (timer == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mSceneTimerDao.updateItem(timer);
                    if (handler != null) {
                        handler.onResult(timer, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(timer, e);
                }
            }
        });
    }

    /**
     * Deletes the timer row whose id matches; the callback receives the same timer object.
     */
    public void deleteSceneTimer(final SceneTimer timer, final DataModifyHandler<SceneTimer> handler) {
        if (timer == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Built before the try block, so a failure while building the filter is not passed
                // to the handler.
                List<String> where = new ArrayList<>();
                where.add("id=" + timer.getId());
                try {
                    mSceneTimerDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(timer, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(timer, e);
                }

            }
        });
    }

    /**
     * Synchronous bulk delete for constant-temperature rules, with failures only printed.
     */
    public void deleteAllConstantTemperature() {
        try {
            mConstantTemperatureDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a read of all constant-temperature rules; a null handler means no work is queued.
     */
    public void getConstantTemperatureList(final DataModifyHandler<List<ConstantTemperature>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ConstantTemperature> list = mConstantTemperatureDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Insert-or-update by id: an id of 0 or less inserts and adopts the returned id, any positive
     * id updates that row.
     */
    public void addOrUpdateConstantTemperature(final ConstantTemperature ct, final DataModifyHandler<ConstantTemperature> handler) {
        if (ct == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ct.getId() <= 0) {
                        ct.setId(mConstantTemperatureDao.insertItem(ct));
                    } else {
                        mConstantTemperatureDao.updateItem(ct);
                    }
                    if (handler != null) {
                        handler.onResult(ct, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(ct, e);
                }

            }
        });
    }

    /**
     * Unconditional insert that overwrites the object's id with the newly assigned one.
     */
    public void addConstantTemperature(final ConstantTemperature ct, final DataModifyHandler<ConstantTemperature> handler) {
        if (ct == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ct.setId(mConstantTemperatureDao.insertItem(ct));
                    if (handler != null) {
                        handler.onResult(ct, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(ct, e);
                }
            }
        });
    }

    /**
     * Unconditional update; relies on the object already holding a stored id.
     */
    public void updateConstantTemperature(final ConstantTemperature ct, final DataModifyHandler<ConstantTemperature> handler) {
        if (ct == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mConstantTemperatureDao.updateItem(ct);
                    if (handler != null) {
                        handler.onResult(ct, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(ct, e);
                }
            }
        });
    }

    /**
     * Deletes the rule whose id matches; on error the same rule is returned with the exception.
     */
    public void deleteConstantTemperature(final ConstantTemperature ct, final DataModifyHandler<ConstantTemperature> handler) {
        if (ct == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> where = new ArrayList<>();
                where.add("id=" + ct.getId());
                try {
                    mConstantTemperatureDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(ct, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(ct, e);
                }
            }
        });
    }

    /**
     * Queues a read of all night-helper rows; items are loaded separately through
     * getNightHelperItem.
     */
    public void getNightHelperList(final DataModifyHandler<List<NightHelper>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NightHelper> list = mNightHelperDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Saves a night helper and optionally replaces its whole item set. The steps are separate DAO
     * calls in a fixed order: save the helper, delete its old items, insert the new ones. A
     * failure partway leaves the earlier steps applied; for example, if the item insert throws,
     * the helper is saved and its old items are already gone.
     */
    public void addorUpdateNightHelper(final NightHelper night, final List<NightHelperItem> items, final DataModifyHandler<NightHelper> handler) {
        if (night == null) {
            return;
        }

        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The helper must be saved first so that a new helper has a real id before its
                    // items are tagged with it.
                    if (night.getId() <= 0) {
                        night.setId(mNightHelperDao.insertItem(night));
                    } else {
                        mNightHelperDao.updateItem(night);
                    }

                    // A null or empty list skips the item step entirely, so existing items stay as
                    // they are; passing an empty list does not clear them.
                    if (items != null && items.size() > 0) {
                        List<String> where = new ArrayList<>();
                        where.add("nightHelperId=" + night.getId());
                        // Removes every existing item of this helper, e.g. "nightHelperId=6", so
                        // the insert below fully replaces the set instead of adding duplicates.
                        mNightHelperItemDao.deleteItemByFeiled(where, null);

                        // Each item is re-pointed at this helper's id, overwriting any value it
                        // had.
                        for (NightHelperItem i : items) {
                            i.setNightHelperId(night.getId());
                        }
                        // Inserted as one list through the DAO; the items' own row ids are not
                        // written back here.
                        mNightHelperItemDao.insertItem(items);
                    }

                    if (handler != null) {
                        handler.onResult(night, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    // Unlike the timer and temperature methods, a failure passes null instead of
                    // the helper to the handler.
                    handler.onResult(null, e);
                }

            }
        });
    }

    /**
     * Inserts only the helper row and stores its new id; items must be added separately, for
     * example with addNightHelperItem once this callback has run.
     */
    public void addNightHelper(final NightHelper night, final DataModifyHandler<NightHelper> handler) {
        if (night == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    night.setId(mNightHelperDao.insertItem(night));
                    if (handler != null) {
                        handler.onResult(night, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }

            }
        });
    }

    /**
     * Clears night-helper rows synchronously; rows in the item DAO are not touched.
     */
    public void deleteAllNightHelper() {
        try {
            mNightHelperDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists items for one helper, or with no filter when night is null; nothing is queued without
     * a handler.
     */
    public void getNightHelperItem(final NightHelper night, final DataModifyHandler<List<NightHelperItem>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> where = null;
                if (night != null) {
                    where = new ArrayList<>();
                    where.add("nightHelperId=" + night.getId());
                }
                try {
                    List<NightHelperItem> list = mNightHelperItemDao.getItemByFeiled(where, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Deletes only the helper row by id; items that carry this nightHelperId are left as they are.
     */
    public void deleteNightHelper(final NightHelper night, final DataModifyHandler<NightHelper> handler) {
        if (night == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> where = new ArrayList<>();
                    where.add("id=" + night.getId());
                    mNightHelperDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(night, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Inserts a single item and stores its row id; the caller must already have set its
     * nightHelperId.
     */
    public void addNightHelperItem(final NightHelperItem item, final DataModifyHandler<NightHelperItem> handler) {
        if (item == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    item.setId(mNightHelperItemDao.insertItem(item));
                    if (handler != null) {
                        handler.onResult(item, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Queues a read of every constant-humidity rule, printing and reporting any failure.
     */
    public void getConstantHumidityList(final DataModifyHandler<List<ConstantHumidity>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ConstantHumidity> list = mConstantHumidityDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Saves a humidity rule and, when a device list is given, replaces its stored devices. As with
     * night helpers, the rule is saved first so a new rule has an id before devices are linked.
     * For example, a new rule inserted with id 5 has all "mainId=5" rows deleted and each device
     * set to mainId 5 before the list is inserted.
     */
    public void addOrUpdateConstantHumidity(final ConstantHumidity humidity, final List<ConstantHumidityDevice> devices, final DataModifyHandler<ConstantHumidity> handler) {
        if (humidity == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (humidity.getId() <= 0) {
                        humidity.setId(mConstantHumidityDao.insertItem(humidity));
                    } else {
                        mConstantHumidityDao.updateItem(humidity);
                    }
                    // Only null skips the device step. An empty list still runs the delete, so
                    // passing an empty list clears every stored device of this rule; this differs
                    // from the night-helper and smart-lock methods, which also skip on empty
                    // lists.
                    if (devices != null) {

                        // Removes only the stored device rows belonging to this humidity record.
                        List<String> where = new ArrayList<>();
                        where.add("mainId=" + humidity.getId());
                        mConstantHumidityDeviceDao.deleteItemByFeiled(where, null);

                        // Each device is stamped with the rule id so the rows can later be found
                        // through getConstantHumidityDevices.
                        for (ConstantHumidityDevice device : devices) {
                            device.setMainId(humidity.getId());
                        }
                        // Inserted as one batch; device row ids are not copied back onto the
                        // objects.
                        mConstantHumidityDeviceDao.insertItem(devices);
                    }
                    if (handler != null) {
                        handler.onResult(humidity, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    // On failure the handler gets null rather than the rule.
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Plain insert of a humidity rule, adopting the returned id; devices are not handled here.
     */
    public void addConstantHumidity(final ConstantHumidity ch, final DataModifyHandler<ConstantHumidity> handler) {
        if (ch == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ch.setId(mConstantHumidityDao.insertItem(ch));
                    if (handler != null) {
                        handler.onResult(ch, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }

            }
        });
    }

    /**
     * Inserts one device row; its mainId must already point at the owning rule.
     */
    public void addConstantHumidityDevice(final ConstantHumidityDevice chd, final DataModifyHandler<ConstantHumidityDevice> handler) {
        if (chd == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    chd.setId(mConstantHumidityDeviceDao.insertItem(chd));
                    if (handler != null) {
                        handler.onResult(chd, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Lists device rows for one rule by mainId, or with no filter when ch is null.
     */
    public void getConstantHumidityDevices(final ConstantHumidity ch, final DataModifyHandler<List<ConstantHumidityDevice>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> where = null;
                if (ch != null) {
                    where = new ArrayList<>();
                    where.add("mainId=" + ch.getId());
                }
                try {
                    List<ConstantHumidityDevice> list = mConstantHumidityDeviceDao.getItemByFeiled(where, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Has no null guard: a null humidity leaves the filter null, so the delete is issued with no
     * conditions and the handler then receives null. Device rows for the rule are not removed
     * here.
     */
    public void deleteConstantHumidity(final ConstantHumidity humidity, final DataModifyHandler<ConstantHumidity> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> where = null;
                    if (humidity != null) {
                        where = new ArrayList<>();
                        where.add("id=" + humidity.getId());
                    }
                    // Only the humidity DAO is touched; device rows keyed by mainId remain.
                    mConstantHumidityDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(humidity, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(humidity, e);
                }

            }
        });
    }

    /**
     * Queues a read of every smart-lock helper; failures are reported to handler with a null list.
     */
    public void getSmartLockMagicHelperList(final DataModifyHandler<List<SmartLockMagicHelper>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SmartLockMagicHelper> list = mSmartLockMagicHelperDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Same save-then-replace-items flow as addorUpdateNightHelper: insert or update the helper by
     * id, then, only for a non-empty item list, delete its old items, re-link the new ones and
     * insert them as a batch. A failure after the delete leaves the helper saved without its old
     * items.
     */
    public void addorUpdateSmartLockMagicHelper(final SmartLockMagicHelper smartlockhelper, final List<SmartLockMagicHelperItem> items, final DataModifyHandler<SmartLockMagicHelper> handler) {
        if (smartlockhelper == null) {
            return;
        }

        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (smartlockhelper.getId() <= 0) {
                        smartlockhelper.setId(mSmartLockMagicHelperDao.insertItem(smartlockhelper));
                    } else {
                        mSmartLockMagicHelperDao.updateItem(smartlockhelper);
                    }

                    // Null or empty item lists leave existing items untouched.
                    if (items != null && items.size() > 0) {
                        List<String> where = new ArrayList<>();
                        where.add("smartLockMagicHelperId=" + smartlockhelper.getId());
                        mSmartLockMagicHelperItemDao.deleteItemByFeiled(where, null);

                        // Items take the helper's id, which for a new helper was just assigned
                        // above.
                        for (SmartLockMagicHelperItem i : items) {
                            i.setSmartLockMagicHelperId(smartlockhelper.getId());
                        }
                        mSmartLockMagicHelperItemDao.insertItem(items);
                    }

                    if (handler != null) {
                        handler.onResult(smartlockhelper, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    // On failure the handler receives null rather than the helper.
                    handler.onResult(null, e);
                }

            }
        });
    }

    /**
     * Insert-only variant that ignores items and overwrites the helper's id with the new row id.
     */
    public void addSmartLockMagicHelper(final SmartLockMagicHelper smartlockhelper, final DataModifyHandler<SmartLockMagicHelper> handler) {
        if (smartlockhelper == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    smartlockhelper.setId(mSmartLockMagicHelperDao.insertItem(smartlockhelper));
                    if (handler != null) {
                        handler.onResult(smartlockhelper, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }

            }
        });
    }

    /**
     * Synchronous bulk delete on the helper DAO only; item rows are not removed.
     */
    public void deleteAllSmartLockMagicHelper() {
        try {
            mSmartLockMagicHelperDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists items for one helper through smartLockMagicHelperId, or without a filter when the
     * helper is null.
     */
    public void getSmartLockMagicHelperItem(final SmartLockMagicHelper smartlockhelper, final DataModifyHandler<List<SmartLockMagicHelperItem>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> where = null;
                if (smartlockhelper != null) {
                    where = new ArrayList<>();
                    where.add("smartLockMagicHelperId=" + smartlockhelper.getId());
                }
                try {
                    List<SmartLockMagicHelperItem> list = mSmartLockMagicHelperItemDao.getItemByFeiled(where, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Deletes one helper row by id; its items in the item DAO are not touched.
     */
    public void deleteSmartLockMagicHelper(final SmartLockMagicHelper smartlockhelper, final DataModifyHandler<SmartLockMagicHelper> handler) {
        if (smartlockhelper == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> where = new ArrayList<>();
                    where.add("id=" + smartlockhelper.getId());
                    mSmartLockMagicHelperDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(smartlockhelper, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Deletes helper rows by lock device id instead of helper id, so every helper row with that
     * lock id is matched; the handler receives true on success and false with the exception on
     * failure.
     */
    public void deleteSmartLockMagicHelper(final int lockDeviceId, final DataModifyHandler<Boolean> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The condition string is "SMARTLOCKId=<lockDeviceId>", e.g. "SMARTLOCKId=15"
                    // for lock 15; the column name is written exactly as the DAO expects here.
                    List<String> where = new ArrayList<>();
                    where.add("SMARTLOCKId=" + lockDeviceId);
                    mSmartLockMagicHelperDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(true, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(false, e);
                }

            }
        });
    }


    /**
     * Inserts one helper item and stores its row id; the helper link must already be set by the
     * caller.
     */
    public void addSmartLockMagicHelperItem(final SmartLockMagicHelperItem item, final DataModifyHandler<SmartLockMagicHelperItem> handler) {
        if (item == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    item.setId(mSmartLockMagicHelperItemDao.insertItem(item));
                    if (handler != null) {
                        handler.onResult(item, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }
            }
        });
    }

    /**
     * Queues a read of every PIR linkage helper.
     */
    public void getPirLinkageHelperList(final DataModifyHandler<List<PirLinkageHelper>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<PirLinkageHelper> list = mPirLinkageHelperDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }


    /**
     * Insert-or-update by id like the other addOrUpdate methods; on failure, unlike the
     * night-helper and smart-lock versions, the same object is returned with the error.
     */
    public void addOrUpdatePirLinkageHelper(final PirLinkageHelper pirLinkageHelper, final DataModifyHandler<PirLinkageHelper> handler) {
        if (pirLinkageHelper == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pirLinkageHelper.getId() <= 0) {
                        pirLinkageHelper.setId(mPirLinkageHelperDao.insertItem(pirLinkageHelper));
                    } else {
                        mPirLinkageHelperDao.updateItem(pirLinkageHelper);
                    }
                    if (handler != null) {
                        handler.onResult(pirLinkageHelper, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(pirLinkageHelper, e);
                }
            }
        });
    }

    /**
     * Deletes the PIR helper whose id matches and echoes the object back to the handler.
     */
    public void deletePirLinkageHelper(final PirLinkageHelper ct, final DataModifyHandler<PirLinkageHelper> handler) {
        if (ct == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> where = new ArrayList<>();
                where.add("id=" + ct.getId());
                try {
                    mPirLinkageHelperDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(ct, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(ct, e);
                }
            }
        });
    }


    /**
     * Synchronous bulk delete for PIR helpers; failures are printed only.
     */
    public void deleteAllPirLinkageHelper() {
        try {
            mPirLinkageHelperDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a read of all environment linkages; a null handler means nothing is queued.
     */
    public void getEnvironmentLinkageList(final DataModifyHandler<List<EnvironmentLinkage>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<EnvironmentLinkage> list = mEnvironmentlinkageDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }


    /**
     * Inserts when the id is 0 or below, adopting the returned id; otherwise updates the existing
     * row.
     */
    public void addOrUpdateEnvironmentLinkage(final EnvironmentLinkage environmentLinkage, final DataModifyHandler<EnvironmentLinkage> handler) {
        if (environmentLinkage == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (environmentLinkage.getId() <= 0) {
                        environmentLinkage.setId(mEnvironmentlinkageDao.insertItem(environmentLinkage));
                    } else {
                        mEnvironmentlinkageDao.updateItem(environmentLinkage);
                    }
                    if (handler != null) {
                        handler.onResult(environmentLinkage, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(environmentLinkage, e);
                }
            }
        });
    }


    /**
     * Deletes the environment linkage by id; the filter is built outside the try block, before the
     * delete.
     */
    public void deleteEnvironmentLinkage(final EnvironmentLinkage environmentLinkage, final DataModifyHandler<EnvironmentLinkage> handler) {
        if (environmentLinkage == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> where = new ArrayList<>();
                where.add("id=" + environmentLinkage.getId());
                try {
                    mEnvironmentlinkageDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(environmentLinkage, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(environmentLinkage, e);
                }
            }
        });
    }

    /**
     * Synchronous bulk delete of environment linkages on the caller's thread.
     */
    public void deleteAllEnvironmentLinkage() {
        try {
            mEnvironmentlinkageDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues a read of every security linkage and reports the list or the error.
     */
    public void getSecurityLinkageList(final DataModifyHandler<List<SecurityLinkage>> handler) {
        if (handler == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SecurityLinkage> list = mSecurityLinkageDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                } catch (Exception e) {
                    handler.onResult(null, e);
                }
            }
        });
    }


    /**
     * Unconditional insert that replaces the linkage's id; on failure the handler receives null
     * instead of the linkage.
     */
    public void addSecurityLinkage(final SecurityLinkage chd, final DataModifyHandler<SecurityLinkage> handler) {
        if (chd == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    chd.setId(mSecurityLinkageDao.insertItem(chd));
                    if (handler != null) {
                        handler.onResult(chd, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(null, e);
                }
            }
        });
    }


    /**
     * Chooses insert or update from the id, as elsewhere; an id of 0 or less is treated as not yet
     * stored.
     */
    public void addOrUpdateSecurityLinkage(final SecurityLinkage securityLinkage, final DataModifyHandler<SecurityLinkage> handler) {
        if (securityLinkage == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (securityLinkage.getId() <= 0) {
                        securityLinkage.setId(mSecurityLinkageDao.insertItem(securityLinkage));
                    } else {
                        mSecurityLinkageDao.updateItem(securityLinkage);
                    }
                    if (handler != null) {
                        handler.onResult(securityLinkage, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(securityLinkage, e);
                }
            }
        });
    }


    /**
     * Deletes one security linkage by id; on failure the same object is returned with the
     * exception.
     */
    public void deleteSecurityLinkage(final SecurityLinkage securityLinkage, final DataModifyHandler<SecurityLinkage> handler) {
        if (securityLinkage == null) {
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> where = new ArrayList<>();
                where.add("id=" + securityLinkage.getId());
                try {
                    mSecurityLinkageDao.deleteItemByFeiled(where, null);
                    if (handler != null) {
                        handler.onResult(securityLinkage, null);
                    }
                } catch (Exception e) {
                    if (handler == null) {
                        throw new RuntimeException(e);
                    }
                    handler.onResult(securityLinkage, e);
                }
            }
        });
    }



    /**
     * Synchronous bulk delete of security linkages, not ordered with tasks already queued on the
     * pool.
     */
    public void deleteAllSecurityLinkage() {
        try {
            mSecurityLinkageDao.deleteItemByFeiled(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
