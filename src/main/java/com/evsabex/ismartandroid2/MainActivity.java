package com.evsabex.ismartandroid2;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.helper.NetworkHelper;
import com.evsabex.ismartandroid2.helper.NetworkTypes;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.activity.magic.MagicListFragment;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.activity.scene.SceneFragment;
import com.evsabex.ismartandroid2.ui.fragment.SettingFragment;

import de.greenrobot.event.EventBus;

/**
 * The home: the rooms, scenes, magic and settings tabs in a pager, switched by the bottom radio
 * group or by a Bundle posted on EventBus whose "TabId" is the radio id of a tab.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /** The tab radios in page order. */
    private static final int[] TAB_IDS = {R.id.radio_home, R.id.radio_scene, R.id.radio_magic, R.id.radio_setting};
    /** How long the gateway search dialog waits for a status change. */
    private static final int SEARCH_TIMEOUT = 10000;

    private ViewPager pager;
    private RadioGroup tabs;
    private Handler handler = new Handler();

    private BroadcastReceiver passwordChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The session is gone; the splash screen that was started with this broadcast logs in
            // again.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.main_pager);
        tabs = (RadioGroup) findViewById(R.id.main_tabs);
        // A limit of 3 for four tabs keeps every page alive, so switching tabs never rebuilds a
        // fragment.
        pager.setOffscreenPageLimit(TAB_IDS.length - 1);
        // The pager hides the pages that are not current through each fragment's setMenuVisibility.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions must follow the order of TAB_IDS, since the radios and the pages are
                // matched by index.
                switch (position) {
                    case 0:
                        return HomeContentfragment.instantiation(position);
                    case 1:
                        return SceneFragment.instantiation(position);
                    case 2:
                        return new MagicListFragment();
                    default:
                        return SettingFragment.instantiation(position);
                }
            }

            @Override
            public int getCount() {
                return TAB_IDS.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the radio fires the listener below, which sets the same page again
                // without animation.
                tabs.check(TAB_IDS[position]);
            }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        pager.setCurrentItem(i, false);
                    }
                }
            }
        });
        tabs.check(R.id.radio_home);
        // Registered here and unregistered in onDestroy; both pairs must stay matched or a
        // destroyed activity keeps getting events.
        EventBus.getDefault().register(this);
        registerReceiver(passwordChangeReceiver, new IntentFilter(Constant.ACTION_PASSWORD_CHANGE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(passwordChangeReceiver);
        // Drops any pending search timeout or end, so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Selects the tab whose radio id a poster put under "TabId"; it then starts this activity,
     * which singleTask brings to the front.
     */
    public void onEventMainThread(Bundle bundle) {
        // A bundle without TabId reads 0 and is ignored; the name onEventMainThread makes EventBus
        // call this on the main thread.
        int tabId = bundle.getInt("TabId", 0);
        if (tabId != 0) {
            tabs.check(tabId);
        }
    }

    /**
     * Searches the gateways again (all of them when all is true, else the current room's one) and
     * closes the dialog at the first status change, or after SEARCH_TIMEOUT.
     */
    public void RefreshGateOnlineStatus(ProgressDialog dialog, boolean all) {
        GLog.d(TAG, "RefreshGateOnlineStatus all:" + all);
        // With no network the dialog closes at once and no search or listener is started.
        if (NetworkHelper.checkNetWork(this) == NetworkTypes.NONET) {
            dialog.dismiss();
            SystemUtil.toast(this, R.string.network_error, Toast.LENGTH_SHORT);
            return;
        }
        GatewaySearch search = new GatewaySearch(dialog);
        // The search is both the status listener and the timeout; whichever runs first ends it and
        // cancels the other.
        GatewayManager.getInstance().registerGateStatusChangedListner(search);
        handler.postDelayed(search, SEARCH_TIMEOUT);
        Room room = iSmartApplication.getApp().getCurrentRoom();
        // All, or no current room, or a room with no gateway, all pass null as the address.
        GatewayInfo gateway = all || room == null ? null : room.getGateway(this);
        GatewayManager.getInstance().RefreshGatewayStatus(gateway == null ? null : gateway.getDeviceInfo().getAddr());
    }

    /** Ends one gateway search: runs on the main thread at the first change or at the timeout. */
    private class GatewaySearch implements Runnable, GatewayManager.GatewayStatusChangedListener {
        private final ProgressDialog dialog;

        GatewaySearch(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onGatewayStatusChanged(GatewayStatus status, int oldStatus) {
            // Posted instead of run here, so run and its dismiss happen on the handler's thread,
            // the main thread.
            handler.post(this);
        }

        @Override
        public void run() {
            GatewayManager.getInstance().unregisterGateStatusChangedListner(this);
            // Also drops a post from a second status change, so the search normally ends once.
            handler.removeCallbacks(this);
            dialog.dismiss();
        }
    }
}
