/*
 * Plays a frame-by-frame image sequence on an ImageView by swapping its image resource as a linear
 * 3000 ms animation runs. applyTransformation splits progress into slices 0.16 wide and shows
 * frame count once per slice, stopping at the array length or at limit, whichever comes first.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 图片播放动画
 * 
 */
public class ImageAnimation extends Animation {

	private int[] imageId;
	private ImageView imageView;
	private int count = 0;
	private float limitPercentage;
	private boolean first = true;
	private int limit;
	
	
	public ImageAnimation(ImageView imageView,int[] imageId,float time){
		this.imageView = imageView;
		this.imageId = imageId;
		// Example: time 1.0 gives 1.0*100/16 = 6.25, cast to 6, so frames with index 0 through 6
		// may be shown.
		this.limit = (int) (time*100/16);
		limitPercentage = 0.16f;
}
	
	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Crossing the threshold only advances count and re-arms first; the new frame is set on a
		// later call that falls below the raised threshold.
		if (interpolatedTime > limitPercentage) {
			limitPercentage = limitPercentage + 0.16f;
			count++;
			first = true;
		} else {
			if (first && count < imageId.length && count <= limit) {
				imageView.setImageResource(imageId[count]);
				first = false;
			}
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// 设置动画执行时间
		this.setDuration(3000);
		this.setFillAfter(true);
		this.setInterpolator(new LinearInterpolator());
	}

}
