/*
 * Shows a list of status strings for a timer and returns the one picked as a status byte. The
 * incoming status is turned into a row index held in data: 0x01 selects row 0 and any other value
 * selects row 1. Tapping a row changes data and redraws the list, so ListAdapter moves the check
 * image. The complete button turns data back into 0x01 for row 0, or 0x02 otherwise, and returns
 * it under the status extra. The back button finishes without setting a result.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class PowerControlStatusChooseActivity extends Activity {
	private ListView listView;
	private String[] listData;
	private ListAdapter adapter;
	/**
	 * Index of the checked row, shared by the item click listener, the adapter and the complete
	 * button.
	 */
	private int data;
	private byte status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enviroment_data_standard);
		((TextView)findViewById(R.id.title)).setText(R.string.timming_edit);
		Button btn = (Button)findViewById(R.id.registerBtn);
		btn.setVisibility(View.VISIBLE);
		btn.setText(R.string.complete);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				// Any row other than 0 maps to 0x02.
				if (data==0) {
					status = (byte) 0x01;
				}else {
					status = (byte) 0x02;
				}
				bundle.putByte("status",status);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				PowerControlStatusChooseActivity.this.finish();
			}
		});
		
		Bundle bundle = this.getIntent().getExtras();
		// getByte returns 0 when the extra is missing, which takes the row 1 branch.
		status = bundle.getByte("status");
		if (status==0x01) {
			data = 0;
		}else {
			data = 1;
		}
		listView = (ListView)findViewById(R.id.list);
		listData = this.getResources().getStringArray(R.array.powercontrol_status_arry);
		adapter = new ListAdapter(listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				data = position;
				// A redraw is needed because getView picks the check image from data each time it
				// binds a row.
				adapter.notifyDataSetChanged();
			}
		});
		((ImageButton)findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PowerControlStatusChooseActivity.this.finish();
			}
		});
	}
	private class ListAdapter extends BaseAdapter {
		private String []list;
		
		
		
		public ListAdapter(String[] list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderClass viewHolder = null;
			// Rows are inflated once and then reused through the tag holder, so the image
			// visibility is set on every call, not just when a row is inflated.
			if (convertView == null) {
				viewHolder = new ViewHolderClass();
				convertView = LayoutInflater.from(
						PowerControlStatusChooseActivity.this).inflate(R.layout.environment_data_item, null);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.text);
				viewHolder.iamge = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderClass) convertView.getTag();
			}
			viewHolder.text.setText(list[position]);
			if (position == data) {
				viewHolder.iamge.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the image's space in the row.
				viewHolder.iamge.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class ViewHolderClass{
			TextView text;
			ImageView iamge;
		}
	}

}
