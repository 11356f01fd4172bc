/*
 * Synchronises app data to a robot or voice-box device over a TCP socket, driven by the device's
 * status callbacks. The Robot built in onCreate polls status between onResume and onPause and
 * reports its IP through onSuccess or onFail. Tapping the sync button sends SUCCESS at once if an
 * IP is known; otherwise it clears scanVoiceBoxAuto so the next status callback starts or fails
 * the sync. SUCCESS runs SendMessageToServer, which connects, starts the receive thread and writes
 * one framed packet. The receive thread parses the reply and posts SYS_SUCCESS or SYS_FAILED to
 * mHandle, which restores the button, stops the spinner and reports the result; flag, scoket and
 * the receive buffer state are shared by these threads.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Robot;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.RobotStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class VoiceBoxSysActivity extends BaseActivity implements View.OnClickListener, DeviceListener<RobotStatus> {
	private LinearLayout notificationLy;
	protected Device deviceMap;
	// 遥控的设备
	private Robot device;
	private Button sysBtn;
	private ImageView img;
	private RotateAnimation rotateAnimation;
	private TextView tips;
	// 消息响应
	public static final int FILED = 0;
	public static final int SUCCESS = 1;
	public static final int CONNECTED_FALED = 2;
	// 同步语音房（语音输入框）
	public static final int SYS_SUCCESS = 3;
	public static final int SYS_FAILED = 4;

	// socket的输入输出流
	private InputStream in;
	private OutputStream osSend;
	// 正在扫描语音输入框
	private boolean scanVoiceBoxAuto = true;
	/**
	 * Reallocated at 1024 bytes for each connection; a reply that fills it fails the sync.
	 */
	byte[] bufferReceive;
	/**
	 * Number of reply bytes stored in bufferReceive so far, reset to 0 before each receive thread
	 * starts.
	 */
	int currentPoint = 0;
	// 接收到的数据长度
	int receiveLength = 0;
	// 指令：同步数据
	private static final byte COMMAND = 2;
	/**
	 * Keeps the receive loop running; set true just before the receive thread starts and cleared
	 * on completion, read error or DisConnectToServer.
	 */
	private boolean flag = false;

	/**
	 * Created on the activity's thread, so every branch runs on the UI thread and can touch views;
	 * background threads report to it only through message codes.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by onFail while a sync waits for an IP: restores the button, stops the spinner,
			// shows the "no voice box" dialog and the notification bar.
			case FILED:
				scanVoiceBoxAuto = true;
				ViewHelper.setAlpha(sysBtn, 1.0f);
				sysBtn.setClickable(true);
				rotateAnimation.cancel();
				Bundle bundle4 = new Bundle();
				bundle4.putString("headTitle", getResources().getString(R.string.zq_nitoce_title));
				bundle4.putString("replaceTip", getResources().getString(R.string.network_has_no_voice_box));
				bundle4.putString("cancleText", getResources().getString(R.string.ok));
				Intent intent4 = new Intent(getApplicationContext(), CustomDialog.class);
				intent4.putExtras(bundle4);
				startActivity(intent4);
				AnimationsUtils.showNotification(notificationLy, -1f, 0f, true);
				break;
			case CONNECTED_FALED:
				scanVoiceBoxAuto = true;
				ViewHelper.setAlpha(sysBtn, 1.0f);
				sysBtn.setClickable(true);
				rotateAnimation.cancel();
				Bundle bundle5 = new Bundle();
				bundle5.putString("headTitle", getResources().getString(R.string.zq_nitoce_title));
				bundle5.putString("replaceTip", getResources().getString(R.string.connected_failed));
				bundle5.putString("cancleText", getResources().getString(R.string.ok));
				Intent intent5 = new Intent(getApplicationContext(), CustomDialog.class);
				intent5.putExtras(bundle5);
				startActivity(intent5);
				break;
			// The IP is known, so start the background connect-and-send; the status notification
			// is hidden because the device answered.
			case SUCCESS:
				SendMessageToServer();
				AnimationsUtils.hideNotification(notificationLy);
				break;
			// 同步成功
			case SYS_SUCCESS:
				scanVoiceBoxAuto = true;
				ViewHelper.setAlpha(sysBtn, 1.0f);
				sysBtn.setClickable(true);
				// Closing the socket here also makes the receive loop see isClosed and exit if it
				// is still running.
				DisConnectToServer();
				rotateAnimation.cancel();
				tips.setText(R.string.sync_success);
				break;
			// 同步失败
			case SYS_FAILED:
				scanVoiceBoxAuto = true;
				ViewHelper.setAlpha(sysBtn, 1.0f);
				sysBtn.setClickable(true);
				DisConnectToServer();
				rotateAnimation.cancel();
				Bundle error = new Bundle();
				error.putString("headTitle", getResources().getString(R.string.zq_nitoce_title));
				error.putString("replaceTip", getResources().getString(R.string.sync_error));
				error.putString("cancleText", getResources().getString(R.string.ok));
				Intent intentError = new Intent(getApplicationContext(), CustomDialog.class);
				intentError.putExtras(error);
				startActivity(intentError);
				break;
			}
		}
	};

	// 接收消息
	private Runnable receive = new Runnable() {
		@Override
		public void run() {
			GLog.v("LZP", "开启接收数据线程");
			// While scoket is null the loop spins without blocking; once connected, in.read blocks
			// until data, end of stream or an IOException.
			while (flag) {
				if (scoket == null) {
					continue;
				}
				if (scoket.isClosed()) {
					GLog.v("LZP", "scoket 已关闭");
					flag = false;
					break;
				} else if (scoket.isConnected()) {
					try {
						GLog.v("LZP", "开始读取数据");
						in = scoket.getInputStream();
						byte[] receiveByte = new byte[1024];
						// Free space left in bufferReceive; the read below is capped to it so
						// arraycopy never writes past the end.
						int remaining = bufferReceive.length - currentPoint;
						if (remaining <= 0) {
							GLog.v("LZP", "数据超出缓冲区长度");
							flag = false;
							mHandle.sendEmptyMessage(SYS_FAILED);
							break;
						}
						// 读取数据
						int count = in.read(receiveByte, 0, Math.min(receiveByte.length, remaining));
						if (count != -1) {
							System.arraycopy(receiveByte, 0, bufferReceive, currentPoint, count);
							GLog.v("LZP", "读取" + count + "位数据");
							currentPoint += count;
							// 读取到前4位的数据包长度（从第一位开始）
							if (receiveLength == 0 && currentPoint > 4) {
								byte[] lengthBy = new byte[4];
								System.arraycopy(bufferReceive, 0, lengthBy, 0, 4);
								receiveLength = ConvertUtils.byteToInt2(lengthBy);
								GLog.v("LZP", "数据读取长度>4  receiveLength:" + receiveLength);
							}
							// Completion needs an exact match: a 10-byte reply whose header
							// decodes to 10 finishes when currentPoint reaches 10; if reads pass
							// the declared length, the loop keeps reading until the buffer fills
							// or the stream ends, and both report SYS_FAILED.
							if (currentPoint == receiveLength && currentPoint != 0) {
								GLog.v("LZP", "读取数据完毕:" + receiveLength);
								GLog.v("LZP", bufferReceive[0] + " " + bufferReceive[1] + bufferReceive[2] + bufferReceive[3]
										+ bufferReceive[4] + bufferReceive[5]);
								// 判断指令是否为同步语音盒指令
								if (bufferReceive[7] == 1) {
									// 语音房已启动  且同步 发送消息
									if (bufferReceive[8] == 0) {
										flag = false;
										mHandle.sendEmptyMessage(SYS_SUCCESS);
									} else if (bufferReceive[8] == 1) {
										flag = false;
										mHandle.sendEmptyMessage(SYS_FAILED);
										
									} else {
										flag = false;
										mHandle.sendEmptyMessage(SYS_FAILED);
									}
								} else {
									flag = false;
									mHandle.sendEmptyMessage(SYS_FAILED);
								}
							} else {
								GLog.v("LZP", "数据未读取完毕");
							}
						} else {
							GLog.v("LZP", "读取错误");
							flag = false;
							mHandle.sendEmptyMessage(SYS_FAILED);
						}
					} catch (IOException e) {
						System.out.println(" receive IOException===");
						e.printStackTrace();
						flag = false;
						mHandle.sendEmptyMessage(SYS_FAILED);
					}
				} else {
					GLog.v("LZP", "scoket 未连接");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_box_sys);
		deviceMap = (Device) getIntent().getExtras().getSerializable("deviceinfo");
		device = (Robot) DeviceFactory.buildDevice(deviceMap, null);
		device.setListener(this);
		((CustomeImageView) findViewById(R.id.cloud)).setImageResource(R.drawable.zq_voice_people,
				R.drawable.zq_voice_people);
		((CustomeImageView) findViewById(R.id.cell_phone)).setImageResource(R.drawable.zq_voice_mobile,
				R.drawable.zq_voice_mobile);

		((TextView) findViewById(R.id.title)).setText(deviceMap.getName());

		tips = (TextView) findViewById(R.id.tips);

		TextView tv = (TextView) findViewById(R.id.text);
		// 语音盒
		if ("ROBOT".equals(deviceMap.getRctype())) {
			tv.setText(String.format(getString(R.string.please_sys_data), getString(R.string.ROBOT)));
		} else if ("VOICE_BOX".equals(deviceMap.getRctype())) {
			tv.setText(String.format(getString(R.string.please_sys_data), getString(R.string.VOICE_BOX)));
		}

		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);

		sysBtn = (Button) findViewById(R.id.sysBtn);
		sysBtn.setOnClickListener(this);

		img = (ImageView) findViewById(R.id.image_sys);
		// 36000 degrees over 100000 ms is one turn per second, repeated 100 times, so the spinner
		// keeps turning until a handler branch cancels it.
		rotateAnimation = new RotateAnimation(0, 360 * 100, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setRepeatCount(100);
		rotateAnimation.setDuration(100000);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Status polling drives onSuccess and onFail; it is stopped again in onPause.
		device.startStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		device.stopStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;

		// Disables the button and starts the spinner; the button is re-enabled only by a handler
		// outcome, so a second sync cannot start while one is running.
		case R.id.sysBtn:
			// 清空调整好的值
			tips.setText("");
			ViewHelper.setAlpha(sysBtn, 0.5f);
			sysBtn.setClickable(false);
			img.startAnimation(rotateAnimation);

			if (device.getIp() != null) {
				GLog.v("LZP", "已经查询到IP");
				mHandle.sendEmptyMessage(SUCCESS);
			} else {
				GLog.v("LZP", "没有查询到IP");
				scanVoiceBoxAuto = false;
			}
			break;
		}
	}

	private Socket scoket;

	public boolean ConnectToServer() {
		try {
			// Port 3300; the constructor blocks while connecting, which is why this is called only
			// from SendMessageToServer's background thread.
			scoket = new Socket(device.getIp(), 3300);
			GLog.v("LZP", "Connected Host:" + device.getIp());
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Runs super.onDestroy and then closes the connection and streams.
	 */
	public void onDestory() {
		Log.v("LZP", "onDestory");
		super.onDestroy();
		DisConnectToServer();
	}

	/**
	 * Closes the socket first, then clears flag so the receive loop stops, then flushes and closes
	 * the streams; an IOException is printed and ignored.
	 */
	public void DisConnectToServer() {
		try {
			if (scoket != null) {
				if (!scoket.isClosed()) {
					scoket.close();
				}
			}
			flag = false;
			if (osSend != null) {
				osSend.flush();
				osSend.close();
			}
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void SendMessageToServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (ConnectToServer()) {
						GLog.v("LZP", "开始发送数据");
						// The receive state is reset before the receive thread starts so it never
						// parses leftovers from a previous sync.
						flag = true;
						bufferReceive = new byte[1024];
						currentPoint = 0;
						receiveLength = 0;
						new Thread(receive).start();
						// 收集数据
						SysData sysData = new SysData(VoiceBoxSysActivity.this);
						osSend = scoket.getOutputStream();
						// 获得要发送的数据的字节数组
						byte[] jsonBy = sysData.getJSONData().getBytes();
						// Packet layout is a 4-byte total length, four command bytes 01 02 01 01,
						// a 4-byte JSON length and the JSON bytes; a 100-byte JSON gives a
						// 112-byte packet with 112 in the header and 100 in the length field.
						byte[] sendBuffer = new byte[4 + 4 + 4 + jsonBy.length];
						// 第一位表示整个数据包的长度
						int packetLength = 4 + 4 + 4 + jsonBy.length;
						// 第二位表示数据长度
						byte[] jsonLength = ConvertUtils.intToBytes2(jsonBy.length);
						// 封装数据长度值
						System.arraycopy(ConvertUtils.intToBytes2(packetLength), 0, sendBuffer, 0, 4);
						// 指令：同步语音盒数据
						sendBuffer[4] = 0x01;
						sendBuffer[5] = 0x02;
						sendBuffer[6] = 0x01;
						sendBuffer[7] = 0x01;
						// 长度
						System.arraycopy(jsonLength, 0, sendBuffer, 4 + 4, 4);
						// 数据封装
						System.arraycopy(jsonBy, 0, sendBuffer, 4 + 4 + 4, jsonBy.length);
						GLog.v("LZP", "buffer.length:" + sendBuffer.length);
						// 发送数据
						osSend.write(sendBuffer, 0, sendBuffer.length);
						osSend.flush();
					} else {
						mHandle.sendEmptyMessage(CONNECTED_FALED);
						Log.v("LZP", "connect failed");
					}
				} catch (Exception e) {
					mHandle.sendEmptyMessage(SYS_FAILED);
					e.printStackTrace();
					System.out.println(" SendMessageToServer IOException===");
				}
			}
		}).start();
	}

	@Override
	public void onSuccess(RobotStatus t) {
		device.setIp(t.getIp());
		if (!scanVoiceBoxAuto) {
			scanVoiceBoxAuto = true;
			// 已经查询到IP 直接发给服务器端
			mHandle.sendEmptyMessage(SUCCESS);
		} else {
			// 关闭提示
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					AnimationsUtils.hideNotification(notificationLy);
				}
			});
		}
	}

	@Override
	public void onFail(RobotStatus t) {
		if (!scanVoiceBoxAuto) {
			mHandle.sendEmptyMessage(FILED);
		} else {
			// 打开提示
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					AnimationsUtils.showNotification(notificationLy, -1f, 0f, true);
				}
			});
		}
	}
}
