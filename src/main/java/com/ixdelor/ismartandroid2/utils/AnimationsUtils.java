/*
 * Starts and stops a looping loading animation on an ImageView, and slides a view vertically by
 * its own height while switching it between VISIBLE and GONE. The one-argument show and hide
 * helpers pass the offsets, so a shown view drops in from one height above and a hidden view moves
 * back up.
 */
package com.ixdelor.ismartandroid2.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.evsabex.ismartandroid2.R;

public class AnimationsUtils
{
	public static void loadingAnimation(ImageView imageView)
	{
		// The image is swapped to the loading drawable first, so the animation always runs on that
		// picture.
		imageView.setImageResource(R.drawable.loading);
		Animation loadingAnim = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.loading);
		loadingAnim.setInterpolator(new LinearInterpolator());
		imageView.setAnimation(loadingAnim);
	}

	public static void cancelLoadingAnimation(ImageView imageView)
	{
		// Only the animation is removed; the loading drawable stays until the caller sets another
		// image.
		imageView.clearAnimation();
	}
	
	public static void showNotification(View v,float fromYTo,float toYfrom,boolean isShow){
		// The early returns stop repeated calls from replaying the slide when the view is already
		// in the requested state.
		if(isShow && v.getVisibility() == View.VISIBLE)
			return;
		
		if(!isShow && v.getVisibility() == View.GONE)
			return;

		// Y offsets are fractions of the view's own height, so -1.0 to 0.0 moves it from one full
		// height above into place.
		Animation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, fromYTo,
				TranslateAnimation.RELATIVE_TO_SELF, toYfrom);
		animation.setDuration(1000);// 设置动画持续时间
		animation.initialize(2, 2, 30, 30);
		v.startAnimation(animation);
		if(isShow)
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.GONE);
	}
	
	public static void showNotification(View v){
		showNotification(v, -1.0f, 0.0f,true);
	}
	
	public static void hideNotification(View v){
		// Only a VISIBLE view is hidden, so an INVISIBLE view is left untouched.
		if(v.getVisibility() == View.VISIBLE)
		showNotification(v, 0.0f, -1.0f,false);
		
	}
}
