/*
 * Builds its dialog in code on each show call: wheels for year, month, day, hour and minute, plus
 * Cancel and OK buttons. Wheel positions are indexes, where year counts from the start year, month
 * from 0 as Calendar does, and day from 1. OK rebuilds the selected time from the wheels and pulls
 * it back into the start-to-end range. It then closes the dialog and gives the formatted text to
 * the handler. setIsLoop and setCurTime take effect at the next show call.
 */
package com.evsabex.ismartandroid2.ui.widget.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evsabex.ismartandroid2.ui.widget.timeselector.Utils.DateUtil;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.OnWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date (YMD) or date-and-time (YMDHM) picker in a dialog, on wheels. The picked time, kept
 * between startDate and endDate, goes to the ResultHandler as text in the given format
 * (followed by " HH:mm" in YMDHM mode). Dates are read in the format, with or without " HH:mm".
 */
public class TimeSelector {

    public enum MODE {
        YMD, YMDHM
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    private final String format;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    /**
     * selected holds the initial choice and is overwritten when OK is pressed.
     */
    private final Calendar selected = Calendar.getInstance();
    private MODE mode = MODE.YMDHM;
    private boolean isLoop = true;

    public TimeSelector(Context context, String startDate, String endDate, String currentDate, String format,
                        ResultHandler resultHandler) {
        this.context = context;
        this.handler = resultHandler;
        this.format = format;
        // Each date string may carry a trailing time of day or not, and parse handles both.
        start.setTime(parse(startDate));
        end.setTime(parse(endDate));
        selected.setTime(parse(currentDate));
    }

    /** Starts at startDate. */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate, String format) {
        this(context, startDate, endDate, startDate, format, resultHandler);
    }

    private Date parse(String date) {
        // The pattern with a time of day is tried first so that a given hour and minute are kept.
        // A date-only string then falls back to the bare format.
        Date d = DateUtil.parse(date, format + " HH:mm");
        return d != null ? d : DateUtil.parse(date, format);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    /** Whether the wheels wrap around. */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setCurTime(String time) {
        Date d = parse(time);
        // A string that does not parse leaves the earlier choice in place.
        if (d != null) {
            selected.setTime(d);
        }
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout wheels = new LinearLayout(context);
        root.addView(wheels);

        int startYear = start.get(Calendar.YEAR);
        // Index 0 is the start year, so a selection three years after the start year has index 3.
        final WheelView year = addWheel(wheels, startYear, end.get(Calendar.YEAR), null,
                selected.get(Calendar.YEAR) - startYear);
        // Calendar months run from 0 to 11, which matches the index of the labels 1 to 12.
        final WheelView month = addWheel(wheels, 1, 12, "%02d", selected.get(Calendar.MONTH));
        // The day wheel first takes the length of the initially selected month, and the listener
        // below resizes it.
        final WheelView day = addWheel(wheels, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d",
                selected.get(Calendar.DAY_OF_MONTH) - 1);
        final WheelView hour = addWheel(wheels, 0, 23, "%02d", selected.get(Calendar.HOUR_OF_DAY));
        final WheelView minute = addWheel(wheels, 0, 59, "%02d", selected.get(Calendar.MINUTE));
        if (mode == MODE.YMD) {
            // Hidden wheels still exist, but they are read only in YMDHM mode.
            hour.setVisibility(View.GONE);
            minute.setVisibility(View.GONE);
        }
        // The day wheel follows the length of the picked month.
        OnWheelChangedListener monthLength = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar c = Calendar.getInstance();
                // Clearing first and setting day 1 makes the month length depend only on the
                // chosen year and month. For example, February of a leap year gives 29.
                c.clear();
                c.set(start.get(Calendar.YEAR) + year.getCurrentItem(), month.getCurrentItem(), 1);
                int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                day.setViewAdapter(new NumericWheelAdapter(context, 1, days, "%02d"));
                // The day index is clamped, so the 31st becomes the 30th on moving to a 30-day
                // month.
                day.setCurrentItem(Math.min(day.getCurrentItem(), days - 1));
            }
        };
        year.addChangingListener(monthLength);
        month.addChangingListener(monthLength);

        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear resets seconds and milliseconds, and in YMD mode hour and minute too, so a
                // date-only choice means midnight.
                selected.clear();
                selected.set(start.get(Calendar.YEAR) + year.getCurrentItem(), month.getCurrentItem(),
                        day.getCurrentItem() + 1);
                if (mode == MODE.YMDHM) {
                    selected.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
                    selected.set(Calendar.MINUTE, minute.getCurrentItem());
                }
                // The wheels allow any day of the edge years. A choice outside the range is
                // therefore replaced by the nearest bound, either start or end.
                if (selected.before(start)) {
                    selected.setTime(start.getTime());
                } else if (selected.after(end)) {
                    selected.setTime(end.getTime());
                }
                dialog.dismiss();
                // YMDHM output uses the same pattern that parse tries first, so the text can be
                // passed back to setCurTime.
                handler.handle(DateUtil.format(selected.getTime(), mode == MODE.YMD ? format : format + " HH:mm"));
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private WheelView addWheel(LinearLayout parent, int min, int max, String format, int current) {
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new NumericWheelAdapter(context, min, max, format));
        // Whether the wheel wraps around is read from isLoop each time a wheel is built.
        wheel.setCyclic(isLoop);
        // current is an index from min, not a value: month index 0 shows 01.
        wheel.setCurrentItem(current);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }
}
