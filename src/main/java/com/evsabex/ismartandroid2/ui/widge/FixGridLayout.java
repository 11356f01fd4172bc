/*
 * Lays out its children in a grid of fixed-size cells. Each child is measured to the cell size
 * minus 2 pixels and then centered in its cell. The cell sizes come from setmCellWidth and
 * setmCellHeight, each of which requests a new layout. The cell width must be non-zero before
 * layout, because onLayout divides by it. onMeasure sizes the group as though children fill rows
 * of three, while onLayout wraps rows by how many cells fit the real width.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixGridLayout extends ViewGroup
{
    private int mCellWidth;
    private int mCellHeight;

    public FixGridLayout(Context context)
    {
        super(context);
    }

    public FixGridLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FixGridLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Set the cell width.
     * 
     * @param width
     *            the cell width.
     */
    public void setmCellWidth(int width)
    {
        this.mCellWidth = width;
        requestLayout();
    }

    /**
     * Set the cell height.
     * 
     * @param height
     *            the cell height.
     */
    public void setmCellHeight(int height)
    {
        this.mCellHeight = height;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // initialize variables
        int itemLeft = 0;
        int itemTop = 0;
        int itemWidth = mCellWidth;
        int itemHeight = mCellHeight;
        // The number of columns is how many whole cells fit the width. For example, 500 px with
        // 160 px cells gives 3 columns, and a cell width of 0 throws ArithmeticException.
        int numColumns = (r - l) / itemWidth;

        // A width narrower than one cell gives 0 here, which this check does not catch. The wrap
        // test below then holds for every child, so each child goes on its own row.
        if (numColumns < 0)
        {
            // recover with a single column
            numColumns = 1;
        }

        final int itemCount = getChildCount();
        int currentColumn = 0; // keep track of column...
        for (int i = 0; i < itemCount; i++)
        {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            // The spare space is split evenly on both sides. For example, a 160 px cell holding a
            // 158 px child gives a 1 px offset.
            int layoutLeft = (itemWidth - childWidth) / 2 + itemLeft;
            int layoutTop = (itemHeight - childHeight) / 2 + itemTop;

            // layout the child centered in its cell
            child.layout(layoutLeft, layoutTop, layoutLeft + childWidth, layoutTop + childHeight);
            // Once the last column is filled, the next child starts at the left edge one cell
            // height lower.
            if (currentColumn >= (numColumns - 1))
            {
                // switch rows.
                itemTop += itemHeight;
                itemLeft = 0;
                currentColumn = 0;
            }
            else
            {
                // next column
                currentColumn++;
                itemLeft += itemWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int cMeasuredHeight = mCellHeight;
        final int cMeasuredWidth = mCellWidth;

        // Children are forced to exactly 2 px less than the cell, which leaves the 1 px border
        // that the centering in onLayout produces.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(cMeasuredWidth - 2, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(cMeasuredHeight - 2, MeasureSpec.EXACTLY);
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);

            // make a new measure spec that is cellwidth - margins pixels wide..
            child.measure(childWidthSpec, childHeightSpec);
        }

        // Rounds the child count up to a multiple of 3. For example, 7 children count as 9, so the
        // height asks for 9 / 3 = 3 rows, and the width asks for 9 cells before resolveSize fits
        // both to the parent's limits.
        int oddChildrenCount = childCount % 3;
        int evenChildrenCount = childCount;
        if (oddChildrenCount != 0)
            evenChildrenCount += 3 - (childCount % 3);

        final int width = resolveSize(mCellWidth * evenChildrenCount, widthMeasureSpec);
        final int height = resolveSize(mCellHeight * evenChildrenCount / 3, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
