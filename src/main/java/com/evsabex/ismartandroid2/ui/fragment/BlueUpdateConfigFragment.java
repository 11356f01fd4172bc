/*
 * Inflates the update page once, then returns that same view each time the fragment asks for it
 * again. Its only button passes the tap to the host activity's `checkUpdate`.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BlueVoiceConfigActivity;

/**
 * Update page of the Bluetooth voice box set-up: its button asks the box to check for a
 * firmware update.
 */
public class BlueUpdateConfigFragment extends Fragment implements View.OnClickListener {
    /**
     * Holding the inflated view means later `onCreateView` calls skip inflating and wiring the
     * button again.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_blue_update_config_layout, container, false);
            view.findViewById(R.id.update_btn).setOnClickListener(this);
        }
        return view;
    }

    /**
     * The cast requires the host activity to be `BlueVoiceConfigActivity`; any other host throws
     * `ClassCastException`.
     */
    @Override
    public void onClick(View v) {
        ((BlueVoiceConfigActivity) getActivity()).checkUpdate();
    }
}
