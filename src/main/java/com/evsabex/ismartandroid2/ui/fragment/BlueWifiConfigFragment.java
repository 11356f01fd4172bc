/*
 * Shows the SSID of the currently connected Wi-Fi, read through SystemUtil.getWifiSSID, and asks
 * for its password, then passes both to the hosting BlueVoiceConfigActivity's configWifi. The SSID
 * is read again on every click, so a network change made after the screen opened is picked up.
 * Submission is refused while no Wi-Fi SSID is available.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BlueVoiceConfigActivity;

public class BlueWifiConfigFragment extends Fragment implements View.OnClickListener {
    private EditText mETSsid;
    private EditText mETPwd;
    private View view;
    /**
     * Last SSID read by getWifi; it is null when no Wi-Fi connection was found.
     */
    private String ssid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires only once; later calls return the cached view, so the initial SSID
        // read happens once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_blue_wifi_config_layout,

                    container, false);
            mETSsid = (EditText) view.findViewById(R.id.wifi_name_edit);
            mETPwd = (EditText) view.findViewById(R.id.wifi_pwd_edit);
            Button nextBtn = (Button) view.findViewById(R.id.next_btn);
            nextBtn.setOnClickListener(this);
            initData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initData() {
        getWifi();
    }


    @Override
    public void onClick(View view) {

        // Refreshes the SSID field before anything else and returns early when there is no Wi-Fi,
        // so in that case the password hint never shows.
        boolean ok = getWifi();
        if (!ok) return;
        String password = mETPwd.getText().toString().trim();
        if (password.equals("")) {
            SystemUtil.toast(getActivity(), R.string.password_hint, Toast.LENGTH_SHORT);
            return;
        }
        ((BlueVoiceConfigActivity) getActivity()).configWifi(mETSsid.getText().toString(), password);
    }

    private boolean getWifi() {
        ssid = SystemUtil.getWifiSSID(getActivity());
        // With no SSID the field is cleared, so a stale network name cannot be submitted.
        if (ssid == null) {
            SystemUtil.toast(getActivity(), R.string.connect_wifi_first, Toast.LENGTH_SHORT);
            mETSsid.setText("");
            return false;
        }
        mETSsid.setText(ssid);
        return true;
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
