/*
 * Lets a logged-in user copy the app's configuration up to the cloud or replace it with the cloud
 * copy, and opens a shared-account screen. Each sync button first opens DelDialog for
 * confirmation, and onActivityResult turns the returned code into an upload or a download. Both
 * paths check for a logged-in user and otherwise show the login prompt. The upload may be gated by
 * a manager password queried from the server and runs on a worker thread, while the download
 * parses the response and rewrites the database on another thread. changeState disables both
 * buttons and shows progress, and changeSuccessState or changeErrorState re-enables them.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataSync;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.controlService.RouterGatewayInfoManager;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.RouterGatewayInfoDBManager;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.PasswordDialog;

import java.io.IOException;

public class SyncActivity extends Activity implements OnClickListener{
	private Button shareBtn,sysCloudBtn,sysLocalBtn;
	private iSmartApplication isapp;
	private ImageView synState;
	private ProgressBar updateprogress;
	private SysData sysData;
	private TextView synStateHint;
	/**
	 * Request codes for the two confirmation dialogs. onActivityResult tells the syncs apart by
	 * them, while the login prompt uses DelDialog.RESULTCODE as its request code.
	 */
	private static int CLOUD_CODE=2;
	private static int LOCAL_CODE=3;
	/**
	 * Set from the startNow intent extra. When true, onStart begins a cloud upload without the
	 * confirmation dialog.
	 */
	private boolean startNow=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_layout);
		isapp = (iSmartApplication) getApplication();
		sysData=new SysData(this);
		startNow=this.getIntent().getBooleanExtra("startNow", false);
		initView();
	}
	
	
	private void initView(){
        ImageButton backBtn=(ImageButton) findViewById(R.id.backBtn);
        synState=(ImageView) findViewById(R.id.synState);
        synStateHint=(TextView) findViewById(R.id.sysStateHint);
        updateprogress=(ProgressBar) findViewById(R.id.upload_progress);
        backBtn.setOnClickListener(this);
        shareBtn=(Button) findViewById(R.id.shareBtn);
        sysCloudBtn=(Button) findViewById(R.id.sysCloudBtn);
        sysLocalBtn=(Button) findViewById(R.id.sysLocalBtn);
        sysLocalBtn.setOnClickListener(this);
        sysCloudBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shareBtn:
			gotoActivity(SharedAccountActivity.class);
			break;
		case R.id.sysCloudBtn:
			String syncDatamsg=getResources().getString(R.string.sync_data_to_cloud);
			// This only opens the confirmation dialog. The upload starts when the dialog returns
			// DelDialog.RESULTCODE to onActivityResult.
			tipUserWhetherSyncData(syncDatamsg,getResources().getString(R.string.ok),CLOUD_CODE);
			break;
		case R.id.sysLocalBtn:
			String downLoadmsg=getResources().getString(R.string.sync_data_to_local);
			tipUserWhetherSyncData(downLoadmsg,getResources().getString(R.string.ok),LOCAL_CODE);
			break;
		case R.id.backBtn:finish();break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so with startNow set the upload is
		// started again each time the activity becomes visible.
		if(startNow){
			syncCloudConfiguration();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DelDialog.RESULTCODE serves both as the login prompt's request code and as the
		// confirmation result, so this first check matches only a confirmed login prompt.
		if(requestCode==DelDialog.RESULTCODE&&resultCode==DelDialog.RESULTCODE){
			gotoActivity(LoginActivity.class);
		}
		if(requestCode==CLOUD_CODE&&resultCode==DelDialog.RESULTCODE){
			syncCloudConfiguration();
		}
		if(requestCode==LOCAL_CODE&&resultCode==DelDialog.RESULTCODE){
			downloadConfiguuration();
		}
	}

	/**
	 * Clears the stored user and opens DelDialog with login texts. Confirming it leads to
	 * LoginActivity through onActivityResult.
	 */
	private void userNoLogin(){
		isapp.setIsmartuser(null);
		Bundle bundle=new Bundle();
		bundle.putString("replaceTip",getResources().getString(R.string.login_no_title));
		bundle.putString("sureText",getResources().getString(R.string.login_go));
		Intent intent=new Intent(SyncActivity.this, DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, DelDialog.RESULTCODE);
	}
	
	private void syncCloudConfiguration() {
		// Without a user, the login prompt replaces the upload, and nothing else happens until it
		// is confirmed.
		if(isapp.getIsmartuser()==null){
			userNoLogin();
		}else{
			// The status query waits for its answer, which is delivered on the UI thread, so it
			// runs on a worker thread.
			new Thread(() -> {
			boolean managerPwd = queryManagerPwdStatus();
			runOnUiThread(() -> {
			// Back on the UI thread, a true status asks for the password, and only a password the
			// server accepts starts the upload. Cancelling does nothing.
			if(managerPwd){
				new PasswordDialog(this, getString(R.string.input_manager_pwd), R.style.dialog_transparent, new PasswordDialog.OnConfirmDialogListener() {
					@Override
					public void confirm(String pwd) {
						checkManagerPwd(pwd);
					}
					@Override
					public void cancel() {
					}
				}).show();
			}else{
				startSyncCloud();
			}
			});
			}).start();
		}
	}
	
	private void startSyncCloud(){
    	// changeState runs first on the calling thread, which is the UI thread for every shown
    	// caller. It disables both buttons so a second sync cannot start until a success or error
    	// state restores them.
    	changeState();
		Thread thread=new Thread(new UpLoadLocalData());
		thread.start();
    }
	// Waits until the server reports whether a manager password is enabled
	private boolean queryManagerPwdStatus(){
	    // One-element arrays give the anonymous handler a mutable result slot and a private
	    // monitor. result stays 0 on failure, on a false result or on a parse error, so all of
	    // those read as no password.
	    final byte[] result = new byte[1];
	    final byte[] lock = new byte[1];
	    // The lock is held while the request is issued and is released only by wait. The callback
	    // must take the same lock to notify, so it cannot notify before this thread is waiting.
	    synchronized (lock) {
    	    RemoteUserService.queryManagerPwdStatus(new AsyncHttpResponseHandler(){
    	        @Override
    	        public void onFailure(Throwable error, String content) {
    	            synchronized (lock) {
    	                result[0] = 0;
    	                lock.notify();
    	            }
    	        }
    
    	        @Override
    	        public void onSuccess(int statusCode, String content) {
    	            synchronized (lock) {
    	                try {
    	                    JSONObject obj = JSONObject.parseObject(content);
    	                    if (obj.getBoolean("result")) {
    	                        // For example, {"result":true,"value":{"enable":true}} stores 1,
    	                        // and an enable of false stores 0.
    	                        int enable = obj.getJSONObject("value").getBoolean("enable")?1:0;
    	                        result[0] = (byte) enable;
    	                    } 
    	                } catch (Exception e) {
    	                    e.printStackTrace();
    	                }
    	                lock.notify();
    	            }
    	        }
    	    });
	        try {
	            // This blocks the calling (worker) thread until a callback fires on the UI thread.
	            lock.wait();
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	    }
	    return result[0] == 1;
	}
	
	/**
	 * Sends the entered password to the server. On acceptance the upload starts on the UI thread;
	 * otherwise a toast explains the rejection.
	 */
	private void checkManagerPwd(String pwd){
        try {
            RemoteUserService.checkMangerPwd(pwd, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    SystemUtil.toast(SyncActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    JSONObject obj = JSONObject.parseObject(content);
                    boolean result = obj.getBoolean("result");
                    if (result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startSyncCloud();
                            }
                        });
                    } else {
                        // errno 100004 and 100006 have their own messages. Any other code is
                        // appended after a dash to the network_error text.
                        int errno = obj.getIntValue("errno");
                        switch (errno) {
                        case 100004:
                            SystemUtil.toast(SyncActivity.this, getString(R.string.gateway_unlogin), Toast.LENGTH_SHORT);
                            break;
                        case 100006:
                            SystemUtil.toast(SyncActivity.this, getString(R.string.pppp_status_pwd_error), Toast.LENGTH_SHORT);
                            break;
                        default:
                            SystemUtil.toast(SyncActivity.this, getString(R.string.network_error)+"-"+obj.getInteger("errno"), Toast.LENGTH_SHORT);
                        }
                        
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Downloads the stored configuration and, on a 200 response with result true, hands it to
	 * UpdataDataDase on a new thread. Non-200 statuses, a false result and a JSONException end in
	 * changeErrorState.
	 */
	private void downloadConfiguuration() {
		if(isapp.getIsmartuser()==null){
			userNoLogin();
		}else{
			changeState();
			RemoteUserService.DownloadUserConfiguration(new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable error, String content) {
					changeErrorState(error);
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					switch (statusCode) {
					case 200:
						try {
							GLog.v("LZP", "Start explain Json:"+System.currentTimeMillis());
							JSONObject jsonObject = JSONObject.parseObject(content);
							if(jsonObject.getBoolean("result")){
								JSONObject value=jsonObject.getJSONObject("value");
								int ver=value.getInteger("ClientVersion");
								// Configuration arrives as a JSON string inside the value object,
								// so it is parsed a second time. ClientVersion travels with it to
								// updateDataBase.
								String newString=value.getString("Configuration");
								JSONObject jobj=JSONObject.parseObject(newString);
								Thread thread = new Thread(new UpdataDataDase(jobj,ver,getApplicationContext()));
								thread.start();
							} else {
								int errno = jsonObject.getIntValue("errno");
								// errno 100004 also opens the login prompt, and the error state is
								// still shown.
								if (errno == 100004) {
									userNoLogin();
								}
								changeErrorState(null);
							}
						} catch (JSONException e) {
							changeErrorState(e);
							e.printStackTrace();
						}
						break;
					// Responses of 403, 401 and unlisted statuses return the UI to its error state.
					case 403:
						GLog.d("syncCloudConfiguration", "403 Forbidden");
						changeErrorState(null);
						break;
					case 401:
						// A 401 drops the stored user before prompting for login.
						isapp.setIsmartuser(null);
						userNoLogin();
						changeErrorState(null);
						break;
					default:
						changeErrorState(null);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Puts the screen into its busy state. The buttons get the alternate background and ignore
	 * clicks, the progress bar replaces the status icon, and the hint reads sync_now. It touches
	 * views directly, so it must run on the UI thread.
	 */
	private void changeState(){
		sysCloudBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        sysLocalBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		sysLocalBtn.setClickable(false);;
		sysCloudBtn.setClickable(false);
		synState.setVisibility(View.INVISIBLE);
		updateprogress.setVisibility(View.VISIBLE);
		synStateHint.setText(getResources().getString(R.string.sync_now));
		synStateHint.setTextColor(getResources().getColor(R.color.sync_now));
		synStateHint.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores both buttons and shows the finished icon. Unlike changeErrorState it does not post
	 * to the UI thread itself, so both of its callers wrap it in runOnUiThread.
	 */
	private void changeSuccessState(){
		sysCloudBtn.setClickable(true);;
		sysLocalBtn.setClickable(true);
		synStateHint.setVisibility(View.INVISIBLE);
		sysCloudBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
        sysLocalBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		synState.setBackgroundResource(R.drawable.zq_setting_cloud_motion7);
		synState.setVisibility(View.VISIBLE);
		updateprogress.setVisibility(View.INVISIBLE);
		//标记本地已同步数据
		SharedPreferences sp = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		Editor et = sp.edit();
		et.putBoolean("localDataChanged", false).commit();
		Toast.makeText(getApplicationContext(), R.string.sync_success, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Posts its work to the UI thread, so network callbacks and worker threads can call it
	 * directly. The error type picks the toast: IOException gives network_error, JSONException
	 * gives json_error, and anything else gives sync_error. A null error, used for server-reported
	 * failures, updates the views without a toast.
	 */
	private void changeErrorState(final Throwable error){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sysCloudBtn.setClickable(true);;
				sysLocalBtn.setClickable(true);
				sysCloudBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
                sysLocalBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
				synStateHint.setText(R.string.sync_error);
				synStateHint.setTextColor(getResources().getColor(R.color.sync_error));
				updateprogress.setVisibility(View.INVISIBLE);
				synState.setBackgroundResource(R.drawable.zq_setting_cloud_erro);
				synState.setVisibility(View.VISIBLE);
				if(error!=null){
					if(error instanceof IOException){
						Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
					}else if(error instanceof JSONException){
						Toast.makeText(getApplicationContext(), R.string.json_error, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), R.string.sync_error, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	private void gotoActivity(Class<?> cls){
		Intent intent=new Intent(this,cls);
		startActivity(intent);
	}
	
	/**
	 * Opens DelDialog with the given prompt and button text. requestCode is passed back to
	 * onActivityResult, which decides what the confirmation starts.
	 */
	private void tipUserWhetherSyncData(String str,String btnText,int requestCode){
		Bundle bundle=new Bundle();
		bundle.putString("replaceTip",str);
		bundle.putString("sureText",btnText);
		Intent intent=new Intent(SyncActivity.this, DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Serializes local data with sysData.getJSONData and uploads it with DataSync.ver as a string.
	 * An exception while building or sending the request goes to changeErrorState. The response is
	 * handled like the download's: 401 clears the user and prompts login, and other failures show
	 * the error state.
	 */
	private class UpLoadLocalData implements Runnable{
		@Override
		public void run(){
			try{
				String strJson = sysData.getJSONData();
				RemoteUserService.UploadUserConfiguration(strJson,DataSync.ver+"", new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable error, String content) {
						GLog.d("sky", "cloud data error onFailure");
						changeErrorState(error);
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case 200:
							try {
								JSONObject jsonObject = JSONObject.parseObject(content);
								// On success the flag is written here and again in
								// changeSuccessState, and the state change itself is posted to the
								// UI thread.
								if(jsonObject.getBoolean("result")) {
									SharedPreferences sp = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
									Editor et = sp.edit();
									et.putBoolean("localDataChanged", false).commit();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											changeSuccessState();
										}
									});
								} else {
									int errno = jsonObject.getIntValue("errno");
									if (errno == 100004) {
										userNoLogin();
									} 
									changeErrorState(null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								changeErrorState(e);
							}
							break;
						case 403:
							GLog.d("syncCloudConfiguration", "403 Forbidden");
							changeErrorState(null);
							break;
						case 401:
							isapp.setIsmartuser(null);
							userNoLogin();
							changeErrorState(null);
							break;
						default:
							changeErrorState(null);
							break;
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
				changeErrorState(e);
			}
		}
	}
	
	/**
	 * Applies a downloaded configuration off the UI thread. The gateway reload and linkage refresh
	 * run only if updateDataBase returns normally; an exception reports the error and returns
	 * early. The final UI step broadcasts the scene-change action, marks room fragments as
	 * modified and shows success.
	 */
	private class UpdataDataDase implements Runnable{
		private JSONObject jsonObject;
		/**
		 * The context here is the application context passed by downloadConfiguuration. It is used
		 * for the gateway reload and the broadcast.
		 */
		private Context mContext;
		private int ver;
		
		public UpdataDataDase(JSONObject jsonObject,int ver,Context context){
			this.jsonObject=jsonObject;
			this.mContext=context;
			this.ver=ver;
		}
		
		@Override
		public void run(){
			try {
				sysData.updateDataBase(jsonObject,ver);
			} catch (Exception e) {
				// A database failure returns the UI to its error state.
				e.printStackTrace();
				changeErrorState(e);
				return;
			}
			// After the update, gateways are reloaded through ISmartManager, and the linkage
			// gateway list is replaced with what RouterGatewayInfoDBManager now returns.
			ISmartManager.loadGateway(mContext);
			RouterGatewayInfoManager.getInstance().setLinkageGatewayInfos(RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent in = new Intent("com.ixdelor.ui.scenechange");
					mContext.sendBroadcast(in);
					isapp.setRoomFragmentsModify(true);
					changeSuccessState();
				}
			});
		}
	}
	
	
}
