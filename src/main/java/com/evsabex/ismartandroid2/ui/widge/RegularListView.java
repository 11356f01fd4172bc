/*
 * A ListView that measures its full height and never caps it to its parent.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class RegularListView extends ListView{

	public RegularListView(Context context) {
		super(context);
	}

	public RegularListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {   
        // AT_MOST with a huge size lets every row count toward the height. Shifting right by 2
        // keeps the size inside the 30 bits a MeasureSpec reserves for it.
        int heights=View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, heights);   
    }

}
