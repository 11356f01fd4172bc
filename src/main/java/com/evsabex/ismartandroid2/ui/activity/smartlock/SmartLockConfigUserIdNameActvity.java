/*
 * Lists the user ids stored for one smart lock and lets the user give each id a name. The device
 * comes from the "deviceinfo" intent extra. init loads the lock's id/name rows from the local
 * database, sorts them by id and hands the shared list to UserIdAdapter. Each row edits its name
 * in place, and tapping the row's config view checks the name against existing entries before
 * saveToServerAndDB stores it on the server and, on a true result, in the local database. The add
 * button opens AddUserIdNameDialog and reloads the list when the dialog is dismissed.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.AddUserIdNameDialog;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmartLockConfigUserIdNameActvity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SmartLockConfigUserIdNameActvity";
    private UserIdAdapter adapter;
    /**
     * One backing list shared with the adapter. The constructor and setData both receive this same
     * object, so the database callback refills it in place and then only asks the adapter to
     * redraw.
     */
    private List<UserIdNameModel> list = new ArrayList<UserIdNameModel>();
    private ListView listView;
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_config_name);
        // Must be read before init, since the database query and the add dialog both use this
        // device's address.
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceinfo");
        // initView has to run before init so that adapter exists when the query callback calls
        // setData.
        initView();
        init();
    }

    private void init() {
        queryLockUserIdByDB();
    }

    /**
     * Loads asynchronously. A non-empty result replaces and sorts the list, while a null or empty
     * result keeps the old rows. Either way the adapter is refreshed on the UI thread.
     */
    private void queryLockUserIdByDB() {
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(this.mDeviceInfo.getAddr(), new
                DataModifyHandler<List<UserIdNameModel>>() {
                    public void onResult(List<UserIdNameModel> result, Exception e) {
                        if (result != null && result.size() > 0) {
                            SmartLockConfigUserIdNameActvity.this.list.clear();
                            SmartLockConfigUserIdNameActvity.this.list.addAll(result);
                            SmartLockConfigUserIdNameActvity.this.sortIds(SmartLockConfigUserIdNameActvity.this
                                    .list);
                        }
                        SmartLockConfigUserIdNameActvity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                SmartLockConfigUserIdNameActvity.this.adapter.setData(SmartLockConfigUserIdNameActvity
                                        .this.list);
                            }
                        });
                    }
                });
    }

    /**
     * Sorts rows by lock user id in numeric order. Each id is left-padded to 20 characters with
     * spaces, and every space then becomes '0'. For example "9" and "10" become "...09" and
     * "...10", so 9 comes first, where a plain string compare would put "10" first. Letters
     * compare case-insensitively.
     */
    private void sortIds(List<UserIdNameModel> l) {
        Collections.sort(l, new Comparator<UserIdNameModel>() {
            public int compare(UserIdNameModel lhs, UserIdNameModel rhs) {
                String lh = String.format("%20s", lhs.getLockUserId());
                String rh = String.format("%20s", rhs.getLockUserId());
                return lh.replace(" ", "0").compareToIgnoreCase(rh.replace(" ", "0"));
            }
        });
    }

    private void initView() {
        ((StatusButton) findViewById(R.id.editBtn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.lock_config_user_id);
        this.listView = (ListView) findViewById(R.id.list_view);
        this.adapter = new UserIdAdapter(this, this.list);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Only the edit button is handled. The dismiss listener reruns init so that rows added through
     * the dialog show up after it closes, whether or not anything was saved.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.editBtn) {
            final AddUserIdNameDialog dialog = new AddUserIdNameDialog(this);
            dialog.setData(this.mDeviceInfo.getAddr());
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    SmartLockConfigUserIdNameActvity.this.init();
                }
            });
        }
    }

    public void back(View view) {
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the row's device address, lock user id and name to the remote service. The local
     * database entry is written only after the server answers with result true. errno 100004
     * prompts a relogin and opens LoginActivity, and any other reply or a transport failure shows
     * the save-failed toast. Nothing is retried.
     */
    private void saveToServerAndDB(final UserIdNameModel m) {
        RemoteDeviceControlService.getinstance().saveUserNameForLockId(m.getDeviceAddr(), m.getLockUserId(), m
                .getUserName(), new AsyncHttpResponseHandler() {
            public void onSuccess(int statuCode, String content) {
                JSONObject jo = JSONObject.parseObject(content);
                if (jo.getBoolean("result")) {
                    DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(m, null);
                    SystemUtil.toast(SmartLockConfigUserIdNameActvity.this, R.string.save_successful, 0);
                } else if (jo.getIntValue("errno") == 100004) {
                    SystemUtil.toast(SmartLockConfigUserIdNameActvity.this, R.string.relogin, 0);
                    SmartLockConfigUserIdNameActvity.this.startActivity(new Intent(SmartLockConfigUserIdNameActvity
                            .this, LoginActivity.class));
                } else {
                    SystemUtil.toast(SmartLockConfigUserIdNameActvity.this, R.string.save_failed, 0);
                }
            }

            public void onFailure(Throwable error, String content) {
                GLog.i(SmartLockConfigUserIdNameActvity.TAG, "-----falil------");
                SystemUtil.toast(SmartLockConfigUserIdNameActvity.this, R.string.save_failed, 0);
            }
        });
    }

    private class UserIdAdapter extends BaseAdapter {
        private Context context;
        /**
         * Position of the row whose name field was last touched, or -1 before any touch. It limits
         * which row the text watcher may write back and which row regains focus on redraw.
         */
        private int index = -1;
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            // Runs when a row's config view is clicked. The view's tag, set in getView, carries
            // the row position.
            public void onClick(View v) {
                int position = ((Integer) v.getTag()).intValue();
                GLog.i(SmartLockConfigUserIdNameActvity.TAG, "-----position:" + position);
                final UserIdNameModel m = (UserIdNameModel) UserIdAdapter.this.list.get(position);
                // Names made only of digits are refused before any lookup.
                if (NumberUtil.isNumber(m.getUserName())) {
                    SystemUtil.toast(SmartLockConfigUserIdNameActvity.this, R.string.no_number, 0);
                    return;
                }
                // The click waits on this one-byte array's monitor until the name lookup answers.
                // The monitor is taken before the query is issued and is released only by wait, so
                // a callback on another thread cannot call notify before the wait begins.
                final byte[] lock = new byte[1];
                synchronized (lock) {
                    DeviceManager.getInstance().querySmartLockUserIdName(m.getDeviceAddr(), m.getUserName(), new
                            DataModifyHandler<UserIdNameModel>() {
                                public void onResult(UserIdNameModel result, Exception e) {
                                    synchronized (lock) {
                                        // A null result means no entry with this device address
                                        // and name exists, so the name is saved. Otherwise the
                                        // rename prompt is shown and nothing is sent.
                                        if (result == null) {
                                            SmartLockConfigUserIdNameActvity.this.saveToServerAndDB(m);
                                        } else {
                                            SystemUtil.toast(SmartLockConfigUserIdNameActvity.this, R.string.rename, 0);
                                        }
                                        lock.notify();
                                    }
                                }
                            });
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        private List<UserIdNameModel> list;

        public UserIdAdapter(Context context, List<UserIdNameModel> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Keeps the given list by reference. The activity always passes its own list, so this
         * mainly triggers a redraw.
         */
        public void setData(List<UserIdNameModel> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public Object getItem(int position) {
            return this.list.get(position);
        }

        public int getCount() {
            return this.list.size();
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Listeners are attached only when a new row view is inflated and are reused with recycled
         * views. They therefore read the current position from the EditText tag instead of
         * capturing it.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.lock_user_id_item, parent, false);
                viewHolder.userIdTv = (TextView) convertView.findViewById(R.id.lock_user_id);
                viewHolder.userNameEt = (EditText) convertView.findViewById(R.id.lock_user_name);
                viewHolder.configTv = (TextView) convertView.findViewById(R.id.lock_user_config);
                viewHolder.clear = (ImageButton) convertView.findViewById(R.id.clear1);
                convertView.setTag(viewHolder);
                viewHolder.userNameEt.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Action 1 is MotionEvent.ACTION_UP, so lifting a finger on a name field
                        // marks that row as the one being edited.
                        if (event.getAction() == 1) {
                            UserIdAdapter.this.index = ((Integer) viewHolder.userNameEt.getTag()).intValue();
                        }
                        GLog.i("  index:" + UserIdAdapter.this.index);
                        return false;
                    }
                });
                viewHolder.userNameEt.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                        String name = s.toString().trim();
                        int position = ((Integer) viewHolder.userNameEt.getTag()).intValue();
                        // getView calls setText on recycled views, which also fires this watcher.
                        // The index check keeps such rebinds from copying text into other rows'
                        // models, so only the touched row's model receives the trimmed name.
                        if (position == UserIdAdapter.this.index) {
                            ((UserIdNameModel) UserIdAdapter.this.list.get(position)).setUserName(name);
                        }
                    }
                });
                viewHolder.configTv.setOnClickListener(this.onClickListener);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UserIdNameModel m = (UserIdNameModel) this.list.get(position);
            // The lock user id must be a decimal string, since Integer.valueOf throws otherwise.
            // It is shown zero-padded to three digits: 7 shows as "007", 42 as "042", and 123
            // stays "123".
            int userId = Integer.valueOf(m.getLockUserId()).intValue();
            String str = "" + userId;
            if (userId < 10) {
                str = "00" + userId;
            } else if (userId < 100) {
                str = "0" + userId;
            }
            // Tags are set before setText so that the watcher fired by setText already sees this
            // row's position.
            viewHolder.userNameEt.setTag(Integer.valueOf(position));
            viewHolder.configTv.setTag(Integer.valueOf(position));
            viewHolder.userNameEt.setText(m.getUserName());
            viewHolder.userIdTv.setText(str);
            // Focus is cleared on every bind and given back only to the row being edited, with the
            // cursor at the end of its text. This keeps a redraw from leaving focus on a recycled
            // field.
            viewHolder.userNameEt.clearFocus();
            if (this.index != -1 && this.index == position) {
                viewHolder.userNameEt.requestFocus();
                int length = viewHolder.userNameEt.getText().length();
                if (length > 0) {
                    viewHolder.userNameEt.setSelection(length);
                }
            }
            // Rows with an id above 1000 are read-only: the name field cannot take focus, and the
            // config view is hidden but keeps its layout space. Both branches set every flag
            // because row views are recycled between ids.
            if (userId > 1000) {
                viewHolder.userNameEt.setFocusable(false);
                viewHolder.userNameEt.setFocusableInTouchMode(false);
                viewHolder.configTv.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.userNameEt.setFocusableInTouchMode(true);
                viewHolder.userNameEt.setFocusable(true);
                viewHolder.configTv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageButton clear;
            TextView configTv;
            TextView userIdTv;
            EditText userNameEt;

            private ViewHolder() {
            }
        }
    }
}
