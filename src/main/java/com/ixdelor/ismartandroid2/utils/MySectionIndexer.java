/*
 * Maps list positions to sections and back, using the start position of each section, worked out
 * once in the constructor from the item counts. getSectionForPosition finds a position's section
 * by binary search over those starts.
 */
package com.ixdelor.ismartandroid2.utils;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Sections of a list, each holding counts[i] items in a row.
 */
public class MySectionIndexer implements SectionIndexer {
    private final String[] mSections;
    /**
     * Start position of each section: counts {2, 3, 1} give {0, 2, 5}.
     */
    private final int[] mPositions;
    private final int mCount;

    public MySectionIndexer(String[] sections, int[] counts) {
        mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        // Total number of items; positions from here on belong to no section.
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositions, position);
        // A miss returns -(insertion point) - 1, so -index - 2 is the section starting just
        // before: with starts {0, 2, 5}, position 3 gives -3 and so section 1, while position 5 is
        // found and gives section 2.
        return index >= 0 ? index : -index - 2;
    }
}
