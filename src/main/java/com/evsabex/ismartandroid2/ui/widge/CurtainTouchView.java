/*
 * Draws a bitmap as a pleated curtain that a horizontal drag opens or closes, and reports the
 * final edge as a percentage through CurtainViewInterface. The constructor loads the bitmap from
 * LruCacheManager and starts a 50 ms loop that moves delayOffsetX toward touchX. onDraw folds the
 * bitmap into a mesh whose right edge is at touchX, and rows away from the touch lag by the gap
 * between those two values. Input arrives through onTouchEvent or setLocation(int, MotionEvent),
 * and setLocation(int) animates toward a percentage on a Timer thread. Positions scale from the
 * width set in onMeasure.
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

public class CurtainTouchView extends View {

    /**
     * Used only below API 18: a repeating stripe gradient painted over a copy of the bitmap, in
     * place of the per-vertex colors used on newer versions.
     */
    private Shader maskShader;
    private int resourceId;
    /**
     * Upper alpha for the stripes, also the scale for shadowAlpha in onDraw.
     */
    private int maxAlpha = 255;
    /**
     * Mesh divisions are 40 columns by 5 rows, so verts holds 41 × 6 vertices as x,y pairs (492
     * floats) and colors holds one entry per vertex (246).
     */
    private int bitmapWidth = 40;
    private int bitmapHeight = 5;
    private float[] verts;
    private AccelerateInterpolator interpolator;
    private int centerX;
    private int centerY;
    private int colors[];
    /**
     * Copy of the curtain bitmap with the stripe gradient drawn over it each frame; created only
     * below API 18.
     */
    private Bitmap shadowMask;
    private Canvas maskCanvas;
    private Paint paint;
    private int width;
    private int height;
    /**
     * Vertical touch position; rows farther from it skew more in onDraw. Timer steps reset it to
     * 0, so the skew pivots on the top edge.
     */
    private int touchY;
    /**
     * True while a drag that began on the curtain (x between 0 and currentLocation) is under way;
     * it gates the MOVE and UP handling.
     */
    private boolean isPressUseLess = false;
    /**
     * Last x seen in a drag; each MOVE adds the change from it to currentLocation.
     */
    private int perTouchLocation = 0;
    private boolean isSetAlpha = false;
    /**
     * Set during a drag or a snap animation; while it is true, setLocation(int) starts no new
     * animation.
     */
    private boolean viewIsMoving = false;
    /**
     * Fling threshold in pixels per second, matching computeCurrentVelocity(1000).
     */
    private static final int SNAP_VELOCITY = 1000;
    private VelocityTracker mVelocityTracker;

    /**
     * Trailing copy of touchX; touchX minus this value is the skew given to rows away from the
     * touch.
     */
    private int delayOffsetX;
    /**
     * Committed edge in pixels, from MIN_LOCATION to width / 1.5; reported percentages are
     * computed from it.
     */
    private int currentLocation;
    private Context context;
    private MyTimerTask timerTask;
    private Timer timer;

    /**
     * Smallest edge in pixels, converted from the dp attribute with rounding; e.g. 20 dp at
     * density 2 gives (int) 40.5 = 40.
     */
    private int MIN_LOCATION;
    /**
     * Percentage waiting for the first measure, or -1 when none is pending.
     */
    private int unplacedPercent = -1;
    private static final int insDistance = 30;


    @SuppressLint("NewApi")
    public CurtainTouchView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Attribute indices: 0 is the curtain drawable, 1 the minimum distance in dp, 2 whether to
        // draw at reduced alpha.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurtainPullView);
        int mindstance = a.getInteger(1, 0);
        isSetAlpha = a.getBoolean(2, false);
        float scale = context.getResources().getDisplayMetrics().density;
        MIN_LOCATION = (int) (mindstance * scale + 0.5f);
        currentLocation = MIN_LOCATION;
        resourceId = a.getResourceId(0, R.drawable.sha);
        // Needed here only below API 18, to size the mask; onDraw fetches the bitmap from the
        // cache again each frame.
        Bitmap bitmap = LruCacheManager.getInstance(context).get(resourceId + "");
        touchX = MIN_LOCATION;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts the easing loop, which runs until onDetachedFromWindow removes it.
        handler.post(delayRunnable);
        // From API 18 the mesh is drawn with a per-vertex colors array; older versions use the
        // stripe mask built below.
        newApiFlag = Build.VERSION.SDK_INT >= 18;
        interpolator = new AccelerateInterpolator();
        verts = new float[(bitmapWidth + 1) * (bitmapHeight + 1) * 2];
        colors = new int[(bitmapWidth + 1) * (bitmapHeight + 1)];
        if (!newApiFlag) {
            shadowMask = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(shadowMask);
            // Stripe period is the integer column width times 6.28; a 400 px bitmap gives 10 px
            // columns and a 62.8 px period.
            float frequency = (bitmap.getWidth() / bitmapWidth) * 6.28f;
            // Period over column width is about 6.28, which truncates to 6 and is bumped to 7, so
            // the stops have a single centre.
            int maskPointCount = (int) (frequency / (bitmap.getWidth() / bitmapWidth));
            if (maskPointCount % 2 == 0) {
                maskPointCount++;
            }
            // Fractional part of width / period, scaled back to pixels, shifts the gradient start;
            // for 400 px, 400 / 62.8 ≈ 6.37, so the offset is about 0.37 × 62.8 ≈ 23 px.
            float offset = (float) ((bitmap.getWidth() / frequency - Math.floor(bitmap.getWidth() / frequency)) * frequency);
            int[] maskArray = new int[maskPointCount];
            float[] maskPos = new float[maskPointCount];
            float maskDistance = 1.0f / (float) maskArray.length;
            int maskPointHalfCount = (int) Math.floor((float) maskPointCount / 2);
            // With 7 stops the half count is 3, giving a spacing of 255 / 2 = 127.
            int alphaSpacing = maxAlpha / (maskPointHalfCount - 1);
            for (int i = -maskPointHalfCount; i < maskPointHalfCount + 1; i++) {
                // alphaCount runs 0,1,2,3,2,1,0 across the stops, so alpha follows a sine bump
                // that peaks mid-period; shifting into the top byte gives black at that alpha.
                int alphaCount = maskPointHalfCount - Math.abs(i);
                maskArray[i + maskPointHalfCount] = (int) (alphaSpacing * (Math.sin(((float) alphaCount / maskArray.length) * 3.14f))) << 24;
                maskPos[i + maskPointHalfCount] = (i + maskPointHalfCount) * maskDistance;
            }
            // REPEAT tiles the band every period across the whole mask.
            maskShader = new LinearGradient(offset, 0, offset + frequency, 0, maskArray, maskPos, Shader.TileMode.REPEAT);
            paint.setShader(maskShader);
        }

    }

    private CurtainViewInterface curtainViewInterface;


    /**
     * Steps currentLocation one pixel every 20 ms toward location and mirrors it into touchX;
     * isCancle stops the loops between steps. The task is scheduled at a 1 ms period, so later
     * runs on the same Timer thread start after the previous one ends and loop only if the target
     * is still unreached.
     */
    private class MyTimerTask extends TimerTask {
        public boolean isCancle = false;
        private int location;

        public MyTimerTask(int mLocation) {
            this.location = mLocation;
        }

        @Override
        public void run() {
            while (currentLocation < location && !isCancle) {
                currentLocation++;
                touchX = currentLocation;
                touchY = 0;
                // postInvalidate, because this runs on the Timer thread.
                postInvalidate();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (currentLocation > location && !isCancle) {
                currentLocation--;
                touchX = currentLocation;
                touchY = 0;
                postInvalidate();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    ;

    public CurtainViewInterface getCurtainViewInterface() {
        return curtainViewInterface;
    }

    public void setCurtainViewInterface(
            CurtainViewInterface curtainViewInterface) {
        this.curtainViewInterface = curtainViewInterface;
    }

    public CurtainTouchView(Context context) {
        this(context, null);
    }

    public CurtainTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // width is 1.5 times the measure-spec width, so width / 1.5 throughout the class is the
        // view width and the fully open edge.
        width = (int) (MeasureSpec.getSize(widthMeasureSpec) * 1.5);
        height = MeasureSpec.getSize(heightMeasureSpec);
        centerX = width / 2;
        centerY = height / 2;
        // Replays a setLocation(int) call made while width was 0; width is now nonzero, so that
        // call clears unplacedPercent.
        if (unplacedPercent >= 0 && width > 0) {
            setLocation(unplacedPercent);
        }
    }

    /**
     * Drawn edge in pixels; follows currentLocation during drags and timer steps, and the snap
     * runnables animate it on their own.
     */
    private int touchX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed and followed by invalidate.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 按下，记录点击位置
                if (curtainViewInterface != null) {
                    curtainViewInterface.startStatus(false);
                }
                // Only a press strictly left of the current edge grabs the curtain; other presses
                // go to returnLocation and do nothing here.
                if ((int) event.getX() < currentLocation && (int) event.getX() > 0) {
                    viewIsMoving = true;
                    perTouchLocation = (int) event.getX();
                    isPressUseLess = true;
                    // Grabbing stops any running setLocation animation, so it cannot move
                    // currentLocation under the finger.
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
                    if (curtainViewInterface != null) {
                        curtainViewInterface.returnLocation((int) event.getX(), event);
                    }
                    isPressUseLess = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动，根据位移计算出当前具体的百分比

                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    // The proposed edge is currentLocation plus finger travel; e.g. edge 200, last
                    // x 150 and new x 180 give 230. Results below MIN_LOCATION or past the view
                    // width are clamped.
                    if ((currentLocation
                            + ((int) event.getX() - perTouchLocation)) < MIN_LOCATION) {
                        currentLocation = MIN_LOCATION;
                        touchX = currentLocation;
                        touchY = (int) event.getY();
                        perTouchLocation = currentLocation;
                    } else if ((currentLocation
                            + ((int) event.getX() - perTouchLocation)) > (int) (width / 1.5)) {
                        currentLocation = (int) (width / 1.5);
                        touchX = currentLocation;
                        touchY = (int) event.getY();
                        perTouchLocation = (int) event.getX();
                    } else {
                        touchX = currentLocation
                                + ((int) event.getX() - perTouchLocation);
                        currentLocation = touchX;
                        touchY = (int) event.getY();
                        perTouchLocation = (int) event.getX();
                    }
                } else {
                    if (curtainViewInterface != null) {
                        curtainViewInterface.returnLocation((int) event.getX(), event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 抬起，根据位移计算出当前具体的百分比，返回相应的百分比
                int velocityX = 0;
                viewIsMoving = false;
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        // 计算1000ms内的速度
                        mVelocityTracker.computeCurrentVelocity(1000);
                        velocityX = (int) mVelocityTracker.getXVelocity();
                    }

                    // A fling overrides the dragged position: the edge snaps fully closed (0) or
                    // open (100) and a thread animates touchX there. Otherwise the percentage
                    // comes from the edge, e.g. 300 of a 600 px view reports 50. The second
                    // argument 0 marks results from this view.
                    if (velocityX < -SNAP_VELOCITY) {
                        currentLocation = MIN_LOCATION;
                        touchY = (int) event.getY();
                        new Thread(touchXMinus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(0, 0);
                        }
                    } else if (velocityX > SNAP_VELOCITY) {
                        currentLocation = (int) (width / 1.5);
                        touchY = (int) event.getY();
                        new Thread(touchXPlus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(100, 0);
                        }
                    } else {
                        if (curtainViewInterface != null) {
                            curtainViewInterface
                                    .returnTouchResult(
                                            currentLocation * 100 / (int) (width / 1.5),
                                            0);
                        }

                    }
                    isPressUseLess = false;

                } else {
                    if (curtainViewInterface != null) {
                        curtainViewInterface.returnLocation((int) event.getX(), event);
                    }
                }
                // The tracker is released on every UP, so the next grab obtains a fresh one.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                if (curtainViewInterface != null) {
                    curtainViewInterface.startStatus(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // 点击事件取消
                if (curtainViewInterface != null) {
                    // Uses the overload that takes an action int rather than the event.
                    curtainViewInterface.returnLocation((int) event.getX(), MotionEvent.ACTION_CANCEL);
                    curtainViewInterface.startStatus(true);
                }
                viewIsMoving = false;
                isPressUseLess = false;
                break;
        }
        invalidate();
        return true;
    }

    private Handler handler = new Handler();
    private Runnable delayRunnable = new Runnable() {

        @Override
        public void run() {
            // Closes half the gap each tick: with touchX 300 and delayOffsetX 100, the offset goes
            // to 200, then 250, then 275, so the skew fades after movement stops.
            delayOffsetX += (touchX - delayOffsetX) * 0.5f;
            // Reposting before invalidate keeps the loop alive; only removeCallbacks in
            // onDetachedFromWindow ends it.
            handler.postDelayed(this, 50);
            invalidate();
        }
    };
    private boolean newApiFlag = false;

    /**
     * 移动View
     */

    Runnable touchXPlus = new Runnable() {

        @Override
        public void run() {
            // Steps touchX up one pixel per postInvalidate without sleeping, so the edge jumps
            // almost at once and the visible motion comes from delayOffsetX catching up.
            // viewIsMoving blocks setLocation(int) during the run.
            int locationPlus = (int) (width / 1.5);
            viewIsMoving = true;
            while (touchX < locationPlus) {
                touchX = touchX + 1;
                postInvalidate();
            }
            viewIsMoving = false;
        }
    };

    /**
     * Same as touchXPlus, but steps touchX down to MIN_LOCATION.
     */
    Runnable touchXMinus = new Runnable() {

        @Override
        public void run() {
            viewIsMoving = true;
            while (touchX > MIN_LOCATION) {
                touchX = touchX - 1;
                postInvalidate();
            }
            viewIsMoving = false;
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        // width * progress equals touchX, so each row's vertices span from 0 to touchX minus that
        // row's skew.
        float progress = (float) touchX / width;
        Bitmap bitmap = LruCacheManager.getInstance(context).get(resourceId + "");
        int shadowAlpha = 0;
        int index = 0;
        for (int y = 0; y <= bitmapHeight; y++) {
            int shadow3D = 30;
            // height / bitmapHeight is integer division; e.g. height 100 gives rows at 0, 20, …,
            // 100.
            float rowY = height / bitmapHeight * y;
            // Distance from touchY to the farther edge, so skewFactor falls in 0..1 and the
            // farthest row gets 1; the interpolator then squares it, which keeps rows near the
            // finger nearly straight.
            float maxScale = touchY > height - touchY ? touchY : (height - touchY);
            float distance = Math.abs(rowY - touchY);
            float skewFactor = distance / maxScale;
            skewFactor = interpolator.getInterpolation(skewFactor);
            // Rows away from the touch lag by the easing gap; with touchX 300, delayOffsetX 200
            // and skewFactor 0.25, the row ends at 275.
            float skewOffset = (touchX - delayOffsetX) * skewFactor;
            for (int x = 0; x <= bitmapWidth; x++) {
                verts[index * 2 + 0] = (width * progress - skewOffset) / bitmapWidth * x;
                // Pleat depth shrinks as the curtain opens: 30 px at progress 0 and 10 px at
                // progress 2/3, which is fully open.
                float shadow3DFactor = shadow3D * (1f - progress);
                // The angle is x radians, so sin(x) goes through about six cycles across the 40
                // columns.
                float xs = (float) Math.sin((x * 2) * 0.5f);
                // add3D ranges from 0 to twice the depth; the column is shortened by it and
                // centred, e.g. depth 30 and sin 1 cut 60 px and leave a 30 px top margin.
                float add3D = xs * shadow3DFactor + shadow3DFactor;
                float ftY = height - add3D;
                float pxoffset = ftY / bitmapHeight * y;
                verts[index * 2 + 1] = pxoffset + (height - ftY) / 2f;

                int px = (int) verts[index * 2 + 0];
                int py = (int) verts[index * 2 + 1];

                if (px < 0)
                    px = 0;
                if (py < 0)
                    py = 0;
                if (px > bitmap.getWidth())
                    px = bitmap.getWidth();
                if (py > bitmap.getHeight())
                    py = bitmap.getHeight();

                // Shorter columns are darker: each pixel cut takes off 2, so a 60 px cut gives
                // 135.
                int a = 255 - (int) (height - ftY) * 2;
                if (a < 255) {
                    // Overwritten at every vertex, so the pre-18 path uses the value from the last
                    // vertex where a was below 255.
                    shadowAlpha = (int) (((255 - a) / 120f) * maxAlpha) * 4;
                }

                if (newApiFlag) {
                    if (a < 0)
                        a = 0;
                    if (a > 255)
                        a = 255;
                    // Opaque grey for each vertex; drawBitmapMesh multiplies the bitmap by it,
                    // which shades the pleats.
                    int color = new Integer(0xff000000 | a << 16 | a << 8 | a);
                    colors[index] = color;
                }
                index++;
            }
        }

        // Each frame redraws the mask from the bitmap, then overlays the stripes at shadowAlpha
        // clamped to 0..255.
        if (!newApiFlag) {
            maskCanvas.drawBitmap(bitmap, 0, 0, null);
            if (shadowAlpha > 255)
                shadowAlpha = 255;
            if (shadowAlpha < 0)
                shadowAlpha = 0;
            paint.setAlpha(shadowAlpha);
            maskCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

            // An alpha of 208 out of 255 leaves the curtain partly see-through when the attribute
            // is set.
            if (isSetAlpha) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(208);
                canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight, verts, 0, null, 0, paint);
            } else {
                canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight, verts, 0, null, 0, null);
            }
        } else {
            if (isSetAlpha) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(208);
                canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0, colors, 0, paint);
            } else {
                canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0, colors, 0, null);
            }
        }


    }

    // Drives the curtain from an x position forwarded by another view; results are reported with type 1
    public void setLocation(int perTouchLocation, MotionEvent event) {
        // Follows the onTouchEvent logic with x supplied by the caller. It makes no returnLocation
        // or startStatus calls and ignores cancel, and postInvalidate lets it redraw from any
        // thread.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 按下，记录点击位置
                if (perTouchLocation < currentLocation && perTouchLocation > 0) {
                    viewIsMoving = true;
                    this.perTouchLocation = perTouchLocation;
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
                // 移动，根据位移计算出当前具体的百分比
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    // The parameter is the new x and the field the previous one; clamping matches
                    // onTouchEvent.
                    if ((currentLocation
                            + (int) (perTouchLocation - this.perTouchLocation)) < MIN_LOCATION) {
                        currentLocation = MIN_LOCATION;
                        touchX = currentLocation;
                        touchY = (int) event.getY();
                        this.perTouchLocation = currentLocation;
                    } else if ((currentLocation
                            + (int) (perTouchLocation - this.perTouchLocation)) > (int) (width / 1.5)) {
                        currentLocation = (int) (width / 1.5);
                        touchX = currentLocation;
                        touchY = (int) event.getY();
                        this.perTouchLocation = perTouchLocation;
                    } else {
                        touchX = currentLocation
                                + (int) (perTouchLocation - this.perTouchLocation);
                        touchY = (int) event.getY();
                        currentLocation = touchX;
                        this.perTouchLocation = perTouchLocation;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 抬起，根据位移计算出当前具体的百分比，返回相应的百分比
                int velocityX = 0;
                viewIsMoving = false;
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        // 计算1000ms内的速度
                        mVelocityTracker.computeCurrentVelocity(1000);
                        velocityX = (int) mVelocityTracker.getXVelocity();
                    }

                    // Same fling and percentage rules as onTouchEvent, with results tagged 1.
                    if (velocityX < -SNAP_VELOCITY) {
                        currentLocation = MIN_LOCATION;
                        touchY = (int) event.getY();
                        new Thread(touchXMinus).start();
                        this.perTouchLocation = currentLocation;
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(0, 1);
                        }
                    } else if (velocityX > SNAP_VELOCITY) {
                        currentLocation = (int) (width / 1.5);
                        touchY = (int) event.getY();
                        new Thread(touchXPlus).start();
                        this.perTouchLocation = currentLocation;
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(100, 1);
                        }

                    } else {
                        if (curtainViewInterface != null) {
                            curtainViewInterface
                                    .returnTouchResult(
                                            currentLocation * 100 / (int) (width / 1.5),
                                            1);
                        }

                    }
                    isPressUseLess = false;
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // 点击事件取消
                break;
        }
        postInvalidate();
    }


    private MyTimerTask createTimerTask(int location) {
        return new MyTimerTask(location);
    }

    public void setLocation(int percent) {
        // a position reported before the view is measured is placed once it is
        unplacedPercent = width == 0 ? percent : -1;
        // Target in pixels: a 600 px view at 25 gives 150, raised to MIN_LOCATION if lower. While
        // width is 0 the target is MIN_LOCATION until onMeasure replays the percent.
        int location = (int) (width / 1.5);
        int locationTemp = percent * location / 100;
        if (locationTemp < MIN_LOCATION) {
            locationTemp = MIN_LOCATION;
        }
        // 判断是否已经开启了定时器,开启了就取消，就优先使用后面发送的。
        if (!viewIsMoving) {
            // 开启新的任务
            if (timerTask != null) {
                timerTask.isCancle = true;
                timerTask.cancel();
                timerTask = null;
            }

            // Timer(true) runs a daemon thread; the task starts after 100 ms and repeats at a 1 ms
            // period.
            if (timer == null) {
                timer = new Timer(true);
            }
            if (timer != null) {
                if (timerTask == null) {
                    timerTask = createTimerTask(locationTemp);
                    timer.schedule(timerTask, 100, 1);
                }
            }
        }

        GLog.v("LZP", "currentLocation:" + currentLocation + " locationTemp:" + locationTemp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.v("LZP", "onDetachedFromWindow");
        // Stops the animation, drops the mask and tracker, and ends the easing loop; timer is
        // cleared, so a later setLocation creates a new one.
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
        handler.removeCallbacks(delayRunnable);
    }

}
