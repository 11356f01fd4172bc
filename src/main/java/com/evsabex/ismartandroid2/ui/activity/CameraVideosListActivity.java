/*
 * Lists a camera's recorded events from the last 12 hours and opens playback for a chosen one.
 * onCreate reads the device id and view credentials from the intent, shows a loading dialog, and
 * starts a worker thread that asks the application's camera to search, then closes the dialog
 * after 30 seconds if it is still showing. Replies arrive in sendCameraVideoData, which unpacks
 * event records into listEvent and refreshes the adapter; a result byte of 1 ends loading. Whether
 * the dialog is showing decides if replies are still parsed. Tapping an event sends its details to
 * CameraPlayRecordActivity.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.settings.CameraWifiScanControlActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 摄像机回看录像列表
 */
public class CameraVideosListActivity extends CameraWifiScanControlActivity {

	/**
	 * Request code used when playback of a chosen event is started.
	 */
	private static final int REQUEST_CODE_EVENT_DETAIL = 0;
	private String mDevUUID;
	private String mViewAcc;
	private String mViewPwd;
	private CameraVideoAdapter adapter;
	/**
	 * Shared by the adapter, which displays it, and sendCameraVideoData, which only appends to it.
	 */
	private List<EventInfo> listEvent;
	ProgressDialog progressDialog;
	private AbstractCamera camera; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*
		 * Called when the activity is first created.
		 */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_videos_list);
		mDevUUID = this.getIntent().getStringExtra("strDID");
		mViewAcc = this.getIntent().getStringExtra("username");
		mViewPwd = this.getIntent().getStringExtra("password");
        GLog.v("LZP" , "mViewAcc:"+ mViewAcc);
		// May be null; the worker thread then skips the search and only waits out the timeout.
		camera = ((iSmartApplication) getApplication()).getCamera();

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		listEvent = new ArrayList<EventInfo>();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.being_loaded));
		// The dialog is shown before the worker starts, so the reply parser and the timeout check
		// both see it as showing.
		progressDialog.show();
		new Thread(overTimeRubbale).start();
		/*
		 * Click BACK Button
		 */
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ListView lvVideos = (ListView) this.findViewById(R.id.camera_video_gridview);
		adapter = new CameraVideoAdapter();
		lvVideos.setAdapter(adapter);
		
		lvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (0 == listEvent.size() || listEvent.size() < position)
					return;

				EventInfo evt = listEvent.get(position);
				// Events with status EVENT_NORECORD have no recording to play, so a tap on them
				// does nothing.
				if (evt.EventStatus == EventInfo.EVENT_NORECORD) {
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("dev_uuid", mDevUUID);
				// Channel 0 is always sent.
				bundle.putInt("camera_channel", 0);
				bundle.putInt("event_type", evt.EventType);
				bundle.putLong("event_time", evt.Time);
				bundle.putString("event_uuid", evt.getUUID());
				
			    bundle.putString("view_acc", mViewAcc);
			    bundle.putString("view_pwd", mViewPwd);
				// Events built by sendCameraVideoData use the STimeDay constructor, so Time stays
				// 0 and the real time travels here as the STimeDay bytes.
				bundle.putByteArray("event_time2", evt.EventTime.toByteArray());
				
				Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(CameraVideosListActivity.this, CameraPlayRecordActivity.class);
                startActivityForResult(intent, REQUEST_CODE_EVENT_DETAIL);
                
			}
		});
	}
	
	Runnable overTimeRubbale =new Runnable() {
		
		@Override
		public void run() {
			try {
				if(camera!=null){
					Calendar calendar = Calendar.getInstance();
		            calendar.setTime(new Date());
		            // Going back 720 minutes makes the search start 12 hours ago, e.g. a request
		            // at 20:00 searches from 08:00.
		            calendar.add(Calendar.MINUTE, -720);
		            camera.searchEventVideoList(calendar);
				}
				// give up waiting for the event list after 30 seconds
				Thread.sleep(30000L);
				// If the end-of-list reply or onDestroy already dismissed the dialog, nothing is
				// done here.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
					GLog.v("LZP", "OverTime");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		// Dismissed here, so the timeout worker finds it no longer showing and leaves the gone window alone.
		progressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void sendCameraVideoData(byte[] cameraVideoDatas) {
		// A reply needs at least a 12-byte header, and replies arriving after the dialog is
		// dismissed are ignored.
		if(cameraVideoDatas.length >=12 &&  progressDialog.isShowing()){		
			int index;
			
			// Byte 9 is the end-of-list flag and byte 10 the number of records in this reply.
			int result = cameraVideoDatas[9];
			int totalCount = cameraVideoDatas[10];
			if(totalCount > 0){
				int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
				
				for (int i = 0; i < totalCount; i++) {
					byte[] data = new byte[8];
					// Record i starts at 12 + i × size; its first 8 bytes are the time, byte 8 the
					// event type and byte 9 the status.
					index = 12+(i*size);
					// Stops once the 10 bytes read from a record would run past the reply,
					// dropping that record and any after it.
					if (index + 10 > cameraVideoDatas.length) {
						break;
					}
					System.arraycopy(cameraVideoDatas, index, data, 0, 8);
					AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(data);
					int type = cameraVideoDatas[index+8];
					int status = cameraVideoDatas[index+9];
					listEvent.add(new EventInfo(type,time,status));
					
				}
				
				adapter.notifyDataSetChanged();
			}
			// end-of-list flag
			if(result == 1){
				progressDialog.dismiss();
				if(0==listEvent.size()){
					Toast.makeText(this, getText(R.string.tips_search_event_no_result), Toast.LENGTH_SHORT).show();
				}
			}
		}				
	}
	
	@Override
	public void PPPPMsgNotifyData(String strPPPPMsg,  int nMsgType, int param) {
		
	}

	@Override
	public void SetSystemParamsResult(String DID, int paramType, int result) {
		
	}

	@Override
	public void WifiParams(String DID, int count, String name, int mode,
			int enctype, int signal, int status, int curr_status,
			int power, String ssid, String active, String dns1,
			String dns2, int ip0, int ip1, int ip2, int ip3, String gateway) {
		
	}

	@Override
	public void WifiScanResult(String DID, String address, String ssid, int mode, int enctype,
			int signal, int status, int curchannel, int power, byte[] reserver) {
		
	}
	
	/**
	 * Each instance gets a random UUID when created, so the same event loaded twice gets two
	 * different ids.
	 */
	public class EventInfo {
		public static final int EVENT_UNREADED = 0;
		public static final int EVENT_READED = 1;
		public static final int EVENT_NORECORD = 2;
		
		private UUID m_uuid = UUID.randomUUID();
		/**
		 * Each constructor sets only one time field; the other keeps its default (0 for Time, null
		 * for EventTime).
		 */
		public EventInfo(int eventType, long time, int eventStatus) {
			EventType = eventType;
			Time = time;
			EventStatus = eventStatus;
		}
		
		public EventInfo(int eventType, AVIOCTRLDEFs.STimeDay time, int eventStatus) {
			EventType = eventType;
			EventTime = time;
			EventStatus = eventStatus;
		}
		
		public int EventType;
		public long Time;
		public int EventStatus;
		public AVIOCTRLDEFs.STimeDay EventTime;
		public String getUUID() {
			return m_uuid.toString();
		}
	}
	
	/**
	 * Maps an event type code to its localized label, and unknown codes give an empty string. Code
	 * 0 gives the "all" label when full is true and the full-time recording label otherwise; the
	 * list adapter always passes false.
	 */
	public static final String getEventType(Context context, int type, boolean full) {
		String retString = "";
		switch (type) {
		case 0x10:
			retString = context.getText(R.string.evttype_expt_reboot).toString();
			break;
		case 0x11:
			retString = context.getText(R.string.evttype_sd_fault).toString();
			break;
		case 0x01:
			retString = context.getText(R.string.evttype_motion_detection)
					.toString();
			break;
		case 0x00:
			retString = context
					.getText(
							full ? R.string.evttype_all
									: R.string.evttype_fulltime_recording)
					.toString();
			break;
		case 0x03:
			retString = context.getText(R.string.evttype_io_alarm).toString();
			break;
		case 0x04:
			retString = context.getText(R.string.evttype_motion_pass).toString();
			break;
		case 0x05:
			retString = context.getText(R.string.evttype_video_resume).toString();
			break;
		case 0x02:
			retString = context.getText(R.string.evttype_video_lost).toString();
			break;
		case 0x06:
			retString = context.getText(R.string.evttype_io_alarm_pass).toString();
			break;

		}

		return retString;
	}
	
	/*****************Camera Video Adapter************************/
	public class CameraVideoAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return listEvent.size();
		}

		@Override
		public Object getItem(int position) {
			return listEvent.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; the click handler uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// The item is fetched by position before any view recycling, so a reused row always
			// shows the current event.
			EventInfo device = (EventInfo) getItem(position);
			// Rows are inflated only when no recycled view is offered; a reused row gets its
			// ViewHolder back from its tag.
			if (null == convertView) {
				holder = new ViewHolder();
				view = LayoutInflater.from(CameraVideosListActivity.this).inflate(R.layout.camera_video_item, null);
				holder.imageView = (ImageView) view.findViewById(R.id.camera_video_item_image);
				holder.typeView = (TextView) view.findViewById(R.id.canera_video_item_type);
				holder.timeView = (TextView) view.findViewById(R.id.canera_video_item_time);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.typeView.setText(CameraVideosListActivity.getEventType(CameraVideosListActivity.this, device.EventType, false));
			holder.timeView.setText(device.EventTime.getLocalTime());

			return view;
		}
		
		public class ViewHolder {
			public ImageView imageView;
			public TextView typeView;
			public TextView timeView;
		}

	}
}
