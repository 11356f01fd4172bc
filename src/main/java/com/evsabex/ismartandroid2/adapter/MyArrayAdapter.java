/*
 * ArrayAdapter over ItemAdapter entries. It inflates the given row layout and hands all binding to
 * an ArrayAdapterService, so how a row looks is decided in that service. Without a service, rows
 * are inflated but left unbound.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evsabex.ismartandroid2.service.ArrayAdapterService;

import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<ItemAdapter> {

	private LayoutInflater mInflater;
	private int resource;
	private List<ItemAdapter> list;
	private ArrayAdapterService adapterService;

	public MyArrayAdapter(Context context, int resource, List<ItemAdapter> itemlist, ArrayAdapterService adapterService) {
		super(context, resource, itemlist);
		mInflater = LayoutInflater.from(context);
		this.resource = resource;
		this.list = itemlist;
		this.adapterService = adapterService;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = null;
		retval = convertView;
		if (null == retval) {
			// Passing the parent with attachToRoot false applies the parent's layout params
			// without adding the view; the list adds it itself.
			retval = mInflater.inflate(resource, parent, false);
		}

		if (adapterService != null) {
			// Passes the same list given to the superclass, so the service reads position against
			// the data the adapter counts.
			adapterService.getView(list, position, retval, parent);
		}

		return retval;
	}
}
