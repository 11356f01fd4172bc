/*
 * A frame that stacks a TextView and a LoadingView and shows one at a time. The loading view shows
 * at start and after showLoading, and the text shows after setText. Both children are built from
 * the frame's own XML attributes.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.ui.widget.LoadingView;

public class LoadTextView extends FrameLayout {
    private LoadingView loadingView;
    private TextView textView;

    public LoadTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public LoadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        textView = new TextView(context, attrs);
        loadingView = new LoadingView(context, attrs);
        // The text is added first, so the loading view lies above it in the frame.
        addView(textView);
        addView(loadingView);
        textView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        // Setting text hides the spinner; showLoading reverses this.
        textView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        textView.setText(text);
    }

    public void showLoading() {
        textView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }
}
