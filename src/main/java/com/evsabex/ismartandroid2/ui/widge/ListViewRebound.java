/*
 * A ListView that handles every touch itself, scrolling its own content with a rubber-band
 * overscroll and velocity-based snapping. dispatchTouchEvent applies drags through scrollBy,
 * halving moves outside 0..mLastMaxY, and on release starts a Scroller snap. computeScroll drives
 * that Scroller and, once it finishes, springs back into 0..mLastMaxY. Both bounds come from
 * callers through setters and default to 0.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ListView;
import android.widget.Scroller;

public class ListViewRebound extends ListView {

    private boolean mIsTouching = false;
    private float mPrevScrollY = 0;
    private VelocityTracker mVelocityTracker;
    /**
     * Upper bound for the rubber band and for spring-back.
     */
    private int mLastMaxY = 0;
    /**
     * Past this, drags only move back; upward flings snap to it.
     */
    private int mMaxY=0;
    private Scroller mScroller;

    public ListViewRebound(Context context) {
        super(context);
        init();
    }

    public ListViewRebound(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewRebound(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to EXACTLY Integer.MAX_VALUE >> 2 whatever the parent asks; the shift
        // keeps the size within the bits MeasureSpec packs beside its mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.EXACTLY));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getX();
        final float y = ev.getY();
        int scrollY = 0;
        int k;
        int actioncode = ev.getAction();
        // ACTION_MASK strips the pointer index, so extra-pointer down and up events fall to
        // default.
        switch (actioncode & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                mIsTouching = true;
                startVelocityTracker(y, ev);
                break;
            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves up: previous y 300 and current y 280 give 20.
                scrollY = (int) (mPrevScrollY - y);
                mPrevScrollY = y;
                // 实现橡皮筋效果
                if (getScrollY() < 0 || getScrollY() > mLastMaxY) {
                    // A 20 px drag outside the bounds moves the content 10 px.
                    scrollY /= 2;
                }
                // Once past max Y, only moves back toward it are applied.
                if(getScrollY()<=mMaxY || scrollY<0)
                scrollBy(0, scrollY);
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsTouching = false;
                scrollY = getScrollY();
                int yVelocity = 0;
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // Velocity is in pixels per 800 ms, matching the 800 factor in snapBy.
                    mVelocityTracker.computeCurrentVelocity(800);
                    yVelocity = (int) mVelocityTracker.getYVelocity();
                }

                // Example for a downward fling: scrollY 100 and velocity 1000 give k = -900, below
                // -150, so k becomes 250 and the snap ends at -150, beyond the top.
                if (yVelocity > 600) {
                    k = scrollY - yVelocity;
                    if (k < -150) {
                        k = scrollY + 150;
                    }
                    snapBy(-k, Math.abs(yVelocity));
                } else if (yVelocity < -600) {

                    // An upward fling snaps forward to mMaxY if below it, otherwise it starts a
                    // zero-distance scroll.
                    k=scrollY<mMaxY?mMaxY-scrollY:0;
                    snapBy(k, Math.abs(yVelocity));
                }
                
                // Called once right away so that, with no snap pending, an overscroll starts
                // springing back.
                computeScroll();
                break;
            default:
                break;
        }

        // Returning true without calling super consumes every event, so ListView's own touch
        // scrolling and item clicks never run.
        return true;
    }

    @Override
    public void computeScroll() {
        // Nothing runs while a finger is down, so drag and spring-back don't fight.
        if (mIsTouching) {
            return;
        }
        int i = getScrollY();
        if (mScroller.computeScrollOffset()) {

            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            scrollTo(x, y);
            postInvalidate();
        } else {
            if (i < 0) {
                // Springs back to 0, or to mLastMaxY below, over 1000 ms.
                mScroller.startScroll(0, i, 0, -i, 1000);
                invalidate();
            } else if (i > mLastMaxY) {
                mScroller.startScroll(0, i, 0, mLastMaxY - i, 1000);
                invalidate();
            }
        }
    }

    public void snapBy(int disY, int yVelocity) {
        int i = getScrollY();
        // Duration is |disY / velocity| * 800 ms; 250 px at 1000 px per 800 ms lasts 200 ms.
        mScroller.startScroll(0, i, 0, disY, (int) (Math.abs(disY / (float) yVelocity) * 800));

        invalidate();
    }

    /**
     * The parameter shadows the field and records the drag origin; aborting the Scroller lets a
     * new touch stop a running fling.
     */
    private void startVelocityTracker(float mPrevScrollY, MotionEvent ev) {
        this.mPrevScrollY = mPrevScrollY;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    public int getLastMaxY() {
        return mLastMaxY;
    }

    public void setLastMaxY(int mLastMaxY) {
        this.mLastMaxY = mLastMaxY;
    }

    public int getMaxY() {
        return mMaxY;
    }

    public void setMaxY(int mMaxY) {
        this.mMaxY = mMaxY;
    }
}
