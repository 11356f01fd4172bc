/*
 * Shows and drives one or two curtain motors for a single device. Depending on the device type, it
 * reveals roll-style or open/close touch views, sends a finished touch position to the matching
 * motor, and moves the views to each position the motors report back. Status callbacks arrive
 * through onSuccess and onFail, are moved onto the UI thread, and are matched to the first or
 * second motor by MAC through isCurrentDevice. Both connection flags are shared between those
 * callbacks and callbackSet: the notification banner hides only when both flags are set after a
 * success, and on a failure it names the one motor that is offline. Motors, address and device
 * model come from the parent activity, whose onCreate must run before anything here touches them.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CurtainFlodingView;
import com.evsabex.ismartandroid2.ui.widge.CurtainRoolTouchView;
import com.evsabex.ismartandroid2.ui.widge.CurtainRoolView;
import com.evsabex.ismartandroid2.ui.widge.CurtainTouchView;
import com.evsabex.ismartandroid2.ui.widge.CurtainViewInterface;

public class CurtainJenerationActivity extends CurtainSecondJenerationActivity implements SeekBar.OnSeekBarChangeListener, CurtainViewInterface, DeviceListener<CurtainStatus> {

    private static final String TAG = "CurtainJenerationActivity";

    private TextView notification;
    private LinearLayout notificationLy;

    public ImageView imgSignal;

    CurtainRoolView roolview, roolYarnView;
    CurtainRoolTouchView roolTouchClothView, roolTouchYarnView;
    CurtainTouchView flodingTouchYarnView, flodingTouchClothView;
    CurtainFlodingView flodingView, flodingYarnView;

    public static final int FROM_ONTOUCH = 0;
    public static final int FROM_OTHER = 1;
    /**
     * FIRST_ELEC and SECOND_ELEC equal the 0 and 1 returned by isCurrentDevice, and
     * returnTouchResult switches its device argument on them, so both paths agree on which motor
     * is which.
     */
    public static final int FIRST_ELEC = 0;
    public static final int SECOND_ELEC = 1;

    /**
     * Set only between onStartTrackingTouch and onStopTrackingTouch; while true, reported
     * positions are not applied to the views, so a drag is not overwritten by incoming status.
     */
    private boolean isUserTouch = false;
    /**
     * Both flags start false, so the banner cannot be hidden until every motor the device has has
     * reported a success.
     */
    private boolean isConnectedCloth = false;
    private boolean isConnectedSha = false;
    private long time = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_jeneration);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.mainTitle)).setText(deviceModel.getName());

        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
        notification = (TextView) findViewById(R.id.notification);
        imgSignal = (ImageView) findViewById(R.id.img_signal);

        // An address without '&' names a single motor, so the second flag is set up front;
        // otherwise the banner could never hide for single-motor devices.
        String[] macs = addressTemp.split("&");
        if (macs.length <= 1) {
            isConnectedSha = true;
        }

        initView();

        ((Button) findViewById(R.id.timing_Btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CurtainJenerationActivity.this, CurtainTimmingActivity.class);
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
            }
        });
        // The listener is set again to this activity before each present motor is asked to sync
        // its time; mCurtainTwo is null for single-motor types, hence the checks.
        if (mCurtainOne != null) {
            mCurtainOne.setListener(this);
            mCurtainOne.synTime();
        }
        if (mCurtainTwo != null) {
            mCurtainTwo.setListener(this);
            mCurtainTwo.synTime();
        }
    }

    /**
     * Reveals and wires only the views that fit the device type: single types get just the cloth
     * view, double types also get the yarn view, and any other type leaves every view field null.
     * The result is always null.
     */
    private View initView() {
        int devicetype = deviceModel.getDevicetype();
        GLog.v("nadia", devicetype + "");
        if (devicetype == DeviceType.DEVICE_CURTAIN_ROLL_SINGLE) {
            roolTouchClothView = (CurtainRoolTouchView) findViewById(R.id.bitmapmesh_second_rool);
            roolTouchClothView.setVisibility(View.VISIBLE);
            roolTouchClothView.setCurtainViewInterface(this);
        } else if (devicetype == DeviceType.DEVICE_CURTAIN_ROLL_DOUBLE) {
            roolTouchClothView = (CurtainRoolTouchView) findViewById(R.id.bitmapmesh_second_rool);
            roolTouchClothView.setVisibility(View.VISIBLE);
            roolTouchYarnView = (CurtainRoolTouchView) findViewById(R.id.bitmapmesh_rool);
            roolTouchYarnView.setVisibility(View.VISIBLE);
            roolTouchYarnView.setCurtainViewInterface(this);
            roolTouchClothView.setCurtainViewInterface(this);
        } else if (devicetype == DeviceType.DEVICE_CURTAIN_OPENCLOSE_SINGLE) {
            flodingTouchClothView = (CurtainTouchView) findViewById(R.id.bitmapmesh_second);
            flodingTouchClothView.setCurtainViewInterface(this);
            flodingTouchClothView.setVisibility(View.VISIBLE);
        } else if (devicetype == DeviceType.DEVICE_CURTAIN_OPENCLOSE_DOUBLE) {
            flodingTouchYarnView = (CurtainTouchView) findViewById(R.id.bitmapmesh);
            flodingTouchClothView = (CurtainTouchView) findViewById(R.id.bitmapmesh_second);
            flodingTouchClothView.setCurtainViewInterface(this);
            flodingTouchClothView.setVisibility(View.VISIBLE);
            flodingTouchYarnView.setCurtainViewInterface(this);
            flodingTouchYarnView.setVisibility(View.VISIBLE);
        }
        return null;
    }

    /**
     * Positions are applied before the banner logic, so the connection flags set in
     * setResultSeekBarProgpress are already current when they are tested. A failure shows signal
     * level 0 and always shows the banner.
     */
    private void callbackSet(boolean isSuccess, CurtainStatus status) {
        setResultSeekBarProgpress(isSuccess, status);
        if (isSuccess) {
            //signal
            imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
            if (isConnectedCloth && isConnectedSha) {
                AnimationsUtils.hideNotification(notificationLy);
            }

        } else {
            imgSignal.setImageResource(ImageUtil.signalDrawble(0));
            AnimationsUtils.showNotification(notificationLy, -1, 0,
                    true);
        }
    }

    private void setResultSeekBarProgpress(boolean isSuccess, CurtainStatus curtainRealStatus) {
        // 0 means the first motor, 1 the second, -1 a MAC neither motor has.
        int deviceIndex = isCurrentDevice(curtainRealStatus);
        if (isUserTouch)
            return;
        GLog.i(TAG, "位置：" + curtainRealStatus.getDestLocation());
        if (deviceIndex == -1) return;
        if (isSuccess) {
            int devicetype = deviceModel.getDevicetype();
            // A sync flag of 0 in the first motor's status triggers another time sync; the second
            // motor's flag is not checked.
            if (deviceIndex == FIRST_ELEC) {//窗帘
                if (curtainRealStatus.getSyncFlag() == 0) {
                    GLog.v("RKV", "发送同步时间指令");
                    mCurtainOne.synTime();
                }
                // Setting the flag here, before callbackSet tests both flags, is what lets this
                // same success hide the banner.
                isConnectedCloth = true;
                // Both roll types and both open/close types put the first motor's destination on
                // the cloth view.
                if (devicetype == DeviceType.DEVICE_CURTAIN_ROLL_SINGLE) {
                    roolTouchClothView.setLocation(curtainRealStatus.getDestLocation());
                } else if (devicetype == DeviceType.DEVICE_CURTAIN_ROLL_DOUBLE) {
                    roolTouchClothView.setLocation(curtainRealStatus.getDestLocation());
                } else if (devicetype == DeviceType.DEVICE_CURTAIN_OPENCLOSE_SINGLE) {
                    flodingTouchClothView.setLocation(curtainRealStatus.getDestLocation());
                } else if (devicetype == DeviceType.DEVICE_CURTAIN_OPENCLOSE_DOUBLE) {
                    flodingTouchClothView.setLocation(curtainRealStatus.getDestLocation());
                }
            } else if (deviceIndex == SECOND_ELEC) {//窗纱
                isConnectedSha = true;
                if (devicetype == DeviceType.DEVICE_CURTAIN_ROLL_DOUBLE) {
                    roolTouchYarnView.setLocation(curtainRealStatus.getDestLocation());
                } else if (devicetype == DeviceType.DEVICE_CURTAIN_OPENCLOSE_DOUBLE) {
                    flodingTouchYarnView.setLocation(curtainRealStatus.getDestLocation());
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isUserTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isUserTouch = false;
    }

    @Override
    public void returnLocation(int location, int fromWhare) {
        if (roolTouchYarnView != null) {

        } else if (flodingTouchYarnView != null) {

        }
    }

    /**
     * Sends a touch-chosen location to the motor named by device; any value other than FIRST_ELEC
     * or SECOND_ELEC is ignored.
     */
    @Override
    public void returnTouchResult(int location, int device) {
        switch (device) {
            case FIRST_ELEC:
                GLog.v("RKV", "Send seekClothBar last Location and set repeat");
                mCurtainOne.setLocation(location);
                break;
            case SECOND_ELEC:
                GLog.v("RKV", "Send seek_yarn_Bar last Location and set repeat");
                mCurtainTwo.setLocation(location);
                break;
            default:
                break;
        }
    }

    /**
     * Copies a location and its touch event onto the yarn view, preferring the roll one; when
     * neither yarn view was set up, nothing happens.
     */
    @Override
    public void returnLocation(int location, MotionEvent event) {
        if (roolTouchYarnView != null) {
            roolTouchYarnView.setLocation(location, event);
        } else if (flodingTouchYarnView != null) {
            flodingTouchYarnView.setLocation(location, event);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onSuccess(final CurtainStatus curtainStatus) {
        // Motor callbacks are moved onto the UI thread because callbackSet updates views; a status
        // from an unknown MAC is dropped before any flag changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int deviceIndex = isCurrentDevice(curtainStatus);
                if (deviceIndex == -1) return;
                callbackSet(true, curtainStatus);
            }
        });
    }

    @Override
    public void onFail(final CurtainStatus curtainStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int deviceIndex = isCurrentDevice(curtainStatus);
                if (deviceIndex == -1) return;
                // The failing motor's flag is cleared first, so the prefix chosen below reflects
                // this failure: cloth offline with sha still connected gives the cloth string with
                // spaces removed followed by notification_tip, and with both offline the prefix is
                // empty.
                if (deviceIndex == FIRST_ELEC) {//窗帘
                    isConnectedCloth = false;
                } else if (deviceIndex == SECOND_ELEC) {//窗纱
                    isConnectedSha = false;
                }
                if (isConnectedCloth && isConnectedSha) {

                } else {
                    callbackSet(false, curtainStatus);
                    String device = "";
                    if (!isConnectedCloth && isConnectedSha) {
                        device = getResources().getString(R.string.curtain_cloth_string).replace(" ", "");
                    } else if (!isConnectedSha && isConnectedCloth) {
                        device = getResources().getString(R.string.curtain_sha_string).replace(" ", "");
                    }
                    notification.setText(device + getResources().getString(R.string.notification_tip));
                }
            }
        });
    }

    @Override
    public void startStatus(boolean isStarted) {
    }
}
