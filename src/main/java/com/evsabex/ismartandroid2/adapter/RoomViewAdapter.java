/*
 * Supplies the rows of a room screen's list: position 0 is always one header view, built once in
 * the constructor, and every later position is a row of three device buttons. The header shows the
 * room picture and overlays for the gateway state, environment readings, doorbells and a camera,
 * each revealed by a show method. Each show method runs only once per load flag and only while
 * this adapter's room is the app's current room. startCameraAnimation swaps the header into camera
 * mode and stopCameraAnimation restores it and clears every load flag so the show methods can run
 * again.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.response.PIREnvironmentStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.EnviromentMotionSensorActivity;
import com.evsabex.ismartandroid2.ui.activity.EnvironmentActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Row count and row contents are both derived from currentRoomDevices, so callers must call
 * notifyDataSetChanged after replacing that list for the list view to pick up the new size.
 */
public class RoomViewAdapter extends BaseAdapter {

    /**
     * Log tag shared by the GLog calls in this adapter.
     */
    public static final String TAG = "RoomViewAdapter";
    /**
     * Device buttons are filled from this list in order, three per row, and the click listeners
     * index into it using the number stored in each button's tag.
     */
    private List<Device> currentRoomDevices = new ArrayList<Device>();
    private Room room;
    private OnClickListener onClickListener;
    private DeviceOnClickListener onDeviceClickListener;
    private Context mCtx;
    private View head;
    private String bgImgPath;
    /**
     * Two view types, so the list view never hands the header to a device row or a device row to
     * the header for reuse.
     */
    private final int TYPE_COUNT = 2;
    private final int FIRST_TYPE = 0;
    private final int OTHERS_TYPE = 1;
    /**
     * Written by each loop pass in changeControlViewStatus and read by the animation-end listeners
     * created there.
     */
    public int location;

    /**
     * Existence flags, set by callers, decide whether each show method makes its widget visible or
     * removes it with GONE.
     */
    private boolean isCameraExist;
    private boolean isPM25Exist;
    private boolean isDoorBellRTExist = false;
    private boolean isDoorBellMiniExist = false;
    private boolean isCatDoorBellExist = false;

    /**
     * Load flags make each show method a one-shot until stopCameraAnimation clears them.
     */
    private boolean hasLoadPM25Widget;
    private boolean hasLoadCameraWidget;
    private boolean hasLoadDoorBellRTWidget = false;
    private boolean hasLoadDoorBellMiniWidget = false;
    private boolean hasLoadCatDoorBellWidget = false;

    /**
     * True between startCameraAnimation and stopCameraAnimation; while set, startCameraAnimation
     * and setCameraConnectTip return without doing anything.
     */
    private boolean hasLoadCameraAnimation;
    /**
     * Compared with 16 in showPM25 to choose the caption of the PM widget.
     */
    private int pm25Ver;

    public boolean hasLoadPM25Widget() {
        return hasLoadPM25Widget;
    }

    public void setHasLoadPM25Widget(boolean hasLoadPM25Widget) {
        this.hasLoadPM25Widget = hasLoadPM25Widget;
    }

    public boolean hasLoadCameraWidget() {
        return hasLoadCameraWidget;
    }

    public void setHasLoadCameraWidget(boolean hasLoadCameraWidget) {
        this.hasLoadCameraWidget = hasLoadCameraWidget;
    }

    public boolean hasLoadDoorBellRTWidget() {
        return hasLoadDoorBellRTWidget;
    }

    public void setHasLoadDoorBellRTWidget(boolean hasLoadDoorBellRTWidget) {
        this.hasLoadDoorBellRTWidget = hasLoadDoorBellRTWidget;
    }

    public boolean hasLoadDoorBellMiniWidget() {
        return hasLoadDoorBellMiniWidget;
    }

    public void setHasLoadDoorBellMiniWidget(boolean hasLoadDoorBellMiniWidget) {
        this.hasLoadDoorBellMiniWidget = hasLoadDoorBellMiniWidget;
    }

    public boolean hasLoadCatDoorBellWidget() {
        return hasLoadCatDoorBellWidget;
    }

    public void setHasLoadCatDoorBellWidget(boolean hasLoadCatDoorBellWidget) {
        this.hasLoadCatDoorBellWidget = hasLoadCatDoorBellWidget;
    }

    /**
     * Last response given to setPM25Data; while it is null, showPM25 shows a reading placeholder
     * in each environment text view.
     */
    private Status environmentData;

    private LayoutInflater mInflater;

    /**
     * mInflater, mCtx and bgImgPath are assigned before createHeadView because it inflates with
     * the inflater, reads display metrics through the context and applies the background path.
     */
    public RoomViewAdapter(Context mCtx, OnClickListener onClickListener, DeviceOnClickListener onDeviceClickListener,
                           String bgImgPath) {
        mInflater = LayoutInflater.from(mCtx);
        this.onDeviceClickListener = onDeviceClickListener;
        this.onClickListener = onClickListener;
        this.mCtx = mCtx;
        this.bgImgPath = bgImgPath;
        createHeadView();

    }

