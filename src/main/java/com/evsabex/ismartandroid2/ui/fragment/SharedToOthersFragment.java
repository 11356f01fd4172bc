/*
 * Lets a logged-in user see, add and remove the accounts their data is shared with. Each action
 * calls RemoteUserService and reads a JSON reply whose "result" boolean decides success; the list
 * reply also carries a "value" array of objects with "UserName". listAccount is the shared state:
 * loadAccount fills it, accountShared appends to it, delSharedAccount removes from it, and
 * SwipeAdapter displays it. A 401 reply clears the application's user and leads to the DelDialog
 * prompt, whose result can open LoginActivity.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.BaseSwipeListViewListener;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedToOthersFragment extends Fragment  {
	private EditText editText;
	private Button sharedButton;
	private iSmartApplication isapp;
	private SwipeListView mSwipeListView;
	private SwipeAdapter mAdapter;
	/**
	 * loadAccount and onDestroyView swap in a new list object; an adapter built earlier still
	 * holds the old one, which is why adapters are rebuilt when the list identity changes.
	 */
	private List<String> listAccount = new ArrayList<String>();

	private ProgressDialog progressDialog;
	private TextView loadTextView;
	private ProgressBar progressBar;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}
	/**
	 * Resets the list to a fresh empty one and drops the list view reference, so callbacks
	 * arriving later skip loadSwipeListView through their null checks; the keyboard is hidden with
	 * the edit field's window token.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listAccount = null;
		listAccount = new ArrayList<String>();
		mSwipeListView = null;
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fetched here because the login check below and onResume both need it.
		isapp = (iSmartApplication) getActivity().getApplication();
		
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.shared_to_others_fragment, container, false);
		editText = (EditText)layout.findViewById(R.id.editAccount);
		sharedButton = (Button)layout.findViewById(R.id.sharedBtn);
		loadTextView = (TextView)layout.findViewById(R.id.load);
		progressBar = (ProgressBar)layout.findViewById(R.id.progressBar);
		mSwipeListView = (SwipeListView) layout.findViewById(R.id.swipe_listview);
		
		
		sharedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountShared();				
			}
		});


		// With no user, the login prompt opens at once and the loading text shows the
		// not-logged-in message with the spinner hidden; onResume then skips loading.
		if (isapp.getIsmartuser() == null) {
			userNoLogin();
			loadTextView.setText(R.string.login_no_title);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isapp.getIsmartuser() != null) {
			loadAccount();
		}
	}
	
	

	/**
	 * Creates a new adapter over the current listAccount each time it is called. widthPixels is
	 * multiplied before dividing, so 1080 px gives an offset of 864 instead of the 0 that integer
	 * 4/5 would give.
	 */
	private void loadSwipeListView() {

		mAdapter = new SwipeAdapter(getActivity(), R.layout.package_row_shared_account, listAccount, mSwipeListView);
		mSwipeListView.setVisibility(View.VISIBLE);
		mSwipeListView.setAdapter(mAdapter);
		
		mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());

		mSwipeListView.setSwipeActionLeft(0);
		mSwipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 4 / 5);
		mSwipeListView.setAnimationTime(0);

		mSwipeListView.setSwipeOpenOnLongPress(false);
	}

	
	
	private void loadAccount() {
		RemoteUserService.GetSharedUsers(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int resultCode, String result) {
				switch (resultCode) {
				case 200:
					try {
						JSONObject jsonObjectRst = new JSONObject(result);
						// getBoolean throws JSONException when "result" is absent; the catch below
						// only logs it, leaving the loading text and spinner as they were.
						Boolean state = jsonObjectRst.getBoolean("result");
						if (state) {
							
							JSONArray jsonArray = new JSONObject(result).getJSONArray("value");
							// A new list object replaces the old one, so a fresh adapter over it
							// is needed before the rows can show the new data.
							listAccount = null;
							listAccount = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								listAccount.add(jsonObject.getString("UserName"));
							}
							// A non-empty list replaces the loading views with the swipe list. An
							// empty list hides the list and drops the adapter, so the first later
							// share rebuilds it.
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
								loadTextView.setText(R.string.account_add_shared);
								loadTextView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.INVISIBLE);
							}
							
						} else {
							loadTextView.setText(R.string.load_fail);
							progressBar.setVisibility(View.INVISIBLE);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
				case 401:
					// Clearing the application's user makes later onResume calls skip loading
					// until someone logs in again.
					isapp.setIsmartuser(null);
					loadTextView.setText(R.string.login_no_title);
					progressBar.setVisibility(View.INVISIBLE);
					break;

				default:
					
					loadTextView.setText(R.string.load_fail);
					progressBar.setVisibility(View.INVISIBLE);
					break;
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				GLog.e("AddUserShared", "AddUserShared==>fail");
				Toast.makeText(isapp, R.string.net_err, 5000).show();

				loadTextView.setText(R.string.load_fail);
				progressBar.setVisibility(View.INVISIBLE);
			}

		});
	}
	
	/**
	 * Stops early when logged out, when the field is empty, or when the name equals the user's own
	 * name; only then does the request go out.
	 */
	private void accountShared() {
		
		if (isapp.getIsmartuser() == null) {
			userNoLogin();
			loadTextView.setText(R.string.login_no_title);
			progressBar.setVisibility(View.INVISIBLE);
			return;
		}
		
		if (editText.getText().toString() != null && !editText.getText().toString().equals("")) {
			// An exact, case-sensitive match against the logged-in user's name.
			if (editText.getText().toString().equals(isapp.getIsmartuser().getUserName())) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.account_no_shared_me, 5000).show();
				return;
			}
			
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.data_shared));
			// Outside touches do not close the dialog; only the callbacks below dismiss it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			RemoteUserService.AddUserShared(editText.getText().toString(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int resultCode, String result) {

					progressDialog.dismiss();

					switch (resultCode) {
					case 200:
						try {
							JSONObject jsonObjectRst = new JSONObject(result);
							boolean isOk = jsonObjectRst.getBoolean("result");
							if (isOk) {
								listAccount.add(editText.getText().toString());
								// Covers the first account added to an empty list, when no adapter
								// exists yet or the adapter holds an older list.
								if (mAdapter == null || mAdapter.dataList != listAccount) {
									loadTextView.setVisibility(View.GONE);
									progressBar.setVisibility(View.GONE);
									if (mSwipeListView != null) {
										loadSwipeListView();
									}
									
								}
								
								// When the existing adapter already wraps listAccount, the append
								// above only shows after this refresh.
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								editText.setText("");
								editText.requestFocus();

								Toast.makeText(isapp, R.string.shared_ok, 5000).show();
							} else {
								Toast.makeText(isapp, R.string.account_no_exist, 5000).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						break;

					case 401:
						// The session is cleared and the login prompt is shown again.
						isapp.setIsmartuser(null);
						userNoLogin();
						break;
					case 403:
						GLog.d("syncCloudConfiguration", "没有权限 ");
						break;
					default:
						break;
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					GLog.e("AddUserShared", "AddUserShared==>fail");
					progressDialog.dismiss();
					Toast.makeText(isapp, R.string.net_err, 5000).show();
				}

			});

		} else {
			Toast.makeText(getActivity().getApplicationContext(), R.string.login_name_hint, 5000).show();
		}
		
	}
	
	/**
	 * itemSelect is the row position captured when the delete button was bound; the name at that
	 * index is sent to the server.
	 */
	private void delSharedAccount(final int itemSelect) {

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.being_del));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		RemoteUserService.DeleteUserShared(listAccount.get(itemSelect), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int resultCode, String result) {

				progressDialog.dismiss();

				switch (resultCode) {
				case 200:
					try {
						JSONObject jsonObjectRst = new JSONObject(result);
						boolean isOk = jsonObjectRst.getBoolean("result");
						if (isOk) {
							
							// itemSelect is an int, so this calls remove(int index) rather than
							// remove(Object).
							listAccount.remove(itemSelect);
							
							
							mSwipeListView.closeAnimate(itemSelect);
							mSwipeListView.dismiss(itemSelect);

							// Once the last account is gone, the empty prompt returns and the
							// adapter is dropped, so the next share builds a new one.
							if (listAccount.size() <= 0) {
								mSwipeListView.setVisibility(View.GONE);
								loadTextView.setText(R.string.account_add_shared);
								loadTextView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.INVISIBLE);
								mAdapter = null;
							}
							
						} else {
							Toast.makeText(getActivity().getApplicationContext(), R.string.account_no_exist, 5000).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				// For other status codes the dialog is already dismissed and nothing else happens.
				default:
					return;
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				GLog.e("DeleteUserShard", "DeleteUserShard==>fail");
				progressDialog.dismiss();
				Toast.makeText(isapp, R.string.net_err, 5000).show();
			}

		});
	}
	
	
	
	/**
	 * A tap on a row's front view closes any open rows; onDismiss refreshes the adapter once
	 * SwipeListView has removed a row.
	 */
	private class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			mSwipeListView.closeOpenedItems();

		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Wraps the exact list object it is given, so changes to that list show after
	 * notifyDataSetChanged; dataList is kept for the identity check in accountShared.
	 */
	private class SwipeAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;
		class ViewHolder {
			TextView mNameText;
			Button mBackDelete;
		}
		private SwipeListView mSwipeListView;
		private List<String> dataList;

		public SwipeAdapter(Context context, int textViewResourceId, List<String> objects, SwipeListView swipeListView) {
			super(context, textViewResourceId, objects);
			this.dataList = objects;
			this.mSwipeListView = swipeListView;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;

			// Rows are inflated only when there is no recycled view; the holder stored in the tag
			// saves repeated findViewById calls.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.package_row_shared_account, parent, false);

				holder = new ViewHolder();

				holder.mNameText = (TextView) convertView.findViewById(R.id.name);
				holder.mBackDelete = (Button) convertView.findViewById(R.id.del_btn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set on every bind, because a recycled row may have been bound to a different
			// position before.
			holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delSharedAccount(position);
				}
				
			});
			

			holder.mNameText.setText(dataList.get(position));
			return convertView;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// DelDialog.RESULTCODE serves as both the request code and the expected result code; when
		// both match, the user is sent to log in.
		if ((requestCode == DelDialog.RESULTCODE) && (resultCode == DelDialog.RESULTCODE)) {
			gotoActivity(LoginActivity.class);
		} 
		
	}
	/**
	 * Opens DelDialog with the tip and button text as extras; its result comes back to
	 * onActivityResult.
	 */
	private void userNoLogin() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", getResources().getString(R.string.login_no_title));
		bundle.putString("sureText", getResources().getString(R.string.login_go));
		
		Intent intent = new Intent(getActivity(), DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, DelDialog.RESULTCODE);
	}
	
	private void gotoActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}
	
}
