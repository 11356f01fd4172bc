/*
 * Edits one daily on/off schedule for an outlet or a lamp holder. initData builds two rows, open
 * time then close time, from the first stored TimesModel for the device address. It seeds
 * 07:00/23:00 when no record exists, and the on/off enabled flags come from the intent. Tapping a
 * row opens a wheel popup; saving stores the time through TimerManager, enables that row and calls
 * sendCMDTime. sendCMDTime turns "HH:mm" into seconds until its next occurrence and sends both
 * intervals and both flags to whichever device object onCreate built. Row switches update
 * isOpen/isClose and resend the same way.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.LampHolder;
import com.ixdelor.ismartandroid2.device.Outlet;
import com.ixdelor.ismartandroid2.model.Device;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.TimerManager;
import com.evsabex.ismartandroid2.model.TimesModel;
import com.evsabex.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OutletTiMingActivity extends BaseActivity {
    private ListView listView;
    private TextView textView;
    private iSmartApplication isapp;
    private List<TimesModel> timeModelList;
    private TiMingAdapter adapter;
    private PopupWindow window;
    private WheelView hours;
    private WheelView mins;
    private Device deviceModel;
    private Outlet outlet;
    private LampHolder lampHolder;
    /**
     * Added to a zero or negative difference so that a time already reached today counts toward
     * tomorrow.
     */
    private static final int DAYOOFSECOND=86400;//一天的总秒数
    /**
     * Stays -1 until a row is tapped; the popup only opens from a row tap, so the save handler
     * always sees a real row index.
     */
    private int index=-1; //标记哪个时间段被点击
    private List<ItemData> listItems = new ArrayList<ItemData>();
    private boolean isOpen=false,isClose=false;//表示当前时间段是否启用
    public boolean openSwitch;
    public boolean closeSwitch;
    /**
     * Seconds until the next open or close time, starting at 0 unless initData computes them;
     * every send carries both values, so the row not being changed resends its last value.
     */
    public int openTimeInterval;
    public int closeTimeInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outlet_timing_layout);
        Bundle bundle = getIntent().getExtras();
        // getBoolean gives false for a missing key, so both times start disabled unless the caller
        // passes the flags.
        isOpen=bundle.getBoolean("isOpen");
        isClose = bundle.getBoolean("isClose");
        isapp = (iSmartApplication) getApplication();
        deviceModel=(Device) bundle.getSerializable("deviceinfo");
        timeModelList = TimerManager.getInstance().getTimesByDeviceMac(deviceModel.getAddr());
        listView = (ListView) findViewById(R.id.diming_list);
        textView = (TextView) findViewById(R.id.load);
        ((ImageView) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        initData(bundle);  //初始化数据
        //判断设备类型和版本号
        int deviceType = deviceModel.getDevicetype();
        int deviceVersion = deviceModel.getVer();
        String gateway = bundle.getString("gateway");
        // Type 65 with version 0 or 32 gets an Outlet, otherwise a "LAMPHOLDER" rctype gets a
        // LampHolder; for any other device neither is built and sendCMDTime sends nothing.
        if((deviceType==65&&deviceVersion==0)||(deviceType==65&&deviceVersion==32))
        {
            outlet=(Outlet) DeviceFactory.buildDevice(deviceModel, gateway);
        }
        else if(deviceModel.getRctype().equals("LAMPHOLDER"))
        {
            lampHolder=(LampHolder) DeviceFactory.buildDevice(deviceModel,gateway);
        }
    }

    //初始化数据
    @SuppressLint("NewApi")
    private void initData(Bundle bundle) {
        //如果没有定时数据则进行初始化操作
        if( timeModelList==null || timeModelList.size()<=0)
        {
            // The seeded record is stored and then read back, so timeModelList always holds at
            // least one entry before get(0) below.
            TimesModel timesModel = new TimesModel();
            timesModel.setDevMac(deviceModel.getAddr());
            timesModel.setTimeOpen("07:00");
            timesModel.setTimeClose("23:00");
            timesModel.setOrders(0);
            TimerManager.getInstance().addTimes(timesModel);
            timeModelList = TimerManager.getInstance().getTimesByDeviceMac(deviceModel.getAddr());
        }

        // Row 0 must be the open row and row 1 the close row: the save handler compares get(0)
        // with get(1) and picks the model field by index.
        ItemData itemData = new ItemData();
        itemData.isOpen = true;
        itemData.time = timeModelList.get(0).getTimeOpen();
        itemData.isSwitch = isOpen;
        if(isOpen){
            // When open is enabled, a "starttime" extra overrides the stored time; without it the
            // stored time is kept.
            itemData.time = bundle.getString("starttime",itemData.time);
            openTimeInterval=calOutletTime(itemData.time);
        }
        listItems.add(itemData);

        itemData = new ItemData();
        itemData.time = timeModelList.get(0).getTimeClose();
        itemData.isSwitch = isClose;
        if(isClose){
            itemData.time = bundle.getString("closetime",itemData.time);
            closeTimeInterval = calOutletTime(itemData.time);
        }
        listItems.add(itemData);
        goneProgressBarVisibleListView(listItems);
    }

    //将指定时间转换为当前时间的时间差
    private int calOutletTime(String time) {
        int surpturday;
        Calendar calendar = Calendar.getInstance();
        long nowtime = calendar.getTimeInMillis();
        // The time is parsed by fixed positions 0-2 and 3-5, so it must be zero-padded "HH:mm" as
        // conversion produces. Seconds and milliseconds are left as they are now, so the
        // difference is in whole minutes.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)));
        long nowtimeHour = calendar.getTimeInMillis() - nowtime;
        // At 22:30, "23:00" gives 1800 s, while "07:00" gives -55800 s, which becomes 30600 s. A
        // time equal to now gives 0, which falls to the else branch and becomes 86400.
        if (nowtimeHour > 0) {
            surpturday = (int) (nowtimeHour) / 1000;
        } else {
            surpturday = DAYOOFSECOND + (int) (nowtimeHour) / 1000;
        }

        return surpturday;
    }

    //加载数据到ListView里去
    private void goneProgressBarVisibleListView(List<ItemData> timeList) {
        // The adapter gets the same listItems list, so changing an ItemData and calling
        // notifyDataSetChanged redraws it.
        adapter = new TiMingAdapter(getApplicationContext(),R.layout.timing_item_layout, timeList);
        textView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                index=position;
                String time = listItems.get(index).time;
                // Relies on the "HH:mm" format kept in every row's time.
                String[] str = time.split(":");
                showPopupWindow(Integer.parseInt(str[0]),Integer.parseInt(str[1]));
            }
        });
    }


    //设置PopupWindow的显示和事件处理
    private void showPopupWindow(int currHour, int currMin)
    {
        //如果窗口为NULL的话初始化 窗口
        if(window==null)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_wheel_outlet, null);
            window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //获取wheelview
            hours = (WheelView) popupView.findViewById(R.id.hour);
            // Hours run 0-23, and minutes run 0-59, zero-padded and cyclic so scrolling past 59
            // wraps to 00.
            hours.setAdapter(new NumericWheelAdapter(0, 23));
            hours.setLabel(getResources().getString(R.string.hours).toString());
            mins = (WheelView) popupView.findViewById(R.id.mins);
            mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            mins.setLabel(getResources().getString(R.string.mins).toString());
            mins.setCyclic(true);
            //Button自定义dialog的确定触发的方法
            Button okBtn = (Button) popupView.findViewById(R.id.save_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String selectedTime = conversion(hours.getCurrentItem(), mins.getCurrentItem());
                    // Written before the check so the comparison below sees the new time against
                    // the other row.
                    listItems.get(index).time = selectedTime;

                    //当开启和关闭时间相同时
                    if(listItems.get(0).time.equalsIgnoreCase(listItems.get(1).time))
                    {
                        Toast.makeText(OutletTiMingActivity.this, R.string.timming_must_not_same, Toast.LENGTH_SHORT).show();
                        // Returning before dismiss keeps the popup open so a different time can be
                        // picked; nothing is stored or sent.
                        return;
                    }

                    window.dismiss();

                    TimesModel timesModel;
                    // Only the edited field is set on the new model, open for row 0 and close for
                    // row 1.
                    if(index == 0)
                    {
                        timesModel = new TimesModel();
                        timesModel.setTimeOpen(listItems.get(index).time);
                    }
                    else
                    {
                        timesModel = new TimesModel();
                        timesModel.setTimeClose(listItems.get(index).time);
                    }

                    TimerManager.getInstance().updateTimesByDeviceMac(timesModel, deviceModel.getAddr());

                    // Saving a time also turns that row on, and the matching flag is set before
                    // sending so the command carries it.
                    listItems.get(index).isSwitch=true;
                    // isOpen keeps the value the open row's switch last set.
                    adapter.notifyDataSetChanged();
                    if(listItems.get(index).isOpen){
                        isOpen=true;
                        sendCMDTime(true,listItems.get(index).time);
                    }else{
                        isClose=true;
                        sendCMDTime(false,listItems.get(index).time);
                    }
                }
            });
            //Button自定义dialog的取消触发的方法
            Button cancelBtn = (Button) popupView.findViewById(R.id.cancle_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    window.dismiss();

                }
            });

            // A background drawable lets the popup close on outside touches, which
            // setOutsideTouchable asks for.
            window.setBackgroundDrawable(new BitmapDrawable());
            // 设置动画效果
            window.setAnimationStyle(R.style.popuStyle);

            window.setOutsideTouchable(true);
        }
        //设置wheelview的当前项
        hours.setCurrentItem(currHour);
        mins.setCurrentItem(currMin);
        // The wheels are moved to the row's current time before the popup is shown at the bottom
        // of the main layout.
        window.showAtLocation((View) findViewById(R.id.timing_main_layout), Gravity.BOTTOM, 0, 0);
    }
    //根据wheelview的currentItem值转变为listview item项的值
    private String conversion(int first,int second){
        // first/10 == 0 means a single digit 0-9, which gets a leading "0": (7, 5) gives "07:05"
        // and (23, 45) gives "23:45".
        String result=null;
        if(first / 10 == 0){
            if(second / 10 == 0){
                result = "0" + Integer.toString(first)+":"+"0" + Integer.toString(second);
            }else{
                result = "0" + Integer.toString(first)+":"+Integer.toString(second);
            }
        }else{
            if(second / 10 == 0){
                result = Integer.toString(first)+":"+"0" + Integer.toString(second);
            }else{
                result = Integer.toString(first)+":"+Integer.toString(second);
            }
        }
        return result;
    }
    //定时的item为数据源
    private class ItemData
    {
        /**
         * Holds a row's enabled state, its "HH:mm" time and whether it is the open row or the
         * close row.
         */
        public boolean isSwitch = false;
        public String time;
        public boolean isOpen=false;//是否为开
    }


    //时间适配器
    public class TiMingAdapter extends ArrayAdapter<ItemData>
    {
        private LayoutInflater mLayoutInflater;
        private List<ItemData> items;
        private int resource;


        public TiMingAdapter(Context context, int resource, List<ItemData> items)
        {
            super(context, resource, items);
            this.mLayoutInflater = LayoutInflater.from(context);
            this.resource = resource;
            // Keeps the caller's list, so changes made through listItems show up here.
            this.items = items;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            final ItemData area = items.get(position);
            View v = convertView;

            // Recycled rows are reused without a holder, so the child views are looked up again on
            // each bind.
            if (v == null)
            {
                v = mLayoutInflater.inflate(resource, null);
            }

            TextView time = (TextView) v.findViewById(R.id.time);
            TextView timeHind = (TextView) v.findViewById(R.id.time_hint);
            Switch switchButton = (Switch) v.findViewById(R.id.switchBtn);
            switchButton.setChecked(area.isSwitch);

            time.setText(area.time);

            if(area.isOpen){
                timeHind.setText(R.string.open_outlet);
                // A new listener is made on each bind and holds this row's ItemData; toggling sets
                // the open flag and resends with the row's current time.
                switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch btn, boolean isChecked) {
                        isOpen=isChecked;

                        sendCMDTime(true,area.time);

                    }
                });
            }else{
                timeHind.setText(R.string.close_outlet);
                // Same as the open row, but for the close flag and close interval.
                switchButton.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch btn, boolean isChecked) {
                        isClose=isChecked;

                        sendCMDTime(false,area.time);

                    }
                });
            }

            return v;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are cleared once the activity is destroyed.
        isapp = null;
        deviceModel = null;
        listView = null;
        timeModelList = null;
        textView = null;
        window =null;
        hours = null;
        mins = null;
    }


    private void sendCMDTime(boolean isOpen,String time){
        // Gets the same seconds-until-next-occurrence value as calOutletTime: at 22:30, "07:00"
        // gives 30600.
        int surpturday;
        Calendar calendar = Calendar.getInstance();
        long nowtime = calendar.getTimeInMillis();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)));
        long nowtimeHour = calendar.getTimeInMillis() - nowtime;
        if (nowtimeHour > 0) {
            surpturday = (int) (nowtimeHour) / 1000;
        } else {
            surpturday = DAYOOFSECOND + (int) (nowtimeHour) / 1000;
        }
        // Here isOpen is the parameter that picks which interval to update; the fields are read as
        // this.isOpen and this.isClose below.
        if(isOpen){
            openTimeInterval = surpturday;
        }else {
            closeTimeInterval = surpturday;
        }
        // onCreate builds at most one of the two devices, so at most one command goes out; if
        // neither was built, only the intervals change.
        if(outlet!=null)
            outlet.setTime(openTimeInterval, closeTimeInterval, this.isOpen, this.isClose);

        if(lampHolder!=null)
            lampHolder.setTime(openTimeInterval, closeTimeInterval, this.isOpen, this.isClose);
    }

}
