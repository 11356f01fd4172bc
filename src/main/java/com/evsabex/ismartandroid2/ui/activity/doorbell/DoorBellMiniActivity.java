/*
 * Shows a doorbell device's event records in a pull-to-refresh list, loaded page by page from the
 * remote control service, and lets the user delete one record or all of them. onResume and a
 * pull-down reset paging to the first page, while a pull-up asks for the next page using the time
 * of the oldest loaded record as an anchor. Each reply is parsed into DoorBell objects and merged
 * into doorBellList on the UI thread, and the adapter shows that same list. A popup menu under the
 * top button opens related screens for the same device address, and deletes go through a
 * confirmation dialog before the server call.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.FaceManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.FaceModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the back button, the menu button and every popup entry, and as
 * the adapter's delete listener, so row deletes and the delete-all entry both end up in
 * deleteDialog.
 */
public class DoorBellMiniActivity extends BaseActivity implements View.OnClickListener, DoorbellRecycleViewAdapter.OnDeleteListener {

    private static final String TAG = "DoorBellMiniActivity";
    private PtrRecyclerView recyclerView;
    private PopupWindow popupWindow;
    private Button imageButton;
    private int popupX;
    private ProgressBar progressBar;
    private Device device;
    private DoorbellRecycleViewAdapter adapter;
    /**
     * The one list shared with the adapter; it is created in the constructor so it exists before
     * initView hands it over, and it is only changed inside runnables posted to the UI thread.
     */
    private List<DoorBell> doorBellList;
    /**
     * Filled by getGroupUser; each successful reply replaces it with a fresh list.
     */
    private List<FaceModel> mBellVistorFace;

    /**
     * Device address taken from the intent's Device in onCreate; it is the query key, the delete
     * key and the extra passed to the menu's screens.
     */
    private String mac = "";

    /**
     * Pages are numbered from 1; page 1 replaces the list, any later page appends to it.
     */
    private int page = 1;
    /**
     * Records asked for per request; onSuccess also uses it to decide whether the list footer
     * shows.
     */
    private int pageCount = 30;
    /**
     * Sent with each query as the time of the oldest loaded record. It starts at 0, is set on
     * pull-up, and goes back to 0 whenever the list reloads from the first page.
     */
    private long lastDate = 0;
    /**
     * Raw time value of the last record in the latest non-empty reply, set on the UI thread; a
     * pull-up copies it into lastDate.
     */
    private long oldestTime = 0;
    /**
     * Screen width in pixels, handed to the delete confirmation dialog.
     */
    private int mScreenWidth;


    public DoorBellMiniActivity() {
        doorBellList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell2_layout);
        // Expects the intent extras to carry a serializable Device under "device"; the address is
        // read from it at once.
        device = (Device) getIntent().getExtras().getSerializable("device");
        mac = device.getAddr();
        initView();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        imageButton = (Button) findViewById(R.id.popBtn);
        imageButton.setOnClickListener(this);
        findViewById(R.id.popBtn).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        recyclerView = (PtrRecyclerView) findViewById(R.id.doorbell_recycleview);

