/*
 * Edits one environment-linkage rule: a room and that room's first ENVIRONMENT device, a sensed
 * quantity (scheme) compared against one value or a range, an active time window, a scene to run,
 * and the server that holds the rule. Each field row goes through onClick to showPopupWindow,
 * which fills the single shared PopupWindow with a wheel picker whose confirm button writes the
 * pick into a TextView and a selection index. save checks those views, then saveToServer turns
 * views and indexes into JSON, uploads it through RemoteIFTTTConfigServer and stores the rule
 * through MagicManager. Picking a room or server, or opening an existing rule, runs
 * loadDeviceDataOnServer, whose queryServerHandler rebuilds environmentLinkageList, tracks the
 * highest config id, refreshes the edited rule and either offers the configs as templates or lists
 * the others. Condition values are shown with a unit suffix (℃, %, lux) that is stripped before
 * upload.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.RoomAdapter;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.adapter.TimeWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.interaction.EnvironmentlinkageHelperUtil;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.EnviroLinkageConfigDialog;
import com.evsabex.ismartandroid2.ui.widge.EnviroLinkageConfigListViewAdapter;
import com.evsabex.ismartandroid2.ui.widge.RegularListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EnvironmentLinkageMagicActvity extends Activity implements View.OnClickListener {
    /**
     * Several of these TextViews double as the form's state: save treats empty text as an unset
     * field, and saveToServer reads the start time, end time and condition values straight from
     * their text rather than from separate fields.
     */
    private TextView roomTv, temperatureTv, conditionTv, conditionValue1Tv, conditionValue2Tv, startTimeTv, endTimeTv, sceneTv,
            mDevice1TV, mIftttTv;
    /**
     * Its visibility marks a two-value condition: save requires the second value only while it is
     * visible, saveToServer appends "-" and the second value only then, and the scheme picker
     * converts the second value's unit only then.
     */
    private RelativeLayout conditionValue2Layout;
    /**
     * Checked is saved as status 1 and unchecked as status 2; a loaded status other than 1 shows
     * as unchecked.
     */
    private Switch openSwtich;

    private LoadingView mLoadingView;
    /**
     * First ENVIRONMENT device of the chosen room, or null when the room has none; its address
     * identifies the rule in both the server query and the upload, and save stops with a toast
     * while it is null.
     */
    private Device device;
    /**
     * Positions in each picker's list; -1 means nothing picked yet, and the pickers then open on
     * item 0. mSelectIFTTTIndex starts at 0 so a first room pick can query at once; position 0 is
     * sent as server type 0 and any other as 1, and a negative value (a stored server not in the
     * picker) blocks both the query and save.
     */
    private int mSelectedRoomIdx = -1, mSelectedScheme = -1, mSelectedLogic = -1, mSelectionScene = -1, mSelectIFTTTIndex = 0;


    /**
     * The room picker's wheel position and mSelectedRoomIdx are both used directly as indexes into
     * this list.
     */
    private List<Room> mRoomList;
    private RoomAdapter mRoomAdapter;

    /**
     * The scheme and logic adapters get their data only when first created and are reused on later
     * opens of their pickers.
     */
    private TimeWheelAdapter mSchemeAdapter, mLogicAdpter, mCondtionVauleAdapter;
    private NumericWheelAdapter mMinAdapter, mHourAdapter;
    /**
     * Inflated once and reused by both the start and end time pickers; its confirm listener is
     * replaced on each open so it writes to the row that opened it.
     */
    private View mTimeWheel;
    private SceneWheelAdapter mScenedapter;
    private PopupWindow window;
    private IFTTTWheelAdapter mIftttWheelAdapter;
    /**
     * Login name from the CONFIG preferences, "" when absent; sent with every request and compared
     * with a rule's owner to decide whether the picked room and the server's scene id are taken
     * over.
     */
    private String curAccountUserName;
    /**
     * Rule being edited; null for a new rule until saveToServer creates one or a template is
     * picked from the config dialog.
     */
    private EnvironmentLinkage mEnvironmentLinkage;
    private RegularListView listview;
    /**
     * Configs returned by the latest successful query, cleared and refilled on each one.
     */
    private List<EnvironmentLinkage> environmentLinkageList;
    /**
     * Highest config id seen in any query so far; a new rule gets this plus one, so after configs
     * with ids 3 and 7 it gets 8, and with no query done it gets 1.
     */
    private int serverConfigId = 0;
    private int mSelectedScene = -1;
    /**
     * Created by the first showOtherConfigView call and afterwards only handed new data.
     */
    private EnviroLinkageConfigListViewAdapter mListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_linkage);
        mRoomList = RoomManager.getInstance(this).getRooms();
        // The extra is present when an existing rule is opened and absent for a new one; much of
        // the screen branches on this being null.
        mEnvironmentLinkage = (EnvironmentLinkage) getIntent().getSerializableExtra("environmentLinkage");
        curAccountUserName = getSharedPreferences("CONFIG", MODE_PRIVATE).getString("login_name", "");
        // One window serves every picker: each builder swaps in its own content view, and touches
        // outside the window close it.
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);
        // mIftttWheelAdapter must exist before updateViewData, which looks up the stored server's
        // position in it; mScenedapter is likewise needed by the scene picker and by saveToServer.
        mIftttWheelAdapter = new IFTTTWheelAdapter(this);
        mScenedapter = new SceneWheelAdapter(EnvironmentLinkageMagicActvity.this);
        // initView must come first because updateViewData writes into the views it finds;
        // updateViewData in turn sets device and mSelectIFTTTIndex, which the server query depends
        // on.
        initView();
        updateViewData();
        // A new rule has no device yet, so its first query waits until a room is picked.
        if (null != mEnvironmentLinkage) {
            loadDeviceDataOnServer();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.magic_environment_assis);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
        // The title-bar edit button is relabelled as save and, through onClick, runs save.
        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setOnClickListener(this);
        editBtn.setText(R.string.save);
        roomTv = (TextView) findViewById(R.id.room);
        openSwtich = (Switch) findViewById(R.id.openBtn);
        temperatureTv = (TextView) findViewById(R.id.temperatureTv);
        conditionTv = (TextView) findViewById(R.id.conditionTv);
        conditionValue1Tv = (TextView) findViewById(R.id.conditionValue1Tv);
        conditionValue2Layout = (RelativeLayout) findViewById(R.id.magic_value2_layout);
        conditionValue2Tv = (TextView) findViewById(R.id.conditionValue2Tv);
        startTimeTv = (TextView) findViewById(R.id.startTime);
        endTimeTv = (TextView) findViewById(R.id.endTime);
        mIftttTv = (TextView) findViewById(R.id.ifttt_text);
        sceneTv = (TextView) findViewById(R.id.scene_tv);
        mDevice1TV = (TextView) findViewById(R.id.device1);

        mLoadingView = (LoadingView) findViewById(R.id.loading);
        listview = (RegularListView) findViewById(R.id.listview);

        // An existing rule's room cannot be changed here, so its room row ignores clicks.
        if (mEnvironmentLinkage != null) {
            findViewById(R.id.room_layout).setClickable(false);
        }
    }

    /**
     * Copies mEnvironmentLinkage into the views and selection indexes; does nothing for a new
     * rule. It runs again after a successful query of the rule's stored server, so server values
     * loaded into the rule show up.
     */
    private void updateViewData() {

        if (mEnvironmentLinkage == null) return;
        Room room = RoomManager.getInstance(this).getRoomById(mEnvironmentLinkage.getRoomId());//获取当前房间
        if (room != null) {
            // Finds the room's position in mRoomList so the room picker opens on it and
            // saveToServer writes the same room back.
            for (int i = 0; i < mRoomList.size(); i++) {
                Room r = mRoomList.get(i);
                if (r.getId() == room.getId()) {
                    mSelectedRoomIdx = i;
                    break;
                }
            }
            roomTv.setText(SystemUtil.getStringByName(this, room.getName()));
        }

        // Status 1 means enabled; any other value shows the switch off.
        openSwtich.setChecked(mEnvironmentLinkage.getStatus() == 1);
        // The scheme position has to be set before the condition values below, because
        // getUnitBySelectedScheme reads it to choose the unit suffix.
        mSelectedScheme = EnvironmentlinkageHelperUtil.getSchemePosition(mEnvironmentLinkage.getScheme());
        temperatureTv.setText(EnvironmentlinkageHelperUtil.getSchemeStr(mEnvironmentLinkage.getScheme(), this));
        mSelectedLogic = EnvironmentlinkageHelperUtil.getLogicPosition(mEnvironmentLinkage.getLogic());
        conditionTv.setText(EnvironmentlinkageHelperUtil.getLogicStr(mEnvironmentLinkage.getLogic(), this));
        // A "between" rule stores its range as "low-high"; for example "20-30" with scheme
        // position 0 shows "20℃" and "30℃" and reveals the second value row.
        if ("between".equalsIgnoreCase(mEnvironmentLinkage.getLogic())) {
            conditionValue2Layout.setVisibility(View.VISIBLE);
            String[] values = mEnvironmentLinkage.getLogicValue().split("-");
            conditionValue1Tv.setText(values[0] + getUnitBySelectedScheme());
            conditionValue2Tv.setText(values[1] + getUnitBySelectedScheme());
        } else {
            conditionValue2Layout.setVisibility(View.GONE);
            conditionValue1Tv.setText(mEnvironmentLinkage.getLogicValue() + getUnitBySelectedScheme());
        }

        startTimeTv.setText(mEnvironmentLinkage.getStartTime());
        endTimeTv.setText(mEnvironmentLinkage.getEndTime());
        // mSelectionScene is what saveToServer later turns back into a scene id through
        // mScenedapter.
        mSelectionScene = MagicListFragment.getSceneIndexById(this, mEnvironmentLinkage.getSceneId());//获取当前情景模式
        sceneTv.setText(MagicListFragment.getSceneNameById(this, mEnvironmentLinkage.getSceneId()));
        // A negative index means the stored server is not among the picker's entries; the raw
        // server text is shown instead and save refuses until another server is picked.
        mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mEnvironmentLinkage.getServerType(), mEnvironmentLinkage.getServer());//获取当前服务器
        mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : mEnvironmentLinkage.getServer());
        if (null != room) {
            // device is only replaced when the room has an ENVIRONMENT device; with none, the
            // device row keeps whatever it showed before.
            List<Device> devices = room.getDeviceByType(this, "ENVIRONMENT");
            if (devices.size() > 0) {
                device = devices.get(0);
                mDevice1TV.setText(device.getName());
                mDevice1TV.setTextColor(getResources().getColor(R.color.text_color));
            }
        }

    }

    private void loadDeviceDataOnServer() {
        // Nothing is queried without a listed server or a device; the loading view is only shown
        // once both are present.
        if (mSelectIFTTTIndex < 0) return;
        if (null != device) {
            mLoadingView.setVisibility(View.VISIBLE);
            String[] params = new String[]{device.getAddr()};
            // Position 0 is the local server, flagged 0; every other position is flagged 1,
            // matching the server type saveToServer stores.
            int onLocalServer = mSelectIFTTTIndex==0 ? 0: 1;
            // The device address is the only parameter; the answer goes to queryServerHandler,
            // which also hides the loading view again.
            RemoteIFTTTConfigServer.getinstance().queryMagicList(onLocalServer, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, params,8, queryServerHandler);
        }
    }

    private void showPopupWindow(View view) {

        // Closed first because the same window is about to receive new content and confirm
        // handling.
        if (window != null && window.isShowing()) window.dismiss();

        // The clicked row's id picks the builder and is passed on so the value and time builders
        // know which row to write back.
        switch (view.getId()) {
            case R.id.magic_value1_layout:
            case R.id.magic_value2_layout:
                valuePopupWindows(view.getId());
                break;
            case R.id.startTime_layout:
            case R.id.endTime_layout:
                timePopupWindow(view.getId());
                break;
            case R.id.room_layout:
                roomPopupWindows(view.getId());
                break;
            case R.id.magic_temperature_layout:
                schemePopupWindows(view.getId());
                break;
            case R.id.magic_condition_layout:
                conditionPopupWindows(view.getId());
                break;
            case R.id.scene_layout:
                scenePopupWindow(view.getId());
                break;
            case R.id.ifttt_layout:
                iftttPopupWindow(view.getId());
                break;
        }

        // Always shown at the bottom edge of the window that holds room_layout, whichever row was
        // clicked.
        window.showAtLocation((View) findViewById(R.id.room_layout), Gravity.BOTTOM, 0, 0);

    }


    private void roomPopupWindows(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        if (null == mRoomAdapter) {
            mRoomAdapter = new RoomAdapter(this);
        }
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setViewAdapter(mRoomAdapter);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mRoomAdapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mRoomAdapter));
        // Wheel and adapter are set to the same position so the highlighted item matches the
        // current selection; -1 falls back to the first room.
        wheel.setCurrentItem(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
        mRoomAdapter.setCurrentIndex(mSelectedRoomIdx >= 0 ? mSelectedRoomIdx : 0);
        Button confbtn = (Button) view.findViewById(R.id.save_btn);
        confbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel position indexes mRoomList directly and becomes the saved room
                // selection.
                int idx = wheel.getCurrentItem();
                Room room = mRoomList.get(idx);
                mSelectedRoomIdx = idx;
                String name = room.getName();
                roomTv.setText(SystemUtil.getStringByName(EnvironmentLinkageMagicActvity.this, name));
                // Only the room's first ENVIRONMENT device is used; with none, device is cleared
                // and the row shows the lack-of-device text in red, which later makes save stop.
                List<Device> devices = room.getDeviceByType(EnvironmentLinkageMagicActvity.this, "ENVIRONMENT");
                if (devices.size() > 0) {
                    device = devices.get(0);
                    mDevice1TV.setText(device.getName());
                    mDevice1TV.setTextColor(getResources().getColor(R.color.text_color));
                } else {
                    device = null;
                    mDevice1TV.setText(R.string.lack_device);
                    mDevice1TV.setTextColor(getResources().getColor(R.color.title_red));
                }
                // Re-queries for the newly chosen device so the template dialog or the list of
                // other configs reflects it; the query does nothing while device is null.
                loadDeviceDataOnServer();
                window.dismiss();
            }
        });
        Button cancleBt = (Button) view.findViewById(R.id.cancle_btn);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }


    private void schemePopupWindows(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        // The resource list is rebuilt on every open but handed to the adapter only when the
        // adapter is first created.
        String strs[] = this.getResources().getStringArray(R.array.environment_schemm);
        List<String> list = new ArrayList<>();
        for (String str : strs) {
            list.add(str);
        }
        if (null == mSchemeAdapter) {
            mSchemeAdapter = new TimeWheelAdapter(this);
            mSchemeAdapter.setData(list);
        }
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(mSchemeAdapter);
        wheel.setCurrentItem(mSelectedScheme < 0 ? 0 : mSelectedScheme);
        mSchemeAdapter.setCurrentIndex(mSelectedScheme >= 0 ? mSelectedScheme : 0);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mSchemeAdapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mSchemeAdapter));
        Button confbtn = (Button) view.findViewById(R.id.save_btn);
        confbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with the first value "25℃" and humidity picked (position 1), getUnit
                // finds "℃" and the text becomes "25%"; position 2 would give "25lux".
                mSelectedScheme = wheel.getCurrentItem();

                String itemName = (String) mSchemeAdapter.getItemText(mSelectedScheme);
                temperatureTv.setText(itemName);

                // An empty value has no unit to swap; a later value pick appends the scheme's unit
                // itself.
                if (!conditionValue1Tv.getText().toString().isEmpty()) {
                    switch (mSelectedScheme) {
                        case 0://温度
                            conditionValue1Tv.setText(conditionValue1Tv.getText().toString().replace("" + getUnit(conditionValue1Tv.getText().toString()), "℃"));
                            break;
                        case 1://湿度
                            conditionValue1Tv.setText(conditionValue1Tv.getText().toString().replace("" + getUnit(conditionValue1Tv.getText().toString()), "%"));
                            break;
                        case 2://光感
                            conditionValue1Tv.setText(conditionValue1Tv.getText().toString().replace("" + getUnit(conditionValue1Tv.getText().toString()), "lux"));
                            break;
                    }
                }
                // The second value is converted only when the range row is showing and holds text.
                if (conditionValue2Layout.getVisibility() == View.VISIBLE && !conditionValue2Tv.getText().toString().isEmpty()) {
                    switch (mSelectedScheme) {
                        case 0://温度
                            conditionValue2Tv.setText(conditionValue2Tv.getText().toString().replace("" + getUnit(conditionValue2Tv.getText().toString()), "℃"));
                            break;
                        case 1://湿度
                            conditionValue2Tv.setText(conditionValue2Tv.getText().toString().replace("" + getUnit(conditionValue2Tv.getText().toString()), "%"));
                            break;
                        case 2://光感
                            conditionValue2Tv.setText(conditionValue2Tv.getText().toString().replace("" + getUnit(conditionValue2Tv.getText().toString()), "lux"));
                            break;
                    }
                }
                window.dismiss();
            }
        });
        Button cancleBt = (Button) view.findViewById(R.id.cancle_btn);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    /**
     * 获取单位
     */
    private String getUnit(String value) {
        // Checks the three units in a fixed order and the last match wins; returns "" when the
        // text contains none of them.
        String s = "";
        if (value.contains("℃")) s = "℃";
        if (value.contains("%")) s = "%";
        if (value.contains("lux")) s = "lux";
        return s;
    }

    private void conditionPopupWindows(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        String strs[] = this.getResources().getStringArray(R.array.environment_logic);
        List<String> list = new ArrayList<>();
        for (String str : strs) {
            list.add(str);
        }
        if (null == mLogicAdpter) {
            mLogicAdpter = new TimeWheelAdapter(this);
            mLogicAdpter.setData(list);
        }
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(mLogicAdpter);
        wheel.setCurrentItem(mSelectedLogic < 0 ? 0 : mSelectedLogic);
        mLogicAdpter.setCurrentIndex(mSelectedLogic >= 0 ? mSelectedLogic : 0);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mLogicAdpter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mLogicAdpter));
        Button confbtn = (Button) view.findViewById(R.id.save_btn);
        confbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedLogic = wheel.getCurrentItem();

                String itemName = (String) mLogicAdpter.getItemText(mSelectedLogic);
                // Position 4 is the entry that takes two values, so only it reveals the second
                // value row; save and saveToServer then require and send both values.
                if (mSelectedLogic == 4) {
                    conditionValue2Layout.setVisibility(View.VISIBLE);
                } else {
                    conditionValue2Layout.setVisibility(View.GONE);
                }
                conditionTv.setText(itemName);
                window.dismiss();
            }
        });
        Button cancleBt = (Button) view.findViewById(R.id.cancle_btn);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    private void valuePopupWindows(final int id) {

        // A scheme must be chosen first, both for the value's unit and to decide how many digit
        // wheels to show.
        if (temperatureTv.getText().toString().isEmpty()) {
            SystemUtil.toast(EnvironmentLinkageMagicActvity.this, getString(R.string.please_select_magic_type), Toast.LENGTH_SHORT);
            return;
        }


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The picker builds a four-digit number from wheels with ids month, day, hour and mins
        // holding thousands, hundreds, tens and units; the year wheel is always hidden.
        View view = inflater.inflate(R.layout.popup_wheel_five, null);
        window.setContentView(view);
        List<String> list = new ArrayList<>();
        // Every digit wheel shows 0 to 9 and is cyclic.
        for (int i = 0; i < 10; i++) {
            list.add(String.valueOf(i));
        }
        view.findViewById(R.id.year).setVisibility(View.GONE);//年
        // Only the last scheme in schemeList keeps the thousands and hundreds wheels; for the
        // others only tens and units show, so values run 0 to 99.
        if (mSelectedScheme != EnvironmentlinkageHelperUtil.schemeList.size() - 1) {
            view.findViewById(R.id.month).setVisibility(View.GONE);
            view.findViewById(R.id.day).setVisibility(View.GONE);
        }

        if (null == mCondtionVauleAdapter) {
            mCondtionVauleAdapter = new TimeWheelAdapter(this);
            mCondtionVauleAdapter.setData(list);
        }

        String value = id == R.id.magic_value1_layout ? conditionValue1Tv.getText().toString() : conditionValue2Tv.getText().toString();
        // The current row text seeds the wheels only when ConvertUtil.isNumber accepts it;
        // otherwise every wheel starts at 0.
        int levshow = ConvertUtil.isNumber(value) ? Integer.valueOf(value) : 0;

        //千位
        final WheelView mser = (WheelView) view.findViewById(R.id.month);
        mser.setVisibleItems(5);
        TimeWheelAdapter yAdapter = new TimeWheelAdapter(this);
        yAdapter.setData(list);
        mser.setViewAdapter(yAdapter);
        mser.setCyclic(true);
        // Digit split example: levshow 1234 gives 1 here, then 1234 % 1000 / 100 = 2, 1234 % 100 /
        // 10 = 3 and 1234 % 10 = 4; a negative digit is clamped to 0.
        int seq = levshow / 1000;
        mser.setCurrentItem(seq < 0 ? 0 : seq);
        yAdapter.setCurrentIndex(seq < 0 ? 0 : seq);
        mser.addScrollingListener(new DefaultWheelScrollListener(yAdapter));
        mser.addChangingListener(new DefaultWheelChangedListener(yAdapter));

        //百位
        final WheelView mTwo = (WheelView) view.findViewById(R.id.day);
        mTwo.setVisibleItems(5);
        TimeWheelAdapter mTwoAdapter = new TimeWheelAdapter(this);
        mTwoAdapter.setData(list);
        mTwo.setViewAdapter(mTwoAdapter);

        // The hundreds wheel turns only when the scheme row reads neither the temperature nor the
        // wetness string.
        if (!temperatureTv.getText().toString().equalsIgnoreCase(getString(R.string.temperature)) && !temperatureTv.getText().toString().equalsIgnoreCase(getString(R.string.wetness))) {
            mTwo.setEnabled(true);
        } else {
            mTwo.setEnabled(false);
        }

        mTwo.setCyclic(true);
        seq = levshow % 1000 / 100;
        mTwo.setCurrentItem(seq < 0 ? 0 : seq);
        mTwoAdapter.setCurrentIndex(seq < 0 ? 0 : seq);
        mTwo.addScrollingListener(new DefaultWheelScrollListener(mTwoAdapter));
        mTwo.addChangingListener(new DefaultWheelChangedListener(mTwoAdapter));

        //十位
        final WheelView dser = (WheelView) view.findViewById(R.id.hour);
        dser.setVisibleItems(5);
        TimeWheelAdapter dserAdapter = new TimeWheelAdapter(this);
        dserAdapter.setData(list);
        dser.setViewAdapter(dserAdapter);
        dser.setCyclic(true);
        seq = levshow % 100 / 10;
        dser.setCurrentItem(seq < 0 ? 0 : seq);
        dserAdapter.setCurrentIndex(seq < 0 ? 0 : seq);
        dser.addScrollingListener(new DefaultWheelScrollListener(dserAdapter));
        dser.addChangingListener(new DefaultWheelChangedListener(dserAdapter));
        //个位
        final WheelView gser = (WheelView) view.findViewById(R.id.mins);
        gser.setVisibleItems(5);
        TimeWheelAdapter gserAdapter = new TimeWheelAdapter(this);
        gserAdapter.setData(list);
        gser.setViewAdapter(gserAdapter);
        gser.setCyclic(true);
        seq = levshow % 10;
        gser.setCurrentItem(seq < 0 ? 0 : seq);
        gserAdapter.setCurrentIndex(seq < 0 ? 0 : seq);
        gser.addScrollingListener(new DefaultWheelScrollListener(gserAdapter));
        gser.addChangingListener(new DefaultWheelChangedListener(gserAdapter));

        Button confbtn = (Button) view.findViewById(R.id.save_btn);
        confbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: wheels at 0, 0, 2, 5 give 0 + 0 + 20 + 5, so "25", which then gets the
                // scheme's unit.
                String valueStr = mser.getCurrentItem() * 1000 + mTwo.getCurrentItem() * 100 + dser.getCurrentItem() * 10 + gser.getCurrentItem() + "";

                String unit = getUnitBySelectedScheme();
                if (id == R.id.magic_value1_layout) {
                    conditionValue1Tv.setText(valueStr + unit);
                } else {
                    // The second value is accepted only when the first is empty or the new number
                    // is strictly greater than the first with its unit removed; with "20℃" first,
                    // 18 or 20 shows a toast and keeps the old text, and the window closes either
                    // way.
                    if (conditionValue1Tv.getText().toString().isEmpty() || Integer.valueOf(valueStr) > Integer.valueOf(conditionValue1Tv.getText().toString().replace(getUnit(conditionValue1Tv.getText().toString()), ""))) {

                        conditionValue2Tv.setText(valueStr + unit);
                    } else {
                        SystemUtil.toast(EnvironmentLinkageMagicActvity.this, getString(R.string.two_magic_between_compare), Toast.LENGTH_SHORT);
                    }
                }
                window.dismiss();
            }
        });
        Button cancleBt = (Button) view.findViewById(R.id.cancle_btn);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    /**
     * Positions 0 and 1 map to ℃ and %; every other value, including -1 before any scheme is
     * picked, maps to lux.
     */
    @NonNull
    private String getUnitBySelectedScheme() {
        String unit;
        switch (mSelectedScheme) {
            case 0://温度
                unit = "℃";
                break;
            case 1://湿度
                unit = "%";
                break;
            default://光感
                unit = "lux";
                break;
        }
        return unit;
    }

    private void timePopupWindow(final int id) {

        if (null == mTimeWheel) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mTimeWheel = inflater.inflate(R.layout.popup_wheel, null);
        }

        window.setContentView(mTimeWheel);

        if (null == mMinAdapter) {
            // Minutes run 0 to 59 and are shown with two digits by "%02d"; hours run 0 to 23; both
            // adapters are built once and shared by the start and end pickers.
            mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
            mMinAdapter.setItemResource(R.layout.item_wheel);
            mMinAdapter.setItemTextResource(R.id.tempValue);
        }

        if (null == mHourAdapter) {
            mHourAdapter = new NumericWheelAdapter(this, 0, 23);
            mHourAdapter.setItemResource(R.layout.item_wheel);
            mHourAdapter.setItemTextResource(R.id.tempValue);
        }

        final WheelView hours = (WheelView) mTimeWheel.findViewById(R.id.hour);
        hours.setViewAdapter(mHourAdapter);
        hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
        hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));

        final WheelView mins = (WheelView) mTimeWheel.findViewById(R.id.mins);
        mins.setViewAdapter(mMinAdapter);
        mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
        mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
        // Only the minute wheel wraps around; the hour wheel stops at 0 and 23.
        mins.setCyclic(true);

        Button btn = (Button) mTimeWheel.findViewById(R.id.save_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = hours.getCurrentItem();
                int currentItem1 = mins.getCurrentItem();
                // The id of the row that opened the picker decides whether the start or the end
                // text receives the formatted hour and minute.
                if (id == R.id.startTime_layout) {
                    startTimeTv.setText(TimeUtil.timeConversion(currentItem, currentItem1));
                } else {
                    endTimeTv.setText(TimeUtil.timeConversion(currentItem, currentItem1));
                }
                window.dismiss();
            }
        });

        Button btn1 = (Button) mTimeWheel.findViewById(R.id.cancle_btn);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        String time;
        // When editing, the wheels start from the rule's stored time rather than the row text, so
        // reopening after a change starts from the stored value; a new rule uses the row text.
        if (id == R.id.startTime_layout) {
            if (mEnvironmentLinkage != null) {
                time = mEnvironmentLinkage.getStartTime();
            } else {
                time = startTimeTv.getText().toString();
            }
        } else {
            if (mEnvironmentLinkage != null) {
                time = mEnvironmentLinkage.getEndTime();
            } else {
                time = endTimeTv.getText().toString();
            }
        }
        // Empty text falls back to the current time as "HH:mm". Example: "07:30" splits into hour
        // 7 and minute 30; text without a colon leaves both at 0.
        time = "".equals(time) ? TimeUtil.formatDate(new Date(), "HH:mm") : time;
        String[] times = time.split(":");
        int hour = 0;
        int min = 0;
        if (times.length > 1) {
            hour = Integer.parseInt(times[0]);
            min = Integer.parseInt(times[1]);
        }
        // Adapter index and wheel position are set together so the highlighted item matches the
        // wheel.
        mHourAdapter.setCurrentIndex(hour);
        mMinAdapter.setCurrentIndex(min);

        hours.setCurrentItem(hour);
        mins.setCurrentItem(min);

    }

    private void scenePopupWindow(int id) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(mScenedapter);
        wheel.setCurrentItem(mSelectionScene < 0 ? 0 : mSelectionScene);
        mScenedapter.setCurrentIndex(mSelectionScene >= 0 ? mSelectionScene : 0);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mScenedapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mScenedapter));
        Button confbt = (Button) view.findViewById(R.id.save_btn);
        confbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the wheel position is kept; saveToServer converts it to a scene id with
                // mScenedapter.getSceneId.
                mSelectionScene = wheel.getCurrentItem();
                sceneTv.setText(mScenedapter.getItemText(mSelectionScene));
                window.dismiss();
            }
        });
        Button cancleBt = (Button) view.findViewById(R.id.cancle_btn);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    private void iftttPopupWindow(int id) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
        window.setContentView(view);
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
        wheel.setViewAdapter(mIftttWheelAdapter);
        wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
        mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex >=0 ? mSelectIFTTTIndex : 0);
        wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
        wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
        Button confbt = (Button) view.findViewById(R.id.save_btn);
        confbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newSelectedIndex = wheel.getCurrentItem();

                mIftttTv.setText(mIftttWheelAdapter.getItemText(newSelectedIndex));
                // A new query runs only when a different server is confirmed; the label is updated
                // either way.
                if(newSelectedIndex!=mSelectIFTTTIndex) {
                    mSelectIFTTTIndex = newSelectedIndex;
                    loadDeviceDataOnServer();//加载另一个服务器上的配置
                }

                window.dismiss();
            }
        });
        Button cancleBt = (Button) view.findViewById(R.id.cancle_btn);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    /**
     * Every field row opens its picker through showPopupWindow; back closes the screen without
     * saving and the relabelled edit button saves.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
                save();
                break;
            case R.id.room_layout:
            case R.id.magic_condition_layout:
            case R.id.magic_value1_layout:
            case R.id.magic_value2_layout:
            case R.id.magic_temperature_layout:
            case R.id.startTime_layout:
            case R.id.endTime_layout:
            case R.id.scene_layout:
            case R.id.ifttt_layout:
                showPopupWindow(v);
                break;
        }
    }

    /**
     * Checks run in form order and the first failing one shows its toast and stops; saveToServer
     * runs only when every row has text, a listed server is chosen and a device exists.
     */
    private void save() {
        if (roomTv.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_room_selected, Toast.LENGTH_SHORT);
            return;
        }
        if (temperatureTv.getText().toString().equals("")) {
            SystemUtil.toast(this, getString(R.string.no_magic_select), Toast.LENGTH_SHORT);
            return;
        }
        if (conditionTv.getText().toString().equals("")) {
            SystemUtil.toast(this, getString(R.string.no_magic_condition), Toast.LENGTH_SHORT);
            return;
        }

        if (conditionValue1Tv.getText().toString().equals("")) {
            SystemUtil.toast(this, getString(R.string.no_set_magic_value), Toast.LENGTH_SHORT);
            return;
        }
        // The second value is required only while the range row is visible.
        if (conditionValue2Layout.getVisibility() == View.VISIBLE && conditionValue2Tv.getText().toString().equals("")) {
            SystemUtil.toast(this, getString(R.string.no_set_magic_value), Toast.LENGTH_SHORT);
            return;
        }

        if (startTimeTv.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
            return;
        }

        if (endTimeTv.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
            return;
        }

        if (sceneTv.getText().toString().equals("")) {
            SystemUtil.toast(this, R.string.no_scene_selected, Toast.LENGTH_SHORT);
            return;
        }

        // A negative index means the rule's stored server is not among the picker's entries.
        if (mSelectIFTTTIndex <0) {
            SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
            return;
        }

        if (null == device) {
            SystemUtil.toast(this,  R.string.add_lacked_device,Toast.LENGTH_SHORT);
            return;
        }

        saveToServer();

    }

    private void saveToServer() {
        // The loading view stays up until one of the response callbacks hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        if (mEnvironmentLinkage == null) {
            mEnvironmentLinkage = new EnvironmentLinkage();
            // A new rule takes the id one above the highest seen in queries; with no query done
            // serverConfigId is 0, so the id is 1.
            int configId = serverConfigId + 1;
            mEnvironmentLinkage.setConfigId(configId);
            mEnvironmentLinkage.setUserName(curAccountUserName);
        }

        GLog.i("olife:----" + mEnvironmentLinkage.getConfigId());

        mEnvironmentLinkage.setName(getString(R.string.magic_environment_assis));
        // A rule owned by another account keeps its room; only the current account's own rules
        // take the picked room.
        if (mEnvironmentLinkage.getUserName().equals(curAccountUserName)) { // 查看别人的时候不能改房间；
            mEnvironmentLinkage.setRoomId(mRoomList.get(mSelectedRoomIdx).getId());
        }
        mEnvironmentLinkage.setStatus(openSwtich.isChecked() ? 1 : 2);
        // Picker positions are turned back into stored values through the helper lists, so the
        // picker entries must line up with schemeList and logicList.
        mEnvironmentLinkage.setScheme(EnvironmentlinkageHelperUtil.schemeList.get(mSelectedScheme));
        mEnvironmentLinkage.setLogic(EnvironmentlinkageHelperUtil.logicList.get(mSelectedLogic));
        // Units are stripped before upload: "20℃" and "30℃" with scheme position 0 give "20-30"; a
        // single value gives just "20".
        String logicValue = getScheme(conditionValue1Tv.getText().toString());
        if (conditionValue2Layout.getVisibility() == View.VISIBLE) {
            logicValue += ("-" + getScheme(conditionValue2Tv.getText().toString()));
        }
        GLog.i("-----saveToServer-----" + logicValue);
        mEnvironmentLinkage.setLogicValue(logicValue);
        mEnvironmentLinkage.setStartTime(startTimeTv.getText().toString());
        mEnvironmentLinkage.setEndTime(endTimeTv.getText().toString());
        mEnvironmentLinkage.setTimeZone(TimeUtils.getCurTimeZone());
        mEnvironmentLinkage.setSceneId(mScenedapter.getSceneId(mSelectionScene));

        // Server type and server string come from the picker position, with position 0 as type 0.
        mEnvironmentLinkage.setServerType(mSelectIFTTTIndex == 0 ? 0 : 1);
        mEnvironmentLinkage.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));

        // The body carries id, enable, deviceAddr, time as "start-end" and timeZone, plus a nested
        // value object with scene, room, scheme, logic and logicValue; queryServerHandler reads
        // the same keys back, though there value arrives as a JSON string.
        JSONObject magic = new JSONObject();
        magic.put("id",mEnvironmentLinkage.getConfigId());
        magic.put("enable",mEnvironmentLinkage.getStatus());
        magic.put("deviceAddr",device.getAddr());
        magic.put("time",mEnvironmentLinkage.getStartTime()+"-"+mEnvironmentLinkage.getEndTime());
        magic.put("timeZone",TimeUtils.getCurTimeZone());

        JSONObject value = new JSONObject();
        value.put("sceneId", mEnvironmentLinkage.getSceneId());
        value.put("roomId", mEnvironmentLinkage.getRoomId());
        value.put("scheme", mEnvironmentLinkage.getScheme());
        value.put("logic", mEnvironmentLinkage.getLogic());
        value.put("logicValue", mEnvironmentLinkage.getLogicValue());
        magic.put("value",value);

        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mEnvironmentLinkage.getServerType(), mEnvironmentLinkage.getServer(), curAccountUserName, magic.toJSONString(), 8, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject resp = JSON.parseObject(content);
                boolean result = resp.getBoolean("result");
                // After the server accepts, switchMagic is sent without a response handler: for
                // server type 0 only when a local gateway exists and its device has rctype
                // GATEWAY_INTEL_BOX, using the gateway's MAC; for other types with an empty
                // address.
                if (result) {
                    if (mEnvironmentLinkage.getServerType() == 0) {
                        GatewayStatus gateway = GatewayManager.getInstance().getLocalGateway();
                        if(null!=gateway) {
                            Device box = RoomManager.getInstance(EnvironmentLinkageMagicActvity.this).searchDevice(gateway.getMac());
                            if (box != null && box.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
                                RemoteIFTTTConfigServer.getinstance().switchMagic(1, gateway.getMac(), curAccountUserName, device.getAddr(), 8, 2, mEnvironmentLinkage.getConfigId(), null);
                            }
                        }
                    }else {
                        RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName, device.getAddr(), 8, 2, mEnvironmentLinkage.getConfigId(), null);
                    }
                    // Local storage happens only after the server accepted; when its callback
                    // arrives the loading view is hidden, RESULT_ADD is set for the caller and the
                    // screen closes.
                    MagicManager.getInstance(EnvironmentLinkageMagicActvity.this).addOrUpdateEnvironmentLinkage(mEnvironmentLinkage, new DataModifyHandler<EnvironmentLinkage>() {
                        @Override
                        public void onResult(EnvironmentLinkage data, Exception e) {
                            if (null != e) throw new RuntimeException(e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingView.setVisibility(View.GONE);
                                }
                            });
                            setResult(MagicListFragment.RESULT_ADD);
                            finish();
                        }
                    });
                } else {
                    // errno 100004 shows the relogin toast and opens the login screen; any other
                    // refusal shows the save-failed toast; the loading view is hidden in both
                    // cases.
                    int errorCode = resp.getIntValue("errno");
                    if (errorCode == 100004) {
                        SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.relogin, Toast.LENGTH_SHORT);
                        ActivityManager.gotoActivity(EnvironmentLinkageMagicActvity.this, "ACTIVITY_LOGIN", null);
                    } else {
                        SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure shows the save-failed toast and hides the loading view on
                // the UI thread, leaving the form as it was so the user can retry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.save_to_server_failed,Toast.LENGTH_SHORT);
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
            }

        });
    }

    /**
     * Strips only the current scheme's unit; with position 1, "45%" becomes "45", while "45℃" is
     * returned unchanged.
     */
    private String getScheme(String s) {
        String result = s;
        switch (mSelectedScheme) {
            case 0://温度
                if (s.contains("℃")) result = s.replace("℃", "");
                break;
            case 1://湿度
                if (s.contains("%")) result = s.replace("%", "");
                break;
            default://光感
                if (s.contains("lux")) result = s.replace("lux", "");
                break;
        }
        return result;
    }


    /**
     * Back closes an open picker first and consumes the key; only with no picker showing does the
     * normal back handling run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private AsyncHttpResponseHandler queryServerHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(Throwable error, String content) {
            SystemUtil.toast(EnvironmentLinkageMagicActvity.this, R.string.query_server_failed, Toast.LENGTH_SHORT);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            // When the "result" flag is false, SystemUtil.errorReminder reports the response and
            // the loading view hides; the list and the rule stay as they were.
            final JSONObject resp = JSON.parseObject(content);
            GLog.i(" content:" + content);
            boolean result = resp.getBooleanValue("result");
            if (!result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemUtil.errorReminder(EnvironmentLinkageMagicActvity.this, resp);
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
                return;
            }
            //解析json
            JSONArray data = resp.getJSONArray("value");

            if (environmentLinkageList == null)
                environmentLinkageList = new ArrayList<EnvironmentLinkage>();
            if (environmentLinkageList.size() > 0)
                environmentLinkageList.clear();

            for (int i = 0; i < data.size(); i++) {
                JSONObject obj = data.getJSONObject(i);
                JSONArray array = obj.getJSONArray("config");
                GLog.i("  serverConfigId=" + serverConfigId);
                for (int j = 0; j < array.size(); j++) {
                    JSONObject config = array.getJSONObject(j);
                    int status = config.getIntValue("enable");
                    String timePeroid = config.getString("time");
                    // time is read as "start-end"; for example "08:00-18:00" gives start "08:00"
                    // and end "18:00".
                    String[] time = timePeroid.split("-");

                    String timezone = "";
                    // A missing timeZone key leaves ""; a present but null, empty or "null" value
                    // falls back to the device's current zone.
                    if (config.containsKey("timeZone")) {
                        timezone = config.getString("timeZone");
                        if (timezone == null || timezone.isEmpty() || timezone.equals("null"))
                            timezone = TimeUtils.getCurTimeZone();
                    }

                    int id = config.getIntValue("id");
                    // Keeps the largest id across all configs so saveToServer can give a new rule
                    // an unused one.
                    if (serverConfigId < id)
                        serverConfigId = id;
                    String userName = config.getString("userName");
                    // The value field is itself a JSON string and is parsed a second time.
                    JSONObject value = JSON.parseObject(config.getString("value"));
                    int roomId = value.getIntValue("roomId");
                    int sceneId = value.getIntValue("sceneId");
                    int scheme = value.getIntValue("scheme");
                    String logic = value.getString("logic");
                    String logicValue = value.getString("logicValue");
                    EnvironmentLinkage environmentLinkage = new EnvironmentLinkage();
                    environmentLinkage.setConfigId(id);
                    environmentLinkage.setStartTime(time[0]);
                    environmentLinkage.setEndTime(time[1]);
                    environmentLinkage.setLogic(logic);
                    environmentLinkage.setLogicValue(logicValue);
                    environmentLinkage.setScheme(scheme);
                    environmentLinkage.setSceneId(sceneId);
                    environmentLinkage.setRoomId(roomId);
                    environmentLinkage.setTimeZone(timezone);
                    environmentLinkage.setUserName(userName);
                    environmentLinkageList.add(environmentLinkage);

                    // A config carrying the edited rule's id overwrites the rule's status, scheme,
                    // condition, times and time zone; its room is not copied.
                    if (EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage != null && mEnvironmentLinkage.getConfigId() == id) {
                        EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setStatus(status);
                        EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setScheme(scheme);
                        EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setLogic(logic);
                        EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setLogicValue(logicValue);
                        EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setStartTime(time[0]);
                        EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setEndTime(time[1]);
                        EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setTimeZone(timezone);

                        // The server's scene id is kept only when the config belongs to the
                        // current account; another account's rule gets scene 0.
                        if (curAccountUserName.equalsIgnoreCase(userName))
                            EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setSceneId(sceneId);
                        else
                            EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage.setSceneId(0);
                        // The refreshed rule is stored locally without waiting for a result.
                        MagicManager.getInstance(EnvironmentLinkageMagicActvity.this).addOrUpdateEnvironmentLinkage(mEnvironmentLinkage, null);
                    }

                }
            }

            EnvironmentLinkageMagicActvity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);

                    // The form is redrawn only when there is no rule (then updateViewData does
                    // nothing) or the picked server is the one the rule is stored on, so querying
                    // another server does not redraw the form from it.
                    if (mEnvironmentLinkage == null || mSelectIFTTTIndex == mIftttWheelAdapter.getCurIndex(mEnvironmentLinkage.getServerType(), mEnvironmentLinkage.getServer()))
                        updateViewData();

                    int onServer =mSelectIFTTTIndex;
                    // With no rule being edited the configs are offered as templates; otherwise
                    // they are listed without the edited one.
                    if (mEnvironmentLinkage == null) {
                        EnvironmentLinkageMagicResultFormHttp(result);
                    } else {
                        //设置listview
                        showOtherConfigView(environmentLinkageList, mEnvironmentLinkage.getConfigId());
                    }
                }
            });
        }
    };


    private void EnvironmentLinkageMagicResultFormHttp(boolean result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
            }
        });
        // Called only after a true result, so environmentLinkageList has been refilled by the
        // query.
        if (result) {
            // With no configs no dialog opens and the other-config area is hidden.
            if (environmentLinkageList.size() == 0) {
                showOtherConfigView(environmentLinkageList, -1);
                return;
            }
            final EnviroLinkageConfigDialog condigDialog = new EnviroLinkageConfigDialog(EnvironmentLinkageMagicActvity.this, environmentLinkageList);
            condigDialog.show();
            // The choice is read when the dialog closes; with nothing chosen every config is
            // listed.
            condigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EnvironmentLinkage creatEnvironmentLinkage = condigDialog.getSelectSmartLockLinkage();
                    if (creatEnvironmentLinkage != null) {

                        startTimeTv.setText(creatEnvironmentLinkage.getStartTime());
                        endTimeTv.setText(creatEnvironmentLinkage.getEndTime());
                        openSwtich.setChecked(creatEnvironmentLinkage.getStatus() == 1);
                        temperatureTv.setText(EnvironmentlinkageHelperUtil.getSchemeStr(creatEnvironmentLinkage.getScheme(), EnvironmentLinkageMagicActvity.this));
                        conditionTv.setText(EnvironmentlinkageHelperUtil.getLogicStr(creatEnvironmentLinkage.getLogic(), EnvironmentLinkageMagicActvity.this));
                        // The scheme position is set before the values so their unit matches the
                        // template's scheme.
                        mSelectedScheme = EnvironmentlinkageHelperUtil.getSchemePosition(creatEnvironmentLinkage.getScheme());
                        if ("between".equalsIgnoreCase(creatEnvironmentLinkage.getLogic())) {
                            conditionValue2Layout.setVisibility(View.VISIBLE);
                            String[] values = creatEnvironmentLinkage.getLogicValue().split("-");
                            // The unit comes from the template's scheme, set into mSelectedScheme
                            // above.
                            conditionValue1Tv.setText(values[0] + getUnitBySelectedScheme());
                            conditionValue2Tv.setText(values[1] + getUnitBySelectedScheme());
                        } else {
                            conditionValue2Layout.setVisibility(View.GONE);
                            conditionValue1Tv.setText(creatEnvironmentLinkage.getLogicValue() + getUnitBySelectedScheme());
                        }
                        mSelectedScheme = EnvironmentlinkageHelperUtil.getSchemePosition(creatEnvironmentLinkage.getScheme());
                        mSelectedLogic = EnvironmentlinkageHelperUtil.getLogicPosition(creatEnvironmentLinkage.getLogic());


                        int scene = creatEnvironmentLinkage.getSceneId();
                        sceneTv.setText(getSceneName(scene));
                        mSelectionScene = MagicListFragment.getSceneIndexById(EnvironmentLinkageMagicActvity.this, scene);

                        // A template whose server is not among the picker's entries leaves the
                        // index negative, so save refuses until another server is picked.
                        mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(creatEnvironmentLinkage.getServerType(), creatEnvironmentLinkage.getServer());
                        mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : creatEnvironmentLinkage.getServer());

                        // The first picked template creates the rule with the template's config id
                        // and times, so saving then updates that config instead of taking a new
                        // id; because mEnvironmentLinkage is no longer null, later queries list
                        // configs instead of opening the dialog.
                        if (EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage == null) {
                            EnvironmentLinkageMagicActvity.this.mEnvironmentLinkage = new EnvironmentLinkage();
                            mEnvironmentLinkage.setConfigId(creatEnvironmentLinkage.getConfigId());
                            mEnvironmentLinkage.setUserName(curAccountUserName);
                            mEnvironmentLinkage.setStartTime(creatEnvironmentLinkage.getStartTime());
                            mEnvironmentLinkage.setEndTime(creatEnvironmentLinkage.getEndTime());
                        }
                        showOtherConfigView(environmentLinkageList, creatEnvironmentLinkage.getConfigId());
                    } else
                        showOtherConfigView(environmentLinkageList, -1);
                }
            });
        }
    }

    /**
     * Returns the display name of the scene with this id, or "" when the id is negative or not
     * found. Names starting with "ixdelor_" are resource keys and are turned into text.
     */
    private String getSceneName(int scene) {
        String str = "";
        if (scene >= 0) {
            List<Scene> sceneList = SceneManager.getInstance(this).getScenes();
            if (sceneList.size() > 0) {
                for (int i = 0; i < sceneList.size(); i++) {
                    Scene sc = sceneList.get(i);
                    if (sc.getId() == scene) {
                        String s = sc.getName();
                        if (s.startsWith("ixdelor_"))
                            s = SystemUtil.getStringByName(this, s);
                        str = s;
                        // mSelectedScene records the match's position in SceneManager's list, not
                        // in mScenedapter.
                        mSelectedScene = i;
                        break;
                    }
                }
            }
        }
        return str;
    }

    /**
     * Lists every config except the one whose id equals configId; callers pass -1 when no config
     * is being edited or picked.
     */
    private void showOtherConfigView(List<EnvironmentLinkage> lockEnvironments, int configId) {
        LinearLayout environmentLinkage_other_layout = (LinearLayout) findViewById(R.id.envir_linkage_other_config);
        List<EnvironmentLinkage> smartLocks = new ArrayList<EnvironmentLinkage>();
        for (EnvironmentLinkage lock : lockEnvironments) {
            if (configId == lock.getConfigId())
                continue;
            smartLocks.add(lock);
        }
        // The adapter is created once and later only given new data, so the list view keeps the
        // same adapter.
        if (mListViewAdapter == null) {
            mListViewAdapter = new EnviroLinkageConfigListViewAdapter(
                    this, smartLocks);
            listview.setAdapter(mListViewAdapter);
        } else
            mListViewAdapter.setData(smartLocks);

        // Visibility follows the full environmentLinkageList rather than the filtered list, so a
        // list holding only the edited config still shows the area with no rows.
        if (environmentLinkageList.size() > 0) {
            environmentLinkage_other_layout.setVisibility(View.VISIBLE);
        } else {
            environmentLinkage_other_layout
                    .setVisibility(View.GONE);
        }
    }
}
