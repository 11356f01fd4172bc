/*
 * Supplies the room tiles for a draggable grid, built from the RoomItem list held in the inherited
 * mItems. getView loads each tile's bitmap through ImageCache at a size taken from a dimension
 * resource. It picks the cover image and visibility from flags shared across calls: edit mode, a
 * held position set by exchange, a removal position set by setRemove, and isVisible. Dragging
 * works through exchange to swap two items, or setRemove followed by remove to drop one, and each
 * of these redraws through notifyDataSetChanged. The last item in the list is hidden in edit mode
 * and shown otherwise.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageCache;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.room.RoomSettingActivity.RoomItem;
import com.evsabex.ismartandroid2.ui.widge.DraggableGridViewAdapter;

import java.util.List;

public class RoomSettingAdapter extends DraggableGridViewAdapter<RoomItem> {

    /**
     * Chooses between the two branches of getView: a cover overlay for editing, or the normal
     * tile.
     */
    private boolean isEditMode = false;
    private ImageView gridBg;
    private RelativeLayout perentView;
    private ImageView gridCover;
    private TextView titleText;
    private boolean isItemShow = false;
    /**
     * Target index of the last exchange; getView blanks that tile once, while isChanged is still
     * true.
     */
    private int holdPosition;
    private boolean isChanged = false;
    boolean isVisible = true;
    /**
     * Index chosen for removal, with -1 meaning none; getView blanks that tile until remove()
     * deletes it and resets the value.
     */
    public int remove_position = -1;
    private Context context;


    public RoomSettingAdapter(Context context) {
        this.context = context;
    }

    public RoomSettingAdapter(Context context, List<RoomItem> mdata) {
        this.context = context;
        setItemData(mdata);
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Only turning check mode off has an effect: it clears the check mode of every item, while
     * passing true changes nothing.
     */
    public void setCheckMode(boolean checkMode) {
        if (!checkMode) {
            for (int i = 0; i < mItems.size(); i++) {
                RoomItem sceneItem = mItems.get(i);
                sceneItem.setCheckMode(checkMode);
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Swaps the two items in place and remembers the target. For example, exchange(1, 3) on [A, B,
     * C, D] gives [A, D, C, B] with holdPosition 3.
     */
    public void exchange(int startPostion, int endPosition) {
        holdPosition = endPosition;
        RoomItem startItem = mItems.get(startPostion);
        RoomItem endItem = mItems.get(endPosition);
        Log.d("LZP", "startPostion=" + startPostion + ";endPosition=" + endPosition);
        mItems.set(endPosition, startItem);
        mItems.set(startPostion, endItem);
        isChanged = true;
        notifyDataSetChanged();
    }

    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /**
     * Expects setRemove to have stored a valid index first; items after it shift down by one.
     */
    public void remove() {
        mItems.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is ignored, so the widget fields
        // always refer to the tile built most recently.
        View view = layoutInflater.inflate(R.layout.house_setting_grid_item, null);
        perentView = (RelativeLayout) view.findViewById(R.id.grid_item);
        perentView.setVisibility(View.VISIBLE);
        gridBg = (ImageView) view.findViewById(R.id.grid_bg);
        gridBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gridCover = (ImageView) view.findViewById(R.id.grid_cover);
        Bitmap bm = null;
        int imageSize = (int) (context.getResources().getDimension(R.dimen.house_setting_imageview_width));

        // An item with a file path is loaded from that path; otherwise its icon value, turned into
        // a string, is used as the cache key. Both are sampled to an imageSize square.
        if (mItems.get(position).getPath() != null) {
            GLog.d("", "path:" + mItems.get(position).getPath());
            bm = ImageCache.getInstance(context).getSampleBitmapByPath(mItems.get(position).getPath(), imageSize, imageSize);
            gridBg.setImageBitmap(bm);
        } else {
            String key = "" + mItems.get(position).getGridViewItemIcon();
            bm = ImageCache.getInstance(context).getSampleBitmapByPath(key, imageSize, imageSize);
            gridBg.setImageBitmap(bm);
        }
        titleText = (TextView) view.findViewById(R.id.text);
        String roomName = mItems.get(position).getGridViewItemTitle();
        // Names containing "ixdelor_" are resource names and are swapped for the localized string.
        if (roomName.contains("ixdelor_")) {
            roomName = SystemUtil.getStringByName(context, roomName);
        }

        titleText.setText(roomName);

        if (isEditMode) {
            // In edit mode the last item gets no cover image and is hidden with GONE, while every
            // other item shows a checked or unchecked cover.
            if (position != mItems.size() - 1) {
                gridCover.setImageResource(mItems.get(position).getCheckMode() ? R.drawable.zq_scene_cover_b
                        : R.drawable.zq_house_setting_no_select);
            }
            gridCover.setVisibility(View.VISIBLE);
            if (position == mItems.size() - 1) {
                view.setVisibility(View.GONE);
            }

        } else {
            gridBg.setVisibility(View.VISIBLE);
            gridCover.setVisibility(View.INVISIBLE);
            if (position == mItems.size() - 1) {
                view.setVisibility(View.VISIBLE);
            }
            // One-shot effect after an exchange: the tile at holdPosition is drawn with no image
            // and marked selected, unless the drop item is showing. Clearing isChanged makes later
            // redraws of that tile normal.
            if (isChanged && (position == holdPosition) && !isItemShow) {
                gridBg.setImageBitmap(null);
                gridBg.setSelected(true);
                gridBg.setEnabled(true);
                isChanged = false;
            }
            // While isVisible is false, the last tile is blanked the same way.
            if (!isVisible && position == (mItems.size() - 1)) {
                gridBg.setImageBitmap(null);
                gridBg.setSelected(true);
                gridBg.setEnabled(true);
            }
            // The tile waiting to be removed keeps its title but loses its image.
            if (remove_position == position) {
                gridBg.setImageBitmap(null);
            }
        }
        return view;

    }

    @Override
    public boolean setSelect(int position, View view) {
        ImageView coverView = (ImageView) view.findViewById(R.id.grid_cover);
        coverView.setImageResource(mItems.get(position).getCheckMode() ? R.drawable.zq_add_choose_selected_icon
                : R.drawable.zq_scene_unselect_icon);
        return mItems.get(position).getCheckMode();
    }

    @Override
    public View getStateView(int position, View view) {
        return view.findViewById(R.id.grid_cover);
    }

}
