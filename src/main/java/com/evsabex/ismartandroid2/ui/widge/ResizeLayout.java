/*
 * A LinearLayout that reports each size change to at most one listener, after the superclass has
 * handled it.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener; 
	
	public static interface OnResizeListener 
	{ 
	      void OnResize(int w, int h, int oldw, int oldh); 
	} 
	
	/**
	 * Replaces any earlier listener; passing null stops the reports.
	 */
	public void setOnResizeListener(OnResizeListener l) 
	{ 
	      mListener = l; 
	} 

	
	   public ResizeLayout(Context context, AttributeSet attrs) { 
	      super(context, attrs); 
	   } 
	   /**
	    * The listener hears the change only after the base class has recorded the new size.
	    */
	   @Override 
	   protected void onSizeChanged(int w, int h, int oldw, int oldh) {         
	      super.onSizeChanged(w, h, oldw, oldh); 
	      if(mListener != null) 
	         mListener.OnResize(w, h, oldw, oldh); 
	   } 
	
}
