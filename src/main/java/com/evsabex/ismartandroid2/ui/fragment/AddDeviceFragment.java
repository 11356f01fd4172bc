/*
 * Lists every device whose type has at least one scene action, and shows an action dialog when a
 * device row is tapped. Choosing an action turns it into a `SceneAction` and adds it to the scene
 * given through `setScene`. The device list is rebuilt each time the view is created, and the
 * action list is fetched again on each tap, so the dialog rows and the `actions` indexes come from
 * the same list.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Device page of "add action": lists the devices that have scene actions; picking a device and
 * one of its actions adds that action to the scene.
 */
public class AddDeviceFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Scene mScene;
    private String sceneStr;
    private List<Device> devices = new ArrayList<Device>();

    /**
     * Must be called before a device is picked, because the dialog handler reads `mScene` for the
     * scene id and for `addAction`.
     */
    public void setScene(Scene scene, String sceneStr) {
        this.mScene = scene;
        this.sceneStr = sceneStr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device, container, false);
        // Cleared first so that creating the view again does not add each device twice.
        devices.clear();
        for (Device device : RoomManager.getInstance(getActivity()).getAllDevices()) {
            List<Action> actions = SceneManager.getInstance(getActivity()).getActionByDeviceType(device.getDevicetype());
            // A null or empty action list for a device type keeps that device out of the list.
            if (actions != null && actions.size() > 0) {
                devices.add(device);
            }
        }
        ListView list = (ListView) view.findViewById(R.id.device_list);
        list.setAdapter(new ArrayAdapter<Device>(getActivity(), android.R.layout.simple_list_item_1, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setText(getItem(position).getName());
                return v;
            }
        });
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Device device = devices.get(position);
        // Fetched again by device type; the dialog's `which` index points into this same list, so
        // names and actions line up.
        final List<Action> actions = SceneManager.getInstance(getActivity()).getActionByDeviceType(device.getDevicetype());
        String[] names = new String[actions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = actions.get(i).getName();
        }
        new AlertDialog.Builder(getActivity()).setTitle(device.getName()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Action action = actions.get(which);
                // The new action joins the device (address, id, type, version) with the chosen
                // action (id, name, command, data) and is tied to the scene by its id.
                SceneAction sceneAction = new SceneAction();
                sceneAction.setDevMac(device.getAddr());
                sceneAction.setActionId(action.getId());
                sceneAction.setSceneId(mScene.getId());
                sceneAction.setActionName(action.getName());
                sceneAction.setCmd(action.getCmd());
                sceneAction.setDevId(device.getId());
                sceneAction.setDevType(device.getDevicetype());
                sceneAction.setDevVer(device.getVer());
                sceneAction.setData(action.getData());
                // The toast follows right after the call and does not wait on any result of
                // `addAction`.
                mScene.addAction(getActivity(), sceneAction, null);
                Toast.makeText(getActivity(), R.string.add_successful, Toast.LENGTH_SHORT).show();
            }
        }).show();
    }
}
