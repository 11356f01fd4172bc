/*
 * Lists cameras found by a search, with a single selected row. AddCamera stores each camera as a
 * map with the keys camera_mac, camera_name and cameraid, after CheckCameraInfo rejects a null id,
 * an id RoomManager already knows as a device, and an id already in the list. getView reuses rows
 * through the SearchListItem holder and shows the check flag only on the selected position.
 * Callers read a camera's data back through getItemContent.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {

    private LayoutInflater listContainer = null;
    private Context context = null;
    @SuppressWarnings("unused")
    private final static String LOG_TAG = SearchListAdapter.class
            .getSimpleName();

    /**
     * Row holder kept in the view's tag, so a recycled row skips the findViewById lookups.
     */
    public final class SearchListItem {
        public TextView check;
        public TextView devID;
        public TextView devName;
    }

    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

    public SearchListAdapter(Context context) {

        this.context = context;
        listContainer = LayoutInflater.from(context);

    }

    /**
     * Defaults to 0, so the first row is marked until setSelected is called.
     */
    private int selected;

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getCount() {
        return listItems.size();
    }

    /**
     * Returns no item and a zero id; the camera data is reached through getItemContent instead.
     */
    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SearchListItem listItem = null;
        if (convertView == null) {
            listItem = new SearchListItem();

            convertView = listContainer.inflate(R.layout.search_list_item, null);
            listItem.devName = (TextView) convertView
                    .findViewById(R.id.searchDevName);
            listItem.devID = (TextView) convertView
                    .findViewById(R.id.searchDevID);
            listItem.check = (TextView) convertView
                    .findViewById(R.id.choosed_flag);

            convertView.setTag(listItem);
        } else {
            listItem = (SearchListItem) convertView.getTag();
        }
        // Only the name and id are shown; the MAC is stored but not displayed.
        listItem.devName.setText((String) listItems.get(position).get("camera_name"));
        listItem.devID.setText((String) listItems.get(position).get("cameraid"));

        // Visibility is set in both branches because a recycled row may still carry the flag from
        // another position.
        if (position == selected) {
            listItem.check.setVisibility(View.VISIBLE);
        } else {
            listItem.check.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns false and adds nothing when the camera is rejected. No notifyDataSetChanged call is
     * made, so the caller has to refresh the list.
     */
    public boolean AddCamera(String camera_mac, String camera_name, String camera_id) {

        if (!CheckCameraInfo(camera_id))
            return false;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("camera_mac", camera_mac);
        map.put("camera_name", camera_name);
        map.put("cameraid", camera_id);

        listItems.add(map);
        return true;
    }

    private boolean CheckCameraInfo(String camera_id) {
        int size = listItems.size();

        if (camera_id == null)
            return false;

        if (RoomManager.getInstance(context).searchDevice(camera_id) != null) {
            return false;
        }

        // The duplicate check compares against the cameraid value of every row already in the
        // list.
        for (int i = 0; i < size; i++) {
            if (camera_id.equals(listItems.get(i).get("cameraid"))) {
                return false;
            }
        }
        return true;
    }

    public Map<String, Object> getItemContent(int position) {
        // Returns null for a position past the end.
        if (position >= listItems.size()) {
            return null;
        }
        return listItems.get(position);
    }

    /**
     * Empties the list without notifying the view.
     */
    public void ClearAll() {
        listItems.clear();
    }

}
