/*
 * Serves as the base screen for an infrared remote: on create it looks up the room's IR boxes,
 * wraps the controlled device around the first box and registers itself as that wrapper's
 * listener, and status polling then follows resume and pause. Button taps go through irClick,
 * which either sends a stored key or, in learning mode, opens a dialog and puts the box into
 * learning. Replies come back through onSuccess and onFail; a captured code is either stored for
 * the tapped button or, when cloudsStudy is set, posted to a matching service whose answer leads
 * to saving, a model chooser or a failure panel. The dialog's views and many flag fields are
 * shared by these callbacks and the animation listeners, and the dismiss listener resets them
 * together.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IRemoteBase;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.IRemoteResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.nineoldandroids.view.ViewHelper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRDeviceBaseActivity extends BaseActivity implements DeviceListener<Status> {

	protected TabHost tabHost;
	private boolean reStudyMode = false;
	/**
	 * Key code of the button being learned or sent; irClick and reStudyKeyCustom set it, and a
	 * learned code is stored under it.
	 */
	private int btn;
	/**
	 * Clicked by the "manual" button of the failure panel, so it must be set through
	 * setRadioButton before that panel can appear.
	 */
	private RadioButton manualBtn;

	iSmartApplication isapp;

	protected KeyManager mKeyManager;
	protected IRemoteBase irdev;

	private Dialog dialogClouds;
	private ImageView imgState, imgArrow, imgYun, imgRemote;
	private TextView textManual, textRmote;
	private LinearLayout linItem;
	private Button btnOk;
	private RelativeLayout relThree;

	/**
	 * When true, a captured code is sent to matchIrCodes instead of being stored for btn; irClick
	 * resets it to false on every tap.
	 */
	protected boolean cloudsStudy = false;

	/**
	 * Picks the offset that irbtnClickListener adds to small tag values: 200 when true, 100 when
	 * false.
	 */
	public boolean coolState = true;

	/**
	 * True while the box has been told to enter learning; the dismiss listener sends the exit
	 * command only in that case.
	 */
	private boolean isSendStudyCmd = false;
	/**
	 * Set once a code is saved; the fade-out end handler then shows the result panel instead of
	 * the waiting prompt.
	 */
	private boolean isSave = false;
	/**
	 * Set when the result panel is shown, so that the next fade-in end closes the dialog after
	 * 1200 ms.
	 */
	private boolean isDimss = false;
	/**
	 * True while the model chooser is up, which switches the OK button from start/cancel to saving
	 * the selected model.
	 */
	private boolean isSelect = false;

	/**
	 * Tells the fade-out end handler which panel comes next: 1 is the failure panel, 2 the model
	 * chooser, 0 anything else; each case resets it to 0.
	 */
	private int matchFlag = 0;
	/**
	 * Step counter for the staggered fade-in chain built by createAnimation; only the dismiss
	 * listener resets it.
	 */
	private int countAnim = 0;

	RadioGroup radioGroup;
	/**
	 * Rows of the model chooser, kept in the same order as jArray so a row index picks the
	 * matching code set.
	 */
	List<ItemAdapter> list = new ArrayList<ItemAdapter>();
	private MyArrayAdapter adapter;
	private JSONArray jArray;

	/**
	 * True when the room has at least one IR box; onCreate builds irdev only in that case, so
	 * every use of irdev outside the dialog flow is checked against this flag or null.
	 */
	protected boolean isIrmote = false;

	/**
	 * When true, tapping a button starts learning for it instead of sending its stored code.
	 */
	protected boolean learingModel = false;

	private Animation alphAnimOpen, alphAnimClose;
	private String mGwMac;
	protected Device deviceModel;

	public boolean isLearingModel() {
		return learingModel;
	}

	/**
	 * Binds each chooser row: the title goes to the text view, and the check image is shown only
	 * for the selected row.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {

		@Override
		public void getView(List<ItemAdapter> itemAdapters, int position, View convertView, ViewGroup parent) {
			TextView name = (TextView) convertView.findViewById(R.id.text_name);
			ImageView state = (ImageView) convertView.findViewById(R.id.img_state);
			name.setText(itemAdapters.get(position).getTitle());
			state.setVisibility(itemAdapters.get(position).getState() ? View.VISIBLE : View.INVISIBLE);

		}
	};
	protected List<Device> mIRBoxList;
	/**
	 * Set when the first IR box reports one of the two listed types; learned keys are then stored
	 * with code type 1 instead of 0.
	 */
	protected boolean isIRMOTE_V2 = false;

	protected void setRadioButton(RadioButton radioButton) {
		this.manualBtn = radioButton;
	}

	protected void setReStudyMode(boolean isReStudy) {
		this.reStudyMode = isReStudy;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mKeyManager = KeyManager.getInstance(this);
		// Expects the launching intent to carry the device under "deviceinfo" and the gateway
		// string under "gateway".
		Bundle bundle = this.getIntent().getExtras();
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		mGwMac = bundle.getString("gateway");
		// Only the IR boxes of the device's own room count; when the list is empty, irdev stays
		// null and isIrmote stays false.
		mIRBoxList = RoomManager.getInstance(this).getRoomById(deviceModel.getRoomId()).getDeviceByType(IRDeviceBaseActivity.this, "IR_BOX");
		if (mIRBoxList.size() > 0) {
			isIrmote = true;
			Device irbox = mIRBoxList.get(0);
			irdev = (IRemoteBase) DeviceFactory.buildDevice(deviceModel, mGwMac);
			irdev.setIRBox(irbox);
			irdev.setListener(IRDeviceBaseActivity.this);
			// Checks rctype on the box, not on the controlled device.
			if (irbox.getRctype().equals("IRMOTE_V2") || irbox.getRctype().equals("IRMOTE_PLUG")) {
				isIRMOTE_V2 = true;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (irdev != null) {
			irdev.stopStatus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (irdev != null) {
			irdev.startStatus();
		}
		// Both views are looked up again on every resume and may be null; all later uses check for
		// that.
		mNotificationView = findViewById(R.id.notificationLayout);
		mLoadingView = findViewById(R.id.loading);
	}

	private ImageView imgSignal;

	/**
	 * Builds the title, back button, signal icon and the two shared fade animations; it has to run
	 * before any dialog flow, because the dialog code starts alphAnimOpen and alphAnimClose
	 * without checking them.
	 */
	protected void createIRView() {
		if (isapp == null) {
			isapp = (iSmartApplication) getApplication();
		}

		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		if (mainTitle != null) {
			mainTitle.setText(deviceModel.getName());
		}

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		imgSignal = (ImageView) findViewById(R.id.img_signal);
		// A detached ImageView stands in when the layout has no signal icon, so that onSuccess and
		// onFail can set its image without a null check.
		if (imgSignal == null) {
			imgSignal = new ImageView(getApplicationContext());
		}

		alphAnimOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zq_alpha_in_dialog);
		LinearInterpolator lin = new LinearInterpolator();
		alphAnimOpen.setInterpolator(lin);
		alphAnimOpen.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the result panel sets isDimss, so this delayed dismiss closes the dialog
				// about 1200 ms after the success message has faded in.
				if (isDimss) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialogClouds != null)
								dialogClouds.dismiss();
						}
					}, 1200);
				}
			}

		});

		alphAnimClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zq_alpha_out_dialog);
		alphAnimClose.setInterpolator(lin);
		// fillAfter keeps the faded-out views invisible after the animation ends, until a new
		// animation or clearAnimation replaces it.
		alphAnimClose.setFillAfter(true);
		alphAnimClose.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs after a panel has faded out and picks the next panel from matchFlag and
				// isSave.
				switch (matchFlag) {
				case 1: // 匹配失败
					linItem.setVisibility(View.GONE);
					linItem.clearAnimation();
					relThree.startAnimation(alphAnimOpen);
					relThree.setVisibility(View.VISIBLE);
					matchFlag = 0;
					break;
				case 2:// 选择型号
					linItem.setVisibility(View.GONE);
					linItem.clearAnimation();
					LinearLayout linList = (LinearLayout) dialogClouds.findViewById(R.id.clounds_dialog_list);
					linList.startAnimation(alphAnimOpen);
					linList.setVisibility(View.VISIBLE);
					btnOk.setText(R.string.ok);
					matchFlag = 0;
					isSelect = true;
					break;
				default:
					// Hides both the prompt and the chooser, then fades in the result panel;
					// setting isDimss makes that fade-in close the dialog.
					if (isSave) { // 匹配成功，显示3个提示框 End
						linItem.setVisibility(View.GONE);
						linItem.clearAnimation();
						LinearLayout linList1 = (LinearLayout) dialogClouds.findViewById(R.id.clounds_dialog_list);
						linList1.setVisibility(View.GONE);
						linList1.clearAnimation();
						relThree.startAnimation(alphAnimOpen);
						relThree.setVisibility(View.VISIBLE);
						isDimss = true;
					} else {
						// In manual learning nothing more happens here; in cloud learning, while
						// the button reads cancel, the waiting prompt is restored and the
						// staggered fade-in starts again.
						if (!cloudsStudy)
							return;
						if (btnOk.getText().toString().equals(getString(R.string.cancle))) { // 取消
							imgState.setVisibility(View.GONE);
							imgState.clearAnimation();
							textManual.setText(R.string.zq_wait_key);
							imgYun.setImageResource(R.drawable.zq_activation_yun_icon);
							textRmote.setText(R.string.zq_please_remote_control_box);
							textManual.startAnimation(createAnimation(0, 1));
						}
					}
					break;
				}

			}
		});

	}

	/**
	 * 滚动显示动画
	 * 
	 * @param i
	 *            开始的值
	 * @param j
	 *            结束的值
	 * @return 动画对象
	 */
	private AlphaAnimation createAnimation(float i, float j) {
		// Each fade's end listener increments countAnim and fades in the next view: cloud icon at
		// 1, arrow at 2, remote icon at 3, remote text at 4. For example, starting from 0, fading
		// textManual leads to imgYun, then imgArrow, imgRemote and textRmote; after count 4 the
		// chain stops.
		AlphaAnimation mAnimation;
		mAnimation = new AlphaAnimation(i, j);
		mAnimation.setDuration(300);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				countAnim++;
				switch (countAnim) {
				case 1:
					imgYun.startAnimation(createAnimation(0, 1));
					imgYun.setVisibility(View.VISIBLE);
					break;
				case 2:
					imgArrow.startAnimation(createAnimation(0, 1));
					imgArrow.setVisibility(View.VISIBLE);
					break;
				case 3:
					imgRemote.startAnimation(createAnimation(0, 1));
					imgRemote.setVisibility(View.VISIBLE);
					break;
				case 4:
					textRmote.startAnimation(createAnimation(0, 1));
					textRmote.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		return mAnimation;
	}

	/**
	 * 初始化对话框对象
	 */
	private void cloudsManualInit() {

		// Reuses an existing dialog; its views stay cached until the dismiss listener nulls them,
		// and the next call then builds a new dialog.
		if (dialogClouds != null)
			return;

		dialogClouds = new Dialog(this, R.style.dialog);
		dialogClouds.setContentView(R.layout.r_clouds_dialog);
		dialogClouds.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		linItem = (LinearLayout) dialogClouds.findViewById(R.id.clounds_dialog_item);
		imgState = (ImageView) dialogClouds.findViewById(R.id.img_match_state);
		textManual = (TextView) dialogClouds.findViewById(R.id.text_manual);
		imgYun = (ImageView) dialogClouds.findViewById(R.id.img_yun);
		imgArrow = (ImageView) dialogClouds.findViewById(R.id.img_arrow);
		imgRemote = (ImageView) dialogClouds.findViewById(R.id.img_remote);
		textRmote = (TextView) dialogClouds.findViewById(R.id.text_remote);
		btnOk = (Button) dialogClouds.findViewById(R.id.btn_ok);
		relThree = (RelativeLayout) dialogClouds.findViewById(R.id.clounds_dialog_three);

		// checkKeyExist returns -1 when no key is stored, so any other value changes the prompt to
		// say this button already has a learned code.
		if (mKeyManager.checkKeyExist(deviceModel.getId(), btn) != -1) {
			textManual.setText(R.string.zq_your_device_exist_manual);
		}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the code set at the index of the first checked row; selectList always
				// checks row 0 first, so one row is normally selected.
				if (isSelect) {
					try {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getState()) {
								saveDataBase(jArray.getJSONArray(i));
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 点击确定
					if (btnOk.getText().toString().equals(getString(R.string.cancle))) {
						dialogClouds.dismiss();
					} else {
						cloudsDialogSure();
						if (irdev.sendLearningCMD()) {
							isSendStudyCmd = true;
						} else {
							mToast.setText(R.string.current_room_no_irmote);
							mToast.show();
							dialogClouds.dismiss();
						}
					}
				}

			}
		});
		// 监听关闭
		dialogClouds.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Polling is resumed on every dismiss, whichever path stopped it, and the box
				// leaves learning if no code was captured.
				irdev.startStatus();
				if (isSendStudyCmd) {
					irdev.exitLearningCMD();
				}
				isSendStudyCmd = false;
				countAnim = 0;
				matchFlag = 0;
				isSave = false;
				isDimss = false;
				isSelect = false;
				// Nulling the dialog and its views is what lets irClick and cloudsManualInit open
				// a fresh dialog next time.
				dialogClouds = null;
				linItem = null;
				imgState = null;
				textManual = null;
				imgYun = null;
				imgArrow = null;
				imgRemote = null;
				textRmote = null;
				btnOk = null;
				jArray = null;
				relThree = null;
			}
		});

	}

	private Toast mToast;

	/***
	 * 点击确定后淡出提示内容，按钮切换为取消
	 */
	private void cloudsDialogSure() {
		// All views share one alphAnimClose instance, whose end handler in createIRView decides
		// what is shown next; setting the label to cancel makes the next OK tap close the dialog.
		imgState.startAnimation(alphAnimClose);
		imgYun.startAnimation(alphAnimClose);
		imgArrow.startAnimation(alphAnimClose);
		textManual.startAnimation(alphAnimClose);
		imgRemote.startAnimation(alphAnimClose);
		textRmote.startAnimation(alphAnimClose);
		btnOk.setText(R.string.cancle);
	}

	/**
	 * 显示手动学习对话框
	 */
	private void maunalStudyDialogShow() {
		// Hides every prompt view, then fades in only textManual; the createAnimation chain
		// reveals the rest one by one. The label is set to cancel so that OK closes the dialog.
		cloudsManualInit();
		imgState.setVisibility(View.GONE);
		imgState.clearAnimation();
		textManual.setText(R.string.zq_wait_key);
		imgYun.setVisibility(View.INVISIBLE);
		imgArrow.setVisibility(View.INVISIBLE);
		textManual.setVisibility(View.INVISIBLE);
		imgRemote.setVisibility(View.INVISIBLE);
		textRmote.setVisibility(View.INVISIBLE);
		btnOk.setText(R.string.cancle);
		textRmote.setText(R.string.zq_please_remote_control_box);
		dialogClouds.show();
		textManual.startAnimation(createAnimation(0, 1));
		textManual.setVisibility(View.VISIBLE);
	}

	/**
	 * 云端学习
	 */
	private void cloudsDialogShow() {
		// Shows the dialog as it is, so cloudsManualInit must have built it first.
		dialogClouds.show();
	}

	/**
	 * 长按触发学习事件
	 */
	public void reStudyKeyCustom(View view) {
		// The view's tag must be a CustomModel holding the key code.
		this.clickBtnView = view;
		btn = ((CustomModel) view.getTag()).getTag();
		InteractionUtils.vibrator(IRDeviceBaseActivity.this);
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
			return;
		}
		// Polling is paused while learning; it restarts right here when the box refuses, or in the
		// dismiss listener otherwise.
		irdev.stopStatus();
		if (irdev.sendLearningCMD()) {
			maunalStudyDialogShow();
			isSendStudyCmd = true;
		} else {
			Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
			irdev.startStatus();
		}
	}

	protected View clickBtnView;
	protected View mNotificationView;
	protected View mLoadingView;

	/**
	 * 点击事件触发红外码
	 */
	public void irbtnClickListenerCustom(View view) {
		if (!isIrmote) {
			Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
			return;
		}
		this.clickBtnView = view;
		// The key code comes from the CustomModel tag and is passed on as a string, because
		// irClick parses it back to an int.
		int btnCode = ((CustomModel) view.getTag()).getTag();
		String btnCode2 = btnCode + "";
		InteractionUtils.vibrator(IRDeviceBaseActivity.this);
		irClick(btnCode2);
	}

	protected void irClick(String btnCode2) {

		// Null or empty codes are ignored; any other text that is not a number makes parseInt
		// throw.
		if (btnCode2 == null)
			return;

		if (btnCode2.equals(""))
			return;

		btn = Integer.parseInt(btnCode2);
		cloudsStudy = false;

		if (learingModel) {// 学习界面，点击每个按钮就开始学习
			// While a dialog is open, further taps in learning mode do nothing, so only one
			// learning session runs at a time.
			if (dialogClouds == null) {

				if (mIRBoxList.size() > 0) {
					maunalStudyDialogShow();
					isSendStudyCmd = true;
					irdev.stopStatus();
					irdev.sendLearningCMD();
				} else {
					Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
				}

			}
		} else {// 遥控界面，点击每个按钮进行遥控按键
			if (mIRBoxList.size() == 0) {
				Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
				return;
			}
			Device irbox = mIRBoxList.get(0);
			// Looks up the stored code by device id and key code; null means this button was never
			// learned.
			IRKey mIRKey = KeyManager.getInstance(isapp).getIRKey(deviceModel.getId(), btn);
			if (mIRKey == null) { // 没有匹配CODE

				noKeyToast(btn);
			} else if (mKeyManager.checkKeyMatch(irbox.getDevicetype(), irbox.getVer(), mIRKey.getCodeType())) {
				if (mLoadingView != null) {
					// The loading view is hidden again when onSuccess or onFail arrives.
					mLoadingView.setVisibility(View.VISIBLE);
				}
				irdev.sendIRKey(mIRKey);
			} else {
				Toast.makeText(getApplicationContext(), R.string.did_not_match_ir_box, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void irbtnClickListener(View view) {
		this.clickBtnView = view;
		InteractionUtils.vibrator(IRDeviceBaseActivity.this);

		if (!isIrmote) {
			Toast.makeText(getApplicationContext(), R.string.please_add_a_new_remote_first, Toast.LENGTH_SHORT).show();
			return;
		}

		String btnStr = view.getTag().toString();
		int btnCode = Integer.parseInt(btnStr);
		// Small tags are shifted into a mode range: tag "5" becomes 205 when coolState is true and
		// 105 when false, while tag "150" stays 150. Tag 99 is also left unchanged, since the
		// check is strictly below 99.
		if (btnCode < 99) {
			if (coolState)
				btnCode += 200;
			else
				btnCode += 100;
		}
		String btnCode2 = btnCode + "";

		irClick(btnCode2);
	}

	/**
	 * 云端学习-- 匹配CODE 匹配过程
	 */
	private void matchIrCodes(String irdata) {

		// Replaces the waiting prompt with the matching messages, then posts the captured code
		// together with the device's rctype.
		textManual.setVisibility(View.INVISIBLE);
		textRmote.setVisibility(View.INVISIBLE);
		textManual.setText(R.string.zq_match_codesing);
		textRmote.setText(R.string.zq_match_time_5s);

		textManual.startAnimation(alphAnimOpen);
		textRmote.startAnimation(alphAnimOpen);
		textManual.setVisibility(View.VISIBLE);
		textRmote.setVisibility(View.VISIBLE);
		GLog.d("xw", "send http request:" + irdata + "deviceType :" + deviceModel.getDevicetype());
		RemoteDeviceControlService.getinstance().matchIRCodes(irdata, deviceModel.getRctype(), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request shows the network-error panel after 800 ms, and only if the
				// dialog is still open by then.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 匹配失败
						if (dialogClouds != null) {
							if (dialogClouds.isShowing()) {
								noMatchData(false);
							}
						}
					}
				}, 800);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				GLog.d("xw", "ircode request resutl: " + content);
				boolean flag = false;
				try {
					JSONObject jObject = new JSONObject(content);
					// Every outcome below is delayed by 800 ms and checks that the dialog is still
					// showing, so a dismissed dialog is never touched.
					flag = jObject.getBoolean("result");
					try {
						// The raw response is written to a private file, and each response
						// replaces the previous one.
						FileOutputStream fos = IRDeviceBaseActivity.this.openFileOutput("IRDataResult.txt", Context.MODE_PRIVATE);
						fos.write(content.getBytes());
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// When "result" is false, none of the branches runs and the dialog keeps the
					// matching prompt.
					if (flag) {
						final JSONObject jObj = new JSONObject(content);
						JSONArray array = jObj.getJSONArray("value");
						final JSONArray jData = array;
						// "value" holds one array of key objects per candidate model; how many
						// candidates came back decides between the failure panel, saving directly
						// and the chooser.
						if (jData.length() == 0) {
							// 云端无数据
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialogClouds != null) {
										if (dialogClouds.isShowing()) {
											noMatchData(true);
										}
									}
								}
							}, 800);
						} else if (jData.length() == 1) {
							// 云端只有一条数据，无需手动匹配，直接保存
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialogClouds != null) {
										if (dialogClouds.isShowing()) {
											try {
												saveDataBase(jData.getJSONArray(0));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}, 800);

						} else {
							// 云端返回了多条数据，然后进行选择型号节目
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (dialogClouds != null) {
										if (dialogClouds.isShowing()) {
											selectList(jData);
										}
									}
								}
							}, 800);
						}
					}

				} catch (JSONException e) {
					// A response that cannot be parsed is treated like an empty result and shows
					// the no-match text.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialogClouds != null) {
								if (dialogClouds.isShowing()) {
									noMatchData(true);
								}
							}
						}
					}, 800);
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * 手动学习匹配成功
	 */
	private void showManualStudySuccess() {

		// Restores full opacity on the tapped button, since setAlpha dims only buttons that have
		// no stored code.
		ViewHelper.setAlpha(clickBtnView, 1f);

		irdev.exitLearningCMD();
		Button btnRematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button btnManual = (Button) dialogClouds.findViewById(R.id.btn_manual);
		ImageView imgResult = (ImageView) dialogClouds.findViewById(R.id.img_result);
		TextView textResultText = (TextView) dialogClouds.findViewById(R.id.text_resultText);
		TextView textResult = (TextView) dialogClouds.findViewById(R.id.text_result);

		btnManual.setVisibility(View.GONE);
		btnRematch.setVisibility(View.GONE);
		imgResult.setImageResource(R.drawable.zq_setting_ok_icon);
		textResultText.setText(R.string.zq_study_ok);
		textResult.setText(R.string.zq_match_text);

		// With isSave set, the end of this fade-out swaps in the result panel, which then closes
		// the dialog by itself.
		isSave = true;
		linItem.startAnimation(alphAnimClose);
		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setClickable(false);

	}

	/**
	 * 云端学习匹配成功，保存数据库
	 * 
	 * @param jData
	 */
	private void saveDataBase(final JSONArray jData) {

		// Drops all of the device's keys first, then inserts the chosen set on a background
		// thread; the dialog updates below do not wait for that thread.
		isSave = true;
		mKeyManager.deleteDeviceKeys(deviceModel.getId());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < jData.length(); i++) {
					try {
						JSONObject jObject1 = jData.getJSONObject(i);
						String code = jObject1.getString("CodeData");
						// Entries without CodeData are skipped; each stored key gets code type 0
						// and its KeyName as the key code.
						if (jObject1.getString("CodeData") == null || jObject1.getString("CodeData").length() <= 0) {
							continue;
						}
						IRKey key = new IRKey();
						key.setCode(code);
						key.setCodeType(0);
						key.setDeviceId(deviceModel.getId());
						key.setName(jObject1.getInt("KeyName"));
						mKeyManager.addIRKey(key);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

		Button btnRematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button btnManual = (Button) dialogClouds.findViewById(R.id.btn_manual);
		ImageView imgResult = (ImageView) dialogClouds.findViewById(R.id.img_result);
		TextView textResultText = (TextView) dialogClouds.findViewById(R.id.text_resultText);
		TextView textResult = (TextView) dialogClouds.findViewById(R.id.text_result);
		LinearLayout linList = (LinearLayout) dialogClouds.findViewById(R.id.clounds_dialog_list);

		btnManual.setVisibility(View.GONE);
		btnRematch.setVisibility(View.GONE);
		imgResult.setImageResource(R.drawable.zq_setting_ok_icon);
		textResultText.setText(R.string.zq_match_ok);
		textResult.setText(R.string.zq_match_text);

		// Fades out whichever panel is on screen, either the waiting prompt or the model chooser.
		if (linItem.getVisibility() == View.VISIBLE)
			linItem.startAnimation(alphAnimClose);
		else
			linList.startAnimation(alphAnimClose);

		btnOk.setVisibility(View.INVISIBLE);
		btnOk.setClickable(false);

	}

	/**
	 * 没有匹配数据，获取的数据未找到或网络请求失败
	 */
	private void noMatchData(boolean isnoMatch) {

		// matchFlag 1 makes the end of the fade-out show the result panel with the retry and
		// manual buttons.
		matchFlag = 1;
		linItem.startAnimation(alphAnimClose);

		TextView textResultText = (TextView) dialogClouds.findViewById(R.id.text_resultText);
		// isnoMatch true means the service found nothing or could not be parsed; false means the
		// request itself failed.
		if (isnoMatch)
			textResultText.setText(R.string.zq_match_err);
		else
			textResultText.setText(R.string.net_err);

		Button btnRematch = (Button) dialogClouds.findViewById(R.id.btn_rematch);
		Button btnManual = (Button) dialogClouds.findViewById(R.id.btn_manual);

		// 重新匹配监听
		btnRematch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry restores the waiting prompt and puts the box back into learning without
				// closing the dialog.
				imgState.setVisibility(View.GONE);
				imgState.clearAnimation();
				textManual.setText(R.string.zq_wait_key);
				imgYun.setImageResource(R.drawable.zq_activation_yun_icon);
				textRmote.setText(R.string.zq_please_remote_control_box);
				relThree.setVisibility(View.GONE);
				linItem.startAnimation(alphAnimOpen);
				linItem.setVisibility(View.VISIBLE);
				irdev.sendLearningCMD();
			}
		});
		// 手动匹配监听
		btnManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stores false under the device address plus "cloud" in the CONFIG preferences,
				// then closes the dialog and clicks the manual button.
				SharedPreferences sp = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
				sp.edit().putBoolean(deviceModel.getAddr() + "cloud", false).commit();
				cloudsStudy = false;
				dialogClouds.dismiss();
				manualBtn.performClick();

			}
		});

	}

	private void selectList(JSONArray jData) {

		// Kept in jArray so that the OK handler can save the array at the selected index.
		jArray = jData;
		list.clear();
		try {
			for (int i = 0; i < jData.length(); i++) {
				ItemAdapter adapter = new ItemAdapter();
				// Each row title joins DisplayName and ModelID taken from the first key object of
				// that candidate.
				JSONObject object = jData.getJSONArray(i).getJSONObject(0);
				adapter.setTitle(object.getString("DisplayName") + object.getString("ModelID"));
				if (i == 0) {
					// Row 0 starts selected, so OK has a choice even if the user never taps a row.
					adapter.setState(true);
				}
				list.add(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ListView listView = (ListView) dialogClouds.findViewById(R.id.list);
		adapter = new MyArrayAdapter(getApplicationContext(), R.layout.r_clouds_dialog_list_item, list, adapterService);
		listView.setAdapter(adapter);

		imgState.setVisibility(View.GONE);
		imgState.clearAnimation();
		// matchFlag 2 makes the end of the fade-out show the chooser and relabel the button as OK.
		matchFlag = 2;
		isSelect = true;
		linItem.startAnimation(alphAnimClose);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single choice: all rows are unchecked, then only the tapped one is checked and
				// the list is redrawn.
				for (ItemAdapter adapter : list) {
					adapter.setState(false);
				}
				list.get(position).setState(true);
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (irdev != null) {
			irdev.cancleTimer();
		}
	}

	/**
	 * 按钮没有已学习的红外码时半透明显示
	 */
	protected void setAlpha(View view, boolean checkKey) {
		// Tags may be a CustomModel or a numeric string; with checkKey set, the view is only ever
		// dimmed to 0.5, and only the false branch brings it back to full opacity.
		if (checkKey) {
			Object tag = view.getTag();
			int btnCode = tag instanceof CustomModel ? ((CustomModel) tag).getTag() : Integer.parseInt(tag.toString());
			if (irdev == null || mKeyManager.checkKeyExist(deviceModel.getId(), btnCode) == -1) {
				ViewHelper.setAlpha(view, 0.5f);
			}
		} else {
			ViewHelper.setAlpha(view, 1f);
		}
	}

	@Override
	public void onSuccess(final Status status) {
		// Work is moved to the UI thread because it changes views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The status is cast to IRemoteResponse, so the listener must only be fed that
				// type.
				final IRemoteResponse response = (IRemoteResponse) status;
				int func = response.getFunc();
				String irdata = response.getIrdata();
				imgSignal.setImageResource(ImageUtil.signalDrawble(response.getSignal()));
				// func -2 means the box entered learning; an earlier "no device" warning in the
				// dialog is replaced by the waiting prompt.
				if (func == -2) {
					if (dialogClouds != null) {
						if (dialogClouds.isShowing()) {
							// 正常进入学习状态
							GLog.d("", "进入学习状态成功");
							String textStr = textManual.getText().toString();
							if (textStr.equals(getString(R.string.zq_no_device_please_check))) {
								textManual.setText(R.string.zq_wait_key);
							}
						}
					}
				} else if (func == 2 || func == 18 || func == 34 
					  || func == 18 || func == 66) {
					// A captured code counts only when it is longer than 10 characters and the
					// dialog is still open.
					if (irdata != null && irdata.length() > 10 ) {
						if (dialogClouds == null || !dialogClouds.isShowing()) {
							return;
						}
						// Cleared because a code arrived, so the dismiss listener does not send
						// the exit command a second time.
						isSendStudyCmd = false;
						if (cloudsStudy) {// 云端学习成功
							matchIrCodes(irdata);
						} else {
							int codeType = isIRMOTE_V2?1:0;
							// The old code for btn is removed before the new one is added; the
							// success view appears only when addIRKey reports success.
							mKeyManager.deleteDeviceKey(deviceModel.getId(), btn);
							IRKey key = new IRKey(btn, deviceModel.getId(), irdata, -1, codeType);
							if (mKeyManager.addIRKey(key)) { // 手动学习成功
								showManualStudySuccess();
							}
						}
					}

				} 
				// Any success hides the offline notification and the loading view.
				if(mNotificationView != null){
					AnimationsUtils.hideNotification(mNotificationView);
				}
				if(mLoadingView != null){
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onFail(Status status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialogClouds != null) {
					if (dialogClouds.isShowing()) {
						GLog.d("", "进入学习状态失败");
						String textStr = textManual.getText().toString();
						if (textStr.equals(getString(R.string.zq_no_device_please_check))) {
						}
						// While the dialog is open, a failure always shows the "no device, please
						// check" text; the signal icon is reset to level 0 and the offline
						// notification shown.
						textManual.setText(R.string.zq_no_device_please_check);
					}
				}
				imgSignal.setImageResource(ImageUtil.signalDrawble(0));
				if(mNotificationView != null){
					AnimationsUtils.showNotification(mNotificationView);
				}
				if(mLoadingView != null){
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Shows the same message for every key code; btnCode does not change it.
	 */
	public void noKeyToast(int btnCode) {
		Toast.makeText(getApplicationContext(), R.string.current_button_has_no_ircode, Toast.LENGTH_SHORT).show();
	}

	protected FragmentTransaction transaction;

}
