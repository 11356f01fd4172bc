/*
 * An Android screen that works as a ceiling-lamp remote. It turns touches on the direction pad,
 * the on/off buttons and four lettered toggles into 8-byte frames, sent through the
 * CellingLampMulti that onCreate builds. onTouch records each press and starts a worker running
 * send. A release under 800 ms posts message 2 to mHandle, which calls sendClick 300 ms later. A
 * longer hold makes the worker ask mHandle (message 1) to fill byteArr through onLongPress, then
 * resend it every 500 ms until release. Both frame builders use the same layout: two fixed leading
 * bytes, the command byte, two zeros, two address bytes, then a checksum.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import com.ixdelor.ismartandroid2.device.CellingLampMulti;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.tutk.Logger.Glog;

public class CellingLampActivity extends BaseActivity implements View.OnTouchListener, View.OnLongClickListener {
    private ImageButton left, right, up, down;
    private RelativeLayout buttonOneParent, buttonTwoParent, buttonThreeParent, buttonFourParent;
    private Button buttonOneChild, buttonTwoChild,
            buttonThreeChild, buttonFourChild, buttonOn, buttonOFF;
    iSmartApplication isapp;
    CellingLampMulti mDev;
    private Device deviceModel;
    private String address;
    /**
     * True means the child shows "ON" and rests at the top of its parent; the flag picks the
     * command byte for short and long presses, and sendClick and setAllButtonOFF flip it.
     */
    private boolean buttonOneFlag = true, buttonTwoFlag = true, buttonThreeFlag = true,
            buttonFourFlag = true;
    /**
     * Set on ACTION_DOWN and cleared on release, cancel and onPause; the send loop checks it
     * before each repeat.
     */
    private boolean longPressSendFlag = false;
    /**
     * Incremented on every ACTION_DOWN so a worker from an earlier press sees a newer number and
     * stops.
     */
    private volatile int pressCount = 0;
    /**
     * The long-press frame, written by onLongPress on the UI thread and read by the worker in
     * sendData; the latch in send makes sure it is filled before the first send.
     */
    private byte[] byteArr = new byte[8];
    /**
     * Cleared while any toggle slide animation runs; sendClick ignores on/off taps while it is
     * false.
     */
    private boolean clickFlag = true;
    /**
     * The view of the latest ACTION_DOWN; message 1 builds the long-press frame for this view.
     */
    private View currentPressView;
    long timePress = 0;
    GestureDetector asd;
    long timeUp = 0;
    /**
     * Worked timing for a 2 s hold: sleep to 800 ms, build and send, then send again at about 1300
     * and 1800 ms; the check at 2300 ms sees the flag cleared, so three frames go out.
     */
    Runnable send = new Runnable() {

        public void run() {
            boolean loadData = false;
            // Captures this press's number so a later ACTION_DOWN ends the loop even if
            // longPressSendFlag is set again.
            final int press = pressCount;
            GLog.v("LZP", "Start!");
            try {
                // Same 800 ms threshold onTouch uses for a short press, so a release at 500 ms
                // clears the flag before the loop and only the short command is sent.
                Thread.sleep(800);
                while (longPressSendFlag && press == pressCount) {
                    GLog.v("LZP", "Start Sending!");
                    if (loadData == false) {
                        GLog.v("LZP", "Loading data!");
                        loadData = true;
                        // onLongPress changes views, so it must run on the UI thread; the worker
                        // blocks here until the handler counts down, so the first sendData never
                        // sees a half-built byteArr.
                        CountDownLatch frameBuilt = new CountDownLatch(1);
                        mHandle.obtainMessage(1, frameBuilt).sendToTarget();
                        frameBuilt.await();
                    }

                    // Only the first pass builds the frame; later passes resend the same bytes.
                    mDev.sendData(byteArr);
                    Thread.sleep(500);

                }
            } catch (Exception e) {

            }
            // Each run starts with loadData false, so every press builds byteArr for its own view.
            loadData = false;
            GLog.v("LZP", "Finish!");
        }
    };

    /**
     * Runs on the thread that created the activity, so onLongPress and sendClick touch views only
     * from the UI thread. Message 1 is a long press for currentPressView and message 2 is a short
     * press for the view it carries, sent 300 ms after the release.
     */
    Handler mHandle = new Handler() {

        public void handleMessage(Message msg) {
            GLog.v("LZP", "mHandle loading Data");
            switch (msg.what) {
                case 1:
                    onLongPress(currentPressView);
                    ((CountDownLatch) msg.obj).countDown();
                    break;
                case 2:
                    sendClick((View) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celling_lamp);
        isapp = (iSmartApplication) getApplication();
        // The intent must carry a serializable Device under "deviceinfo"; its address goes into
        // every frame this screen sends.
        deviceModel = (Device) getIntent().getExtras().getSerializable("deviceinfo");
        address = deviceModel.getAddr();

        Glog.V("LZP", address);
        TextView ceiling_title = (TextView) findViewById(R.id.title);
        ceiling_title.setText(deviceModel.getName());

        // The four direction buttons get only the touch listener; onLongPress and sendClick tell
        // them apart by id and tag.
        up = (ImageButton) findViewById(R.id.tv_channel_prev_btn);
        up.setOnTouchListener(this);
        down = (ImageButton) findViewById(R.id.tv_channel_next_btn);
        down.setOnTouchListener(this);
        left = (ImageButton) findViewById(R.id.tv_sound_reduced_btn);
        left.setOnTouchListener(this);
        right = (ImageButton) findViewById(R.id.tv_sound_add_btn);
        right.setOnTouchListener(this);

        buttonOneParent = (RelativeLayout) findViewById(R.id.button_one_parent);
        buttonTwoParent = (RelativeLayout) findViewById(R.id.button_two_parent);
        buttonThreeParent = (RelativeLayout) findViewById(R.id.button_three_parent);
        buttonFourParent = (RelativeLayout) findViewById(R.id.button_four_parent);

        buttonOneChild = (Button) findViewById(R.id.button_one_child);
        // Places each toggle child at the top-left of its parent, the same spot onAnimationEnd
        // restores for the ON state.
        buttonOneChild.layout(0, 0, buttonOneParent.getWidth(), buttonOneParent.getWidth());
        buttonOneChild.setOnTouchListener(this);
        buttonOneChild.setOnLongClickListener(this);
        buttonTwoChild = (Button) findViewById(R.id.button_two_child);
        buttonTwoChild.layout(0, 0, buttonTwoParent.getWidth(), buttonTwoParent.getWidth());
        buttonTwoChild.setOnTouchListener(this);
        buttonTwoChild.setOnLongClickListener(this);
        buttonThreeChild = (Button) findViewById(R.id.button_three_child);
        buttonThreeChild.layout(0, 0, buttonThreeParent.getWidth(), buttonThreeParent.getWidth());
        buttonThreeChild.setOnTouchListener(this);
        buttonThreeChild.setOnLongClickListener(this);
        buttonFourChild = (Button) findViewById(R.id.button_four_child);
        buttonFourChild.layout(0, 0, buttonFourParent.getWidth(), buttonFourParent.getWidth());
        buttonFourChild.setOnTouchListener(this);
        buttonFourChild.setOnLongClickListener(this);

        buttonOn = (Button) findViewById(R.id.button_on);
        buttonOn.setOnTouchListener(this);
        buttonOFF = (Button) findViewById(R.id.button_off);
        buttonOFF.setOnTouchListener(this);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CellingLampActivity.this.finish();
            }
        });
        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets the same extras, so it receives the same deviceinfo.
                Intent intent = new Intent(isapp, CellingLampMatchActivity.class);
                intent.putExtras(getIntent().getExtras());
                CellingLampActivity.this.startActivity(intent);
            }
        });

        // Looks up the gateway that owns this device; if none is found, buildDevice receives a
        // null address.
        Device pDevice = RoomManager.getInstance(CellingLampActivity.this)
                .searchGatewayByDeviceId(deviceModel.getId());
        String deviceAddress = null;
        if (pDevice != null) {
            deviceAddress = pDevice.getAddr();
        }
        // The cast requires the factory to return a CellingLampMulti for this device model.
        mDev = (CellingLampMulti) DeviceFactory.buildDevice(deviceModel, deviceAddress);
    }

    @Override
    public boolean onLongClick(View v) {

        // Long presses are detected by the timing in onTouch and send, not through this callback.
        return false;
    }

    // Builds the repeating long-press command in byteArr for the pressed view
    public boolean onLongPress(View currentView) {
        // Same two leading bytes sendCMD writes, so short and long frames share one header.
        byteArr[0] = 83;
        byteArr[1] = 80;

        // The four lettered toggles choose between two command bytes by their flag; every other
        // listed control has one fixed long-press byte.
        switch (currentView.getId()) {
            case R.id.button_one_child:

                if (buttonOneFlag) {
                    byteArr[2] = 56;
                } else {
                    byteArr[2] = 59;
                }
                // Resets every control to its idle look before highlighting the one being held.
                changeBackground();
                buttonOneChild.setTextColor(Color.rgb(255, 0, 0));
                break;
            case R.id.button_two_child:

                if (buttonTwoFlag) {
                    byteArr[2] = 61;
                } else {
                    byteArr[2] = 51;
                }
                changeBackground();
                buttonTwoChild.setTextColor(Color.rgb(255, 0, 0));
                break;
            case R.id.button_three_child:
                if (buttonThreeFlag) {
                    byteArr[2] = 55;
                } else {
                    byteArr[2] = 58;
                }
                changeBackground();
                buttonThreeChild.setTextColor(Color.rgb(255, 0, 0));
                break;
            case R.id.button_four_child:

                if (buttonFourFlag) {
                    byteArr[2] = 50;
                } else {
                    byteArr[2] = 54;
                }
                changeBackground();
                buttonFourChild.setTextColor(Color.rgb(255, 0, 0));
                break;
            case R.id.tv_channel_prev_btn:
                byteArr[2] = 60;
                changeBackground();
                up.setImageResource(R.drawable.zq_ceiling_on_c);
                break;
            case R.id.tv_channel_next_btn:
                byteArr[2] = 52;
                changeBackground();
                down.setImageResource(R.drawable.zq_ceiling_next_c);
                break;
            case R.id.tv_sound_reduced_btn:
                byteArr[2] = 62;
                changeBackground();
                left.setImageResource(R.drawable.zq_ceiling_lift_c);
                break;
            case R.id.tv_sound_add_btn:
                byteArr[2] = 63;
                changeBackground();
                right.setImageResource(R.drawable.zq_ceiling_right_c);
                break;
            case R.id.button_off:
                byteArr[2] = 57;
                changeBackground();
                buttonOFF.setTextColor(Color.rgb(255, 0, 0));
                break;
            case R.id.button_on:
                byteArr[2] = 53;
                changeBackground();
                buttonOn.setTextColor(Color.rgb(255, 0, 0));
                break;
        }
        byteArr[3] = 0;
        byteArr[4] = 0;
        // Only the first two bytes of the converted address are read and placed at offsets 5 and
        // 6.
        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
        Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
        byteArr[5] = addTemp[0];
        byteArr[6] = addTemp[1];
        // Checksum: the seven bytes are added as ints and the cast keeps the low 8 bits, so a sum
        // of 300 is stored as 44.
        byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3] + byteArr[4] + byteArr[5] + byteArr[6]);
        GLog.v("LZP", "Long Click byteArr:" + byteArr[2]);
        return true;
    }

    public void sendClick(View view) {

        // The view's tag must parse as an integer; it, not the id, selects the short-press
        // command.
        int type = Integer.valueOf(view.getTag().toString());
        // Only index 2 of this array is used; sendCMD builds the full frame from it.
        byte[] shortArr = new byte[8];
        shortArr[0] = 83;
        shortArr[1] = 80;

        // A tag not listed here, or an on/off tap while clickFlag is false, leaves shortArr[2] at
        // 0, and sendCMD still sends a frame with that byte.
        switch (type) {


            case 100: // 打开

                if (clickFlag) {
                    shortArr[2] = 37;
                    changeBackground();
                    buttonOn.setTextColor(Color.rgb(255, 0, 0));
                    buttonOFF.setTextColor(Color.rgb(102, 102, 102));
                    // A tap on "on" switches every toggle back to ON; the off case below switches
                    // them all to OFF.
                    setAllButtonOFF(false);
                }
                break;
            case 101:
                if (clickFlag) {
                    shortArr[2] = 41;
                    changeBackground();
                    buttonOFF.setTextColor(Color.rgb(255, 0, 0));
                    buttonOn.setTextColor(Color.rgb(102, 102, 102));
                    setAllButtonOFF(true);
                }
                break;
            case 102: // 上

                shortArr[2] = 44;
                changeBackground();
                up.setImageResource(R.drawable.zq_ceiling_on_c);
                break;
            case 103: // 左

                shortArr[2] = 46;
                changeBackground();
                left.setImageResource(R.drawable.zq_ceiling_lift_c);
                break;
            case 105: // 右

                shortArr[2] = 47;
                changeBackground();
                right.setImageResource(R.drawable.zq_ceiling_right_c);
                break;
            case 106: // 下

                shortArr[2] = 36;
                changeBackground();
                down.setImageResource(R.drawable.zq_ceiling_next_c);
                break;
            case 107: // A          // 按哪个按键, 哪个按键发送指令
                GLog.v("LZP", "dddddd");
                // When the toggle shows ON, it sends its off-side byte, relabels to OFF and slides
                // down; otherwise it sends the other byte and slides back to the top.
                if (buttonOneFlag) {
                    Glog.V("LZP", "buttonOneFlag:" + buttonOneFlag);
                    shortArr[2] = 43;
                    buttonOneChild.setText("OFF");
                    buttonOneFlag = false;
                    // With end equal to the parent height, the child slides until its bottom meets
                    // the parent's bottom.
                    setViewAnimation(0, buttonOneParent.getHeight(), buttonOneChild, 0);
                } else {
                    Glog.V("LZP", "buttonOneFlag:" + buttonOneFlag);
                    shortArr[2] = 40;
                    buttonOneChild.setText("ON");
                    buttonOneFlag = true;
                    setViewAnimation(0, 0, buttonOneChild, 0);
                }
                changeBackground();
                buttonOneChild.setTextColor(Color.rgb(255, 0, 0));
                break;
            case 109: // B
                if (buttonTwoFlag) {
                    shortArr[2] = 35;
                    buttonTwoChild.setText("OFF");
                    buttonTwoFlag = false;
                    setViewAnimation(0, buttonTwoParent.getHeight(), buttonTwoChild, 0);
                } else {
                    shortArr[2] = 45;
                    buttonTwoChild.setText("ON");
                    buttonTwoFlag = true;
                    setViewAnimation(0, 0, buttonTwoChild, 0);
                }
                changeBackground();
                buttonTwoChild.setTextColor(Color.rgb(255, 0, 0));
                break;
            case 111: // C
                if (buttonThreeFlag) {
                    shortArr[2] = 42;
                    buttonThreeChild.setText("OFF");
                    buttonThreeFlag = false;
                    setViewAnimation(0, buttonThreeParent.getHeight(), buttonThreeChild, 0);
                } else {
                    shortArr[2] = 39;
                    buttonThreeChild.setText("ON");
                    buttonThreeFlag = true;
                    setViewAnimation(0, 0, buttonThreeChild, 0);
                }

                changeBackground();
                buttonThreeChild.setTextColor(Color.rgb(255, 0, 0));
                break;

            case 113: // D
                if (buttonFourFlag) {
                    shortArr[2] = 38;
                    buttonFourFlag = false;
                    buttonFourChild.setText("OFF");
                    setViewAnimation(0, buttonFourParent.getHeight(), buttonFourChild, 0);
                } else {
                    shortArr[2] = 34;
                    buttonFourChild.setText("ON");
                    buttonFourFlag = true;
                    setViewAnimation(0, 0, buttonFourChild, 0);
                }
                changeBackground();
                buttonFourChild.setTextColor(Color.rgb(255, 0, 0));
                break;

        }

        // Only the command byte travels on; header, address and checksum are rebuilt in sendCMD.
        sendCMD(shortArr[2]);
    }

    private void sendCMD(byte cmd) {
        // Builds a fresh array instead of reusing byteArr, so a short press never alters a frame a
        // long-press worker is resending.
        byte[] shortArr = new byte[8];
        shortArr[0] = 83;
        shortArr[1] = 80;

        shortArr[2] = cmd;
        shortArr[3] = 0;
        shortArr[4] = 0;
        byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
        Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
        shortArr[5] = addTemp[0];
        shortArr[6] = addTemp[1];
        shortArr[7] = (byte) (shortArr[0] + shortArr[1] + shortArr[2] + shortArr[3] + shortArr[4] + shortArr[5] + shortArr[6]);
        GLog.v("LZP", "Short Click byteArr:" + shortArr[2]);
        mDev.sendData(shortArr);
    }

    /**
     * True turns all toggles OFF and false turns them ON; only toggles not already in the target
     * state are relabeled and animated.
     */
    private void setAllButtonOFF(boolean flag) {
        if (flag) {
            if (buttonOneFlag) {
                buttonOneFlag = false;
                buttonOneChild.setText("OFF");
                setViewAnimation(0, buttonOneParent.getHeight(), buttonOneChild, 0);
            }
            if (buttonTwoFlag) {
                buttonTwoFlag = false;
                buttonTwoChild.setText("OFF");
                setViewAnimation(0, buttonTwoParent.getHeight(), buttonTwoChild, 0);
            }
            if (buttonThreeFlag) {
                buttonThreeFlag = false;
                buttonThreeChild.setText("OFF");
                setViewAnimation(0, buttonThreeParent.getHeight(), buttonThreeChild, 0);
            }
            if (buttonFourFlag) {
                buttonFourFlag = false;
                buttonFourChild.setText("OFF");
                setViewAnimation(0, buttonFourParent.getHeight(), buttonFourChild, 0);
            }
        } else {

            if (!buttonOneFlag) {
                buttonOneFlag = true;
                buttonOneChild.setText("ON");
                setViewAnimation(0, 0, buttonOneChild, 0);
            }
            if (!buttonTwoFlag) {
                buttonTwoFlag = true;
                buttonTwoChild.setText("ON");
                setViewAnimation(0, 0, buttonTwoChild, 0);
            }
            if (!buttonThreeFlag) {
                buttonThreeFlag = true;
                buttonThreeChild.setText("ON");
                setViewAnimation(0, 0, buttonThreeChild, 0);
            }
            if (!buttonFourFlag) {
                buttonFourFlag = true;
                buttonFourChild.setText("ON");
                setViewAnimation(0, 0, buttonFourChild, 0);
            }

        }
    }

    private void setViewAnimation(int start, int end, final View view, int time) {
        view.clearAnimation();
        Glog.V("Animation", "end-view.getHeight():" + (end - view.getHeight()));
        // The Y target is end minus the view height: with a 200 px parent and an 80 px child, the
        // child moves 120 px down.
        TranslateAnimation anim = new TranslateAnimation(0, 0, start, end - view.getHeight());
        anim.setDuration(700);
        // Keeps the view drawn at the translated spot until onAnimationEnd moves its real layout
        // there and clears the animation.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // For the 700 ms slide, the toggle is disabled and on/off taps are ignored through
                // clickFlag.
                clickFlag = false;
                view.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.getTop();
                int right = view.getWidth();
                int bottom = view.getHeight();
                // An end of 0 puts the view back at the top; any other end places its bottom edge
                // at end.
                if (end == 0) {
                    view.layout(0, 0, right, bottom);
                } else {
                    view.layout(0, end - bottom, right, end);
                }
                view.clearAnimation();
                clickFlag = true;
                view.setEnabled(true);
            }
        });
        view.startAnimation(anim);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN returns true, which keeps the view receiving the rest of the gesture;
        // up and cancel return false.
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                timePress = System.currentTimeMillis();
                longPressSendFlag = true;
                currentPressView = v;
                pressCount++;
                // Each press starts a new thread running the same send Runnable; a thread from an
                // earlier press stops once pressCount changes.
                new Thread(send).start();
                result = true;// 长按
                break;
            case MotionEvent.ACTION_UP:
                timeUp = System.currentTimeMillis();
                Glog.V("LZP", "timeUp :" + (timeUp - timePress) + "timePress:" + timePress);
                // A release under 800 ms counts as a short press: at 500 ms, message 2 fires 300
                // ms later, while a release at 1000 ms sends no short command because the worker
                // has already begun long-press sends.
                if ((timeUp - timePress) < 800) {
                    mHandle.sendMessageDelayed(mHandle.obtainMessage(2, v), 300);
                }
                // Clearing the flag stops the worker at its next check, at most 500 ms later.
                longPressSendFlag = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture stops any repeat but sends no short command.
                longPressSendFlag = false;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any long-press repeat; the worker exits after its current
        // sleep.
        longPressSendFlag = false;
    }

    /**
     * Puts every control back to its idle grey text or idle image; callers then highlight just the
     * control that was pressed.
     */
    private void changeBackground() {
        buttonOn.setTextColor(Color.rgb(102, 102, 102));
        buttonOFF.setTextColor(Color.rgb(102, 102, 102));
        up.setImageResource(R.drawable.celllamp_up_control);
        down.setImageResource(R.drawable.celllamp_down_control);
        left.setImageResource(R.drawable.celllamp_left_control);
        right.setImageResource(R.drawable.celllamp_right_control);

        buttonOneChild.setTextColor(Color.rgb(102, 102, 102));
        buttonTwoChild.setTextColor(Color.rgb(102, 102, 102));
        buttonThreeChild.setTextColor(Color.rgb(102, 102, 102));
        buttonFourChild.setTextColor(Color.rgb(102, 102, 102));
    }

    public void irbtnClickListener(View view) {

    }
}
