/*
 * Controls one RGB light, or a light group whose members are all driven together, from a two-page
 * screen: a brightness page and a colour-wheel page. loadData builds one RGBLight per device,
 * giving it the device's gateway address. Touches, the seek bar, buttons, shakes and the preset
 * dialog send colour and brightness commands to those lights. Status from the first light comes
 * back through onSuccess/onFail and redraws the seek bar, background, current colour, signal icon
 * and offline banner. The shared fields red/green/blue/white hold the last chosen colour, and
 * isUserTouch keeps incoming status from overwriting the seek bar while the user drags it.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.response.RgbLightStatus;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, long-click and touch handler and as the status listener, but only the
 * first entry of lightGroupsModel is ever given this listener.
 */
public class RGBLightActivity extends BaseActivity implements View.OnLongClickListener,
        View.OnClickListener, View.OnTouchListener, DeviceListener<RgbLightStatus> {

    private ImageView colorPickerWhite;
    private ImageView colorPickerCircle;
    private ImageView lightCurrentColor;
    private iSmartApplication isapp;
    private Device deviceModel;
    // 亮度标签
    private RadioButton radioBrightnes;
    // 颜色标签
    private RadioButton radioColor;
    private LinearLayout notificationLy;
    private LinearLayout controlLin;
    private LinearLayout controlRel;

    private RadioGroup radioGroup;
    /**
     * viewpager切换页面
     */
    private ViewPager viewPager;
    private ScrollViewForLight scrollView;
    private SeekBar seekBar;

    /**
     * Holds one entry per group member, or a single entry for a plain light; index 0 alone gets
     * status reporting, shake actions and the listener.
     */
    private List<RGBLight> lightGroupsModel = new ArrayList<>();
    /**
     * Holds the last colour applied; white mode is stored as RGB 0,0,0 with white 255, and colour
     * mode always has white 0.
     */
    private int red = 0, green = 0, blue = 0, white = 0;
    // 长按模式
    private boolean isUserTouch = false, isLongClick = false, isLightGroup = false, isFreeModel = false;
    /**
     * Holds the pixel under the last wheel touch, with 0 meaning there is no usable colour, so
     * click and long click then do nothing.
     */
    private int pixelColor;
    private RelativeLayout freeModel;
    private ShakeListener mShakeListener;
    /**
     * Holds the time in milliseconds of the last shake that was acted on, used for a one-second
     * debounce.
     */
    private long lastShake = 0;
    /**
     * Taken from the last successful status; it decides whether tapping the control area turns the
     * lights on or off.
     */
    boolean isOn = false;
    public ImageView imgSignal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_rgblight);
        Bundle bu = this.getIntent().getExtras();
        TextView tvTitle = (TextView) findViewById(R.id.mainTitle);
        ImageButton ibBack = (ImageButton) findViewById(R.id.backBtn);
        Button btnAdd = (Button) findViewById(R.id.timingBtn);
        btnAdd.setVisibility(View.INVISIBLE);
        isapp = (iSmartApplication) this.getApplication();
        // The starting intent must carry a Device under "deviceinfo"; without it bu or deviceModel
        // is null and onCreate fails.
        deviceModel = (Device) bu.getSerializable("deviceinfo");

        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        imgSignal = (ImageView) findViewById(R.id.img_signal);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioBrightnes = (RadioButton) findViewById(R.id.radio_brightness);
        radioColor = (RadioButton) findViewById(R.id.radio_color);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        mShakeListener = new ShakeListener(this.getApplicationContext(), isapp);
        notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

        tvTitle.setText(deviceModel.getName());
        // Runs before the checked-change listener is attached below, so it only checks the
        // brightness tab and does not move the pager.
        radioBrightnes.performClick();

        // 返回
        ibBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        seekBar.setOnSeekBarChangeListener(osbcl);

        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.device_rgblight_light_fragment_content, null);
        View view2 = mLi.inflate(R.layout.device_rgblight_color_fragment_content, null);
        ImageButton save_image = (ImageButton) view2.findViewById(R.id.color_save);
        ImageButton light_preinstall = (ImageButton) view2.findViewById(R.id.light_preinstall);
        controlLin = (LinearLayout) view1.findViewById(R.id.layout_content);
        controlRel = (LinearLayout) view1.findViewById(R.id.rgb_light_rel);
        RelativeLayout nightLight = (RelativeLayout) view1.findViewById(R.id.night_light);
        nightLight.setVisibility(View.VISIBLE);
        nightLight.setOnClickListener(this);
        freeModel = (RelativeLayout) view1.findViewById(R.id.free_mode);
        freeModel.setOnClickListener(this);
        freeModel.setVisibility(View.VISIBLE);

        scrollView = (ScrollViewForLight) view2.findViewById(R.id.scrollView);
        colorPickerWhite = (ImageView) view2.findViewById(R.id.colorPickerWhite);
        colorPickerCircle = (ImageView) view2.findViewById(R.id.colorPickerCircle);
        lightCurrentColor = (ImageView) view2.findViewById(R.id.lightCurrentColorMask);
        controlRel.setOnClickListener(this);
        colorPickerCircle.setOnTouchListener(this);
        colorPickerWhite.setOnClickListener(this);
        save_image.setOnClickListener(this);
        light_preinstall.setOnClickListener(this);

        colorPickerCircle.setOnClickListener(this);
        colorPickerCircle.setOnLongClickListener(this);

        ArrayList<View> viewArray = new ArrayList<View>();
        viewArray.add(view1);
        viewArray.add(view2);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(viewArray);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                long currTime = System.currentTimeMillis();
                // Drops shakes that come less than 1000 ms after the last handled one; lastShake
                // only moves forward on handled shakes, so shakes at 0, 600 and 1100 ms act at 0
                // and 1100.
                if (currTime - lastShake < 1000) {
                    return;
                }
                lastShake = currTime;
                // On the colour page a shake picks a random colour, and on the brightness page it
                // toggles power, for the first light only and not every group member.
                if (viewPager.getCurrentItem() == 1) {
                    if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                        RGBLight rgbLight = lightGroupsModel.get(0);
                        rgbLight.randomColor();
                    }
                } else {
                    if (lightGroupsModel != null && lightGroupsModel.size() > 0) {
                        RGBLight rgbLight = lightGroupsModel.get(0);
                        rgbLight.toggle();
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
            }
        });

        // 灯组
        if (deviceModel.getDevicetype() == 63264) {
            isLightGroup = true;
            btnAdd.setText(R.string.edit);
            btnAdd.setVisibility(View.VISIBLE);
        }

        // Fills lightGroupsModel before onResume, which reads its first entry.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeListener.stop();
        // Guards against an empty list, such as a group with no members.
        if (lightGroupsModel.size() > 0) {
            lightGroupsModel.get(0).stopStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeListener.start();
        if (lightGroupsModel.size() > 0) {
            lightGroupsModel.get(0).setListener(this);
            lightGroupsModel.get(0).startStatus();
        }
    }

    /**
     * A device with no gateway found gets a null gateway address; the cast assumes DeviceFactory
     * returns an RGBLight for every member.
     */
    public void loadData() {
        // Clearing first keeps repeated calls from adding each light twice.
        lightGroupsModel.clear();
        if (isLightGroup) {
            List<Device> deviceList = ((DeviceGroup) deviceModel).getMembers(this);
            for (Device d : deviceList) {
                String gatewayAddr = null;
                Device gateway = RoomManager.getInstance(this).searchGatewayByDeviceId(d.getId());
                if (gateway != null) {
                    gatewayAddr = gateway.getAddr();
                }
                lightGroupsModel.add((RGBLight) DeviceFactory.buildDevice(d, gatewayAddr));
            }
        } else {
            String gatewayAddr = null;
            Device gateway = RoomManager.getInstance(this).searchGatewayByDeviceId(deviceModel.getId());
            if (gateway != null) {
                gatewayAddr = gateway.getAddr();
            }
            lightGroupsModel.add((RGBLight) DeviceFactory.buildDevice(deviceModel, gatewayAddr));

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Reads the wheel bitmap's pixel at the touch point; touch coordinates are used directly
        // as bitmap pixel coordinates.
        if (view.getId() == R.id.colorPickerCircle) {
            int x;
            int y;

            x = (int) motionEvent.getX();
            y = (int) motionEvent.getY();

            Bitmap bmp = ((BitmapDrawable) (((ImageView) view).getDrawable())).getBitmap();
            int w = bmp.getWidth();
            int h = bmp.getHeight();

            Point centerPoint = new Point(w / 2, h / 2);

            // Rejects points farther from the centre than half the bitmap height minus 50; for a
            // 400x400 bitmap the radius is 150, so a touch at (380,200) gives 180² = 32400 > 22500
            // and is dropped.
            if (((x - centerPoint.x) * (x - centerPoint.x) + (y - centerPoint.y) * (y - centerPoint.y)) > (centerPoint.y - 50) * (centerPoint.y - 50)) {
                // 超出范围
                pixelColor = 0;
                isUserTouch = false;
                isLongClick = false;
                scrollView.setIsTouch(!isLongClick);
                return false;
            }

            // Rejects touches with a negative coordinate or one beyond the bitmap width or height.
            if (x < 0 || y < 0 || x > w || y > h) {
                pixelColor = 0;
                isUserTouch = false;
                isLongClick = false;
                scrollView.setIsTouch(!isLongClick);
                return false;
            }

            pixelColor = bmp.getPixel(x, y);
            GLog.v("LZP","pixelColor:"+pixelColor);
            // Pixels whose RGB channels sum to 0, such as black or fully cleared areas, count as
            // having no colour.
            if (Color.red(pixelColor) + Color.green(pixelColor) + Color.blue(pixelColor) <= 0) {
                // 无颜色区域
                pixelColor = 0;
                isUserTouch = false;
                isLongClick = false;
                scrollView.setIsTouch(!isLongClick);
                return false;
            }

            // Every path returns false, so the click and long-click listeners still receive the
            // same gesture.
            switch (motionEvent.getAction()) {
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
                    if (isLongClick) {
                        // Throttles the stream of colour commands while the finger moves.
                        if (InteractionUtils.isFastDoubleFired()) {
                            return false;
                        }

                        red = Color.red(pixelColor);
                        green = Color.green(pixelColor);
                        blue = Color.blue(pixelColor);
                        white = 0;

                        for (RGBLight light : lightGroupsModel) {
                            // Brightness is sent as progress + 11, so seek-bar 0 maps to 11 and
                            // progress 50 maps to 61; setResultSeekBarProgpress reverses this
                            // offset.
                            light.setColor(red, green, blue, seekBar.getProgress() + 11);
                        }

                        lightCurrentColor.setBackgroundColor(pixelColor);
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the colour wheel has this listener; any other view declines the long click.
        if (v.getId() != R.id.colorPickerCircle) {
            return false;
        }
        // A long press that started outside the coloured ring is not consumed.
        if (pixelColor == 0) {
            return false;
        }

        // From here on, ACTION_MOVE sends each sampled colour until ACTION_UP or ACTION_CANCEL
        // clears the flag.
        isLongClick = true;
        scrollView.setIsTouch(!isLongClick);

        InteractionUtils.vibrator(this.getApplicationContext());
        return true;
    }

    /**
     * Sets isUserTouch for the length of a drag, so status callbacks leave the seek bar alone
     * while the user moves it.
     */
    SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {

            isUserTouch = false;

            InteractionUtils.vibrator(getApplicationContext());
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouch = true;

            InteractionUtils.vibrator(getApplicationContext());
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by setResultSeekBarProgpress arrives with isUserTouch false, so
            // redrawing the seek bar from status never sends a command back.
            if (isUserTouch) {
                for (RGBLight light : lightGroupsModel) {
                    light.setColor(red, green, blue, progress + 11);
                }
                // Redraws the brightness page with the current colour at an alpha derived from the
                // new progress.
                controlLin.setBackgroundColor(getCurrentBgColor(true));
            }
        }

    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Opens the group editor; if it returns result code 1 for request 100,
            // onActivityResult closes this screen too.
            case R.id.timingBtn: {
                Intent intent = new Intent(this, LightGroupEditActivity.class);
                intent.putExtra("isOtherControlPage", true);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceinfo", deviceModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
            break;
            case R.id.night_light:
                for (RGBLight light : lightGroupsModel) {
                    // Night light keeps the current colour but sets a fixed brightness of 20.
                    light.setColor(red, green, blue, 20);
                }
                break;
            case R.id.free_mode: {
                //自由模式
                isFreeModel = !isFreeModel;
                // The flag flips once per tap, and every light then receives the same new value.
                for (RGBLight light : lightGroupsModel) {
                    if (isFreeModel) {
                        freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
                    } else {
                        freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
                    }
                    light.setFreeMode(isFreeModel);
                }
            }
            break;
            case R.id.rgb_light_rel:
                for (RGBLight light : lightGroupsModel) {
                    // The on/off choice follows the first light's last status, so every group
                    // member gets the same command.
                    if (isOn) {
                        light.turnOff(0);
                    } else {
                        light.turnOn(0);
                    }
                }
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.colorPickerCircle:
                if (pixelColor == 0) {

                    return;
                }

                InteractionUtils.vibrator(getApplicationContext());

                red = Color.red(pixelColor);
                green = Color.green(pixelColor);
                blue = Color.blue(pixelColor);
                white = 0;
                for (RGBLight light : lightGroupsModel) {
                    light.setColor(red, green, blue, seekBar.getProgress() + 11);
                }

                lightCurrentColor.setBackgroundColor(pixelColor);

                break;
            case R.id.colorPickerWhite:
                if (InteractionUtils.isFastDoubleFired()) {
                    return;
                }
                for (RGBLight light : lightGroupsModel) {
                    // White is requested with all-zero RGB; locally it is recorded as white 255 so
                    // later saves and redraws treat it as white mode.
                    light.setColor(0, 0, 0, seekBar.getProgress() + 11);
                }
                red = 0;
                green = 0;
                blue = 0;
                white = 255;
                lightCurrentColor.setBackgroundColor(Color.WHITE);
                InteractionUtils.vibrator(getApplicationContext());
                break;
            case R.id.color_save: {
                // Takes the largest of the four channels; nothing is saved when all are 0, meaning
                // no colour has been chosen.
                int max = red > green ? red : green;
                max = max > blue ? max : blue;
                max = max > white ? max : white;
                if (max > 0) {
                    // Removes the first stored colour before adding the new one, so this expects
                    // at least one stored colour.
                    int id = Integer.valueOf(ColorManager.getInstance().getAllColor().get(0).getId());
                    ColorManager.getInstance().deleteColorById(id);

                    float per;
                    // The saved percentage is the strongest channel divided by the full-scale
                    // constant for white or for colour, chosen by the current mode.
                    if (white > 0) {
                        per = (float) white / RGBLight.whitefixfull;
                    } else {
                        per = (float) max / RGBLight.redfixfull;
                    }
                    ColorModel color = new ColorModel();
                    color.setRed(red);
                    color.setGreen(green);
                    color.setBlue(blue);
                    color.setWhite(white);
                    color.setPerc("" + per);
                    color.setOrders(7);
                    ColorManager.getInstance().addColor(color);

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                }

            }
            break;
            case R.id.light_preinstall:
                Intent colorDialog = new Intent(RGBLightActivity.this, ColorDialog.class);
                startActivityForResult(colorDialog, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the ColorDialog preset picker, and result code 1 means a colour was chosen.
        if (requestCode == 1 && 1 == resultCode && null != data) {
            int tempRed = data.getIntExtra("red", 0);
            int tempGreen = data.getIntExtra("green", 0);
            int tempBlue = data.getIntExtra("blue", 0);
            int tempWhite = data.getIntExtra("white", 0);
            for (RGBLight light : lightGroupsModel) {
                // The preset's RGB is sent before the white check, so a white preset is sent with
                // its own RGB values.
                light.setColor(tempRed, tempGreen, tempBlue, seekBar.getProgress() + 11);
            }
            // Any positive white value switches the local state to white mode, whatever RGB the
            // preset had.
            if (tempWhite <= 0) {
                red = tempRed;
                green = tempGreen;
                blue = tempBlue;
                white = 0;
                lightCurrentColor.setBackgroundColor(Color.rgb(tempRed, tempGreen, tempBlue));
            } else {
                red = 0;
                green = 0;
                blue = 0;
                white = 255;
                lightCurrentColor.setBackgroundColor(Color.WHITE);
            }
        } else if (requestCode == 100 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the shake listener and cancelling each light's timer stops callbacks after the
        // screen is gone.
        mShakeListener.setOnShakeListener(null);
        mShakeListener = null;
        for (RGBLight light : lightGroupsModel) {
            light.cancleTimer();
        }
    }

    /**
     * Keeps the pager in step with the tabs; onPageSelected does the reverse, and a click on an
     * already-checked radio does not fire onCheckedChanged again, so the two do not loop.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_brightness:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.radio_color:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps the tabs in step with swipes between page 0 (brightness) and page 1 (colour).
         */
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    radioBrightnes.performClick();
                    break;
                case 1:
                    radioColor.performClick();
            }
        }

    }

    /**
     * Turns seek-bar progress into an alpha percentage clamped to 11..100; in colour mode progress
     * 40 gives 51% and alpha 130, while in white mode the scale is inverted, giving 60% and alpha
     * 153.
     */
    private int getCurrentBgColor(boolean on) {
        int right = seekBar.getProgress();
        int bottom = 11 + right;
        if (white > 0) {
            bottom = 100 - right;
        }

        if (bottom < 11) {
            bottom = 11;
        } else if (bottom > 100) {
            bottom = 100;
        }

        // argb-Alpha, Red, Green, Blue
        int bgColor = Color.argb(bottom * 255 / 100, red, green, blue);

        // Passing false gives a fixed opaque dark grey; the only caller passes true.
        if (!on) {
            bgColor = Color.argb(255, 53, 53, 53);
        }
        return bgColor;
    }

    /**
     * Copies the reported colour into the shared fields and the colour swatch; a null status
     * leaves everything as it is.
     */
    private void changeCurrentColorStatus(RgbLightStatus rgb) {
        if (rgb != null) {
            // Any positive white reading switches to white mode, whatever RGB was reported.
            if (rgb.getWhite() > 0) {
                red = 0;
                green = 0;
                blue = 0;
                white = 255;
                lightCurrentColor.setBackgroundColor(Color.WHITE);
            } else {
                // All-zero RGB with no white shows a fixed placeholder colour and clears the
                // shared colour.
                if (rgb.getRed() == 0 && rgb.getGreen() == 0 && rgb.getBlue() == 0) {
                    lightCurrentColor.setBackgroundColor(0xe2e2e2);
                    red = 0;
                    green = 0;
                    blue = 0;
                    white = 0;
                    return;
                }
                red = rgb.getRed();
                green = rgb.getGreen();
                blue = rgb.getBlue();
                white = 0;
                lightCurrentColor.setBackgroundColor(Color.rgb(red, green, blue));
            }
        }
    }

    /**
     * f and t are start and end vertical offsets as fractions of the banner's own height; v is the
     * wanted visibility, and the call does nothing if the banner is already in that state.
     */
    private void showNotification(float f, float t, boolean v) {
        if (v && notificationLy.getVisibility() == View.VISIBLE)
            return;

        if (!v && notificationLy.getVisibility() == View.GONE)
            return;

        Animation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, f, Animation.RELATIVE_TO_SELF, t);
        an.setDuration(1000);
        an.initialize(2, 2, 30, 30);
        notificationLy.startAnimation(an);

        if (v)
            notificationLy.setVisibility(View.VISIBLE);
        else
            notificationLy.setVisibility(View.GONE);
    }

    /**
     * Slides the banner up by its full height and hides it, only when it is showing.
     */
    private void hideNotification() {
        if (notificationLy.getVisibility() == View.VISIBLE)
            showNotification(0.0f, -1.0f, false);
    }

    /**
     * Status may arrive off the UI thread, so it is passed through runOnUiThread before any view
     * is touched.
     */
    @Override
    public void onSuccess(final RgbLightStatus status) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackSet(true, status);
            }
        });
    }

    @Override
    public void onFail(final RgbLightStatus status) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackSet(false, status);
            }
        });
    }

    /**
     * Free mode is taken from every status, online or not; going offline zeroes the signal icon,
     * slides the banner down from above and marks the light off.
     */
    private void callbackSet(boolean online, RgbLightStatus status) {
        if (status.isFreeMode()) {
            isFreeModel = true;
            freeModel.setBackgroundResource(R.drawable.free_model_seletor_two);
        } else {
            isFreeModel = false;
            freeModel.setBackgroundResource(R.drawable.free_mode_seletor);
        }
        if (online) {
            isOn = status.isOn();
            imgSignal.setImageResource(ImageUtil.signalDrawble(status.getSignal()));
            hideNotification();
        } else {
            isOn = false;
            imgSignal.setImageResource(ImageUtil.signalDrawble(0));
            showNotification(-1.0f, 0.0f, true);
        }
        // Even a failed status is drawn, so its brightness and colour still reach the seek bar and
        // background.
        setResultSeekBarProgpress(status);
    }

    /**
     * Does nothing while the user is dragging; otherwise it maps device brightness back to
     * progress and recolours the page.
     */
    private void setResultSeekBarProgpress(RgbLightStatus rgb) {
        if (isUserTouch) {
            return;
        }

        // Undoes the +11 offset used when sending; brightness 61 becomes progress 50, and anything
        // below 11 clamps to 0.
        int progress = rgb.getBrightness() - 11;

        int d = 255;

        if (progress < 0) {
            progress = 0;
        }

        if (rgb.isOn()) {
            int bottom = 11 + progress;

            // Mirrors getCurrentBgColor: in colour mode progress 50 gives 61% and alpha 155, while
            // in white mode it gives 50% and alpha 127.
            if (rgb.getWhite() > 0) {
                bottom = 100 - progress;
            }
            if (bottom < 11) {
                bottom = 11;
            } else if (bottom > 100) {
                bottom = 100;
            }

            d = 255 * bottom / 100;
        }

        // argb-Alpha, Red, Green, Blue
        int bgColor = Color.argb(d, rgb.getRed(), rgb.getGreen(), rgb.getBlue());

        // A light that is off gets an opaque dark grey, whatever colour was reported.
        if (!rgb.isOn()) {
            bgColor = Color.argb(255, 53, 53, 53);
        }

        seekBar.setProgress(progress);
        controlLin.setBackgroundColor(bgColor);
        // Updates the swatch and shared colour last, after the background has used the status
        // values directly.
        changeCurrentColorStatus(rgb);
    }
}
