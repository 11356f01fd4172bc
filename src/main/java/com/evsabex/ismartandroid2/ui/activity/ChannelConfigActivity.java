/*
 * Lets the user assign a channel number to each voice-control channel action of an IR-controlled
 * device, save it, and test-send it. The actions come from ChannelSetting for the current locale
 * country and are merged with the configs stored through ChannelManager. They are shown in a
 * DragSortListView, and tapping a row opens a ChannelConfigDialog. Confirming turns the digits
 * into a dash-joined key-id string and adds or updates the stored config. Testing sends the
 * learned digit keys through the room's IR box on a background thread, which works with the device
 * callbacks through the shared seqLock array: it holds the sequence number of the last sent key
 * and is also the wait monitor.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IRemoteBase;
import com.ixdelor.ismartandroid2.manager.ChannelManager;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.ChannelConfig;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.voicecontrol.ChannelSetting;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.ChannelConfigDialog;
import com.evsabex.ismartandroid2.ui.widge.DragSortController;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click, drop, row-click and device-status listener, and irdev reports
 * send results back through onSuccess and onFail.
 */
public class ChannelConfigActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener,
        AdapterView.OnItemClickListener, DeviceListener<Status> {

    private static final String TAG = "ChannelConfigActivity";
    private List<ActionView> channelList = new ArrayList<>();
    private DragSortListView mSwipeListView;
    private Device device;
    private SwipeAdapter mAdapter;
    private String mGwMac;
    protected IRemoteBase irdev;
    private ChannelConfigDialog dialog;
    /**
     * Language index passed to ChannelSetting.getActions: 0 when the locale country is CN,
     * otherwise 1.
     */
    private int mLan = 0;
    /**
     * One-element array: slot 0 holds the sequence number returned by the last sendIRKey, and the
     * array object is the monitor that the sending thread waits on and the callbacks notify.
     */
    private int[] seqLock = new int[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_layout);
        Bundle data = getIntent().getExtras();
        device = (Device) data.getSerializable("deviceinfo");
        mGwMac = data.getString("gateway");
        // IR keys go out through an IR box in the same room as the device; without one the screen
        // closes before any view is set up, so initView and initData never run.
        List<Device> irBoxes = RoomManager.getInstance(this).getRoomById(device.getRoomId()).getDeviceByType(this, "IR_BOX");
        if (irBoxes.size() == 0) {
            finish();
            return;
        }
        // Only the first IR box found is used.
        Device irBox = irBoxes.get(0);
        irdev = (IRemoteBase) DeviceFactory.buildDevice(device, mGwMac);
        irdev.setIRBox(irBox);
        irdev.setListener(this);
        String language = getResources().getConfiguration().locale.getCountry();
        if (language.equals("CN")) {
            mLan = 0;
        } else {
            mLan = 1;
        }
        // initView must run before initData, because initData attaches the adapter to the
        // mSwipeListView that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        TextView title = (TextView) findViewById(R.id.title);
        Button editBtn = (Button) findViewById(R.id.editBtn);

        title.setText(R.string.config_channel);
        editBtn.setText(getString(R.string.refresh));
        editBtn.setVisibility(View.INVISIBLE);
        editBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        mSwipeListView = (DragSortListView) findViewById(R.id.chanel_list);
        mSwipeListView.setDropListener(this);
        // The same controller handles dragging and also receives the list's touch events.
        DragSortController controller = new DragSortController(mSwipeListView);
        mSwipeListView.setFloatViewManager(controller);
        mSwipeListView.setOnTouchListener(controller);
        mSwipeListView.setOnItemClickListener(this);
    }

    private void initData() {
        List<ChannelConfig> configs = ChannelManager.getInstance(this).query(device.getId());
        Map<String, Integer> acitons = ChannelSetting.getActions(mLan);
        Iterator<String> keys = acitons.keySet().iterator();
        Map<Integer, Boolean> tempMap = new HashMap<>();
        while (keys.hasNext()) {
            String channel = keys.next();
            int configId = acitons.get(channel);
            // tempMap gives each config id a single row, named by the first channel name met in
            // the map's iteration order, so names that share an id never produce duplicate rows.
            if (!tempMap.containsKey(configId)) {
                tempMap.put(configId, true);
                ActionView action = new ActionView();
                action.channel = channel;
                action.configId = configId;
                // Copies the stored values of the config with the same id; if several match, the
                // last one wins, and with none the row keeps ActionView's defaults (id 0, empty
                // values).
                for (ChannelConfig config : configs) {
                    if (configId == config.getConfigId()) {
                        action.id = config.getId();
                        action.configValue = config.getConfigValue();
                        action.irValue = config.getIrValue();
                        action.sendInterval = config.getSendInterval();
                    }
                }
                channelList.add(action);
            }
        }
        // The adapter is given channelList itself, so changes made to its rows show after
        // notifyDataSetChanged.
        mAdapter = new SwipeAdapter(this, R.layout.item_channel_layouot, channelList, mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editBtn:
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    public void drop(int from, int to) {

    }

    @Override
    public void onSuccess(Status status) {
        // Only the reply whose sequence matches the last sent key wakes the test-send thread;
        // other replies are ignored.
        if (status.getSeq() == seqLock[0]) {
            synchronized (seqLock) {
                seqLock.notifyAll();
            }
        }
    }

    @Override
    public void onFail(Status status) {
        // A failed send wakes the thread too, so the next digit goes out without waiting out the
        // full timeout.
        if (status.getSeq() == seqLock[0]) {
            synchronized (seqLock) {
                seqLock.notifyAll();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes channelList directly, the same list the adapter shows.
        final ActionView actionView = channelList.get(position);
        dialog = new ChannelConfigDialog(this, new ChannelConfigDialog.onDialog() {
            @Override
            public void onDialogEnsure() {
                // Confirming validates with isCheck false, so nothing is sent; the digits are only
                // checked for learned keys.
                String number = dialog.getNumber();
                if (checkNumber(number, false, actionView.sendInterval)) {
                    String irValue = numberToIrValue(number);
                    ChannelConfig config = new ChannelConfig();
                    config.setId(actionView.id);
                    config.setConfigId(actionView.configId);
                    config.setDeviceId(device.getId());
                    config.setConfigValue(number);
                    config.setIrValue(irValue);
                    // id 0 marks a row with no stored config yet, so it is added; otherwise the
                    // stored record is updated.
                    if (actionView.id == 0) {
                        ChannelManager.getInstance(ChannelConfigActivity.this).add(config);
                    } else {
                        ChannelManager.getInstance(ChannelConfigActivity.this).update(config);
                    }
                    // Copies config's id back so the row keeps whatever id the manager left in it,
                    // then refreshes the list.
                    actionView.id = config.getId();
                    actionView.configValue = number;
                    actionView.irValue = irValue;
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDialogcheck() {
                // Test button: validates the digits and, when every digit has a learned key, sends
                // them to the device.
                String number = dialog.getNumber();
                checkNumber(number, true, actionView.sendInterval);
            }

            @Override
            public void onDialogDismiss() {

            }
        }, null, actionView.channel, actionView.configValue, getResources().getString(R.string.ok), getResources().getString(R.string.cancle));
        dialog.show();
    }

    /**
     * Returns true only when every digit of number has a learned IR key for this device; with
     * isCheck it also starts sending those keys and returns before the sends finish.
     */
    private boolean checkNumber(String number, boolean isCheck, int sendInterval) {
        // the 1..3 digit limit only applies when test-sending
        if ((number == null || number.isEmpty() || number.length() > 3) && isCheck) {
            SystemUtil.toast(this, getString(R.string.enter_correct_number), Toast.LENGTH_SHORT);
            return false;
        } else {
            List<IRKey> keyList = new ArrayList<>();
            // Each character is one digit d, looked up as key id d + 200; for example "47" needs
            // keys 204 and 207, and the first missing key shows a toast naming the digit and
            // returns false.
            for (int i = 0; i < number.length(); ) {
                int key = Integer.parseInt(number.substring(i, i + 1));
                IRKey irKey = KeyManager.getInstance(this).getIRKey(device.getId(), key + 200);
                if (irKey == null) {
                    SystemUtil.toast(this, getString(R.string.number_key) + key + getString(R.string.no_study), Toast.LENGTH_SHORT);
                    return false;
                }
                keyList.add(irKey);
                i++;
            }
            if (isCheck) {
                // Sending runs off the UI thread because the loop can block while waiting for
                // replies.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (IRKey key : keyList) {
                            seqLock[0] = irdev.sendIRKey(key);
                            // For multi-digit numbers each send waits up to 8000 ms for onSuccess
                            // or onFail to notify seqLock before the next digit goes out; a single
                            // digit is sent without waiting.
                            if (keyList.size() > 1)
                                synchronized (seqLock) {
                                    try {
                                        seqLock.wait(8000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                        }
                    }
                }).start();
            }
            return true;
        }
    }

    /**
     * Builds the key-id string stored as irValue: each digit d becomes d + 200, joined by dashes,
     * so "305" gives "203-200-205"; null or empty input gives an empty string.
     */
    private String numberToIrValue(String number) {
        if (number != null && !number.isEmpty()) {
            int key = Integer.parseInt(number.substring(0, 1));
            String irValue = "" + (key + 200);
            for (int i = 1; i < number.length(); ) {
                key = Integer.parseInt(number.substring(i, i + 1));
                irValue += "-" + (key + 200);
                i++;
            }
            return irValue;
        } else {
            return "";
        }
    }


    /**
     * Shows each ActionView as a row with its channel name and its configured number.
     */
    public class SwipeAdapter extends ArrayAdapter<ActionView> implements MenuHorizontalScrollView.MenuHorizontalScrollViewListener {

        private LayoutInflater mInflater;

        private List<ActionView> dataList;
        private int mScreenWidth;
        private DragSortListView mSwipeListView;

        class ViewHolder {
            TextView cmdTv, actionState;
        }

        public SwipeAdapter(Context context, int textViewResourceId, List<ActionView> objects, DragSortListView mSwipeListView) {
            super(context, textViewResourceId, objects);
            dataList = objects;
            this.mSwipeListView = mSwipeListView;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // The screen width is read once so that each row's content area can fill the screen.
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            mScreenWidth = outMetrics.widthPixels;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionView item = dataList.get(position);
            // New rows are inflated with a ViewHolder stored in their tag and recycled rows reuse
            // it; both paths then rebind the text from the item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_channel_layouot, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.cmdTv = (TextView) convertView.findViewById(R.id.cmdTv);
                holder.actionState = (TextView) convertView.findViewById(R.id.action_state);
                View contentView = convertView.findViewById(R.id.ll_content);
                ViewGroup.LayoutParams params1 = contentView.getLayoutParams();
                params1.width = mScreenWidth;
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.cmdTv.setText(item.channel);
            holder.actionState.setText(item.configValue);

            return convertView;
        }

        /**
         * Scroll view whose menu was shown most recently.
         */
        private MenuHorizontalScrollView preScrollView;

        @Override
        public void onShowMenu(MenuHorizontalScrollView scrollView) {
            // Keeps at most one row menu open by hiding the previously shown menu when another row
            // opens its own.
            if (preScrollView != null && preScrollView != scrollView) {
                preScrollView.hideMenu();
            }
            preScrollView = scrollView;
        }

    }

    /**
     * One list row: configId comes from ChannelSetting, and id, configValue and irValue come from
     * the stored ChannelConfig; id 0 means nothing is stored yet.
     */
    private static class ActionView {
        public int id;
        public int configId;
        public String channel;
        public String configValue = "";
        public String irValue = "";
        public int sendInterval = 300;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
