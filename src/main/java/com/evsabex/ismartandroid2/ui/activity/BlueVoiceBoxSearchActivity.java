/*
 * Scans for Bluetooth LE speakers and lists the ones a user can open for configuration. onCreate
 * creates a CopyOnWriteArrayList shared by the scan callback and the adapter, sets up the list
 * view, and builds a BluetoothClient on the BLE V2 initialization, which is asked to open
 * Bluetooth. Each onResume and each refresh tap clears the list, spins the gear icon and
 * subscribes to a new search, and onPause stops the scan. Matching devices are added on the UI
 * thread and copied into the adapter. Tapping a row starts BlueVoiceConfigActivity with that
 * device's name and MAC.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ble.BluetoothClient;
import com.ble.BluetoothClientBLEV2Adapter;
import com.ble.bean.BLEDevice;
import com.ble.originV2.BluetoothLeInitialization;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlueVoiceBoxSearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener  {
    private ListView listView;
    private BluetoothClient mClient;
    /**
     * A copy-on-write list, so iterating it in isExistDevice is not disturbed by adds posted on
     * the UI thread.
     */
    private List<BLEDevice> blueDevices;
    private ImageView gear1;
    private RotateAnimation rotateAnimationThree;
    /**
     * The adapter keeps its own copy, so setData must follow every change to blueDevices for the
     * rows to update.
     */
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voicebox_find_layout);
        blueDevices = new CopyOnWriteArrayList<BLEDevice>();
        initView();
        initData();

    }

    private void initView() {
        ImageButton backBtn = findViewById(R.id.backBtn);
        TextView title = findViewById(R.id.title);
        Button editBtn = findViewById(R.id.editBtn);
        title.setText(R.string.smart_blue_voice_box);
        editBtn.setText(getString(R.string.refresh));
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        gear1 = findViewById(R.id.gear1);
        listView = findViewById(R.id.voiceList);
        adapter = new MyAdapter(blueDevices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        // onCreate runs this before onResume calls startSearch, so mClient is set before the first
        // scan.
        mClient = new BluetoothClientBLEV2Adapter(BluetoothLeInitialization.getInstance(this));
        mClient.openBluetooth();

    }

    @Override
    protected void onResume() {
        super.onResume();
        startSearch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
               startSearch();
                break;
        }
    }
    private static final String TAG = "BlueVoiceBoxSearchActivity";
    public void startSearch(){
        // Clearing both the list and the adapter first makes a refresh start empty instead of
        // appending to old results.
        blueDevices.clear();
        adapter.setData(blueDevices);
        gear1.clearAnimation();
        // The animation is built once and reused. clearAnimation before startAnimation restarts
        // the spin from 0 degrees.
        if(rotateAnimationThree == null){
            rotateAnimationThree = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // 10000 repeats of 4000 ms keep the gear turning until onComplete or onError clears
            // it.
            rotateAnimationThree.setRepeatCount(10000);
            rotateAnimationThree.setDuration(4000);
            rotateAnimationThree.setInterpolator(new LinearInterpolator());
            rotateAnimationThree.setFillAfter(true);
        }
        gear1.startAnimation(rotateAnimationThree);
        // The Disposable from onSubscribe is not kept, so ending the scan relies on stopSearch in
        // onPause.
        io.reactivex.Observable<BLEDevice> observable = mClient.search(10000,true);
        observable.subscribe(new Observer<BLEDevice>() {
            @Override
            public void onSubscribe(Disposable d) {
                GLog.i(TAG,"start .....");
            }

            @Override
            public void onNext(BLEDevice gattDevice) {
                GLog.i(TAG,"onNext ....."+JSONObject.toJSONString(gattDevice));
                // Drops null reports, devices already listed by MAC, unnamed devices and names
                // without "jzs", so only matching speakers appear.
                if(gattDevice == null || isExistDevice(gattDevice)  ||gattDevice.getDeviceName() ==null ||!gattDevice.getDeviceName().contains("jzs") ) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adding and re-copying on the UI thread keeps adapter changes on the
                        // thread the ListView reads from.
                        blueDevices.add(gattDevice);
                        adapter.setData(blueDevices);
                    }
                });

            }

            @Override
            public void onError(Throwable e) {
                // On error or completion, only the spinning gear stops; the devices already found
                // stay listed.
                GLog.i(TAG,"onError ....."+e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gear1.clearAnimation();
                    }
                });
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gear1.clearAnimation();
                    }
                });

            }
        });
    }

    public void stopSearch(){
        mClient.stopSearch();
    }

    /**
     * Devices are compared by MAC string, and a null item counts as existing so the caller skips
     * it.
     */
    private boolean isExistDevice(BLEDevice item){
        if(item == null) return true;
        for(BLEDevice device:blueDevices){
            if(device.getMac().equals(item.getMac())) return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes blueDevices, which lines up with the adapter's copy as long as each
        // change is followed by setData.
        BLEDevice device = blueDevices.get(position);
        GLog.i(TAG,"---position"+position+"           mac:"+device.getMac());
        Intent intent = new Intent(BlueVoiceBoxSearchActivity.this,BlueVoiceConfigActivity.class);
        Bundle bd = new Bundle();
        bd.putString("name",device.getDeviceName());
        bd.putString("mac",device.getMac());
        intent.putExtras(bd);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Holds a separate ArrayList copy of the devices, so the activity's list and the displayed
     * rows are synced only through setData.
     */
    private class MyAdapter extends BaseAdapter{
        private List<BLEDevice> blueDevices = new ArrayList<BLEDevice>();

        public MyAdapter(List<BLEDevice> blueDevices) {
            setData(blueDevices);
        }

        @Override
        public int getCount() {
            return blueDevices.size();
        }

        public void setData(List<BLEDevice> list){
            // A null list is ignored and the current rows stay as they are.
            if(list == null) return;
                blueDevices.clear();
                blueDevices.addAll(list);
                notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return blueDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResultViewHolder holder;
            View view = convertView;
            // Recycled rows reuse the tagged holder, so the view lookups happen only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new SearchResultViewHolder();
                view = LayoutInflater.from(BlueVoiceBoxSearchActivity.this).inflate(
                        R.layout.adapte_item_robot_layout, null);
                holder.image = view.findViewById(R.id.image);
                holder.snTv = view.findViewById(R.id.text);
                view.setTag(holder);
            }else{
                holder = (SearchResultViewHolder) convertView.getTag();
            }
            BLEDevice device = blueDevices.get(position);
            holder.image.setImageResource(R.drawable.zq_setting_icon_rebot);
            // Each row shows the device name and its MAC on two lines.
            holder.snTv.setText(device.getDeviceName()+"\n"+device.getMac());
            return  view;
        }

        private class SearchResultViewHolder {
            public ImageView image;
            public TextView snTv;
        }
    }
}
