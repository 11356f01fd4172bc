/*
 * Sends robot search requests every 5 seconds while the activity is visible, and lists each
 * replying robot once, keyed by serial number. Choosing a listed robot opens RobotTCPSyncActivity
 * with that robot's IP. onResume starts a new TimerTask on a single Timer and onStop cancels it.
 * onDestroy shuts down the Timer and the UDP client. Replies come in through robotUdpResult, where
 * paserRbot reads a comma-separated payload of three DES-encrypted fields.
 */
package com.evsabex.ismartandroid2.robot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.Packet;
import com.evsabex.ismartandroid2.robot.server.RobotUDPClientServer;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RobotUDPFindActivity extends BaseActivity implements RobotUDPClientServer.RobotUdpResultListener,AdapterView.OnItemClickListener,View.OnClickListener {
	private final static String TAG=RobotUDPFindActivity.class.getSimpleName();
	private RobotUDPClientServer udpClientServer;
	/**
	 * The same list instance is handed to MyAdapter, so adding to it here and then calling
	 * notifyDataSetChanged is enough to refresh the list view.
	 */
	private List<RobotDevice> robotList;
	private ImageView gear1;
	private ListView listView;
	/**
	 * A new task is made on every onResume, because a cancelled TimerTask cannot be scheduled
	 * again; the one Timer is reused throughout.
	 */
	private TimerTask task;
    private Timer timer;
    /**
     * Bundle.getString returns null when the key is missing, so a bundle without "vendorId"
     * replaces this "" with null.
     */
    private String vendorId="";
    private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_find_layout);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			vendorId = bundle.getString("vendorId");
		}
		robotList=new ArrayList<RobotDevice>();
		udpClientServer = new RobotUDPClientServer();
		udpClientServer.setRobotUdpResultListener(this);
		timer=new Timer();
		
		initView();
	}
	
	
	private void initView(){
		gear1=(ImageView) findViewById(R.id.gear1);
		// Spins the gear around its own center at 4000 ms per turn with no easing; 10000 repeats
		// last about 40000 s, roughly 11 hours.
		final RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatCount(10000);// 设置循环
		animation.setDuration(4000);
		animation.setInterpolator(new LinearInterpolator());// 不停顿
		animation.setFillAfter(true);// 停留在终止的位置
		gear1.setAnimation(animation);
		
		listView=(ListView) findViewById(R.id.robotList);
		adapter=new MyAdapter(robotList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startSearch();
	}
	/**
	 * A delay of 0 sends the first request at once, then every 5000 ms; findRobot runs on the
	 * Timer's background thread, not on the UI thread.
	 */
	public void startSearch(){
	    /*启动定时器发送机器人搜索报文，每隔5秒发送一次*/
	    task=new TimerTask() {  
            @Override  
            public void run() {  
            	udpClientServer.findRobot(vendorId);
            }  
        }; 
        timer.scheduleAtFixedRate(task, 0, 5*1000); 
	}
	/**
	 * Cancels only the current task; the Timer thread stays alive so the next onResume can
	 * schedule a fresh task on it.
	 */
	public void stopSearch(){
		task.cancel();
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopSearch();
	}
	@Override
	public void robotUdpResult(Packet packet) {
		RobotDevice robot=paserRbot(packet);
		if(robot!=null&&robot.sn!=null&&!judgeSnExist(robot.sn)){
			robotList.add(robot);
		}
		GLog.i(TAG,"---robotList"+robotList.size());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Compares serials without regard to case, so "AB12" and "ab12" count as the same robot.
	 * Stored entries always have a non-null sn, because robotUdpResult adds only those.
	 */
	private boolean judgeSnExist(String sn){
		for(RobotDevice robot :robotList){
			if(robot.sn.equalsIgnoreCase(sn)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns null for a null or empty payload; otherwise it returns a device with ip set. The
	 * other fields are filled only when the text splits into exactly three parts. For example,
	 * "x,y" leaves sn null, so the robot is dropped. If a later decryption throws, the fields
	 * decrypted before it stay set and the rest stay null.
	 */
	private RobotDevice paserRbot(Packet packet){
		GLog.i(TAG,"---ip"+packet.getSrcIPString());
		RobotDevice robot=null;
		try {
			if(packet.getData()!=null&&packet.getData().length > 0){
				robot=new RobotDevice();
				robot.ip=packet.getSrcIPString();
				// UnsupportedEncodingException must be caught because it is a checked exception,
				// even though UTF-8 is always supported.
				String data=new String(packet.getData(), "utf-8");
				GLog.i(TAG,"---data:"+data);
				String[] s=data.split(",");
				if(s!=null&&s.length==3){
					try {
						robot.vendorId=Encoder.decryptDES(s[0]);
						robot.sn=Encoder.decryptDES(s[1]);
						robot.deviceId=Encoder.decryptDES(s[2]);
						GLog.i(TAG,"---robot.sn"+robot.sn+"---robot.vendorId:"+robot.vendorId+"-- robot.deviceId:"+robot.deviceId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return robot;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}
    /**
     * Reads the activity's list directly instead of a copy; item ids are simply positions.
     */
    private class MyAdapter extends BaseAdapter{
    	private List<RobotDevice>robotList;
    	public MyAdapter(List<RobotDevice> robotList) {
    		this.robotList=robotList;
		}
		@Override
		public int getCount() {
			return robotList.size();
		}
		@Override
		public Object getItem(int position) {
			return robotList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResultViewHolder viewHolder = null;
			// View-holder reuse: a row is inflated once and its image and text views are cached in
			// the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new SearchResultViewHolder();
				LayoutInflater inflater = LayoutInflater.from(RobotUDPFindActivity.this);
				convertView = inflater.inflate(R.layout.adapte_item_robot_layout, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.snTv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SearchResultViewHolder) convertView.getTag();
			}
			RobotDevice robot=robotList.get(position);
			viewHolder.image.setImageResource(R.drawable.zq_setting_icon_rebot);
			viewHolder.snTv.setText(robot.sn);
			return convertView;
		}
		private class SearchResultViewHolder {
			public ImageView image;
			public TextView snTv;
		}
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes robotList directly, which works because the adapter shows this same
		// list. The robot's ip goes under the key "ip", which RobotTCPSyncActivity reads.
		RobotDevice robot = robotList.get(position);
		GLog.i(TAG,"---position"+position+"           ip:"+robot.ip);
		Intent intent = new Intent(this, RobotTCPSyncActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ip", robot.ip);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		udpClientServer.destory();
		// Timer.cancel ends the Timer thread and drops any scheduled task; the Timer cannot be
		// used afterwards.
		timer.cancel();
	}
  
	/**
	 * Filled by paserRbot. Only sn is displayed and only ip is passed on; vendorId and deviceId
	 * are only logged.
	 */
	private class RobotDevice{
		 String ip;
		 String sn;
		 String vendorId;
		 String deviceId;
	}
}
