/*
 * Lets the user create or edit a rule that ties a smart lock to a scene within a daily time
 * window; the rule is sent to a chosen local or remote linkage server and also kept in the local
 * database. onCreate wires the views, reads the lock devices and scenes, and asks
 * SmartLockLinkageMagicControl for stored data. Results come back through the
 * QueryMagicListListener callbacks, and the item callback starts an HTTP query whose result fills
 * the form and lists the lock's other configurations. Popup wheels edit the lock, the start and
 * end times, the scene and the server, all sharing one PopupWindow chosen by mCurrentClickId.
 * onSave validates the form, then saveToServer posts JSON and, on success, switches the rule on,
 * writes it through MagicManager and finishes. A non-null mSmartLockMagicHelper from the intent
 * means editing; null means a new linkage.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.interaction.SmartLockLinkageMagicControl;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;
import com.evsabex.ismartandroid2.ui.widge.LockLinkageConfigDialog;
import com.evsabex.ismartandroid2.ui.widge.LockLinkageConfigListViewAdapter;
import com.evsabex.ismartandroid2.ui.widge.RegularListView;
import com.evsabex.ismartandroid2.ui.widge.RemindDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for SmartLockLinkageMagicControl. The listener is registered in
 * onCreate and set back to null in onDestroy.
 */
public class SmartLockLinkageMagicActivity extends Activity implements SmartLockLinkageMagicControl.QueryMagicListListener{

	private static final String TAG="SmartLockLinkageMagicActivity";
	
    private TextView mTVSmartLock;

    private Switch mSwitch;
    private TextView mSceneTV;
    private TextView mTVStartTime, mTVEndTime,userIdsTv;

    private SmartLockAdapter mSmartLockAdapter;
    private NumericWheelAdapter mMinAdapter;
    private NumericWheelAdapter mHourAdapter;
    private SceneWheelAdapter mScenedapter;
    private IFTTTWheelAdapter mIftttWheelAdapter;

    private List<Device> mSmartLockList;
    private List<Scene> mSceneList;

    private View mLoadingView;

    /**
     * Index into mSmartLockList, where -1 means no lock is chosen yet. While it is negative,
     * server loading, the user-id screen and onSave are all blocked.
     */
    private int mSelectedSmartLockIdx = -1;
    /**
     * Index into the scene list used by the scene wheel and by saveToServer. It is set by the
     * wheel's save button or as a side effect of getSceneName, and stays -1 until one of them
     * runs.
     */
    private int mSelectedScene = -1;

    /**
     * Values of 0 or below mean no existing configuration is chosen, so saveToServer allocates a
     * new service id instead of reusing this one.
     */
    private int mSelectedConfigId = -1;//智能门锁模板的服务ID
    
    /**
     * One popup is shared by all wheels; showPopupWindow swaps its content view for each click.
     */
    private PopupWindow window;
    /**
     * The time wheel layout is inflated once and then reused for both the start time and the end
     * time.
     */
    private View mTimeWheel;

    /**
     * Scene id sent in each save. It keeps its previous value, 0 at first, whenever no valid scene
     * index is selected.
     */
    private int mSceneId = 0;

    private MagicManager mMagicManager;
    private SmartLockMagicHelper mSmartLockMagicHelper;
    private TextView mIftttTv;
    /**
     * Index in the server wheel. Index 0 maps to server type 0 and every other index to 1. A
     * negative value means a stored server that is not in the wheel, and it blocks both loading
     * and saving.
     */
    private int mSelectIFTTTIndex=0;
    private RelativeLayout userIdRL;

    /**
     * Comma-separated user ids. The count shown is the number of comma parts, and an empty string
     * shows 0.
     */
    private String userIds = "";

    /**
     * Cache of every stored helper from the DB callback. saveToServer searches it to reuse an
     * existing record for a new linkage.
     */
    private List<SmartLockMagicHelper> mSmartLockMagicHelperList = new ArrayList<>();
    /**
     * Rule items of the current linkage. saveToServer writes the chosen scene into the first item,
     * adding one if the list is empty.
     */
    private List<SmartLockMagicHelperItem> mSmartLockMagicHelperItemList = new ArrayList<>();//联动规则
    private RegularListView listview;
    private LockLinkageConfigListViewAdapter mListViewAdapter;
    private SmartLockLinkageMagicControl smartLockLinkageMagicControl=null;
    /**
     * Configurations returned by the last successful HTTP query. Both the choice dialog and the
     * other-configuration list are built from it.
     */
    private List<SmartLockLinkageVo> smartLoackLikageVos=new ArrayList<>();
    /**
     * Linkage type from the intent extra, 9 when absent. It is replaced by the edited helper's
     * type or by a chosen configuration's type. saveToServer stores types 5 and 6 as 9 and 10.
     */
    private int lockLinkageType=9;
    private int mCurrentClickId;//当前的点击事件

