/*
 * Shows an on/off image that flips state each time a touch is released, and reports the new state
 * to a single registered listener. setChecked swaps the drawable and schedules a redraw, and both
 * the constructors and touch handling use it, but only a touch notifies the listener, so changing
 * the state from code stays silent.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evsabex.ismartandroid2.R;

public class Switch extends ImageView {

    @SuppressWarnings("unused")
    private static final String TAG = "Switch";
    private static final int TEXT_SIZE = 12;
    private boolean mChecked;
    private String mCheckedString;
    private String mUnCheckedString;
    private Paint mPaint;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starting unchecked gives the view the off image before it is first drawn.
        setChecked(false);

        configPaint();
    }

    private void configPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(TEXT_SIZE);
        mPaint.setColor(Color.WHITE);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
        if (mChecked) {
            setImageResource(R.drawable.on_btn);
        } else {
            setImageResource(R.drawable.off_btn);
        }
        // Unlike invalidate, postInvalidate may be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The state is flipped before the callback, so the listener receives the value
                // already shown.
                setChecked(!mChecked);
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
                }
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view; without it ACTION_UP would not arrive.
        return true;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(Switch aSwitch, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

}
