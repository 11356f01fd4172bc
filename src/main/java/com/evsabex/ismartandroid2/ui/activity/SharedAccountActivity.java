/*
 * Hosts two fragment tabs in one container, switched by a RadioGroup: what this user shares with
 * others, and what others share with this user. The shares-to-others fragment is added only on a
 * fresh start; after a state restore, the fragment manager restores the container itself. Each
 * fragment is created at most once per activity instance and reused on later tab switches.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.OthersForMyShareFragment;
import com.evsabex.ismartandroid2.ui.fragment.SharedToOthersFragment;

/**
 * 共享用户账户(群，共享)
 */
public class SharedAccountActivity extends FragmentActivity {
    /**
     * Holds the most recent transaction only; each tab switch begins and commits a new one, since
     * a committed transaction cannot be reused.
     */
    private FragmentTransaction transaction;
    private RadioGroup radioGroup;//导航按钮组
    private OthersForMyShareFragment othersForMyShareFragment;
    private SharedToOthersFragment sharedToOthersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shared_account_layout);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedAccountActivity.this.finish();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Skipped on recreation so the restored fragment is not duplicated by a second add.
        if (savedInstanceState == null) {
            initTabContent();
        }
    }


    /**
     * 初始化默认显示我共享给他人的页面
     */
    private void initTabContent() {
        transaction = getSupportFragmentManager().beginTransaction();
        if (sharedToOthersFragment == null) {
            sharedToOthersFragment = new SharedToOthersFragment();
        }
        // Uses add rather than replace because the container is empty on first creation.
        transaction.add(R.id.container, sharedToOthersFragment);
        transaction.commit();
    }

    /**
     * RadioGroup改变监听
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_for_shared:
                    //他人共享给我
                    transaction = getSupportFragmentManager().beginTransaction();
                    if (othersForMyShareFragment == null) {
                        othersForMyShareFragment = new OthersForMyShareFragment();
                    }
                    // Replace removes whatever fragment the container currently shows, such as the
                    // initially added one, before showing this tab's fragment.
                    transaction.replace(R.id.container, othersForMyShareFragment);
                    transaction.commit();
                    break;
                case R.id.radio_to_shared:
                    //我共享给他人
                    transaction = getSupportFragmentManager().beginTransaction();
                    if (sharedToOthersFragment == null) {
                        sharedToOthersFragment = new SharedToOthersFragment();
                    }
                    transaction.replace(R.id.container, sharedToOthersFragment);
                    transaction.commit();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