        // The same dimension resource is reused here as the gap between list items.
        int space = getResources().getDimensionPixelSize(R.dimen.bottom_tab_font_size);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(space);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
        recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置上拉下拉的文字
        recyclerView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
        recyclerView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));
        recyclerView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refreshing));

        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Resetting page to 1 makes onSuccess take its replace branch instead of
                // appending.
                page = 1;
                lastDate = 0;
                queryDoorDate(mac, page, pageCount, lastDate);
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Only a non-empty list sends a next-page request, since an empty list has no
                // oldest record to anchor on.
                page++;
                if (doorBellList.size() > 0) {
                    // Takes the last record's time, kept in milliseconds, as the paging anchor.
                    lastDate = oldestTime;
                    queryDoorDate(mac, page, pageCount, lastDate);
                }
            }
        });

        adapter = new DoorbellRecycleViewAdapter(this);
        adapter.setData(doorBellList);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        adapter.setOnDeleteListener(this);
        recyclerView.setAdapter(adapter);
        // The list stays hidden until a reply with records arrives; onSuccess makes it visible.
        recyclerView.setVisibility(View.GONE);
        initPopWindows();
    }

    private void initPopWindows() {
        if (popupWindow == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment1_bg);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int w = metrics.widthPixels;
            // Offset that pushes the popup toward the right edge; for example a 1080 px wide
            // screen and a 300 px wide bitmap give popupX = 1080 - 300 - 10 = 770, used as the x
            // offset in showAsDropDown.
            popupX = w - bitmap.getWidth() - 10;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.doorbell_menu_pop_windows, null);
            TextView doorbell = (TextView) view.findViewById(R.id.radio_brand_select);
            TextView find = (TextView) view.findViewById(R.id.radio_manual);
            TextView wifi = (TextView) view.findViewById(R.id.modify_device_wifi);
            TextView all_visitor = (TextView) view.findViewById(R.id.all_visitor);
            TextView deleteAll = (TextView) view.findViewById(R.id.tv_delete_all);
            TextView configRobotID = (TextView) view.findViewById(R.id.config_reboot_id);
            all_visitor.setText(getString(R.string.all_visitor));
            doorbell.setText(getString(R.string.doorbell_weixin));
            find.setText(getString(R.string.doorbell_find));
            wifi.setText(getString(R.string.modify_wifi));
            configRobotID.setText(R.string.config_doorbell_robotID);
            deleteAll.setOnClickListener(this);
            doorbell.setOnClickListener(this);
            find.setOnClickListener(this);
            wifi.setOnClickListener(this);
            all_visitor.setOnClickListener(this);
            configRobotID.setOnClickListener(this);
            // Focusable so the popup takes touches; together with the background drawable and
            // outside-touch setting below, a tap outside the popup dismisses it.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.scaleStyle);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * Called from onResume, so every return to this screen reloads from the first page.
     */
    private void initData() {
        // Page 1 with a zero anchor means the reply replaces whatever was shown before.
        page = 1;
        lastDate = 0;
        queryDoorDate(mac, page, pageCount, lastDate);
    }

    /**
     * Toggles the menu: shows it below imageButton shifted right by popupX, or dismisses it if
     * already showing, which is why each menu entry calls it before navigating.
     */
    private void showPopWindown() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];
                imageButton.getLocationOnScreen(location);
                //	获得位置
                GLog.i(TAG, "location[1]:" + location[1] + "  location[0]:" + location[0]);
                // The screen location above is only logged; placement is relative to the button.
                popupWindow.showAsDropDown(imageButton, popupX, 0);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 查询门铃日期
     */
    private void queryDoorDate(String pageID, final int page, final int pageCount, long lastDate) {
        // The page and pageCount parameters shadow the fields and are final, so the callback
        // decides replace or append from the page this request was sent with, even if a later pull
        // changes the field. The device address goes in as pageID, along with the current time
        // zone.
        RemoteDeviceControlService.getinstance().queryDoorbell(pageID, page, pageCount, lastDate, TimeUtils.getCurTimeZone(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the refresh indicator and progress bar are always ended, but the list
                // is hidden only when nothing has been loaded, so records from earlier pages stay
                // visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.onRefreshComplete();
                        progressBar.setVisibility(View.GONE);
                        if (doorBellList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                GLog.i(TAG, " data:" + data);
                // Parsing runs on the callback's thread. The list merge and the view updates are
                // posted to the UI thread.
                JSONObject object = JSONObject.parseObject(data);
                // With a missing or empty "value" array no merge is posted, yet the runnable below
                // still runs to end the refresh and redraw.
                JSONArray jsonArray = object.getJSONArray("value");
                if (jsonArray != null && jsonArray.size() > 0) {
                    final List<DoorBell> list = new ArrayList<DoorBell>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject temp = jsonArray.getJSONObject(i);
                        DoorBell bell = new DoorBell();
                        // A record without an "id" key gets an empty server id.
                        bell.setServerId(temp.containsKey("id") ? temp.getString("id") : "");
                        bell.setDeviceType(temp.getIntValue("deviceType"));
                        bell.setMac(temp.getString("mac"));
                        bell.setFun(temp.getIntValue("fun"));
                        bell.setPath("http://" + PublishHelper.getControlServerIP() + temp.getString("path"));
                        // The displayed time is Date.toString of the raw millisecond value; the
                        // raw number is kept separately below as the paging anchor.
                        bell.setTime(new Date(temp.getLongValue("time")).toString());
                        bell.setData(temp.getString("data"));
                        list.add(bell);
                    }
                    GLog.i(TAG, " size:" + list.size());
                    // The last element's raw time becomes the anchor sent with the next pull-up.
                    final long oldest = jsonArray.getJSONObject(jsonArray.size() - 1).getLongValue("time");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: after two pages hold 60 records, a pull-down sends page 1,
                            // so the list is cleared and refilled with the 30 new records rather
                            // than growing to 90.
                            if (page == 1) {
                                doorBellList.clear();
                                doorBellList.addAll(list);
                            } else {
                                doorBellList.addAll(list);
                            }
                            oldestTime = oldest;
                        }
                    });
                }
                // Posted after the merge runnable from the same callback, so the UI thread runs it
                // after the merge and sees the updated list size.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.onRefreshComplete();
                        if (doorBellList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            // The footer shows only when the size is a multiple of pageCount; 60
                            // records give 60 % 30 = 0 and keep the footer, while 45 give 15 and
                            // hide it because the last page came back short.
                            if (doorBellList.size() % pageCount != 0) {
                                recyclerView.setFooterViewVisible(false);
                            } else {
                                recyclerView.setFooterViewVisible(true);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                        }
                        // Hands the same shared list back to the adapter so it redraws with the
                        // merged records.
                        adapter.setData(doorBellList);
                    }
                });
                GLog.i(TAG, " doorBellList size:" + doorBellList.size());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Menu entries first call showPopWindown, which closes the open popup, then open their
        // screen with the device address.
        switch (v.getId()) {
            case R.id.all_visitor:
                showPopWindown();
                Intent intent3 = new Intent(DoorBellMiniActivity.this, DoorBellVisitorInfoActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("mac", mac);
                intent3.putExtras(bundle3);
                startActivity(intent3);
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.config_reboot_id://配置机器人操作ID
                showPopWindown();
                DoorBellConfigRobootActivity.actionStart(this, mac);
                break;
            case R.id.modify_device_wifi:
                showPopWindown();
                Intent intent = new Intent(DoorBellMiniActivity.this, DoorBellMiniWifiConfigActivity.class);
                Bundle bundle = new Bundle();
                // The Wi-Fi screen receives this activity's tag under "class" rather than the
                // device address.
                bundle.putString("class", TAG);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.popBtn:
                showPopWindown();
                break;
            case R.id.radio_brand_select:
                showPopWindown();
                Intent doorbellIntent = new Intent(DoorBellMiniActivity.this, DoorBellQRCodeActivity.class);
                Bundle doorbellBundle = new Bundle();
                doorbellBundle.putString("mac", mac);
                doorbellIntent.putExtras(doorbellBundle);
                startActivity(doorbellIntent);
                break;
            case R.id.radio_manual:
                showPopWindown();
                Intent intent2 = new Intent(DoorBellMiniActivity.this, DoorBellMiniQueryActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("mac", mac);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.tv_delete_all:
                // -1 asks deleteDialog to remove every record.
                deleteDialog(-1);
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen comes back into view, including the first time
        // after onCreate.
        initData();
    }

    /**
     * Fetches a group's face entries, stores them in mBellVistorFace and registers each with
     * FaceManager; a failed request leaves everything unchanged.
     */
    private void getGroupUser(final String groupID) {
        RemoteDeviceControlService.getinstance().getGroupUsers(groupID, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                JSONArray jsonArray = JSON.parseObject(content).getJSONArray("faces");
                // A new list is made on every success, so earlier faces are dropped even when the
                // reply has none.
                mBellVistorFace = new ArrayList<>();
                if (jsonArray != null && jsonArray.size() > 0) {
                    mBellVistorFace.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        FaceModel model = new FaceModel();
                        model.setUid(object.getString("uid"));
                        model.setUserInfo(object.getString("userInfo"));
                        model.setImagePath(object.getString("imagePath"));
                        model.setGroupId(object.getString("groupId"));
                        mBellVistorFace.add(model);
                        FaceManager.getInstance().addFace(model);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }

    /**
     * 删除设备信息操作
     * mac:设备UDID
     * position:位置，如果所有位置传-1即可，如果删除单个传索引
     * id:指定删除单个唯一id
     */
    private void deleteDevInfo(String mac, final int position, String id) {
        // When the server's "result" is true, the row at position is removed from the adapter, or
        // every row is cleared for -1, and a success toast is shown; otherwise, or when the
        // request fails, a failure toast is shown.
        RemoteDeviceControlService.getinstance().deleteDoorDevInfo(mac, id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String data) {
                JSONObject object = JSONObject.parseObject(data);
                if (object.getBoolean("result")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is updated in place instead of querying the server
                            // again, so paging state is left as it was.
                            if (position != -1) {
                                adapter.remove(position);
                            } else {
                                adapter.clearAll();
                            }
                        }
                    });
                    SystemUtil.toast(DoorBellMiniActivity.this, R.string.success_delete, Toast.LENGTH_LONG);
                } else {
                    SystemUtil.toast(DoorBellMiniActivity.this, R.string.save_to_server_failed, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SystemUtil.toast(DoorBellMiniActivity.this, R.string.save_to_server_failed, Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }

    @Override
    public void onDelete(View view, int position) {
        // Called by the adapter with the index of the row whose delete control was tapped.
        deleteDialog(position);
    }

    /**
     * Asks for confirmation before deleting. A position of -1 means delete all; then an empty
     * adapter gets a "no data" toast and no server call. For a single row the record's id is read
     * from the adapter when the user confirms. Confirm and cancel both dismiss the dialog.
     */
    private void deleteDialog(final int position) {
        String string = getString(R.string.are_you_sure_delete_devinfo);
        ConfirmWaitDialog dialog = new ConfirmWaitDialog(this, string, false, new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
            @Override
            public void confirm(ConfirmWaitDialog confirmWaitDialog) {
                if (position != -1) {
                    String uuid = adapter.getItemDateID(position);
                    deleteDevInfo(mac, position, uuid);
                } else {
                    if (adapter.getItemCount() == 0) {
                        Toast.makeText(DoorBellMiniActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    } else {
                        deleteDevInfo(mac, -1, null);
                    }
                }
                confirmWaitDialog.dismiss();
            }

            @Override
            public void cancel(ConfirmWaitDialog confirmWaitDialog) {
                confirmWaitDialog.dismiss();
            }
        }, R.style.dialog, mScreenWidth);
        dialog.show();
    }
}
