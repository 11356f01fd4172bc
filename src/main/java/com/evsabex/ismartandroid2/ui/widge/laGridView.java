/*
 * Measures a GridView to its full content height by swapping the parent's height limit for an
 * AT_MOST spec of the largest encodable size.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class laGridView extends GridView {
    public laGridView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    public laGridView(Context context) {
        super(context);

    }

    public laGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting MAX_VALUE right by 2 keeps the size within the bits a MeasureSpec reserves for
        // size, leaving the top two for the mode.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);// 计算出所有的childView的宽和高
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
