/*
 * Shows a grid of three robot-pairing choices and starts the matching activity when one is tapped.
 * initViewAndData puts three ItemAdapter entries into gridList and hands them to MyArrayAdapter
 * together with the adapterService callback, which fills in each cell. It also registers this
 * class as the grid's click listener. onItemClick turns the tapped position into a target activity
 * and passes that entry's vendorId along as an intent extra.
 */
package com.evsabex.ismartandroid2.robot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.BlueVoiceBoxSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class RobotSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = RobotSelectActivity.class.getSimpleName();
	private iSmartApplication app;
	private Context context;
	private GridView gridView;
	private MyArrayAdapter myArrayAdapter;
	/**
	 * The order of entries in this list matters: onItemClick picks the target activity by index,
	 * so reordering the adds changes which screen each title opens.
	 */
	private List<ItemAdapter>gridList=new ArrayList<ItemAdapter>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		app = (iSmartApplication) this.getApplication();
		context=this;
		initViewAndData();
	}
	
	private void initViewAndData() {
		((TextView)findViewById(R.id.title)).setText(getString(R.string.ROBOT));
		((TextView)findViewById(R.id.tips)).setText(getString(R.string.select_robot_sync_style));
		// The three entries differ only in their title string; each uses the same icon selector.
		ItemAdapter item=new ItemAdapter(getString(R.string.robot_lan_network),"ROBOT",R.drawable.rebot_add_selector,"");
		ItemAdapter item1=new ItemAdapter(getString(R.string.qrCode),"ROBOT",R.drawable.rebot_add_selector,"");
		ItemAdapter item2=new ItemAdapter(getString(R.string.smart_blue_voice_box),"ROBOT",R.drawable.rebot_add_selector,"");
		gridList.add(item);
		gridList.add(item1);
		gridList.add(item2);
		// adapterService is a field initializer, so it is already assigned when onCreate calls
		// this method; field initializers run before any constructor body or method.
		myArrayAdapter=new MyArrayAdapter(getApplicationContext(), R.layout.grid_item_add_device, gridList, adapterService);
		gridView=(GridView)findViewById(R.id.gridView);
		// A transparent selector hides the grid's default press highlight; the icon selector is
		// left to show the press state.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(myArrayAdapter);
		gridView.setOnItemClickListener(this);
		((ImageButton)findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Binds one grid cell: it looks up the icon and text views inside convertView and fills them
	 * from the entry at position. convertView must already be inflated from the grid item layout,
	 * because findViewById is called on it directly.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {
		@Override
		public void getView(List<ItemAdapter> pageCodeKeyList, int position, View convertView, ViewGroup parent) {
			ItemAdapter item = pageCodeKeyList.get(position);
			ImageView iconImag=(ImageView)convertView.findViewById(R.id.type_img);
			TextView iconName=(TextView)convertView.findViewById(R.id.type_text);
			iconImag.setImageResource(item.getBgId());
			iconName.setText(item.getTitle());
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		// Position 1 opens the QR screen and position 2 opens the voice box search. Any other
		// position, here 0, falls to default and opens the UDP robot search.
		switch (position) {
		case 1:
			intent=new Intent(this,RobotZXingActivity.class);
			break;
		case 2:
			intent=new Intent(this,BlueVoiceBoxSearchActivity.class);
			break;
		default :
			intent=new Intent(this,RobotUDPFindActivity.class);
			break;
		}
		// The tapped entry's vendorId is passed under the key "vendorId", which
		// RobotUDPFindActivity reads in its onCreate.
		ItemAdapter item = gridList.get(position);
		Bundle bundle=new Bundle();
		bundle.putString("vendorId", item.getVendorId());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
