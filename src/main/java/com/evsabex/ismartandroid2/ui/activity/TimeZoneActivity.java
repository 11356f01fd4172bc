/*
 * Shows a fixed list of time zone entries and returns the one the user taps to the calling
 * activity. onCreate fills timeZoneData with int pairs, hands that same list to the inner adapter,
 * and registers the activity for both row taps and the back button. A tap returns result code 1
 * with the pair's first number in the "timeZone" extra. Back returns result code 0 with no data.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时区选择
 *
 */
public class TimeZoneActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	public ListView timeZoneList;
	/**
	 * Each entry is {number sent back as the "timeZone" extra, string resource id shown as the row
	 * label}. The list position is the lookup key for taps, so the order of the entries is the
	 * order on screen.
	 */
	private List<int[]> timeZoneData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_time_zone);

		timeZoneList = (ListView) findViewById(R.id.time_zone_list);
		timeZoneData = new ArrayList<int[]>();
		initTimeZoneData();
		// The adapter keeps this same list reference rather than a copy, so changes made through
		// clearWifi also change what onItemClick indexes.
		TimeZoneListAdapter adapter = new TimeZoneListAdapter(this,
				timeZoneData);
		timeZoneList.setAdapter(adapter);
		timeZoneList.setOnItemClickListener(this);
		ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Result code 0 marks cancellation with no extras. setResult must come before finish for
		// the caller to receive it.
		setResult(0);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// position maps straight into timeZoneData because the adapter shows the list in order.
		// For example, tapping the first row returns 39600.
		data.putExtra("timeZone", timeZoneData.get(position)[0]);
		setResult(1, data);
		finish();
	}

	private void initTimeZoneData() {
		timeZoneData.add(new int[] { 39600, R.string.date_middle_island });
		timeZoneData.add(new int[] { 36000, R.string.date_hawaii });
		timeZoneData.add(new int[] { 32400, R.string.date_alaska });
		timeZoneData.add(new int[] { 28800, R.string.date_pacific_time });
		timeZoneData.add(new int[] { 25200, R.string.date_mountain_time });
		timeZoneData.add(new int[] { 21600, R.string.date_middle_part_time });
		timeZoneData.add(new int[] { 18000, R.string.date_eastern_time });
		timeZoneData.add(new int[] { 14400, R.string.date_atlantic_time });
		timeZoneData.add(new int[] { 12600, R.string.date_newfoundland });
		timeZoneData.add(new int[] { 10800, R.string.date_brasilia });
		timeZoneData.add(new int[] { 7200, R.string.date_center_ocean });
		timeZoneData.add(new int[] { 3600, R.string.date_cape_verde_island });
		timeZoneData.add(new int[] { 0, R.string.date_greenwich });
		timeZoneData.add(new int[] { -3600, R.string.date_brussels });
		timeZoneData.add(new int[] { -7200, R.string.date_athens });
		timeZoneData.add(new int[] { -10800, R.string.date_nairobi });
		timeZoneData.add(new int[] { -12600, R.string.date_tehran });
		timeZoneData.add(new int[] { -14400, R.string.date_baku });
		timeZoneData.add(new int[] { -16200, R.string.date_kebuer });
		timeZoneData.add(new int[] { -18000, R.string.date_islamabad });
		timeZoneData.add(new int[] { -19800, R.string.date_calcutta });
		timeZoneData.add(new int[] { -21600, R.string.date_alamotu });
		timeZoneData.add(new int[] { -25200, R.string.date_bangkok });
		timeZoneData.add(new int[] { -28800, R.string.date_beijing });
		timeZoneData.add(new int[] { -32400, R.string.date_seoul });
		timeZoneData.add(new int[] { -34200, R.string.date_darwin });
		timeZoneData.add(new int[] { -36000, R.string.date_guam });
		timeZoneData.add(new int[] { -39600, R.string.date_suolumen });
		timeZoneData.add(new int[] { -43200, R.string.date_auckland });
	}

	/**
	 * Adapter over the shared entry list. getView reuses recycled rows through a ViewHolder stored
	 * in each row's tag.
	 */
	public class TimeZoneListAdapter extends BaseAdapter {
		private Context context;
		private List<int[]> timeZoneData;
		private LayoutInflater inflater;
		/**
		 * Holds the row currently being bound. It is reassigned on every getView call, so it only
		 * has meaning within one call.
		 */
		private ViewHolder holder;

		public TimeZoneListAdapter(Context context, List<int[]> timeZoneData) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.timeZoneData = timeZoneData;
		}

		@Override
		public int getCount() {
			return timeZoneData.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the boxed position, not the entry; getWifiScan is what returns the pair.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.time_zone_list_item,
						null);
				holder = new ViewHolder();

				holder.timeZone = (TextView) convertView
						.findViewById(R.id.time_zone_item_name);

				convertView.setTag(holder);
			} else {
				// A recycled row already carries the holder set in the inflate branch, so the
				// lookup by id is skipped.
				holder = (ViewHolder) convertView.getTag();
			}
			if (timeZoneData.size() == 0) {
				convertView.setBackgroundResource(R.drawable.zq_setting_item_bg);
			} else {

				// The background depends on position so that the rows look like one grouped block:
				// the first row gets the top drawable, the last row gets the bottom one and the
				// rest get the middle one. With a single entry, position 0 passes the first test,
				// so it gets the top drawable, not the bottom.
				if (position == 0) {
					convertView
							.setBackgroundResource(R.drawable.zq_setting_top);
				} else if (position == timeZoneData.size() - 1) {
					convertView
							.setBackgroundResource(R.drawable.zq_setting_bottom);
				} else {
					convertView.setBackgroundResource(R.drawable.zq_setting_mid);
				}
			}
			int[] timeZone = timeZoneData.get(position);

			// timeZone[1] is a string resource id, resolved through the outer activity's
			// resources.
			holder.timeZone.setText(getResources().getString(timeZone[1]));

			return convertView;
		}

		public void clearWifi() {
			// Empties the list shared with the activity. The ListView is not notified here.
			timeZoneData.clear();
		}

		public int[] getWifiScan(int position) {
			return timeZoneData.get(position);
		}

		private class ViewHolder {
			TextView timeZone;
		}
	}

}
