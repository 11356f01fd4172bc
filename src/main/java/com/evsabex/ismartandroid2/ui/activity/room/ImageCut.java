/*
 * Image view that draws a translucent mask over itself with a clear crop window in the centre, and
 * can return the pixels inside that window as a new bitmap. onDraw works out the window size on
 * the first draw and onClip relies on those sizes, so onClip needs the view to have been drawn
 * once at its final size.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evsabex.ismartandroid2.R;

public class ImageCut extends MyImageView {


    private int picWidth;
    private int picHeight;

    private Rect viewRect;

    private Paint paint_rect = new Paint();

    private Rect r;
    private RectF rf;

    /**
     * While true, onDraw skips the mask, so a captured frame shows only the image.
     */
    private boolean isToCutImage = false;
    private Xfermode cur_xfermode;

    public ImageCut(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint_rect.setColor(getResources().getColor(R.color.transparent_black));
        paint_rect.setAntiAlias(true);
        cur_xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isToCutImage)
            return;
        // The window is sized once: the view width minus 50 px on each side, with a height of 0.82
        // times that width, centred vertically. Example: a 1080x1600 view gives picWidth 980,
        // picHeight 803 and a window top of (1600-803)/2 = 398.
        if (rf == null || rf.isEmpty()) {
            int cavWidth = getWidth();
            int cavHeight = getHeight();
            picWidth = cavWidth - 100;
            picHeight = (int) (picWidth * 0.82);
            r = new Rect(0, 0, getWidth(), cavHeight);
            rf = new RectF(r);
            viewRect = new Rect(50, (cavHeight - picHeight) / 2, 50 + picWidth,
                    (cavHeight - picHeight) / 2 + picHeight);
        }

        // 半透明遮罩上挖出中间的裁剪框
        int sc1 = canvas.saveLayer(rf, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        paint_rect.setColor(getResources().getColor(R.color.transparent_black));
        canvas.drawRect(r, paint_rect);

        // DST_OUT erases the mask where the window rectangle is drawn inside the offscreen layer,
        // so the image shows through once the layer is restored.
        paint_rect.setXfermode(cur_xfermode);
        paint_rect.setColor(Color.WHITE);
        canvas.drawRect(viewRect, paint_rect);


        canvas.restoreToCount(sc1);

        // Cleared so the mask pass of the next draw paints normally.
        paint_rect.setXfermode(null);

    }

    public Bitmap onClip() {
        Paint paint = new Paint();

        // The flag is set before the drawing cache is built, so the captured frame is drawn
        // without the mask.
        isToCutImage = true;
        invalidate();
        setDrawingCacheEnabled(true);
        Bitmap currentBitmap = getDrawingCache()
                .copy(getDrawingCache().getConfig(), false);
        setDrawingCacheEnabled(false);

        Bitmap cropped = Bitmap.createBitmap(picWidth, picHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        // Offsets the whole view capture so its centre lands on the centre of the crop bitmap, and
        // anything outside picWidth x picHeight falls off. Example: a 1080 px width with picWidth
        // 980 gives left = -540 + 490 = -50.
        RectF dst = new RectF(-currentBitmap.getWidth() / 2 + picWidth / 2,
                -getHeight() / 2 + picHeight / 2, currentBitmap.getWidth()
                - currentBitmap.getWidth() / 2 + picWidth / 2, getHeight()
                - getHeight() / 2 + picHeight / 2);
        canvas.drawBitmap(currentBitmap, null, dst, paint);

        isToCutImage = false;

        return cropped;

    }


}
