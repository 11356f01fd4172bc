/*
 * Wraps the light-device adapter of LightGroupFragment and groups its rows into room sections,
 * with a room header on the first row of each room and a pinned header while scrolling. Its
 * DataSetObserver is registered on the linked adapter, so each change reruns updateTotalCount.
 * That method counts the room changes, fillSections fills parallel arrays of names and counts, and
 * a new MySectionIndexer is built from them for getView and the pinned-header methods to query.
 * Positions pass through unchanged by getLinkedPosition. The adapter's own observers hear of
 * changes only when notifiDataSetChanged is called. Sections follow runs of equal room id, so the
 * linked items have to be grouped by room.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.MySectionIndexer;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionListAdapter implements ListAdapter,
        AdapterView.OnItemClickListener, PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer,
        AbsListView.OnScrollListener {
    private final LightGroupFragment.StandardArrayAdapter linkedAdapter;
    /**
     * Number of runs of equal room id in the linked items; it sets the length of mSections and
     * mCounts.
     */
    private int mSectionCounts = 0;
    protected final LayoutInflater inflater;
    private AdapterView.OnItemClickListener linkedListener;

    // recounts the sections whenever the linked adapter's data changes
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateTotalCount();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();

            updateTotalCount();

        }
    };
    // track the current view sections known
    private final Map<String, View> currentViewSections = new HashMap<String, View>();

    /**
     * Forwards a change to the observers registered on this adapter; changes in the linked adapter
     * reach the list view only through this call.
     */
    public void notifiDataSetChanged() {
        GLog.v("LightGroupFragment", "notifiDataSetChanged");
        for (DataSetObserver observer : observerList) {
            observer.onChanged();
        }
    }

    /**
     * One more than the linked adapter's view type count, set in updateTotalCount.
     */
    private int viewTypeCount;
    private View transparentSectionView;
    private List<DataSetObserver> observerList = new ArrayList<>();

    /**
     * @param linkedListener receives click events, with the position mapped to the linked adapter
     */
    public void setOnItemClickListener(
            AdapterView.OnItemClickListener linkedListener) {
        this.linkedListener = linkedListener;
    }


    private Context context;
    private SectionIndexer mIndexer;
    private String[] mSections;
    private int[] mCounts;

    /**
     * The observer is registered before the first count, so the arrays and indexer exist as soon
     * as the constructor returns.
     */
    public SectionListAdapter(
            Context context,
            LayoutInflater inflater,
            LightGroupFragment.StandardArrayAdapter linkedAdapter) {
        this.context = context;

        this.linkedAdapter = linkedAdapter;
        this.inflater = inflater;
        this.linkedAdapter.registerDataSetObserver(dataSetObserver);
        updateTotalCount();

        // The indexer is built from the first section data; each later recount builds a new one
        // from the new mSections and mCounts.
        mIndexer = new MySectionIndexer(mSections, mCounts);
    }

    /**
     * override this if you need to apply any custom logic when a section is clicked
     *
     * @param text the section that was clicked
     */
    protected void sectionClicked(String text) {
        // nothing by default
    }

    /**
     * Walks the linked items and writes a room name each time the room id changes. Each room's
     * count is fixed when the next room starts, and the last room's count at the final item. For
     * room ids [5, 5, 7] this gives names for rooms 5 and 7 and counts [2, 1]. getRoomById has to
     * return a room for each id. With no items the arrays stay empty.
     */
    private void fillSections() {
        mSections = new String[mSectionCounts];
        mCounts = new int[mSectionCounts];
        int count = linkedAdapter.getCount();
        int iRoomIndex = 0;
        int iDeviceIndex = 0;
        int lastID = 0;
        for (int i = 0; i < count; i++) {
            iDeviceIndex++;
            int nRoomId = linkedAdapter.items.get(i).deviceModel.getRoomId();
            if (lastID != nRoomId) {
                mSections[iRoomIndex] = RoomManager.getInstance(context).getRoomById(nRoomId).getName();
                if (iRoomIndex == 0) {//fill the first item count
                    mCounts[0] = 1;
                } else if (iRoomIndex != 0) {// fill the previous room's item count
                    mCounts[iRoomIndex - 1] = iDeviceIndex - 1;
                }
                if (i > 0) {
                    iDeviceIndex = 1;//restart counting for the new room
                }
                lastID = nRoomId;
                iRoomIndex++;
            }
            if (i == (count - 1)) {//fill the last item count
                mCounts[iRoomIndex - 1] = iDeviceIndex;
            }
        }
    }

    /**
     * mSectionCounts is recounted from zero on each data change, so the arrays match the real
     * number of rooms.
     */
    private synchronized void updateTotalCount() {
        mSectionCounts = 0;
        viewTypeCount = linkedAdapter.getViewTypeCount() + 1;
        int count = linkedAdapter.getCount();

        LightGroupEditActivity.LightDeviceStatus device = null;
        int lastID = 0;
        // Uses the same room-change test as fillSections, so the array lengths match the entries
        // that fillSections writes. Every item is cast to LightDeviceStatus.
        for (int i = 0; i < count; i++) {
            device = (LightGroupEditActivity.LightDeviceStatus) linkedAdapter.getItem(i);
            if (lastID != device.deviceModel.getRoomId()) {
                mSectionCounts++;
                lastID = device.deviceModel.getRoomId();
            }
        }
        fillSections();
        mIndexer = new MySectionIndexer(mSections, mCounts);
    }

    @Override
    public synchronized int getCount() {
        return linkedAdapter.getCount();
    }

    @Override
    public synchronized Object getItem(int i) {
        // Positions map one to one, so row i is row i of the linked adapter.
        Integer linkedPos = getLinkedPosition(i);
        return linkedAdapter.getItem(linkedPos);
    }

    /**
     * Always returns null.
     */
    public synchronized String getSectionName(int position) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        Integer linkedPos = getLinkedPosition(i);
        return linkedAdapter.getItemId(linkedPos);
    }

    /**
     * Hook for position mapping; here it returns the position unchanged.
     */
    protected Integer getLinkedPosition(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int i) {
        Integer linkedPos = getLinkedPosition(i);
        return linkedAdapter.getItemViewType(linkedPos);
    }

    private View getSectionView(View view, String section) {
        setSectionText(section, view);
        replaceSectionViewsInMaps(section, view);
        return view;
    }

    protected void setSectionText(String section, View sectionView) {
        ((TextView) sectionView.findViewById(R.id.room_name)).setText(section);
    }

    /**
     * Keyed by section name, so put replaces any earlier view stored for the same section.
     */
    protected synchronized void replaceSectionViewsInMaps(String section, View theView) {
        if (currentViewSections.containsKey(theView)) {
            currentViewSections.remove(theView);
        }
        currentViewSections.put(section, theView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notifications_item, null);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.room_name);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.deviceIsChoosed = (CustomeImageView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the linked items by the raw position, not through getLinkedPosition.
        Device device = linkedAdapter.items.get(position).deviceModel;
        if (device != null) {
            TextView header = holder.header;
            TextView textView = holder.textView;
            ImageView imageView = holder.imageView;
            imageView.setImageResource(ImageUtil.getDeviceIconByType(device.getRctype()));

            CustomeImageView mLightSwitch = holder.deviceIsChoosed;
            // Shows the same icon in both states of the switch: a tick when the device is chosen,
            // and a plain circle otherwise.
            if (linkedAdapter.items.get(position).isChecked) {
                mLightSwitch.setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
            } else {
                mLightSwitch.setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
            }
            if (textView != null) {
                textView.setText(device.getName());
            }

            if (header != null) {
                // The header text is set for every row and localized through replaceName; the
                // check below decides whether it is shown.
                String roomName = RoomManager.getInstance(context).getRoomById(device.getRoomId()).getName();
                roomName = replaceName(roomName);
                header.setText(roomName);
            }
            // only the first entry of a section shows the room header
            if (getPositionForSection(getSectionForPosition(position)) == position) {
                convertView.findViewById(R.id.room_name).setVisibility(View.VISIBLE);
                header.setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.room_name).setVisibility(View.GONE);
                header.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public boolean hasStableIds() {
        return linkedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return linkedAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // Observers are kept locally rather than passed to the linked adapter, so only
        // notifiDataSetChanged reaches them.
        observerList.add(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        observerList.remove(dataSetObserver);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return linkedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int i) {
        Integer linkedPos = getLinkedPosition(i);
        return linkedAdapter.isEnabled(linkedPos);
    }

    /**
     * @return the transparent section view, or null if none has been set
     */
    public synchronized View getTransparentSectionView() {
        // Returns the field in either case.
        if (transparentSectionView != null) {
            return transparentSectionView;
        }
        return transparentSectionView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (linkedListener != null) {
            Integer linkedPos = getLinkedPosition(position);
            linkedListener.onItemClick(adapterView, view, linkedPos, id);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // 0: gone, 1: visible, 2: pushed up
        if (mIndexer == null) {
            return 0;
        }
        if (position < 0) {
            return 0;
        }

        // The header should get pushed up if the top item shown
        // is the last item in a section.
        int section = getSectionForPosition(position);
        // A result of -1 is treated as no next section, so the last section always stays in state
        // 1.
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        // -1 arrives only when the indexer is missing or has no section for the position.
        if (section == -1) {
            return;
        }
        // The title is taken from the indexer's sections and localized before it is shown.
        String title = (String) mIndexer.getSections()[section];
        TextView headerView = (TextView) header.findViewById(R.id.room_name);
        title = replaceName(title);
        headerView.setText(title);
    }


    @Override
    public Object[] getSections() {
        if (mIndexer == null) {
            // Without an indexer, a single empty section is reported.
            return new String[]{""};
        } else {
            return mIndexer.getSections();
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (mIndexer == null) {
            return -1;
        }

        return mIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mIndexer == null) {
            return -1;
        }

        return mIndexer.getSectionForPosition(position);
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Re-positions the pinned header for the first visible row on every scroll event; other
        // list types are ignored.
        if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returns one less than the given position.
     */
    public int getRealPosition(int position) {
        return position - 1;
    }

    /**
     * Names containing the prefix are treated as string resource names and replaced by the
     * localized text.
     */
    private String replaceName(String name) {
        if (name.contains("ixdelor_")) {
            name = SystemUtil.getStringByName(context, name);
        }
        return name;
    }

    /**
     * Row holder kept in the view's tag by getView.
     */
    private class ViewHolder {
        TextView header;
        TextView textView;
        ImageView imageView;
        CustomeImageView deviceIsChoosed;
    }
}
