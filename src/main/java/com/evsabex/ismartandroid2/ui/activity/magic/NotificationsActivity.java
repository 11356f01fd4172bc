/*
 * Lets the user choose up to three light devices for the notification reminder. Every LIGHT device
 * from every room goes into deviceModelList, which is shown in a pinned-header sectioned list. If
 * a "reminder" extra is passed, that reminder's items are loaded and the matching lights are
 * checked. Otherwise the reminder list is fetched, and the screen either offers to edit the first
 * reminder found or creates a new one named "magic_notification". Each tap adds or deletes a
 * reminder item right away through MagicManager, the switch stores status 1 for on and 2 for off,
 * and leaving returns MagicListFragment.RESULT_ADD.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SectionListAdapter;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String WEIXIN = "WEIXIN";
    public static final String QQ = "QQ";
    public static final String MESSAGE = "MESSAGE";
    public static final String PHONE = "PHONE";
    public static final String RGBLIGHT = "RGBLIGHT";

    private MagicManager mMagicManager;

    private Reminder mReminder;

    private PinnedHeaderListView listView;
    private LightGroupFragment.StandardArrayAdapter arrayAdapter;
    private SectionListAdapter sectionAdapter;
    /**
     * Backs arrayAdapter; each entry's isChecked flag sets its status icon and counts toward the
     * three-device limit.
     */
    private List<LightGroupEditActivity.LightDeviceStatus> deviceModelList = new ArrayList<LightGroupEditActivity.LightDeviceStatus>();

    private Switch mSwitch;

    /**
     * Set to true by every change made to the reminder or its items.
     */
    private boolean mIsUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifications_layout);
        mMagicManager = MagicManager.getInstance(this);

        // A null reminder means the screen was opened to add one.
        mReminder = (Reminder) getIntent().getSerializableExtra("reminder");
        // mReminder == null means is add,
        // otherwise necessary get device for make reminderItem

        initData();
        // initData runs first, so deviceModelList is already filled when the adapters are built
        // over it.
        init();

        if (mReminder == null) {
            // get reminder first
            mMagicManager.getReminderList(addReminderHandler);
        } else {
            mMagicManager.getReminderItemList(mReminder, reminderDetailHandler);
            // Status 1 means the reminder is on.
            mSwitch.setChecked(mReminder.getStatus() == 1 ? true : false);
        }
    }

    private void initData() {
        List<Device> nodes = new ArrayList<Device>();
        RoomManager roomManager = RoomManager.getInstance(this);
        List<Room> rooms = roomManager.getRooms();

        // Collects LIGHT devices room by room, in room order.
        int size = rooms.size();
        for (int i = 0; i < size; i++) {
            nodes.addAll(rooms.get(i).getDeviceByType(this, "LIGHT"));
        }

        for (Device item : nodes) {
            LightGroupEditActivity.LightDeviceStatus model = new LightGroupEditActivity.LightDeviceStatus();
            model.deviceModel = item;
            deviceModelList.add(model);
        }
    }

    /**
     * Counts the checked entries by a full pass over deviceModelList.
     */
    public int getCheckedCount() {
        int count = 0;
        for (LightGroupEditActivity.LightDeviceStatus item : deviceModelList) {
            if (item.isChecked) {
                count++;
            }
        }

        return count;
    }

    private void init() {
        listView = (PinnedHeaderListView) findViewById(R.id.list);
        // The header is inflated against the list's layout parameters but not attached, then
        // handed to the list to pin.
        View pinnedHeaderView = getLayoutInflater().inflate(R.layout.list_section, listView, false);
        listView.setPinnedHeaderView(pinnedHeaderView);

        arrayAdapter = new LightGroupFragment.StandardArrayAdapter(this,
                R.id.text,
                deviceModelList);
        sectionAdapter = new SectionListAdapter(this, getLayoutInflater(), arrayAdapter);
        listView.setAdapter(sectionAdapter);
        // The section adapter also receives scroll events, besides supplying the rows.
        listView.setOnScrollListener(sectionAdapter);
        listView.setOnItemClickListener(this);
        mSwitch = (Switch) findViewById(R.id.openBtn);

        mSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean checked) {
                // Has an effect only once mReminder exists; status 1 is on and 2 is off, and the
                // change is sent without a callback.
                if (mReminder != null) {
                    mReminder.setStatus(checked ? 1 : 2);
                    mIsUpdate = true;
                    mMagicManager.updateReminder(mReminder, null);
                }
            }
        });
    }

    /**
     * list 监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is used as the index into deviceModelList.
        LightGroupEditActivity.LightDeviceStatus model = deviceModelList.get(position);
        if (deviceModelList.get(position).isChecked) {
            // uncheck
            model.isChecked = false;
            mIsUpdate = true;
            // Unchecking deletes the reminder item for this device at once and resets the row's
            // icon.
            mMagicManager.deleteReminderItem(mReminder, model.deviceModel.getId(), null);
            ((CustomeImageView)view.findViewById(R.id.status)).setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
        } else {
            // 每种类型的提醒只能设置三个
            if (getCheckedCount() < 3) {
                // add & check
                model.isChecked = true;
                mIsUpdate = true;
                // With two lights checked a third tap is accepted; once three are checked a
                // further tap does nothing and shows no message.
                mMagicManager.addReminderItem(mReminder, model.deviceModel.getId(), null);
                ((CustomeImageView)view.findViewById(R.id.status)).setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
            }
        }
    }

    /**
     * Handles the fetched reminder list when no reminder was passed in; its UI work is posted with
     * runOnUiThread.
     */
    private DataModifyHandler<List<Reminder>> addReminderHandler = new DataModifyHandler<List<Reminder>>() {
        @Override
        public void onResult(final List<Reminder> reminders, Exception error) {
            // A loading error leaves the screen, so the dialog or the new reminder never follows.
            if (error != null) {
                finish();
                return;
            }

            // if exist, ask to update reminder
            if (reminders.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog confirmDialog = new ConfirmDialog(NotificationsActivity.this,
                                NotificationsActivity.this.getResources().getString(R.string.magic_add_notification_tips),
                                new ConfirmDialog.OnConfirmDialogListener() {
                                    @Override
                                    public void confirm() {
                                        mReminder = reminders.get(0);
                                        mMagicManager.getReminderItemList(mReminder, reminderDetailHandler);
                                        mSwitch.setChecked(mReminder.getStatus() == 1 ? true : false);
                                    }

                                    @Override
                                    public void cancel() {
                                        finish();
                                    }
                                }, R.style.dialog);
                        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                        confirmDialog.show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Otherwise a new reminder is created switched on, and it is added without
                        // a callback.
                        mReminder = new Reminder();
                        mReminder.setStatus(1); // open notification reminder
                        mReminder.setName("magic_notification");
                        mSwitch.setChecked(true);
                        mIsUpdate = true;
                        mMagicManager.addReminder(mReminder, null);
                    }
                });
            }
        }
    };

    /**
     * Checks the first light whose id matches each item's device id; items for devices not in the
     * list are skipped, and on an error nothing is marked.
     */
    private DataModifyHandler<List<ReminderItem>> reminderDetailHandler = new DataModifyHandler<List<ReminderItem>>() {
        @Override
        public void onResult(List<ReminderItem> datas, Exception error) {
            if (error != null)
                return;

            // getdevice for check
            for (ReminderItem item : datas) {
                int deviceId = item.getDeviceId();
                for (LightGroupEditActivity.LightDeviceStatus deviceItem : deviceModelList) {
                    if (deviceItem.deviceModel.getId() == deviceId) {
                        deviceItem.isChecked = true;
                        break;
                    }
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Redraws the list on the UI thread so the new check marks appear.
                    sectionAdapter.notifiDataSetChanged();
                }
            });
        }
    };

    public void onClick(View v) {
        // Dispatches the back and save buttons by view id.
        switch (v.getId()) {
            case R.id.backBtn:
                back();
                break;
            case R.id.save_Btn:
                save();
                break;
        }
    }

    private void back() {
        // Back always returns RESULT_ADD, whether or not anything changed.
        setResult(MagicListFragment.RESULT_ADD);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any back key-up goes through back(); other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void save() {
    }
}
