/*
 * Shows a voice conversation as a list in which each row uses one of two layouts, chosen per item
 * by getIsLeft. The item's content goes into the text_content view.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.List;

public class VoiceArrayAdapter extends ArrayAdapter<VoiceItemAdapter> {
	private LayoutInflater mInflater;
	private int resourceLeft;
	private int resourceRight;
	private List<VoiceItemAdapter> list;

	public VoiceArrayAdapter(Context context, int resourceLeft,
			int resourceRight, List<VoiceItemAdapter> list) {
		super(context, resourceLeft, resourceRight, list);
		mInflater = LayoutInflater.from(context);
		this.resourceLeft = resourceLeft;
		this.resourceRight = resourceRight;
		this.list = list;
	}

	/**
	 * A fresh view is inflated on every call and convertView is ignored, so a recycled row built
	 * from the other side's layout is never reused. Both layouts must contain text_content, or
	 * setText fails on null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VoiceItemAdapter info = list.get(position);
		int resourceId = info.getIsLeft() ? this.resourceLeft
				: this.resourceRight;
		convertView = mInflater.inflate(resourceId, parent, false);
		TextView number = (TextView) convertView
				.findViewById(R.id.text_content);
		number.setText(info.getContent());
		return convertView;
	}
}
