/*
 * Shows a smart lock's open history as a paged list, loading records from the lock in batches and
 * ending the list with a status row. mDataList always ends with one placeholder record whose user1
 * field holds the loading state. Loaded records are inserted before it, so the record count is
 * mDataList.size() - 1. queryTask runs on a single-thread executor and asks the lock for the next
 * batch. The lock answers through onSuccess or onFail, which update the list on the UI thread and
 * may queue the next batch, while each record's user ids are also saved through DeviceManager and
 * kept in list for getUserIdName.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.response.SmartLockResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class OpenRecordActivity extends Activity implements DeviceListener<SmartLockResponse>, AbsListView.OnScrollListener {
    private final static String TAG = "OpenRecordActivity";
    /**
     * Largest number of records requested in one getOpenRecords call.
     */
    static final int EACH_COUNT = 5;
    /**
     * The values stored in mLoadingObject.user1 that the adapter reads to choose the status row's
     * spinner and tip text.
     */
    private static final int LOADING_STATE_LOADING = 1;
    private static final int LOADING_STATE_FAILED = 2;
    private static final int LOADING_STATE_NOMORE = 3;
    List<SmartLock.OpenRecord> mDataList = new ArrayList<>();
    ListView mListView;
    RecordAdapter mAdapter;
    DeviceInfo mDeviceInfo;
    /**
     * Placeholder kept as the last element of mDataList; its user1 holds one of the LOADING_STATE_
     * values, not a user id.
     */
    SmartLock.OpenRecord mLoadingObject;
    /**
     * Set before a batch is queued and cleared after every second successful batch or on failure;
     * onScroll queues no new work while it is true.
     */
    boolean isQuerying;
    /**
     * Becomes true once the records shown reach mTotalCount and stops onScroll from requesting
     * more.
     */
    boolean mNoMore;
    SmartLock mLock;
    /**
     * Expected number of records, not counting the placeholder row, from the intent extra or a
     * count reply (func 8).
     */
    int mTotalCount;
    /**
     * Counts successful record batches; an odd count chains one more query at once, so each load
     * brings in up to two batches of EACH_COUNT records.
     */
    int mQueryCount = 0;

    /**
     * Runs queryTask off the UI thread; with a single thread, queued tasks run one at a time in
     * the order they were queued.
     */
    Executor mQueryService = Executors.newSingleThreadExecutor();
    /**
     * Monitor for the wait/notify handshake in queryAndAddDataToDBSyn.
     */
    private byte[] lock = new byte[1];
    /**
     * Lock user id and name pairs loaded from the database in onCreate, plus ids added by
     * queryAndAddDataToDBSyn; getUserIdName searches it.
     */
    private List<UserIdNameModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_lock_alarm_history);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        mListView = (ListView) findViewById(R.id.record_list);
        mAdapter = new RecordAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        // The placeholder is added before any record, so the adapter's last row is always the
        // status row and the list is never empty.
        mLoadingObject = new SmartLock.OpenRecord();
        mLoadingObject.user1 = LOADING_STATE_LOADING;
        mDataList.add(mLoadingObject);

        ((TextView) findViewById(R.id.title)).setText(R.string.open_lock_history);
        findViewById(R.id.front).setVisibility(View.GONE);
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceinfo");
        String gateway = getIntent().getStringExtra("gateway");

        // A count of 0 makes queryTask return without sending a query until a func 8 reply sets a
        // total.
        mTotalCount = getIntent().getIntExtra("count", 0);
        GLog.i(TAG, "current total count:" + mTotalCount);
        mLock = (SmartLock) DeviceFactory.buildDevice(mDeviceInfo, gateway);
        mLock.setListener(this);
        mQueryService.execute(queryTask);
        // Loads the names saved for this lock; the callback appends them to list, and they show in
        // rows bound after that.
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(mDeviceInfo.getAddr(),new DataModifyHandler<List<UserIdNameModel>>() {
            @Override
            public void onResult(List<UserIdNameModel> userIdNameModels, Exception e) {
                if(userIdNameModels !=null){
                    list.addAll(userIdNameModels);
                }
            }
        });
    }

    public void back(View v) {
        finish();
    }

    /**
     * The offset is the number of records already shown and the count is what is left, capped at
     * EACH_COUNT: with mTotalCount 12 and 10 records shown (size 11), leftCount is 12 - 11 + 1 = 2
     * and getOpenRecords(10, 2) is sent.
     */
    private Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            if (mLock == null)
                return;
            // The +1 leaves the placeholder row out of the count.
            int leftCount = mTotalCount - mDataList.size() + 1;
            isQuerying = true;
            // Nothing to fetch: either every record is shown or no total is known yet.
            if (leftCount == 0 || mTotalCount == 0)
                return;

            mLock.getOpenRecords(mDataList.size() - 1, leftCount > EACH_COUNT ? EACH_COUNT : leftCount);
            // Putting the placeholder back to loading replaces an earlier failure tip with the
            // spinner.
            mLoadingObject.user1 = LOADING_STATE_LOADING;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };
    /**存储数据到数据库并按去重原则添加到list*/
    private void addOrUpdateLockUSerIdToDB(SmartLock.OpenRecord openRecord){
        // user1 is always stored; user2 only when it is not 65535, the same value the adapter
        // treats as no second user. Ids are stored as decimal strings with an empty name.
        if(openRecord != null ){
            // 添加到db
            UserIdNameModel userIdNameModel = new UserIdNameModel();
            userIdNameModel.setDeviceAddr(mDeviceInfo.getAddr());
            userIdNameModel.setLockUserId(""+openRecord.user1);
            userIdNameModel.setUserName("");
            queryAndAddDataToDBSyn(userIdNameModel);
            if(openRecord.user2 !=65535){
                // 添加用户到数据库
                UserIdNameModel user2 = new UserIdNameModel();
                user2.setDeviceAddr(mDeviceInfo.getAddr());
                user2.setLockUserId(""+openRecord.user2);
                user2.setUserName("");
                queryAndAddDataToDBSyn(user2);
            }
        }
    }

    /**
     * Looks up the id in the database and adds it, to the database and to list, only when no entry
     * exists, so an existing name is never overwritten. The caller holds lock and waits until the
     * lookup callback has run and called notify; lock.wait releases the monitor so the callback
     * can enter its own synchronized block. Ids are therefore handled one after another, all
     * before the batch is shown.
     */
    private void queryAndAddDataToDBSyn(final UserIdNameModel modelTmp){
        synchronized (lock){ // 同步操作
            DeviceManager.getInstance().getSmartLockUserIDByUserId(modelTmp.getDeviceAddr(), modelTmp.getLockUserId(), new DataModifyHandler<UserIdNameModel>() {
                @Override
                public void onResult(UserIdNameModel userIdNameModel, Exception e) {
                    synchronized (lock){
                        if(userIdNameModel == null){
                            DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(modelTmp,null);
                            OpenRecordActivity.this.list.add(modelTmp);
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


    @Override
    public void onSuccess(SmartLockResponse response) {
        // Func 9 carries a batch of records; func 8 carries the total record count.
        if (response.getFunc() == 9) {
            final List<SmartLock.OpenRecord> records = new ArrayList<>();
            // The database work runs here on the callback's thread, blocking for each id, before
            // the batch is handed to the UI thread.
            for (SmartLock.OpenRecord record : response.getOpenRecords()) {
                //  获取用户姓名
                addOrUpdateLockUSerIdToDB(record);
                records.add(record);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SmartLock.OpenRecord record : records) {
                        mDataList.add(mDataList.size() - 1, record);// 插入到最后的加载项之前
                    }
                    GLog.i(TAG,"---list="+list.size());
                    GLog.i(TAG, "current total count:" + mDataList.size());
                    // 判断是否为最后一条数据,若是则显示无数据提示信息 loading
                    if (mDataList.size() - 1 == mTotalCount) {
                        // Reached when the records shown equal the total, for example 12 records
                        // plus the placeholder against an mTotalCount of 12.
                        mNoMore = true;
                        mLoadingObject.user1 = LOADING_STATE_NOMORE;
                    }
                    mAdapter.notifyDataSetChanged();// 刷新UI
                    mQueryCount++;
                    // With mQueryCount starting at 0, batches 1, 3, 5 and so on queue the next
                    // batch at once, while batches 2, 4, 6 end the load and leave the next one to
                    // onScroll; the first load therefore fetches two batches, up to 10 records.
                    if (mQueryCount % 2 != 0)
                        mQueryService.execute(queryTask);
                    else
                        isQuerying = false;
                }
            });

        } else if (response.getFunc() == 8) {
            // Records only; queryTask leaves the placeholder row out itself.
            mTotalCount = response.getOpenRecordCount();
            GLog.i(TAG, "total count:" + mTotalCount);
            // With the total now known, the first batch can be requested.
            mQueryService.execute(queryTask);
        }

    }

    @Override
    public void onFail(SmartLockResponse response) {
        // Clearing isQuerying lets the next scroll to the end retry the same offset, because
        // mDataList is unchanged.
        isQuerying = false;
        if (mDataList.size() != mTotalCount)
            mLoadingObject.user1 = LOADING_STATE_FAILED;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row, the status row, being visible means the end of the list is on screen.
        // isQuerying is set here, before the task runs, so repeated scroll callbacks queue only
        // one task.
        if ((firstVisibleItem + visibleItemCount >= totalItemCount) && !isQuerying && !mNoMore) {
            GLog.i(TAG, "onScroll,get new ");
            isQuerying = true;
            mQueryService.execute(queryTask);
        }
    }

    /**
     * Matches one open-way code exactly: 1 to 6 give fingerprint, password, IC card, remote
     * control, key and "App", and any other value, 0 included, gives an empty string. Unlike the
     * bit-flag version in SmartLockAlarmHistoryActivity, a value of 3 gives only the IC card text.
     */
    private String getOpenWay(int way) {
        String ret = "";
        if ((way) == 1) {
            ret = getString(R.string.fingerprint) + " ";
        }
        if ((way) == 2) {
            ret += getString(R.string.password) + " ";
        }
        if ((way) == 3) {
            ret += getString(R.string.ic_card) + " ";

        }
        if ((way) == 4) {
            ret += getString(R.string.remote_control) + " ";

        }
        if ((way) == 5) {
            ret += getString(R.string.key) + " ";

        }
        if ((way) == 6) {
            ret += "App";

        }
        return ret;
    }

    /**
     * The default label is the id padded to three digits: 7 becomes "007", 42 becomes "042", 123
     * stays "123". The first entry in list whose id string equals the unpadded id and whose name
     * is non-empty replaces it. Entries with empty names, such as those added from records, are
     * passed over.
     */
    private String getUserIdName(int userId){
        String userName =""+userId;
        if(userId < 10){
            userName = "00"+userId;
        }else if(userId <100){
            userName = "0"+userId;
        }
        for (int i=0;i<list.size();i++){
            UserIdNameModel userIdNameModel = list.get(i);
            if(userIdNameModel.getLockUserId().equalsIgnoreCase(""+userId)) {
                if(userIdNameModel.getUserName().length()>0 ){
                    userName = userIdNameModel.getUserName();
                    break;
                }
            }
        }
        return userName;
    }

    /**
     * The last position is always the status row, backed by mLoadingObject; the two view types
     * keep recycled item views and status views apart.
     */
    public class RecordAdapter extends BaseAdapter {
        static final int VIEW_TYPE_ITEM = 0;
        static final int VIEW_TYPE_LOADING = 1;

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getCount() - 1) {
                return VIEW_TYPE_LOADING;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public int getCount() {
            if (mDataList != null)
                return mDataList.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (mDataList != null)
                return mDataList.get(i);
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(i);
            ViewHolder holder;
            LoadingHolder loadingHolder;
            if (viewType == VIEW_TYPE_ITEM) {
                if (view == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(OpenRecordActivity.this).inflate(R.layout.security_record_history_item, null);
                    holder.img = (CustomeImageView) view.findViewById(R.id.record_type_img);
                    holder.type = (TextView) view.findViewById(R.id.record_type);

                    holder.room = (TextView) view.findViewById(R.id.record_room);
                    holder.time = (TextView) view.findViewById(R.id.record_time);
                    holder.date = (TextView) view.findViewById(R.id.record_date);
                    holder.isNewImg = (CustomeImageView) view.findViewById(R.id.versionHint);

                    holder.img.setImageResource(ImageUtil.getDeviceIconByType("SMART_LOCK"));
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                SmartLock.OpenRecord record = mDataList.get(i);
                holder.isNewImg.setVisibility(View.INVISIBLE);

                String devName = mDeviceInfo.getName();

                String userName = ""+record.user1;
                String user1 = getUserIdName(record.user1);
                // A second user id is appended only when user2 is not 65535, giving labels such as
                // "007 042".
                if (record.user2 != 65535)
                    user1 = user1 +" "+getUserIdName(record.user2);
                // The row text comes from PushHandlerService.buildLockMsg with the combined user
                // label and a fixed type of 4.
                String event = PushHandlerService.buildLockMsg(OpenRecordActivity.this, devName, user1, 4);
                holder.type.setText(event);

                // Both open-way codes are shown side by side; an unknown code adds only an empty
                // string and a space.
                holder.room.setText(getOpenWay(record.openWay1) + " " + getOpenWay(record.openWay2));
                holder.time.setText(record.time);
                holder.date.setText(record.date);

            } else {
                if (view == null) {
                    loadingHolder = new LoadingHolder();
                    view = LayoutInflater.from(OpenRecordActivity.this).inflate(R.layout.widget_loading, null);
                    loadingHolder.loadingView = view.findViewById(R.id.loading);
                    loadingHolder.tip = (TextView) view.findViewById(R.id.tip);
                    view.setTag(loadingHolder);
                } else {
                    loadingHolder = (LoadingHolder) view.getTag();
                }
                // The tip follows mLoadingObject.user1: no-more hides the spinner and blanks the
                // tip, failed shows the load-fail text, and loading shows the spinner.
                if (mLoadingObject.user1 == LOADING_STATE_NOMORE) {
                    loadingHolder.loadingView.setVisibility(View.GONE);
                    loadingHolder.tip.setText("");
                } else if (mLoadingObject.user1 == LOADING_STATE_FAILED) {
                    loadingHolder.loadingView.setVisibility(View.GONE);
                    loadingHolder.tip.setText(R.string.load_fail);
                } else if (mLoadingObject.user1 == LOADING_STATE_LOADING) {
                    loadingHolder.loadingView.setVisibility(View.VISIBLE);
                    loadingHolder.tip.setText(R.string.loading);
                }

            }
            return view;
        }

        public class ViewHolder {
            public CustomeImageView img;
            public TextView type;

            public TextView room;
            public TextView time;
            public TextView date;
            public CustomeImageView isNewImg;
        }

        public class LoadingHolder {
            public View loadingView;
            public TextView tip;
        }
    }
}
