/*
 * Lists the names from the roboot_id string array for a doorbell whose MAC arrives as an intent
 * extra. Tapping the first entry opens DoorBellRobootIDActivity for that MAC, and the back button
 * closes the screen.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class DoorBellConfigRobootActivity extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener{

    /**
     * Extra key under which actionStart passes the device MAC; initData reads it back.
     */
    public static final String MAC="MAC";
    public static final String FLAG_FACTORY="FLAG_FACTORY";
    private ImageButton mBackBt;
    private Button mAddBt;
    private TextView mTvTitle;
    private ListView mListView;
    private String[] mRebootName;
    private String mMac;
    ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell_config_reboot);
        // initView must run first because it creates the views and the adapter that initData and
        // initListener use.
        initView();
        initData();
        initListener();
    }

    /**
     * Entry point for other screens: starts this activity with the MAC stored under the MAC key.
     */
    public static void actionStart(Context context,String mac){
        Intent intent = new Intent(context, DoorBellConfigRobootActivity.class);
        intent.putExtra(MAC,mac);
        context.startActivity(intent);
    }


    private void initListener() {
        mListView.setOnItemClickListener(this);
        mAddBt.setOnClickListener(this);
        mBackBt.setOnClickListener(this);
    }

    private void initData() {
        mMac = getIntent().getStringExtra(MAC);
        mListView.setAdapter(mAdapter);
        mTvTitle.setText(R.string.config_doorbell_robotID);
    }

    private void initView() {
        mRebootName = getResources().getStringArray(R.array.roboot_id);
        mBackBt = (ImageButton) findViewById(R.id.backBtn);
        mAddBt = (Button) findViewById(R.id.editBtn);
        // The header's edit button is hidden, and onClick ignores it even though initListener
        // registers it.
        mAddBt.setVisibility(View.INVISIBLE);
        mTvTitle = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.lv_content);
        mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,mRebootName);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first row opens the ID screen, passing the MAC and 1000; taps on other rows do
        // nothing.
        if (position == 0){
            DoorBellRobootIDActivity.actionStart(this,mMac,1000);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn){
            finish();
        }
    }
}
