/*
 * Lists IR code models, one row each. A row shows the model ID, a test button that becomes a
 * spinner while the model's TestStatu is nonzero, and a download area with three states driven by
 * DownloadStatu. The test button and the download control share one click listener. Each row's
 * position is stored as an Integer tag on its controls, so that listener can work out which model
 * was tapped. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.evsabex.ismartandroid2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.IRCodesCacheModel;

import java.util.List;

public class IRemoteModelAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<IRCodesCacheModel> modelList;
	private View.OnClickListener listener;
	/**
	 * Only read when a row is first inflated. Calling setBrandType after rows exist does not
	 * restyle rows that are being reused.
	 */
	private String brandType;

	Activity activity;

	public IRemoteModelAdapter(Activity activity, List<IRCodesCacheModel> modelList, View.OnClickListener listener) {
		inflater = LayoutInflater.from(activity);
		this.modelList = modelList;
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Replaces the list reference only; the caller must call notifyDataSetChanged.
	 */
	public void updateAdapter(List<IRCodesCacheModel> modelList) {
		this.modelList = modelList;
	}

	public void setBrandType(String brandType) {
		this.brandType = brandType;
	}

	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the Integer position, not the model; callers get the model from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		public RelativeLayout chooseView;
		RelativeLayout downloadView;
		TextView model_text;
		TextView buttonTest;
		TextView download;
		ProgressBar downloading;
		ImageView finishDownload;
		ProgressBar imageLoading;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.brank_list_item, null);
			holder.model_text = (TextView) convertView.findViewById(R.id.model_Name);

			holder.chooseView = (RelativeLayout) convertView.findViewById(R.id.testImage_parent);
			holder.downloadView = (RelativeLayout) convertView.findViewById(R.id.chooseImage_parent);
			holder.download = (TextView) convertView.findViewById(R.id.chooseImage);
			holder.downloading = (ProgressBar) convertView.findViewById(R.id.testImage_downloading);
			holder.finishDownload = (ImageView) convertView.findViewById(R.id.chooseImage_down);

			holder.imageLoading = (ProgressBar) convertView.findViewById(R.id.testImage_loading);
			holder.buttonTest = (TextView) convertView.findViewById(R.id.testImage);

			// TV, TVBOX and STB share one button background and DVD has its own. Any other value,
			// null included, gets the third. Comparing against the literals keeps a null brandType
			// from throwing.
			if ("TV".equals(brandType) || "TVBOX".equals(brandType) || "STB".equals(brandType)) {
				holder.buttonTest.setBackgroundResource(R.drawable.zq_cs_tv_btn);
			} else if ("DVD".equals(brandType)) {
				holder.buttonTest.setBackgroundResource(R.drawable.zq_cs_jdh_btn);
			} else {
				holder.buttonTest.setBackgroundResource(R.drawable.zq_cs_kt_btn);

			}

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		holder.model_text.setText("" + modelList.get(position).getModelID());
		// Tags are set on every bind, because a reused row may now stand for a different position.
		holder.chooseView.setTag(Integer.valueOf(position));
		holder.buttonTest.setTag(Integer.valueOf(position));

		holder.download.setTag(Integer.valueOf(position));

		// 0 means idle and shows the test button; any other value shows the loading spinner in its
		// place.
		if (modelList.get(position).TestStatu == 0) {
			holder.imageLoading.setVisibility(View.GONE);
			holder.buttonTest.setVisibility(View.VISIBLE);

		} else {
			holder.imageLoading.setVisibility(View.VISIBLE);
			holder.buttonTest.setVisibility(View.GONE);

		}

		// 1 shows the in-progress spinner and 2 shows the finished mark. Any value other than 1 or
		// 2 shows the same download button as 0.
		if (modelList.get(position).DownloadStatu == 0) { // 未下载
			holder.download.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
			holder.finishDownload.setVisibility(View.GONE);

		} else if (modelList.get(position).DownloadStatu == 1) {
			holder.download.setVisibility(View.GONE);
			holder.downloading.setVisibility(View.VISIBLE);

			holder.finishDownload.setVisibility(View.GONE);
		} else if (modelList.get(position).DownloadStatu == 2) {
			holder.download.setVisibility(View.GONE);
			holder.downloading.setVisibility(View.GONE);
			holder.finishDownload.setVisibility(View.VISIBLE);
		} else {
			holder.download.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
			holder.finishDownload.setVisibility(View.GONE);

		}

		// Listeners are attached on every bind. chooseView gets a position tag but no listener
		// here.
		holder.buttonTest.setOnClickListener(listener);
		holder.download.setOnClickListener(listener);

		return convertView;
	}
}
