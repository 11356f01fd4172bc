package com.evsabex.ismartandroid2.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

/**
 * Draws a cached bitmap and spins it: each frame rotates it 5 degrees further about its centre.
 * The view then invalidates itself while shown, so drawing repeats. The bitmap comes from
 * LruCacheManager, keyed by the image resource id as a string. The view measures to the bitmap's
 * size, read once.
 */
public class LoadingView extends View{
    
    /**
     * Resource id of the image; 0 when the attribute is absent, which disables measuring from the
     * bitmap and all drawing.
     */
    private int mLoadingImg;
    private Context mContext;
    private float mAngle = 0;
    Matrix mMatrix =new Matrix();
    /**
     * Cached bitmap size, 0 until the first measure; it stays 0x0 when there is no image.
     */
    private int mHeight;
    private int mWidth;

    public LoadingView(Context context,AttributeSet attr){
        super(context,attr);
        mContext = context;
        readAttrs(context,attr);
    }
    
    private void readAttrs(Context context,AttributeSet attr){
        TypedArray array = context.obtainStyledAttributes(attr,R.styleable.LoadingView);
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = array.getIndex(i);
            // Index 0 is the first attribute declared in the LoadingView styleable.
            if(index == 0){
                mLoadingImg = array.getResourceId(index, 0);
            }
        }
        array.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Only the first measure reads the bitmap; the measure specs are ignored.
    	if(mLoadingImg != 0 && mHeight == 0){
        	Bitmap bitmap = LruCacheManager.getInstance(mContext).get(mLoadingImg + "");
        	mHeight = bitmap.getHeight();
        	mWidth = bitmap.getWidth();
        }
    	setMeasuredDimension(mWidth, mHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(mLoadingImg != 0){
        	Bitmap bitmap = LruCacheManager.getInstance(mContext).get(mLoadingImg + "");
    		mMatrix.reset();
    		// Rotation is about the bitmap centre; 72 frames make a full turn, and mAngle keeps
    		// growing without wrapping.
    		mMatrix.postRotate(mAngle, bitmap.getWidth()/2, bitmap.getHeight()/2);
    		mAngle += 5;
    		canvas.drawBitmap(bitmap, mMatrix, null);
    		// Redraws continue only while the view is shown and stop once it is hidden.
    		if(isShown()){
    			invalidate();
    		}
    	}
    }
    
}
