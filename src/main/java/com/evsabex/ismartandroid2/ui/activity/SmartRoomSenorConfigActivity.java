/*
 * Screen that queries a room sensor device for its state and scene mapping through
 * SmartRoomSenorControl, lets the user pick an app scene for each device scene, and sends the
 * mapping back. onCreate builds the control from the Device in the intent and the current room's
 * gateway address, then initData starts the query. Results arrive one at a time in
 * smartRoomSenorResult as numeric codes; each code either moves the prompt on, stores part of the
 * data (isConfig, scenes, scenesConfig, user and room) or shows a failure. Code 1009 shows the
 * list, and the inner adapter edits scenesConfig through a wheel popup. The one config button
 * either sends that list or restarts the query, depending on whether the list is visible.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.SmartRoomSenorResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.interaction.SmartRoomSenorControl;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the control's listener, so every query and config step reports back through
 * smartRoomSenorResult on this instance.
 */
public class SmartRoomSenorConfigActivity extends BaseActivity implements SmartRoomSenorControl.SmartRoomSenorListener {
    private static final String TAG = SmartRoomSenorConfigActivity.class.getSimpleName();
    private iSmartApplication isapp;
    private PtrRecyclerView recyclerView;//设备名-情景模式
    private ImageView icon_imageview;//提示图标
    private ProgressBar reminderProgressBar;//提示ProgressBar
    private TextView reminderTextView;//提示内容
    /**
     * Shows the current configured user and room, or the first-setup text; it stays hidden until
     * code 1009.
     */
    private TextView configUserTv;
    private Button configButton;
    private ProgressBar configProgressBar;
    /**
     * Login name read from the CONFIG preferences in onCreate, or "" when none is stored; it is
     * sent with each config request.
     */
    private String userName;

    /**
     * Device scene names from code 1003; the index pairs each one with the app scene at the same
     * index in scenesConfig.
     */
    private List<String> scenes = new ArrayList<>();
    /**
     * App scene for each device scene, index-aligned with scenes; filled by code 1005, padded at
     * 1009, changed by the popup and sent by the config button.
     */
    private List<String> scenesConfig = new ArrayList<>();
    private Device deviceModel;
    private Device gatewayDevice;

    private ImageView imgSignal;
    /**
     * Set from code 1001; only the value 1 makes code 1009 show the current user and room instead
     * of the first-setup text.
     */
    private int isConfig = 0;

    private SmartRoomSenorControl smartRoomSenorControl;

    /**
     * Filled by code 1011 or 1009, and shown again after a successful send (1013).
     */
    private String curConfigUser;
    private String curConfigRoom;
    private String roomName;

