/*
 * Lets the user edit the list of lock user IDs passed in as a comma-separated "data" extra, then
 * returns the edited list to the caller. onCreate splits the string into ids. initView appends an
 * ADD sentinel as the last row, and UserIdAdapter works on that same list, so typed, deleted and
 * merged IDs all change ids directly. IDs picked in UserIdsSelectActivity are merged in by
 * onActivityResult. A lookup by the "mac" extra fills modelList so rows can show user names. On
 * back, resultReturn joins every entry except the sentinel and sets result code 10.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserIdsConfigActivity extends Activity implements View.OnClickListener {
    /**
     * Sentinel kept as the last element of ids; its row shows the input box. Padded by sortIds it
     * starts "0Z", so it sorts after any ID of 18 characters or fewer, whose padding starts with
     * "00".
     */
    private static final String ADD = "ZZZZZZZZZZZZZZZ_ADD";
    /**
     * Result code set by both screens; onActivityResult reads only results that carry it.
     */
    public static final int Return_ResultCode = 10;
    private ListView listView;
    private UserIdAdapter adapter;
    private List<String> ids = new ArrayList<>();
    /**
     * User ID to name pairs for this lock, read only by getUserName when labelling rows.
     */
    private List<UserIdNameModel> modelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userids_config_layout);
        // "data" must be present. An empty string leaves ids empty, so only the ADD row shows,
        // while "3,12" yields two rows.
        String idss = getIntent().getExtras().getString("data");
        if (!idss.isEmpty()) {
            for (String s : idss.split(",")) {
                ids.add(s);
            }
        }
        initView();
        queryLockUserIdByDB();
    }

    private void initView() {
        this.findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.title)).setText(R.string.appoint_user);
        Button editBtn = (Button) this.findViewById(R.id.editBtn);
        editBtn.setText(R.string.doorbell_find);
        editBtn.setOnClickListener(this);
        // Appended once, after the parsed IDs. Every later insert goes before it and sortIds keeps
        // it last, which resultReturn and the row click handler rely on.
        ids.add(ADD);
        listView = (ListView) this.findViewById(R.id.ids_listview);
        adapter = new UserIdAdapter(this, ids);
        listView.setAdapter(adapter);
    }

    private void queryLockUserIdByDB() {
        DeviceManager.getInstance().getAllSmartLockUserIDByDeviceAddr(this.getIntent().getExtras().getString("mac"), new DataModifyHandler<List<UserIdNameModel>>() {
            @Override
            public void onResult(List<UserIdNameModel> models, Exception e) {
                // A null or empty result keeps any earlier names. The adapter is not refreshed
                // here, so names appear when rows are next rebound.
                if (models != null && models.size() > 0) {
                    modelList.clear();
                    modelList.addAll(models);
                }
            }
        });
    }

    /**
     * Returns the name of the first model whose ID matches ignoring case, or "" so that getView
     * shows the bare ID.
     */
    private String getUserName(String id) {
        String name = "";
        for (UserIdNameModel model : modelList) {
            if (model.getLockUserId().equalsIgnoreCase(id)) {
                name = model.getUserName();
                break;
            }
        }
        return name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                resultReturn();
                finish();
                break;
            case R.id.editBtn: {
                // Copies the IDs without the trailing sentinel; with only ADD present, the select
                // screen gets an empty list.
                ArrayList<String> tmp = new ArrayList<>();
                if (ids.size() > 1) {
                    tmp.addAll(ids);
                    tmp.remove(tmp.size() - 1);
                }
                Intent intent = new Intent(this, UserIdsSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mac", UserIdsConfigActivity.this.getIntent().getExtras().getString("mac"));
                bundle.putStringArrayList("data", tmp);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

            }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Merge only: picked IDs not already listed (case-sensitive match) are added, and none are
        // removed. After sorting, ADD is still last and the adapter is handed the same list.
        if (resultCode == Return_ResultCode) {
            ArrayList<String> idss = data.getExtras().getStringArrayList("data");
            GLog.i("  ids:" + idss.size());
            for (String s : idss) {
                if (!ids.contains(s)) {
                    ids.add(s);
                }
            }
            sortIds(ids);
            adapter.setData(ids);
        }
    }

    /**
     * The loop stops before the last index to skip ADD. Entries after the first that
     * ConvertUtil.isNumber accepts pass through Long.valueOf, so ["3","012",ADD] gives "3,12".
     * With only ADD the result is "".
     */
    private void resultReturn() {
        String str = "";
        if (ids.size() > 1) {
            str = ids.get(0);
            for (int i = 1; i < ids.size() - 1; i++) {
                str += ",";
                if (ConvertUtil.isNumber(ids.get(i))) {
                    str += Long.valueOf(ids.get(i));
                } else {
                    str += ids.get(i);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", str);
        // Reuses the launching intent, so its "mac" extra goes back too, with "data" replaced.
        setResult(Return_ResultCode, this.getIntent().putExtras(bundle));
    }

    private class UserIdAdapter extends BaseAdapter {
        private Context context;
        private List<String> list;

        public UserIdAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        public void setData(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<String> getList() {
            return list;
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

        /**
         * Text of the ADD row's input box, kept here because getView resets a possibly recycled
         * EditText from it. It is cleared after a successful add.
         */
        private String editIDs = "";
        private int index = -1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Listeners are attached only on first inflation. Since views are reused across
            // positions, the listeners read the row position from the tags refreshed on every bind
            // rather than capturing it.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_config_usids_layout, parent, false);

                viewHolder.idEt = (EditText) convertView.findViewById(R.id.id_et);
                viewHolder.idTv = (TextView) convertView.findViewById(R.id.id_tv);
                viewHolder.addTv = (ImageView) convertView.findViewById(R.id.add_iv);
                convertView.setTag(viewHolder);

                final ViewHolder holder = viewHolder;
                viewHolder.idEt.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            index = (int) holder.idEt.getTag();
                        }
                        GLog.i("  index:" + index);
                        return false;
                    }
                });
                setEditTextInhibitInputSpeChat(viewHolder.idEt);
                viewHolder.idEt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        editIDs = s.toString().trim();

                    }
                });
                viewHolder.addTv.setOnClickListener(onClickListener);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.addTv.setTag(position);
            viewHolder.idEt.setTag(position);
            String s = list.get(position);
            // The ADD row restores the input box from editIDs and shows a plus icon. Other rows
            // show the ID, plus "(name)" when one is known, and a delete icon.
            if (ADD.equalsIgnoreCase(s)) {
                viewHolder.idEt.requestFocus();
                viewHolder.idEt.setVisibility(View.VISIBLE);
                viewHolder.idTv.setVisibility(View.GONE);
                viewHolder.idEt.setText(editIDs);
                viewHolder.addTv.setImageResource(R.drawable.ic_add);
            } else {
                viewHolder.idEt.setVisibility(View.GONE);
                viewHolder.idTv.setVisibility(View.VISIBLE);
                viewHolder.idTv.setText(s);
                String name = getUserName(s);
                if (name != null && !name.isEmpty()) {
                    viewHolder.idTv.setText(s + "(" + name + ")");
                } else {
                    viewHolder.idTv.setText("" + s);
                }
                viewHolder.addTv.setImageResource(R.drawable.ic_delete);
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
                int position = (int) v.getTag();
                // The last position is always ADD, so its icon adds and any other icon deletes
                // that row. An add is refused with a toast when the text is empty or already
                // listed. Otherwise it goes just before ADD: typing "7" into ["12",ADD] gives
                // ["12","7",ADD], which sortIds turns into ["7","12",ADD].
                if (position == list.size() - 1) {
                    if (editIDs.isEmpty()) {
                        SystemUtil.toast(UserIdsConfigActivity.this, getString(R.string.is_empty_tip), 0);
                        return;
                    }
                    if (list.contains(editIDs)) {
                        SystemUtil.toast(UserIdsConfigActivity.this, getString(R.string.appoint_user_tip2), 0);
                        return;
                    }
                    list.add(list.size() - 1, editIDs);
                    editIDs = "";
                } else {
                    list.remove(position);
                }
                sortIds(list);
                notifyDataSetChanged();
            }
        };

        private class ViewHolder {
            EditText idEt;
            TextView idTv;
            ImageView addTv;
        }
    }

    /**
     * Left-pads each ID with spaces to 20 characters and turns every space into a zero, then
     * compares ignoring case. Numeric IDs thus sort by value: "7" ends in "07" against "12", so
     * "7" comes first.
     */
    private void sortIds(List<String> list) {
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String oo1 = String.format("%20s", o1);
                String oo2 = String.format("%20s", o2);
                return oo1.replace(" ", "0").compareToIgnoreCase(oo2.replace(" ", "0"));
            }
        });
    }


    /**
     * Overrides LengthFilter so that a change is dropped whole instead of truncated: returning ""
     * discards the new text, and null accepts it. A change is rejected when the inserted text plus
     * the current text exceeds 15 characters, or when it holds any character of the pattern's
     * punctuation class. For example, with 14 characters present, pasting "ab" is dropped.
     */
    private static void setEditTextInhibitInputSpeChat(EditText editText) {
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(15) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                        Pattern pattern = Pattern.compile(speChat);
                        Matcher matcher = pattern.matcher(source.toString()); // 这个是控制输入内容
                        if (source.length() + dest.length() > 15) {
                            return "";
                        }
                        if (matcher.find()) {
                            return "";
                        } else {
                            return null;
                        }
                    }

                }}
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
