/*
 * Shows the environment-data standards from a string array and lets the user pick one. The picked
 * index is saved in the "CONFIG" preferences under "EnviromentDataStandard" and copied to
 * iSmartApplication.enviromentStandard. The room fragments are then marked as modified. The data
 * field holds the selected position, read at start with a default of 0, and getView compares
 * against it to show the check image only on that row.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

public class EnviromentDataStandardActivity extends Activity {

	private iSmartApplication isapp;
	private String[] listData;
	private ListView listView;
	/**
	 * Selected row index; it is 0 when nothing has been saved yet.
	 */
	private int data;
	private ListAdapter adapter;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enviroment_data_standard);
		sharedPreferences = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
		data = sharedPreferences.getInt("EnviromentDataStandard", 0);
		isapp = (iSmartApplication) getApplicationContext();

		listView = (ListView) findViewById(R.id.list);
		listData = this.getResources().getStringArray(R.array.enviroment_standard_array);
		adapter = new ListAdapter(listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("EnviromentDataStandard", position);
				// commit writes synchronously, so the preference is stored before the in-memory
				// copies are updated.
				editor.commit();
				data = position;
				// Redraws the rows so the check image moves to the newly picked position.
				adapter.notifyDataSetChanged();
				iSmartApplication.enviromentStandard = position;
				// Flags the room fragments as modified after the standard changes.
				isapp.setRoomFragmentsModify(true);

			}

		});

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});
	}

	private class ListAdapter extends BaseAdapter {
		private String[] list;

		public ListAdapter(String[] list) {
			this.list = list;
		}

		public int getCount() {
			return list.length;

		}

		/**
		 * getItem and getItemId return fixed values; the click listener uses only position, so
		 * nothing reads them.
		 */
		public Object getItem(int position) {

			return null;

		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolderClass viewHolder;
			// Rows are recycled, and the holder kept in the view's tag saves repeating the
			// findViewById lookups.
			if (view == null) {
				viewHolder = new ViewHolderClass();
				view = LayoutInflater.from(EnviromentDataStandardActivity.this).inflate(R.layout.environment_data_item,
						null);
				viewHolder.text = (TextView) view.findViewById(R.id.text);
				viewHolder.iamge = (ImageView) view.findViewById(R.id.image);
				viewHolder.relativeLayout = (RelativeLayout) view.findViewById(R.id.enviroment_data_chinese);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderClass) view.getTag();
			}

			viewHolder.text.setText(list[position]);
			if (position == data) {
				viewHolder.iamge.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the image's space, so text stays aligned across selected and
				// unselected rows.
				viewHolder.iamge.setVisibility(View.INVISIBLE);
			}

			return view;
		}

		private class ViewHolderClass {

			TextView text;
			ImageView iamge;
			RelativeLayout relativeLayout;

		}

	}
}
