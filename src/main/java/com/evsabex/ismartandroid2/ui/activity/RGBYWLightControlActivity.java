/*
 * Controls one RGB light with a yellow/white channel, or a group of them, from two swipeable
 * pages: white-tone sliders plus buttons, and a color wheel with an RGB brightness bar. onCreate
 * reads the Device from the "deviceinfo" extra, builds both pages, then fills a list with one
 * IDevice controller per light. Wheel taps and long-press drags, seek bars, buttons and phone
 * shakes update shared color and brightness fields and send commands to every RGBYWLightControl in
 * that list. Status is polled only on the first controller between onResume and onPause. Its
 * callbacks are moved to the UI thread, where callbackSet refreshes sliders, swatch, signal icon
 * and the offline banner.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.response.RGBYWLightControlStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ColorManager;
import com.evsabex.ismartandroid2.model.ColorModel;
import com.evsabex.ismartandroid2.ui.widge.ColorDialog;
import com.evsabex.ismartandroid2.ui.widge.ScrollViewForLight;
import com.evsabex.ismartandroid2.ui.widge.ShakeListener;
import com.evsabex.ismartandroid2.ui.widge.TimerPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class RGBYWLightControlActivity extends BaseActivity implements
        View.OnLongClickListener, View.OnClickListener, View.OnTouchListener, DeviceListener<Status>,
        ShakeListener.OnShakeListener {
    private final String TAG = RGBYWLightControlActivity.class.getSimpleName();
    private RadioButton radioBrightnes;
    private RadioButton radioColor;
    private RadioGroup radioGroup;
    public ImageView imgSignal;
    private LinearLayout notificationLy;

    private ViewPager viewPager;

    private RelativeLayout nightLight;
    private RelativeLayout freeModel;
    private LinearLayout controlRel;
    private RelativeLayout controlLin;

    private ScrollViewForLight scrollView;
    private ImageView colorPickerCircle;
    private ImageView lightCurrentColor;
    private ImageView colorPickerWhite;
    private SeekBar rgbBrightSeekBar;
    private SeekBar ywRatioSeekBar;
    private SeekBar ywBrightBar;
    private Button timingBtn;

    /**
     * Device passed in through the intent. When its type is 63264 it is a group, and loadData
     * casts it to DeviceGroup to read the members.
     */
    private Device deviceModel;

    /**
     * Holds one controller for a single light, or one per group member. Commands loop over every
     * entry, but only index 0 gets the status listener and is polled, so a group's screen reflects
     * its first member.
     */
    private List<IDevice> lightGroupsModel = new ArrayList<IDevice>();

    /**
     * Created on the first timer-button press and reused for later presses.
     */
    private TimerPopupWindow timerPopupWindow = null;

    /**
     * Last color known with RGB brightness above zero. It is restored when the RGB bar rises again
     * while red, green and blue are all zero. It starts as white, so the first such restore sends
     * white.
     */
    private int tmpRed = 255;
    private int tmpGreen = 255;
    private int tmpBlue = 255;

    /**
     * Current channel values. Every setColor call sends all six of red, green, blue, rgbBright,
     * ywRatio and ywBright, so moving one control resends the others unchanged.
     */
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int white = 0;
    private int rgbBright = 0;
    private int ywRatio = 0;
    private int ywBright = 0;
    /**
     * Timer value from the latest online status or the popup. It presets the popup when it opens.
     */
    private int timer = 0;

    private iSmartApplication isapp;
    /**
     * Color under the finger from the latest onTouch. Zero means the touch was rejected (outside
     * the ring, outside the bitmap, or black), and onClick and onLongClick then ignore the
     * gesture.
     */
    private int pixelColor;

    /**
     * True while a finger is on the wheel or a seek bar. It stops status callbacks from moving the
     * sliders. onProgressChanged acts only while it is set, so programmatic setProgress calls are
     * not sent back to the light.
     */
    private boolean isUserTouch = false;

    /**
     * Set by a valid long press. While it is true, ACTION_MOVE on the wheel streams colors, and
     * scrollView receives false from setIsTouch.
     */
    private boolean isLongClick = false;
    private boolean isLightGroup = false;
    private boolean isFreeModel = false;

    private ShakeListener mShakeListener;
    /**
     * Time in milliseconds of the last accepted shake, used for the one-second debounce in
     * onShake. Its initial value is 0, so the first shake is always accepted.
     */
    private long lastShake;
    /**
     * Last on/off state from an online status, and false while offline. The rgb_light_rel button
     * chooses between turnOn and turnOff from it.
     */
    boolean isOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_rgbywlight);
        isapp = (iSmartApplication) getApplication();

        Bundle mBundle = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so callers must supply a
        // Bundle holding a Device under "deviceinfo".
        deviceModel = (Device) mBundle.getSerializable("deviceinfo");
        mShakeListener = new ShakeListener(getApplicationContext(),isapp);
        mShakeListener.setOnShakeListener(this);
        // initView must run before loadData, because initView sets isLightGroup, which decides
        // whether loadData expands group members.
        initView();
        loadData();
    }

    /**
     * init each widget
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.mainTitle);
        ImageButton back = (ImageButton) findViewById(R.id.backBtn);
        timingBtn = (Button) findViewById(R.id.timingBtn);
        timingBtn.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioBrightnes = (RadioButton) findViewById(R.id.radio_brightness);
        radioColor = (RadioButton) findViewById(R.id.radio_color);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

        title.setText(deviceModel.getName());

        // The radio listener is attached only after this click, so checking the brightness tab
        // here does not page the pager, which already starts at page 0.
        radioBrightnes.performClick();
        back.setOnClickListener(this);
        timingBtn.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.device_rgbywlight_light_fragment_content, null);
        controlLin = (RelativeLayout) v.findViewById(R.id.layout_content);
        controlRel = (LinearLayout) v.findViewById(R.id.rgb_light_rel);
        controlRel.setOnClickListener(this);


        nightLight = (RelativeLayout) v.findViewById(R.id.night_light);
        nightLight.setVisibility(View.VISIBLE);
        nightLight.setOnClickListener(this);
        freeModel = (RelativeLayout) v.findViewById(R.id.free_mode);
        freeModel.setOnClickListener(this);
        freeModel.setVisibility(View.VISIBLE);
        ywRatioSeekBar = (SeekBar) v.findViewById(R.id.ywRatioseekBar);
        ywBrightBar = (SeekBar) v.findViewById(R.id.ywBrightSeekBar);
        ywRatioSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ywBrightBar.setOnSeekBarChangeListener(seekBarListener);

        View c = inflater.inflate(R.layout.device_rgbywlight_color_fragment_content, null);
        ImageButton colorSave = (ImageButton) c.findViewById(R.id.color_save);
        ImageButton colorPreinstall = (ImageButton) c.findViewById(R.id.light_preinstall);
        scrollView = (ScrollViewForLight) c.findViewById(R.id.scrollView);
        colorPickerWhite = (ImageView) c.findViewById(R.id.colorPickerWhite);
        colorPickerCircle = (ImageView) c.findViewById(R.id.colorPickerCircle);
        lightCurrentColor = (ImageView) c.findViewById(R.id.lightCurrentColorMask);
        rgbBrightSeekBar = (SeekBar) c.findViewById(R.id.rgbBrightSeekBar);

        rgbBrightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        colorPickerCircle.setOnTouchListener(this);
        colorPickerWhite.setOnClickListener(this);
        colorSave.setOnClickListener(this);
        colorPreinstall.setOnClickListener(this);
        colorPickerCircle.setOnClickListener(this);
        colorPickerCircle.setOnLongClickListener(this);

        // Page order matters: index 0 is the white-tone page and index 1 the color page. The radio
        // listener, PageOnPageChangeListener and onShake all use these indices.
        ArrayList<View> list = new ArrayList<View>();
        list.add(v);
        list.add(c);
        viewPager.setAdapter(new ViewPagerAdapter(list));
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

        // device type of a light group
        if (deviceModel.getDevicetype() == 63264) {
            isLightGroup = true;
            timingBtn.setText(R.string.edit);
            timingBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shake detection and status polling so no callbacks reach the screen while it is
        // hidden. onResume restarts both.
        mShakeListener.stop();
        if (lightGroupsModel.size() > 0)
            lightGroupsModel.get(0).stopStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeListener.start();
        if (lightGroupsModel.size() > 0) {
            // The listener is attached before polling starts, so the first status already reaches
            // onSuccess or onFail.
            lightGroupsModel.get(0).setListener(this);
            lightGroupsModel.get(0).startStatus();
        }
    }

    /**
     * load data according to device id
     */
    private void loadData() {
        // Cleared first so a repeated load does not append duplicate controllers.
        lightGroupsModel.clear();
        String addr = null;
        if (isLightGroup) {
            DeviceGroup deviceGroup = (DeviceGroup) deviceModel;
            List<Device> members = deviceGroup.getMembers(this);
            for (Device device : members) {
                Device gateway = RoomManager.getInstance(this).searchGatewayByDeviceId(
                        device.getId());
                // A member whose gateway is not found is still added, built with a null address.
                String memberAddr = null;
                if (gateway != null) {
                    memberAddr = gateway.getAddr();
                }
                lightGroupsModel.add(DeviceFactory.buildDevice(device, memberAddr));
            }
        } else {
            Device gateway = RoomManager.getInstance(this).searchGatewayByDeviceId(
                    deviceModel.getId());
            if (gateway != null) {
                addr = gateway.getAddr();
            }
            lightGroupsModel.add(DeviceFactory.buildDevice(deviceModel, addr));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.colorPickerCircle) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            ImageView colorPickerCircle = (ImageView) v;
            // Assumes the wheel's drawable is a BitmapDrawable. Touch coordinates are then used
            // directly as bitmap pixel coordinates.
            Bitmap bitmap = ((BitmapDrawable) colorPickerCircle.getDrawable()).getBitmap();

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Point point = new Point(width / 2, height / 2);

            // Accepts only points within (center y − 50) pixels of the bitmap center. Example: for
            // a 400×400 bitmap the center is (200,200) and the limit is 150. A touch at (200,360)
            // gives 160² = 25600, which is more than 22500, so it is rejected. Each rejection
            // clears pixelColor and the gesture flags, and hands scrolling back to scrollView.
            if ((x - point.x) * (x - point.x) + (y - point.y) * (y - point.y) > (point.y - 50)
                    * (point.y - 50)) {
                pixelColor = 0;
                isUserTouch = false;
                isLongClick = false;
                scrollView.setIsTouch(!isLongClick);
                return false;
            }

            if (x < 0 || y < 0 || x > width || y > height) {
                pixelColor = 0;
                isUserTouch = false;
                isLongClick = false;
                scrollView.setIsTouch(!isLongClick);
                return false;
            }

            // Passing both guards means the point lies inside the ring and inside the bitmap.
            pixelColor = bitmap.getPixel(x, y);
            GLog.v("LZP", "pixelColor:" + pixelColor);
            // A pixel whose red, green and blue are all zero counts as no color, the same as a
            // touch outside the ring.
            if (Color.red(pixelColor) + Color.green(pixelColor) + Color.blue(pixelColor) <= 0) {
                pixelColor = 0;
                isUserTouch = false;
                isLongClick = false;
                scrollView.setIsTouch(!isLongClick);
                return false;
            }

            // Every path returns false, so the ImageView still runs its own click and long-click
            // detection, which onClick and onLongClick depend on.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isUserTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    GLog.d("tag", "ACTION_UP");
                    isUserTouch = false;
                    isLongClick = false;
                    scrollView.setIsTouch(!isLongClick);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Colors are sent on drag only after onLongClick has armed isLongClick. Any
                    // MOVE event for which isFastDoubleFired() returns true is dropped without
                    // sending.
                    if (isLongClick) {
                        if (InteractionUtils.isFastDoubleFired())
                            return false;
                        red = Color.red(pixelColor);
                        green = Color.green(pixelColor);
                        blue = Color.blue(pixelColor);
                        // An RGB brightness of 2 or less is raised to 50, so a color picked while
                        // dimmed is sent with a nonzero brightness.
                        if (rgbBright <= 2) rgbBright = 50;
                        for (IDevice device : lightGroupsModel) {
                            if (device instanceof RGBYWLightControl) {
                                ((RGBYWLightControl) device).setColor(red, green, blue, rgbBright,
                                        ywRatio, ywBright);
                            }
                        }
                        lightCurrentColor.setBackgroundColor(pixelColor);
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * OnLongClickListener only use for colorPickerCircle
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() != R.id.colorPickerCircle) {
            return false;
        }
        // Zero means onTouch rejected the press point, so no drag mode is armed and the long press
        // is not consumed.
        if (pixelColor == 0) {
            return false;
        }
        isLongClick = true;
        // setIsTouch gets false while a long-press drag is active. onTouch passes true again on
        // release, cancel or rejection.
        scrollView.setIsTouch(!isLongClick);
        InteractionUtils.vibrator(getApplicationContext());

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.colorPickerCircle:
                if (pixelColor == 0) {
                    return;
                }
                InteractionUtils.vibrator(getApplicationContext());
                red = Color.red(pixelColor);
                green = Color.green(pixelColor);
                blue = Color.blue(pixelColor);
                // Snaps near-pure hues. If a channel is at 255, the other channels under 30 are
                // zeroed. Example: pixel (255,20,140) is sent as (255,0,140). The swatch below
                // still shows the unsnapped pixel.
                if (red == 255) {
                    if (green < 30) green = 0;
                    if (blue < 30) blue = 0;
                }
                if (green == 255) {
                    if (red < 30) red = 0;
                    if (blue < 30) blue = 0;
                }
                if (blue == 255) {
                    if (green < 30) green = 0;
                    if (red < 30) red = 0;
                }
                if (rgbBright <= 2) {
                    rgbBright = 50;
                }
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof RGBYWLightControl) {
                        ((RGBYWLightControl) device).setColor(
                                red, green, blue, rgbBright, ywRatio, ywBright);
                    }
                }
                lightCurrentColor.setBackgroundColor(pixelColor);
                break;
            // Sends full white at brightness 100 but leaves the rgbBright field unchanged. Later
            // slider or wheel sends use the stored brightness.
            case R.id.colorPickerWhite:
                if (InteractionUtils.isFastDoubleFired()) {
                    return;
                }
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof RGBYWLightControl) {
                        ((RGBYWLightControl) device).setColor(255, 255, 255, 100,
                                ywRatio, ywBright);
                    }
                }

                red = green = blue = 255;
                lightCurrentColor.setBackgroundColor(Color.WHITE);
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.color_save:
                // mColor is the largest of red, green, blue and white. Nothing is saved while all
                // four are zero.
                int mColor = red > green ? red : green;
                mColor = mColor > blue ? mColor : blue;
                mColor = mColor > white ? mColor : white;
                if (mColor > 0) {
                    ColorManager colorManager = ColorManager.getInstance();
                    // Removes the first stored color before adding the new one. getAllColor() must
                    // return at least one entry whose id parses as an integer, or this line
                    // throws.
                    int colorId = Integer.valueOf(colorManager.getAllColor().get(0).getId());
                    colorManager.deleteColorById(colorId);

                    float mPerc = 0;
                    // A nonzero white takes priority: the percentage is white over whitefixfull.
                    // Otherwise it is the strongest color channel over redfixfull.
                    if (white > 0) {
                        mPerc = (float) white / RGBYWLightControlStatus.whitefixfull;
                    } else {
                        mPerc = (float) mColor / RGBYWLightControlStatus.redfixfull;
                    }

                    ColorModel model = new ColorModel();
                    model.setRed(red);
                    model.setGreen(green);
                    model.setBlue(blue);
                    model.setWhite(white);
                    model.setPerc(String.valueOf(mPerc));
                    model.setOrders(7);
                    colorManager.addColor(model);

                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.save_successful), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.light_preinstall:
                // Request code 1 is matched in onActivityResult, which reads the picked channels
                // back.
                startActivityForResult(new Intent(RGBYWLightControlActivity.this, ColorDialog.class), 1);
                break;
            case R.id.rgb_light_rel:
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof RGBYWLightControl) {
                        // Uses isOn from the last status and does not flip it here, so the
                        // screen's on/off state changes only when the next status arrives.
                        if (isOn) {
                            ((RGBYWLightControl) device).turnOff(0);
                        } else {
                            ((RGBYWLightControl) device).turnOn(0);
                        }
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.night_light:
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof RGBYWLightControl) {
                        ((RGBYWLightControl) device).nightLight();
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.free_mode:
                // Flipped once per click. Each status callback then overwrites it with the
                // device's reported free mode.
                isFreeModel = !isFreeModel;
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof RGBYWLightControl) {
                        if (isFreeModel)
                            freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
                        else
                            freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
                        ((RGBYWLightControl) device).setFreeMode(isFreeModel);
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.timingBtn:
                // For a group, opens the editor with request code 100. A result code of 1 from it
                // closes this screen in onActivityResult.
                if (deviceModel.getDevicetype() == 63264) {
                    Intent intent = new Intent(this, LightGroupEditActivity.class);
                    intent.putExtra("isOtherControlPage", true);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("deviceinfo", deviceModel);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 100);
                } else {
                    if (timerPopupWindow == null) {
                        timerPopupWindow = new TimerPopupWindow(this);
                    }
                    GLog.i("xgw", "----timer=" + timer);
                    timerPopupWindow.show(timingBtn, timer);
                    // The dismiss listener is set again on each show. On dismiss it reads the
                    // chosen timer and sends it to every light.
                    timerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            timer = timerPopupWindow.getTimer();
                            GLog.i("xgw", "----timer=" + timer);
                            for (IDevice device : lightGroupsModel) {
                                if (device instanceof RGBYWLightControl) {
                                    ((RGBYWLightControl) device).setTimer(timer);
                                }
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1 && data != null) {
            int red = data.getIntExtra("red", 0);
            int green = data.getIntExtra("green", 0);
            int blue = data.getIntExtra("blue", 0);
            data.getIntExtra("white", 0);
            int currentColor = Color.rgb(red, green, blue);
            // Only a brightness of exactly 0 is lifted to 50 here, so the preset is sent visibly
            // lit.
            if (rgbBright == 0) {
                rgbBright = 50;
            }
            this.red = red;
            this.green = green;
            this.blue = blue;
            lightCurrentColor.setBackgroundColor(currentColor);
            for (IDevice device : lightGroupsModel) {
                if (device instanceof RGBYWLightControl) {
                    ((RGBYWLightControl) device).setColor(red, green, blue, rgbBright, ywRatio, ywBright);
                }
            }
        } else if (requestCode == 100 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this screen from the shake listener, then cancels timers on every controller.
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
        for (IDevice device : lightGroupsModel){
            if (device instanceof RGBYWLightControl) {
                ((RGBYWLightControl) device).cancleTimer();
            }
        }
    }

    @Override
    public void onShake() {
        long currentShake = System.currentTimeMillis();
        // Shakes less than 1000 ms after the last accepted one are ignored. Example: shakes at
        // 5000 and 5600 ms trigger only once, and one at 6100 ms triggers again.
        if (currentShake - lastShake < 1000L) {
            return;
        }
        lastShake = currentShake;

        // On the color page a shake sends randomColor; on the white-tone page it sends toggle.
        if (viewPager.getCurrentItem() == 1) {
            if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof RGBYWLightControl) {
                        ((RGBYWLightControl) device).randomColor();
                    }
                }
            }
        } else {
            if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                for (IDevice device : lightGroupsModel) {
                    if (device instanceof RGBYWLightControl) {
                        ((RGBYWLightControl) device).toggle();
                    }
                }
            }
        }
        InteractionUtils.vibrator(getApplicationContext());
    }

    /**
     * Keeps the radio tabs in step with swiping. performClick on a tab fires
     * checkedChangeListener, which calls setCurrentItem with the page that is already shown.
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    radioBrightnes.performClick();
                    break;
                case 1:
                    radioColor.performClick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * switches the pager page with the radio tabs
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.radio_brightness:
                    viewPager.setCurrentItem(0);
                    break;

                case R.id.radio_color:
                    viewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * One listener serves all three seek bars, told apart by view id. Each change resends the full
     * color state to every light.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouch = true;
            InteractionUtils.vibrator(getApplicationContext());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Skips progress changes not made by a finger, such as setProgress from status
            // callbacks.
            if (!isUserTouch) return;
            switch (seekBar.getId()) {
                case R.id.ywRatioseekBar:
                    ywRatio = progress;
                    // Moving the ratio while white brightness is 2 or less lifts it to 50, so the
                    // ratio is sent with a nonzero brightness.
                    if (ywBright <= 2) {
                        ywBright = 50;
                    }
                    break;
                case R.id.ywBrightSeekBar:
                    ywBright = progress;
                    break;
                case R.id.rgbBrightSeekBar:
                    rgbBright = progress;
                    // Dragging RGB brightness to 0 remembers the current color in tmpRed, tmpGreen
                    // and tmpBlue.
                    if (rgbBright == 0) {
                        tmpRed = red;
                        tmpGreen = green;
                        tmpBlue = blue;
                    }
                    break;
                default:
                    break;
            }
            for (IDevice device : lightGroupsModel) {
                if (device instanceof RGBYWLightControl) {
                    // If the color fields are all zero while brightness is above zero, the
                    // remembered color is restored before sending. Example: the color is
                    // (10,200,30) when the bar hits 0, and a later status zeroes the fields.
                    // Raising the bar to 20 then sends (10,200,30) at 20.
                    if (red == 0 && green == 0 && blue == 0 && rgbBright > 0) {
                        red = tmpRed;
                        green = tmpGreen;
                        blue = tmpBlue;
                    }
                    ((RGBYWLightControl) device).setColor(red, green, blue, rgbBright,
                            ywRatio, ywBright);
                }
            }
            // Previews the sent color on the page background through getCurrentBgColor.
            controlLin.setBackgroundColor(getCurrentBgColor(true));
        }
    };

    /**
     * Alpha comes from the RGB bar, clamped to 11..100. Example: progress 50 gives 255*50/100 =
     * 127, and progress 0 is clamped to 11, giving 28. The one call shown passes true, so the
     * dark-grey branch is not reached from it.
     */
    private int getCurrentBgColor(boolean isOn) {
        int mProgress = rgbBrightSeekBar.getProgress();
        if (mProgress < 11) {
            mProgress = 11;
        } else if (mProgress > 100) {
            mProgress = 100;
        }
        int color = Color.argb(255 * mProgress / 100, red, green, blue);
        if (!isOn) {
            return Color.argb(255, 53, 53, 53);
        }
        return color;
    }

    /**
     * Deltas are fractions of the banner's own height: (-1, 0) slides it down into view, and (0,
     * -1) slides it up out. The early returns stop an already shown or hidden banner from
     * replaying its animation.
     */
    private void showNotification(float fromYDelta, float toYDelta, boolean isVisible) {
        if (isVisible && notificationLy.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isVisible && notificationLy.getVisibility() == View.GONE) {
            return;
        }

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(1000);
        animation.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(animation);
        if (isVisible) {
            notificationLy.setVisibility(View.VISIBLE);
        } else {
            notificationLy.setVisibility(View.GONE);
        }
    }

    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE)
            showNotification(0, -1, false);
    }

    @Override
    public void onSuccess(final Status obj) {
        GLog.i(TAG, "-onSuccess--");
        // Status callbacks touch views, so the work is posted to the UI thread. Statuses of any
        // other type are ignored.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (obj instanceof RGBYWLightControlStatus) {
                    callbackSet(true, (RGBYWLightControlStatus) obj);
                }
            }
        });

    }

    @Override
    public void onFail(final Status obj) {
        GLog.i(TAG, "-onFail--");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (obj instanceof RGBYWLightControlStatus) {
                    // Failures are applied as offline, so callbackSet takes its offline branch.
                    callbackSet(false, (RGBYWLightControlStatus) obj);
                }
            }
        });
    }

    private void callbackSet(boolean isOnline, RGBYWLightControlStatus status) {

        // Free mode is taken from the status whether online or not.
        if (status.isFreeMode()) {
            isFreeModel = true;
            freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
        } else {
            isFreeModel = false;
            freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
        }
        if (isOnline) {
            timer = status.getTimer();
            isOn = status.isOn();
            imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
            hideNotification();
        } else {
            isOn = false;
            imgSignal.setImageResource(ImageUtil.signalDrawble(0));
            showNotification(-1, 0, true);
        }
        setResultSeekBarProgpress(isOnline, status);
    }

    private void setResultSeekBarProgpress(boolean isOnline, RGBYWLightControlStatus status) {
        if (isUserTouch)
            return; // 防止自己操作之后接收到返回值，重新设置滑动条的值
        // Background precedence: dark grey when the light is off. When on, the reported color with
        // alpha from RGB brightness, a yellow when only white brightness is above zero, or opaque
        // black otherwise. Example: brightness 40 with color (255,0,0) gives alpha 102 red.
        int bgColor = Color.argb(255, 53, 53, 53);
        if (status.isOn()) {
            int progress = status.getRGBBrightness();
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 100) {
                progress = 100;
            }
            if (progress > 0) {
                bgColor = Color.argb(255 * progress / 100, status.getRed(), status.getGreen(),
                        status.getBlue());
            } else {
                if (status.getYWBrightness() > 0) {
                    int alphaValue = status.getRGBBrightness();
                    if (alphaValue < 0) {
                        alphaValue = 0;
                    }
                    if (alphaValue > 100) {
                        alphaValue = 100;
                    }
                    bgColor = Color.argb(255 * alphaValue / 100, 255, 255, 0);
                } else {
                    bgColor = Color.argb(255, 0, 0, 0);
                }
            }
        }
        // These setProgress calls run while isUserTouch is false, so seekBarListener does not send
        // them back to the light.
        this.rgbBrightSeekBar.setProgress(status.getRGBBrightness());
        this.ywRatioSeekBar.setProgress(status.getYWRatio());
        this.ywBrightBar.setProgress(status.getYWBrightness());
        this.controlLin.setBackgroundColor(bgColor);
        // The fields change only on online statuses, so a failure status does not overwrite the
        // locally chosen color. tmpRed, tmpGreen and tmpBlue follow only while RGB brightness is
        // above zero.
        if (isOnline) {
            red = status.getRed();
            green = status.getGreen();
            blue = status.getBlue();
            rgbBright = status.getRGBBrightness();
            ywRatio = status.getYWRatio();
            ywBright = status.getYWBrightness();
            if (rgbBright > 0) {
                tmpRed = red;
                tmpGreen = green;
                tmpBlue = blue;
            }
        }
        changeCurrentColorStatus(status);
    }

    private void changeCurrentColorStatus(RGBYWLightControlStatus status) {
        if (status != null) {
            int currentColor = Color.argb(255, status.getRed(), status.getGreen(), status.getBlue());
            // A status with black at zero brightness shows the remembered tmp color in the swatch
            // instead of black.
            if (status.getRed() == 0 && status.getGreen() == 0 && status.getBlue() == 0
                    && status.getRGBBrightness() == 0) {
                currentColor = Color.argb(255, tmpRed, tmpGreen, tmpBlue);
            }
            lightCurrentColor.setBackgroundColor(currentColor);
        }
    }
}
