/*
 * Edits one 8-byte entry of a curtain's timer table and sends the rebuilt table to the device.
 * onCreate reads the curtain number, the 1-based timer number, the 4-byte header and the timer
 * table from the intent extras. It then loads that entry's open level, weekdays and time into the
 * seek bar, weekday text and hour/minute wheels. Wheel, seek bar and WeekChooseActivity callbacks
 * update hour, minus, location and weekly, and the confirm button packs them back into the entry
 * and sends the command. Device replies reach onSuccess/onFail, which post to the UI thread and
 * drop anything not about this curtain.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widge.OnWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widge.WheelView;

import java.util.Date;

/**
 * Description:修改窗帘定时界面
 */
public class CurtainTimmingEditActivity extends CurtainDeviceActivity implements View.OnClickListener,OnWheelChangedListener,SeekBar.OnSeekBarChangeListener,
        DeviceListener<Status>{
    private LinearLayout notificationLy;
    private ProgressDialog progressDialog;
    /**
     * Open level of the curtain as the seek bar reports it, kept as one byte of the entry.
     */
    private byte location;
    private int hour,minus;
    /**
     * Weekday bits of the entry; only the low 7 bits are written back on save, and a value whose
     * low 7 bits are all zero marks a one-shot timer.
     */
    private byte weekly;
    private TextView weekChoose;
    /**
     * Both arrays are replaced by onSuccess with the latest copy from the device, so later saves
     * start from that copy.
     */
    private volatile byte[] headInfo;//窗帘定时的头部四个字节
    private volatile byte[] alertTimming;//窗帘定时信息
    private int curtain;//窗帘序号
    /**
     * 1-based, so timer k starts at byte (k-1)*8 of alertTimming.
     */
    private int alert;//定时序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_timming_edit);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

        //星期选择
        RelativeLayout curtain_data_choose=(RelativeLayout)findViewById(R.id.curtain_data_choose);
        curtain_data_choose.setOnClickListener(this);
        //返回按键
        ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        //标题
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.timming_edit);
        //确定按钮
        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setOnClickListener(this);

        //设置时间控件
        WheelView hours = (WheelView) findViewById(R.id.hour);
        hours.setAdapter(new NumericWheelAdapter(0, 23));
        hours.setLabel(getResources().getString(R.string.hours).toString());
        hours.addChangingListener(this);

        WheelView mins = (WheelView) findViewById(R.id.mins);
        mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mins.setLabel(getResources().getString(R.string.mins).toString());
        mins.setCyclic(true);
        mins.addChangingListener(this);
        //设置星期控件
        weekChoose = (TextView)findViewById(R.id.data_standard);
        //进度条
        SeekBar seekClothBar = (SeekBar)findViewById(R.id.seekClothBar);
        seekClothBar.setOnSeekBarChangeListener(this);

        //获取窗帘序号
        Bundle bundle = getIntent().getExtras();
        curtain = bundle.getInt("curtain");
        //获取窗帘定时序号
        alert = bundle.getInt("alert");
        //获取窗帘定时信息
        alertTimming = bundle.getByteArray("alertTimming");
        //获取窗帘定时头部四字节
        headInfo = bundle.getByteArray("headInfo");
        //获取窗帘定时工作星期
        weekly = alertTimming[((alert-1) * 8)+3];
        weekChoose.setText(getWeeklyInfo((byte)0xFF,weekly));
        //获取窗帘打开状态
        location = alertTimming[((alert-1) * 8)+1];
        seekClothBar.setProgress(location);
        //时间处理
        byte[] timeLength = new byte[4];
        System.arraycopy(alertTimming, ((alert-1) * 8)+4, timeLength, 0, 4);
        long time = ConvertUtils.byteToInt2(timeLength);
        Date date = new Date(time*1000);
        hour = date.getHours();
        hours.setCurrentItem(hour);
        minus = date.getMinutes();
        mins.setCurrentItem(minus);

        // Both curtain devices (deviceTwo may be absent) report to this activity, so the callbacks
        // below filter by curtain number.
        deviceOne.setListener(this);
        if (deviceTwo != null)
            deviceTwo.setListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn://返回按键
                finish();
                break;
            case R.id.editBtn://确定按键
                //重组窗帘定时信息
                byte[] mTimmingSetup = new byte[headInfo.length+alertTimming.length];
                System.arraycopy(headInfo, 0, mTimmingSetup, 0, headInfo.length);
                System.arraycopy(alertTimming, 0, mTimmingSetup, 4, alertTimming.length);
                //窗帘打开状态
                mTimmingSetup[((alert-1) * 8)+4+1] = location;
                //重复规则
                if((weekly&0x7f) == 0x00){
                    mTimmingSetup[((alert-1) * 8)+4+2] = 0x01; //只执行一次
                }else{
                    mTimmingSetup[((alert-1) * 8)+4+2] = (byte)0xFF; //重复
                }
                //窗帘执行周期
                mTimmingSetup[((alert-1) * 8)+4+3] = (byte) (weekly&0x7f);
                //窗帘执行时间
                byte[] calendar = ConvertUtils.UTCTimeToByteArr(getZeroZoneTime(hour, minus));
                System.arraycopy(calendar, 0, mTimmingSetup, ((alert-1) * 8)+4+4, 4);

                sendCurtainTimerCMD(curtain, mTimmingSetup); 
                // The showing dialog is what onSuccess and onFail check to tell a reply to this
                // save from other status traffic.
                progressDialog = ProgressDialog.show(this,
                        getResources().getString(R.string.setting_curtain_alert),
                        getResources().getString(R.string.please_wait), true, false);
                progressDialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.curtain_data_choose://星期选择
                	// Request code 1 is matched in onActivityResult to take back the new weekday
                	// byte.
                	Intent intent = new Intent(this,WeekChooseActivity.class);
                    intent.putExtra("weekly",weekly);
                    startActivityForResult(intent,1);
                break;
            default:
                break;
        }

    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1&&resultCode==RESULT_OK){
            // A missing extra falls back to 0x00, which the save treats as a one-shot timer.
            weekly = data.getByteExtra("weekly", (byte)0x00);
            weekChoose.setText(getWeeklyInfo((byte)0xFF, weekly));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //选择数字改变时，回调方法
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        switch (wheel.getId()) {
            case R.id.hour:
                hour = newValue;
                GLog.v("LZP", "hour:"+hour);
                break;
            case R.id.mins:
                minus = newValue;
                GLog.v("LZP", "minus:"+minus);
                break;
            default:
                break;
        }

    }

    //拖动SeekBar时记录窗帘打开状态
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        // The progress is cast to a byte, keeping its low 8 bits.
        location = (byte)progress;
        GLog.v("LZP", "onProgressChanged:"+location);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    //停止滑动
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSuccess(final Status status) {
        CurtainTimmingEditActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Replies for the other curtain are dropped here.
                int number = isCurrentDevice(status);
                GLog.i("olife", "-----number="+number+"---curtain="+curtain);
                if(number != curtain)
                    return;
                // Only a reply that arrives while the save dialog is up closes the screen; other
                // replies just refresh the cached arrays below.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    finish();
                }
                byte[] data = status.getData();
                GLog.v("LZP", "指定的窗帘");
                // The status data is split into a 4-byte header and the timer table, the same
                // layout the save rebuilds.
                headInfo = new byte[4];
                System.arraycopy(data, 0, headInfo, 0, 4);
                alertTimming = new byte[data.length-4];
                System.arraycopy(data, 4, alertTimming, 0, data.length-4);
                AnimationsUtils.hideNotification(notificationLy);
            }
        });
    }

    @Override
    public void onFail(final Status status) {
        CurtainTimmingEditActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              int number = isCurrentDevice(status);
              GLog.i("olife", "-----number="+number+"---curtain="+curtain);
              if(number != curtain)
                  return;
                // A failed save opens CustomDialog with the failure text and an OK label; the
                // notification bar is shown on every failure for this curtain, dialog or not.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Bundle mBundle=new Bundle();
                    mBundle.putString("replaceTip",getResources().getString(R.string.setting_curtain_alert_failed));
                    mBundle.putString("cancleText", getResources().getString(R.string.ok));
                    Intent intent=new Intent(getApplicationContext(),CustomDialog.class);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 2);
                }
                AnimationsUtils.showNotification(notificationLy, -1, 0, true);
            }
        });
    }

}
