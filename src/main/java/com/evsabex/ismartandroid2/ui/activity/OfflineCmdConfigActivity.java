/*
 * Runs a fixed list of voice phrases through the Voice engine one at a time and records the device
 * packets each phrase triggers, so they can be returned to the caller as command data. Tapping the
 * scene button checks that the gateways are online, then startExceCmd speaks the phrase at
 * postion. startCommand and sendPacket, called back through SendPacketListenerManager, add an
 * ActionCmd for each target address and fill it with a destination and encoded frames.
 * excuteDeviceResult or postExcuteResult then calls nextExceCmd, which either advances postion or,
 * after the last phrase, builds a JSON array of frames and finishes with it under the "cmd" extra.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.controlService.SendPacketListenerManager;
import com.evsabex.ismartandroid2.robot.server.LocalProtocol;
import com.evsabex.ismartandroid2.robot.server.PacketAssemble;
import com.evsabex.ismartandroid2.ui.widge.DragSortController;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.evsabex.ismartandroid2.voice.Voice;
import com.evsabex.ismartandroid2.voice.VoiceResultListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfflineCmdConfigActivity extends BaseActivity implements
		View.OnClickListener, DragSortListView.DropListener,
		SendPacketListenerManager.SendPacketListener, VoiceResultListener {

	private DragSortListView mSwipeListView;
	private SwipeAdapter mAdapter;
	/**
	 * Shared with SwipeAdapter, which renders the same list instance, so status changes here show
	 * up after notifyDataSetChanged. Its copy-on-write type lets the loops in nextExceCmd iterate
	 * without ConcurrentModificationException while callbacks touch the list.
	 */
	private List<ActionView> cmdList;
	private Button sceneBtn;
	/**
	 * Row states that SwipeAdapter.getView renders: init hides both indicators, sending shows the
	 * spinner, and success or fail shows an icon.
	 */
	private static final int status_init = -1;
	private static final int status_sending = 0;
	private static final int status_success = 1;
	private static final int status_fail = 2;
	/**
	 * JSON built at the end of a full run; it stays null if the screen closes earlier, and
	 * finish() still returns it as the "cmd" extra.
	 */
	private String cmdData;
	/**
	 * Local address of the last online gateway seen in onClick; sendPacket uses it to re-address
	 * remote packets.
	 */
	private String gatewayIp;
	private int port;
	private LoadDialog loadDialog;
	/**
	 * Index of the phrase being configured, or -1 when no run is active; nextExceCmd, startCommand
	 * and sendPacket return early on -1, so stray callbacks are dropped.
	 */
	private int postion = -1;
	/**
	 * Monitor used only by sendPacket.
	 */
	private byte[] lock = new byte[1];

	/**
	 * One phrase row: cmd is spoken through voiceMsg, type is handed to setExceType, status holds
	 * a status_* value, and actionCmds collects one entry for each address reported to
	 * startCommand while this phrase runs.
	 */
	private static class ActionView {
		public String cmd;
		public int type = -1;
		public List<ActionCmd> actionCmds = new CopyOnWriteArrayList<ActionCmd>();
		public int status = -1;

		public ActionView(String cmd, int type, int status) {
			super();
			this.cmd = cmd;
			this.type = type;
			this.status = status;
		}

		public ActionView(String cmd, int type) {
			this(cmd, type, status_init);
		}

	}

	/**
	 * Captured command for one target address. effective is 0 while it waits for its packet;
	 * sendPacket sets it to 1 after filling gatewayIp, port and udp, and nextExceCmd exports only
	 * entries with effective 1.
	 */
	private static class ActionCmd {
		private String mac;
		private int effective = 0;
		public String gatewayIp;
		public int port;
		public String udp;
	}

	private Voice voiceControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_cmd_layout);
		voiceControl = new Voice(getApplicationContext());
		voiceControl.setListener(this);
		// Registered before any run starts. Because postion is still -1, callbacks are ignored
		// until the scene button starts a run.
		SendPacketListenerManager.getInstance().register(this);
		initView();
		initData();
	}

	private void initView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		TextView title = (TextView) findViewById(R.id.title);
		Button topBtn = (Button) findViewById(R.id.editBtn);
		title.setText(R.string.config_offline_cmd);
		topBtn.setText(getString(R.string.refresh));
		topBtn.setVisibility(View.INVISIBLE);
		topBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		sceneBtn = (Button) findViewById(R.id.scene_btn);
		sceneBtn.setOnClickListener(this);
		mSwipeListView = (DragSortListView) findViewById(R.id.offline_list);
		mSwipeListView.setDropListener(this);
		// The same controller is both the float view manager and the touch listener, so it sees
		// the touches that start a drag and also draws the dragged row.
		DragSortController controller = new DragSortController(mSwipeListView);
		mSwipeListView.setFloatViewManager(controller);
		mSwipeListView.setOnTouchListener(controller);
	}

	private void initData() {
		// Rows get status_init from the two-argument ActionView constructor, so no indicator shows
		// until a run starts.
		cmdList = new CopyOnWriteArrayList<ActionView>();
		cmdList.addAll(initActionView());
		mAdapter = new SwipeAdapter(this, R.layout.item_offline_cmd_layouot,
				cmdList, mSwipeListView);
		mSwipeListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Creates the LoadDialog lazily and reuses it across phrases. The progress text uses the
	 * zero-based index, so with the 189 built-in phrases the first phrase reads 0/189.
	 */
	private void showDialog1(final int what) {
		if (loadDialog == null) {
			loadDialog = new LoadDialog(this);
		}
		if (postion > cmdList.size()) {
			return;
		}
		final ActionView actionView = cmdList.get(postion);
		String text = getString(R.string.get_offline_cmd) + "("
				+ actionView.cmd + ") " + what + "/" + cmdList.size();
		loadDialog.setText(text);
		loadDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			break;
		// Every row is cleared before the gateway check, so a rerun starts from scratch. The rows
		// are redrawn only when startExceCmd notifies the adapter.
		case R.id.scene_btn:
			postion = 0;
			for (ActionView action : cmdList) {
				action.actionCmds.clear();
				action.status = status_init;
			}
			List<GatewayStatus> gatewayList = GatewayManager.getInstance()
					.getBoxesOnlineStatus();
			boolean canConfig = true;
			// Any gateway reporting -1 or 0 stops the loop and blocks the run. Otherwise gatewayIp
			// and port are overwritten on each pass, so the last gateway's local address is the
			// one kept. With an empty list the run proceeds and the previous values stay.
			for (GatewayStatus gateway : gatewayList) {
				if (gateway.getOnlineStatus() == -1
						|| gateway.getOnlineStatus() == 0) {
					canConfig = false;
					break;
				}
				gatewayIp = gateway.getLocalIP();
				port = gateway.getLocalPort();
				GLog.i("===111===gatewayIp:" + gatewayIp + "   port:" + port);
			}
			if (!canConfig) {
				String errorTxt = getString(R.string.blue_account_config_tip2);
				SystemUtil.toast(OfflineCmdConfigActivity.this, errorTxt, 0);
				return;
			}
			// Starts the chain at index 0; each later phrase is started from nextExceCmd, not from
			// here.
			startExceCmd(postion);
			break;
		default:
			break;
		}
	}

	/**
	 * 开始执行语音命令
	 * 
	 * @param what
	 */
	private void startExceCmd(final int what) {
		// Posted to the UI thread because it touches the adapter and the dialog, and it is reached
		// from listener callbacks as well as from onClick.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final ActionView actionView = cmdList.get(what);
				actionView.status = status_sending;
				mAdapter.notifyDataSetChanged();
				// The type must be set before voiceMsg so the engine handles the phrase with that
				// type.
				voiceControl.setExceType(actionView.type);
				voiceControl.voiceMsg(actionView.cmd);
				showDialog1(what);
			}
		});
	}

	/**
	 * 配置下一条命令
	 */
	private void nextExceCmd(boolean isSucc) {
		if (postion < 0 || postion >= cmdList.size()) {
			return;
		}
		GLog.i("===111=== nextExceCmd============ postion:" + postion + "    "
				+ cmdList.get(postion).cmd + "  size:"
				+ cmdList.get(postion).actionCmds.size());
		// Records this phrase's outcome, then either moves to the next index or exports. With 189
		// rows, postion 187 advances to 188, while postion 188 takes the export branch.
		cmdList.get(postion).status = isSucc ? status_success : status_fail;
		if (cmdList.size() - 1 > postion) {// 继续配置下条
			postion++;
			startExceCmd(postion);
		} else {// 全部流程结束
			loadDialog.dismiss();
			// Reset before exporting so that callbacks arriving during or after export are
			// ignored.
			postion = -1;
			JSONArray jsonArray = new JSONArray();
			for (ActionView actionVew : cmdList) {
				// Only rows marked success that captured at least one command are exported; failed
				// rows are skipped even if some of their packets were filled.
				if (actionVew.status != status_success
						|| actionVew.actionCmds.size() == 0) {
					continue;
				}
				for (ActionCmd actionCmd : actionVew.actionCmds) {
					// Drops entries whose packet never arrived, or whose udp is missing or shorter
					// than 42 characters.
					if (actionCmd.effective != 1 || actionCmd.udp == null
							|| actionCmd.udp.length() < 42) {
						GLog.i("error ======cmd:"
								+ JSONObject.toJSONString(actionCmd));
						continue;
					}
					// parseUdp joins frames with commas, so each frame becomes its own set of JSON
					// entries.
					String[] udps = actionCmd.udp.split(",");
					for (int i = 0; i < udps.length; i++) {
						ActionCmd actionCmd2 = new ActionCmd();
						actionCmd2.mac = actionCmd.mac;
						actionCmd2.effective = actionCmd.effective;
						actionCmd2.gatewayIp = actionCmd.gatewayIp;
						actionCmd2.port = actionCmd.port;
						actionCmd2.udp = udps[i];
						// count is the ceiling of length / 300. For example, 650 characters gives
						// 650/300 + 1 = 3, while 600 gives exactly 2 and 300 or less gives 1.
						int dataLength = actionCmd2.udp.length();
						int maxLength = 300;
						int count;
						if (dataLength <= maxLength) {
							count = 1;
						} else if (dataLength % maxLength == 0) {
							count = dataLength / maxLength;
						} else {
							count = dataLength / maxLength + 1;
						}
						GLog.i(" count:" + count + "   dataLength:"
								+ dataLength + "    maxLength:" + maxLength);
						// For 650 characters the pieces are [0,300), [300,600) and [600,650),
						// tagged frameNum 1, 2 and 3 with frameCnt 3. A single piece carries no
						// frame fields and keeps the whole frame string.
						for (int j = 0; j < count; j++) {
							// Backed by a LinkedHashMap so the keys serialise in insertion order:
							// frameNum, frameCnt, cmdText, data.
							JSONObject newDetail = new JSONObject(
									new LinkedHashMap<String, Object>());
							if (count > 1) {
								if (j + 1 < count) {// 取最大值
									newDetail.put("frameNum", j + 1);
									newDetail.put("frameCnt", count);
									if (dataLength - (j + 1) * maxLength > 0) {
										actionCmd2.udp = udps[i].substring(j
												* maxLength, j * maxLength
												+ maxLength);
									} else {
										actionCmd2.udp = udps[i].substring(j
												* maxLength, j * maxLength
														+ dataLength - j
														* maxLength);
									}
								} else {// 取剩余的值
									newDetail.put("frameNum", j + 1);
									newDetail.put("frameCnt", count);
									actionCmd2.udp = udps[i]
											.substring(
													j * maxLength, j
															* maxLength
															+ dataLength
															- j * maxLength);
								}
							}
							newDetail.put("cmdText", actionVew.cmd);
							// actionCmd2 is reused for every piece, but JSON.toJSON converts it at
							// this moment, so each entry keeps the piece current in this
							// iteration.
							newDetail.put("data", JSON.toJSON(actionCmd2));
							jsonArray.add(newDetail);
							String data = newDetail.toJSONString();
							GLog.i("===111===data:" + data);
						}

					}

				}
			}
			GLog.i("===111=== end  ......cmd:" + jsonArray.size());
			cmdData = jsonArray.toJSONString();
			// Posted to the UI thread because this branch is reached from callback threads;
			// finish() then returns cmdData to the caller.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			});

		}
	}

	@Override
	public void finish() {
		// Result code 1 is set on every exit, including the back button, together with whatever
		// cmdData holds at that point.
		setResult(1, getIntent().putExtra("cmd", cmdData));
		super.finish();
	}

	@Override
	public void startCommand(String add, int rout, int control) {
		if (postion < 0 || postion >= cmdList.size()) {
			return;
		}
		GLog.i(" startCommand============ postion:" + postion + "  add:" + add
				+ "  road:" + rout);
		ActionView actionView = cmdList.get(postion);
		ActionCmd actionCmd = new ActionCmd();
		actionCmd.mac = add;
		actionView.actionCmds.add(actionCmd);
	}

	@Override
	public void sendPacket(Packet packet) {
		if (postion < 0 || postion >= cmdList.size()) {
			return;
		}
		// Serialises packet handling so two packets can't claim the same ActionCmd at once.
		synchronized (lock) {
			String desMac = ConvertUtils.boxAddrByteArrayToString(packet
					.getDstMac());
			GLog.i("sendPacket============  postion:" + postion + "  desMac:"
					+ desMac + "  func:" + (int) packet.getFunc());
			// Only the first unfilled entry with a matching address is filled. Two startCommand
			// calls for one address therefore pair with that address's next two packets in order.
			// Packets for unknown addresses change nothing.
			for (ActionCmd actionCmd : cmdList.get(postion).actionCmds) {
				if (actionCmd.effective != 0
						|| !actionCmd.mac.equalsIgnoreCase(desMac)) {
					continue;
				}
				if (packet.isRomete()) {
					// remote packets are re-addressed to the local gateway
					GLog.i("===111===  远程指令");
					// setRemote(false) runs before parseUdp, so the frames are built from a packet
					// marked local and paired with the gateway's local address saved in onClick.
					actionCmd.effective = 1;
					actionCmd.gatewayIp = gatewayIp;
					actionCmd.port = port;
					packet.setRemote(false);
					actionCmd.udp = parseUdp(packet);
				} else {
					actionCmd.effective = 1;
					// Local packets keep their own destination IP and port.
					actionCmd.gatewayIp = packet.getDestIp();
					actionCmd.port = packet.getDestPort();
					actionCmd.udp = parseUdp(packet);
				}
				break;
			}
		}
	}

	/**
	 * Splits the packet into local frames and joins their hex strings with
	 * commas.
	 */
	private String parseUdp(Packet packet) {
		List<com.evsabex.ismartandroid2.robot.server.Packet> packets = new PacketAssemble()
				.splitPacket(
						new com.evsabex.ismartandroid2.robot.server.Packet(packet),
						1000);
		int size = packets.size();
		com.evsabex.ismartandroid2.robot.server.Packet firstPacket = packets
				.get(0);
		String udp = ConvertUtils.bytetoString(new LocalProtocol()
				.buildFrame(firstPacket));
		if (size > 0) {
			for (int i = 1; i < size; i++) {
				com.evsabex.ismartandroid2.robot.server.Packet nextPacket = packets
						.get(i);
				udp = udp
						+ ","
						+ ConvertUtils.bytetoString(new LocalProtocol()
								.buildFrame(nextPacket));
			}
		}
		return udp;
	}

	@Override
	public void showTipDialog(String msg, String msg2, List<Room> list,
			boolean isSingle) {
	}

	@Override
	public void showToast(int msg) {
	}

	@Override
	public void postExcuteResult(String[] msg) {
		// A null result, or one whose first entry is "voiceMusic", counts as a failure and moves
		// the run on. Any other result leaves the run waiting for a further callback.
		if (msg == null || msg[0].equalsIgnoreCase("voiceMusic")) {
			nextExceCmd(false);
		}
	}

	@Override
	public void excuteDeviceResult(String msg) {
		// A device result advances the run only once the voice engine reports it is not running;
		// otherwise the run waits for a later callback.
		if (!voiceControl.isRunning()) {
			nextExceCmd(true);// 收到调测数据执行下一条命令
		}
	}

	@Override
	public void uploadWord(String word) {

	}

	@Override
	public void matchResult(String result) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is cleared and the activity unregistered so that no callbacks reach it
		// after it is destroyed.
		voiceControl.setListener(null);
		SendPacketListenerManager.getInstance().unregister(this);
	}

	/**
	 * Builds the phrases in display and execution order; the second argument is the type handed to
	 * setExceType. Some phrases appear twice and are spoken twice in a run.
	 */
	private List<ActionView> initActionView() {
		List<ActionView> actionViews = new ArrayList<OfflineCmdConfigActivity.ActionView>();
		actionViews.add(new ActionView("关灯", 2));
		actionViews.add(new ActionView("开灯", 2));
		actionViews.add(new ActionView("关闭开关", 2));
		actionViews.add(new ActionView("打开开关", 2));
		actionViews.add(new ActionView("打开主灯", 1));
		actionViews.add(new ActionView("关闭主灯", 1));
		actionViews.add(new ActionView("打开吊灯", 1));
		actionViews.add(new ActionView("关闭吊灯", 1));
		actionViews.add(new ActionView("打开灯带", 1));
		actionViews.add(new ActionView("关闭灯带", 1));
		actionViews.add(new ActionView("打开廊灯", 1));
		actionViews.add(new ActionView("关闭廊灯", 1));
		actionViews.add(new ActionView("打开射灯", 1));
		actionViews.add(new ActionView("关闭射灯", 1));
		actionViews.add(new ActionView("打开筒灯", 1));
		actionViews.add(new ActionView("关闭筒灯", 1));
		actionViews.add(new ActionView("打开餐厅灯", 1));
		actionViews.add(new ActionView("关闭餐厅灯", 1));
		actionViews.add(new ActionView("打开客厅灯", 1));
		actionViews.add(new ActionView("关闭客厅灯", 1));
		actionViews.add(new ActionView("打开厨房灯", 1));
		actionViews.add(new ActionView("关闭厨房灯", 1));
		actionViews.add(new ActionView("打开大灯", 1));
		actionViews.add(new ActionView("关闭大灯", 1));
		actionViews.add(new ActionView("打开壁灯", 1));
		actionViews.add(new ActionView("关闭壁灯", 1));
		actionViews.add(new ActionView("打开氛围灯", 1));
		actionViews.add(new ActionView("关闭氛围灯", 1));
		actionViews.add(new ActionView("打开玄关灯", 1));
		actionViews.add(new ActionView("关闭玄关灯", 1));
		actionViews.add(new ActionView("打开夜灯", 1));
		actionViews.add(new ActionView("关闭夜灯", 1));
		actionViews.add(new ActionView("打开台灯", 1));
		actionViews.add(new ActionView("关闭台灯", 1));
		actionViews.add(new ActionView("打开顶灯", 1));
		actionViews.add(new ActionView("关闭顶灯", 1));
		actionViews.add(new ActionView("打开背景灯", 1));
		actionViews.add(new ActionView("关闭背景灯", 1));
		actionViews.add(new ActionView("打开卧室灯", 1));
		actionViews.add(new ActionView("关闭卧室灯", 1));
		actionViews.add(new ActionView("打开主卧灯", 1));
		actionViews.add(new ActionView("关闭主卧灯", 1));
		actionViews.add(new ActionView("打开飘窗灯", 1));
		actionViews.add(new ActionView("关闭飘窗灯", 1));
		actionViews.add(new ActionView("打开橱柜灯", 1));
		actionViews.add(new ActionView("关闭橱柜灯", 1));
		actionViews.add(new ActionView("打开镜前灯", 1));
		actionViews.add(new ActionView("关闭镜前灯", 1));
		actionViews.add(new ActionView("打开楼梯灯", 1));
		actionViews.add(new ActionView("关闭楼梯灯", 1));
		actionViews.add(new ActionView("打开走廊灯", 1));
		actionViews.add(new ActionView("关闭走廊灯", 1));
		actionViews.add(new ActionView("打开阳台灯", 1));
		actionViews.add(new ActionView("关闭阳台灯", 1));
		actionViews.add(new ActionView("打开茶室灯", 1));
		actionViews.add(new ActionView("关闭茶室灯", 1));
		actionViews.add(new ActionView("打开健身房灯", 1));
		actionViews.add(new ActionView("关闭健身房灯", 1));
		actionViews.add(new ActionView("打开吧台灯", 1));
		actionViews.add(new ActionView("关闭吧台灯", 1));
		actionViews.add(new ActionView("打开客厅灯带", 1));
		actionViews.add(new ActionView("关闭客厅灯带", 1));
		actionViews.add(new ActionView("打开卧室灯带", 1));
		actionViews.add(new ActionView("关闭卧室灯带", 1));
		actionViews.add(new ActionView("打开主卧灯带", 1));
		actionViews.add(new ActionView("关闭主卧灯带", 1));
		actionViews.add(new ActionView("打开餐厅灯带", 1));
		actionViews.add(new ActionView("关闭餐厅灯带", 1));
		actionViews.add(new ActionView("打开客厅吊灯", 1));
		actionViews.add(new ActionView("关闭客厅吊灯", 1));
		actionViews.add(new ActionView("打开主卧吊灯", 1));
		actionViews.add(new ActionView("关闭主卧吊灯", 1));
		actionViews.add(new ActionView("打开卧室吊灯", 1));
		actionViews.add(new ActionView("关闭卧室吊灯", 1));
		actionViews.add(new ActionView("打开浴室灯", 1));
		actionViews.add(new ActionView("关闭浴室灯", 1));
		actionViews.add(new ActionView("打开书房灯", 1));
		actionViews.add(new ActionView("关闭书房灯", 1));
		actionViews.add(new ActionView("打开次卧灯", 1));
		actionViews.add(new ActionView("关闭次卧灯", 1));
		actionViews.add(new ActionView("打开床头灯", 1));
		actionViews.add(new ActionView("关闭床头灯", 1));
		actionViews.add(new ActionView("打开卫生间灯", 1));
		actionViews.add(new ActionView("关闭卫生间灯", 1));
		actionViews.add(new ActionView("打开顶灯", 1));
		actionViews.add(new ActionView("关闭顶灯", 1));
		actionViews.add(new ActionView("打开书桌灯", 1));
		actionViews.add(new ActionView("关闭书桌灯", 1));
		actionViews.add(new ActionView("打开左床头灯", 1));
		actionViews.add(new ActionView("关闭左床头灯", 1));
		actionViews.add(new ActionView("打开右床头灯", 1));
		actionViews.add(new ActionView("关闭右床头灯", 1));
		actionViews.add(new ActionView("打开排风扇", 1));
		actionViews.add(new ActionView("关闭排风扇", 1));
		actionViews.add(new ActionView("打开窗帘", 2));
		actionViews.add(new ActionView("关闭窗帘", 2));
		actionViews.add(new ActionView("打开电视", 2));
		actionViews.add(new ActionView("关闭电视", 2));
		actionViews.add(new ActionView("打开空调", 2));
		actionViews.add(new ActionView("关闭空调", 2));
		actionViews.add(new ActionView("灯光白色", 2));
		actionViews.add(new ActionView("灯光黄色", 2));
		actionViews.add(new ActionView("灯光绿色", 2));
		actionViews.add(new ActionView("灯光红色", 2));
		actionViews.add(new ActionView("灯光蓝色", 2));
		actionViews.add(new ActionView("灯光粉色", 2));
		actionViews.add(new ActionView("灯光紫色", 2));
		actionViews.add(new ActionView("灯光颜色自由变换", 2));
		actionViews.add(new ActionView("睡觉模式", 3));
		actionViews.add(new ActionView("电视模式", 3));
		actionViews.add(new ActionView("电影模式", 3));
		actionViews.add(new ActionView("会客模式", 3));
		actionViews.add(new ActionView("工作模式", 3));
		actionViews.add(new ActionView("洗漱模式", 3));
		actionViews.add(new ActionView("休闲模式", 3));
		actionViews.add(new ActionView("浪漫模式", 3));
		actionViews.add(new ActionView("起床模式", 3));
		actionViews.add(new ActionView("出门模式", 3));
		actionViews.add(new ActionView("温馨模式", 3));
		actionViews.add(new ActionView("回家模式", 3));
		actionViews.add(new ActionView("东方卫视", 2));
		actionViews.add(new ActionView("新闻综合", 2));
		actionViews.add(new ActionView("第一财经", 2));
		actionViews.add(new ActionView("五星体育", 2));
		actionViews.add(new ActionView("哈哈炫动卫视", 2));
		actionViews.add(new ActionView("外语频道", 2));
		actionViews.add(new ActionView("东方电影", 2));
		actionViews.add(new ActionView("东方财经", 2));
		actionViews.add(new ActionView("湖南卫视", 2));
		actionViews.add(new ActionView("北京卫视", 2));
		actionViews.add(new ActionView("浙江卫视", 2));
		actionViews.add(new ActionView("山东卫视", 2));
		actionViews.add(new ActionView("江苏卫视", 2));
		actionViews.add(new ActionView("贵州卫视", 2));
		actionViews.add(new ActionView("湖北卫视", 2));
		actionViews.add(new ActionView("深圳卫视", 2));
		actionViews.add(new ActionView("天津卫视", 2));
		actionViews.add(new ActionView("重庆卫视", 2));
		actionViews.add(new ActionView("安徽卫视", 2));
		actionViews.add(new ActionView("四川卫视", 2));
		actionViews.add(new ActionView("河南卫视", 2));
		actionViews.add(new ActionView("吉林卫视", 2));
		actionViews.add(new ActionView("云南卫视", 2));
		actionViews.add(new ActionView("辽宁卫视", 2));
		actionViews.add(new ActionView("黑龙江卫视", 2));
		actionViews.add(new ActionView("东南卫视", 2));
		actionViews.add(new ActionView("广西卫视", 2));
		actionViews.add(new ActionView("海南卫视", 2));
		actionViews.add(new ActionView("河北卫视", 2));
		actionViews.add(new ActionView("江西卫视", 2));
		actionViews.add(new ActionView("内蒙古卫视", 2));
		actionViews.add(new ActionView("山西卫视", 2));
		actionViews.add(new ActionView("广东卫视", 2));
		actionViews.add(new ActionView("青海卫视", 2));
		actionViews.add(new ActionView("甘肃卫视", 2));
		actionViews.add(new ActionView("宁夏卫视", 2));
		actionViews.add(new ActionView("三沙卫视", 2));
		actionViews.add(new ActionView("兵团卫视", 2));
		actionViews.add(new ActionView("陕西卫视", 2));
		actionViews.add(new ActionView("卡酷动画", 2));
		actionViews.add(new ActionView("金鹰卡通", 2));
		actionViews.add(new ActionView("新疆卫视", 2));
		actionViews.add(new ActionView("中国教育", 2));
		actionViews.add(new ActionView("西藏卫视", 2));
		actionViews.add(new ActionView("都市剧场", 2));
		actionViews.add(new ActionView("欢笑剧场", 2));
		actionViews.add(new ActionView("风云足球", 2));
		actionViews.add(new ActionView("风云音乐", 2));
		actionViews.add(new ActionView("第一剧场", 2));
		actionViews.add(new ActionView("风云剧场", 2));
		actionViews.add(new ActionView("财富天下", 2));
		actionViews.add(new ActionView("CCTV英语", 2));
		actionViews.add(new ActionView("中央1套", 2));
		actionViews.add(new ActionView("中央2套", 2));
		actionViews.add(new ActionView("中央3套", 2));
		actionViews.add(new ActionView("中央4套", 2));
		actionViews.add(new ActionView("中央5套", 2));
		actionViews.add(new ActionView("中央6套", 2));
		actionViews.add(new ActionView("中央7套", 2));
		actionViews.add(new ActionView("中央8套", 2));
		actionViews.add(new ActionView("中央9套", 2));
		actionViews.add(new ActionView("中央10套", 2));
		actionViews.add(new ActionView("中央11套", 2));
		actionViews.add(new ActionView("中央12套", 2));
		actionViews.add(new ActionView("中央13套", 2));
		actionViews.add(new ActionView("中央14套", 2));
		actionViews.add(new ActionView("中央15套", 2));
		actionViews.add(new ActionView("中央16套", 2));
		actionViews.add(new ActionView("中央17套", 2));
		return actionViews;
	}

	/**
	 * Renders the cmdList rows with the phrase text and a status indicator. As the menu listener
	 * it keeps at most one row menu open.
	 */
	public class SwipeAdapter extends ArrayAdapter<ActionView> implements
			MenuHorizontalScrollView.MenuHorizontalScrollViewListener {

		private LayoutInflater mInflater;
		private DragSortListView mSwipeListView;
		private List<ActionView> dataList = null;
		private MenuHorizontalScrollView preScrollView;
		private int mScreenWidth;

		public SwipeAdapter(Context context, int resource,
				List<ActionView> listDataList,
				DragSortListView mSwipeListView2) {
			super(context, resource, listDataList);
			dataList = listDataList;
			this.mSwipeListView = mSwipeListView2;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 屏幕宽度
			DisplayMetrics metric = new DisplayMetrics();
			// The screen width is read once here, so every row's content area gets the same fixed
			// width.
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			mScreenWidth = metric.widthPixels;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionView cmdView = dataList.get(position);
			ViewHolder holder = null;
			// Views and their holder are created only for new rows; recycled views reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_offline_cmd_layouot, parent, false);
				holder = new ViewHolder();
				holder.cmdTv = (TextView) convertView.findViewById(R.id.cmdTv);
				holder.imageState = (ImageView) convertView
						.findViewById(R.id.perform_scene_state);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);

				// Sizing the content to the full screen width fills the visible row with content.
				convertView.findViewById(R.id.ll_content).getLayoutParams().width = mScreenWidth;
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.cmdTv.setText(cmdView.cmd);
			// Every branch sets both the icon and the spinner, so a recycled view never keeps the
			// state of the row it showed before.
			switch (cmdView.status) {
			case status_sending:
				holder.imageState.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				break;
			case status_success:
				holder.imageState.setVisibility(View.VISIBLE);
				holder.imageState.setBackgroundResource(R.drawable.zq_setting_ok_icon);
				holder.progressBar.setVisibility(View.INVISIBLE);
				break;
			case status_fail:
				holder.imageState.setVisibility(View.VISIBLE);
				holder.imageState
						.setBackgroundResource(R.drawable.zq_setting_erro_icon);
				holder.progressBar.setVisibility(View.INVISIBLE);
				break;
			default:
				holder.imageState.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}

		@Override
		public void onShowMenu(MenuHorizontalScrollView scrollView) {
			// Hides the previously opened menu when a different row opens its own, then remembers
			// the new one.
			if (preScrollView != null && preScrollView != scrollView) {
				preScrollView.hideMenu();
			}
			preScrollView = scrollView;

		}

		class ViewHolder {
			ImageView imageState;
			TextView cmdTv;
			ProgressBar progressBar;
		}
	}

	@Override
	public void drop(int arg0, int arg1) {

	}

}