    /**
     * Returns the adapter's own list object, not a copy, so changes made through it alter what the
     * rows show.
     */
    public List<Device> getCurrentRoomDevices() {
        return currentRoomDevices;
    }

    public void setCurrentRoomDevices(List<Device> currentRoomDevices) {
        this.currentRoomDevices = currentRoomDevices;
    }

    /**
     * Must be called before any show method, since isAtRoom reads this room's id.
     */
    public void setRoom(Room room) {
        this.room = room;
    }

    public void setIsCameraExist(boolean isExist) {
        this.isCameraExist = isExist;
    }

    public void setIsPM25Exist(boolean isExist) {
        this.isPM25Exist = isExist;
    }

    public void setIsDoorBellMini(boolean isExist) {
        this.isDoorBellMiniExist = isExist;
    }

    public void setIsDoorBellRT(boolean isExist) {
        this.isDoorBellRTExist = isExist;
    }

    public void setIsCatDoorBell(boolean isExist) {
        this.isCatDoorBellExist = isExist;
    }

    /**
     * The header image that shows the room picture, or the video frames while the camera is
     * active.
     */
    public ImageView getRoomBg() {
        return ((HeadViewHolder) this.head.getTag()).imgBg;
    }


    /**
     * Stores the new path and, when the header exists, applies it to the header image and
     * invalidates it so it redraws with the new picture.
     */
    public void setBgPath(String bgImgPath) {
        this.bgImgPath = bgImgPath;
        if (head != null) {
            ((HeadViewHolder) head.getTag()).imgBg.setImagePath(this.bgImgPath);
            ((HeadViewHolder) head.getTag()).imgBg.invalidate();
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // Rows needed to hold every device three per row, rounded up, plus one for the header; for
        // example 7 devices give 7 / 3 = 2, remainder 1, so 3 rows, and the method returns 4.
        int size = currentRoomDevices.size();
        int m = size / 3;
        if (size % 3 != 0) {
            m++;
        }
        // With no devices this still returns 1, so the header is always shown.
        return m + 1;
    }

    @Override
    public Object getItem(int position) {
        // No item object backs a row; the position itself is returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return FIRST_TYPE;
        }
        return OTHERS_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are returned at once; device rows are reused through convertView and then
        // refilled by setDeviceRow.
        GLog.i(TAG, "getView" + position);
        ViewHolder viewHolder = null;
        currentType = getItemViewType(position);
        if (currentType == FIRST_TYPE) {
            // The same header instance is returned every time, so its state (animations,
            // visibility, load flags) survives scrolling.
            return head;
        }
        // A new row is inflated only when the list view has none to reuse; its ViewHolder is
        // stored as the row's tag by createDeviceRow.
        if (convertView == null) {
            convertView = createDeviceRow();
        }
        viewHolder = (ViewHolder) convertView.getTag();
        setDeviceRow(viewHolder, position);
        return convertView;
    }

