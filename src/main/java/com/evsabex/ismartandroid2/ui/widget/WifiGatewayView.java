package com.evsabex.ismartandroid2.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;

/**
 * Draws a cached bitmap at its natural size, with two circles over it whose colour alternates once
 * per second. onDraw posts drawLight at most once per frame cycle, guarded by isUpdate. drawLight
 * bumps count and invalidates, which draws again and posts again. This loop keeps blinking going.
 */
public class WifiGatewayView extends View {
    
    Context mContext;
    Paint p = new Paint();
    /**
     * color1 is used for even counts, color2 for odd.
     */
    int color1 = 0xFFF6B537;
    int color2 = 0xFFCBCBCB;
	/**
	 * Starts at 1, so the first frame draws color2.
	 */
	int count = 1;
	/**
	 * True when no drawLight is pending, so redraws from other causes do not queue extra
	 * runnables.
	 */
	private boolean isUpdate = true;

    public WifiGatewayView(Context context) {
        super(context);
        init(null, 0);
    }

    public WifiGatewayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WifiGatewayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Bitmap bitmap = LruCacheManager.getInstance(mContext).get("2131165688");
		// Size always equals the bitmap; the measure specs are ignored.
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = LruCacheManager.getInstance(mContext).get("2131165688");
		canvas.drawBitmap(bitmap, 0, 0, null);
		// Centres scale with the view: a 347x175 view puts them at (64,120) and (112,120) with
		// radius 12 px.
		float Hight = getHeight() *120f / 175f;
		float left = getWidth() * 64f / 347f;
		if(count%2==0){
			p.setColor(color1);
		}else {
			p.setColor(color2);
		}
		//绘制圆心X坐标，绘制圆画为Y坐标，绘制圆半径X坐标
		canvas.drawCircle(left, Hight, 12, p);
		// The 48 px gap between the circles does not scale with the view.
		canvas.drawCircle(left + 48, Hight, 12, p);
		if(isUpdate){
			isUpdate = false;
			// Schedules the colour flip one second later.
			postDelayed(drawLight, 1000);
		}
    }
    Runnable drawLight = new Runnable() {
		@Override
		public void run() {
			count++;
			isUpdate = true;
			invalidate();
		}
	};
}
