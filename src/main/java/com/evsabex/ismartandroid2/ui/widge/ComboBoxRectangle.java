/*
 * Renders a drop-down selector from the combo_box_rectangle layout, with a title TextView for the
 * chosen item and a ListView of map rows shown inside a PopupWindow. The first tap on the arrow or
 * either container builds the popup, and every tap then flips it between shown and hidden through
 * the open flag. Choosing a row copies its text into the title, passes the click on to an optional
 * listener and closes the popup, whose dismiss callback turns the arrow back down. Text comes from
 * each map's "name" value, or failing that from its "room" value, which is swapped for a localized
 * string when it holds "ixdelor_". setContents must run first because it supplies the adapter and
 * the maps the row handler reads.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.List;
import java.util.Map;

public class ComboBoxRectangle extends LinearLayout {
    private LinearLayout layout_main;
    private RelativeLayout layout_combo;
    private TextView text;
    private ImageView iv_arrow;
    private ListView list;
    private Animation anim_up;
    private Animation anim_down;
    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * True means the next toggle will show the popup; false means it will hide it. initPopUpWindow
     * sets it true right after building the window, so the first tap shows the list.
     */
    private boolean open = false;

    /**
     * The same list object backs the adapter and the row handler, so rows and title always read
     * the maps given to the latest setContents call.
     */
    private List<Map<String, String>> maps;
    private listItemClickListener itemClickListener;

    public ComboBoxRectangle(Context context) {
        super(context);
        init(context);
    }

    public ComboBoxRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context) {
        mContext = context;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        layout_main = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.combo_box_rectangle, null);
        // FILL_PARENT on both axes makes the inflated layout fill this view.
        layout_main.setLayoutParams(params);

        addView(layout_main);

        // 绑定控件
        LinearLayout layout = (LinearLayout) layout_main
                .findViewById(R.id.comboLin);
        iv_arrow = (ImageView) layout_main.findViewById(R.id.arrow);
        text = (TextView) layout_main.findViewById(R.id.comboName);
        layout_combo = (RelativeLayout) layout_main
                .findViewById(R.id.comboRel);

        // Created in code and later placed inside the popup's content layout by initPopUpWindow;
        // the white background keeps the views beneath the popup from showing through.
        list = new ListView(context);
        list.setBackgroundColor(0xffffffff);

        // 控件绑定
        layout.setOnClickListener(clickListener);
        // One shared listener serves the row container, comboRel and the arrow, so a tap on any of
        // them toggles the popup.
        layout_combo.setOnClickListener(clickListener);
        iv_arrow.setOnClickListener(clickListener);

        // 展开和隐藏动画
        initAnim();
        // list item点击处理事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A row whose map has no "name" value falls back to "room"; a map with neither
                // leaves the title unchanged while the listener is still called and the popup
                // still closes.
                if (maps.get(position).get("name") != null) {
                    text.setText(maps.get(position).get("name"));
                } else if (maps.get(position).get("room") != null) {
                    String room = maps.get(position).get("room");
                    // A room value holding "ixdelor_" is treated as a string resource name and
                    // replaced with the localized text.
                    if (room.contains("ixdelor_")) {
                        room = SystemUtil.getStringByName(mContext, room);
                    }
                    text.setText(room);
                }
                // The listener is optional; with none set, choosing a row only updates the title
                // and closes the list.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }

                popDismiss();
                // popDismiss returns without effect when the popup is hidden, so the flag is set
                // here as well as in onDismiss to keep the next tap on the show branch.
                open = true;
            }
        });
    }

    public void setContents(List<Map<String, String>> maps, int selectId) {
        this.maps = maps;
        // A selectId outside 0 to size-1, for example -1, skips the title update but the adapter
        // is still replaced; a null maps would fail on size().
        if (selectId >= 0 && selectId < maps.size()) {
            if (maps.get(selectId).get("name") != null) {
                text.setText(maps.get(selectId).get("name"));
            } else if (maps.get(selectId).get("room") != null) {
                String room = maps.get(selectId).get("room");
                if (room.contains("ixdelor_")) {
                    room = SystemUtil.getStringByName(mContext, room);
                }
                text.setText(room);
            }
        }

        // A new adapter is built on every call, so a changed list needs another setContents call
        // to appear.
        SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(mContext,
                R.layout.combo_box_item, maps);
        list.setAdapter(adapter);
    }

    public void setItemClickListener(listItemClickListener itemClickListener) {

        this.itemClickListener = itemClickListener;

    }

    /**
     * list的item实现
     */
    public static interface listItemClickListener {

        void onItemClick(AdapterView<?> parent, View view, int position, long id);

    }

    /**
     * listview item 的数据填充
     */
    private class SpinnerArrayAdapter extends ArrayAdapter<Map<String, String>> {
        private LayoutInflater mInflater;

        private int mResource;

        public SpinnerArrayAdapter(Context context, int resource,
                                   List<Map<String, String>> source) {
            super(context, resource, source);
            mResource = resource;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * A recycled convertView is reused as is and only its name TextView is rewritten; a map
         * with neither key keeps the recycled row's old text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = mInflater.inflate(mResource, parent, false);
            } else {
                view = convertView;
            }
            TextView text = (TextView) view
                    .findViewById(R.id.name);
            if (maps.get(position).get("name") != null) {
                text.setText(maps.get(position).get("name"));
            } else if (maps.get(position).get("room") != null) {
                String room = maps.get(position).get("room");
                // Rows resolve a room value the same way as the title, matching "ixdelor_"
                // anywhere in the string.
                if (room.contains("ixdelor_")) {
                    room = SystemUtil.getStringByName(mContext, room);
                }
                text.setText(room);
            }
            return view;
        }

    }

    /**
     * Both arrow rotations keep their final frame through setFillAfter and turn at a constant rate
     * through one shared linear interpolator.
     */
    private void initAnim() {
        anim_up = AnimationUtils.loadAnimation(mContext, R.anim.rotate_in);
        LinearInterpolator lir = new LinearInterpolator();
        anim_up.setInterpolator(lir);
        anim_up.setFillAfter(true);

        anim_down = AnimationUtils.loadAnimation(mContext, R.anim.rotate_out);
        anim_down.setInterpolator(lir);
        anim_down.setFillAfter(true);
    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Every handled ID runs the same two calls, building the popup if needed and then
            // toggling it; other IDs fall through to the empty default.
            switch (view.getId()) {
                case R.id.arrow:
                    initPopUpWindow();
                    operatePop();
                    break;
                case R.id.comboRel:
                case R.id.comboLin:
                    initPopUpWindow();
                    operatePop();
                    break;

                default:
                    break;
            }
        }
    };

    private void initPopUpWindow() {
        // Runs its body only on the first tap; later taps reuse the same window, whose width stays
        // at whatever comboRel measured then.
        if (popupWindow == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(list, params);

            // The window height is four item heights; for an item height of 48px the popup is
            // 192px tall and any fifth row and beyond is reached by scrolling.
            int height = (int) getResources().getDimension(R.dimen.combo_box_item_height);

            // Passing true makes the window focusable so it receives touches and the back key;
            // together with outside-touchable, a tap outside closes it.
            popupWindow = new PopupWindow(layout,
                    layout_combo.getWidth(), height * 4, true);
            popupWindow.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.rounded_corners_pop));
            popupWindow.setAnimationStyle(R.style.scaleStyle);
            popupWindow.setOutsideTouchable(true);

            // Runs on any dismissal, including outside taps, so the arrow turns down and the flag
            // is reset even when operatePop did not close the window.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    startDownAnim();
                    open = true;
                }
            });
            open = true;
        }
    }

    private void operatePop() {
        // Flip logic: with the flag true the list is shown and the flag cleared; with it false the
        // list is hidden and the flag set.
        if (open) {
            showPop();
            open = false;
        } else {
            popDismiss();
            open = true;
        }
    }

    private void popDismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            startDownAnim();
            popupWindow.dismiss();
        }
    }

    private void showPop() {
        // Guarding on isShowing keeps showAtLocation from being called on a window that is already
        // on screen.
        if (popupWindow != null && !popupWindow.isShowing()) {
            startUpAnim();

            // getLocationOnScreen fills x into index 0 and y into index 1; with NO_GRAVITY these
            // become the popup's top-left corner, so the list covers the box.
            int[] location = new int[2];
            layout_combo.getLocationOnScreen(location);
            popupWindow.showAtLocation(layout_combo, Gravity.NO_GRAVITY,
                    location[0], location[1]);
        }
    }

    private void startUpAnim() {
        // Clearing first stops any running rotation so the new one starts cleanly; the drawable is
        // then switched to the up arrow.
        iv_arrow.clearAnimation();
        iv_arrow.startAnimation(anim_up);
        iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_up);
    }

    /**
     * Mirror of startUpAnim, used both by popDismiss and by the window's dismiss callback.
     */
    private void startDownAnim() {
        iv_arrow.clearAnimation();
        iv_arrow.startAnimation(anim_down);
        iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_down);
    }
}
