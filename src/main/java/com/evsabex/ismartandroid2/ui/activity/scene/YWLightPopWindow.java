/*
 * Shows a popup with brightness and warmth seek bars for one light, sending each change straight
 * to the device and tinting a preview area to match. The device object is built in init from the
 * device record and its gateway's address, and its concrete type decides which command and
 * encoding are used. The progress fields and preview colour are updated by the two bar listeners.
 * The caller reads the chosen values afterwards through getActionData and getsetColor. The
 * constructor needs an Activity context, because it casts to one to read the screen width.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.device.YWLight;
import com.ixdelor.ismartandroid2.device.YWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;

public class YWLightPopWindow extends PopupWindow {
    private View popLayout;
    private Context context = null;
    private SeekBar lightSeekbar;
    private SeekBar yellowSeekbar;
    private Button confirm;
    private String actionData = "";
    private RelativeLayout controlLin;
    /**
     * Stays -1 until a bar moves; after that it holds the last preview colour.
     */
    private int setColor = -1;
    /**
     * Holds raw bar progress, not a rescaled value; it starts at 50.
     */
    private int brightPerc = 50;
    private int yellowPerc = 50;
    private Device deviceInfo;
    /**
     * Stays null until the end of init.
     */
    private IDevice iDevice;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.confirm) {
                // Confirm only closes the popup; the chosen values are read afterwards by the
                // caller.
                dismiss();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener yellowbar = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(YWLightPopWindow.this.context.getApplicationContext());

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(YWLightPopWindow.this.context.getApplicationContext());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each branch sends both bars' current values, whichever bar moved.
            yellowPerc = progress;
            if(iDevice instanceof YWLight) {
                ((YWLight)iDevice).setBrightness(yellowSeekbar.getProgress(), lightSeekbar.getProgress() + 11);
            }else if (iDevice instanceof RGBYWLightControl){
                int yellow = yellowSeekbar.getProgress();
                // Scales progress to 0–100 with integer division; for example, 128 of a 255
                // maximum gives 50.
                int brightness = lightSeekbar.getProgress() * 100 / lightSeekbar.getMax();
                ((RGBYWLightControl)iDevice).setColor(0, 0 , 0, 0, yellow, brightness);
            }else if (iDevice instanceof YWLightControl) {
                int yellow = yellowSeekbar.getProgress();
                int brightness = lightSeekbar.getProgress() * 100 / lightSeekbar.getMax();
                ((YWLightControl)iDevice).setColor(yellow, brightness);
            }
            controlLin.setBackgroundColor(getCurrentBgColor());
            // Stored so getsetColor can report the colour last shown.
            setColor = getCurrentBgColor();

        }
    };
    private SeekBar.OnSeekBarChangeListener bright = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(YWLightPopWindow.this.context.getApplicationContext());

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            InteractionUtils.vibrator(YWLightPopWindow.this.context.getApplicationContext());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Mirrors the warmth listener, so both bars send the same command shape.
            brightPerc = progress;
            if(iDevice instanceof YWLight) {
                ((YWLight)iDevice).setBrightness(yellowSeekbar.getProgress(), lightSeekbar.getProgress() + 11);
            }else if (iDevice instanceof RGBYWLightControl) {
                int yellow = yellowSeekbar.getProgress();
                int brightness = lightSeekbar.getProgress() * 100 / lightSeekbar.getMax();
                ((RGBYWLightControl) iDevice).setColor(0, 0 , 0, 0, yellow, brightness);
            }else if (iDevice instanceof YWLightControl) {
                int yellow = yellowSeekbar.getProgress();
                int brightness = lightSeekbar.getProgress() * 100 / lightSeekbar.getMax();
                ((YWLightControl)iDevice).setColor(yellow, brightness);
            }
            controlLin.setBackgroundColor(getCurrentBgColor());
            setColor = getCurrentBgColor();
        }
    };

    private void init() {
        confirm = (Button) popLayout.findViewById(R.id.confirm);
        lightSeekbar = (SeekBar) popLayout.findViewById(R.id.seekBar);
        // Progress is set before any listener is attached, so setup sends no command to the
        // device.
        lightSeekbar.setProgress(brightPerc);
        yellowSeekbar = (SeekBar) popLayout.findViewById(R.id.yellowseekBar);
        yellowSeekbar.setProgress(yellowPerc);
        controlLin = (RelativeLayout) popLayout.findViewById(R.id.rgb_light_rel);

        confirm.setOnClickListener(onClickListener);
        lightSeekbar.setOnSeekBarChangeListener(bright);
        yellowSeekbar.setOnSeekBarChangeListener(yellowbar);
        // Both bars have been looked up by now, so the preview colour reflects their initial
        // progress.
        controlLin.setBackgroundColor(getCurrentBgColor());
        Device gateway = RoomManager.getInstance(context).searchGatewayByDeviceId(deviceInfo.getId());
        // With no gateway found, the device is built with a null address.
        String gatewayAddr = gateway != null ? gateway.getAddr() : null;
        iDevice = DeviceFactory.buildDevice(deviceInfo, gatewayAddr);
    }


    public YWLightPopWindow(Context context, Device deviceInfo) {
        super(context);
        this.context = context;
        this.deviceInfo = deviceInfo;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popLayout = inflater.inflate(R.layout.scene_ywlight_pop, null);
        setContentView(popLayout);
        init();
        WindowManager wm = ((Activity) context).getWindowManager();
        // Only the width is used; the popup spans the full screen width and wraps its height.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a fully transparent background drawable.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.popuStyle);
        setFocusable(true);

        // Applies the size, focus and style settings set above.
        update();
    }

    public int getsetColor() {
        return setColor;
    }

    public String getActionData() {
        // Encodes the current values with the matching device class's calcData. If the device
        // matches none of these types, the previous actionData (initially empty) is returned.
        if(iDevice instanceof YWLight) {
            byte[] data = YWLight.calcData(yellowSeekbar.getProgress(), lightSeekbar.getProgress() + 11);
            actionData = ConvertUtils.boxAddrByteArrayToString(data);
        }else if(iDevice instanceof YWLightControl){
            // Uses the stored progress scaled to 0–100; for example, a brightness of 50 on a 100
            // maximum stays 50.
            int brightness = brightPerc * 100 / lightSeekbar.getMax();
            // This device type is encoded through RGBYWLightControl.calcData with the first four
            // values zero.
            byte[] data = RGBYWLightControl.calcData(0, 0, 0, 0, yellowPerc, brightness);
            actionData = ConvertUtils.boxAddrByteArrayToString(data);
        } else if (iDevice instanceof RGBYWLightControl) {
            int brightness = brightPerc * 100 / lightSeekbar.getMax();
            byte[] data = RGBYWLightControl.calcData(0, 0, 0, 0, yellowPerc, brightness);
            actionData = ConvertUtils.boxAddrByteArrayToString(data);
        }

        return actionData;
    }

    public void show(int mBottomHeight) {
        // Anchors the popup at the bottom, raised by the given height through a negative y offset.
        showAtLocation(popLayout, Gravity.BOTTOM, 0, -mBottomHeight);
    }

    /**
     * Builds the preview colour. The warmth share, scaled to 0–90, is subtracted from blue, and
     * the brightness share sets alpha. For example, warmth 50/100 gives 45, so the colour is (255,
     * 241, 210); brightness 50/100 gives alpha 127. Brightness 0 gives grey, and white is returned
     * before the bars exist.
     */
    private int getCurrentBgColor() {
        if (null == yellowSeekbar) {
            return Color.rgb(255, 255, 255);
        } else {

            int progress = yellowSeekbar.getProgress();

            float percent = (float) progress / (float) yellowSeekbar.getMax();
            int yellow = (int) ((percent) * 90);
            if (null == lightSeekbar) {
                return Color.rgb(102, 102, 102);
            } else {
                int bright = 100;
                if (null != lightSeekbar) {
                    bright = lightSeekbar.getProgress();
                }
                if(bright > 0) {
                    return Color.argb(bright*255/lightSeekbar.getMax(), 255, 241, 255 - yellow);
                }
                return Color.rgb(102, 102, 102);
            }
        }
    }

}