    private ScenesRecycleViewAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_smart_room_senor);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deviceModel = (Device) extras.getSerializable("deviceinfo");
        }

        // Without a device the method stops here, so isapp, gatewayDevice and
        // smartRoomSenorControl stay null and no view is set up; onDestroy checks for this.
        if (deviceModel == null) {
            return;
        }
        isapp = (iSmartApplication) getApplication();
        // The gateway comes from the box of the room currently selected in the application, not
        // from the device passed in.
        int mBoxId = isapp.getCurrentRoom().getBoxId();
        roomName = isapp.getCurrentRoom().getName();
        GLog.i(TAG, "---roomName=" + roomName);
        gatewayDevice = RoomManager.getInstance(this).getGateway(mBoxId).getDeviceInfo();
        String gws = gatewayDevice.getAddr();
        GLog.i(TAG, "---gws=" + gws);
        // The gateway address is handed to the factory along with the device model; the cast
        // expects the factory to return a SmartDevice for this model.
        SmartDevice smartDevice = (SmartDevice) DeviceFactory.buildDevice(deviceModel, gws);
        userName = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "");
        smartRoomSenorControl = new SmartRoomSenorControl(this, smartDevice);
        smartRoomSenorControl.setSmartRoomSenorListener(this);

        // initView must run first because initData changes the visibility of the views it looks
        // up.
        initView();
        initData();

    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.voice_config);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(onClickListener);
        ((Button) findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);

        configUserTv = (TextView) findViewById(R.id.config_user);
        icon_imageview = (ImageView) findViewById(R.id.remind_icon);
        reminderProgressBar = (ProgressBar) findViewById(R.id.remind_progressbar);
        reminderTextView = (TextView) findViewById(R.id.remind_text);

        configButton = (Button) findViewById(R.id.config_scene_button);
        configButton.setOnClickListener(onClickListener);

        configProgressBar = (ProgressBar) findViewById(R.id.config_progressbar);

        // The adapter starts with empty lists and shows no rows until setData is called at code
        // 1009.
        adapter = new ScenesRecycleViewAdapter(this);
        recyclerView = (PtrRecyclerView) findViewById(R.id.scenes_recycleview);
        recyclerView.setAdapter(adapter);
        int space = getResources().getDimensionPixelSize(R.dimen.bottom_tab_font_size);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(space);
        recyclerView.addItemDecoration(spaceItemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this
                , LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Pulling is allowed in both directions, but with the header and footer hidden and both
        // callbacks finishing at once, a pull reloads nothing.
        recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.setFooterViewVisible(false);
        recyclerView.setHeadViewVisible(false);
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                recyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * Puts the screen into its waiting state: spinner and "querying status" text only. Then it
     * starts the query chain whose steps come back through smartRoomSenorResult.
     */
    private void initData() {
        configUserTv.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        icon_imageview.setVisibility(View.GONE);
        reminderProgressBar.setVisibility(View.VISIBLE);
        reminderTextView.setVisibility(View.VISIBLE);
        configButton.setVisibility(View.GONE);
        reminderTextView.setText(R.string.query_device_status);
        smartRoomSenorControl.querySmartRoomSenor();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backBtn:
                    back(null);
                    break;
                case R.id.config_scene_button:
                    // The list is visible only after code 1009, so the button sends the mapping
                    // then. After a failure code the list is hidden, and the same button restarts
                    // the query instead.
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        configProgressBar.setVisibility(View.VISIBLE);
                        // The button stays unclickable until the send reports 1012, 1013 or 1014,
                        // which set it clickable again.
                        configButton.setClickable(false);
                        smartRoomSenorControl.configSmartRoomSenor(gatewayDevice, userName, roomName, scenesConfig);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        icon_imageview.setVisibility(View.GONE);
                        reminderProgressBar.setVisibility(View.VISIBLE);
                        reminderTextView.setVisibility(View.VISIBLE);
                        configButton.setVisibility(View.GONE);
                        // The prompt text follows the stage the control reports, so a retry shows
                        // the step it is going back to.
                        switch (smartRoomSenorControl.getFuncType()) {
                            case queryStatus:
                                reminderTextView.setText(R.string.query_device_status);
                                break;
                            case getSceneNames:
                                reminderTextView.setText(R.string.query_device_scenes);
                                break;
                            case getSceneConfigs:
                                reminderTextView.setText(R.string.query_device_scenes_config);
                                break;
                        }
                        smartRoomSenorControl.querySmartRoomSenor();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void back(View view) {
        finish();
    }

    @Override
    public void smartRoomSenorResult(int type, SmartRoomSenorResponse smartRoomSenorResponse) {
        // The response must be non-null for every code, because its signal is read before the type
        // is examined; the signal icon is refreshed on each step, failures included.
        GLog.i(TAG, "------type=" + type + "--status:" + smartRoomSenorResponse.getSignal());
        imgSignal.setImageResource(ImageUtil.signalDrawble(smartRoomSenorResponse.getSignal()));
        // result codes reported by SmartRoomSenorControl
        switch (type) {
            // Status query succeeded: store isConfig and show that scene names are being queried
            // next.
            case 1001:
                isConfig = smartRoomSenorResponse.getIsConfig();
                reminderTextView.setText(R.string.query_device_scenes);
                break;
            // Failure codes 1002, 1004, 1006 and 1010 all end the spinner and show the fail icon
            // and the reconfig button; pressing it re-queries because the list is still hidden.
            case 1002:
                icon_imageview.setImageResource(R.drawable.ic_voice_box_config_fail);
                icon_imageview.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.voice_scene_box_reconfig);
                configButton.setVisibility(View.VISIBLE);
                reminderTextView.setText(R.string.query_device_status_fail);
                break;
            // Scene names arrive; the list reference is stored as given and only shown later at
            // 1009.
            case 1003:
                scenes = smartRoomSenorResponse.getScenes();
                reminderTextView.setText(R.string.query_device_scenes_config);
                break;
            case 1004:
                icon_imageview.setImageResource(R.drawable.ic_voice_box_config_fail);
                icon_imageview.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.voice_scene_box_reconfig);
                configButton.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                reminderTextView.setText(R.string.query_device_scenes_fail);
                break;
            // The current scene mapping arrives; it may be shorter than scenes or null, and 1009
            // pads it before display.
            case 1005:
                reminderTextView.setText(R.string.query_device_config_user);
                scenesConfig = smartRoomSenorResponse.getScenesConfig();
                break;
            case 1006:
                icon_imageview.setImageResource(R.drawable.ic_voice_box_config_fail);
                icon_imageview.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.voice_scene_box_reconfig);
                configButton.setVisibility(View.VISIBLE);
                reminderTextView.setText(R.string.query_device_scenes_config_fail);
                break;
            case 1010:
                icon_imageview.setImageResource(R.drawable.ic_voice_box_config_fail);
                icon_imageview.setVisibility(View.VISIBLE);
                reminderProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.voice_scene_box_reconfig);
                configButton.setVisibility(View.VISIBLE);
                reminderTextView.setText(R.string.query_device_config_user_fail);
                break;
            // Stores the configured user and room without touching the views; 1009 reads the same
            // fields from its own response.
            case 1011:
                curConfigUser = smartRoomSenorResponse.getUserName();
                curConfigRoom = smartRoomSenorResponse.getRoomName();
                break;
            case 1009:
                // Final query step: hide the prompt, show the list, the user line and the button
                // as "config once".
                reminderProgressBar.setVisibility(View.GONE);
                reminderTextView.setVisibility(View.GONE);
                configButton.setText(R.string.once_config);
                configButton.setVisibility(View.VISIBLE);
                configUserTv.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                curConfigUser = smartRoomSenorResponse.getUserName();
                curConfigRoom = smartRoomSenorResponse.getRoomName();
                if (isConfig == 1) {
                    configUserTv.setText(getString(R.string.cur_config_user) + curConfigUser + " 、" + getString(R.string.house) + ":" + getSceneNameByString(curConfigRoom));
                } else {
                    configUserTv.setText(getString(R.string.voice_senor_init_config));
                }
                // The adapter holds these same list instances rather than copies. Edits made in
                // the popup therefore write straight into the activity's scenesConfig that the
                // config button sends.
                // A device with no saved configuration yet gets one unassigned entry per scene, so
                // every row can be bound and mapped.
                if (scenes != null && (scenesConfig == null || scenesConfig.size() < scenes.size())) {
                    // Example: with scenes of size 3 and scenesConfig ["a"], padded becomes ["a",
                    // " ", " "]; the copy leaves the response's list unchanged.
                    List<String> padded = scenesConfig == null ? new ArrayList<String>() : new ArrayList<>(scenesConfig);
                    while (padded.size() < scenes.size()) {
                        padded.add(" ");
                    }
                    scenesConfig = padded;
                }
                adapter.setData(scenes, scenesConfig);
                break;
            // Send failed: the button returns as "config again" and, since the list is still
            // visible, pressing it sends again.
            case 1012:
                configProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.config_agian);
                configButton.setVisibility(View.VISIBLE);
                configButton.setClickable(true);
                Toast.makeText(this, R.string.wifi_config_failed, Toast.LENGTH_SHORT).show();
                break;
            // Send succeeded: the activity hands its own intent back with RESULT_OK and closes.
            case 1013:
                configProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.wifi_config_success, Toast.LENGTH_SHORT).show();
                configButton.setClickable(true);
                configUserTv.setText(getString(R.string.cur_config_user) + curConfigUser + " 、" + getString(R.string.house) + ":" + getSceneNameByString(curConfigRoom));
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case 1014:
                configProgressBar.setVisibility(View.GONE);
                configButton.setText(R.string.config_agian);
                configButton.setVisibility(View.VISIBLE);
                configButton.setClickable(true);
                Toast.makeText(this, R.string.wifi_config_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private String getSceneNameByString(String sceneName) {
        // Only names carrying the ixdelor_ prefix are looked up as string resources by name. Any
        // other name, or null, is returned unchanged.
        if (sceneName != null && sceneName.startsWith("ixdelor_")) {
            sceneName = SystemUtil.getStringByName(this, sceneName);
        }
        return sceneName;
    }

    /**
     * Row adapter that pairs each device scene with its assigned app scene and opens a wheel popup
     * to change the assignment of the tapped row.
     */
    private class ScenesRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> scenes = new ArrayList<>();
        private List<String> scenesConfig = new ArrayList<>();
        private Context context = null;

        public ScenesRecycleViewAdapter(Context paramContext) {
            this.context = paramContext;
        }

        /**
         * When scenes is null the default empty lists are kept, and scenesConfig is ignored too.
         */
        public ScenesRecycleViewAdapter(Context paramContext, List<String> scenes, List<String> scenesConfig) {
            this.context = paramContext;
            if (scenes != null) {
                this.scenes = scenes;
                this.scenesConfig = scenesConfig;
            }
        }

        /**
         * A null scenes leaves the current lists in place; the view is refreshed either way.
         */
        public void setData(List<String> scenes, List<String> scenesConfig) {
            if (scenes != null) {
                this.scenes = scenes;
                this.scenesConfig = scenesConfig;
            }
            notifyDataSetChanged();
        }

        private class ItemHolder extends RecyclerView.ViewHolder {

            private TextView device_scene;
            private TextView app_sence;
            private View view;

            public ItemHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                device_scene = (TextView) view.findViewById(R.id.device_scene);
                app_sence = (TextView) view.findViewById(R.id.scene_tv);
                // This resolves to the adapter's row listener, not the activity field of the same
                // name, because the adapter is the nearer enclosing class.
                view.setOnClickListener(onClickListener);
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows scenes alone, so scenesConfig needs at least as many entries; the
            // padding at 1009 gives it that.
            return scenes.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemHolder) {
                // While either list is empty the row is left unbound.
                if (scenesConfig.size() == 0 || scenes.size() == 0) {
                    return;
                }
                ItemHolder h = ((ItemHolder) holder);
                // The tag carries the row index that the row click listener reads to know which
                // entry to edit.
                h.view.setTag(position);
                h.device_scene.setText(getSceneNameByString(scenes.get(position)));
                h.app_sence.setText(getSceneNameByString(scenesConfig.get(position)));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating without a parent drops the root's layout params, so MATCH_PARENT params
            // are set by hand on the next line.
            View view = LayoutInflater.from(context).inflate(R.layout.smart_room_senor_item_layout, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ItemHolder(view);
        }

        // blank or missing names show the "choose a scene" hint
        private String getSceneNameByString(String sceneName) {
            // Example: null, "" or " " give the hint; "ixdelor_x" is looked up by resource name;
            // "Home" is returned as is. A two-space string is not treated as blank.
            if (sceneName != null && !sceneName.isEmpty() && (sceneName.length() != 1 || !sceneName.equals(" "))) {
                if (sceneName.startsWith("ixdelor_")) {
                    sceneName = SystemUtil.getStringByName(context, sceneName);
                }
            } else {
                sceneName = getString(R.string.zq_choose_a_sence);
            }
            return sceneName;
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GLog.i(TAG, "---view:" + v.getTag());
                // The tag was set in onBindViewHolder; the row's current app scene is passed so
                // the wheel can open on it.
                int pos = (int) v.getTag();
                showPopupWindow(pos, scenesConfig.get(pos));
            }
        };

        /**
         * Wheel adapter, popup and wheel are built on the first popup and reused for every later
         * row.
         */
        private SceneWheelAdapter mScenedapter;
        private PopupWindow window;
        private WheelView wheel;
        /**
         * Index chosen in the popup; onDismiss writes it into scenesConfig when it is 0 or more.
         */
        private int mSelectedScene = -1;
        private View.OnClickListener selectOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.save_btn:
                        // Save takes the wheel's current position; cancel leaves mSelectedScene at
                        // the value set when the popup opened.
                        mSelectedScene = wheel.getCurrentItem();
                        window.dismiss();
                        break;
                    case R.id.cancle_btn:
                        window.dismiss();
                        break;
                }
            }
        };

        /**
         * Opens the wheel on the scene now assigned to position. Any dismissal (save, cancel or a
         * touch outside) then writes mSelectedScene back into that row when it is not negative.
         */
        private void showPopupWindow(int position, String sceneName) {

            // A popup still showing from another row is closed first; its dismiss listener still
            // writes that row's value.
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            if (mScenedapter == null) {
                mScenedapter = new SceneWheelAdapter(context);
            }
            if (window == null) {
                window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));

                window.setAnimationStyle(R.style.popuStyle);
                window.setOutsideTouchable(true);
                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.popup_wheel_sigle, null);

                window.setContentView(view);
                wheel = (WheelView) view.findViewById(R.id.wheel);
                wheel.setVisibleItems(5);
                wheel.setViewAdapter(mScenedapter);
                wheel.addScrollingListener(new DefaultWheelScrollListener(mScenedapter));
                wheel.addChangingListener(new DefaultWheelChangedListener(mScenedapter));
                Button saveBtn = (Button) view.findViewById(R.id.save_btn);
                Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
                saveBtn.setOnClickListener(selectOnClick);
                cancleBtn.setOnClickListener(selectOnClick);
            }
            GLog.i(TAG, "---sceneName:" + sceneName);

            // An unknown name gives a negative index, which shows the wheel at 0; unless save is
            // pressed, the row keeps its value.
            mSelectedScene = mScenedapter.getSceneId(sceneName);
            wheel.setCurrentItem(mSelectedScene < 0 ? 0 : mSelectedScene);
            mScenedapter.setCurrentIndex(mSelectedScene < 0 ? 0 : mSelectedScene);
            // Anchored to the activity's config_scene_layout and shown at the bottom of the
            // screen.
            window.showAtLocation((View) findViewById(R.id.config_scene_layout), Gravity.BOTTOM, 0, 0);
            // The listener is replaced on each opening, so it always writes to the row that opened
            // the popup.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mSelectedScene >= 0) {
                        // scenesConfig here is the same list the activity sends, so the change is
                        // picked up by the next config press.
                        scenesConfig.set(position, mScenedapter.getSceneName(mSelectedScene));
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The control is null when onCreate returned early for a missing device.
        if (smartRoomSenorControl != null) {
            smartRoomSenorControl.destory();
        }
    }
}
