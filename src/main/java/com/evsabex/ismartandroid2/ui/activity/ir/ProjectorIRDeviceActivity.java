/*
 * Shows an infrared remote screen for a projector with two pages in a ViewPager, a main control
 * page and a number pad, kept in step with two radio tabs that each drive the other. popBtn opens
 * and closes a popup menu offering brand selection or manual learning. Manual learning sets the
 * inherited learingModel flag, swaps popBtn for the popLocation exit control, shows a notification
 * strip and passes true for every remote button to the base setAlpha; tapping popLocation undoes
 * each step. cloudsStudy runs right after setContentView, so its view lookups succeed and the
 * popup exists before any click.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.tutk.Logger.Glog;

import java.util.ArrayList;

/**
 * Uses base-class members seen here only through use: deviceModel, isIrmote, cloudsStudy,
 * learingModel, createIRView and a two-argument setAlpha.
 */
public class ProjectorIRDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {

    private RadioGroup radioGroup;
    private RadioButton radio_tv_main;
    private RadioButton radio_tv_nums;
    private ViewPager viewPager;
    private View view1;
    private View view2;
    private TextView mainTitle;
    /**
     * Read from the launching intent's "deviceinfo" extra; its type code is cached in devicetype
     * for the BrandActivity intent.
     */
    private Device devices;
    private int devicetype;
    private TextView popLocation;
    private Button popBtn;
    private TextView brandSelectButton;
    private TextView manualBtn;

    private PopupWindow popupWindow;
    private View popLayout;
    private int popupX;
    private LinearLayout linNotif;

