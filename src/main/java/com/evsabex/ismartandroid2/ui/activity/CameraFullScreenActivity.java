/*
 * Shows a camera view full screen by hosting a CameraFullScreenFragment. The DID, username and
 * password extras from the launching intent become the fragment's arguments.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.CameraFullScreenFragment;

public class CameraFullScreenActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_container);
        String DID = getIntent().getStringExtra("DID");
        String userName = getIntent().getStringExtra("username");
        String passWord = getIntent().getStringExtra("password");
        Bundle bundle = new Bundle();
        bundle.putString("DID", DID);
        bundle.putString("username", userName);
        bundle.putString("password", passWord);
        // The fullscreen flag is set before the fragment is added, so its content covers the whole
        // window, status bar area included.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CameraFullScreenFragment fullScreenFragment = new CameraFullScreenFragment();
        fullScreenFragment.setArguments(bundle);
        ft.add(R.id.full_screen_container, fullScreenFragment);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
