/*
 * Lists the user's automation rules in one pull-to-refresh list, with a horizontally scrolling
 * header of add buttons above them: constant temperature and humidity, night helpers, scene
 * timers, reminders, location scenes, smart-lock helpers, and PIR, environment and security
 * linkages. loadData asks MagicManager and the smart-lock control for each kind from local
 * storage. Each result replaces that kind's entries in the shared mMagicList, re-sorts the list by
 * kind and pushes a copy to the adapter. It then groups the rules by server and asks the remote
 * config server for their current state. The per-kind HTTP handlers copy the server's enable flag,
 * times, time zone and values into the local objects, save the ones that changed through
 * MagicManager, and refresh the adapter on the UI thread. Row switches and delete buttons send the
 * change to the server and to local storage.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.listener.SceneManagerListener;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.ConstantHumidity;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.NightHelper;
import com.ixdelor.ismartandroid2.model.PirLinkageHelper;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.model.SceneTimer;
import com.ixdelor.ismartandroid2.model.SecurityLinkage;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.EnvironmentlinkageHelperUtil;
import com.evsabex.ismartandroid2.interaction.SmartLockLinkageMagicControl;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.model.ServerLinkageModel;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.evsabex.ismartandroid2.ui.widge.MyHorizontalScrollView;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MagicListFragment extends Fragment implements View.OnClickListener, SceneManagerListener, RoomManagerListener, SmartLockLinkageMagicControl.QueryMagicListListener {
    private static final String TAG = "MagicListFragment";
    private PullToRefreshListView mListView;
    private MagicAdapter mAdapter;
    private MagicManager mMagicManager;
    /**
     * Shared list of loaded rules of every kind, read and changed by handlers that may run on
     * other threads. It is a CopyOnWriteArrayList, so each for-each loop walks a snapshot, and
     * removing entries inside such a loop does not throw. The adapter keeps its own copy, filled
     * only by setData(mMagicList). After any change here, setData must be called again before the
     * rows show it. Both lists hold the same object references, so fields edited in place appear
     * once the adapter is refreshed.
     */
    private List<BaseModel> mMagicList = new CopyOnWriteArrayList<>();
    /**
     * Header row holding the add buttons. It is inflated in onCreateView, wired in onViewCreated,
     * and returned by the adapter for position 0 instead of a recycled row.
     */
    private View mMagicHead;
    /**
     * Screen width in pixels, set by the MagicAdapter constructor. It sizes each row's content
     * view and is handed to ConfirmWaitDialog, so it is zero until the adapter has been built in
     * onViewCreated.
     */
    private int mScreenWidth;
    /**
     * Request codes passed to gotoActivityForResult. The codes below 100 are used when an existing
     * row is opened for editing, and the 10x codes when a header button opens the add screen.
     * onActivityResult ignores which request code comes back and looks only at the result code.
     */
    public final static int REQUEST_TEMPERATURE = 1;
    public final static int REQUEST_HUMIDITY = 2;
    public final static int REQUEST_TIMER = 3;
    public final static int REQUEST_NIGHT = 4;
    public final static int REQUEST_NOTIFICATION = 5;
    public final static int REQUEST_LOCATION = 6;
    public final static int REQUEST_LOCK_OPEN = 7;
    public final static int REQUEST_LOCK_SAFITY = 8;
    public final static int REQUEST_PIR_LINKAGE = 9;
    public final static int REQUEST_ENVIRONMENT_LINKAGE = 10;
    public final static int REQUEST_SECURITY_LINKAGE = 11;
    public final static int REQUEST_ADVANCE = 100;
    public final static int REQUEST_ADD_TEMPERATURE = 101;
    public final static int REQUEST_ADD_HUMIDITY = 102;
    public final static int REQUEST_ADD_TIMER = 103;
    public final static int REQUEST_ADD_NIGHT = 104;
    public final static int REQUEST_ADD_NOTIFICATION = 105;
    public final static int REQUEST_ADD_LOCATION = 106;
    public final static int REQUEST_ADD_LOCK_OPEN = 107;
    public final static int REQUEST_ADD_LOCK_SAFITY = 108;
    public final static int REQUEST_ADD_ADVANCE = 201;

    /**
     * Result codes that an edit or add screen returns after saving. Either one makes
     * onActivityResult reload every rule kind.
     */
    public static final int RESULT_ADD = 1000;
    public static final int RESULT_UPDATE = 1001;
    /**
     * Rule-type numbers. queryServerlinkage switches on them, the remote query receives them, and
     * smart-lock helpers compare getType() against the lock values. The numbers are not in
     * declaration order: PIR is 7 and environment is 8, while the newer lock types take 9 and 10
     * and security takes 11. Several literal type arguments passed to switchMagic further down
     * equal these values.
     */
    public static final int TYPE_TEMPERATURE = 1;
    public static final int TYPE_HUMIDITY = 2;
    public static final int TYPE_NIGHT = 3;
    public static final int TYPE_TIMER = 4;
    public static final int TYPE_LOCK_OPEN = 5;
    public static final int TYPE_LOCK_SAFITY = 6;
    public static final int TYPE_LOCK_OPEN_NEW = 9;
    public static final int TYPE_LOCK_SAFITY_NEW = 10;
    public static final int TYPE_PIR_LINKAGE = 7;
    public static final int TYPE_ENVIRONMENT_LINKAGE = 8;
    public static final int TYPE_SECURITY_LINKAGE = 11;
    /**
     * Created in onActivityCreated with this fragment as its listener. It delivers the stored lock
     * helpers to getlockLinkageHelperListResultFormDB and the server's lock answers to
     * lockLinkageMagicResultFormHttp.
     */
    private SmartLockLinkageMagicControl smartLockLinkageMagicControl = null;

    /**
     * Login name read from the "CONFIG" preferences in onActivityCreated. Every remote call in
     * this class sends it. The linkage handlers also compare it, ignoring case, with a config's
     * userName to decide whether that config's scene ids are kept or cleared.
     */
    private String curAccountUserName;

    /**
     * Set to true by each loadData. The first HTTP query failure after a load clears it and shows
     * the query-failed toast, so one refresh shows that toast at most once, however many servers
     * fail.
     */
    private boolean mWaitingRefreshResult;

    /**
     * Monitor for lockLinkageMagicResultFormHttp, so lock answers from several servers are merged
     * into mMagicList one at a time.
     */
    private final byte[] lock = new byte[1];

    /**
     * Reloads every rule kind when the scene-change broadcast arrives, since rows show scene names
     * and timers depend on scenes. It is registered in onActivityCreated and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixdelor.ui.scenechange")) {
                loadData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Sets everything up in the order loadData needs. The manager and the lock control must exist
     * before the first loadData, because it calls both, and the lock control needs this fragment
     * as its listener before it answers. The scene and room listeners added here are removed again
     * in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMagicManager = MagicManager.getInstance(getActivity());
        smartLockLinkageMagicControl = new SmartLockLinkageMagicControl(getActivity());
        smartLockLinkageMagicControl.setLockLinkageListener(this);
        // With these listeners, a removed scene, a removed room, or a removed or updated device
        // changes the list without a manual refresh.
        SceneManager.getInstance(getActivity()).addSceneManagerListener(this);
        RoomManager.getInstance(getActivity()).addRoomManagerListener(this);
        loadData();
        // The receiver is registered on the host activity, which is why onDestroy unregisters it
        // through getActivity().
        getActivity().registerReceiver(receiver, new IntentFilter("com.ixdelor.ui.scenechange"));
        curAccountUserName = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts one local query per rule kind. Each handler replaces only its own kind when its
     * result arrives, and sortList restores the fixed kind order, so the order in which results
     * come back does not change the final list. Lock helpers come back through
     * getlockLinkageHelperListResultFormDB rather than a DataModifyHandler. Setting
     * mWaitingRefreshResult first re-arms the single failure toast for this load.
     */
    private void loadData() {
        mWaitingRefreshResult = true;
        mMagicManager.getConstantTemperatureList(constantTemperatureHandler);
        mMagicManager.getConstantHumidityList(constantHumidityHandler);
        mMagicManager.getNightHelperList(nightHandler);
        mMagicManager.getSceneTimerList(sceneTimerHandler);
        mMagicManager.getReminderList(reminderDataHandler);
        mMagicManager.getLocationSceneList(locationSceneHandler);
        smartLockLinkageMagicControl.queryLockLinkageMagicHelperListFormDB();
        mMagicManager.getPirLinkageHelperList(pirLinkageHandler);
        mMagicManager.getEnvironmentLinkageList(environmentLinkageHandler);
        mMagicManager.getSecurityLinkageList(securityLinkageHandler);
    }

    /**
     * Lists constant-temperature rules, then asks each server they belong to for their state. Any
     * load error is rethrown unchecked. A rule whose room is gone, or whose room has no
     * ENVIRONMENT device, is still listed but not queried. Example: two rules on server S in rooms
     * whose first environment devices have addresses m1 and m2 give one map entry S -> [m1, m2],
     * so a single request covers both.
     */
    private DataModifyHandler<List<ConstantTemperature>> constantTemperatureHandler = new DataModifyHandler<List<ConstantTemperature>>() {

        @Override
        public void onResult(List<ConstantTemperature> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, ConstantTemperature.class);
            // Keyed by server string, so all rules of this kind on one server share one
            // ServerLinkageModel and therefore one request.
            Map<String, ServerLinkageModel> map = new HashMap<String, ServerLinkageModel>();
            for (ConstantTemperature temperature : param) {
                Room room = RoomManager.getInstance(getActivity()).getRoomById(temperature.getRoomId());
                if (room == null) {
                    continue;
                }
                // Only the room's first ENVIRONMENT device is used. Its address is the one sent to
                // the server and later matched back by room in TemperatureHttpHandler.
                List<Device> devices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                if (devices.size() == 0) {
                    continue;
                }
                Device device = devices.get(0);
                addServerLinkageToMap(map, temperature.getServerType(), temperature.getServer(), device.getAddr());
            }
            // Sends one request per server with TYPE_TEMPERATURE. TemperatureHttpHandler merges
            // the answers into mMagicList.
            queryServerlinkage(map, TYPE_TEMPERATURE);
        }

    };

    /**
     * Works like the temperature handler: rules are grouped by server using the first ENVIRONMENT
     * device of each rule's room, and the answers go to ConstantsHumidityHttpHandler through
     * TYPE_HUMIDITY.
     */
    private DataModifyHandler<List<ConstantHumidity>> constantHumidityHandler = new DataModifyHandler<List<ConstantHumidity>>() {

        @Override
        public void onResult(List<ConstantHumidity> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, ConstantHumidity.class);
            Map<String, ServerLinkageModel> map = new HashMap<String, ServerLinkageModel>();
            for (ConstantHumidity humidity : param) {
                Room room = RoomManager.getInstance(getActivity()).getRoomById(humidity.getRoomId());
                if (room == null) {
                    continue;
                }
                List<Device> devices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                if (devices.size() == 0) {
                    continue;
                }
                Device device = devices.get(0);
                addServerLinkageToMap(map, humidity.getServerType(), humidity.getServer(), device.getAddr());
            }
            queryServerlinkage(map, TYPE_HUMIDITY);
        }
    };

    /**
     * Night helpers are tied to a PIR device rather than a room, so the address comes from
     * searchDevice on the helper's PIR id. Helpers whose PIR device is not found are listed but
     * not queried.
     */
    private DataModifyHandler<List<NightHelper>> nightHandler = new DataModifyHandler<List<NightHelper>>() {

        @Override
        public void onResult(List<NightHelper> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, NightHelper.class);
            Map<String, ServerLinkageModel> map = new HashMap<String, ServerLinkageModel>();
            for (NightHelper nightHelper : param) {
                Device device = RoomManager.getInstance(getActivity()).searchDevice(nightHelper.getPIRId());
                if (device == null) {
                    continue;
                }
                addServerLinkageToMap(map, nightHelper.getServerType(), nightHelper.getServer(), device.getAddr());
            }
            queryServerlinkage(map, TYPE_NIGHT);
        }
    };

    /**
     * Scene timers are not grouped by device. isEnableQueryMagic under category "time" lets
     * exactly one request through per distinct server string. Each request sends no address list
     * and type 4, the same value as TYPE_TIMER. Example: timers on servers S, S and T send two
     * requests, one for S and one for T. Each answer goes to a SceneTimerHttpHandler built with
     * that server.
     */
    private DataModifyHandler<List<SceneTimer>> sceneTimerHandler = new DataModifyHandler<List<SceneTimer>>() {

        @Override
        public void onResult(List<SceneTimer> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, SceneTimer.class);
            Map<String, List<String>> queryMagicList = new HashMap<String, List<String>>();
            for (SceneTimer sceneTimer : param) {
                boolean isNext = isEnableQueryMagic("time", sceneTimer.getServer(), queryMagicList);
                if (!isNext) {
                    continue;
                }
                RemoteIFTTTConfigServer.getinstance().queryMagicList(sceneTimer.getServerType(), sceneTimer.getServer(),
                        curAccountUserName, null, 4, new SceneTimerHttpHandler(sceneTimer
                                .getServerType(), sceneTimer.getServer()));
            }
        }
    };

    /**
     * Reminders are only listed. No server query is made for them here.
     */
    private DataModifyHandler<List<Reminder>> reminderDataHandler = new DataModifyHandler<List<Reminder>>() {

        @Override
        public void onResult(List<Reminder> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, Reminder.class);
        }
    };

    /**
     * Location scenes are only listed. Their switch state is worked out from their configs in
     * getView.
     */
    private DataModifyHandler<List<LocationScene>> locationSceneHandler = new DataModifyHandler<List<LocationScene>>() {

        @Override
        public void onResult(List<LocationScene> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, LocationScene.class);
        }
    };

    /**
     * PIR linkages are grouped by the address of their PIR device. The answers go to
     * PirLinkageHelperHttpHandler through TYPE_PIR_LINKAGE.
     */
    private DataModifyHandler<List<PirLinkageHelper>> pirLinkageHandler = new DataModifyHandler<List<PirLinkageHelper>>() {

        @Override
        public void onResult(List<PirLinkageHelper> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, PirLinkageHelper.class);
            Map<String, ServerLinkageModel> map = new HashMap<String, ServerLinkageModel>();
            for (PirLinkageHelper pirHelper : param) {
                Device device = RoomManager.getInstance(getActivity()).searchDevice(pirHelper.getPIRId());
                if (device == null) {
                    continue;
                }
                addServerLinkageToMap(map, pirHelper.getServerType(), pirHelper.getServer(), device.getAddr());
            }
            queryServerlinkage(map, TYPE_PIR_LINKAGE);
        }
    };

    /**
     * Environment linkages are grouped by their room's first ENVIRONMENT device, the same lookup
     * as getDeviceByRoomId. The answers go to EnvironmentLinkageHttpHandler, which matches rules
     * back by room and config id.
     */
    private DataModifyHandler<List<EnvironmentLinkage>> environmentLinkageHandler = new DataModifyHandler<List<EnvironmentLinkage>>() {

        @Override
        public void onResult(List<EnvironmentLinkage> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, EnvironmentLinkage.class);
            Map<String, ServerLinkageModel> map = new HashMap<String, ServerLinkageModel>();
            for (EnvironmentLinkage environmentLinkage : param) {
                Room room = RoomManager.getInstance(getActivity()).getRoomById(environmentLinkage.getRoomId());
                if (room == null) {
                    continue;
                }
                List<Device> devices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                if (devices.size() == 0) {
                    continue;
                }
                Device device = devices.get(0);
                addServerLinkageToMap(map, environmentLinkage.getServerType(), environmentLinkage.getServer(), device.getAddr());
            }
            queryServerlinkage(map, TYPE_ENVIRONMENT_LINKAGE);
        }
    };
    /**
     * Security linkages are grouped by the address of the device named by getSecurityId. The
     * answers go to SecurityLinkageHttpHandler through TYPE_SECURITY_LINKAGE.
     */
    private DataModifyHandler<List<SecurityLinkage>> securityLinkageHandler = new DataModifyHandler<List<SecurityLinkage>>() {

        @Override
        public void onResult(List<SecurityLinkage> param, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            addData(param, SecurityLinkage.class);
            Map<String, ServerLinkageModel> map = new HashMap<String, ServerLinkageModel>();
            for (SecurityLinkage securityLinkage : param) {
                Device device = RoomManager.getInstance(getActivity()).searchDevice(securityLinkage.getSecurityId());
                if (device == null) {
                    continue;
                }
                addServerLinkageToMap(map, securityLinkage.getServerType(), securityLinkage.getServer(), device.getAddr());
            }
            queryServerlinkage(map, TYPE_SECURITY_LINKAGE);
        }
    };

    /**
     * Undoes each registration made in onActivityCreated: the lock listener is cleared, the scene
     * and room listeners are removed, and the receiver is unregistered from the host activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        smartLockLinkageMagicControl.setLockLinkageListener(null);
        SceneManager.getInstance(getActivity()).removeSceneManagerListener(this);
        RoomManager.getInstance(getActivity()).removeRoomManagerListener(this);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Hides the whole fragment view when the host marks it as not visible, and shows it again when
     * it becomes visible. getView is null before onCreateView, so early calls only update the menu
     * flag.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The header is inflated with no parent because it is not attached here; the adapter returns
     * it as row 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMagicHead = inflater.inflate(R.layout.widget_magic_head, null);
        return inflater.inflate(R.layout.fragment_magic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View titleView = view.findViewById(R.id.rel_title);
        // This page is a top-level tab, so the shared title bar's back and edit buttons are hidden
        // but keep their space.
        titleView.findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);
        titleView.findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        ((TextView) titleView.findViewById(R.id.title)).setText(R.string.magic_stick);
        // each magic entry in the header takes a quarter of the screen width
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // One LayoutParams object is shared by every header button, so they all get the same
        // quarter-screen width and full height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels / 4,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Every header button routes to this fragment's onClick, which tells them apart by view
        // id.
        StatusButton btn = (StatusButton) mMagicHead.findViewById(R.id.magic_notification);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.magic_loc);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.magic_temperature);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.magic_scene_timer);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.magic_night_helper);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.magic_humidity);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.magic_lock_action);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.magic_pir_linkage);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.magic_environment_helper);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        btn = (StatusButton) mMagicHead.findViewById(R.id.security_linkage);
        btn.setOnClickListener(this);
        btn.setLayoutParams(lp);
        final ImageView leftIv = (ImageView) mMagicHead.findViewById(R.id.left_iv);
        final ImageView rightIv = (ImageView) mMagicHead.findViewById(R.id.right_iv);
        // The scroll starts at x = 0, so only the right arrow is shown until the user scrolls.
        leftIv.setVisibility(View.GONE);
        rightIv.setVisibility(View.VISIBLE);
        MyHorizontalScrollView scrollView = (MyHorizontalScrollView) mMagicHead.findViewById(R.id.scroll_view);
        scrollView.setScrollViewListener(new MyHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
                // w is the largest possible scroll offset: the content width minus the visible
                // width. Example: content 1200 px wide in a 720 px view gives w = 480. At l = 0
                // only the right arrow shows, at l = 480 only the left arrow, and in between both
                // show.
                int w = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getMeasuredWidth();
                GLog.i("    x:" + l + "  y:" + t + "   oldx:" + oldl + "    oldy:" + oldt + "  maxScrollX:" + w);
                if (l == 0) {
                    leftIv.setVisibility(View.GONE);
                    rightIv.setVisibility(View.VISIBLE);
                } else if (l == w) {
                    rightIv.setVisibility(View.GONE);
                    leftIv.setVisibility(View.VISIBLE);
                } else {
                    leftIv.setVisibility(View.VISIBLE);
                    rightIv.setVisibility(View.VISIBLE);
                }
            }
        });
        mListView = (PullToRefreshListView) view.findViewById(R.id.magic_list);
        // The adapter must be created here, after the activity exists, because its constructor
        // reads the screen size through getActivity().
        mAdapter = new MagicAdapter();
        mListView.setAdapter(mAdapter);
        mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
        mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));
        mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refreshing));

        // A pull starts a full reload and a one-second timer. The spinner closes when the timer
        // ends, whether or not the server answers have arrived; those answers refresh the rows
        // later through the handlers.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Waits about one second off the main thread, then ends the pull-to-refresh animation in
     * onPostExecute on the UI thread. An interrupt only cuts the wait short.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Maps the clicked header button to an add request code. Only temperature, notification, timer
     * and location have one; the other buttons send code 0. The add screen always receives the
     * clicked view id as the "id" extra, so it can tell which button was tapped.
     */
    @Override
    public void onClick(View view) {
        int resutCode = 0;
        switch (view.getId()) {
            case R.id.magic_temperature:
                resutCode = REQUEST_ADD_TEMPERATURE;
                break;
            case R.id.magic_notification:
                resutCode = REQUEST_ADD_NOTIFICATION;
                break;
            case R.id.magic_scene_timer:
                resutCode = REQUEST_ADD_TIMER;
                break;
            case R.id.magic_loc:
                resutCode = REQUEST_ADD_LOCATION;
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.putExtra("id", view.getId());
        ActivityManager.gotoActivityForResult(MagicListFragment.this, "ACTIVITY_ADD_MAGIC", intent, resutCode);
    }

    @Override
    public void didAddScene(Scene scene) {
    }

    @Override
    public void didUpdateScene(Scene scene) {
    }

    /**
     * Drops scene timers whose scene was just removed; other rule kinds that refer to that scene
     * are left as they are. Removing inside the loop works because the loop walks a snapshot of
     * the copy-on-write list. The adapter update is posted to the UI thread only while the
     * fragment is attached.
     */
    @Override
    public void didRemoveScene(final Scene scene) {
        synchronized (mMagicList) {
            for (BaseModel data : mMagicList) {
                if (data instanceof SceneTimer) {
                    SceneTimer sceneTimer = (SceneTimer) data;
                    if (sceneTimer.getSceneId() == scene.getId()) {
                        mMagicList.remove(data);
                    }
                }
            }
        }
        Activity act = getActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }
    }

    @Override
    public void didAddSceneAction(Scene scene, SceneAction sceneAction) {
    }

    @Override
    public void didRemoveSceneAction(Scene scene, SceneAction sceneAction) {
    }

    /**
     * Drops constant-temperature and constant-humidity rules that belonged to the removed room.
     * Their rows read the room without a null check. The adapter is refreshed only when at least
     * one entry was removed.
     */
    @Override
    public void didRemoveRoom(Room room) {
        boolean needReflesh = false;
        for (BaseModel data : mMagicList) {
            if (data instanceof ConstantTemperature) {
                ConstantTemperature temperature = (ConstantTemperature) data;
                if (temperature.getRoomId() != room.getId()) {
                    continue;
                }
                mMagicList.remove(data);
                needReflesh = true;
            } else if (data instanceof ConstantHumidity) {
                ConstantHumidity humidity = (ConstantHumidity) data;
                if (humidity.getRoomId() != room.getId()) {
                    continue;
                }
                mMagicList.remove(data);
                needReflesh = true;
            }
        }
        if (needReflesh) {
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }
    }

    /**
     * Posts the runnable to the UI thread of the host activity. When the fragment is detached and
     * getActivity() returns null, the runnable is dropped without running.
     */
    private void runOnUIThread(Runnable run) {
        Activity act = getActivity();
        if (act != null) {
            act.runOnUiThread(run);
        }
    }

    @Override
    public void didAddRoom(Room room) {
    }

    @Override
    public void didUpdateRoom(Room room) {
    }

    /**
     * A removed or updated device can change the addresses used in server queries and the names
     * shown in rows, so the whole list is reloaded. A null device does nothing.
     */
    @Override
    public void didRemoveDevice(Room room, Device device) {
        if (device != null) {
            loadData();
        }

    }

    @Override
    public void didAddRoomDevice(Room room, Device device) {

    }

    @Override
    public void didUpdateDevice(Room room, Device device) {
        if (device != null) {
            loadData();
        }

    }

    /**
     * Reloads every rule kind when a Device message is delivered to this method.
     */
    public void onEventMainThread(Device message) {
        GLog.i(TAG, "-----recieve------" + message.getDevicetype());
        if (message != null) {
            loadData();
        }

    }

    /**
     * Only the result code matters here: RESULT_ADD or RESULT_UPDATE from any opened screen
     * reloads all rules, and any other result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_ADD:
            case RESULT_UPDATE:
                loadData();
                break;
        }
    }

    /**
     * Returns the first ENVIRONMENT device of the linkage's room, or null when the room is missing
     * or has none. The switch, delete and row-rendering paths for environment linkages use this
     * same lookup.
     */
    private Device getDeviceByRoomId(EnvironmentLinkage environmentLinkage) {
        Room room = RoomManager.getInstance(getActivity()).getRoomById(environmentLinkage
                .getRoomId());
        if (room != null) {
            List<Device> devices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
            if (devices.size() > 0) {
                Device environmentDevice = devices.get(0);
                return environmentDevice;
            }
        }
        return null;
    }

    /**
     * Opens the editor for the tapped row. The row's tag is its index into mMagicList, and the
     * rule object travels as an Intent extra under a key named for its kind. Each kind opens its
     * own activity key with a request code, but onActivityResult reloads whatever comes back.
     */
    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The tag was set in getView to the row position minus the header row. That index is
            // valid here because the adapter's list is always a copy of mMagicList in the same
            // order.
            BaseModel data = mMagicList.get(Integer.parseInt(view.getTag().toString()));
            if (data instanceof Reminder) {
                intent.putExtra("reminder", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_NOTIFICATION", intent, REQUEST_NOTIFICATION);
            } else if (data instanceof LocationScene) {
                intent.putExtra("locationScene", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_LOCATION_SCENE", intent, REQUEST_LOCATION);
            } else if (data instanceof SceneTimer) {
                intent.putExtra("sceneTimer", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_SCENE_TIMER", intent, REQUEST_TIMER);
            } else if (data instanceof ConstantTemperature) {
                intent.putExtra("constantTemperature", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_CONSTANT_TEMPERATURE", intent, REQUEST_TEMPERATURE);
            } else if (data instanceof NightHelper) {
                intent.putExtra("nightHelper", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_NIGHT_HELPER", intent, REQUEST_NIGHT);
            } else if (data instanceof ConstantHumidity) {
                intent.putExtra("constantHumidity", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_CONSTANT_HUMIDITY", intent, REQUEST_HUMIDITY);
            } else if (data instanceof SmartLockMagicHelper) {
                intent.putExtra("smartLockHelper", data);
                // Lock helpers also send their type separately, so the lock screen can tell
                // opening rules from security rules without reading the helper.
                intent.putExtra("lock_linkage_type", ((SmartLockMagicHelper) data).getType());
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_LOCK_OPENED_MAGIC", intent, REQUEST_LOCK_OPEN);
            } else if (data instanceof PirLinkageHelper) {
                intent.putExtra("pirLinkage", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_PIR_LINKAGER_MAGIC", intent, REQUEST_PIR_LINKAGE);
            } else if (data instanceof EnvironmentLinkage) {
                intent.putExtra("environmentLinkage", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC", intent,
                        REQUEST_ENVIRONMENT_LINKAGE);
            } else if (data instanceof SecurityLinkage) {
                intent.putExtra("securityLinkage", data);
                ActivityManager.gotoActivityForResult(MagicListFragment.this,
                        "ACTIVITY_SECURITY_LINKAGER_MAGIC", intent,
                        REQUEST_ENVIRONMENT_LINKAGE);
            }
        }
    }

    /**
     * Turns a row switch into a status change: 1 when checked, 2 when unchecked, the same mapping
     * getView uses to set the switch. Each branch saves the rule locally first and then, when the
     * linked device can be found, calls switchMagic with a per-kind type number. The server's
     * answer goes to httpHandler.
     */
    private class SwitchListener implements Switch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(Switch switchComponent, boolean isChecked) {
            BaseModel data = mMagicList.get(Integer.parseInt(switchComponent.getTag().toString()));
            if (data instanceof Reminder) {
                Reminder reminder = (Reminder) data;
                // Reminder status is only saved locally; no server call is made for it.
                reminder.setStatus(isChecked ? 1 : 2);
                mMagicManager.updateReminder(reminder, null);
            } else if (data instanceof LocationScene) {
                LocationScene scene = ((LocationScene) data);
                // Location scenes are switched through the model's own turnOn and turnOff with no
                // callback, instead of setting a status here.
                if (isChecked)
                    scene.turnOn(getActivity(), null);
                else
                    scene.turnOff(getActivity(), null);
            } else if (data instanceof SceneTimer) {
                final SceneTimer sceneTimer = (SceneTimer) data;
                sceneTimer.setStatus(isChecked ? 1 : 2);
                mMagicManager.updateSceneTimer(sceneTimer, null);
                // Scene timers send the timer id, as text, where other kinds send a device
                // address, together with type 4.
                RemoteIFTTTConfigServer.getinstance().switchMagic(sceneTimer.getServerType(), sceneTimer.getServer(), curAccountUserName,
                        sceneTimer.getId() + "", 4, sceneTimer.getStatus(), httpHandler);
            } else if (data instanceof ConstantTemperature) {
                final ConstantTemperature temperature = (ConstantTemperature) data;
                temperature.setStatus(isChecked ? 1 : 2);
                mMagicManager.updateConstantTemperature(temperature, null);
                // The server call for temperature needs the address of the room's first
                // ENVIRONMENT device. If the room or that device is missing, the status changes
                // locally with no message.
                Room room = RoomManager.getInstance(getActivity()).getRoomById(temperature.getRoomId());
                if (room != null) {
                    List<Device> devices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                    if (devices.size() > 0) {
                        RemoteIFTTTConfigServer.getinstance().switchMagic(temperature.getServerType(), temperature.getServer(), curAccountUserName,
                                devices.get(0).getAddr(), 1, temperature.getStatus(), httpHandler);
                    }
                }
            } else if (data instanceof NightHelper) {
                final NightHelper nightHelper = (NightHelper) data;
                nightHelper.setStatus(isChecked ? 1 : 2);
                mMagicManager.addorUpdateNightHelper(nightHelper, null, null);
                Device pirDevice = RoomManager.getInstance(getActivity()).searchDevice(
                        nightHelper.getPIRId());
                if (pirDevice != null) {
                    // Night helpers send their PIR device's address and type 3. A missing PIR
                    // device skips the server call silently.
                    RemoteIFTTTConfigServer.getinstance().switchMagic(nightHelper.getServerType(), nightHelper.getServer(), curAccountUserName,
                            pirDevice.getAddr(), 3, nightHelper.getStatus(), httpHandler);
                }
            } else if (data instanceof ConstantHumidity) {
                final ConstantHumidity humidity = (ConstantHumidity) data;
                humidity.setStatus(isChecked ? 1 : 2);
                mMagicManager.addOrUpdateConstantHumidity(humidity, null, null);
                Room room = RoomManager.getInstance(getActivity()).getRoomById(humidity.getRoomId());
                if (room != null) {
                    List<Device> devices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                    if (devices.size() > 0) {
                        // Humidity sends the room's first ENVIRONMENT device address with type 2,
                        // and skips the server call if that device is missing.
                        RemoteIFTTTConfigServer.getinstance().switchMagic(humidity.getServerType(), humidity.getServer(), curAccountUserName,
                                devices.get(0).getAddr(), 2, humidity.getStatus(), httpHandler);
                    }
                }
            } else if (data instanceof SmartLockMagicHelper) {
                final SmartLockMagicHelper smartLockMagicHelper = (SmartLockMagicHelper) data;
                smartLockMagicHelper.setStatus(isChecked ? 1 : 2);
                mMagicManager.addorUpdateSmartLockMagicHelper(smartLockMagicHelper, null, null);
                Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
                if (device != null) {
                    // Lock helpers send their own type rather than a fixed number, plus their
                    // service id, so a rule stored under any of the four lock types is switched as
                    // that type.
                    RemoteIFTTTConfigServer.getinstance().switchMagic(smartLockMagicHelper.getServerType(), smartLockMagicHelper.getServer(), curAccountUserName,
                            device.getAddr(), smartLockMagicHelper.getType(), smartLockMagicHelper.getStatus(), smartLockMagicHelper.getServiceId(), httpHandler);
                }
            } else if (data instanceof PirLinkageHelper) {
                final PirLinkageHelper pirLinkageHelper = (PirLinkageHelper) data;
                pirLinkageHelper.setStatus(isChecked ? 1 : 2);
                mMagicManager.addOrUpdatePirLinkageHelper(pirLinkageHelper, null);
                Device device = RoomManager.getInstance(getActivity()).searchDevice(pirLinkageHelper.getPIRId());
                if (device != null) {
                    // PIR linkages send the PIR device's address with type 7. Their config id is
                    // not sent.
                    RemoteIFTTTConfigServer.getinstance().switchMagic(pirLinkageHelper.getServerType(), pirLinkageHelper.getServer(), curAccountUserName,
                            device.getAddr(), 7, pirLinkageHelper.getStatus(), httpHandler);
                }
            } else if (data instanceof EnvironmentLinkage) {
                final EnvironmentLinkage environmentLinkage = (EnvironmentLinkage) data;
                environmentLinkage.setStatus(isChecked ? 1 : 2);
                mMagicManager.addOrUpdateEnvironmentLinkage(environmentLinkage, null);
                // Environment linkages also send their config id. When the room has no ENVIRONMENT
                // device, a toast says so, but the new status has already been saved locally.
                Device device = getDeviceByRoomId(environmentLinkage);
                if (device != null) {
                    RemoteIFTTTConfigServer.getinstance().switchMagic(environmentLinkage.getServerType(),
                            environmentLinkage.getServer(), curAccountUserName,
                            device.getAddr(), 8,
                            environmentLinkage.getStatus(), environmentLinkage.getConfigId(), httpHandler);
                } else {
                    SystemUtil.toast(getActivity(), getString(R.string.envir_magic_room_no_device), Toast.LENGTH_SHORT);
                }
            } else if (data instanceof SecurityLinkage) {
                final SecurityLinkage securityLinkage = (SecurityLinkage) data;
                securityLinkage.setStatus(isChecked ? 1 : 2);
                mMagicManager.addOrUpdateSecurityLinkage(securityLinkage, null);
                Device device = RoomManager.getInstance(getActivity()).searchDevice(securityLinkage.getSecurityId());
                if (device != null) {
                    // Security linkages send the security device's address, type 11 and their
                    // config id, and show the same no-device toast when that device is missing.
                    RemoteIFTTTConfigServer.getinstance().switchMagic(securityLinkage.getServerType(),
                            securityLinkage.getServer(), curAccountUserName,
                            device.getAddr(), 11,
                            securityLinkage.getStatus(), securityLinkage.getConfigId(), httpHandler);
                } else {
                    SystemUtil.toast(getActivity(), getString(R.string.envir_magic_room_no_device), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the row's rule. Reminders and location scenes are
     * deleted locally at once. The other kinds first tell the server, either with a delete call or
     * by switching the rule off with status 2, when the linked device is known. On success the
     * local copy is deleted and the row removed after a 300 ms pause. On failure the local copy
     * stays unless the rule's own server cannot be found locally.
     */
    private class DeleteListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            final ConfirmWaitDialog dialog = new ConfirmWaitDialog(getActivity(), getResources().getString(R.string.confirm_delete), getResources().getString(R.string.deleting), new ConfirmWaitDialog.OnConfirmWaitDialogListener() {

                @Override
                public void confirm(final ConfirmWaitDialog dialog) {
                    // The index is read once, when the user confirms. The paths that finish in an
                    // HTTP callback remove the rule by object, because other handlers may reorder
                    // mMagicList while the request is running. The paths that finish at once
                    // remove it by this index.
                    final int index = Integer.parseInt(v.getTag().toString());
                    BaseModel data = mMagicList.get(index);
                    // Reminders and location scenes have no server call here, so they are deleted,
                    // removed and refreshed right away, and the dialog is closed directly.
                    if (data instanceof Reminder) {
                        mMagicManager.deleteReminder((Reminder) data, null);
                        mMagicList.remove(index);
                        mAdapter.setData(mMagicList);
                        dialog.dismiss();
                    } else if (data instanceof LocationScene) {
                        mMagicManager.deleteLocationScene((LocationScene) data, null);
                        mMagicList.remove(index);
                        mAdapter.setData(mMagicList);
                        dialog.dismiss();
                    } else if (data instanceof SceneTimer) {
                        final SceneTimer sceneTimer = (SceneTimer) data;
                        // Scene timers are deleted on the server by timer id; no device lookup is
                        // needed first.
                        RemoteIFTTTConfigServer.getinstance().deleteSceneTimer(sceneTimer.getServerType(), sceneTimer.getServer(),
                                curAccountUserName, sceneTimer.getId(), new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, String content) {
                                        mMagicManager.deleteSceneTimer(sceneTimer, null);
                                        mMagicList.remove(sceneTimer);
                                        try {
                                            // The 300 ms pause runs on the callback's thread
                                            // before the dialog closes, so the deleting state
                                            // stays visible for at least that long.
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        runOnUIThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                mAdapter.setData(mMagicList);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // For server type 1 the rule's server string is looked up
                                        // with searchDevice. If no such device exists locally, the
                                        // timer is deleted locally even though the server call
                                        // failed. The failure toast and dialog close below run in
                                        // every case.
                                        if (sceneTimer.getServerType() == 1) {
                                            Device device = RoomManager.getInstance(getActivity()).searchDevice(sceneTimer.getServer());
                                            if (device == null) {
                                                mMagicManager.deleteSceneTimer(sceneTimer, null);
                                                mMagicList.remove(sceneTimer);
                                                runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mAdapter.setData(mMagicList);
                                                    }
                                                });
                                            }
                                        }
                                        // The toast is shown even when the rule was just removed
                                        // locally by the branch above.
                                        SystemUtil.toast(getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                        runOnUIThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                });
                    } else if (data instanceof ConstantTemperature) {
                        // Temperature rules are not deleted on the server. They are switched off
                        // there with type 1 and status 2, and the local rule is deleted only after
                        // that call succeeds.
                        final ConstantTemperature temperature = (ConstantTemperature) data;
                        Room room = RoomManager.getInstance(getActivity()).getRoomById(temperature.getRoomId());
                        if (room != null) {
                            List<Device> devices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                            if (devices.size() > 0) {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(temperature.getServerType(), temperature.getServer(), curAccountUserName,
                                        devices.get(0).getAddr(), 1, 2, new AsyncHttpResponseHandler() {

                                            @Override
                                            public void onSuccess(int statusCode, String content) {
                                                mMagicManager.deleteConstantTemperature(temperature, null);
                                                mMagicList.remove(temperature);
                                                try {
                                                    Thread.sleep(300);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                runOnUIThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                        mAdapter.setData(mMagicList);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(Throwable error, String content) {
                                                try {
                                                    Thread.sleep(300);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                // Same rule as for timers: when the server named by
                                                // a type-1 rule is not a known device, the failed
                                                // server call still leads to a local delete.
                                                if (temperature.getServerType() == 1) {
                                                    Device device = RoomManager.getInstance(getActivity()).searchDevice(temperature.getServer());
                                                    if (device == null) {
                                                        mMagicManager.deleteConstantTemperature(temperature, null);
                                                        mMagicList.remove(temperature);
                                                        runOnUIThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mAdapter.setData(mMagicList);
                                                            }
                                                        });
                                                    }
                                                }
                                                SystemUtil.toast(getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                                runOnUIThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                // The room has no ENVIRONMENT device, so there is nothing to tell
                                // the server. The rule is deleted locally, and the dialog is
                                // closed after the same 300 ms pause.
                                mMagicManager.deleteConstantTemperature(temperature, null);
                                mMagicList.remove(index);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUIThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        mAdapter.setData(mMagicList);
                                    }
                                });
                            }
                        } else {
                            // The room itself is gone, so the rule is deleted locally and the
                            // dialog closed with no pause.
                            mMagicManager.deleteConstantTemperature(temperature, null);
                            mMagicList.remove(index);
                            mAdapter.setData(mMagicList);
                            dialog.dismiss();
                        }
                    } else if (data instanceof NightHelper) {
                        // Night helpers are switched off on the server through their PIR device
                        // with type 3 and status 2. Without that device the rule is deleted
                        // locally at once.
                        final NightHelper nightHelper = (NightHelper) data;
                        Device pirDevice = RoomManager.getInstance(getActivity()).searchDevice(nightHelper.getPIRId());
                        if (pirDevice != null) {
                            RemoteIFTTTConfigServer.getinstance().switchMagic(nightHelper.getServerType(), nightHelper.getServer(),
                                    curAccountUserName, pirDevice.getAddr(), 3, 2, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            mMagicManager.deleteNightHelper(nightHelper, null);
                                            mMagicList.remove(nightHelper);
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    mAdapter.setData(mMagicList);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // A failed switch-off still removes the night helper
                                            // locally when its type-1 server is not a known
                                            // device.
                                            if (nightHelper.getServerType() == 1) {
                                                Device device = RoomManager.getInstance(getActivity()).searchDevice(nightHelper.getServer());
                                                if (device == null) {
                                                    mMagicManager.deleteNightHelper(nightHelper, null);
                                                    mMagicList.remove(nightHelper);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });
                                                }
                                            }
                                            SystemUtil.toast(getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            mMagicManager.deleteNightHelper(nightHelper, null);
                            mMagicList.remove(index);
                            mAdapter.setData(mMagicList);
                            dialog.dismiss();
                        }
                    } else if (data instanceof ConstantHumidity) {
                        // Humidity rules are switched off on the server with type 2 and status 2
                        // through the room's first ENVIRONMENT device, in the same way as
                        // temperature.
                        final ConstantHumidity humidity = (ConstantHumidity) data;
                        Room room = RoomManager.getInstance(getActivity()).getRoomById(humidity.getRoomId());
                        if (room != null) {
                            List<Device> devices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                            if (devices.size() > 0) {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(humidity.getServerType(),
                                        humidity.getServer(), curAccountUserName, devices.get(0)
                                                .getAddr(), 2, 2, new AsyncHttpResponseHandler() {

                                            @Override
                                            public void onSuccess(int statusCode, String content) {
                                                mMagicManager.deleteConstantHumidity(humidity, null);
                                                mMagicList.remove(humidity);
                                                try {
                                                    Thread.sleep(300);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                runOnUIThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                        mAdapter.setData(mMagicList);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(Throwable error, String content) {
                                                try {
                                                    Thread.sleep(300);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                if (humidity.getServerType() == 1) {
                                                    Device device = RoomManager.getInstance(getActivity()).searchDevice(humidity.getServer());
                                                    if (device == null) {
                                                        mMagicManager.deleteConstantHumidity(humidity, null);
                                                        mMagicList.remove(humidity);
                                                        runOnUIThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mAdapter.setData(mMagicList);
                                                            }
                                                        });
                                                    }
                                                }
                                                SystemUtil.toast(getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                                runOnUIThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                // No ENVIRONMENT device in the room: the rule is deleted locally
                                // with no pause, unlike the matching temperature branch.
                                mMagicManager.deleteConstantHumidity(humidity, null);
                                mMagicList.remove(index);
                                mAdapter.setData(mMagicList);
                                dialog.dismiss();
                            }
                        } else {
                            // The room is gone, so the rule is deleted locally after a 300 ms
                            // pause and the refresh is posted to the UI thread.
                            mMagicManager.deleteConstantHumidity(humidity, null);
                            mMagicList.remove(index);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUIThread(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    mAdapter.setData(mMagicList);
                                }
                            });
                        }
                    } else if (data instanceof SmartLockMagicHelper) {
                        // Lock helpers are deleted on the server with deleteCustomMagic, keyed by
                        // the lock's address, the helper's type and its service id. A lock that is
                        // no longer found leads to a local-only delete.
                        final SmartLockMagicHelper smartLockMagicHelper = (SmartLockMagicHelper) data;
                        Device lockDevice = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
                        if (lockDevice != null) {
                            RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(smartLockMagicHelper.getServerType(), smartLockMagicHelper.getServer(),
                                    curAccountUserName, lockDevice.getAddr(), smartLockMagicHelper.getType(),
                                    smartLockMagicHelper.getServiceId(), 0, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            mMagicManager.deleteSmartLockMagicHelper(smartLockMagicHelper, null);
                                            mMagicList.remove(smartLockMagicHelper);
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    mAdapter.setData(mMagicList);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // A failed lock delete still removes the helper
                                            // locally when its type-1 server is not a known
                                            // device.
                                            if (smartLockMagicHelper.getServerType() == 1) {
                                                Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getServer());
                                                if (device == null) {
                                                    mMagicManager.deleteSmartLockMagicHelper(smartLockMagicHelper, null);
                                                    mMagicList.remove(smartLockMagicHelper);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });
                                                }
                                            }
                                            SystemUtil.toast(getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            mMagicManager.deleteSmartLockMagicHelper(smartLockMagicHelper, null);
                            mMagicList.remove(index);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUIThread(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    mAdapter.setData(mMagicList);
                                }
                            });
                        }
                    } else if (data instanceof PirLinkageHelper) {
                        // PIR linkages are switched off on the server with type 7 and status 2
                        // through their PIR device, rather than deleted. Without that device the
                        // rule is deleted locally at once.
                        final PirLinkageHelper pirLinkageHelper = (PirLinkageHelper) data;
                        Device pirDevice = RoomManager.getInstance(getActivity()).searchDevice(pirLinkageHelper.getPIRId());
                        if (pirDevice != null) {
                            RemoteIFTTTConfigServer.getinstance().switchMagic(pirLinkageHelper.getServerType(), pirLinkageHelper.getServer(),
                                    curAccountUserName, pirDevice.getAddr(), 7, 2, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            mMagicManager.deletePirLinkageHelper(pirLinkageHelper, null);
                                            mMagicList.remove(pirLinkageHelper);
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    mAdapter.setData(mMagicList);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            if (pirLinkageHelper.getServerType() == 1) {
                                                Device device = RoomManager.getInstance(getActivity()).searchDevice(pirLinkageHelper.getServer());
                                                if (device == null) {
                                                    mMagicManager.deletePirLinkageHelper(pirLinkageHelper, null);
                                                    mMagicList.remove(pirLinkageHelper);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });
                                                }
                                            }
                                            SystemUtil.toast(getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            mMagicManager.deletePirLinkageHelper(pirLinkageHelper, null);
                            mMagicList.remove(index);
                            mAdapter.setData(mMagicList);
                            dialog.dismiss();
                        }
                    } else if (data instanceof EnvironmentLinkage) {
                        // Environment linkages are deleted on the server with deleteCustomMagic,
                        // type 8 and their config id, using the room's first ENVIRONMENT device.
                        final EnvironmentLinkage environmentLinkage = (EnvironmentLinkage) data;
                        Device device = getDeviceByRoomId(environmentLinkage);
                        if (device != null) {
                            RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(environmentLinkage.getServerType(), environmentLinkage.getServer(),
                                    curAccountUserName, device.getAddr(), 8, environmentLinkage.getConfigId(), 0, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            mMagicManager.deleteEnvironmentLinkage(environmentLinkage, null);
                                            mMagicList.remove(environmentLinkage);
                                            GLog.i("olife----idx:" + index);
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    mAdapter.setData(mMagicList);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // When the linkage's type-1 server is not a known
                                            // device, a failed delete still removes the local
                                            // copy.
                                            if (environmentLinkage.getServerType() == 1) {
                                                Device device = RoomManager.getInstance(getActivity()).searchDevice(environmentLinkage.getServer());
                                                if (device == null) {
                                                    mMagicManager.deleteEnvironmentLinkage(environmentLinkage, null);
                                                    mMagicList.remove(environmentLinkage);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });
                                                }
                                            }
                                            SystemUtil.toast(getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            // No ENVIRONMENT device is found for the linkage's room, so it is
                            // deleted locally after the 300 ms pause.
                            mMagicManager.deleteEnvironmentLinkage(environmentLinkage, null);
                            mMagicList.remove(index);
                            GLog.i("olife----idx:" + index);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUIThread(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    mAdapter.setData(mMagicList);
                                }
                            });
                        }
                    } else if (data instanceof SecurityLinkage) {
                        // Security linkages are deleted on the server with deleteCustomMagic, type
                        // 11 and their config id, using the address of their security device.
                        final SecurityLinkage securityLinkage = (SecurityLinkage) data;
                        Device device = RoomManager.getInstance(getActivity()).searchDevice(securityLinkage.getSecurityId());
                        if (device != null) {
                            RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(securityLinkage.getServerType(), securityLinkage.getServer(),
                                    curAccountUserName, device.getAddr(), 11, securityLinkage.getConfigId(), 0, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            mMagicManager.deleteSecurityLinkage(securityLinkage, null);
                                            mMagicList.remove(securityLinkage);
                                            GLog.i("olife----idx:" + index);
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    mAdapter.setData(mMagicList);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // When the linkage's type-1 server is not a known
                                            // device, a failed delete still removes the local
                                            // copy.
                                            if (securityLinkage.getServerType() == 1) {
                                                Device device = RoomManager.getInstance(getActivity()).searchDevice(securityLinkage.getServer());
                                                if (device == null) {
                                                    mMagicManager.deleteSecurityLinkage(securityLinkage, null);
                                                    mMagicList.remove(securityLinkage);
                                                    runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mAdapter.setData(mMagicList);
                                                        }
                                                    });
                                                }
                                            }
                                            SystemUtil.toast(getActivity(), R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                            runOnUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            // No security device is found, so the linkage is deleted locally after
                            // the 300 ms pause.
                            mMagicManager.deleteSecurityLinkage(securityLinkage, null);
                            mMagicList.remove(index);
                            GLog.i("olife----idx:" + index);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUIThread(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    mAdapter.setData(mMagicList);
                                }
                            });
                        }
                    }
                }

                // Cancelling leaves the rule and the list unchanged.
                @Override
                public void cancel(ConfirmWaitDialog dialog) {
                }
            }, R.style.dialog, mScreenWidth);

            // show is posted to the UI thread, and the dialog is not shown when the fragment is
            // detached.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    /**
     * Returns "" when the scene is unknown. Names starting with "ixdelor_" are resource names and
     * are looked up as localized strings.
     */
    public static String getSceneNameById(Context context, int sceneId) {
        Scene scene = SceneManager.getInstance(context).getSceneById(sceneId);
        String sceneName = "";
        if (scene != null) {
            sceneName = scene.getName();
            if (sceneName.startsWith("ixdelor_")) {
                sceneName = SystemUtil.getStringByName(context, sceneName);
            }
        }
        return sceneName;
    }

    /**
     * Scans every scene and keeps the last index whose id matches, or -1 when none does. Example:
     * scene ids [5, 8, 3] with sceneId 8 give 1; sceneId 9 gives -1.
     */
    public static int getSceneIndexById(Context context, int sceneId) {
        List<Scene> sceneList = SceneManager.getInstance(context).getScenes();
        int idx = -1;
        for (int i = 0; i < sceneList.size(); i++) {
            if (sceneList.get(i).getId() == sceneId)
                idx = i;
        }
        return idx;
    }

    /**
     * Returns the id of the scene at the given position, or 0 when the index is negative or there
     * are no scenes. The loop reads the same element on each pass, so a non-negative index must be
     * below the scene count. Example: index 1 over ids [5, 8, 3] gives 8, and index -1 gives 0.
     */
    public static int getSceneIdByIndex(Context context, int index) {
        int sceneId = 0;
        if (index >= 0) {
            List<Scene> sceneList = SceneManager.getInstance(context).getScenes();
            for (int i = 0; i < sceneList.size(); i++) {
                sceneId = sceneList.get(index).getId();
            }
        }
        return sceneId;
    }

    /**
     * Replaces every entry of one exact class with the new list, then restores kind order. The
     * method is synchronized on the fragment, so two results arriving together cannot interleave
     * their remove, add and sort steps. Example: the list holds [t0, h0] and a temperature result
     * [t1] arrives; removeData leaves [h0], addAll gives [h0, t1], and sortList gives [t1, h0]. A
     * null list skips the replacement, but the adapter is still refreshed.
     */
    private synchronized void addData(List<? extends BaseModel> data, Class clazz) {
        if (data != null && data.size() >= 0) {
            removeData(clazz);
            mMagicList.addAll(data);
            sortList(mMagicList);
        }
        // The adapter copy is refreshed on the UI thread, because this method runs on the thread
        // that delivered the manager's result.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setData(mMagicList);
            }
        });
    }

    /**
     * Rebuilds mMagicList in a fixed kind order: temperature, humidity, timers, night helpers,
     * reminders, location scenes, locks, PIR, environment, then security. Order within each kind
     * is kept. Matching uses exact getClass equality, so an object of any other class, a subclass
     * included, is dropped. The parameter is only read; the result is always written to
     * mMagicList.
     */
    private void sortList(List<BaseModel> data) {
        List<BaseModel> temperatureList = new ArrayList<BaseModel>();
        List<BaseModel> humidityList = new ArrayList<BaseModel>();
        List<BaseModel> timerList = new ArrayList<BaseModel>();
        List<BaseModel> nightList = new ArrayList<BaseModel>();
        List<BaseModel> reminderList = new ArrayList<BaseModel>();
        List<BaseModel> locationSceneList = new ArrayList<BaseModel>();
        List<BaseModel> lockOpenList = new ArrayList<BaseModel>();
        List<BaseModel> pirLinkageList = new ArrayList<BaseModel>();
        List<BaseModel> environmentList = new ArrayList<BaseModel>();
        List<BaseModel> securityList = new ArrayList<BaseModel>();
        for (BaseModel object : data) {
            if (object.getClass().equals(ConstantTemperature.class)) {
                temperatureList.add(object);
            } else if (object.getClass().equals(ConstantHumidity.class)) {
                humidityList.add(object);
            } else if (object.getClass().equals(SceneTimer.class)) {
                timerList.add(object);
            } else if (object.getClass().equals(NightHelper.class)) {
                nightList.add(object);
            } else if (object.getClass().equals(Reminder.class)) {
                reminderList.add(object);
            } else if (object.getClass().equals(LocationScene.class)) {
                locationSceneList.add(object);
            } else if (object.getClass().equals(SmartLockMagicHelper.class)) {
                lockOpenList.add(object);
            } else if (object.getClass().equals(PirLinkageHelper.class)) {
                pirLinkageList.add(object);
            } else if (object.getClass().equals(EnvironmentLinkage.class)) {
                environmentList.add(object);
            } else if (object.getClass().equals(SecurityLinkage.class)) {
                securityList.add(object);
            }
        }
        // Clear and refill happen on the shared list itself, so rows keep their indexes only once
        // the adapter receives the new copy.
        mMagicList.clear();
        mMagicList.addAll(temperatureList);
        mMagicList.addAll(humidityList);
        mMagicList.addAll(timerList);
        mMagicList.addAll(nightList);
        mMagicList.addAll(reminderList);
        mMagicList.addAll(locationSceneList);
        mMagicList.addAll(lockOpenList);
        mMagicList.addAll(pirLinkageList);
        mMagicList.addAll(environmentList);
        mMagicList.addAll(securityList);
    }

    /**
     * Removes entries whose class equals clazz exactly. Removing inside the loop is allowed
     * because the copy-on-write iterator walks a snapshot taken when the loop started.
     */
    private void removeData(Class clazz) {
        for (BaseModel data : mMagicList) {
            if (data.getClass().equals(clazz)) {
                mMagicList.remove(data);
            }
        }
    }

    /**
     * Row 0 is the header and each later row shows one rule. The adapter shows its own copy of the
     * rules, so the fragment's list can change on other threads without the ListView seeing it
     * until setData and notifyDataSetChanged run on the UI thread. It also tracks which row's
     * swipe menu is open.
     */
    private class MagicAdapter extends BaseAdapter implements
            MenuHorizontalScrollView.MenuHorizontalScrollViewListener {

        private LayoutInflater mInflater;
        private List<BaseModel> mMagicList;
        private MenuHorizontalScrollView preScrollView;

        /**
         * Also fills the fragment's mScreenWidth, which rows and the delete dialog use, so the
         * adapter must be built before any of those run.
         */
        public MagicAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mMagicList = new ArrayList<BaseModel>();
        }

        /**
         * Replaces the local copy with the given list and redraws. A null list leaves the rows as
         * they are.
         */
        public void setData(List<BaseModel> list) {
            if (list != null) {
                mMagicList.clear();
                mMagicList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // One extra row for the header. Example: 3 rules give 4 rows, positions 0 to 3.
            return mMagicList.size() + 1;
        }

        /**
         * Items are never fetched through the adapter; click, switch and delete handlers find
         * their rule by the index stored in view tags.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Always 0; no caller here uses row ids.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Two view types keep the header out of the recycling pool, so a rule row is never handed
         * the header view as convertView, and the other way round.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                return mMagicHead;
            }
            // the first row is the header, so shift to the data index
            position--;
            // The row's views and listeners are built once per inflated view. The listeners are
            // shared-shape objects that read the row index from tags on each event, so a recycled
            // row needs only new tags.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.magic_row, null);
                Holder holder = new Holder();
                holder.container = (MenuHorizontalScrollView) convertView.findViewById(R.id.hsv);
                holder.magicName = (TextView) convertView.findViewById(R.id.magicName);
                holder.magicInfo = (TextView) convertView.findViewById(R.id.magicInfo);
                holder.deleteBtn = (Button) convertView.findViewById(R.id.del_btn);
                holder.switchBtn = (Switch) convertView.findViewById(R.id.openBtn);
                holder.switchBtn.setOnCheckedChangeListener(new SwitchListener());
                holder.content = convertView.findViewById(R.id.ll_content);
                // The content view is set to the full screen width. The horizontal container,
                // whose menu is the delete button, scrolls past it to show that button.
                holder.content.getLayoutParams().width = mScreenWidth;
                holder.content.setOnClickListener(new ItemClickListener());
                holder.container.setMenuId(R.id.del_btn);
                holder.container.setListener(this);
                holder.deleteBtn.setOnClickListener(new DeleteListener());
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            // Resets the horizontal scroll so a recycled row does not keep another row's open
            // delete menu.
            holder.container.scrollTo(0, 0);
            // Each tag is the data index, the position already lowered by one for the header.
            // Example: list position 3 tags index 2.
            holder.switchBtn.setTag(position);
            holder.deleteBtn.setTag(position);
            holder.content.setTag(position);
            // When the index is past the adapter's list, the recycled row is returned with its
            // tags set but its texts left as they were.
            if (mMagicList.size() <= position) {
                return convertView;
            }
            BaseModel data = mMagicList.get(position);
            if (data instanceof Reminder) {
                Reminder reminder = (Reminder) data;
                // Reminder names are resource names, resolved to the localized text.
                holder.magicName.setText(SystemUtil.getStringByName(getActivity(), reminder.getName()));
                holder.switchBtn.setChecked(reminder.getStatus() == 1 ? true : false);
                holder.magicInfo.setText(R.string.normal);
                List<ReminderItem> items = new ArrayList<ReminderItem>();
                // Single-element array so the anonymous callback can set the done flag, which a
                // plain local variable cannot be.
                final boolean[] itemsDone = new boolean[1];
                // blocks until the reminder items have been delivered or the load has failed
                synchronized (items) {
                    // The manager may call back on this thread or another. Either way this works:
                    // the monitor is re-entrant, and the flag is checked before each wait, so a
                    // callback that has already finished means no wait at all.
                    mMagicManager.getReminderItemList(reminder,
                            new DataModifyHandler<List<ReminderItem>>() {
                                @Override
                                public void onResult(List<ReminderItem> param,
                                                     Exception e) {
                                    if (e != null) {
                                        e.printStackTrace();
                                    }
                                    synchronized (items) {
                                        if (e == null) {
                                            items.addAll(param);
                                        }
                                        itemsDone[0] = true;
                                        items.notify();
                                    }
                                }
                            });
                    try {
                        // Looping on the flag guards against spurious wakeups and against notify
                        // arriving before wait. A failed load still sets the flag, so the wait
                        // ends with an empty list.
                        while (!itemsDone[0]) {
                            items.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // With no reminder items loaded, the info line says no device is selected,
                // replacing the normal text.
                if (items.size() == 0) {
                    holder.magicInfo.setVisibility(View.VISIBLE);
                    holder.magicInfo.setText(R.string.no_device_selected);
                }
            } else if (data instanceof LocationScene) {
                LocationScene scene = ((LocationScene) data);
                holder.magicName.setText(SystemUtil.getStringByName(getActivity(), scene.getName()));
                holder.magicInfo.setText(R.string.normal);
                List<LocationSceneConfig> configs = new ArrayList<LocationSceneConfig>();
                final boolean[] configsDone = new boolean[1];
                // blocks until the location scene configs have been delivered or the load has failed
                synchronized (configs) {
                    // Same blocking pattern as for reminders, for the location scene's configs.
                    mMagicManager.getLocationcSceneConfigList(scene,
                            new DataModifyHandler<List<LocationSceneConfig>>() {

                                @Override
                                public void onResult(
                                        List<LocationSceneConfig> param, Exception e) {
                                    if (e != null) {
                                        e.printStackTrace();
                                    }
                                    synchronized (configs) {
                                        if (e == null) {
                                            configs.addAll(param);
                                        }
                                        configsDone[0] = true;
                                        configs.notify();
                                    }
                                }
                            });
                    try {
                        while (!configsDone[0]) {
                            configs.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The switch shows on when any config has status 1. Any config with scene id 0
                // switches the info line to the no-scene-selected text.
                holder.switchBtn.setChecked(false);
                for (LocationSceneConfig config : configs) {
                    if (config.getStatus() == 1)
                        holder.switchBtn.setChecked(true);
                    if (config.getSceneId() == 0) {
                        holder.magicInfo.setVisibility(View.VISIBLE);
                        holder.magicInfo.setText(R.string.no_scene_selected);
                    }
                }
            } else if (data instanceof SceneTimer) {
                SceneTimer sceneTimer = (SceneTimer) data;
                // The scene is read without a null check; didRemoveScene removes timers whose
                // scene is deleted. Names with the resource prefix are resolved to localized text.
                String sceneName = SceneManager.getInstance(getActivity()).getSceneById(sceneTimer.getSceneId()).getName();
                if (sceneName.startsWith("ixdelor_")) {
                    sceneName = SystemUtil.getStringByName(getActivity(), sceneName);
                }
                holder.magicName.setText(sceneName);
                // Info line is the timer's time followed by the weekday text that TimeUtil builds
                // from the repeat value cast to a byte.
                holder.magicInfo.setText(sceneTimer.getTime()
                        + " "
                        + TimeUtil.getWeeklyInfo(getActivity(), (byte) -1,
                        (byte) sceneTimer.getRepeat()));
                holder.switchBtn.setChecked(sceneTimer.getStatus() == 1 ? true : false);
            } else if (data instanceof ConstantTemperature) {
                ConstantTemperature temperature = (ConstantTemperature) data;
                // The room is read without a null check; didRemoveRoom drops these rules when
                // their room is removed. The title is the room name, the label and the target
                // followed by degrees Celsius.
                Room room = RoomManager.getInstance(getActivity()).getRoomById(temperature.getRoomId());
                String roomName = room.getName();
                if (roomName.startsWith("ixdelor_")) {
                    roomName = SystemUtil.getStringByName(getActivity(), roomName);
                }
                roomName += getString(R.string.homoiothermy) + temperature.getTemperature()
                        + "\u00b0C";
                holder.magicName.setText(roomName);
                holder.switchBtn.setChecked(temperature.getStatus() == 1 ? true : false);
                List<Device> environmentDevices = room.getDeviceByType(getActivity(), "ENVIRONMENT");
                List<Device> ktDevices = room.getDeviceByType(getActivity(), "KT");
                // The time window is shown only when the room has both an ENVIRONMENT device and a
                // KT device; otherwise the info line shows the lack-device text.
                if (environmentDevices.size() == 0 || ktDevices.size() == 0) {
                    holder.magicInfo.setText(R.string.lack_device);
                } else {
                    holder.magicInfo.setText(temperature.getStartTime() + "-"
                            + temperature.getEndTime());
                }
            } else if (data instanceof NightHelper) {
                NightHelper nightHelper = (NightHelper) data;
                holder.magicName.setText(SystemUtil.getStringByName(getActivity(), nightHelper.getName()));
                holder.switchBtn.setChecked(nightHelper.getStatus() == 1 ? true : false);
                // A missing PIR device leaves an empty name after the time window.
                Device pirDevice = RoomManager.getInstance(getActivity()).searchDevice(nightHelper.getPIRId());
                String pirName = pirDevice != null ? pirDevice.getName() : "";
                holder.magicInfo.setText(nightHelper.getStartTime() + "-"
                        + nightHelper.getEndTime() + " " + pirName);
            } else if (data instanceof ConstantHumidity) {
                ConstantHumidity humidity = (ConstantHumidity) data;
                Room room = RoomManager.getInstance(getActivity()).getRoomById(humidity.getRoomId());
                String roomName = room.getName();
                if (roomName.startsWith("ixdelor_")) {
                    roomName = SystemUtil.getStringByName(getActivity(), roomName);
                }
                roomName += getString(R.string.humidistat) + humidity.getHumidity() + "%";
                holder.magicName.setText(roomName);
                holder.switchBtn.setChecked(humidity.getStatus() == 1 ? true : false);
                // Humidity needs only an ENVIRONMENT device in the room; without one the info line
                // shows the lack-device text.
                if (room.getDeviceByType(getActivity(), "ENVIRONMENT").size() == 0) {
                    holder.magicInfo.setText(R.string.lack_device);
                } else {
                    holder.magicInfo.setText(humidity.getStartTime() + "-"
                            + humidity.getEndTime());
                }
            } else if (data instanceof SmartLockMagicHelper) {
                SmartLockMagicHelper smartLockMagicHelper = (SmartLockMagicHelper) data;
                String lockMagicName = "";
                // Lock types 5 and 9 get the unlock label. Every other lock type gets the security
                // label.
                if (smartLockMagicHelper.getType() == TYPE_LOCK_OPEN_NEW || smartLockMagicHelper.getType() == TYPE_LOCK_OPEN) {
                    lockMagicName = getResources().getString(R.string.magic_smartlock_unlock_linkage);
                } else {
                    lockMagicName = getResources().getString(R.string.magic_smartlock_security_linkage);
                }
                holder.magicName.setText(lockMagicName);
                holder.switchBtn.setChecked(smartLockMagicHelper.getStatus() == 1 ? true : false);
                Device lockDevice = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
                String lockName = "";
                if (lockDevice != null)
                    lockName = lockDevice.getName();
                holder.magicInfo.setText(smartLockMagicHelper.getStartTime() + "-"
                        + smartLockMagicHelper.getEndTime() + "  " + lockName);
            } else if (data instanceof PirLinkageHelper) {
                PirLinkageHelper pirLinkageHelper = (PirLinkageHelper) data;
                // A missing name is replaced by a resource name stored into the model itself, so
                // later renders and edits see it too.
                if (pirLinkageHelper.getName() == null) {
                    pirLinkageHelper.setName("magic_pir_linkage");
                }
                holder.magicName.setText(SystemUtil.getStringByName(getActivity(), pirLinkageHelper.getName()));
                holder.switchBtn.setChecked(pirLinkageHelper.getStatus() == 1 ? true : false);
                // getSceneNameById gives an empty string for scenes that no longer exist, so a row
                // can show an empty scene after a label.
                String haveBodySceneName = getSceneNameById(getActivity(), pirLinkageHelper.getHaveBodySceneId());
                String noBodySceneName = getSceneNameById(getActivity(), pirLinkageHelper.getNoBodySceneId());
                Device pirDevice = RoomManager.getInstance(getActivity()).searchDevice(pirLinkageHelper.getPIRId());
                // The info line is written only when the PIR device is found; otherwise it keeps
                // its previous text.
                if (pirDevice != null) {
                    holder.magicInfo.setText(pirDevice.getName() + "(" + pirLinkageHelper.getStartTime() + "-"
                            + pirLinkageHelper.getEndTime() + " " + getString(R.string.magic_pir_linkage_come) + ":"
                            + haveBodySceneName + "," + getString(R.string.magic_pir_linkage_leave) + ":"
                            + noBodySceneName + ")");
                }
            } else if (data instanceof EnvironmentLinkage) {
                EnvironmentLinkage environmentLinkage = (EnvironmentLinkage) data;
                if (environmentLinkage.getName() == null) {
                    environmentLinkage.setName("magic_environment_assis");
                }
                Room room = RoomManager.getInstance(getActivity()).getRoomById(environmentLinkage.getRoomId());
                String roomName = room != null ? SystemUtil.getStringByName(getActivity(), room.getName()) : "";
                // The "between" logic puts the logic value in square brackets; any other logic is
                // shown as its word followed by the value. Either way the unit from the scheme
                // follows in parentheses.
                if ("between".equalsIgnoreCase(environmentLinkage.getLogic())) {
                    holder.magicName.setText(roomName + " " + EnvironmentlinkageHelperUtil.getSchemeStr(environmentLinkage.getScheme(), getActivity()) + " [" + environmentLinkage.getLogicValue() + "]"
                            + "(" + getUnit(environmentLinkage.getScheme()) + ")");
                } else {
                    holder.magicName.setText(roomName + " " + EnvironmentlinkageHelperUtil.getSchemeStr(environmentLinkage.getScheme(), getActivity()) + " "
                            + EnvironmentlinkageHelperUtil.getLogicStr(environmentLinkage.getLogic(), getActivity()) + " " + environmentLinkage.getLogicValue() + "(" + getUnit(environmentLinkage.getScheme()) + ")");
                }
                holder.switchBtn.setChecked(environmentLinkage.getStatus() == 1 ? true : false);
                String haveBodySceneName = getSceneNameById(getActivity(), environmentLinkage.getSceneId());
                // The info line is set only when the room still has an ENVIRONMENT device, the
                // same device the switch and delete paths need.
                Device environmentDevice = getDeviceByRoomId(environmentLinkage);
                if (environmentDevice != null) {
                    holder.magicInfo.setText("(" + environmentLinkage.getStartTime() + "-"
                            + environmentLinkage.getEndTime() + " " + getString(R.string.scene) + ":"
                            + haveBodySceneName + ")");
                }
            } else if (data instanceof SecurityLinkage) {
                SecurityLinkage securityLinkage = (SecurityLinkage) data;
                if (securityLinkage.getName() == null) {
                    securityLinkage.setName("magic_security_linkage");
                }
                holder.magicName.setText(SystemUtil.getStringByName(getActivity(), securityLinkage.getName()));
                holder.switchBtn.setChecked(securityLinkage.getStatus() == 1 ? true : false);
                String haveBodySceneName = getSceneNameById(getActivity(), securityLinkage.getSceneId());
                Device securityDevice = RoomManager.getInstance(getActivity()).searchDevice(securityLinkage.getSecurityId());
                // The info line is set only when the security device is found.
                if (securityDevice != null) {
                    holder.magicInfo.setText(securityDevice.getName() + "  "
                            + securityLinkage.getStartTime() + "-"
                            + securityLinkage.getEndTime() + "  " + haveBodySceneName);
                }
            }
            return convertView;
        }

        /**
         * Scheme 1 gives the degrees Celsius sign, scheme 2 gives a percent sign, and any other
         * scheme gives "lux". Example: scheme 3 shows "lux".
         */
        private String getUnit(int scheme) {
            String unit;
            switch (scheme) {
                case 1:
                    unit = "\u2103";
                    break;
                case 2:
                    unit = "%";
                    break;
                default:
                    unit = "lux";
                    break;
            }
            return unit;
        }

        /**
         * Keeps at most one row's delete menu open: when a different row opens its menu, the
         * previously open one is hidden first.
         */
        @Override
        public void onShowMenu(MenuHorizontalScrollView menuScrollView) {
            if (preScrollView != null && preScrollView != menuScrollView) {
                preScrollView.hideMenu();
            }
            preScrollView = menuScrollView;

        }

        private class Holder {
            public MenuHorizontalScrollView container;
            public TextView magicName;
            public TextView magicInfo;
            public Button deleteBtn;
            public Switch switchBtn;
            public View content;
        }
    }


    /**
     * Shared answer handler for switch toggles. A reply whose "result" is false and whose "errno"
     * equals 100022 shows the item-deleted toast; any other error code is ignored. A transport
     * failure shows a toast.
     */
    private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, String content) {
            JSONObject json = JSON.parseObject(content);
            if (!json.getBoolean("result")) {
                int result = json.getIntValue("errno");
                if (result == 100022) {
                    SystemUtil.toast(getActivity(),
                            R.string.item_deleted, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            SystemUtil.toast(getActivity(),
                    R.string.send_verifycode_failed, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Merges the server's scene timers into the local ones for one server. Each returned entry is
     * matched to a local timer by id, and for server type 1 also by server string ignoring case.
     * Only changed fields are copied, and a changed timer is saved. Local timers the server did
     * not return are left unchanged, unlike the other handlers, which switch such rules off.
     */
    private class SceneTimerHttpHandler implements com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler {
        private int serverType = 0;
        private String server = "";

        public SceneTimerHttpHandler(int serverType, String server) {
            this.serverType = serverType;
            this.server = server;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            JSONObject json = JSON.parseObject(content);
            boolean result = json.getBooleanValue("result");
            GLog.i(TAG, "get sceneTimer:" + content);
            if (!result)
                return;
            JSONArray array = json.getJSONArray("value");
            if (array == null)
                return;
            boolean needRefresh = false;
            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // The server names the repeat days "weekDay" and the status "enable"; these map
                // onto the timer's repeat and status fields.
                int id = obj.getIntValue("id");
                int sceneId = obj.getIntValue("sceneId");
                int repeat = obj.getIntValue("weekDay");
                String time = obj.getString("time");
                int status = obj.getIntValue("enable");
                String timeZone = "";
                if (obj.containsKey("timeZone")) {
                    timeZone = obj.getString("timeZone");
                    // A null, empty or "null" time zone falls back to the device's current zone,
                    // so a blank server value does not overwrite a real one. When the key is
                    // absent, the value stays empty.
                    if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                        timeZone = TimeUtils.getCurTimeZone();
                    }
                }
                for (BaseModel data : mMagicList) {
                    if (!(data instanceof SceneTimer)) {
                        continue;
                    }
                    SceneTimer sceneTimer = (SceneTimer) data;
                    if (sceneTimer.getId() != id) {
                        continue;
                    }
                    if (sceneTimer.getServerType() == serverType) {
                        if (serverType == 1 && !sceneTimer.getServer().equalsIgnoreCase(server)) {
                            continue;
                        }
                        boolean change = false;
                        // A new scene id is taken only when that scene exists locally, so a timer
                        // never points at a scene this device does not have.
                        if (sceneTimer.getSceneId() != sceneId) {
                            Scene scene = SceneManager.getInstance(getActivity()).getSceneById(sceneId);
                            if (scene != null) {
                                sceneTimer.setSceneId(sceneId);
                                change = true;
                            }
                        }
                        if (sceneTimer.getRepeat() != repeat) {
                            sceneTimer.setRepeat(repeat);
                            change = true;
                        }
                        if (!sceneTimer.getTime().equals(time)) {
                            sceneTimer.setTime(time);
                            change = true;
                        }
                        if (!timeZone.equals(sceneTimer.getTimeZone())) {
                            sceneTimer.setTimeZone(timeZone);
                            change = true;
                        }
                        if (sceneTimer.getStatus() != status) {
                            sceneTimer.setStatus(status);
                            change = true;
                        }
                        if (change) {
                            mMagicManager.updateSceneTimer(sceneTimer, null);
                            needRefresh = true;
                        }
                        // Timer ids are taken as unique on one server, so the search stops at the
                        // first match.
                        break;
                    }
                }
            }
            if (needRefresh) {
                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.setData(mMagicList);
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Only the first failure of a load shows a toast; mWaitingRefreshResult is re-armed by
            // the next loadData.
            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Merges the server's night-helper configs into the local helpers on one server. For each
     * helper, the answer's entries are resolved by "deviceAddr" to local devices and matched on
     * the PIR device id. The first config supplies status, time window and time zone. A helper
     * found nowhere in the answer that is still on is switched off locally.
     */
    private class NightHelperHttpHandler implements com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler {
        private int serverType = 0;
        private String server = "";

        public NightHelperHttpHandler(int serverType, String server) {
            this.serverType = serverType;
            this.server = server;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            JSONObject json = JSON.parseObject(content);
            boolean result = json.getBooleanValue("result");
            if (!result)
                return;
            JSONArray array = json.getJSONArray("value");
            for (BaseModel data : mMagicList) {
                if (!(data instanceof NightHelper)) {
                    continue;
                }
                NightHelper nightHelper = (NightHelper) data;
                if (nightHelper.getServerType() != serverType) {
                    continue;
                }
                if (nightHelper.getServerType() == 1 && !nightHelper.getServer().equalsIgnoreCase(server)) {
                    continue;
                }
                boolean find = false;
                boolean needUpdate = false;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String addr = obj.getString("deviceAddr");
                    Device device = RoomManager.getInstance(getActivity()).searchDevice(addr);
                    if (device == null) {
                        continue;
                    }
                    if (nightHelper.getPIRId() == device.getId()) {
                        JSONArray configArray = obj.getJSONArray("config");
                        if (configArray.size() > 0) {
                            JSONObject config = configArray.getJSONObject(0);
                            int status = config.getIntValue("enable");
                            // The time is split at "-": part 0 is the start and part 1 the end.
                            // Example: "22:00-06:00" gives start 22:00 and end 06:00.
                            String[] times = config.getString("time").split("-");
                            String timeZone = "";
                            if (config.containsKey("timeZone")) {
                                timeZone = config.getString("timeZone");
                                if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                    timeZone = TimeUtils.getCurTimeZone();
                                }
                            }
                            if (!nightHelper.getEndTime().equals(times[1])) {
                                nightHelper.setEndTime(times[1]);
                                needUpdate = true;
                            }
                            if (!nightHelper.getStartTime().equals(times[0])) {
                                nightHelper.setStartTime(times[0]);
                                needUpdate = true;
                            }
                            if (nightHelper.getStatus() != status) {
                                nightHelper.setStatus(status);
                                needUpdate = true;
                            }
                            if (!timeZone.equals(nightHelper.getTimeZone())) {
                                nightHelper.setTimeZone(timeZone);
                                needUpdate = true;
                            }
                            find = true;
                        }
                    }
                }
                // enabled locally but unknown to the server: switch it off
                if (!find && nightHelper.getStatus() == 1) {
                    nightHelper.setStatus(2);
                    needUpdate = true;
                }
                if (needUpdate) {
                    mMagicManager.addorUpdateNightHelper(nightHelper, null, null);
                }
            }
            // The refresh is posted after every successful answer, even when nothing changed.
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Merges humidity configs for one server. An answer entry matches a local rule when its
     * device, found by "deviceAddr", lies in the rule's room. The first config gives status, time
     * window, time zone and target humidity. A rule that is on but absent from the answer is
     * switched off locally.
     */
    private class ConstantsHumidityHttpHandler implements com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler {
        private int serverType = 0;
        private String server = "";

        public ConstantsHumidityHttpHandler(int serverType, String server) {
            this.serverType = serverType;
            this.server = server;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            JSONObject json = JSON.parseObject(content);
            boolean result = json.getBooleanValue("result");
            if (!result)
                return;
            JSONArray array = json.getJSONArray("value");
            for (BaseModel data : mMagicList) {
                if (!(data instanceof ConstantHumidity)) {
                    continue;
                }
                ConstantHumidity humidity = (ConstantHumidity) data;
                if (humidity.getServerType() != serverType) {
                    continue;
                }
                if (humidity.getServerType() == 1 && !humidity.getServer().equalsIgnoreCase(server)) {
                    continue;
                }
                boolean find = false;
                boolean needUpdate = false;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String addr = obj.getString("deviceAddr");
                    Device device = RoomManager.getInstance(getActivity()).searchDevice(addr);
                    if (device == null) {
                        continue;
                    }
                    if (humidity.getRoomId() == device.getRoomId()) {
                        JSONArray configArray = obj.getJSONArray("config");
                        if (configArray.size() > 0) {
                            JSONObject config = configArray.getJSONObject(0);
                            int status = config.getIntValue("enable");
                            String[] times = config.getString("time").split("-");
                            String timeZone = "";
                            if (config.containsKey("timeZone")) {
                                timeZone = config.getString("timeZone");
                                if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                    timeZone = TimeUtils.getCurTimeZone();
                                }
                            }
                            // The "value" field is itself a JSON string whose "humidity" key holds
                            // the target. Example: a value of {"humidity":60} gives 60.
                            int tempValue = JSONObject.parseObject(config.getString("value")).getIntValue("humidity");
                            if (!humidity.getEndTime().equals(times[1])) {
                                humidity.setEndTime(times[1]);
                                needUpdate = true;
                            }
                            if (!humidity.getStartTime().equals(times[0])) {
                                humidity.setStartTime(times[0]);
                                needUpdate = true;
                            }
                            if (!timeZone.equals(humidity.getTimeZone())) {
                                humidity.setTimeZone(timeZone);
                                needUpdate = true;
                            }
                            if (humidity.getStatus() != status) {
                                humidity.setStatus(status);
                                needUpdate = true;
                            }
                            if (humidity.getHumidity() != tempValue) {
                                humidity.setHumidity(tempValue);
                                needUpdate = true;
                            }
                            find = true;
                        }
                    }
                }
                if (!find && humidity.getStatus() == 1) {
                    humidity.setStatus(2);
                    needUpdate = true;
                }
                if (needUpdate) {
                    mMagicManager.addOrUpdateConstantHumidity(humidity, null, null);
                }
            }
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Merges temperature configs for one server. A local rule matches an answer entry when its
     * device, found by "deviceAddr", lies in the rule's room. Here "value" is read directly as the
     * integer target temperature, unlike humidity's nested JSON. A rule that is on but absent from
     * the answer is switched off locally.
     */
    private class TemperatureHttpHandler implements com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler {
        private int serverType = 0;
        private String server = "";

        public TemperatureHttpHandler(int serverType, String server) {
            this.serverType = serverType;
            this.server = server;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            JSONObject json = JSON.parseObject(content);
            boolean result = json.getBooleanValue("result");
            if (!result)
                return;
            JSONArray array = json.getJSONArray("value");
            for (BaseModel data : mMagicList) {
                if (!(data instanceof ConstantTemperature)) {
                    continue;
                }
                ConstantTemperature temperature = (ConstantTemperature) data;
                if (temperature.getServerType() != serverType) {
                    continue;
                }
                if (temperature.getServerType() == 1 && !temperature.getServer().equalsIgnoreCase(server)) {
                    continue;
                }
                boolean find = false;
                boolean needUpdate = false;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String addr = obj.getString("deviceAddr");
                    Device device = RoomManager.getInstance(getActivity()).searchDevice(addr);
                    if (device == null) {
                        continue;
                    }
                    if (temperature.getRoomId() == device.getRoomId()) {
                        JSONArray configArray = obj.getJSONArray("config");
                        if (configArray.size() > 0) {
                            JSONObject config = configArray.getJSONObject(0);
                            int status = config.getIntValue("enable");
                            String[] times = config.getString("time").split("-");
                            int tempValue = config.getIntValue("value");
                            String timeZone = "";
                            if (config.containsKey("timeZone")) {
                                timeZone = config.getString("timeZone");
                                if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                    timeZone = TimeUtils.getCurTimeZone();
                                }
                            }
                            if (!temperature.getEndTime().equals(times[1])) {
                                temperature.setEndTime(times[1]);
                                needUpdate = true;
                            }
                            if (!temperature.getStartTime().equals(times[0])) {
                                temperature.setStartTime(times[0]);
                                needUpdate = true;
                            }
                            if (!timeZone.equals(temperature.getTimeZone())) {
                                temperature.setTimeZone(timeZone);
                                needUpdate = true;
                            }
                            if (temperature.getStatus() != status) {
                                temperature.setStatus(status);
                                needUpdate = true;
                            }
                            if (temperature.getTemperature() != tempValue) {
                                temperature.setTemperature(tempValue);
                                needUpdate = true;
                            }
                            find = true;
                        }
                    }
                }
                if (!find && temperature.getStatus() == 1) {
                    temperature.setStatus(2);
                    needUpdate = true;
                }
                if (needUpdate) {
                    mMagicManager.updateConstantTemperature(temperature, null);
                }
            }
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns true the first time a server string appears under a category, and records it; later
     * calls with the same pair return false. Example: servers S, S, T under "time" give true,
     * false, true.
     */
    private boolean isEnableQueryMagic(String category, String server, Map<String, List<String>> queryMagicList) {
        List<String> queryList = queryMagicList.get(category);
        if (queryList == null) {
            queryList = new ArrayList<String>();
            queryList.add(server);
            queryMagicList.put(category, queryList);
            return true;
        } else {
            if (!queryList.contains(server)) {
                queryList.add(server);
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the stored lock helpers. An empty or null list drops every lock row and refreshes.
     * Otherwise the helpers replace the lock rows and are grouped first by lock type, then by
     * server, because each server query carries a single type. Example: types 5 and 9 both on
     * server S send two queries.
     */
    @Override
    public void getlockLinkageHelperListResultFormDB(List<SmartLockMagicHelper> smartLockMagicHelperList) {
        if (smartLockMagicHelperList == null || smartLockMagicHelperList.size() == 0) {
            removeData(SmartLockMagicHelper.class);
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
            return;
        }
        addData(smartLockMagicHelperList, SmartLockMagicHelper.class);
        Map<Integer, Map<String, ServerLinkageModel>> queryList = new HashMap<Integer, Map<String, ServerLinkageModel>>();
        for (SmartLockMagicHelper smartLockMagicHelper : smartLockMagicHelperList) {
            Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
            if (device == null) {
                continue;
            }
            Map<String, ServerLinkageModel> map = queryList.get(smartLockMagicHelper.getType());
            if (map == null) {
                map = new HashMap<String, ServerLinkageModel>();
                queryList.put(smartLockMagicHelper.getType(), map);
            }
            addServerLinkageToMap(map, smartLockMagicHelper.getServerType(), smartLockMagicHelper.getServer(), device.getAddr());
        }
        for (Map.Entry<Integer, Map<String, ServerLinkageModel>> entry : queryList.entrySet()) {
            queryServerlinkage(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Adds one device address under the server's entry. The first rule seen for a server sets its
     * server type, and later rules only add addresses, skipping duplicates. Example: (S, m1), (S,
     * m1), (S, m2) give S -> [m1, m2].
     */
    private void addServerLinkageToMap(Map<String, ServerLinkageModel> map, int serverType, String server, String mac) {
        ServerLinkageModel serverLinkageModel = map.get(server);
        if (serverLinkageModel == null) {
            serverLinkageModel = new ServerLinkageModel();
            serverLinkageModel.setServerType(serverType);
            serverLinkageModel.setServer(server);
            map.put(server, serverLinkageModel);
        }
        if (!serverLinkageModel.getMacs().contains(mac)) {
            serverLinkageModel.getMacs().add(mac);
        }
    }

    /**
     * Sends one query per server, with that server's addresses and the rule type, and picks the
     * answer handler by type. The four lock types go through the lock control instead, which
     * answers through lockLinkageMagicResultFormHttp. A type with no case here, such as
     * TYPE_TIMER, sends nothing.
     */
    private void queryServerlinkage(Map<String, ServerLinkageModel> serverLinkageMap, int type) {
        Collection<ServerLinkageModel> collection = serverLinkageMap.values();
        for (ServerLinkageModel serverLinkageModel : collection) {
            List<String> macList = new ArrayList<String>();
            // The addresses are copied into a new list, and then into an array, for the request.
            macList.addAll(serverLinkageModel.getMacs());
            switch (type) {
                case TYPE_TEMPERATURE:
                    RemoteIFTTTConfigServer.getinstance().queryMagicList(serverLinkageModel.getServerType(),
                            serverLinkageModel.getServer(), curAccountUserName, macList.toArray(new String[macList.size()]), type,
                            new TemperatureHttpHandler(serverLinkageModel.getServerType(), serverLinkageModel.getServer()));
                    break;
                case TYPE_HUMIDITY:
                    RemoteIFTTTConfigServer.getinstance().queryMagicList(serverLinkageModel.getServerType(),
                            serverLinkageModel.getServer(), curAccountUserName, macList.toArray(new String[macList.size()]), type,
                            new ConstantsHumidityHttpHandler(serverLinkageModel.getServerType(), serverLinkageModel.getServer()));
                    break;
                case TYPE_NIGHT:
                    RemoteIFTTTConfigServer.getinstance().queryMagicList(serverLinkageModel.getServerType(),
                            serverLinkageModel.getServer(), curAccountUserName, macList.toArray(new String[macList.size()]), type,
                            new NightHelperHttpHandler(serverLinkageModel.getServerType(), serverLinkageModel.getServer()));
                    break;
                case TYPE_LOCK_OPEN:
                case TYPE_LOCK_SAFITY:
                case TYPE_LOCK_OPEN_NEW:
                case TYPE_LOCK_SAFITY_NEW:
                    smartLockLinkageMagicControl.queryLockLinkageMagicListFormHttp(
                            serverLinkageModel.getServerType(),
                            serverLinkageModel.getServer(),
                            curAccountUserName,
                            macList.toArray(new String[macList.size()]),
                            type, true, false);
                    break;
                case TYPE_PIR_LINKAGE:
                    RemoteIFTTTConfigServer.getinstance().queryMagicList(serverLinkageModel.getServerType(),
                            serverLinkageModel.getServer(), curAccountUserName, macList.toArray(new String[macList.size()]), type,
                            new PirLinkageHelperHttpHandler(serverLinkageModel.getServerType(), serverLinkageModel.getServer()));
                    break;
                case TYPE_ENVIRONMENT_LINKAGE:
                    RemoteIFTTTConfigServer.getinstance().queryMagicList(serverLinkageModel.getServerType(),
                            serverLinkageModel.getServer(), curAccountUserName, macList.toArray(new String[macList.size()]), type,
                            new EnvironmentLinkageHttpHandler(serverLinkageModel.getServerType(), serverLinkageModel.getServer()));
                    break;
                case TYPE_SECURITY_LINKAGE:
                    RemoteIFTTTConfigServer.getinstance().queryMagicList(serverLinkageModel.getServerType(),
                            serverLinkageModel.getServer(), curAccountUserName, macList.toArray(new String[macList.size()]), type,
                            new SecurityLinkageHttpHandler(serverLinkageModel.getServerType(), serverLinkageModel.getServer()));
                    break;
            }
        }
    }

    @Override
    public void getlockLinkageHelperItemListResultFormDB(List<SmartLockMagicHelperItem> smartLockMagicHelperItemList) {

    }

    /**
     * Merges the server's lock helpers into the local ones for one server. It does nothing unless
     * isExitsHelperList is true. A local helper is considered when its type equals either
     * magicType or optionMagicType. It matches an answer entry with the same type and service id
     * whose lock address equals the local lock's address. Time window, status, time zone and user
     * ids are copied when they differ. A helper that is on but not matched is switched off
     * locally.
     */
    @Override
    public void lockLinkageMagicResultFormHttp(int serverType,
                                               String server, int magicType, int optionMagicType,boolean isExitsHelperList,
                                               final List<SmartLockLinkageVo> smartLockLinkageVoList) {
        synchronized (lock) {
            if (!isExitsHelperList)
                return;
            for (BaseModel data : mMagicList) {
                if(!(data instanceof SmartLockMagicHelper)) continue;
                SmartLockMagicHelper smartLockMagicHelper = (SmartLockMagicHelper) data;
                if(smartLockMagicHelper.getServerType()!=serverType) continue;
                if(smartLockMagicHelper.getServerType() ==1 && !smartLockMagicHelper.getServer().equalsIgnoreCase(server)) continue;
                GLog.i("  getType:"+smartLockMagicHelper.getType()+"  type"+magicType+"  optionType:"+optionMagicType);
                if (smartLockMagicHelper.getType()!=magicType && smartLockMagicHelper.getType()!=optionMagicType) continue;
                boolean needUpdate = false;
                boolean hasExit = false;
                GLog.i("  size:"+(smartLockLinkageVoList == null ? 0 : smartLockLinkageVoList.size()));
                if(smartLockLinkageVoList!=null && smartLockLinkageVoList.size()>0){
                    for (int i=0;i<smartLockLinkageVoList.size();i++) {
                        SmartLockLinkageVo smartLockLinkageVo = smartLockLinkageVoList.get(i);
                        if(smartLockLinkageVo ==null)  continue;
                        if(smartLockLinkageVo.getSmartLockMagicHelper() == null) continue;
                        SmartLockMagicHelper helper = smartLockLinkageVo.getSmartLockMagicHelper();
                        if(smartLockMagicHelper.getType() == helper.getType() && smartLockMagicHelper.getServiceId() == helper.getServiceId()) {
                            Device device = RoomManager.getInstance(getActivity()).searchDevice(smartLockMagicHelper.getSmartLockId());
                            // The lock must still exist locally, and its address must equal the
                            // answer's lock address. Otherwise this entry is skipped and the
                            // search continues.
                            if(device==null || !device.getAddr().equals(smartLockLinkageVo.getLockMac())) continue;
                            if (!smartLockMagicHelper.getEndTime().equals(helper.getEndTime())) {
                                smartLockMagicHelper.setEndTime(helper.getEndTime());
                                needUpdate = true;
                            }
                            if (!smartLockMagicHelper.getStartTime().equals(helper.getStartTime())) {
                                smartLockMagicHelper.setStartTime(helper.getStartTime());
                                needUpdate = true;
                            }
                            if(smartLockMagicHelper.getStatus() != helper.getStatus()){
                                smartLockMagicHelper.setStatus(helper.getStatus());
                                needUpdate = true;
                            }
                            if(!smartLockMagicHelper.getTimeZone().equals(helper.getTimeZone())){
                                smartLockMagicHelper.setTimeZone(helper.getTimeZone());
                                needUpdate = true;
                            }
                            if(!helper.getUserIds().equalsIgnoreCase(smartLockMagicHelper.getUserIds())){
                                smartLockMagicHelper.setUserIds(helper.getUserIds());
                                needUpdate = true;
                            }
                            // A helper takes its values from only the first matching answer entry.
                            hasExit = true;
                            break;
                        }
                    }
                }
                if(!hasExit && smartLockMagicHelper.getStatus()==1){
                    smartLockMagicHelper.setStatus(2);
                    needUpdate = true;
                }
                if(needUpdate){
                    mMagicManager.addorUpdateSmartLockMagicHelper(smartLockMagicHelper, null, null);
                }
            }
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }

    }

    /**
     * Merges security linkages for one server. A local rule matches a device in the answer by its
     * security device id, then searches that device's configs for its own config id. Status, time
     * window and time zone are copied. The scene id is kept only when the config's userName equals
     * the current account, ignoring case; otherwise it is set to 0 and the rule is saved. A rule
     * that is on but not found is switched off locally.
     */
    private class SecurityLinkageHttpHandler implements com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler {

        private int serverType = 0;
        private String server = "";

        public SecurityLinkageHttpHandler(int serverType, String server) {
            this.serverType = serverType;
            this.server = server;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            JSONObject json = JSON.parseObject(content);
            GLog.i("  content:" + content);
            boolean result = json.getBooleanValue("result");
            if (!result) return;
            JSONArray array = json.getJSONArray("value");
            for (BaseModel data : mMagicList) {
                if (!(data instanceof SecurityLinkage)) {
                    continue;
                }
                SecurityLinkage securityLinkage = (SecurityLinkage) data;
                if (securityLinkage.getServerType() != serverType) {
                    continue;
                }
                if (securityLinkage.getServerType() == 1 && !securityLinkage.getServer().equalsIgnoreCase(server)) {
                    continue;
                }
                boolean find = false;
                boolean needUpdate = false;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String addr = obj.getString("deviceAddr");
                    Device device = RoomManager.getInstance(getActivity()).searchDevice(addr);
                    if (device == null) {
                        continue;
                    }
                    if (securityLinkage.getSecurityId() == device.getId()) {
                        JSONArray configArray = obj.getJSONArray("config");
                        for (int j = 0; j < configArray.size();j++) {
                            JSONObject config = configArray.getJSONObject(j);
                            int status = config.getIntValue("enable");
                            String[] times = config.getString("time").split("-");
                            String timeZone = "";
                            if (config.containsKey("timeZone")) {
                                timeZone = config.getString("timeZone");
                                if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                    timeZone = TimeUtils.getCurTimeZone();
                                }
                            }
                            int configId = config.getIntValue("id");
                            String userName = config.getString("userName");
                            int sceneId = config.getIntValue("value");
                            if(securityLinkage.getConfigId() != configId) continue;
                            if (securityLinkage.getStatus() != status) {
                                securityLinkage.setStatus(status);
                                needUpdate = true;
                            }
                            if (!securityLinkage.getStartTime().equalsIgnoreCase(times[0])) {
                                securityLinkage.setStartTime(times[0]);
                                needUpdate = true;
                            }
                            if (!securityLinkage.getEndTime().equalsIgnoreCase(times[1])) {
                                securityLinkage.setEndTime(times[1]);
                                needUpdate = true;
                            }
                            if (!securityLinkage.getTimeZone().equalsIgnoreCase(timeZone)) {
                                securityLinkage.setTimeZone(timeZone);
                                needUpdate = true;
                            }
                            // A config owned by another account has its scene id cleared here.
                            // Because needUpdate is set each time, such a rule is saved on every
                            // refresh.
                            if (curAccountUserName.equalsIgnoreCase(userName)) {
                                if (securityLinkage.getSceneId() != sceneId) {
                                    securityLinkage.setSceneId(sceneId);
                                    needUpdate = true;
                                }
                            } else {
                                securityLinkage.setSceneId(0);
                                needUpdate = true;
                            }
                            find = true;
                            break;
                        }
                    }
                }
                if (!find && securityLinkage.getStatus() == 1) {
                    securityLinkage.setStatus(2);
                    needUpdate = true;
                }
                if (needUpdate) {
                    mMagicManager.addOrUpdateSecurityLinkage(securityLinkage, null);
                }
            }
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Merges environment linkages for one server. A local rule matches an answer entry whose
     * device lies in the rule's room, then a config with the same config id and an exactly equal
     * userName. The config's "value" is a nested JSON string with the room, scene, scheme, logic
     * and logic value, which are copied when they differ. A rule that is on but not found is
     * switched off locally.
     */
    private class EnvironmentLinkageHttpHandler implements com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler {

        private int serverType = 0;
        private String server = "";

        public EnvironmentLinkageHttpHandler(int serverType, String server) {
            this.serverType = serverType;
            this.server = server;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            JSONObject json = JSON.parseObject(content);
            GLog.i("  content:" + content);
            boolean result = json.getBooleanValue("result");
            if (!result) return;
            JSONArray array = json.getJSONArray("value");
            for (BaseModel data : mMagicList) {
                if (!(data instanceof EnvironmentLinkage)) {
                    continue;
                }
                EnvironmentLinkage environmentLinkage = (EnvironmentLinkage) data;
                if (environmentLinkage.getServerType() != serverType) {
                    continue;
                }
                if (environmentLinkage.getServerType() == 1 && !environmentLinkage.getServer().equalsIgnoreCase(server)) {
                    continue;
                }
                boolean find = false;
                boolean needUpdate = false;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String addr = obj.getString("deviceAddr");
                    Device device = RoomManager.getInstance(getActivity()).searchDevice(addr);
                    if (device == null) {
                        continue;
                    }
                    if (environmentLinkage.getRoomId() == device.getRoomId()) {
                        JSONArray configArray = obj.getJSONArray("config");
                        for (int j = 0; j < configArray.size(); j++) {
                            JSONObject config = configArray.getJSONObject(j);
                            int status = config.getIntValue("enable");
                            String[] times = config.getString("time").split("-");
                            String timeZone = "";
                            if (config.containsKey("timeZone")) {
                                timeZone = config.getString("timeZone");
                                if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                    timeZone = TimeUtils.getCurTimeZone();
                                }
                            }
                            int configId = config.getIntValue("id");
                            String userName = config.getString("userName");
                            JSONObject values = JSON.parseObject(config.getString("value"));
                            int roomId = values.getIntValue("roomId");
                            int sceneId = values.getIntValue("sceneId");
                            int scheme = values.getIntValue("scheme");
                            String logic = values.getString("logic");
                            String logicValue = values.getString("logicValue");
                            GLog.i(TAG, "_______mEnvironmentLinkage.getConfigId():" + environmentLinkage.getConfigId() + "-----configId:" + configId);
                            // The userName must match exactly here, while scene adoption below
                            // compares it with the account name ignoring case.
                            if (environmentLinkage.getConfigId() != configId || !environmentLinkage.getUserName().equals(userName))
                                continue;
                            if (environmentLinkage.getStatus() != status) {
                                environmentLinkage.setStatus(status);
                                needUpdate = true;
                            }
                            if (environmentLinkage.getRoomId() != roomId) {
                                environmentLinkage.setRoomId(roomId);
                                needUpdate = true;
                            }
                            if (environmentLinkage.getScheme() != scheme) {
                                environmentLinkage.setScheme(scheme);
                                needUpdate = true;
                            }
                            if (!environmentLinkage.getLogic().equalsIgnoreCase(logic)) {
                                environmentLinkage.setLogic(logic);
                                needUpdate = true;
                            }
                            if (!environmentLinkage.getLogicValue().equalsIgnoreCase(logicValue)) {
                                environmentLinkage.setLogicValue(logicValue);
                                needUpdate = true;
                            }
                            if (!environmentLinkage.getStartTime().equalsIgnoreCase(times[0])) {
                                environmentLinkage.setStartTime(times[0]);
                                needUpdate = true;
                            }
                            if (!environmentLinkage.getEndTime().equalsIgnoreCase(times[1])) {
                                environmentLinkage.setEndTime(times[1]);
                                needUpdate = true;
                            }
                            if (!environmentLinkage.getTimeZone().equalsIgnoreCase(timeZone)) {
                                environmentLinkage.setTimeZone(timeZone);
                                needUpdate = true;
                            }
                            // Only the current account's configs keep their scene id; for any
                            // other account it is cleared to 0 and the rule is saved.
                            if (curAccountUserName.equalsIgnoreCase(userName)) {
                                if (environmentLinkage.getSceneId() != sceneId) {
                                    environmentLinkage.setSceneId(sceneId);
                                    needUpdate = true;
                                }
                            } else {
                                environmentLinkage.setSceneId(0);
                                needUpdate = true;
                            }
                            find = true;
                            break;
                        }
                    }
                }
                if (!find && environmentLinkage.getStatus() == 1) {
                    environmentLinkage.setStatus(2);
                    needUpdate = true;
                }
                if (needUpdate) {
                    mMagicManager.addOrUpdateEnvironmentLinkage(environmentLinkage, null);
                }
            }
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Merges PIR linkages for one server. A local rule matches a device in the answer by PIR
     * device id, then the config with its own config id. Time window, status, time zone and the
     * no-body interval are copied. Both scene ids are kept only for the current account and
     * cleared to 0 otherwise. A rule that is on but not found is switched off locally.
     */
    private class PirLinkageHelperHttpHandler implements com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler {

        private int serverType = 0;
        private String server = "";

        public PirLinkageHelperHttpHandler(int serverType, String server) {
            this.serverType = serverType;
            this.server = server;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            JSONObject json = JSON.parseObject(content);
            boolean result = json.getBooleanValue("result");
            if (!result) return;
            JSONArray array = json.getJSONArray("value");
            for (BaseModel data : mMagicList) {
                if (!(data instanceof PirLinkageHelper)) {
                    continue;
                }
                PirLinkageHelper pirLinkageHelper = (PirLinkageHelper) data;
                if (pirLinkageHelper.getServerType() != serverType) {
                    continue;
                }
                if (pirLinkageHelper.getServerType() == 1 && !pirLinkageHelper.getServer().equalsIgnoreCase(server)) {
                    continue;
                }
                boolean find = false;
                boolean needUpdate = false;
                String timeZone = "";
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String addr = obj.getString("deviceAddr");
                    Device device = RoomManager.getInstance(getActivity()).searchDevice(addr);
                    if (device == null) {
                        continue;
                    }
                    if (pirLinkageHelper.getPIRId() == device.getId()) {
                        JSONArray configArray = obj.getJSONArray("config");
                        for (int j = 0; j < configArray.size(); j++) {
                            JSONObject config = configArray.getJSONObject(j);
                            int status = config.getIntValue("enable");
                            String[] times = config.getString("time").split("-");
                            timeZone = "";
                            if (config.containsKey("timeZone")) {
                                timeZone = config.getString("timeZone");
                                if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                    timeZone = TimeUtils.getCurTimeZone();
                                }
                            }
                            int newConfigId = config.getIntValue("id");
                            if(pirLinkageHelper.getConfigId() != newConfigId) continue;
                            String userName = config.getString("userName");
                            // "value" holds nested JSON with the have-body scene, the no-body
                            // scene and the interval before the no-body state.
                            JSONObject values = JSON.parseObject(config.getString("value"));
                            int haveBodySceneId = values.getIntValue("haveBodySceneId");
                            int nobodySceneId = values.getIntValue("nobodySceneId");
                            int toNobodyTimeInterval = values.getIntValue("toNobodyTimeInterval");
                            if (!pirLinkageHelper.getEndTime().equals(times[1])) {
                                pirLinkageHelper.setEndTime(times[1]);
                                needUpdate = true;
                            }
                            if (!pirLinkageHelper.getStartTime().equals(times[0])) {
                                pirLinkageHelper.setStartTime(times[0]);
                                needUpdate = true;
                            }
                            if (pirLinkageHelper.getStatus() != status) {
                                pirLinkageHelper.setStatus(status);
                                needUpdate = true;
                            }
                            if (!timeZone.equals(pirLinkageHelper.getTimeZone())) {
                                pirLinkageHelper.setTimeZone(timeZone);
                                needUpdate = true;
                            }
                            if (toNobodyTimeInterval != pirLinkageHelper.getToNoBodyTimeInterval()) {
                                pirLinkageHelper.setToNoBodyTimeInterval(toNobodyTimeInterval);
                                needUpdate = true;
                            }
                            if (curAccountUserName.equalsIgnoreCase(userName)) {
                                if (haveBodySceneId != pirLinkageHelper.getHaveBodySceneId()) {
                                    pirLinkageHelper.setHaveBodySceneId(haveBodySceneId);
                                    needUpdate = true;
                                }
                                if (nobodySceneId != pirLinkageHelper.getNoBodySceneId()) {
                                    pirLinkageHelper.setNoBodySceneId(nobodySceneId);
                                    needUpdate = true;
                                }
                            } else {
                                // For a config owned by another account, both scene ids are
                                // cleared and the rule is saved on each refresh.
                                pirLinkageHelper.setHaveBodySceneId(0);
                                pirLinkageHelper.setNoBodySceneId(0);
                                needUpdate = true;
                            }
                            find = true;
                            break;
                        }
                    }
                }
                if (!find && pirLinkageHelper.getStatus() == 1) {
                    pirLinkageHelper.setStatus(2);
                    needUpdate = true;
                }
                if (needUpdate) {
                    mMagicManager.addOrUpdatePirLinkageHelper(pirLinkageHelper, null);
                }
            }
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setData(mMagicList);
                }
            });
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (mWaitingRefreshResult) {
                mWaitingRefreshResult = false;
                SystemUtil.toast(getActivity(), R.string.query_server_failed, Toast.LENGTH_SHORT);
            }
        }

    }

}
