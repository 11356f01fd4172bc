/*
 * Places a single pointer image on a ring whose centre sits at the bottom middle of the view, and
 * moves it with touch. A drag maps the touch angle into a temperature and a step index, which
 * reach the OnListener as the pointer view's tag. onSizeChanged builds the geometry, and
 * everything else assumes it has run. That geometry is the centre, the radii, the angle offset and
 * a fresh pointer view. The touch handler, the long-press detector and the handler behind
 * setLocation all funnel into drawPointerView, which updates the shared temperature and location
 * fields.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

public class RadianSelfPointView extends AbsoluteLayout {
    private OnListener listener; // 点击回调函数

    private int pointerViewWidth; // 指针的宽度
    private View pointerView; // 指针

    /**
     * Each dial's own limits, from its attributes. 361 and -1 lie outside 0..359 and disable the
     * limit adjustment.
     */
    private int limitAngleMax = -1, limitAngleMin = 361;
    /**
     * Angle offset in degrees set by matchLimitAngle on each size change; the touch checks widen
     * the allowed range by it on both ends.
     */
    private int pointerAngle;
    /**
     * Degrees per temperature step; stays 1 when the limits are left unadjusted.
     */
    private float averageAngle = 1;

    /**
     * Top-left layout position of the pointer, rewritten by every drawPointerView and reused by
     * the next size change.
     */
    private int[] location;

    /**
     * True only between an accepted ACTION_DOWN and the following ACTION_UP; moves are ignored
     * otherwise.
     */
    private boolean isTouching = false;

    private Paint paint;
    private Point mCircularPoint; // 圆心

    private String hint; // 设置默认提示文字

    private int textColor, temperature = 23; // 初始温度
    private float textSize, textPointerSize;
    /**
     * Temperature reported when the pointer sits exactly at limitAngleMin.
     */
    public static final int INITNUM = 16;

    private int maxCircularRadius, minCircularRadius; // 圆环的外环半径和内环半径

    private Drawable pointerDrawable; // 指针特征

    /**
     * Fed every touch event before the switch in onTouchEvent, so it can time a long press.
     */
    private GestureDetectorCompat mGestureDetector;
    private GestureListenerImpl mGestureListener;

    public void setOnListener(OnListener onListener) {
        listener = onListener;
    }

    public interface OnListener { // 自定义回调 2个行为
        void OnClickListener(View view);

        boolean OnLongClickListener(View view);
    }

    public RadianSelfPointView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position in the CircularTouch array: 0 hint, 1 max limit, 2 min
        // limit, 3 pointer drawable, 4 text colour, 5 pointer text size, 6 text size, with the
        // given defaults when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularTouch);

        pointerDrawable = typedArray.getDrawable(3);
        limitAngleMax = typedArray.getInteger(1, -1);
        limitAngleMin = typedArray.getInteger(2, 361);
        textColor = typedArray.getColor(4, Color.BLACK);
        textPointerSize = typedArray.getDimension(5, 22);
        textSize = typedArray.getDimension(6, 18);
        hint = typedArray.getString(0);

        typedArray.recycle();

        paint = new Paint();

        paint.setAntiAlias(true);
        mGestureListener = new GestureListenerImpl();
        mGestureDetector = new GestureDetectorCompat(getContext(), mGestureListener);
        mGestureDetector.setIsLongpressEnabled(true);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GLog.v("LZP", "onSizeChanged:" + w + " " + h + " " + oldw + " " + oldh);

        // The circle is centred on the bottom edge, so only its upper half lies inside the view.
        mCircularPoint = new Point(w / 2, h);

        removeView(pointerView); // the pointer of the last size, if any, gives way to the new one
        pointerView = new ImageView(getContext()); // 加裁指针

        pointerViewWidth = pointerViewWidth(); // 指针宽度

        maxCircularRadius = w / 2; // 半径
        // The touchable ring is one pointer width thick, inside the outer radius.
        minCircularRadius = maxCircularRadius - pointerViewWidth; // 内圈限制，不能再向内了

        if (pointerDrawable != null) { // 如果有指针
            pointerView.setBackgroundDrawable(pointerDrawable);
        } else {
            pointerView.setBackgroundResource(R.drawable.zq_light_color_control);
        }

        // This point lies R - W/2 right of the centre at height R - W/2, where R is half the width
        // and W is the pointer width. For w 400, h 200 and W 40 it is (380,180) against centre
        // (200,200), which gives an angle offset of 6.
        matchLimitAngle(mCircularPoint, new Point(maxCircularRadius - pointerViewWidth / 2 + maxCircularRadius, maxCircularRadius - pointerViewWidth / 2));

        // 指针的初始位置
        if (location == null || location[0] == -1 || location[1] == -1) {
            // Starts the pointer at top centre on first layout or after an entry was set to -1;
            // otherwise the last dragged position is kept as is.
            location = new int[2];
            location[0] = mCircularPoint.x - pointerViewWidth / 2;
            location[1] = 0 + getPaddingTop();
        }

        AbsoluteLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, location[0], location[1]);
        pointerView.setLayoutParams(params);

        // A new pointer is created on every size change and replaces the one removed above.
        addView(pointerView); // 调用添加指针

        requestLayout(); // 重新布局
        invalidate(); // 重绘

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void matchLimitAngle(Point circularOriginate, Point topRightPoint) {
        int appliedAngle = pointerAngle; // the offset the limits took at the last size change (0 at first)
        // The previous offset is saved before this line, so the limits can be shifted by the
        // difference rather than the whole new value.
        pointerAngle = pointAngleCouvert(circularOriginate, topRightPoint);//数据修正
        Log.v("LZP", "pointerAngle:" + pointerAngle);
        // The offset and step size are applied only when both limits are in range (max >= 20 and
        // min <= 150). A later size change swaps the old offset for the new one, so the limits
        // stay the attribute values moved by the current offset.
        if (limitAngleMax < 20 || limitAngleMin > 150) {
            return;
        }

        // With attribute limits 30 and 150 and offset 6 this gives 36 and 144. The touch checks'
        // widened bounds, 36 - 6 and 144 + 6, then land back on 30 and 150.
        limitAngleMax += pointerAngle - appliedAngle;
        limitAngleMin -= pointerAngle - appliedAngle;

        // Degrees of allowed arc per calibration step. The touch checks accept angles only from
        // limitAngleMax up to limitAngleMin (each widened by pointerAngle), so the arc runs from
        // max up to min: max 30 and min 150 give (150 - 30) / 14, about 8.6.
        averageAngle = (float) (limitAngleMin - limitAngleMax) / CALIBRATION;
    }

    /**
     * Gives the angle in whole degrees counterclockwise on screen from the right: up is 90, left
     * is 180, and right of the centre at the same height is 360, not 0.
     */
    private int pointAngleCouvert(Point circularOriginate, Point point) {
        return MathUtilsGetAngleCouvert(MathUtilsGetRadian(circularOriginate, point));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int distance = MathUtilsGetLength(mCircularPoint.x, mCircularPoint.y, event.getX(), event.getY());

        // Every callback of the listener below returns false, so events go on to the switch.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The ring band is inclusive here. Returning false on a down means this view gets
                // none of the gesture's later events.
                if (distance > maxCircularRadius || distance < minCircularRadius) {
                    return false;
                }

                int  tagData = 0;
                int angle = pointAngleCouvert(mCircularPoint, new Point((int) x, (int) y));

                // Touches outside limitAngleMax - pointerAngle .. limitAngleMin + pointerAngle are
                // refused before any tag is sent.
                if (angle > limitAngleMin + pointerAngle || angle < limitAngleMax - pointerAngle) {
                    GLog.v("LZP", "点到禁区内");
                    return false;
                }

                isTouching = true;
                if (angle <= limitAngleMax - pointerAngle || angle >= limitAngleMin + pointerAngle) {

                } else {

                    // Step index in 4-degree steps from the lower widened bound: with bound 30 and
                    // angle 60, (60 - 30) / 4 = 7.
                    tagData = (angle - (limitAngleMax - pointerAngle)) / 4;
                    if (listener != null) {
                        pointerView.setTag("" + tagData);
                        listener.OnClickListener(pointerView);
                    }

                }

                // The pointer and temperature update even when the angle sits exactly on a bound
                // and no tag was sent.
                drawPointerView((int) x, (int) y);
                break;

            case MotionEvent.ACTION_MOVE:
                // Without an accepted down there is no drag to follow, but the event is still
                // consumed.
                if (!isTouching) {
                    return true;
                }

                tagData = 0;
                angle = pointAngleCouvert(mCircularPoint, new Point((int) x, (int) y));

                // No early return here: an out-of-range angle sends no tag, and drawPointerView
                // then ignores it.
                if (angle <= limitAngleMax - pointerAngle || angle >= limitAngleMin + pointerAngle) {
                } else {
                    tagData = (angle - (limitAngleMax - pointerAngle)) / 4;
                    if (listener != null) {
                        pointerView.setTag("" + tagData);
                        listener.OnClickListener(pointerView);
                    }
                }

                drawPointerView((int) x, (int) y);

                break;

            case MotionEvent.ACTION_UP:
                // The lift point is drawn once more so the pointer ends where the finger left.
                if (isTouching) {
                    drawPointerView((int) x, (int) y);
                    if (listener != null && isOnLong) {
                    }
                }
                // Both flags are cleared at every lift so the next gesture starts fresh.
                isTouching = false;
                isOnLong = false;
                break;

            default:
                break;
        }

        return true;

    }

    /**
     * Set by onLongPress inside the ring, cleared on ACTION_UP.
     */
    private boolean isOnLong = false;

    private final class GestureListenerImpl implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Unlike ACTION_DOWN, the band check here is strict, so a press exactly on either
            // radius fires no long click.
            int distance = MathUtilsGetLength(mCircularPoint.x, mCircularPoint.y, e.getX(), e.getY());

            if (distance < maxCircularRadius && distance > minCircularRadius && listener != null) {
                isOnLong = true;
                // Sends the temperature from the last drawPointerView, or from setTemperature, or
                // the initial 23.
                pointerView.setTag("" + temperature);
                listener.OnLongClickListener(pointerView);
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

    }

    /**
     * Number of steps across the allowed arc, so temperatures run from INITNUM up to about INITNUM
     * + 14.
     */
    public static final int CALIBRATION = 14;

    /**
     * Larger angles give lower temperatures. With limits 36 and 144, averageAngle is 108 / 14 ≈
     * 7.71, and angle 100 gives (144 - 100) / 7.71 + 16 ≈ 21.7, truncated to 21.
     */
    private void calculateTemperature(int angle) {
        int jaggedAngle = 0;
        if (angle <= limitAngleMin) {
            jaggedAngle = limitAngleMin - angle;
        } else if (angle >= limitAngleMax) {
            jaggedAngle = (360 - angle) + limitAngleMin;
        }

        temperature = (int) ((float) jaggedAngle / averageAngle + INITNUM);
    }

    /**
     * A drawable with no intrinsic size reports -1 here. The default image is decoded only to read
     * its width and is recycled at once.
     */
    private int pointerViewWidth() {
        int width;

        if (pointerDrawable != null) {
            width = pointerDrawable.getIntrinsicWidth();
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_light_color_control);
            width = bitmap.getWidth();

            bitmap.recycle();
        }

        return width;
    }

    /**
     * Only stores the value; the pointer does not move, and the next drawPointerView overwrites
     * it.
     */
    public void setTemperature(int num) {
        temperature = num;
    }

    public int getTemperature() {
        return temperature;
    }

    /**
     * Message 1 puts the pointer at 150 degrees and message 2 at 30. It needs onSizeChanged to
     * have run first, since the handler uses the centre and the pointer view.
     */
    public void setLocation(Boolean onInfrareds) {
        GLog.v("LZP", "setLocation");
        mHandler.sendEmptyMessage(onInfrareds ? 1 : 2);
    }

    /**
     * Returns the live array that drawPointerView keeps rewriting, not a snapshot.
     */
    public int[] getLocation() {
        return location;
    }

    private void drawPointerView(int x, int y) {
        Point currentDrawPoint = new Point(x, y);

        int currentAngle = pointAngleCouvert(mCircularPoint, currentDrawPoint);

        Log.v("LZP", "angle:" + currentAngle + " limitAngleMin:" + limitAngleMin + " pointerAngle:" + pointerAngle + " limitAngleMax:" + limitAngleMax + " x:" + x + " y:" + y);

        // Uses the same widened range as the touch checks, so any position it accepts lies within
        // the attribute limits.
        if (currentAngle > limitAngleMin + pointerAngle || currentAngle < limitAngleMax - pointerAngle) {
            GLog.v("LZP", "Useless");
            return;
        }

        int space = pointerViewWidth / 2;
        if (currentAngle > limitAngleMin + pointerAngle && currentAngle <= limitAngleMin + pointerAngle + pointerAngle) {
            GLog.v("LZP", "1111");

            int a = (int) ((maxCircularRadius - space) * Math.cos(((double) limitAngleMin - 180) / 180 * Math.PI));    // *Math.cos常数是指针半径
            int b = (int) ((maxCircularRadius - space) * Math.sin(((double) limitAngleMin - 180) / 180 * Math.PI));    // *Math.sin常数是指针半径

            currentDrawPoint.x = mCircularPoint.x - a;
            currentDrawPoint.y = mCircularPoint.y + b;

            currentAngle = limitAngleMin;
        } else if (currentAngle < limitAngleMax - pointerAngle && currentAngle >= limitAngleMax - pointerAngle - pointerAngle) {
            GLog.v("LZP", "2222");

            int a = (int) ((maxCircularRadius - space) * Math.cos(((double) limitAngleMax - 270) / 180 * Math.PI));
            int b = (int) ((maxCircularRadius - space) * Math.sin(((double) limitAngleMax - 270) / 180 * Math.PI));

            currentDrawPoint.x = mCircularPoint.x + b;
            currentDrawPoint.y = mCircularPoint.y + a;

            currentAngle = limitAngleMax;
        }

        // The temperature follows the angle before the pointer is placed.
        calculateTemperature(currentAngle);

        // Projects the touch onto the circle of radius R - W/2, the middle of the ring, along the
        // same direction from the centre.
        Point rightPoint = MathUtilsGetBorderPoint(mCircularPoint, currentDrawPoint, maxCircularRadius - space);

        AbsoluteLayout.LayoutParams params = (LayoutParams) pointerView.getLayoutParams();
        // Both axes are shifted by half the pointer width so the image's centre lands on that
        // circle.
        params.x = rightPoint.x - space;
        params.y = rightPoint.y - space;
        pointerView.setLayoutParams(params);

        // 保存指针位置
        location[0] = params.x;
        location[1] = params.y;
        invalidate();
    }

    /**
     * The distance is truncated to an int, so 9.9 counts as 9 in the ring checks.
     */
    public static int MathUtilsGetLength(float startX, float startY, float stopX, float stopY) {
        return (int) Math.sqrt(Math.pow(startX - stopX, 2) + Math.pow(startY - stopY, 2));
    }

    /**
     * length cos and length sin are each truncated toward zero before being added to the origin.
     */
    public static Point MathUtilsGetBorderPoint(Point origin, Point current, int length) {
        double angle = MathUtilsGetRadian(origin, current);
        return new Point(origin.x + (int) (Math.cos(angle) * length), origin.y + (int) (length * Math.sin(angle)));
    }

    /** 获取弧度 startPoint 为圆心 labelPoint 为标记的点 **/
    public static float MathUtilsGetRadian(Point startPoint, Point labelPoint) {
        // acos gives 0..π; the sign is flipped for points above the centre, so up comes out
        // negative. A point on the centre divides by zero and yields NaN.
        float a = labelPoint.x - startPoint.x;
        float b = labelPoint.y - startPoint.y;
        float c = (float) Math.sqrt(a * a + b * b);
        float cos = a / c;
        return (float) Math.acos(cos) * (labelPoint.y < startPoint.y ? -1 : 1);
    }

    /** 弧度转角度 **/
    public static int MathUtilsGetAngleCouvert(float radian) {
        // Above-centre results are negated, for example -90 gives 90; others give 360 - result, so
        // 30 below the horizontal gives 330. A NaN rounds to 0 and becomes 360.
        int result = (int) Math.round(radian / Math.PI * 180);
        return result < 0 ? -result : 180 + (180 - result);
    }

    /**
     * Created during construction, so it runs its messages on the thread that built the view.
     */
    Handler mHandler = new Handler() { // 模拟控制内部指针

        @Override
        public void handleMessage(Message msg) {
            GLog.v("LZP", "invalidate");
            int[] location;
            switch (msg.what) {
                case 1:
                    location = new int[2];
                    // Up-left of the centre at 30 degrees above the horizontal, which is angle
                    // 150, on the inner radius; drawPointerView then moves it onto the ring.
                    location[0] = (int) (mCircularPoint.x - minCircularRadius * 0.87);//余弦cos(30°)=根号3/2
                    location[1] = (int) (mCircularPoint.y - minCircularRadius * 0.5);//正弦sin(30°)=1/2
                    drawPointerView(location[0], location[1]);
                    break;
                case 2:
                    location = new int[2];
                    // Mirror of case 1: up-right, angle 30.
                    location[0] = (int) (mCircularPoint.x + minCircularRadius * 0.87);
                    location[1] = (int) (mCircularPoint.y - minCircularRadius * 0.5);
                    drawPointerView(location[0], location[1]);
                    break;
                default:
                    break;
            }
        }

    };

}