    /**
     * Shared by every device button; the button's tag minus 110 gives the device's index in
     * currentRoomDevices.
     */
    private OnClickListener deviceButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag() - 110;
            // The last entry of the device list opens AddDeviceActivity instead of being passed to
            // onDeviceClickListener.
            if (index == currentRoomDevices.size() - 1) {
                Intent intent = new Intent();
                intent.setClass(mCtx, AddDeviceActivity.class);
                // NEW_TASK is set because mCtx may not be an Activity, and starting an activity
                // from a non-Activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mCtx.startActivity(intent);
            } else {
                // Every other index is looked up in the current list and passed to the device
                // click callback.
                Device device = currentRoomDevices.get(index);
                onDeviceClickListener.deviceOnClick(v, device);
            }
        }
    };

    /**
     * Applies the same index rule as deviceButtonClickListener but reports long presses through
     * deviceOnLongClick.
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int index = (Integer) v.getTag() - 110;
            if (index == currentRoomDevices.size() - 1) {
                Intent intent = new Intent();
                intent.setClass(mCtx, AddDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mCtx.startActivity(intent);
            } else {
                Device device = currentRoomDevices.get(index);
                onDeviceClickListener.deviceOnLongClick(v, device);
            }

            // Returning true consumes the long press, so a normal click is not also fired.
            return true;
        }
    };

    /**
     * Builds one device row holding three StatusButtons, each given the same icons and the shared
     * click and long-click listeners.
     */
    private View createDeviceRow() {
        View item = mInflater.inflate(R.layout.list_item_row, null, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.bt1 = (StatusButton) item.findViewById(R.id.item1);
        viewHolder.bt1.setRightImg(R.drawable.zq_home_security);
        // The left image is the offline icon that setDeviceRow shows when a device's status is
        // neither 0 nor 1.
        viewHolder.bt1.setLeftImg(R.drawable.deviceoffline);
        viewHolder.bt1.setLoadingImg(R.drawable.loading);
        viewHolder.bt1.setOnClickListener(deviceButtonClickListener);
        viewHolder.bt1.setOnLongClickListener(onLongClickListener);

        viewHolder.bt2 = (StatusButton) item.findViewById(R.id.item2);
        viewHolder.bt2.setRightImg(R.drawable.zq_home_security);
        viewHolder.bt2.setLeftImg(R.drawable.deviceoffline);
        viewHolder.bt2.setLoadingImg(R.drawable.loading);
        viewHolder.bt2.setOnClickListener(deviceButtonClickListener);
        viewHolder.bt2.setOnLongClickListener(onLongClickListener);

        viewHolder.bt3 = (StatusButton) item.findViewById(R.id.item3);
        viewHolder.bt3.setRightImg(R.drawable.zq_home_security);
        viewHolder.bt3.setLeftImg(R.drawable.deviceoffline);
        viewHolder.bt3.setLoadingImg(R.drawable.loading);
        viewHolder.bt3.setOnClickListener(deviceButtonClickListener);
        viewHolder.bt3.setOnLongClickListener(onLongClickListener);
        // Storing the holder as the tag lets getView refill a reused row without calling
        // findViewById again.
        item.setTag(viewHolder);
        return item;
    }

    /**
     * Fills the three buttons of list row position, which starts at 1 because row 0 is the header.
     */
    public void setDeviceRow(ViewHolder viewHolder, int position) {
        GLog.i(TAG, "device count:" + currentRoomDevices.size());
        int count = getCount() - 1;
        int deviceSize = currentRoomDevices.size();
        // First device index for this row; for example position 2 gives (2 - 1) * 3 = 3, so the
        // buttons show devices 3, 4 and 5.
        int tempPosition = (position - 1) * 3;
        for (int i = 0; i < 3; i++) {
            StatusButton statusButton = null;
            switch (i) {
                case 0:
                    statusButton = viewHolder.bt1;
                    break;
                case 1:
                    statusButton = viewHolder.bt2;
                    break;
                case 2:
                    statusButton = viewHolder.bt3;
                    break;
            }
            // Slots past the end of the list become INVISIBLE rather than GONE, so a short last
            // row keeps its three-column layout.
            if (tempPosition < deviceSize) {
                statusButton.setVisibility(View.VISIBLE);
                Device device = currentRoomDevices.get(tempPosition);
                boolean isOpen = device.isOpen;
                int switchNum = device.switchNum;
                // This tag is read back by deviceButtonClickListener and onLongClickListener, so the 110
                // offset must match there.
                statusButton.setTag(110 + tempPosition);
                int type = device.getDevicetype();
                int ver = device.getVer();
                // The last argument selects which state icon is requested: 0 for the normal image,
                // 1 for the on image, 2 for the pressed image.
                int normalImg = ImageUtil.getDeviceIcon(type, ver, switchNum, 0);
                statusButton.setNormalImg(normalImg);
                int onImg = ImageUtil.getDeviceIcon(type, ver, switchNum, 1);
                statusButton.setOnImg(onImg);

                int pressImg = ImageUtil.getDeviceIcon(type, ver, switchNum, 2);
                statusButton.setPressedImg(pressImg);
                // The device's isOpen flag decides whether the button is drawn highlighted.
                statusButton.setHighLight(isOpen);
                String name = device.getName();
                String rctype = device.getRctype();
                // For a SmartAirSwitch only the part of the name before the first "&&" is shown;
                // for example "Main&&2" shows as "Main".
                if (rctype.equals("SmartAirSwitch")) {
                    name = device.getName().split("&&")[0];
                }
                statusButton.setName(name);
                statusButton.setRightIconShow(false);
                int deviceStatus = device.deviceStatus;
                // Status 0 shows neither indicator, 1 shows the loading image, and any other value
                // shows the offline icon.
                if (deviceStatus == 0) {
                    statusButton.setIsLoading(false);
                    statusButton.setLeftIconShow(false);
                } else if (deviceStatus == 1) {
                    statusButton.setIsLoading(true);
                    statusButton.setLeftIconShow(false);
                } else {
                    statusButton.setIsLoading(false);
                    statusButton.setLeftIconShow(true);
                }
            } else {
                statusButton.setVisibility(View.INVISIBLE);
            }
            // Redraw runs for hidden slots too, and tempPosition advances for every slot so the
            // next button reads the next device.
            statusButton.redraw();
            tempPosition++;
        }

    }

    /**
     * Inflates the header once, wires all its buttons to the caller's onClickListener, stores the
     * holder as the header's tag and keeps the view in head.
     */
    public View createHeadView() {
        GLog.i(TAG, "createHeadView");
        HeadViewHolder headViewHolder = null;
        View head = mInflater.inflate(R.layout.living_room_fragment_header, null, false);
        headViewHolder = new HeadViewHolder();
        headViewHolder.header = (RelativeLayout) head.findViewById(R.id.pic);
        headViewHolder.imgBg = (CustomeImageView) head.findViewById(R.id.room_top_pic);
        ViewGroup.LayoutParams linearParams = headViewHolder.imgBg.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The header picture is 82 percent of the screen width tall; for example a 1080-pixel-wide
        // screen gives (int) 885.6 = 885 pixels.
        linearParams.height = (int) (dm.widthPixels * 0.82);
        headViewHolder.imgBg.setLayoutParams(linearParams);
        headViewHolder.imgBg.setScaleType(ScaleType.CENTER_CROP);
        GLog.i("", "onDraw,createHeadView path:" + bgImgPath);
        headViewHolder.imgBg.setImagePath(this.bgImgPath);

        headViewHolder.cameraConnectTip = (TextView) head.findViewById(R.id.camera_real_status_text);

        // Index order in cameraSettingButton is shut down, settings, more, full screen;
        // startCameraAnimation slides index 3 in from the opposite side to the others.
        headViewHolder.cameraSettingButton[0] = (Button) head.findViewById(R.id.room_camera_shutdown);
        headViewHolder.cameraSettingButton[1] = (Button) head.findViewById(R.id.room_camera_setting);
        headViewHolder.cameraSettingButton[2] = (Button) head.findViewById(R.id.room_camera_more);
        headViewHolder.cameraSettingButton[3] = (Button) head.findViewById(R.id.room_camera_full_screen);

        // Header button presses go to the caller's listener, which must tell them apart by view
        // id.
        for (Button button : headViewHolder.cameraSettingButton) {
            button.setOnClickListener(this.onClickListener);
        }

        headViewHolder.temperatureUnitView = (TextView) head.findViewById(R.id.temperature_unit_id);

        // The sub constants map each reading to its array slot, so widgeTextViews and widgeLayouts
        // line up index by index.
        headViewHolder.widgeTextViews[subPm] = (TextView) head.findViewById(R.id.pmText);
        headViewHolder.widgeTextViews[subHumidity] = (TextView) head.findViewById(R.id.humidityText);
        headViewHolder.widgeTextViews[subIllumination] = (TextView) head.findViewById(R.id.illuminationText);
        headViewHolder.widgeTextViews[subGas] = (TextView) head.findViewById(R.id.gasText);
        headViewHolder.widgeTextViews[subTemperature] = (TextView) head.findViewById(R.id.temperatureText);

        headViewHolder.widgeLayouts[subPm] = (RelativeLayout) head.findViewById(R.id.pm_widge);
        headViewHolder.widgeLayouts[subHumidity] = (RelativeLayout) head.findViewById(R.id.humidity_widge);
        headViewHolder.widgeLayouts[subIllumination] = (RelativeLayout) head.findViewById(R.id.illumination_widge);
        headViewHolder.widgeLayouts[subGas] = (RelativeLayout) head.findViewById(R.id.gas_widge);
        headViewHolder.widgeLayouts[subTemperature] = (RelativeLayout) head.findViewById(R.id.temperature_widge);

        headViewHolder.pm_widge_text = (TextView) head.findViewById(R.id.pm_widge_text);

        for (RelativeLayout widgelayout : headViewHolder.widgeLayouts) {
            widgelayout.setOnClickListener(this.onClickListener);
        }
        headViewHolder.imgBg.setOnClickListener(this.onClickListener);

        headViewHolder.boxStateImg = (Button) head.findViewById(R.id.box_state);

        // Pressing the gateway state button slides it sideways, alternating direction on each
        // press depending on where it now sits.
        headViewHolder.boxStateImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int rightMargin = 0;

                // Width of the part of the button that stays on screen after sliding; the rest is
                // pushed off the left edge.
                int leftMargin = (int) mCtx.getResources().getDimension(R.dimen.box_state_marginLeft);

                // Slide distance; for example a 200-pixel button with a 40-pixel margin moves 160
                // pixels.
                rightMargin = v.getWidth() - leftMargin;

                boolean isLeft = false;

                // A left edge at or right of zero means the button is still fully shown, so it
                // slides left; once it is laid out at a negative left it slides back right.
                if (v.getLeft() >= 0) {
                    isLeft = true;
                } else {
                    isLeft = false;
                }
                if (isLeft == true) {
                    slideview(0, -rightMargin, v);
                } else {
                    slideview(0, rightMargin, v);
                }
            }
        });

        headViewHolder.doorBell1 = (Button) head.findViewById(R.id.doorBell_1);
        headViewHolder.doorBell2 = (Button) head.findViewById(R.id.doorBell_2);
        headViewHolder.doorBell3 = (Button) head.findViewById(R.id.doorBell_3);
        headViewHolder.doorBell1.setOnClickListener(onClickListener);
        headViewHolder.doorBell2.setOnClickListener(onClickListener);
        headViewHolder.doorBell3.setOnClickListener(onClickListener);

        headViewHolder.cameraImageView = (Button) head.findViewById(R.id.camera_real_status);
        headViewHolder.cameraImageView.setOnClickListener(this.onClickListener);

        // Camera direction buttons in the order up, down, left, right.
        headViewHolder.controlButton[0] = (Button) head.findViewById(R.id.camera_control_up);
        headViewHolder.controlButton[1] = (Button) head.findViewById(R.id.camera_control_down);
        headViewHolder.controlButton[2] = (Button) head.findViewById(R.id.camera_control_left);
        headViewHolder.controlButton[3] = (Button) head.findViewById(R.id.camera_control_right);
        headViewHolder.roomCameraSettingViews = (RelativeLayout) head.findViewById(R.id.room_camera_setting_views);

        for (Button button : headViewHolder.controlButton) {
            button.setOnClickListener(this.onClickListener);
        }
        headViewHolder.cameraProgressBar = (ProgressBar) head.findViewById(R.id.camera_connecting_progress);
        // Every other header method fetches the holder back through this tag, so they all rely on
        // this method having run once.
        head.setTag(headViewHolder);
        this.head = head;
        return head;
    }

    /**
     * True only when this adapter's room has the same id as the app's current room; both rooms
     * must be set or this throws.
     */
    private boolean isAtRoom() {
        Room currentRoom = iSmartApplication.getApp().getCurrentRoom();
        int cid = currentRoom.getId();
        return room.getId() == cid;
    }

    /**
     * Slides the view by a horizontal offset over 1200 ms and then moves its real layout to where
     * the animation ended.
     */
    public void slideview(float fromXDelta, float toXDelta, final View view) {
        // Clears any earlier slide so a repeated press starts a new animation from the view's
        // current layout.
        view.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillBefore(true);
        translateAnimation.setDuration(1200L);
        translateAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A negative offset becomes the new left edge; a positive offset means the view is
                // sliding back, so its left edge is reset to 0.
                int left = (int) toXDelta;
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                // The animation is cleared before the layout call so the fill-after transform is
                // not applied on top of the new position.
                view.clearAnimation();
                if (toXDelta > 0) {
                    left = 0;
                }
                // Keeps the view's top, width and height and moves only its horizontal position.
                view.layout(left, top, width + left, height + top);
            }
        });
        view.startAnimation(translateAnimation);
    }

    /**
     * Builds a 900 ms fade from 10 percent to full opacity inside an AnimationSet; the set is
     * started on the view when the fade animation ends.
     */
    public void fadeinView(final View view) {

        final AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation1.setDuration(900L);
        alphaAnimation1.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation1);
        alphaAnimation1.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(animationSet);
            }
        });
    }

    /**
     * Array slots for the five environment readings in HeadViewHolder; all five fall in 0 to 4,
     * matching the arrays' length of 5.
     */
    private static final int subIllumination = 1;
    private static final int subTemperature = 2;
    private static final int subHumidity = 3;
    private static final int subPm = 0;
    private static final int subGas = 4;
    public void setPM25Ver(int pm25Ver){
        this.pm25Ver = pm25Ver;
    }

    /**
     * Reveals the environment widgets with a fade, or removes them with GONE when the room has no
     * such sensor; the flag is set before the check, so either outcome counts as loaded.
     */
    public void showPM25() {
        if (hasLoadPM25Widget || !isAtRoom()) {
            return;
        }
        hasLoadPM25Widget = true;
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        GLog.i(TAG, "showPM25 " + isPM25Exist);
        if (isPM25Exist) {
            // A nonzero EnviromentDataStandard value in the CONFIG preferences switches the
            // temperature unit label to Fahrenheit; 0 or a missing key keeps the default.
            SharedPreferences sp = mCtx.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            int temUnit = sp.getInt("EnviromentDataStandard", 0);
            if (temUnit != 0) {
                headViewHolder.temperatureUnitView.setText(R.string.temperature_unit_f);
            }
            if (pm25Ver == 16) {
                headViewHolder.pm_widge_text.setText(R.string.PIR);
            }
            // The parent of each reading text is made visible and faded in, not the text view
            // itself.
            for (TextView tv : headViewHolder.widgeTextViews) {
                View llp = (View) tv.getParent();
                llp.setVisibility(View.VISIBLE);
                fadeinView(llp);
                // With no data yet each reading shows a placeholder until setPM25Data fills it.
                if (environmentData == null) {
                    tv.setText(R.string.in_the_reading);
                }
            }
        } else {
            for (int i = 0; i < headViewHolder.widgeLayouts.length; i++) {
                headViewHolder.widgeLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the other show methods, the load flag is set only when a camera exists, so a call
     * after the camera appears can still show the button.
     */
    public void showCamera() {
        if (hasLoadCameraWidget || !isAtRoom()) {
            return;
        }
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        if (isCameraExist) {
            headViewHolder.cameraImageView.setVisibility(View.VISIBLE);
            fadeinView(headViewHolder.cameraImageView);
            hasLoadCameraWidget = true;
        } else {
            headViewHolder.cameraImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or removes the first doorbell button once per load cycle, based on isDoorBellRTExist.
     */
    public void showDoorbell1() {
        if (hasLoadDoorBellRTWidget || !isAtRoom()) {
            return;
        }
        hasLoadDoorBellRTWidget = true;
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        if (isDoorBellRTExist) {
            headViewHolder.doorBell1.setVisibility(View.VISIBLE);
            fadeinView(headViewHolder.doorBell1);
        } else {
            headViewHolder.doorBell1.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showDoorbell1 for the second doorbell button and isDoorBellMiniExist.
     */
    public void showDoorbell2() {
        if (hasLoadDoorBellMiniWidget || !isAtRoom()) {
            return;
        }
        hasLoadDoorBellMiniWidget = true;
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        if (isDoorBellMiniExist) {
            headViewHolder.doorBell2.setVisibility(View.VISIBLE);
            fadeinView(headViewHolder.doorBell2);
        } else {
            headViewHolder.doorBell2.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for the third doorbell button and isCatDoorBellExist.
     */
    public void showDoorbell3() {
        if (hasLoadCatDoorBellWidget() || !isAtRoom()) {
            return;
        }
        hasLoadCatDoorBellWidget = true;
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        if (isCatDoorBellExist) {
            headViewHolder.doorBell3.setVisibility(View.VISIBLE);
            fadeinView(headViewHolder.doorBell3);
        } else {
            headViewHolder.doorBell3.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the gateway button's text and background from the status: null means no gateway, 1
     * local, 2 remote, -1 unknown, and any other value offline.
     */
    public void setGWState(GatewayStatus gatewaystatus) {
        Button txt = ((HeadViewHolder) head.getTag()).boxStateImg;
        if (gatewaystatus == null) {
            GLog.d("sky", "not find gateway");
            txt.setText(R.string.no_gateway);
            txt.setBackgroundResource(R.drawable.zq_offline_icon1);
            return;
        }
        int status = gatewaystatus.getOnlineStatus();
        GLog.i("   status:" + status);
        if (status == 1) {
            GLog.d("sky", "gateway lan");
            txt.setText(R.string.zq_local1);
            txt.setBackgroundResource(R.drawable.zq_loacal_icon1);
        } else if (status == 2) {
            GLog.d("sky", "gateway remote");
            txt.setText(R.string.zq_remote);
            txt.setBackgroundResource(R.drawable.zq_remote_icon1);
        } else if (status == -1) {
            GLog.d("sky", "gateway unknown");
            txt.setText(R.string.zq_unknown);
            txt.setBackgroundResource(R.drawable.zq_offline_icon1);
        } else {
            GLog.d("sky", "gateway offline");
            txt.setText(R.string.zq_offline);
            txt.setBackgroundResource(R.drawable.zq_offline_icon1);
        }

    }

    /**
     * Stores the response and writes it into the reading views with the helper matching the sensor
     * version; a null response writes the unknown text into all five.
     */
    public void setPM25Data(Status response, String smartrcversion) {
        this.environmentData = response;
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        if (response != null) {
            // smartrcversion must not be null, since a switch on a null String throws; a version
            // string matched by no case leaves the text views unchanged.
            switch (smartrcversion) {
                case "ENVSENSER":
                case "SmartRoomSensor_v1":
                    EnvironmentActivity.setTextViewNum(headViewHolder.widgeTextViews, environmentData);
                    break;
                case "ENVSENSER_V2":
                    // The ENVSENSER_V2 branch casts the response, so for that version it must be a
                    // PIREnvironmentStatus.
                    EnviromentMotionSensorActivity.setTextViewNum(headViewHolder.widgeTextViews, (PIREnvironmentStatus) environmentData);
                    break;

            }

        } else {
            for (TextView text : headViewHolder.widgeTextViews) {
                text.setText(R.string.unknown);
            }
        }
    }

    /**
     * Shows and sets the connection tip text, but only before the camera animation has started.
     */
    public void setCameraConnectTip(String text) {
        if (this.hasLoadCameraAnimation) {
            return;
        }
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        if (headViewHolder.cameraConnectTip.getVisibility() != View.VISIBLE) {
            headViewHolder.cameraConnectTip.setVisibility(View.VISIBLE);
        }
        headViewHolder.cameraConnectTip.setText(text);
    }

    public void hideCameraConnectTip() {
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        headViewHolder.cameraConnectTip.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches the header into camera mode once: black background, progress bar shown, status
     * items slid out and the setting buttons slid in.
     */
    public void startCameraAnimation() {
        if (this.hasLoadCameraAnimation) {
            return;
        }
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        // Clears the room picture to black so the camera frames appear on a plain background.
        headViewHolder.imgBg.setImageDrawable(this.mCtx.getResources().getDrawable(R.color.black));

        setCameraProgressBarStatun(View.VISIBLE);
        // Tip, camera button and gateway button slide 250 pixels left and end INVISIBLE.
        setViewAnimation(0, -250, headViewHolder.cameraConnectTip, View.INVISIBLE);

        setViewAnimation(0, -250, headViewHolder.cameraImageView, View.INVISIBLE);
        setViewAnimation(0, -250, headViewHolder.boxStateImg, View.INVISIBLE);

        // Only widgets already showing are slid out, so ones removed with GONE stay removed.
        for (int i = 0; i < headViewHolder.widgeLayouts.length; i++) {
            if (headViewHolder.widgeLayouts[i].getVisibility() == View.VISIBLE) {
                setViewAnimation(0, 300, headViewHolder.widgeLayouts[i], View.INVISIBLE);
            }
        }

        // Visible doorbells slide 300 pixels right and end GONE.
        if (headViewHolder.doorBell1.getVisibility() == View.VISIBLE) {
            setViewAnimation(0, 300, headViewHolder.doorBell1, View.GONE);
        }
        if (headViewHolder.doorBell2.getVisibility() == View.VISIBLE) {
            setViewAnimation(0, 300, headViewHolder.doorBell2, View.GONE);
        }
        if (headViewHolder.doorBell3.getVisibility() == View.VISIBLE) {
            setViewAnimation(0, 300, headViewHolder.doorBell3, View.GONE);
        }
        // The setting container must be visible before its buttons animate in, or they would not
        // be drawn.
        headViewHolder.roomCameraSettingViews.setVisibility(View.VISIBLE);
        // The first three setting buttons slide in from 500 pixels left, the full screen button
        // from 500 pixels right.
        setViewAnimation(-500, 0, headViewHolder.cameraSettingButton[0], View.VISIBLE);
        setViewAnimation(-500, 0, headViewHolder.cameraSettingButton[1], View.VISIBLE);
        setViewAnimation(-500, 0, headViewHolder.cameraSettingButton[2], View.VISIBLE);
        setViewAnimation(500, 0, headViewHolder.cameraSettingButton[3], View.VISIBLE);

        this.hasLoadCameraAnimation = true;
    }

    /**
     * Returns the header from camera mode: tip and gateway button back, setting and control views
     * hidden, progress bar gone.
     */
    public void stopCameraAnimation() {
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();

        headViewHolder.cameraConnectTip.setVisibility(View.VISIBLE);
        headViewHolder.cameraConnectTip.setText("");
        headViewHolder.boxStateImg.setVisibility(View.VISIBLE);
        headViewHolder.roomCameraSettingViews.setVisibility(View.INVISIBLE);

        for (int i = 0; i < headViewHolder.controlButton.length; i++) {
            headViewHolder.controlButton[i].setVisibility(View.INVISIBLE);
        }

        // Clearing every load flag lets the next show calls re-evaluate and redisplay their
        // widgets.
        this.hasLoadCameraAnimation = false;
        this.hasLoadCameraWidget = false;
        this.hasLoadPM25Widget = false;
        this.hasLoadDoorBellMiniWidget = false;
        this.hasLoadDoorBellRTWidget = false;
        this.hasLoadCatDoorBellWidget = false;

        // Clearing the bitmap removes the last camera frame from the header image.
        headViewHolder.imgBg.setBitmap(null);
        headViewHolder.imgBg.invalidate();
        setCameraProgressBarStatun(View.GONE);

    }

    /**
     * flag is passed straight to setVisibility, so it should be VISIBLE, INVISIBLE or GONE.
     */
    public void setCameraProgressBarStatun(int flag) {
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        headViewHolder.cameraProgressBar.setVisibility(flag);
    }

    /**
     * Hides the camera button, gateway state and environment widgets and shows the setting
     * container with the direction buttons hidden.
     */
    public void switchCameraSettingUI() {
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        headViewHolder.cameraImageView.setVisibility(View.INVISIBLE);
        headViewHolder.boxStateImg.setVisibility(View.INVISIBLE);

        for (int i = 0; i < headViewHolder.widgeLayouts.length; i++) {
            headViewHolder.widgeLayouts[i].setVisibility(View.INVISIBLE);
        }
        headViewHolder.roomCameraSettingViews.setVisibility(View.VISIBLE);
        for (int j = 0; j < headViewHolder.controlButton.length; j++) {
            headViewHolder.controlButton[j].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Brings back the gateway state and the environment widgets, the latter through showPM25,
     * which only acts if its load flag is clear and the room is current.
     */
    public void switchCameraControlUI() {
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        headViewHolder.boxStateImg.setVisibility(View.VISIBLE);
        showPM25();
        headViewHolder.roomCameraSettingViews.setVisibility(View.INVISIBLE);
        for (int j = 0; j < headViewHolder.controlButton.length; j++) {
            headViewHolder.controlButton[j].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Despite its name, enable is passed straight through: true enables the camera button, false
     * disables it.
     */
    public void setConnectCameraButtonDisEnable(boolean enable) {
        GLog.v("LZP", "enable:" + enable);

        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        headViewHolder.cameraImageView.setEnabled(enable);
    }

    /**
     * Sets the final visibility first, then plays a 700 ms horizontal slide; the view returns to
     * its layout position when the animation is cleared at the end.
     */
    private void setViewAnimation(int from, int to, final View view, int visible) {

        TranslateAnimation translateAnimation = new TranslateAnimation(from, to, 0, 0);
        translateAnimation.setDuration(700L);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });

        view.setVisibility(visible);
        view.startAnimation(translateAnimation);
    }

    /**
     * Shows one camera frame in the header image, recycling the image view's drawing cache bitmap
     * first when there is one.
     */
    public void setCameraVideoImage(Bitmap bitmap) {
        HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();
        if (headViewHolder.imgBg.getDrawingCache() != null) {
            Bitmap cache = headViewHolder.imgBg.getDrawingCache();
            cache.recycle();
        }
        headViewHolder.imgBg.setBitmap(bitmap);
    }

    /**
     * Toggles between the camera setting buttons and the four direction buttons, each change
     * animated with the layout animations.
     */
    public void changeControlViewStatus() {

        final HeadViewHolder headViewHolder = (HeadViewHolder) head.getTag();

        int state = headViewHolder.roomCameraSettingViews.getVisibility();
        // When the settings are showing they are hidden and the direction buttons are shown;
        // otherwise the reverse.
        if (state == View.VISIBLE) {
            headViewHolder.roomCameraSettingViews.setVisibility(View.INVISIBLE);
            headViewHolder.roomCameraSettingViews.startAnimation(AnimationUtils.loadAnimation(
                    mCtx, R.anim.zq_room_camera_setting_views_animation));

            for (int i = 0; i < headViewHolder.controlButton.length; i++) {
                this.location = i;
                headViewHolder.controlButton[i].setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(mCtx,
                        R.anim.zq_room_camera_control_button_animation);
                animation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        headViewHolder.controlButton[location].clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                headViewHolder.controlButton[i].startAnimation(animation);
            }
        } else {
            headViewHolder.roomCameraSettingViews.setVisibility(View.VISIBLE);
            headViewHolder.roomCameraSettingViews.startAnimation(AnimationUtils.loadAnimation(
                    mCtx, R.anim.zq_room_camera_control_button_animation));

            for (int i = 0; i < headViewHolder.controlButton.length; i++) {
                this.location = i;
                headViewHolder.controlButton[i].setVisibility(View.INVISIBLE);
                Animation animation = AnimationUtils.loadAnimation(mCtx,
                        R.anim.zq_room_camera_setting_views_animation);
                animation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        headViewHolder.controlButton[location].clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                headViewHolder.controlButton[i].startAnimation(animation);
            }
        }
    }

    private int currentType;

    /**
     * Holds the header's child views, found once in createHeadView and reached through the
     * header's tag.
     */
    public class HeadViewHolder {
        public RelativeLayout header;
        public CustomeImageView imgBg;
        public Button[] cameraSettingButton = new Button[4];

        /**
         * Indexed by the sub constants, so slot 0 is PM, 1 illumination, 2 temperature, 3 humidity
         * and 4 gas.
         */
        public TextView[] widgeTextViews = new TextView[5];
        public TextView pm_widge_text;
        public TextView temperatureUnitView;
        public TextView cameraConnectTip;
        public Button boxStateImg;
        public Button doorBell1, doorBell2, doorBell3;
        public Button cameraImageView;

        public Button[] controlButton = new Button[4];
        public ProgressBar cameraProgressBar;
        public RelativeLayout roomCameraSettingViews;
        public RelativeLayout[] widgeLayouts = new RelativeLayout[5];
    }

    /**
     * Holds the three buttons of one device row, stored as the row's tag.
     */
    public class ViewHolder {
        public StatusButton bt1;
        public StatusButton bt2;
        public StatusButton bt3;
    }

    /**
     * Callbacks given the pressed button and its device; the last device in the list never reaches
     * them because it opens AddDeviceActivity.
     */
    public static interface DeviceOnClickListener {
        void deviceOnClick(View v, Device d);

        void deviceOnLongClick(View v, Device d);
    }

}
