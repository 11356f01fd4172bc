/*
 * Drop-down popup that lists three timer lengths and a cancel entry, highlights the one currently
 * set and records which one the user taps. The constructor inflates the layout, fills the row data
 * and adapter, then sizes the window. show marks the row that matches the given minutes, refreshes
 * the adapter and anchors the popup below a view. Tapping a row stores the matching value from
 * times in curTime and dismisses the popup, and getTimer returns that value.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: TimerPopupWindow
 * @Description: 定时器弹出框
 *
 */
public class TimerPopupWindow extends PopupWindow {
    private Context context = null;
    private View conentView = null;
    private ListView listView = null;
    private TimerAdapter adapter = null;
    /**
     * Minutes for each row, by index into data, with 0 at the cancel row. Both must stay the same
     * length, because show indexes data by positions in this array.
     */
    private int[] times = {15, 30, 60, 0};
    /**
     * Holds the value passed to show until a row is tapped, so dismissing without a tap leaves it
     * unchanged.
     */
    private int curTime = 0;

    //列表项内容集合
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    public TimerPopupWindow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popupwindow_timer_layout, null);
        setContentView(conentView);
        init();
        initConfig();
    }

    private void init() {
        data.clear();

        Map<String, Object> item1 = new HashMap<String, Object>();
        item1.put("time", context.getString(R.string.timer_15_min));
        item1.put("selectStuts", false);
        data.add(item1);

        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("time", context.getString(R.string.timer_30_min));
        item2.put("selectStuts", false);
        data.add(item2);

        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("time", context.getString(R.string.timer_60_min));
        item3.put("selectStuts", false);
        data.add(item3);

        Map<String, Object> item4 = new HashMap<String, Object>();
        item4.put("time", context.getString(R.string.cancle));
        item4.put("selectStuts", false);
        data.add(item4);

        conentView.setBackgroundResource(R.drawable.zq_equipment1_bg);
        listView = (ListView) conentView.findViewById(R.id.popupwindow_timer_listview);
        adapter = new TimerAdapter();
        listView.setAdapter(adapter);
    }

    private void initConfig() {
        // The cast requires the Context to be an Activity, or it throws ClassCastException. The
        // width is two fifths of the screen, with the integer division done first: for 1080, 1080
        // / 5 = 216, and 216 * 2 = 432 px.
        int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的宽
        setWidth(w / 5 * 2);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 刷新状态
        this.update();
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupwindow_transparent);
    }

    public int getTimer() {
        return curTime;
    }

    public void show(View parent, int time) {
        //设置当前选中时间，并在列表中高亮显示
        this.curTime = time;
        // A row is highlighted only when time equals its entry in times (30 marks the second row).
        // Any other value leaves every row plain, though it is still stored in curTime.
        for (int i = 0; i < times.length; i++) {
            if (time == times[i]) {
                data.get(i).put("selectStuts", true);
            } else {
                data.get(i).put("selectStuts", false);
            }
        }

        //更新界面显示
        adapter.notifyDataSetChanged();

        // 显示窗口
        super.showAsDropDown(parent);
    }

    private class TimerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view and holder are built only when convertView is null; otherwise the
            // holder kept in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.popupwindow_timer_item_layout, null);
                holder.timerTv = (TextView) convertView.findViewById(R.id.timer_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = data.get(position);
            String time = (String) map.get("time");
            holder.timerTv.setText(time);
            boolean selectStuts = (Boolean) map.get("selectStuts");
            if (selectStuts) {
                holder.timerTv.setTextColor(context.getResources().getColor(R.color.title_red));
            } else {
                holder.timerTv.setTextColor(context.getResources().getColor(R.color.white_opaque));
            }
            // The position goes on the text view because that view may be recycled for another
            // row, and reading the tag at click time gives the row currently shown.
            holder.timerTv.setTag(position);
            holder.timerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    curTime = times[index];
                    // curTime is set before dismiss, so it already holds the choice when the popup
                    // closes.
                    dismiss();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            private TextView timerTv;
        }
    }
}
