/*
 * Lists the accounts that have shared their setup with the logged-in user, reloading them from the
 * remote service on every resume while a user is present. Swiping a row reveals a delete button;
 * it removes the share on the server and, only after success, from listAccount, which the adapter
 * also draws from. Tapping a row stores its account name and asks for confirmation in a DelDialog
 * activity. A confirmed answer, delivered to onActivityResult, downloads that account's
 * configuration and writes it to the local database on a worker thread. With no user, a login
 * prompt is started instead, and confirming it opens LoginActivity.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.controlService.RouterGatewayInfoManager;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.RouterGatewayInfoDBManager;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.BaseSwipeListViewListener;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersForMyShareFragment extends Fragment {
	private SwipeAdapter mAdapter;
	private SwipeListView mSwipeListView;
	/**
	 * Usernames from the last load; the swipe adapter is built over this same list, so its
	 * removals and rows stay in step.
	 */
	private List<String> listAccount = new ArrayList<String>();
	private ProgressDialog progressDialog;
	private iSmartApplication isapp;
	/**
	 * Request code for the "use this configuration" prompt; the login prompt uses
	 * DelDialog.RESULTCODE as its request code instead.
	 */
	private static final int REQUESTCODE = 5;
	/**
	 * Account of the last tapped row, read by syncLocad once the confirmation returns.
	 */
	private String accountString;
	private TextView loadTextView;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A fresh list lets a recreated view start empty. Nulling the list view makes the null
		// checks in loadDataAccount's callback skip list updates that arrive after the view is
		// gone.
		listAccount = null;
		listAccount = new ArrayList<String>();
		mSwipeListView = null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isapp = (iSmartApplication) getActivity().getApplication();
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.others_for_my_share_fragment,container, false);
		loadTextView = (TextView) view.findViewById(R.id.load);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mSwipeListView = (SwipeListView) view.findViewById(R.id.swipe_listview);
		// With no user, no load is attempted here or in onResume; the login prompt and its text
		// replace the spinner.
		if (isapp.getIsmartuser() == null) {
			userNoLogin();
			loadTextView.setText(R.string.login_no_title);
			progressBar.setVisibility(View.INVISIBLE);
		} 
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from login or a dialog refreshes the list.
		if (isapp.getIsmartuser() != null) {
			loadDataAccount();
		}
	}
	
	private void loadDataAccount() {
		RemoteUserService.GetUsersWhoSharedToMe(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String response) {
				// 200 parses the body; 401 clears the stored user and prompts login again; any
				// other code leaves the view unchanged.
				switch (statusCode) {
				case 200:
					try {
						JSONObject jsonObject = new JSONObject(response);
						boolean flag = jsonObject.getBoolean("result");

						if (flag) {
							// Each entry's UserName becomes one row; for example, a value of two
							// objects gives two rows, in server order.
							JSONArray jsonArray = new JSONObject(response).getJSONArray("value");
							// The old list is replaced, so a previously bound adapter keeps the
							// old list until loadSwipeListView binds a new adapter.
							listAccount = null;
							listAccount = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject j = jsonArray.getJSONObject(i);
								String str_name = j.getString("UserName");
								listAccount.add(str_name);
							}
							// An empty result hides the list, drops the adapter and shows the
							// "none shared" text.
							if (listAccount.size() > 0) {
								loadTextView.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								if (mSwipeListView != null) {
									loadSwipeListView();
								}
							} else {
								if (mSwipeListView != null) {
									mSwipeListView.setVisibility(View.GONE);
								}
								mAdapter = null;
								loadTextView.setText(R.string.account_by_shared);
								loadTextView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.INVISIBLE);
							}

						} else {
							loadTextView.setText(R.string.load_fail);
							progressBar.setVisibility(View.INVISIBLE);
						}
					} catch (JSONException e) {
						// Parse errors are only printed, and the spinner stays as it was.
						e.printStackTrace();
					}
					break;
				case 401:
					isapp.setIsmartuser(null);
					userNoLogin();
					break;
				default:
					break;
				}

			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				GLog.e("GetUsersWhoSharedToMe", "GetUsersWhoSharedToMe==>fail");
				Toast.makeText(isapp, R.string.net_err, 5000).show();
				loadTextView.setText(R.string.load_fail);
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * position comes from the row's bind in getView. Both callbacks dismiss the progress dialog
	 * shown here.
	 */
	private void delSharedAccount(final int position) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.being_del));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		RemoteUserService.DeleteUserSharedToMe(listAccount.get(position),new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				GLog.e("DeleteUserShard", "DeleteUserShard==>fail");
				progressDialog.dismiss();
				Toast.makeText(isapp,R.string.net_err, 5000).show();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				progressDialog.dismiss();
				switch (statusCode) {
				case 200:

					try {
						GLog.e("dd", "ddd=>" + response);
						JSONObject jsonObject = new JSONObject(response);
						boolean flag = jsonObject.getBoolean("result");
						if (flag) {
							// The row is removed locally only after the server reports success.
							// dismiss animates it out, and the listener's onDismiss then notifies
							// the adapter, which shares listAccount.
							listAccount.remove(position);
							mSwipeListView.closeAnimate(position);
							mSwipeListView.dismiss(position);
							// Removing the last row leads to the same empty state that
							// loadDataAccount shows.
							if (listAccount.size() <= 0) {
								mSwipeListView.setVisibility(View.GONE);
								loadTextView.setText(R.string.account_by_shared);
								loadTextView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.INVISIBLE);
								mAdapter = null;
							}
						} else {
							Toast.makeText(getActivity().getApplicationContext(), R.string.account_no_exist, 5000).show();	
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds a new adapter to the current listAccount. The left offset is four fifths of the screen
	 * width in integer pixels; for example, 1080 * 4 / 5 = 864.
	 */
	private void loadSwipeListView() {
		mAdapter = new SwipeAdapter(getActivity(),R.layout.package_row_shared_account, listAccount, mSwipeListView);
		mSwipeListView.setVisibility(View.VISIBLE);
		mSwipeListView.setAdapter(mAdapter);
		mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		mSwipeListView.setSwipeActionLeft(0);
		mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 4 / 5);
		mSwipeListView.setAnimationTime(0);
		mSwipeListView.setSwipeOpenOnLongPress(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both prompts report confirmation as resultCode DelDialog.RESULTCODE. The request code
		// tells them apart: DelDialog.RESULTCODE for login, REQUESTCODE for using a shared
		// configuration.
		if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
			gotoActivity(LoginActivity.class);
		}
		if (requestCode == REQUESTCODE && resultCode == DelDialog.RESULTCODE) {
			// accountString was set by onClickFrontView before the prompt opened.
			syncLocad(accountString);
		}
	}

	/**
	 * Downloads another account's configuration and loads it into the local database, as the sync
	 * download does.
	 */
	private void syncLocad(final String account) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.data_shared));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		RemoteUserService.DownloadSharedUserConfiguration(account,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				GLog.e("DownloadUserConfiguration", "DownloadUserConfiguration==>fail");
				progressDialog.dismiss();
				Toast.makeText(isapp,
						R.string.net_err, 5000).show();
			}

			@Override
			public void onSuccess(int statusCode, String response) {

				switch (statusCode) {
				case 200:

					try {
						JSONObject jsonObject = new JSONObject(response);
						boolean flag = jsonObject.getBoolean("result");

						if (flag) {
							// value holds the Configuration text and ClientVersion, which are
							// passed together to updateDataBase.
							JSONObject jsonObject2 = new JSONObject(response).getJSONObject("value");
							// The configuration is JSON text, as the upload sends it; it is loaded
							// into the database as the sync download does, off the main thread.
							final com.alibaba.fastjson.JSONObject configuration = com.alibaba.fastjson.JSONObject.parseObject(jsonObject2.getString("Configuration"));
							final int ver = jsonObject2.getInt("ClientVersion");
							// Captured once, so the worker and UI callback do not call getActivity
							// later.
							final Activity activity = getActivity();
							new Thread(() -> {
								try {
									new SysData(activity.getApplicationContext()).updateDataBase(configuration, ver);
								} catch (Exception e) {
									GLog.e("DownloadUserConfiguration", "updateDataBase==>fail");
									e.printStackTrace();
									// A failed write returns early, which skips the gateway
									// reload, broadcast and success toast; the user sees no
									// message.
									return;
								}
								// Gateway data is reloaded, and linkage info refreshed from the
								// database, only after the write succeeds.
								ISmartManager.loadGateway(activity.getApplicationContext());
								RouterGatewayInfoManager.getInstance().setLinkageGatewayInfos(RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos());
								// The broadcast, the room-modified flag and the toast run back on
								// the UI thread.
								activity.runOnUiThread(() -> {
									activity.sendBroadcast(new Intent("com.ixdelor.ui.scenechange"));
									isapp.setRoomFragmentsModify(true);
									Toast.makeText(activity.getApplicationContext(),R.string.sync_success, 5000).show();
								});
							}).start();
						} else {
							Toast.makeText(getActivity().getApplicationContext(),R.string.cloud_no_data, 5000).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Clears the user, but unlike the list load, it shows no login prompt.
				case 401:
					isapp.setIsmartuser(null);
					break;
				default:
					break;
				}
				// Dismissed for every status code, so on success the dialog closes while the
				// worker may still be writing.
				progressDialog.dismiss();
			}
		});
	}
	

	/**
	 * Started under request code DelDialog.RESULTCODE, which onActivityResult answers by opening
	 * LoginActivity.
	 */
	private void userNoLogin() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",getResources().getString(R.string.login_no_title));
		bundle.putString("sureText",getResources().getString(R.string.login_go));
		Intent intent = new Intent(getActivity(), DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, DelDialog.RESULTCODE);
	}

	private void downloadSharedAccountData() {
		// The prompt text names accountString; the answer returns under REQUESTCODE.
		String str = "确定使用" + accountString + "的配置数据";
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", str);
		bundle.putString("sureText", getResources().getString(R.string.ok));
		Intent intent = new Intent(getActivity(), DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE);
	}

	private void gotoActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	private class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			mSwipeListView.closeOpenedItems();
			accountString = listAccount.get(position);
			downloadSharedAccountData();
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// mAdapter is null once the list has been emptied, so there is nothing to notify.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private class SwipeAdapter extends ArrayAdapter<String> {
		private SwipeListView mSwipeListView;
		private LayoutInflater mInflater;
		private List<String> dataList;

		public SwipeAdapter(Context context, int resourceId, List<String> dataList, SwipeListView swipeListView) {
			super(context, resourceId, dataList);
			this.dataList = dataList;
			this.mSwipeListView = swipeListView;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.package_row_shared_account, parent, false);
				holder = new ViewHolder();
				holder.mNameText = (TextView) convertView.findViewById(R.id.name);
				holder.mBackDelete = (Button) convertView.findViewById(R.id.del_btn);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			// Set again on every bind, so a recycled row deletes the position it shows now, not
			// the one it first held.
			holder.mBackDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					delSharedAccount(position);
				}
			});
			
			holder.mNameText.setText(dataList.get(position));
			return convertView;
		}
		class ViewHolder{
			TextView mNameText;
			Button mBackDelete;
		}
	}
}
