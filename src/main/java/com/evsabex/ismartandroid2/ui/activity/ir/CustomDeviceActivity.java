/*
 * Shows a grid of user-defined infrared keys for one device and lets the user send, learn,
 * rearrange, remove or add keys. The grid is rebuilt from the CustomManager records 500 ms after
 * every onStart. A trailing "add" tile opens CustomActivity. A popup anchored at pop_location
 * switches between edit mode, where DragGridLayout allows dragging and removal, and manual
 * learning mode. The fields maxX, maxY and tempY are shared by childViewOnLayoutMax, which finds
 * the last occupied cell, and getChildViewFreePoint, which steps on from it to hand out cells for
 * unplaced keys and the add tile.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.ui.activity.CustomActivity;
import com.evsabex.ismartandroid2.ui.widge.DragGridLayout;

import java.util.List;

public class CustomDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener {
    public static final String TAG = "CustomDeviceActivity";
    private TextView editMode, learnMethodOne, popLocation;
    private PopupWindow popWindow;
    private iSmartApplication isapp;
    private Button editBtn;
    private LinearLayout linNotif;
    private DragGridLayout dragGridLayout;
    /**
     * Screen x for the popup: display width minus the background image width minus 10 px, so that
     * the popup sits near the right edge.
     */
    private int popupX;
    /**
     * Grid position of the last tile handed out or found; getChildViewFreePoint advances it, and 0
     * means no tile is placed yet.
     */
    private int maxY = 0;
    private int maxX = 0;
    /**
     * Largest key row below maxY, used by getChildViewFreePoint to decide when to start a new row.
     */
    private int tempY = 0;
    /**
     * Mirrors dragGridLayout's edit mode so that the edit button knows whether to act as
     * "complete" or to open the popup.
     */
    private boolean isEditModel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_device_activity);
        createIRView();
        init();
        // These view fields are inherited from the base activity, which uses them for its
        // notification and loading indicators.
        mNotificationView = findViewById(R.id.notificationLayout);
        mLoadingView = findViewById(R.id.loading);
        linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
        popLocation = (TextView) findViewById(R.id.pop_location);
        popLocation.setOnClickListener(this);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image size is read and no bitmap is allocated. For
        // example, a 1080 px display and a 300 px image give popupX = 770.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1, options);
        int width = options.outWidth;
        popupX = getResources().getDisplayMetrics().widthPixels - width - 10;
        // init popwindow
        if (popWindow == null) {
            View view = LayoutInflater.from(CustomDeviceActivity.this)
                    .inflate(R.layout.cloud_study_pop_window, null);
            editMode = (TextView) view.findViewById(R.id.radio_brand_select);
            editMode.setText(R.string.edit);
            learnMethodOne = (TextView) view.findViewById(R.id.radio_manual);
            editMode.setOnClickListener(this);
            learnMethodOne.setOnClickListener(this);

            // The popup is built once, with wrap-content size, and is reused by showPopWindown on
            // every toggle.
            popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setAnimationStyle(R.style.scaleStyle);
            // 点击外部popueWindow消失
            popWindow.setOutsideTouchable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_edit:
                // While editing, the edit button acts as "complete": it leaves edit mode and
                // restores the icon with empty text; otherwise it toggles the popup.
                if (isEditModel == true) {
                    isEditModel = false;
                    editBtn.setText("");
                    editBtn.setBackgroundResource(R.drawable.zq_equipment_icon_bg);
                    dragGridLayout.setEditMode(false);
                } else {
                    showPopWindown();
                }
                break;
            case R.id.pop_location:
                // pop_location is only visible during learning mode. Tapping it ends learning,
                // restores key alpha, brings back the edit button and hides the learning notice.
                learingModel = false;
                setAlpha(false);
                editBtn.setVisibility(View.VISIBLE);
                popLocation.setVisibility(View.INVISIBLE);
                popWindow.dismiss();
                AnimationsUtils.hideNotification(linNotif);
                break;
            case R.id.radio_brand_select:// edit
                // Enters edit mode and relabels the edit button. The popup is showing at this
                // point, so showPopWindown dismisses it.
                isEditModel = true;
                editBtn.setText(R.string.complete);
                editBtn.setTextColor(Color.rgb(255, 255, 255));
                editBtn.setBackgroundResource(0);
                dragGridLayout.setEditMode(true);
                showPopWindown();
                break;
            case R.id.radio_manual:
                // learingModel is the base activity's learning flag. The edit button is hidden and
                // pop_location becomes the way out of learning mode.
                learingModel = true;
                editBtn.setVisibility(View.GONE);
                popLocation.setVisibility(View.VISIBLE);
                popWindow.dismiss();
                setAlpha(true);
                AnimationsUtils.showNotification(linNotif, -1f, 0f, true);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the popup, placing it at popupX and at the anchor's on-screen y.
     */
    private void showPopWindown() {
        if (popWindow != null) {
            if (!popWindow.isShowing()) {
                int[] location = new int[2];
                popLocation.getLocationOnScreen(location);
                popWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);// 显示在标题栏下面
            } else {
                popWindow.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back first leaves edit mode; only a second press closes the activity.
        if (dragGridLayout.isEditMode()) {
            dragGridLayout.setEditMode(false);
            isEditModel = false;
            editBtn.setText("");
            editBtn.setBackgroundResource(R.drawable.zq_equipment_icon_bg);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The rebuild runs after a delay on every start, so keys added in CustomActivity appear on
        // return. The null check covers the case where onDestroy has already cleared the grid
        // before the delayed task runs.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dragGridLayout == null) {
                    return;
                }
                setViewGroupData();
            }
        }, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen drops edit mode, so the grid comes back in normal mode.
        if (dragGridLayout.isEditMode()) {
            isEditModel = false;
            dragGridLayout.setEditMode(false);
            editBtn.setText("");
            editBtn.setBackgroundResource(R.drawable.zq_equipment_icon_bg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isapp = null;
        dragGridLayout = null;
        editBtn = null;
        maxY = 0;
        maxX = 0;
        tempY = 0;
    }

    private void init() {
        isapp = (iSmartApplication) getApplication();
        editBtn = (Button) findViewById(R.id.btn_edit);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        dragGridLayout = (DragGridLayout) findViewById(R.id.grid_view);
        // The third argument is the current maxY; setViewGroupData passes the real value after
        // laying out the tiles.
        dragGridLayout.setData(deviceModel.getModelMap());
        // The cell count is set before the first rebuild, whose free-cell search divides by it.
        dragGridLayout.setParameters(isapp, getChildViewWidth(), 0);
        backBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
    }

    private void setViewGroupData() {
        // The scan below must start from zero so that it reflects only the current list.
        maxY = 0;
        maxX = 0;
        // Records are fetched by the device's id, the same value stored as deviceId on the add
        // tile.
        List<CustomModel> list = CustomManager.getInstance().getCustomByAddress(deviceModel.getId());
        childViewOnLayoutMax(list);
        dragGridLayout.removeAllViews();
        for (CustomModel model : list) {
            GLog.i(TAG, "custom device key, deviceId:" + model.getDeviceId() + ", tag:" + model.getTag());
            final Button button = new Button(this);
            int btnX = model.getX();
            int btnY = model.getY();
            // A key with x <= 0 has no position yet. It gets the next free cell, and because
            // getChildViewFreePoint advances maxX and maxY, successive unplaced keys get distinct
            // cells. The new position is saved back.
            if (btnX <= 0) {
                Point point = getChildViewFreePoint();
                model.setX(point.x);
                model.setY(point.y);
                CustomManager.getInstance().updateCustomByAddress(model);
            }

            // For type 0 the background drawable name is the key name up to and including its last
            // underscore, plus "bg"; for example "zq_0_a" becomes "zq_0_bg". With no underscore
            // the index is -1 and the name is just "bg".
            if (model.getType() == 0) {
                int index = model.getName().lastIndexOf("_");
                button.setBackgroundResource(SystemUtil.getDrawableId(model.getName().substring(0, index + 1) + "bg"));
            } else if (model.getType() == 1) {
                button.setBackgroundResource(R.drawable.zq_ww_bg);
                button.setText(model.getName());
                button.setTextSize(20);
                button.setTextColor(getResources().getColor(R.color.zq_custom_text_color));
            }

            DragGridLayout.LayoutParams lp = new DragGridLayout.LayoutParams();
            // Each tile spans 2×2 cells, which is why getChildViewFreePoint moves in steps of 2.
            lp.setVerticalSize(2);
            lp.setHorizontalSize(2);
            button.setLayoutParams(lp);
            button.setTag(model);
            dragGridLayout.addView(button);

        }

        // The add tile takes the next free cell after all keys. It has type 3, and it is only held
        // as the grid's edit view and never stored.
        CustomModel model = new CustomModel();
        Point point = getChildViewFreePoint();
        model.setName("add");
        model.setDeviceId(deviceModel.getId());
        model.setX(point.x);
        model.setY(point.y);
        model.setType(3);
        Button button = new Button(this);
        button.setBackgroundResource(R.drawable.zq_add_icon_bg);
        DragGridLayout.LayoutParams lp = new DragGridLayout.LayoutParams();
        lp.setVerticalSize(2);
        lp.setHorizontalSize(2);
        button.setLayoutParams(lp);
        button.setTag(model);
        dragGridLayout.setEditView(button);
        // maxY now includes the add tile's row.
        dragGridLayout.setParameters(isapp, getChildViewWidth(), maxY);
        dragGridLayout.setOnChildClickListener(new DragGridLayout.OnChildClickListener() {

            @Override
            public boolean OnLongClickListener(View v) {
                CustomModel model = (CustomModel) v.getTag();
                if (model.getName().equals("add")) {
                    return true;
                }
                return true;
            }

            @Override
            public void OnClickListener(View v) {
                CustomModel model = (CustomModel) v.getTag();
                if (!model.getName().equals("add")) {
                    irbtnClickListenerCustom(v);
                } else {
                    gotoActivity(CustomActivity.class);
                }
            }
        });
        dragGridLayout.setRemoveListener(new DragGridLayout.OnViewRemoveListener() {

            @Override
            public void onRemove(View view, DragGridLayout parent) {
                // For a real key, the learned code is deleted from KeyManager by device id and
                // tag. In every case the custom record is deleted by name and device id.
                CustomModel model = (CustomModel) view.getTag();
                if (!model.getName().equals("add")) {
                    KeyManager.getInstance(isapp).deleteDeviceKey(deviceModel.getId(), model.getTag());
                }
                CustomManager.getInstance().deleteCustomeByNameAddress(model.getName(),
                        model.getDeviceId());
            }
        });
    }

    /**
     * 获取空闲的一个位置
     */
    private Point getChildViewFreePoint() {
        Point point = new Point(0, 0);
        // When maxY is 0, as with no placed keys, the first cell (1, 1) is handed out, where
        // CustomActivity puts a first key.
        if (maxY == 0) {
            maxX = 1;
            maxY = 1;
        } else {
            // A new row (x = 1, y + 2) starts when maxX is a multiple of cellCount - 1 or
            // cellCount - 2, or when tempY + 1 equals maxY. Otherwise the point moves two cells
            // right. With cellCount 9, maxX 7 gives 7 % 7 == 0, so it starts a new row. With maxX
            // 3, maxY 3 and tempY 1, it gives (5, 3).
            if (maxX % (dragGridLayout.getCellCount() - 1) == 0 || maxX % (dragGridLayout.getCellCount() - 2) == 0) {
                maxX = 1;
                maxY = maxY + 2;
            } else {
                if (tempY + 1 == maxY) {
                    maxX = 1;
                    maxY = maxY + 2;
                } else {
                    maxX = maxX + 2;
                }
            }
        }
        point.x = maxX;
        point.y = maxY;
        return point;
    }

    /**
     * maxY becomes the largest y, and maxX the largest x on that row. tempY only rises to the
     * largest y below maxY. For example, keys at (1,1), (3,1) and (1,3) give maxY 3, maxX 1 and
     * tempY 1.
     */
    private void childViewOnLayoutMax(List<CustomModel> modelList) {
        // 获得子视图坐标的最大值
        for (CustomModel model : modelList) {

            if (maxY < model.getY()) {
                maxY = model.getY();
                maxX = model.getX();
            } else if (maxY == model.getY()) {
                if (maxX < model.getX()) {
                    maxX = model.getX();
                }
            }

        }

        for (CustomModel model : modelList) {
            if (tempY < model.getY()) {
                if (model.getY() != maxY) {
                    tempY = model.getY();
                }
            }
        }
    }

    private int getChildViewWidth() {
        int width = 0;
        // The image is fully decoded just to read its width, which becomes the grid's cell width;
        // it is then recycled.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_0_a);
        width = bitmap.getWidth();
        bitmap.recycle();
        return width;
    }

    private void gotoActivity(Class<?> c) {
        Intent intent = new Intent(this, c);
        // The boolean extra tells the target screen that it was opened from here; the device model
        // travels serialized under "deviceinfo".
        intent.putExtra("CustomDeviceActivity", true);

        Bundle arguments = new Bundle();
        arguments.putSerializable("deviceinfo", deviceModel);
        intent.putExtras(arguments);
        startActivity(intent);
    }

    private void setAlpha(boolean show) {
        int count = dragGridLayout.getChildCount();
        GLog.i(TAG, "set alpha " + show + " count:" + count);
        for (int i = 0; i < count; i++) {
            View childView = (View) dragGridLayout.getChildAt(i);
            // Only tagged children are dimmed or restored; every tile created in setViewGroupData
            // carries its CustomModel as a tag.
            if (childView.getTag() != null) {
                super.setAlpha(childView, show);
            }
        }
    }
}
