/*
 * Draws a cached bitmap warped through a drawBitmapMesh grid whose lower edge follows a vertical
 * position, touchY, so the image behaves like a curtain the user can drag between MIN_LOCATION and
 * the measured height. A touch that starts above the current edge drags it. Other touches go to
 * CurtainViewInterface.returnLocation, and setLocation(int, MotionEvent) applies the same drag
 * rules to events relayed from elsewhere. On release, a fast fling snaps the curtain fully open or
 * closed on a background thread; otherwise the position is reported as a percentage through
 * returnTouchResult. setLocation(int) animates to a percentage with a Timer task. delayRunnable
 * eases delayOffsetY toward touchY so the mesh bulges while the edge moves.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class CurtainRoolTouchView extends View {
    /**
     * Kept to look up the bitmap in LruCacheManager on every draw and on attach.
     */
    private Context context;
    private int touchX;
    private Paint paint;
    private int centerX, centerY;
    /**
     * Lowest edge position in pixels. It is read in dp from attribute index 1 and converted in the
     * constructor.
     */
    private int MIN_LOCATION;
    /**
     * Percentage passed to setLocation(int) before the view had a height. -1 means nothing is
     * pending. onMeasure replays it.
     */
    private int unplacedPercent = -1;
    /**
     * Committed edge position in pixels. Drags, snaps and MyTimerTask update it, and touchY
     * follows it.
     */
    private int currentLocation;
    private int resourceId;
    /**
     * 是否是api11 以上
     */
    private boolean newApiFlag;
    /**
     * 最大alpha
     */
    private int maxAlpha = 255;
    /**
     * 插值器 加速的效果
     */
    private AccelerateInterpolator interpolator;
    /**
     * 位图数据
     */
    private float[] verts;
    /**
     * 位图数据
     */
    private int[] colors;
    /**
     * Used only below API 11: a working copy of the bitmap with the sine gradient drawn over it,
     * meshed instead of the bitmap itself.
     */
    private Bitmap shadowMask;
    /**
     * 横向显示有多少
     */
    private int bitmapWidth = 5;
    /**
     * 纵向显示有多少
     */
    private int bitmapHeight = 50;
    /**
     * height is 1.5 times the measured height, so (int) (height / 1.5) used throughout is the
     * measured height and the fully open position.
     */
    private int width, height;
    private int touchY;
    /**
     * Serves as the unit for computeCurrentVelocity (pixels per 1000 ms) and as the fling
     * threshold of 1000 pixels per second.
     */
    private static final int SNAP_VELOCITY = 1000;
    private static final int insDistance = 30;
    private boolean isSetAlpha = false;
    private Shader maskShader;
    private Canvas maskCanvas;
    /**
     * True while a gesture that began above the edge is being handled as a drag of this view.
     */
    private boolean isPressUseLess = false;
    /**
     * Y of the previous drag event. Each move adds the difference from it to currentLocation.
     */
    private int perTouchLocation = 0;
    Runnable touchYMinus;
    Runnable touchYPlus;
    private VelocityTracker mVelocityTracker;
    private Timer timer;
    private MyTimerTask timerTask;
    /**
     * While true, setLocation(int) starts no animation, so a drag or snap is not overridden.
     */
    private boolean viewIsMoving = false;
    private CurtainViewInterface curtainViewInterface;

    /**
     * Lagging copy of touchY. The gap touchY - delayOffsetY sets how deep the mesh bulges.
     */
    private int delayOffsetY;
    private Handler handler = new Handler();
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            // Halves the gap each 20 ms tick. For example, with touchY 200 and delayOffsetY 100,
            // it goes to 150, then 175, then 187. The float result is truncated back to int by the
            // compound assignment.
            delayOffsetY += (touchY - delayOffsetY) * 0.5f;
            // Reposts itself while the view is attached. onDetachedFromWindow removes it and
            // onAttachedToWindow posts it again.
            handler.postDelayed(this, 20);
            invalidate();
        }
    };

    public CurtainViewInterface getCurtainViewInterface() {
        return curtainViewInterface;
    }

    public void setCurtainViewInterface(
            CurtainViewInterface curtainViewInterface) {
        this.curtainViewInterface = curtainViewInterface;
    }

    @SuppressLint("NewApi")
    public CurtainRoolTouchView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CurtainPullView);
        // Styleable index 1 is the minimum position in dp, index 2 the alpha flag, and index 0 the
        // bitmap resource.
        MIN_LOCATION = (int) a.getInteger(1, 0);
        isSetAlpha = a.getBoolean(2, false);
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to nearest. For example, 20 dp at density 2 becomes
        // (int) 40.5 = 40.
        MIN_LOCATION = (int) (MIN_LOCATION * scale + 0.5f);
        currentLocation = MIN_LOCATION;
        resourceId = a.getResourceId(0, R.drawable.sha);
        // The bitmap comes from the shared cache keyed by the resource id as a string. The
        // constructor reads it only for the pre-API-11 mask.
        Bitmap bitmap = LruCacheManager.getInstance(context).get(
                "" + resourceId);
        touchY = MIN_LOCATION;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Run on a new thread after an upward fling. It steps touchY down one pixel at a time to
        // MIN_LOCATION, requesting a redraw each step through the thread-safe postInvalidate.
        touchYMinus = new Runnable() {
            @Override
            public void run() {
                viewIsMoving = true;
                while (touchY > MIN_LOCATION) {
                    touchY -= 1;
                    postInvalidate();
                }
                viewIsMoving = false;
            }
        };

        touchYPlus = new Runnable() {
            @Override
            public void run() {
                // Target is the measured height, the same fully open position used by drag
                // clamping.
                int targetLocation = (int) (height / 1.5);
                viewIsMoving = true;
                while (touchY < targetLocation) {
                    touchY += 1;
                    postInvalidate();
                }
                viewIsMoving = false;
            }
        };

        // Starts the easing loop. onAttachedToWindow removes and reposts it, so only one copy
        // repeats.
        handler.post(delayRunnable);

        newApiFlag = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? true
                : false;

        interpolator = new AccelerateInterpolator();

        // A 5 by 50 cell mesh has 6 * 51 = 306 vertices, which needs 612 x/y floats and 306
        // colors.
        verts = new float[(bitmapWidth + 1) * (bitmapHeight + 1) * 2];
        colors = new int[(bitmapWidth + 1) * (bitmapHeight + 1)];

        // Below API 11 the mesh is drawn without per-vertex colors, so shading comes from a
        // repeating gradient painted onto shadowMask instead.
        if (!newApiFlag) {
            shadowMask = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(shadowMask);

            float shaderScale = 6.28f;
            // The bitmap height divided by 50 uses integer division. For example, a 500 px bitmap
            // gives 10 * 6.28 = 62.8 per gradient period.
            float shaderSize = (bitmap.getHeight() / bitmapHeight) * shaderScale;
            // This is the remainder of the bitmap height over one period: 500 - 7 * 62.8 = 60.4,
            // so the repeating bands align with the bitmap's bottom.
            float shaderOffset = (float) ((bitmap.getHeight() / shaderSize - Math
                    .floor(bitmap.getHeight() / shaderSize)) * shaderSize);

            // Colors per period, forced odd so there is a middle stop. In the example, 62.8 / 10 =
            // 6 becomes 7.
            int shaderColorCount = (int) (shaderSize / (bitmap.getHeight() / bitmapHeight));
            if (shaderColorCount % 2 == 0) {
                shaderColorCount += 1;
            }

            int[] colors = new int[shaderColorCount];
            float[] positions = new float[shaderColorCount];
            float dx = 1.0f / (float) shaderColorCount;
            double sine = 0;

            int halfCount = (int) Math.floor((float) shaderColorCount / 2f);
            // With 7 colors, halfCount is 3 and colorStep is 255 / 2 = 127. The division needs
            // halfCount above 1.
            int colorStep = maxAlpha / (halfCount - 1);
            for (int i = -halfCount; i < (halfCount + 1); i++) {
                // Stops run from i = -halfCount to halfCount. The alpha follows sin(pi *
                // (halfCount - |i|) / count), highest at the middle. For example, i = 0 gives
                // sin(3/7 pi) * 127, about 124.
                float delta = ((float) halfCount - Math.abs(i))
                        / (float) shaderColorCount;
                sine = Math.sin(delta * 3.14f);
                // Only the alpha byte is set, so each stop is black with varying transparency.
                colors[i + halfCount] = (int) (colorStep * sine) << 24;
                positions[i + halfCount] = (i + halfCount) * dx;
            }

            // REPEAT tiles this vertical band over the whole mask, producing dark stripes one
            // period apart.
            maskShader = new LinearGradient(0, shaderOffset, 0, shaderSize
                    + shaderOffset, colors, positions, Shader.TileMode.REPEAT);
            paint.setShader(maskShader);
        }
    }

    public CurtainRoolTouchView(Context context) {
        this(context, null);
    }

    public CurtainRoolTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Enlarging the height lets the mesh math treat the measured height as two thirds of the
        // full range.
        height = (int) (MeasureSpec.getSize(heightMeasureSpec) * 1.5);
        centerX = width / 2;
        centerY = height / 2;
        // Applies a percentage that arrived before measurement, once a height exists.
        if (unplacedPercent >= 0 && height > 0) {
            setLocation(unplacedPercent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // startStatus(false) at the start of a gesture and startStatus(true) on release
                // bracket every gesture this view receives.
                if (curtainViewInterface != null)
                    curtainViewInterface.startStatus(false);
                // A drag starts only between the top and the current edge. Touches below the edge
                // are passed on to the interface.
                if ((int) event.getY() < currentLocation
                        && (int) event.getY() > 0) {
                    viewIsMoving = true;
                    perTouchLocation = (int) event.getY();
                    isPressUseLess = true;
                    // Stops any setLocation animation so it does not fight the finger. isCancle
                    // also ends the loop if the task is already running.
                    if (timerTask != null) {
                        timerTask.isCancle = true;
                        timerTask.cancel();
                        timerTask = null;
                    }
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    }
                } else {
                    if (curtainViewInterface != null)
                        curtainViewInterface.returnLocation(
                                (int) event.getY(), event);
                    isPressUseLess = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    // Clamps the new position to the lower bound. In this branch the reference
                    // resets to MIN_LOCATION rather than to the finger's Y.
                    if ((currentLocation + ((int) event.getY() - perTouchLocation)) < MIN_LOCATION) {
                        currentLocation = MIN_LOCATION;
                        touchY = currentLocation;
                        touchX = (int) event.getX();
                        perTouchLocation = currentLocation;
                    } else if (currentLocation
                            + ((int) event.getY() - perTouchLocation) > (int) (height / 1.5)) {
                        currentLocation = (int) (height / 1.5);
                        touchY = currentLocation;
                        touchX = (int) event.getX();
                        perTouchLocation = (int) event.getY();
                    } else {
                        // Applies the finger's movement since the last event. For example,
                        // currentLocation 100, previous Y 150 and new Y 130 give 80.
                        touchY = currentLocation
                                + ((int) event.getY() - perTouchLocation);
                        touchX = (int) event.getX();
                        currentLocation = touchY;
                        perTouchLocation = (int) event.getY();
                    }
                } else {
                    if (curtainViewInterface != null)
                        curtainViewInterface.returnLocation(
                                (int) event.getY(), event);
                }
                break;
            case MotionEvent.ACTION_UP:
                viewIsMoving = false;
                if (isPressUseLess) {
                    int velocityY = 0;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
                        velocityY = (int) mVelocityTracker.getYVelocity();
                    }
                    // A negative velocity is an upward fling: close to MIN_LOCATION and report 0.
                    // The second argument, 0, marks results from this view's own touches.
                    if (velocityY < -SNAP_VELOCITY) {
                        currentLocation = MIN_LOCATION;
                        perTouchLocation = currentLocation;
                        touchX = (int) event.getX();
                        new Thread(touchYMinus).start();
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(0, 0);
                    } else if (velocityY > SNAP_VELOCITY) {
                        currentLocation = (int) (height / 1.5);
                        perTouchLocation = currentLocation;
                        touchX = (int) event.getX();
                        new Thread(touchYPlus).start();
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(100, 0);
                    } else {
                        // A slow release reports the edge as a percentage of the measured height.
                        // For example, 300 of 400 gives 75.
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(
                                    currentLocation * 100
                                            / (int) (height / 1.5), 0);
                    }
                    isPressUseLess = false;
                } else {
                    if (curtainViewInterface != null)
                        curtainViewInterface.returnLocation(
                                (int) event.getY(), event);
                }
                // The tracker is released after every ACTION_UP, so the next ACTION_DOWN obtains a
                // new one.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                if (curtainViewInterface != null)
                    curtainViewInterface.startStatus(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel passes the action constant instead of the event to returnLocation.
                if (curtainViewInterface != null)
                    curtainViewInterface.returnLocation((int) event.getY(),
                            MotionEvent.ACTION_CANCEL);
                isPressUseLess = false;
                viewIsMoving = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bitmap is fetched from the cache on every frame rather than held by the view.
        Bitmap bitmap = LruCacheManager.getInstance(context).get(
                "" + resourceId);
        int max_alpha = 0;
        int index = 0;
        float touchPullY = touchY;
        float touchPullX = touchX;
        for (int i = 0; i <= bitmapHeight; i++) {
            // Distance from touchX to the farther side. It normalises each column's horizontal
            // distance into 0..1.
            float maxX = touchX > (width - touchX) ? touchX : (width - touchX);
            float maxY = touchPullY / height;
            for (int j = 0; j <= bitmapWidth; j++) {
                // Column x positions use integer width / 5. mYpY becomes the column's normalised
                // distance from the touch.
                float mYpY = width / bitmapWidth * j;
                mYpY = Math.abs(mYpY - (touchPullX ));
                mYpY = mYpY / maxX;
                // AccelerateInterpolator squares the distance, so columns far from the touch lift
                // most. For example, with touchX 0 and width 500, column 5 lifts by the full lag
                // and column 0 not at all.
                float indent = interpolator.getInterpolation(mYpY)
                        * (touchY - delayOffsetY);

                // height * maxY equals touchY. Row i sits i/50 of the way down to touchY minus the
                // column's indent, so the bottom row forms the bulging edge.
                verts[index * 2 + 1] = (height * maxY - indent) / bitmapHeight * i;

                // Ripple amplitude shrinks as the curtain lowers. At touchY 0 it is 10 px; at
                // touchY equal to height it is 0.
                float sinMax = 10 * (1 - maxY);
                // sin(i) changes from row to row, so rows get different widths and give a folded
                // look.
                float sinValue = sinMax
                        * (float) Math.sin((double) (i * 2 * 0.5f));

                // Each row is narrowed by between 0 and 2 * sinMax and kept centred by offsetting
                // half of the narrowing.
                float curveWidth = width - (sinValue + sinMax);
                verts[index * 2 + 0] = (width - curveWidth) / 2 + curveWidth
                        / bitmapWidth * j;

                int colorX = (int) verts[index * 2 + 0];
                int colorY = (int) verts[index * 2 + 1];
                if (colorX < 0) {
                    colorX = 0;
                }
                if (colorY < 0) {
                    colorY = 0;
                }
                if (colorX > bitmap.getWidth()) {
                    colorX = bitmap.getWidth();
                }
                if (colorY > bitmap.getHeight()) {
                    colorY = bitmap.getHeight();
                }

                // Narrower rows are darker. For example, a 20 px narrowing gives 255 - 40 = 215.
                int alpha = 255 - (int) (width - curveWidth) * 2;
                if (alpha < 255) {
                    max_alpha = 255 - alpha;
                    max_alpha = (int) (max_alpha / (float) 120 * maxAlpha) * 4;
                }
                if (newApiFlag) {
                    int grey = alpha;
                    if (grey < 0) {
                        grey = 0;
                    }
                    if (grey > 255) {
                        grey = 255;
                    }
                    // Packs the clamped level into an opaque grey. drawBitmapMesh multiplies each
                    // vertex color with the bitmap, shading the folds.
                    grey = 0xff000000 | (grey << 16) | (grey << 8) | grey;
                    colors[index] = grey;
                }
                index += 1;
            }
        }

        if (!newApiFlag) {
            // Redraws the pristine bitmap onto the mask first, so the faint gradient pass at alpha
            // 16 does not build up across frames.
            maskCanvas.drawBitmap(bitmap, 0, 0, null);
            paint.setAlpha(16);
            maskCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    paint);
            // isSetAlpha draws the mesh at alpha 208 through a separate paint, leaving the shader
            // paint unchanged.
            if (isSetAlpha) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(208);
                canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight,
                        verts, 0, null, 0, paint);
                paint = null;
            } else {
                canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight,
                        verts, 0, null, 0, null);
            }
        } else {
            if (isSetAlpha) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(208);
                canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts,
                        0, colors, 0, paint);
                paint = null;
            } else {
                canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts,
                        0, colors, 0, null);
            }
        }
    }

    /**
     * Applies the drag rules to a Y position relayed by another component. It uses the event only
     * for X, velocity and the action. It forwards nothing, does not set viewIsMoving, and reports
     * results with 1 as the second argument.
     */
    public void setLocation(int location, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (location < currentLocation && location > 0) {
                    perTouchLocation = location;
                    isPressUseLess = true;
                    if (timerTask != null) {
                        timerTask.isCancle = true;
                        timerTask.cancel();
                        timerTask = null;
                    }
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    }
                } else {
                    isPressUseLess = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    if ((currentLocation + (location - perTouchLocation)) < MIN_LOCATION) {
                        currentLocation = MIN_LOCATION;
                        touchY = currentLocation;
                        touchX = (int) event.getX();
                        perTouchLocation = currentLocation;
                    } else if (currentLocation + (location - perTouchLocation) > (int) (height / 1.5)) {
                        currentLocation = (int) (height / 1.5);
                        touchY = currentLocation;
                        touchX = (int) event.getX();
                        perTouchLocation = location;
                    } else {
                        touchY = currentLocation + (location - perTouchLocation);
                        touchX = (int) event.getX();
                        currentLocation = touchY;
                        perTouchLocation = location;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPressUseLess) {
                    int velocityY = 0;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
                        velocityY = (int) mVelocityTracker.getYVelocity();
                    }
                    if (velocityY < -SNAP_VELOCITY) {
                        currentLocation = MIN_LOCATION;
                        touchX = (int) event.getX();
                        new Thread(touchYMinus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(0, 1);
                    } else if (velocityY > SNAP_VELOCITY) {
                        currentLocation = (int) (height / 1.5);
                        touchX = (int) event.getX();
                        new Thread(touchYPlus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(100, 1);
                    } else {
                        if (curtainViewInterface != null)
                            curtainViewInterface
                                    .returnTouchResult(
                                            currentLocation
                                                    * 100
                                                    / (int) (height / 1.5),
                                            1);
                    }
                    isPressUseLess = false;
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // postInvalidate allows this to be called from a thread other than the UI thread.
        postInvalidate();
    }

    private MyTimerTask createTimerTask(int location) {
        return new MyTimerTask(location);
    }

    /**
     * Animates the edge to a percentage of the measured height unless a drag or snap is in
     * progress.
     */
    public void setLocation(int location) {
        // a position reported before the view is measured is placed once it is
        unplacedPercent = height == 0 ? location : -1;
        // Integer arithmetic: 50 with a measured height of 400 gives 200. Before measurement the
        // result is 0, which is clamped to MIN_LOCATION.
        int locationTemp = (location) * (int) (height / 1.5) / 100;
        if (locationTemp < MIN_LOCATION) {
            locationTemp = MIN_LOCATION;
        }
        if (!viewIsMoving) {
            // Replaces any running animation. The flag is set because TimerTask.cancel does not
            // stop a run already in progress.
            if (timerTask != null) {
                timerTask.isCancle = true;
                timerTask.cancel();
                timerTask = null;
            }
            if (timer == null) {
                // A daemon Timer, created lazily and reused for later calls.
                timer = new Timer(true);
            }
            if (timer != null && timerTask == null) {
                timerTask = createTimerTask(locationTemp);
                // Starts after 100 ms and repeats every 1 ms. Each run returns immediately once
                // currentLocation equals the target.
                timer.schedule(timerTask, 100, 1);
            }
        }
        GLog.v("LZP", "currentLocation:" + currentLocation
                + " locationTemp:" + locationTemp);
    }

    /**
     * Moves the edge toward a fixed target 5 px per 20 ms on the Timer thread. It clamps the last
     * step so the target is hit exactly, and stops early when isCancle is set.
     */
    private class MyTimerTask extends TimerTask {
        private int location;
        public boolean isCancle = false;

        public MyTimerTask(int location) {
            this.location = location;
        }

        @Override
        public void run() {
            while (currentLocation < location && !isCancle) {
                currentLocation += 5;
                if (currentLocation > location) {
                    currentLocation = location;
                }

                touchY = currentLocation;
                // Anchoring X at the left edge makes any bulge rise toward the right side during
                // programmatic moves.
                touchX = 0;
                postInvalidate();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (currentLocation > location && !isCancle) {
                currentLocation -= 5;
                if (currentLocation < location) {
                    currentLocation = location;
                }

                touchY = currentLocation;
                touchX = 0;
                postInvalidate();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

 
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the mask that onDetachedFromWindow recycles, so a reattached view below API 11
        // can draw again.
        if (!newApiFlag && shadowMask == null) {
            Bitmap bitmap = LruCacheManager.getInstance(context).get(
                    "" + resourceId);
            shadowMask = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(shadowMask);
        }
        // Removing before posting keeps a single easing loop when the view is attached more than
        // once.
        handler.removeCallbacks(delayRunnable);
        handler.post(delayRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.v("LZP", "onDetachedFromWindow");
        // Stops any running animation, then releases the bitmap mask and velocity tracker.
        if (timerTask != null) {
            timerTask.isCancle = true;
            timerTask.cancel();
            timerTask = null;
        }
        timer = null;
        if (shadowMask != null) {
            shadowMask.recycle();
            shadowMask = null;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        // Stops the easing loop that delayRunnable reposts for itself.
        handler.removeCallbacks(delayRunnable);
    }
}
