/*
 * Lists every lock user stored for the device named by the "mac" extra, sorted by ID, and checks
 * those whose IDs came in the "data" list. The user can toggle rows and narrow the list with a
 * search box. queryLockUserIdByDB loads the models, preselects matches and hands both lists to the
 * adapter on the UI thread. Row taps add or remove models in selectIdList, and search text runs
 * through MyFilter, which swaps the adapter's list. On back, resultReturn sends the checked IDs
 * with result code 10.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserIdsSelectActivity extends Activity implements View.OnClickListener, SearchView.OnQueryTextListener {
    private ListView listView;
    private UserIdSelectAdapter adapter;
    private SearchView sv;
    private TextView tipTv;
    /**
     * All users loaded for this device, sorted by ID; MyFilter searches a copy of it.
     */
    private List<UserIdNameModel> list = new ArrayList<>();
    /**
     * Models currently checked, shared with the adapter. Their order is the order of the returned
     * IDs.
     */
    private List<UserIdNameModel> selectIdList = new ArrayList<>();
    private List<String> existIds = new ArrayList<>();
    private String mac = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_userids_layout);
        mac = this.getIntent().getExtras().getString("mac");
        // IDs already configured on the calling screen, without its ADD sentinel; used only for
        // preselection.
        existIds = this.getIntent().getExtras().getStringArrayList("data");
        initView();
        queryLockUserIdByDB();
    }

    private void initView() {
        this.findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.title)).setText(R.string.appoint_user);
        Button editBtn = (Button) this.findViewById(R.id.editBtn);
        editBtn.setVisibility(View.INVISIBLE);
        sv = (SearchView) this.findViewById(R.id.sv);
        sv.setIconifiedByDefault(false);
        sv.setOnQueryTextListener(this);
        sv.setSubmitButtonEnabled(false);
        tipTv = (TextView) this.findViewById(R.id.tip);
        listView = (ListView) this.findViewById(R.id.ids_listview);
        adapter = new UserIdSelectAdapter(this, list, selectIdList);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
    }

    private void queryLockUserIdByDB() {
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(mac, new DataModifyHandler<List<UserIdNameModel>>() {
            @Override
            public void onResult(List<UserIdNameModel> models, Exception e) {
                // A model is preselected when its ID equals an existing ID, ignoring case. An
                // existing ID with no matching model is not checked, so it is not sent back
                // either. A null or empty result leaves list empty.
                if (models != null && models.size() > 0) {
                    list.clear();
                    list.addAll(models);
                    sortIds(list);
                    for (String id : existIds) {
                        for (UserIdNameModel model : list) {
                            if (String.valueOf(model.getLockUserId()).equalsIgnoreCase(id)) {
                                selectIdList.add(model);
                            }
                        }
                    }
                }
                // Views are only updated inside runOnUiThread. The tip text depends on whether any
                // user was loaded.
                UserIdsSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list.size() == 0) {
                            tipTv.setText(getString(R.string.id_empty_tip2));
                        } else {
                            tipTv.setText(getString(R.string.appoint_user_tip2));
                        }
                        adapter.setData(list, selectIdList);
                    }
                });
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query filters with "", which MyFilter treats as showing every user. Returning
        // true marks the change as handled.
        if (TextUtils.isEmpty(newText)) {
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                resultReturn();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键时先回传所选ID再关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resultReturn();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void resultReturn() {
        // Collects the checked IDs in selection order. With nothing checked an empty list is still
        // sent, which adds nothing on the config screen.
        ArrayList<String> tmp = new ArrayList<>();
        if (selectIdList.size() > 0) {
            for (UserIdNameModel m : selectIdList) {
                tmp.add("" + m.getLockUserId());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", tmp);
        // Reuses the launching intent, so its "mac" extra goes back with "data" replaced.
        setResult(UserIdsConfigActivity.Return_ResultCode, this.getIntent().putExtras(bundle));
    }

    private class UserIdSelectAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private List<UserIdNameModel> list;
        private List<UserIdNameModel> selectIdList;
        private MyFilter mFilter;

        public UserIdSelectAdapter(Context context, List<UserIdNameModel> list, List<UserIdNameModel> selectIdList) {
            this.context = context;
            this.list = list;
            this.selectIdList = selectIdList;
        }

        /**
         * Called once loading finishes. Both lists are the activity's own instances, so taps here
         * change the activity's selectIdList.
         */
        public void setData(List<UserIdNameModel> list, List<UserIdNameModel> selectIdList) {
            this.list = list;
            this.selectIdList = selectIdList;
            notifyDataSetChanged();
        }

        /**
         * Used by MyFilter to show a subset. selectIdList is untouched, so check marks survive
         * filtering.
         */
        public void setData(List<UserIdNameModel> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<UserIdNameModel> getList() {
            return list;
        }

        @Override
        public Filter getFilter() {
            // Created lazily, and it copies list at that moment, normally on the first search
            // keystroke after loading. Models added to list afterwards are not searched.
            if (mFilter == null) {
                mFilter = new MyFilter(list);
            }
            return mFilter;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_usids_layout, parent, false);
                viewHolder.useridLy = (LinearLayout) convertView.findViewById(R.id.userid_layout);
                viewHolder.idTv = (TextView) convertView.findViewById(R.id.text);
                viewHolder.isChoosed = (CustomeImageView) convertView.findViewById(R.id.status);
                viewHolder.useridLy.setOnClickListener(onClickListener);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The position tag lets the single shared click listener find the model behind a
            // recycled row.
            viewHolder.useridLy.setTag(position);
            UserIdNameModel s = list.get(position);
            // The label is the ID alone, or "id(name)" when a name is present. getUserName must
            // return non-null here, because isEmpty is called on it directly.
            if (s.getUserName().isEmpty()) {
                viewHolder.idTv.setText("" + s.getLockUserId());
            } else {
                viewHolder.idTv.setText(s.getLockUserId() + "(" + s.getUserName() + ")");
            }
            // The check state comes from contains on selectIdList, so it depends on how
            // UserIdNameModel defines equality.
            if (selectIdList.contains(s)) {
                viewHolder.isChoosed.setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
            } else {
                viewHolder.isChoosed.setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position indexes whatever list the adapter holds now, full or filtered, so
                // toggling works while a search is active.
                int position = (int) v.getTag();
                UserIdNameModel model = list.get(position);
                if (selectIdList.contains(model)) {
                    selectIdList.remove(model);
                } else {
                    selectIdList.add(model);
                }
                notifyDataSetChanged();
            }
        };

        private class ViewHolder {
            LinearLayout useridLy;
            TextView idTv;
            CustomeImageView isChoosed;
        }

        /**
         * Searches a snapshot of the users taken at construction. Per the Filter contract,
         * performFiltering runs on a worker thread and publishResults on the UI thread.
         */
        private class MyFilter extends Filter {
            private List<UserIdNameModel> userIdlist = new ArrayList<>();
            private List<UserIdNameModel> originUserIdList = new ArrayList<>();

            public MyFilter(List<UserIdNameModel> list) {
                originUserIdList.addAll(list);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                List<UserIdNameModel> userIdlist = new ArrayList<>();
                // Otherwise matching is a case-sensitive substring test on the name or the ID:
                // "12" matches IDs "12" and "312".
                if (TextUtils.isEmpty(constraint)) {  // 当搜索内容为空时，展示所有用户
                    userIdlist.clear();
                    userIdlist.addAll(originUserIdList);

                } else {
                    userIdlist.clear();
                    // 否则按照输入的内容进行账号信息的筛选
                    for (UserIdNameModel model : originUserIdList) {
                        if (model.getUserName().contains(constraint) || model.getLockUserId().contains(constraint)) {
                            userIdlist.add(model);
                        }
                    }
                }
                result.values = userIdlist;
                result.count = userIdlist.size();
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                userIdlist = (List<UserIdNameModel>) results.values; // 把筛选出的列表赋值给userIdlist
                // With no matches, the adapter keeps its previous list and only invalidates the
                // view, so the last non-empty result stays on screen.
                if (results.count > 0) {
                    adapter.setData(userIdlist);
                } else {
                    notifyDataSetInvalidated(); // 通知数据发生了改变
                }
            }
        }
    }


    /**
     * Same order as the config screen: IDs are zero-padded on the left to 20 characters and
     * compared ignoring case, so "9" sorts before "10".
     */
    private void sortIds(List<UserIdNameModel> list) {
        Collections.sort(list, new Comparator<UserIdNameModel>() {
            @Override
            public int compare(UserIdNameModel o1, UserIdNameModel o2) {
                String oo1 = String.format("%20s", o1.getLockUserId());
                String oo2 = String.format("%20s", o2.getLockUserId());
                return oo1.replace(" ", "0").compareToIgnoreCase(oo2.replace(" ", "0"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