    private SharedPreferences sharedPreferences;
    private String spfString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irdevice);
        // cloudsStudy dereferences deviceModel, so that inherited field must be non-null by this
        // point; devices is not read until after it.
        createIRView();
        cloudsStudy();

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a Device under "deviceinfo"; with no extras, bundle is
        // null and this line throws.
        devices = (Device) bundle.getSerializable("deviceinfo");
        devicetype = devices.getDevicetype();
        Glog.V("LZP", devices.toString());

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
        radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        mainTitle = (TextView) findViewById(R.id.mainTitle);

        LayoutInflater inflater = LayoutInflater.from(this);

        view1 = inflater.inflate(R.layout.device_prohector_ir_main_layout, null);
        // view2 is the number pad page. setAlpha also uses it to find the number buttons.
        view2 = inflater.inflate(R.layout.device_tv_nums_fragment_content, null);
        ArrayList<View> list = new ArrayList<View>();
        // view1 is page 0 and view2 is page 1, matching the main and nums radio tabs.
        list.add(view1);
        list.add(view2);
        viewPager.setAdapter(new ViewPagerAdapter(list));
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());

        linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        radio_tv_main = null;
        radio_tv_nums = null;
        viewPager = null;
    }

    /**
     * Maps tab ids to page indexes: the main tab to 0 and the nums tab to 1; any other id leaves
     * the pager alone.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
            case R.id.radio_tv_main:
                viewPager.setCurrentItem(0);
                break;

            case R.id.radio_tv_nums:
                viewPager.setCurrentItem(1);
                break;
            default:

                break;
            }
        }
    };

    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * performClick checks the radio for the new page, which fires checkedChangeListener; that
         * listener calls setCurrentItem with the same position, so the pager stays where the swipe
         * left it and the highlighted tab agrees. Only positions 0 and 1 exist in the two-page
         * adapter.
         */
        @Override
        public void onPageSelected(int position) {

            switch (position) {
            case 0:
                radio_tv_main.performClick();
                break;
            case 1:
                radio_tv_nums.performClick();
                break;
            default:
                break;
            }
        }

    }

    /**
     * Loads the per-device cloud flag, wires popBtn and popLocation to onClick, computes the
     * popup's x position and builds the popup only on the first call.
     */
    private void cloudsStudy() {

        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        }

        popBtn = (Button) findViewById(R.id.popBtn);
        popLocation = (TextView) findViewById(R.id.pop_location);
        popLocation.setOnClickListener(this);
        // The key is the device address with "cloud" appended, so each device keeps its own flag
        // in the "CONFIG" preferences; a key never written reads as true.
        spfString = deviceModel.getAddr() + "cloud";
        cloudsStudy = sharedPreferences.getBoolean(spfString, true);

        // The bitmap is decoded only to measure its width and is recycled straight after. Example:
        // a 1080-pixel-wide screen and a 300-pixel-wide bitmap give popupX = 1080 - 300 - 10 =
        // 770.
        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
        popupX = getResources().getDisplayMetrics().widthPixels - bp.getWidth() - 10;
        bp.recycle();

        popBtn.setOnClickListener(this);
        if (popupWindow == null) {
            // 获取自定义布局文件下的布局视图
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);

            brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
            manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);

            brandSelectButton.setOnClickListener(this);
            manualBtn.setOnClickListener(this);

            // Passing true makes the popup focusable; the empty BitmapDrawable set next gives it a
            // background, which PopupWindow needs on older Android versions for outside touches to
            // dismiss it.
            popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.scaleStyle);

            // 点击popupwindow外让其消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                }
            });
        }

    }

    /**
     * Toggles the popup: while hidden it opens at x = popupX and y = the top of popLocation on
     * screen; while showing, a tap dismisses it. Nothing happens if cloudsStudy has not built it.
     */
    private void showPopWindown() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];
                popLocation.getLocationOnScreen(location);
                popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
            } else {
                popupWindow.dismiss();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.popBtn:
            showPopWindown();
            break;
        case R.id.radio_brand_select:
            // Only when isIrmote is true does BrandActivity start; otherwise a toast is shown
            // instead. The popup closes in both cases.
            if (isIrmote) {
                Intent it = new Intent(ProjectorIRDeviceActivity.this, BrandActivity.class);
                it.putExtra("deviceType", devicetype);
                // putExtras runs after putExtra, so a "deviceType" already in the original extras
                // would replace devicetype; "deviceinfo" travels along too. The request uses code
                // 1.
                it.putExtras(getIntent().getExtras());
                startActivityForResult(it, 1);
            } else {
                Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
            }
            popupWindow.dismiss();
            break;
        case R.id.radio_manual:
            // Entering learning mode removes popBtn from the layout, so the popup cannot reopen
            // until popLocation is tapped.
            learingModel = true;
            popBtn.setVisibility(View.GONE);
            popLocation.setVisibility(View.VISIBLE);
            popupWindow.dismiss();
            AnimationsUtils.showNotification(linNotif, -1, 0, true);
            setAlpha(true);
            break;
        case R.id.pop_location:
            // Leaving learning mode: popLocation becomes INVISIBLE rather than GONE, so it keeps
            // its layout place and showPopWindown can still read its screen position as the popup
            // anchor.
            learingModel = false;
            popBtn.setVisibility(View.VISIBLE);
            popLocation.setVisibility(View.INVISIBLE);
            popupWindow.dismiss();
            AnimationsUtils.hideNotification(linNotif);
            mainTitle.setText(deviceModel.getName());
            setAlpha(false);
            break;
        default:
            break;

        }
    }

    /**
     * Passes bl, true on entering learning mode and false on leaving, with each main-page and
     * number-pad button to the base setAlpha. Each findViewById is scoped to its own page view.
     */
    private void setAlpha(boolean bl) {
        ImageButton imgBtn;
        imgBtn = (ImageButton) view1.findViewById(R.id.power_on_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.tv_channel_prev_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.tv_channel_next_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.tv_sound_reduced_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.tv_sound_add_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.tv_ok_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.sound_weaken_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.sound_enhance_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.focus_minus_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.focus_plus_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.projector_image_minus);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.public_menu_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.projector_image_plus);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.public_computer_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.public_video_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.tv_source_btn_a);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view1.findViewById(R.id.public_mute_btn);
        super.setAlpha((imgBtn), bl);

        // Besides digits 0 to 9, the number pad holds its own channel_prev_btn and
        // channel_next_btn.
        imgBtn = (ImageButton) view2.findViewById(R.id.number_1);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_2);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_3);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_4);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_5);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_6);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_7);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_8);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_9);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.channel_prev_btn);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.number_0);
        super.setAlpha((imgBtn), bl);
        imgBtn = (ImageButton) view2.findViewById(R.id.channel_next_btn);
        super.setAlpha((imgBtn), bl);
    }
}
