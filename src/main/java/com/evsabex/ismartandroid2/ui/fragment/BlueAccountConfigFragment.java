/*
 * Collects an account, password and domain for the hosting BlueVoiceConfigActivity. The account
 * field is pre-filled from the "CONFIG" shared preferences, and a toast shows the ip:port of the
 * first online gateway. Ticking the checkbox opens OfflineCmdConfigActivity only when some gateway
 * reports online status 1. The JSON command list that activity returns is kept in cmdDatas until
 * the box is unticked. The next button validates the fields and passes them to configAccount, and
 * the offline button passes cmdDatas to configOfflineCmd; both cast getActivity(), so the host
 * must be a BlueVoiceConfigActivity.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.BlueVoiceConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.OfflineCmdConfigActivity;

import java.util.List;

public class BlueAccountConfigFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText mETAccount;
    private EditText mETPwd;
    private EditText mETDomain;
    /**
     * Root view cached across onCreateView calls so the fields keep their text and listeners when
     * the view is requested again.
     */
    private View view;
    private CheckBox checkBox;
    /**
     * Set only in onActivityResult from the returned "cmd" string; it is null until then, and
     * unticking the box empties it without nulling it, so configOfflineCmd can receive null, an
     * empty array or a filled one.
     */
    private JSONArray cmdDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the widgets; later calls return the same view, so
        // initData and its gateway toast run once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_blue_account_config_layout,

                    container, false);
            mETAccount = (EditText) view.findViewById(R.id.wifi_account_edit);
            mETPwd = (EditText) view.findViewById(R.id.account_pwd_edit);
            mETDomain = (EditText) view.findViewById(R.id.domain_edit);
            checkBox = (CheckBox) view.findViewById(R.id.checked);
            checkBox.setOnCheckedChangeListener(this);
            Button nextBtn = (Button) view.findViewById(R.id.next_btn);
            Button offlineCmdBtn = (Button) view.findViewById(R.id.offline_cmd_btn);
            offlineCmdBtn.setOnClickListener(this);
            nextBtn.setOnClickListener(this);
            initData();
        }
        return view;
    }

    private void initData() {
        // An empty-string default leaves the account field blank when no login_name was saved.
        SharedPreferences preferences = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        String account = preferences.getString("login_name", "");
        mETAccount.setText(account);
        printGatewayIp();
    }

    private void printGatewayIp() {
        List<GatewayStatus> gatewayStatuses = GatewayManager.getInstance().getBoxesOnlineStatus();
        String ip = "";
        int port = 0;
        // The first gateway with online status 1 wins; if none is online, ip stays "" and port
        // stays 0, so the toast reads ":0".
        for (GatewayStatus status : gatewayStatuses) {
            if (status.getOnlineStatus() == 1) {
                ip = status.getLocalIP();
                port = status.getLocalPort();
                break;
            }
        }
        SystemUtil.toast(getActivity(), ip + ":" + port, Toast.LENGTH_SHORT);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // Values are trimmed, so whitespace-only input counts as empty. The account is
                // checked before the password, so only one hint toast shows at a time.
                String account = mETAccount.getText().toString().trim();
                if (account.equals("")) {
                    SystemUtil.toast(getActivity(), R.string.account_hint, Toast.LENGTH_SHORT);
                    return;
                }
                String pwd = mETPwd.getText().toString().trim();
                if (pwd.equals("")) {
                    SystemUtil.toast(getActivity(), R.string.password_hint, Toast.LENGTH_SHORT);
                    return;
                }
                // The domain is not validated and may be passed on empty.
                String domain = mETDomain.getText().toString().trim();
                ((BlueVoiceConfigActivity) getActivity()).configAccount(account, pwd, domain);
                break;
            case R.id.offline_cmd_btn:
                ((BlueVoiceConfigActivity) getActivity()).configOfflineCmd(cmdDatas);
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            // Ticking the box is allowed only when at least one gateway reports online status 1;
            // otherwise the tip is shown and the box is unticked again.
            List<GatewayStatus> gatewayStatuses = GatewayManager.getInstance().getBoxesOnlineStatus();
            boolean isConnected = false;
            for (GatewayStatus status : gatewayStatuses) {
                if (status.getOnlineStatus() == 1) {
                    isConnected = true;
                    break;
                }
            }
            if (!isConnected) {
                SystemUtil.toast(getActivity(), getString(R.string.blue_account_config_tip2), Toast.LENGTH_SHORT);
                // setChecked(false) calls this listener again with b false, which empties cmdDatas
                // if it exists.
                checkBox.setChecked(false);
                return;
            }
            Intent intent = new Intent(getActivity(), OfflineCmdConfigActivity.class);
            // Request code 1 must match the check in onActivityResult, or the returned commands
            // are ignored.
            startActivityForResult(intent, 1);
        } else {
            if (cmdDatas != null) {
                cmdDatas.clear();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 1 is handled. Any other outcome, such as RESULT_CANCELED
        // (0) from backing out, leaves the box ticked and cmdDatas unchanged.
        if (requestCode == 1 && resultCode ==1) {
            Bundle bundle = data.getExtras();
            String cmds = bundle.getString("cmd");
            if (cmds == null) {
                SystemUtil.toast(getActivity(), getString(R.string.blue_account_config_tip3), Toast.LENGTH_SHORT);
                // Unticking here re-enters onCheckedChanged, which empties any earlier command
                // list.
                checkBox.setChecked(false);
            } else {
                SystemUtil.toast(getActivity(), getString(R.string.blue_account_config_tip4), Toast.LENGTH_SHORT);
                // Replaces any earlier array with a newly parsed one.
                cmdDatas = JSONArray.parseArray(cmds);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
