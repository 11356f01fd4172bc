/*
 * Draws the top black_Height pixels of a drawable resource, decoding it on each draw and recycling
 * it right after, so the image appears as a strip growing down from the top. setLocation converts
 * a percentage of the view height into a pixel target. It starts a thread that steps black_Height
 * 2 px per 10 ms and sends handler messages so invalidation happens on the handler's thread. Each
 * call increments animSerial, which stops the loop of any older thread. When the parent gives no
 * exact size, measurement prefers Max_Width for both dimensions.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.GLog;

public class CurtainRoolView extends View {
    private Paint paint = new Paint();

    /**
     * Refreshed to getWidth() on every draw. Measurement falls back to it, starting at 600.
     */
    private int Max_Width = 600;
    private int view_height = 0;
    /**
     * Height of the drawn strip. The setLocation thread changes it and onDraw reads it.
     */
    private int black_Height = 0;
    private int black_width_rate = 0;
    private int id;
    private static final int ADD = 1;
    private static final int SUB = 2;
    /**
     * Volatile so a running thread sees a newer call's serial and leaves its loop.
     */
    private volatile int animSerial;
    /**
     * Created with the constructing thread's looper, so ADD and SUB both invalidate on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD:
                    GLog.v("LZP", "ADD");
                    invalidate();
                    break;
                case SUB:
                    invalidate();
                    break;

                default:
                    break;
            }
        }
    };

    public CurtainRoolView(Context context, int id) {
        super(context);
        this.id = id;
    }

    public CurtainRoolView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CurtainRoolView(android.content.Context context,
            android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] loc = new int[2];
        Max_Width = getWidth();
        view_height = getHeight();
        black_width_rate = Max_Width / 100;
        getLocationOnScreen(loc);
        // A view built with an attribute set keeps id 0. Whenever decoding returns null, nothing
        // is drawn.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        if (bitmap == null) {
            return;
        }
        // The source and destination rectangles are the same, so the strip is drawn unscaled at
        // the top-left.
        canvas.drawBitmap(bitmap, new Rect(0, 0, Max_Width + 0, black_Height
                + 0), new Rect(0, 0, Max_Width + 0, black_Height + 0), paint);
        bitmap.recycle();
    }

    public void setLocation(final int location) {
        // For example, 40 with a view height of 500 gives 200. Before layout the height is 0, so
        // the target is 0.
        final int movelocatin = location * view_height / 100;
        final int serial = ++animSerial;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Threads take turns on the view's lock. A newer thread waits until the older one
                // sees the changed serial and exits.
                synchronized (CurtainRoolView.this) {
                    if (black_Height < movelocatin) {
                        while (black_Height < movelocatin && serial == animSerial) {
                            // The 2 px step can overshoot an odd target by 1. For example, a
                            // target of 201 ends at 202.
                            black_Height = black_Height + 2;
                            handler.sendEmptyMessage(ADD);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (black_Height > movelocatin) {
                        while (black_Height > movelocatin && serial == animSerial) {
                            black_Height = black_Height - 2;
                            handler.sendEmptyMessage(SUB);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }).start();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * 决定宽度
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // An exact spec is used as given. AT_MOST caps the preferred width at the spec size.
        if (specMode == MeasureSpec.EXACTLY) {// 确定模式
            result = specSize;
        } else {
            result = Max_Width + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 决定Height
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {// 确定模式
            result = specSize;
        } else {
            // The preferred height is the width last drawn (600 before the first draw), as for the
            // preferred width.
            result = Max_Width + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
