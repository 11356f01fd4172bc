/*
 * Shows a DVD remote whose keys are on a ViewPager page, with a hidden radio group kept in step
 * with the pager. A central popBtn toggles a popup that offers brand selection or manual learning.
 * Manual learning swaps popBtn for a pop_location exit button and changes key alpha through the
 * base activity. Long-pressing one of the listed keys sends it through the base activity's
 * irbtnClickListener. cloudsStudy must run after setContentView because it looks up views in the
 * layout, and it reads a per-device flag from the "CONFIG" preferences.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

import java.util.ArrayList;

public class DVDDeviceActivity extends IRDeviceBaseActivity implements View.OnLongClickListener, View.OnClickListener {
    private RadioButton radio_tv_main = null;
    private RadioButton radio_tv_nums = null;
    private ViewPager viewPager;
    private View view1, view2;
    private TextView mainTitle;
    private int devicetype;
    private LinearLayout linNotif;
    /**
     * pop_location is shown only during manual learning and ends that mode when tapped.
     */
    private TextView manualBtn, brandSelectButton, popLocation;
    private PopupWindow popupWindow;
    private Button popBtn;
    private int popupX;
    private View popLayout;
    private SharedPreferences sharedPreferences;
    private RadioButton cloudBtn;
    /**
     * Preference key built from the device address plus "cloud".
     */
    private String spfString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_dvd);
        createIRView();
        // This runs right after setContentView, since it needs popBtn and pop_location from the
        // inflated layout.
        cloudsStudy();
        devicetype = deviceModel.getDevicetype();
        mainTitle = (TextView) findViewById(R.id.mainTitle);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
        radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The radio group is kept in step with the pager but not shown.
        radioGroup.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        view1 = inflater.inflate(R.layout.dvd_device_mian_layout, null);
        view2 = inflater.inflate(R.layout.device_dvd_nums_fragment_content, null);
        // The adapter receives only the main page.
        ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
        linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
        mNotificationView = findViewById(R.id.notificationLayout);
        mLoadingView = findViewById(R.id.loading);
    }

    @Override
    public boolean onLongClick(View v) {
        // Listed keys consume the long press (true) after sending the command; any other view
        // returns false, leaving the press to normal handling.
        boolean longClick = false;
        String cmdName = "";
        switch (v.getId()) {
            case R.id.power_on_btn: //电源		
            case R.id.public_return_btn: // 返回
            case R.id.public_setting_btn: // 设置
            case R.id.sound_off_btn: // 静音
            case R.id.public_menu_btn: // 菜单
            case R.id.public_effect_btn: // 音效
            case R.id.dvd_open_btn_a: // DVD 开/关
            case R.id.dvd_play_btn_a: // DVD 播放
            case R.id.dvd_stop_btn_a: // DVD	停止
            case R.id.dvd_rewind_btn_a: // DVD 倒放
            case R.id.dvd_fastforward_btn_a: // DVD 快放	
            case R.id.dvd_prev_btn_a: // DVD 上一首
            case R.id.dvd_next_btn_a: // DVD	下一首
            case R.id.dvd_sound_btn_weaken_a: // DVD减小音量
            case R.id.dvd_sound_btn_enhance_a: // DVD 加大音量
            case R.id.number_0: // 0
            case R.id.number_1: // 1
            case R.id.number_2: // 2
            case R.id.number_3: // 3
            case R.id.number_4: // 4
            case R.id.number_5: // 5
            case R.id.number_6: // 6
            case R.id.number_7: // 7	
            case R.id.number_8: // 8
            case R.id.number_9: // 9
                longClick = true;
                // Each listed key must carry a tag, since toString is called on it.
                cmdName = v.getTag().toString();
                break;
            default:
                return false;
        }
        super.irbtnClickListener(v);
        return longClick;
    }

    // 初始化学习方式弹窗
    private void cloudsStudy() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        }
        popBtn = (Button) findViewById(R.id.popBtn);
        popLocation = (TextView) findViewById(R.id.pop_location);
        popLocation.setOnClickListener(this);
        spfString = deviceModel.getAddr() + "cloud";
        // When no value is stored for this device, the flag defaults to true.
        cloudsStudy = sharedPreferences.getBoolean(spfString, true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
        int width = bitmap.getWidth();
        // Same placement rule as elsewhere: for example, a 1080 px display and a 300 px image give
        // x = 770.
        popupX = getResources().getDisplayMetrics().widthPixels - width - 10;
        bitmap.recycle();
        popBtn.setOnClickListener(this);
        // init popwindow
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);
            // initialize button
            brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
            manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
            brandSelectButton.setOnClickListener(this);
            manualBtn.setOnClickListener(this);

            // The popup is focusable and gets a background drawable, which lets it be dismissed by
            // touching outside it or pressing back.
            popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.scaleStyle);
            popupWindow.setOutsideTouchable(true);
            // popueWindow消失监听方法
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        radio_tv_main = null;
        radio_tv_nums = null;
        viewPager = null;
    }

    /**
     * 选项切换监听
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps each radio tab to a pager page: main is 0 and numbers is 1.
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

    /**
     * Toggles the popup at popupX and at pop_location's on-screen y.
     */
    private void showPopWindown() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];
                popLocation.getLocationOnScreen(location);
                popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);// 显示在标题栏下面
            } else {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popBtn://中心按钮
                showPopWindown();
                break;
            case R.id.pop_location:
                // Leaves learning mode. It restores popBtn, hides the exit, sets the title back to
                // the device name and returns the keys to normal alpha.
                learingModel = false;
                popBtn.setVisibility(View.VISIBLE);
                popLocation.setVisibility(View.INVISIBLE);
                popupWindow.dismiss();
                AnimationsUtils.hideNotification(linNotif);
                mainTitle.setText(deviceModel.getName());
                setAlpha(false);
                break;
            case R.id.radio_brand_select:// 品牌选择
                // isIrmote comes from the base activity. Brand selection starts for result with
                // request code 1, passing the device type along with all of this screen's extras;
                // without a remote only a toast is shown.
                if (isIrmote) {
                    Intent intent = new Intent(DVDDeviceActivity.this, BrandActivity.class);
                    intent.putExtra("deviceType", devicetype);
                    intent.putExtras(getIntent().getExtras());
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
                break;
            case R.id.radio_manual:// 手动学习
                // Enters learning mode. The order matters: popBtn is hidden before the popup is
                // dismissed, so the exit button is the only control left in that spot.
                learingModel = true;
                popBtn.setVisibility(View.GONE);
                popLocation.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                AnimationsUtils.showNotification(linNotif, -1f, 0f, true);
                setAlpha(true);
                break;

            default:
                break;
        }
    }

    /**
     * Dims or restores the fixed set of keys on the main page through the base activity, looked up
     * by id in view1.
     */
    private void setAlpha(boolean show) {
        super.setAlpha((CustomButton) view1.findViewById(R.id.power_on_btn), show);
        super.setAlpha((CustomButton) view1.findViewById(R.id.in_out_dvd), show);
        super.setAlpha((ImageButton) view1.findViewById(R.id.tv_ok_btn), show);
        super.setAlpha((ImageButton) view1.findViewById(R.id.tv_sound_reduced_btn), show); // 减小音量
        super.setAlpha((ImageButton) view1.findViewById(R.id.tv_sound_add_btn), show); // 加大音量
        super.setAlpha((ImageButton) view1.findViewById(R.id.tv_channel_prev_btn), show); // 上一节目
        super.setAlpha((ImageButton) view1.findViewById(R.id.tv_channel_next_btn), show); // 下一节目
        super.setAlpha((ImageButton) view1.findViewById(R.id.public_menu_btn), show); // 菜单
        super.setAlpha((ImageButton) view1.findViewById(R.id.public_effect_btn), show); // 音效
        super.setAlpha((ImageButton) view1.findViewById(R.id.public_setting_btn), show); // 设置
        super.setAlpha((ImageButton) view1.findViewById(R.id.public_return_btn), show); // 返回
        super.setAlpha((ImageButton) view1.findViewById(R.id.dvd_pause), show); // DVD 暂停
        super.setAlpha((ImageButton) view1.findViewById(R.id.dvd_start), show); // DVD 开始
        super.setAlpha((ImageButton) view1.findViewById(R.id.dvd_stop), show); // DVD 停止
        super.setAlpha((ImageButton) view1.findViewById(R.id.sound_off_btn), show); // 静音
        super.setAlpha((ImageButton) view1.findViewById(R.id.dvd_sound_btn_weaken_a), show); // 减小音量
        super.setAlpha((ImageButton) view1.findViewById(R.id.dvd_sound_btn_enhance_a), show); // 加大音量
        super.setAlpha((ImageButton) view1.findViewById(R.id.dvd_prev_btn_a), show); // 上一页
        super.setAlpha((ImageButton) view1.findViewById(R.id.dvd_next_btn_a), show); // 下一页
    }

    /**
     * 滑动监听
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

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

}
