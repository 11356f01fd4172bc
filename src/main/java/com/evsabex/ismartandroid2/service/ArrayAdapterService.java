/*
 * Contract for a single callback that builds a list row view from adapter items, an int and the
 * parent container.
 */
package com.evsabex.ismartandroid2.service;

import android.view.View;
import android.view.ViewGroup;

import com.evsabex.ismartandroid2.adapter.ItemAdapter;

import java.util.List;

public interface ArrayAdapterService {

	abstract public void getView(List<ItemAdapter> data, int parentdata, View creatView, ViewGroup parent);

}