    /**
     * Login name from the CONFIG preferences, or "" when absent. It is sent with the server query
     * and stamped as the helper's user name on save.
     */
    private String curAccountUserName="";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartlock_magic_opened);
		// Read before any query because loadDeviceDataOnServer passes it to the HTTP request.
		this.curAccountUserName = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "");
		lockLinkageType=getIntent().getIntExtra("lock_linkage_type", 9);
		
		mTVSmartLock = (TextView) findViewById(R.id.smartlock);

		mSwitch = (Switch) findViewById(R.id.openBtn);
		
		mTVStartTime = (TextView) findViewById(R.id.startTime);
		mTVEndTime = (TextView) findViewById(R.id.endTime);

        userIdsTv=(TextView)findViewById(R.id.user_number_tv);
		mSceneTV = (TextView) findViewById(R.id.scene_tv);
		mLoadingView =  findViewById(R.id.loading);
		mIftttTv =  (TextView)findViewById(R.id.ifttt_text);

        userIdRL = (RelativeLayout)findViewById(R.id.appoint_user_layout);
        listview = (RegularListView)findViewById(R.id.listview);
        // The popup spans the full width. Because a background drawable is set,
        // setOutsideTouchable lets a touch outside the popup dismiss it.
        window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_bg));
        window.setAnimationStyle(R.style.popuStyle);
        window.setOutsideTouchable(true);
        
        // The minute wheel runs 0..59 with two-digit formatting, so 5 shows as "05". The hour
        // wheel below runs 0..23 with default formatting.
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.item_wheel);
        mMinAdapter.setItemTextResource(R.id.tempValue);
        mHourAdapter = new NumericWheelAdapter(this, 0, 23);
        mHourAdapter.setItemResource(R.layout.item_wheel);
        mHourAdapter.setItemTextResource(R.id.tempValue);
        // The listener is registered before the queries below so that any result they deliver
        // reaches this activity.
        smartLockLinkageMagicControl = new SmartLockLinkageMagicControl(this);
        smartLockLinkageMagicControl.setLockLinkageListener(this);
        mSmartLockAdapter = new SmartLockAdapter(this);
        mScenedapter = new SceneWheelAdapter(this);
        mIftttWheelAdapter = new IFTTTWheelAdapter(this);
        // Locks and scenes are read once here. Every wheel index and every save refers to these
        // two snapshots.
        mSmartLockList = RoomManager.getInstance(this).getDeviceByType("SMART_LOCK");
        mSceneList = SceneManager.getInstance(this).getScenes();
        mMagicManager = MagicManager.getInstance(this);
        // The result arrives in getlockLinkageHelperListResultFormDB and fills
        // mSmartLockMagicHelperList for later reuse in saveToServer.
        smartLockLinkageMagicControl.queryLockLinkageMagicHelperListFormDB();
        // A non-null helper switches the screen to edit mode; initView below depends on it.
        mSmartLockMagicHelper = (SmartLockMagicHelper) getIntent().getSerializableExtra("smartLockHelper");
		
		// initView needs the lists, the adapters and the helper above, so it has to run after
		// them.
		initView();
		// Types 6 and 10 use one title string and all other types use the other. lockLinkageType
		// may already have been replaced by initView from the edited helper.
		int titleResId = (lockLinkageType == 6 || lockLinkageType == 10)?R.string.magic_smartlock_security_linkage:R.string.magic_smartlock_unlock_linkage;
		((TextView)findViewById(R.id.title)).setText(titleResId);
	}

	/**
	 * In edit mode, copies the helper into the form, finds its lock in mSmartLockList and starts
	 * the item query, whose callback chains on to the server query. For a new linkage it returns
	 * at once and leaves the form empty.
	 */
	private void initView() {
		
		if(mSmartLockMagicHelper == null){//新建联动
			return ;
		}
		// 不可点击
        findViewById(R.id.smartlock_layout).setClickable(false);
		// Keeping the stored service id makes a later save update the same server configuration.
		mSelectedConfigId = mSmartLockMagicHelper.getServiceId();
		lockLinkageType = mSmartLockMagicHelper.getType();
		
		Device searchDevice = RoomManager.getInstance(this).searchDevice(mSmartLockMagicHelper.getSmartLockId());
		// A lock that is missing from the rooms shows an empty name.
		mTVSmartLock.setText(searchDevice != null ? searchDevice.getName() : "");
		mTVStartTime.setText(mSmartLockMagicHelper.getStartTime());
		mTVEndTime.setText(mSmartLockMagicHelper.getEndTime());

        // Status 1 means enabled; saveToServer writes 1 or 2 from the switch.
        mSwitch.setChecked(mSmartLockMagicHelper.getStatus() == 1 ? true : false);

        userIds = mSmartLockMagicHelper.getUserIds() == null || mSmartLockMagicHelper.getUserIds().isEmpty() ? "" : mSmartLockMagicHelper.getUserIds();
        // For example, "4,9" splits into two parts and shows 2.
        int userNumbers = userIds.isEmpty()?0 :userIds.split(",").length;
        userIdsTv.setText(userNumbers + "");

        // A negative index means the stored server is not among the wheel entries. The raw server
        // string is then shown, and loading and saving stay blocked until a server is picked.
        mSelectIFTTTIndex =  mIftttWheelAdapter.getCurIndex(mSmartLockMagicHelper.getServerType(),mSmartLockMagicHelper.getServer());
        mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex):mSmartLockMagicHelper.getServer());

		// If the lock is no longer in the list, mSelectedSmartLockIdx stays -1 and the server
		// query is skipped.
		for (int i = 0; i < mSmartLockList.size(); i++) {
			if (mSmartLockList.get(i).getId() == mSmartLockMagicHelper.getSmartLockId()) {
				mSelectedSmartLockIdx  = i;
				break;
			}
		}
		
		// The loading view is hidden again either by loadDeviceDataOnServer when no lock was found
		// or by the HTTP result callback.
		mLoadingView.setVisibility(View.VISIBLE);
		// Its result arrives in getlockLinkageHelperItemListResultFormDB, which then triggers the
		// server query.
		smartLockLinkageMagicControl.queryLockLinkageMagicHelperItemListFormDB(mSmartLockMagicHelper);

		// A missing device counts as version 0, which keeps the stored user ids.
		setUserIdRL(searchDevice != null ? searchDevice.getVer() : 0);
	}

    /**
     * Locks that report a version above 0 start with no user ids, so ids picked for a previously
     * chosen lock are dropped.
     */
    private void setUserIdRL(int version) {
        if(version > 0) {
            userIds = "";
            userIdsTv.setText("0");
        }
    }

    /**
     * Does nothing without a valid lock index, because it reads mSmartLockList directly. Index 0
     * of the IFTTT wheel maps to server type 0 and every other index to 1.
     */
    private void  loadDeviceDataOnServer() {
        if(mSelectIFTTTIndex < 0) return;
        if(mSelectedSmartLockIdx < 0) {
            mLoadingView.setVisibility(View.GONE);
            return;
        }
		mLoadingView.setVisibility(View.VISIBLE);
	    // Only the chosen lock's address is queried. The result returns through
	    // lockLinkageMagicResultFormHttp.
	    String[] deviceMac = new String[] {mSmartLockList.get(mSelectedSmartLockIdx).getAddr()};
	    int serverType = mSelectIFTTTIndex == 0 ? 0:1;
		smartLockLinkageMagicControl.queryLockLinkageMagicListFormHttp(serverType, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, deviceMac, lockLinkageType,false, true);//查询该门锁联动信息
	}

	@Override
	public void getlockLinkageHelperListResultFormDB(List<SmartLockMagicHelper> smartLockMagicHelpers) {
		if(smartLockMagicHelpers != null && smartLockMagicHelpers.size() > 0){
			if(mSmartLockMagicHelperList.size()>0){
				mSmartLockMagicHelperList.clear();
			}
			mSmartLockMagicHelperList.addAll(smartLockMagicHelpers);
		}
	}

	@Override
	public void getlockLinkageHelperItemListResultFormDB(List<SmartLockMagicHelperItem> smartLockMagicHelperItems) {
		if(smartLockMagicHelperItems!=null && mSmartLockMagicHelper!=null){
			mSmartLockMagicHelperItemList.clear();
			mSmartLockMagicHelperItemList.addAll(smartLockMagicHelperItems);
			for (SmartLockMagicHelperItem smartLockMagicHelperItem : mSmartLockMagicHelperItemList) {
				if(smartLockMagicHelperItem.getSmartLockMagicHelperId() == mSmartLockMagicHelper.getId()){
					int sceneId = smartLockMagicHelperItem.getLockScenceId();
					String sceneTextTemp = getSceneName(sceneId);
					mSceneTV.setText(sceneTextTemp);
				}
			}
		}
		loadDeviceDataOnServer();
	}

	/**
	 * Returns "" for negative ids or ids that are not found. A match also stores its list position
	 * in mSelectedScene, so the scene wheel opens on that scene. Names carrying the built-in
	 * prefix are looked up as string resources by name; other names are shown as stored.
	 */
	private String getSceneName(int sceneId) {
		String sceneText = "";
		if(sceneId >= 0){
			List<Scene> scenes = SceneManager.getInstance(this).getScenes();
			if(scenes.size() > 0){
				for (int i = 0; i < scenes.size(); i++) {
                    Scene scene = scenes.get(i);
                	if(scene.getId() == sceneId){
	                    String sceneName = scene.getName();
	                	sceneText = (sceneName.startsWith("ixdelor_") ? SystemUtil.getStringByName(this, sceneName) : sceneName);
	                	mSelectedScene = i;
	                	break;
	                }
				}
			}
		}
		return sceneText;
	}

	@Override
	public void lockLinkageMagicResultFormHttp(int serverType,String server,int lockType,int status,boolean result, final List<SmartLockLinkageVo> vos) {
		
		mLoadingView.setVisibility(View.GONE);
		if(result && vos!=null&&vos.size()>=0){
			// The cache is replaced with the server result before any matching, so the dialog and
			// the list use this response.
			smartLoackLikageVos.clear();
			smartLoackLikageVos.addAll(vos);
			// In edit mode, only server entries with the same type and service id, and the same
			// lock MAC below, are merged into the local helper.
			if(mSmartLockMagicHelper!=null ){//带门锁信息进入

				for (int i = 0,n=vos.size(); i < n; i++) {
					SmartLockLinkageVo smartLockLinkageVo = vos.get(i);
					if(smartLockLinkageVo!=null&&smartLockLinkageVo.getSmartLockMagicHelper()!=null){
						SmartLockMagicHelper smartLockMagicHelperVo=smartLockLinkageVo.getSmartLockMagicHelper();
						GLog.i("    getType1:"+mSmartLockMagicHelper.getType() +"   getType2:"+smartLockMagicHelperVo.getType());
						if(mSmartLockMagicHelper.getType()==smartLockMagicHelperVo.getType() && mSmartLockMagicHelper.getServiceId()==smartLockMagicHelperVo.getServiceId()
							){//同一类型的联动
							Device searchDevice = RoomManager.getInstance(this).searchDevice(mSmartLockMagicHelper.getSmartLockId());
							boolean changed= false;
							// The lock MAC comes from the device found by the helper's lock id; if
							// no device is found, nothing is merged.
							if(searchDevice!=null&&searchDevice.getAddr().equals(smartLockLinkageVo.getLockMac())){//同一个门锁mac地址
								// If any of end time, start time, status or time zone differs, the
								// server's times, status and user ids are copied in. The time
								// zone, however, is set to the device's current zone rather than
								// the server's.
								if(!mSmartLockMagicHelper.getEndTime().equals(smartLockMagicHelperVo.getEndTime())
										||!mSmartLockMagicHelper.getStartTime().equals(smartLockMagicHelperVo.getStartTime())
										||!(mSmartLockMagicHelper.getStatus()==smartLockMagicHelperVo.getStatus())
										||!(mSmartLockMagicHelper.getTimeZone().equals(smartLockMagicHelperVo.getTimeZone()))
										){//时间有变化
									changed=true;
									mSmartLockMagicHelper.setTimeZone(TimeUtils.getCurTimeZone());
									mSmartLockMagicHelper.setStartTime(smartLockMagicHelperVo.getStartTime());
									mSmartLockMagicHelper.setStatus(smartLockMagicHelperVo.getStatus());
									mSmartLockMagicHelper.setEndTime(smartLockMagicHelperVo.getEndTime());
                                    mSmartLockMagicHelper.setUserIds(smartLockMagicHelperVo.getUserIds());

								}
								List<SmartLockMagicHelperItem> smartLockMagicHelperItems = smartLockLinkageVo.getSmartLockMagicHelperItems();
								// Scene ids are merged position by position, and only when both
								// lists have the same length. When the entry belongs to another
								// user, a reminder dialog is shown for each item instead.
								if(smartLockMagicHelperItems !=null && smartLockMagicHelperItems.size()==mSmartLockMagicHelperItemList.size()){//规则数目大小相同
									for (int j = 0; j < mSmartLockMagicHelperItemList.size(); j++) {
										SmartLockMagicHelperItem selfMagicHelperItem = mSmartLockMagicHelperItemList.get(j);
										GLog.i(" userName:" +mSmartLockMagicHelper.getUserName()  + "  getUserName:" +smartLockLinkageVo.getUserName());
										if(mSmartLockMagicHelper.getUserName()!=null&&mSmartLockMagicHelper.getUserName().equals(smartLockLinkageVo.getUserName())){//可修改自己的规则
											int serverLockScenceId=smartLockMagicHelperItems.get(j).getLockScenceId();
											selfMagicHelperItem.setLockScenceId(serverLockScenceId);
										}else{
                                            final RemindDialog dailog = new RemindDialog(SmartLockLinkageMagicActivity.this);
                                            dailog.setRemindContent(R.string.lock_config_change_remind);
                                            dailog.show();
                                        }
									}
									// 规则数目相同时总是保存
									changed=true;
								}
								// Writes the helper and its items locally and sets RESULT_UPDATE
								// for the caller.
								if(changed){
									mMagicManager.addorUpdateSmartLockMagicHelper(mSmartLockMagicHelper, mSmartLockMagicHelperItemList,null);
									setResult(MagicListFragment.RESULT_UPDATE);
								}
							}
						}
					}
					
				}
				
				// After merging, the form is redrawn from the helper whether or not anything
				// changed.
				userIds = mSmartLockMagicHelper.getUserIds() == null ? "" : mSmartLockMagicHelper.getUserIds();

                userIdsTv.setText(userIds.isEmpty() ? "0" : userIds.split(",").length + "");
                mTVStartTime.setText(mSmartLockMagicHelper.getStartTime());
                mTVEndTime.setText(mSmartLockMagicHelper.getEndTime());

                mSwitch.setChecked(mSmartLockMagicHelper.getStatus() == 1 ? true : false);

                String sceneTextTemp="";

                for (SmartLockMagicHelperItem smartLockMagicHelperItem : mSmartLockMagicHelperItemList) {
                    if (smartLockMagicHelperItem.getSmartLockMagicHelperId() == mSmartLockMagicHelper.getId()) {
                        int sceneId = smartLockMagicHelperItem.getLockScenceId();
                        sceneTextTemp = getSceneName(sceneId);
                        mSceneTV.setText(sceneTextTemp);
                    }
                }

			}
			
			// In edit mode, the configuration being edited is left out of the other-configuration
			// list.
			if (mSmartLockMagicHelper != null) {
				showOtherConfigView(smartLoackLikageVos,mSmartLockMagicHelper.getType(), mSmartLockMagicHelper.getServiceId());
			} else {
				// A new linkage with an empty result has nothing to choose from, so the list
				// section is hidden.
				if(vos.size() == 0){
					showOtherConfigView(smartLoackLikageVos,-1,-1);
					return ;
				}
				// Otherwise the user picks one of the returned configurations in a dialog. The
				// choice is read when the dialog is dismissed.
				final LockLinkageConfigDialog condigDialog = new LockLinkageConfigDialog(this,smartLoackLikageVos);
				condigDialog.show();
				condigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						SmartLockLinkageVo selectSmartLockLinkage = condigDialog.getSelectSmartLockLinkage();
						// Adopting a choice makes the later save reuse its service id and type.
						// Its scene comes from its first rule item.
						if(selectSmartLockLinkage!=null){// 有选择的联动规则
							SmartLockMagicHelper smartLockMagicHelper = selectSmartLockLinkage.getSmartLockMagicHelper();
							mSelectedConfigId = smartLockMagicHelper.getServiceId();
							lockLinkageType = smartLockMagicHelper.getType();
							mTVStartTime.setText(smartLockMagicHelper.getStartTime());
							mTVEndTime.setText(smartLockMagicHelper.getEndTime());
							mSwitch.setChecked(smartLockMagicHelper.getStatus()==1);

                            userIds = smartLockMagicHelper.getUserIds();
                            userIdsTv.setText(userIds.isEmpty()? "0" : userIds.split(",").length + "");

                            String sceneTextTemp="";
							List<SmartLockMagicHelperItem> smartLockMagicHelperItems = selectSmartLockLinkage.getSmartLockMagicHelperItems();
							SmartLockMagicHelperItem smartLockMagicHelperItem = smartLockMagicHelperItems.get(0);
							int lockScenceId = smartLockMagicHelperItem.getLockScenceId();
							sceneTextTemp = getSceneName(lockScenceId);
							mSceneTV.setText(sceneTextTemp);
							
							showOtherConfigView(smartLoackLikageVos,lockLinkageType,smartLockMagicHelper.getServiceId());
						}else{
							// With no choice, a later save allocates a new service id and every
							// configuration stays listed.
							mSelectedConfigId=-1;
							showOtherConfigView(smartLoackLikageVos,-1,-1);
						}
					}
				});
			}
			
		}
	}

    /**
     * Bound from the layout. The five wheel rows all open the shared popup, and showPopupWindow
     * picks the content from mCurrentClickId.
     */
    public void onClick(View v) {
        mCurrentClickId = v.getId();
        Device selectDevice = null;
        Intent intent;
        switch (mCurrentClickId) {
            case R.id.smartlock_layout:
            case R.id.endTime_layout:
            case R.id.startTime_layout:
            case R.id.scene_layout:
            case R.id.ifttt_layout:
                showPopupWindow();
                break;
            case R.id.appoint_user_layout:
                if(mSelectedSmartLockIdx >= 0) {
                    selectDevice = mSmartLockList.get(mSelectedSmartLockIdx);
                    // Locks reporting version 32 or 16 get a toast instead of the user-id screen.
                    if(selectDevice.getVer() == 32 || selectDevice.getVer() == 16) {
                        SystemUtil.toast(this, getString(R.string.lock_no_support_config), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The user-id screen receives the lock MAC and the current ids. Its answer
                    // comes back in onActivityResult under
                    // UserIdsConfigActivity.Return_ResultCode.
                    intent = new Intent(SmartLockLinkageMagicActivity.this, UserIdsConfigActivity.class);
				    Bundle bundle = new Bundle();
				    bundle.putString("mac", mSmartLockList.get(mSelectedSmartLockIdx).getAddr());
				    bundle.putString("data", userIds);
				    intent.putExtras(bundle);
    				startActivityForResult(intent, 1);
    			}
                break;
        }

    }

    /**
     * Lists every configuration except one whose type and service id both match the arguments.
     * With -1 for both, only a configuration having -1 for both values would be left out. The
     * adapter is created on the first call and updated with setData after that, and the section is
     * hidden when the list is empty.
     */
    private void showOtherConfigView(List<SmartLockLinkageVo> smartLockLinkageVos, int lockLinkageType,int lockLinkageConfigId) {
    	LinearLayout otherConfigView = (LinearLayout)findViewById(R.id.lock_linkage_other_config);
		List<SmartLockLinkageVo> mVos=new ArrayList<>();
		for (SmartLockLinkageVo smartLockLinkageVo : smartLockLinkageVos) {
			if(lockLinkageType==smartLockLinkageVo.getSmartLockMagicHelper().getType() && lockLinkageConfigId==smartLockLinkageVo.getSmartLockMagicHelper().getServiceId()){
				continue;
			}else{
				mVos.add(smartLockLinkageVo);
			}
		}
		
		if(mListViewAdapter == null) {
            mListViewAdapter = new LockLinkageConfigListViewAdapter(SmartLockLinkageMagicActivity.this, mVos);
            listview.setAdapter(mListViewAdapter);
        }else {
        	mListViewAdapter.setData(mVos);
        }

        if(mVos.size() > 0){
			otherConfigView.setVisibility(View.VISIBLE);
        }else{
        	otherConfigView.setVisibility(View.GONE);
		}
        
	}

	private void showPopupWindow() {
        // Any popup already showing is closed before its content is replaced.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }

        if(mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout){
	        // Inflated on the first time-wheel use only; the same view serves both the start time
	        // and the end time.
	        if(mTimeWheel == null) mTimeWheel = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel,null);
	        window.setContentView(mTimeWheel);
	        final WheelView hour = (WheelView) mTimeWheel.findViewById(R.id.hour);
	        hour.setViewAdapter(mHourAdapter);
	        hour.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
	        hour.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
	        final WheelView min = (WheelView) mTimeWheel.findViewById(R.id.mins);
	        min.setViewAdapter(mMinAdapter);
	        min.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
	        min.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
	        min.setCyclic(true);
	        
	        Button btnSave = (Button) mTimeWheel.findViewById(R.id.save_btn);
	        btnSave.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                int hours = hour.getCurrentItem();
	                int mins = min.getCurrentItem();
	                // mCurrentClickId still holds the row that opened the popup, so it decides
	                // which label gets the new time.
	                if (mCurrentClickId == R.id.startTime_layout) {
	                    mTVStartTime.setText(TimeUtil.timeConversion(hours, mins));
	                } else {
	                    mTVEndTime.setText(TimeUtil.timeConversion(hours, mins));
	                }
	                window.dismiss();
	            }
	        });
	
	
	        mTimeWheel.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                window.dismiss();
	            }
	        });
	        // When editing, the wheel starts from the helper's stored time rather than from the
	        // label text. For a new linkage it starts from the label.
	        String time = mCurrentClickId == R.id.startTime_layout ? (mSmartLockMagicHelper != null ? mSmartLockMagicHelper.getStartTime() : mTVStartTime.getText().toString()) : (mSmartLockMagicHelper != null ? mSmartLockMagicHelper.getEndTime() : mTVEndTime.getText().toString());
	       	// An empty time falls back to the current time as HH:mm.
	       	time = time.equals("") ? TimeUtil.formatDate(new Date(), "HH:mm") : time;
	        // For example, "07:45" gives h=7 and m=45. A string without ':' leaves 00:00.
	        String[] times = time.split(":");
	        int h = 0, m = 0;
	        if (times.length > 1) {
	            h = Integer.parseInt(times[0]);
	            m = Integer.parseInt(times[1]);
	        }
	        mHourAdapter.setCurrentIndex(h);
	        mMinAdapter.setCurrentIndex(m);
	        hour.setCurrentItem(h);
	        min.setCurrentItem(m);
        
        }else if(mCurrentClickId == R.id.smartlock_layout){
	        View smartlock = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle,null);
	        window.setContentView(smartlock);
	        final WheelView wheel = (WheelView) smartlock.findViewById(R.id.wheel);
	        wheel.setViewAdapter(mSmartLockAdapter);
	        // With no lock chosen, the wheel opens on the first lock.
	        wheel.setCurrentItem(mSelectedSmartLockIdx < 0 ? 0 : mSelectedSmartLockIdx);
	        mSmartLockAdapter.setCurrentIndex(mSelectedSmartLockIdx < 0 ? 0 : mSelectedSmartLockIdx);
            wheel.addScrollingListener(new DefaultWheelScrollListener(mSmartLockAdapter));
	        wheel.addChangingListener(new DefaultWheelChangedListener(mSmartLockAdapter));
	
	        Button btnSave = (Button) smartlock.findViewById(R.id.save_btn);
	        btnSave.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	
	            	 // Saving is ignored when there are no locks. Otherwise it picks the lock,
	            	 // resets user ids for versioned locks and reloads that lock's server
	            	 // configurations.
	            	 if (mSmartLockList.size() > 0) {
	                     mSelectedSmartLockIdx = wheel.getCurrentItem();
	                     mTVSmartLock.setText(mSmartLockAdapter.getItemText(mSelectedSmartLockIdx));
	                     Device selectDevice = mSmartLockList.get(mSelectedSmartLockIdx);
	                     setUserIdRL(selectDevice.getVer());
	                     loadDeviceDataOnServer();
	                 }
	            	
	                window.dismiss();
	            }
	        });
	
	        smartlock.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                window.dismiss();
	            }
	        });
	        
        }else if(mCurrentClickId == R.id.scene_layout){
	        View groupView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle,null);
	        window.setContentView(groupView);
	        final WheelView wheel = (WheelView) groupView.findViewById(R.id.wheel);
	        // The scene wheel shows five rows.
	        wheel.setVisibleItems(5);
	        wheel.setViewAdapter(mScenedapter);
	        wheel.setCurrentItem(mSelectedScene < 0 ? 0 : mSelectedScene);
	        mScenedapter.setCurrentIndex(mSelectedScene < 0 ? 0 : mSelectedScene);
	        wheel.addScrollingListener(new DefaultWheelScrollListener(mScenedapter));
	        wheel.addChangingListener(new DefaultWheelChangedListener(mScenedapter));
	
	        Button btnSave = (Button) groupView.findViewById(R.id.save_btn);
	        btnSave.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // This index is later mapped through mSceneList in saveToServer to get the
	                // scene id.
	                mSelectedScene = wheel.getCurrentItem();
	                mSceneTV.setText(mScenedapter.getItemText(mSelectedScene));
	                window.dismiss();
	            }
	        });
	
	        groupView.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                window.dismiss();
	            }
	        });
        }else if( mCurrentClickId == R.id.ifttt_layout){// 扩展类型
	        View groupView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle,null);
	        window.setContentView(groupView);
	        final WheelView wheel = (WheelView) groupView.findViewById(R.id.wheel);
	        wheel.setViewAdapter(mIftttWheelAdapter);
	        wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
	        mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
	        wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
	        wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
	
	        Button btnSave = (Button) groupView.findViewById(R.id.save_btn);
	        btnSave.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                int currentIndex = wheel.getCurrentItem();
	                mIftttTv.setText(mIftttWheelAdapter.getItemText(currentIndex));
	                // The server query is repeated only when a lock is chosen and the server
	                // really changed; picking the same entry again sends no request.
	                boolean serverChanged = currentIndex != mSelectIFTTTIndex;
	                mSelectIFTTTIndex = currentIndex;
	                if(mSelectedSmartLockIdx >= 0 && serverChanged){
	        			loadDeviceDataOnServer();
	        		}
	                window.dismiss();
	            }
	        });
	
	        groupView.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                window.dismiss();
	            }
	        });
        }

        // The popup is anchored to the main layout and shown at the bottom of the screen.
        window.showAtLocation((View) findViewById(R.id.constant_temperature_main), Gravity.BOTTOM, 0, 0);
    }

    public void back(View view){
    	finish();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Checks run in order: lock, start time, end time, server. The first failure shows its toast
     * and stops. saveToServer relies on the lock check done here.
     */
    public void onSave(View v) {
        if (mSelectedSmartLockIdx < 0) {
            SystemUtil.toast(this, R.string.pls_select_smartlock, Toast.LENGTH_SHORT);
        }else if(mTVStartTime.getText().toString().equals("")){
            SystemUtil.toast(this, R.string.no_start_time_select, Toast.LENGTH_SHORT);
        }else if(mTVEndTime.getText().toString().equals("")){
            SystemUtil.toast(this, R.string.no_end_time_select, Toast.LENGTH_SHORT);
	    }else if(mSelectIFTTTIndex < 0){
	        SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
	    }else{
    			saveToServer();
        }
    }

    /**
     * 检测时间是否有冲突
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return true 可用,不冲突； false 时间有冲突
     */
    private boolean checkTimeisAviable(String startTime, String endTime) {
    	// Compares the range against every configuration in the other-configuration list and stops
    	// at the first conflict. With no adapter created yet, it reports no conflict.
    	boolean checkTimOverArea=true;
    	if(mListViewAdapter!=null){
    		for (SmartLockLinkageVo smartLockLinkageVo : mListViewAdapter.getSmartLockLinkageVo()) {
    			checkTimOverArea=checkTime(startTime, endTime, smartLockLinkageVo.getSmartLockMagicHelper().getStartTime(), smartLockLinkageVo.getSmartLockMagicHelper().getEndTime());
				if(!checkTimOverArea){
					break;
				}
			}
    	}
		return checkTimOverArea;
	}


    /**
     * 检测时间是否有冲突
     * @param startTime1 开始时间
     * @param endTime1 结束时间
     * @param startTime2 开始时间
     * @param endTime2 结束时间
     * @return true 可用,不冲突； false 时间有冲突
     */
    private boolean checkTime(String startTime1, String endTime1,String startTime2,String endTime2) {
		// Each HH:mm time becomes minutes since midnight, for example "08:30" gives 510; a string
		// without ':' counts as 0. A range whose start is at or after its end is treated as
		// crossing midnight.
		String[] times = startTime1.split(":");
	    int h = 0, m = 0;
	    if (times.length > 1) {
	        h = Integer.parseInt(times[0]);
	        m = Integer.parseInt(times[1]);
	    }
		int startTimeSpanValue1 = h*60+m;
		times = endTime1.split(":");
	    h = 0; m = 0;
	    if (times.length > 1) {
	        h = Integer.parseInt(times[0]);
	        m = Integer.parseInt(times[1]);
	    }
	    int endTimeSpanValue1 = h*60+m;
		times = startTime2.split(":");
	    h = 0; m = 0;
	    if (times.length > 1) {
	        h = Integer.parseInt(times[0]);
	        m = Integer.parseInt(times[1]);
	    }
		int startTimeSpanValue2 = h*60+m;
		times = endTime2.split(":");
	    h = 0; m = 0;
	    if (times.length > 1) {
	        h = Integer.parseInt(times[0]);
	        m = Integer.parseInt(times[1]);
	    }
	    int endTimeSpanValue2 = h*60+m;
	    
	    boolean checkTimeSpanValue =true;
	    // Both ranges are normal: for 08:00-10:00 (480,600) against 09:00-11:00 (540,660), neither
	    // 480>=660 nor 600<540 holds, so they conflict.
	    if(startTimeSpanValue2<endTimeSpanValue2){
	    	if(startTimeSpanValue1<endTimeSpanValue1){
	    		if(!(startTimeSpanValue1>=endTimeSpanValue2 ||
	        			endTimeSpanValue1 <startTimeSpanValue2)){
	    			checkTimeSpanValue=false;
	    		}
	    	}else{
	    		// Range 1 crosses midnight while range 2 does not: they conflict only if start1 is
	    		// before end2 and end1 is after start2.
	    		if(startTimeSpanValue1<endTimeSpanValue2 &&
	    				endTimeSpanValue1>startTimeSpanValue2){
	    			checkTimeSpanValue=false;
	    		}
	    	}
	    }else{
	    	// Range 2 crosses midnight: a normal range 1 conflicts when it ends after start2, for
	    	// example 21:00-23:00 against 22:00-06:00 (1380>1320). If both ranges cross midnight,
	    	// they always conflict.
	    	if(startTimeSpanValue1<endTimeSpanValue1){
	    		if(endTimeSpanValue1>startTimeSpanValue2){
	    			checkTimeSpanValue=false;
	    		}
	    	}else{
	    		checkTimeSpanValue=false;
	    	}
	    }
	    
		if(!checkTimeSpanValue){
			return false;
		}
	    
		return true;
	}
    
    /**
     * 保存到服务器
     */
    public void saveToServer() {
        // Requires mSelectedSmartLockIdx >= 0, which onSave checks before calling this.
        mLoadingView.setVisibility(View.VISIBLE);
        int smartlockId = mSmartLockList.get(mSelectedSmartLockIdx).getId();
        // For a new linkage, a cached record with the same lock, the same type and the chosen
        // service id is reused. Otherwise a new helper gets the chosen id, or one above the
        // current maximum.
        if (mSmartLockMagicHelper == null) {
        	if(mSelectedConfigId>0){
				for (int i = 0; i < mSmartLockMagicHelperList.size(); i++) {
					SmartLockMagicHelper smartLockMagicHelper = mSmartLockMagicHelperList.get(i);
					if(smartlockId==smartLockMagicHelper.getSmartLockId() && lockLinkageType == smartLockMagicHelper.getType()){
						if (mSelectedConfigId==mSmartLockMagicHelperList.get(i).getServiceId()) {
							mSmartLockMagicHelper=mSmartLockMagicHelperList.get(i);
							break;
						}
					}
				}
			}
        	
        	if(mSmartLockMagicHelper == null){
        		mSmartLockMagicHelper = new SmartLockMagicHelper();
        		if(mSelectedConfigId>0){
        			mSmartLockMagicHelper.setServiceId(mSelectedConfigId);
        		}else{
        			mSmartLockMagicHelper.setServiceId(smartLockLinkageMagicControl.getConfigIDMax()+1);
        		}
        	}
			
		}
        // 保存的联动类型,当前页面的类型保持不变
        int linkageType = lockLinkageType;
        // Types 5 and 6 are saved as 9 and 10 and always get a fresh id, one above the maximum,
        // even when editing. lockLinkageType itself stays 5 or 6, and that value is what
        // switchMagic and the delete use after success.
        switch (lockLinkageType) {
			case 5:
				linkageType = 9;
				mSmartLockMagicHelper.setServiceId(smartLockLinkageMagicControl.getConfigIDMax()+1);
				break;
			case 6:
				linkageType = 10;
				mSmartLockMagicHelper.setServiceId(smartLockLinkageMagicControl.getConfigIDMax()+1);
				break;
			default:
				break;
		}
        mSmartLockMagicHelper.setUserName(curAccountUserName);
        
        // 1 when the switch is on, 2 when it is off.
        mSmartLockMagicHelper.setStatus(mSwitch.isChecked() ? 1 : 2);
        mSmartLockMagicHelper.setEndTime(mTVEndTime.getText().toString());
        mSmartLockMagicHelper.setType(linkageType);
        mSmartLockMagicHelper.setName("magic_smartlock_linkage");
        mSmartLockMagicHelper.setSmartLockId(smartlockId);
        mSmartLockMagicHelper.setStartTime(mTVStartTime.getText().toString());
        mSmartLockMagicHelper.setTimeZone(TimeUtils.getCurTimeZone());
        mSmartLockMagicHelper.setServerType(mSelectIFTTTIndex == 0 ? 0: 1);
        mSmartLockMagicHelper.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
        mSmartLockMagicHelper.setUserIds(userIds);

        // An out-of-range index leaves mSceneId at its previous value.
        if(mSelectedScene >= 0 && mSceneList.size() > 0 && mSelectedScene < mSceneList.size())
            mSceneId = mSceneList.get(mSelectedScene).getId();

        int number = 1;
        
        // The scene goes into the first rule item with number 1.
        if (mSmartLockMagicHelperItemList.size() == 0) {
            SmartLockMagicHelperItem smartLockMagicHelperItem = new SmartLockMagicHelperItem();
            smartLockMagicHelperItem.setLockScenceId(mSceneId);
            smartLockMagicHelperItem.setNumber(number);
            mSmartLockMagicHelperItemList.add(smartLockMagicHelperItem);
        } else {
        	mSmartLockMagicHelperItemList.get(0).setNumber(number);
        	mSmartLockMagicHelperItemList.get(0).setLockScenceId(mSceneId);
        }

        // For example:
        // {"id":12,"enable":1,"deviceAddr":mac,"time":"08:00-18:30","value":{"sceneId":3,"userIds":"4,9"},"timeZone":zone}.
        JSONObject data = new JSONObject();
        data.put("id", mSmartLockMagicHelper.getServiceId());
        data.put("enable", mSmartLockMagicHelper.getStatus());
        data.put("deviceAddr", mSmartLockList.get(mSelectedSmartLockIdx).getAddr());
        data.put("time", mSmartLockMagicHelper.getStartTime() + "-" + mSmartLockMagicHelper.getEndTime());
        
        JSONObject value = new JSONObject();
        value.put("sceneId", mSceneId);
        value.put("userIds",userIds);

        data.put("value", value);
        data.put("timeZone", TimeUtils.getCurTimeZone());

        GLog.i(TAG, "----data.toJSONString()=" + data.toJSONString());

        // Same preference key as curAccountUserName, read again here.
        final String lockName = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "");
        // The request uses the helper's server type, its server and the saved type, which is 9 or
        // 10 when the page type was 5 or 6.
        RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mSmartLockMagicHelper.getServerType(),mSmartLockMagicHelper.getServer(), lockName, data.toJSONString(),mSmartLockMagicHelper.getType(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
            	 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         mLoadingView.setVisibility(View.GONE);
                     }
                 });
                SystemUtil.toast(SmartLockLinkageMagicActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Success or failure is decided by the boolean "result" field of the response
                // body.
                JSONObject resJsonObject = JSON.parseObject(content);
                Boolean resultVal = resJsonObject.getBoolean("result");
                if (resultVal) {
                	// For server type 0, switchMagic is called only when a local gateway is known
                	// and its device has the gateway type checked here. Other server types call it
                	// with type 0 and an empty MAC.
                	if(mSmartLockMagicHelper.getServerType() == 0){// 本地服务器,开启模板本地服务
                        GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
                        if(gatewayStatus != null){
                            String gatewayMac = gatewayStatus.getMac();
                            Device gatewayDevice = RoomManager.getInstance(SmartLockLinkageMagicActivity.this).searchDevice(gatewayMac);
                            if(gatewayDevice != null && gatewayDevice.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")){
                                RemoteIFTTTConfigServer.getinstance().switchMagic(1, gatewayMac, lockName, mSmartLockList.get(mSelectedSmartLockIdx).getAddr(),lockLinkageType,2, mSmartLockMagicHelper.getServiceId(), null);
                            }
                        }
                    }else{
                    	RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", lockName, mSmartLockList.get(mSelectedSmartLockIdx).getAddr(),lockLinkageType,2, mSmartLockMagicHelper.getServiceId(), null);
                    }
                	if(lockLinkageType == 5 || lockLinkageType == 6){//自定义设置,都需要将其他的配置删除
                		// The old local record is deleted and its id cleared before the record is
                		// written again. The old remote configuration under mSelectedConfigId is
                		// deleted too, since the saved entry got a new service id.
                		if(mSmartLockMagicHelper.getId()>0){
                			mMagicManager.deleteSmartLockMagicHelper(mSmartLockMagicHelper, null);
                			mSmartLockMagicHelper.setId(0);
                		}
                		if (mSelectedConfigId > 0) {// 删除原本的有门锁id的服务id
                			RemoteIFTTTConfigServer.getinstance().deleteCustomMagic(mSmartLockMagicHelper.getServerType(),mSmartLockMagicHelper.getServer(), lockName, mSmartLockList.get(mSelectedSmartLockIdx).getAddr(),lockLinkageType,mSelectedConfigId,0,null);
						}
                	}
                	
                    // After the local write, the loading view is hidden, RESULT_ADD is set and the
                    // activity finishes. A write error is rethrown from the handler.
                    mMagicManager.addorUpdateSmartLockMagicHelper(mSmartLockMagicHelper, mSmartLockMagicHelperItemList,
                                    new DataModifyHandler<SmartLockMagicHelper>() {
                                        @Override
                                        public void onResult(SmartLockMagicHelper smartLockMagicHelper, Exception e) {
                                            if (e != null)
                                                throw new RuntimeException(e);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mLoadingView.setVisibility(View.GONE);
                                                }
                                            });
                                            setResult(MagicListFragment.RESULT_ADD);
                                            finish();
                                        }
                                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                	// errno 100004 shows a re-login toast and opens the login screen; any other
                	// value shows the save-failed toast.
                	int errno = resJsonObject.getIntValue("errno");
                	if (errno == 100004) {
                		SystemUtil.toast(SmartLockLinkageMagicActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
                		ActivityManager.gotoActivity(SmartLockLinkageMagicActivity.this,"ACTIVITY_LOGIN",null);
					}else{
						SystemUtil.toast(SmartLockLinkageMagicActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
					}
                }
            }
        });
    }

    /**
     * Reads mSmartLockList directly, so the item count and the texts follow that list. An index
     * past its end gives "".
     */
    private class SmartLockAdapter extends AbstractWheelTextAdapter {
        private Context mCtx;
        protected SmartLockAdapter(Context context) {
            super(context, R.layout.item_wheel);
            setItemTextResource(R.id.tempValue);
            mCtx = context;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return mSmartLockList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return index < mSmartLockList.size() ? mSmartLockList.get(index).getName() : "";
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            List<SmartLockMagicHelperItem> magicHelperList = (List<SmartLockMagicHelperItem>) data.getSerializableExtra("data");
            mSmartLockMagicHelperItemList =  magicHelperList;
        }else if(resultCode == UserIdsConfigActivity.Return_ResultCode) {
            userIds = data.getExtras().getString("data");
            GLog.i("  userIds:" + userIds);
            userIdsTv.setText(userIds.isEmpty() ? "0" : userIds.split(",").length + "");
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Detaches this activity from the control object when it is destroyed.
    	smartLockLinkageMagicControl.setLockLinkageListener(null);
    }

}
