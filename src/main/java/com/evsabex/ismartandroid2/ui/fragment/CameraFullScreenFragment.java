/*
 * Pairs the fragment's lifecycle with the camera stream. `onResume` takes the camera held by the
 * application, opens its default AV channel with the login from the arguments, starts showing and
 * listening, and attaches the monitor view. `onPause` undoes showing, listening and the monitor in
 * the reverse order. The finish button closes the whole host activity, not only the fragment.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.MyMonitor;
import com.tutk.IOTC.Camera;

/**
 * Full-screen live view of the app's current camera, logged in with the arguments "username"
 * and "password" ("DID" names the camera). Showing starts on resume and stops on pause; without a
 * connected camera the view stays empty.
 */
public class CameraFullScreenFragment extends Fragment {
    private static final String TAG = "CameraFullScreenFragment";
    /**
     * Set again on each resume and null when the application holds no camera, which makes both
     * lifecycle methods skip the camera calls.
     */
    private Camera mCamera;
    private MyMonitor monitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_full_screen, container, false);
        monitor = (MyMonitor) view.findViewById(R.id.monitor);
        // Lets the monitor zoom the picture up to three times its fitted size.
        monitor.setMaxZoom(3f);
        view.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // The arguments must be set; the logging line reads them before any camera check.
        GLog.i(TAG, "camera " + args.getString("DID"));
        iSmartApplication isapp = (iSmartApplication) getActivity().getApplication();
        // The application's holder or its inner camera may be absent, and either case leaves
        // `mCamera` null.
        mCamera = isapp.getCamera() == null ? null : isapp.getCamera().getCamera();
        if (mCamera != null) {
            // The channel is opened before showing and listening start, and only then is the
            // monitor attached to draw its frames.
            mCamera.start(Camera.DEFAULT_AV_CHANNEL, args.getString("username"), args.getString("password"));
            mCamera.startShow(Camera.DEFAULT_AV_CHANNEL, true);
            mCamera.startListening(Camera.DEFAULT_AV_CHANNEL);
            monitor.attachCamera(mCamera, Camera.DEFAULT_AV_CHANNEL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs only when `onResume` found a camera, so a pause without a camera does nothing here.
        if (mCamera != null) {
            mCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
            mCamera.stopShow(Camera.DEFAULT_AV_CHANNEL);
            monitor.deattachCamera();
        }
    }
}
