/*
 * Binds DoorBell records into swipeable rows. Each row holds a content area sized to the screen
 * width inside a MenuHorizontalScrollView, and the menu inside it contains a delete button.
 * Tapping the content opens DoorBellMiniDetailInfoActivity with the record serialized under
 * "doorbell". Tapping delete passes the view and position to OnDeleteListener, which must be set
 * before any delete tap. The adapter registers itself as listener on every scroll view, and in
 * onShowMenu it closes the previously open menu, so it keeps track of only the last row whose menu
 * was shown.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class DoorbellRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MenuHorizontalScrollView.MenuHorizontalScrollViewListener, View.OnClickListener {
    public static final String DATE_FORMAT = "HH:mm:ss yyyy/MM/dd";

    private Context context;
    private List<DoorBell> doorBellList;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private int totalCount = 1;
    /**
     * Read once in the constructor in pixels, so every row gets the width the display had when the
     * adapter was created.
     */
    private int mScreenWidth;

    private static final int TYPE_ITEM = 1;//普通Item View
    private static final int TYPE_FOOTER = 0;
    /**
     * The row whose menu was shown most recently. It stays null until onShowMenu first runs.
     */
    private MenuHorizontalScrollView mScrollView;

    private OnDeleteListener onDeleteListener;

    public DoorbellRecycleViewAdapter(Context context) {
        this.context = context;
        mImageLoader = ImageLoader.getInstance();
        // One set of display options is shared by all rows, with doorbell_deault as the
        // placeholder image.
        options = ImageLoaderUtil.getImageOption(R.drawable.doorbell_deault);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setData(List<DoorBell> doorBellList) {
        this.doorBellList = doorBellList;
        notifyDataSetChanged();
    }

    public void remove(int position) {//删除数据
        doorBellList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, doorBellList.size() - position);
    }

    public void clearAll() {
        doorBellList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the server-side id of the record at position, for example so a caller can delete it
     * remotely. It throws if position is out of range.
     */
    public String getItemDateID(int position) {
        return doorBellList.get(position).getServerId();
    }

    @Override
    public int getItemCount() {
        return doorBellList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            if (doorBellList.size() == 0) return;
            ItemHolder itemHoder = (ItemHolder) holder;
            // Setting the content to the full screen width makes the content alone fill the
            // viewport, so the action menu stays outside it until the row is scrolled.
            itemHoder.linearLayout.getLayoutParams().width = mScreenWidth;
            // 给ScrollView设置menuId
            itemHoder.mScrollView.setMenuId(R.id.ll_action);
            // 给ScrollView设定监听
            itemHoder.mScrollView.setListener(this);
            // Delete taps go to this adapter's onClick, while content taps go to the separate
            // onClickListener.
            itemHoder.deleteBt.setOnClickListener(this);
            // Both clickable views carry the position, refreshed on each bind so recycled rows
            // stay correct.
            itemHoder.deleteBt.setTag(position);
            itemHoder.linearLayout.setTag(position);
            DoorBell doorBell = doorBellList.get(position);

            // The image is loaded asynchronously from the record's path, and the placeholder is
            // shown until it arrives.
            mImageLoader.displayImage(doorBell.getPath(), itemHoder.doorbellSrcIv, options);

            // A fun value of 2 selects the warning icon and texts. Any other value uses the
            // arrival icon and texts.
            if (doorBell.getFun() == 2) {
                itemHoder.doorbellMsgIv.setImageResource(R.drawable.ic_doorbell_warning);
                itemHoder.doorbellMsgTv.setText(context.getString(R.string.doorbell_tip_2));
                itemHoder.doorbellMsgDesTv.setText(context.getString(R.string.doorbell_time_tip_3));
            } else {
                itemHoder.doorbellMsgIv.setImageResource(R.drawable.ic_doorbell_come);
                itemHoder.doorbellMsgTv.setText(context.getString(R.string.doorbell_time_tip_1));
                itemHoder.doorbellMsgDesTv.setText(context.getString(R.string.doorbell_time_tip_2));
            }
            // getTime is treated as epoch milliseconds and formatted as hour:minute:second
            // followed by year/month/day.
            itemHoder.doorbellMsgTimeTv.setText(TimeUtils.getTime(new Date(doorBell.getTime()), DATE_FORMAT));
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.adapter_doorbell_item_layout, null);
        // The inflation above uses a null parent, so explicit MATCH_PARENT params are set here
        // before the holder is built.
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ItemHolder(layout);
    }


    private class ItemHolder extends RecyclerView.ViewHolder {
        private View view;

        private ImageView doorbellSrcIv;
        private ImageView doorbellMsgIv;
        private TextView doorbellMsgTv;
        private TextView doorbellMsgDesTv;
        private TextView doorbellMsgTimeTv;
        private LinearLayout linearLayout;
        private MenuHorizontalScrollView mScrollView;
        private Button deleteBt;

        public ItemHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            doorbellSrcIv = (ImageView) itemView.findViewById(R.id.doorlbell_people_img);
            doorbellMsgIv = (ImageView) itemView.findViewById(R.id.doorlbell_img);
            doorbellMsgTv = (TextView) itemView.findViewById(R.id.doorbell_msg);
            doorbellMsgDesTv = (TextView) itemView.findViewById(R.id.doorbell_msg_time_des);
            doorbellMsgTimeTv = (TextView) itemView.findViewById(R.id.doorbell_msg_time);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_content);
            mScrollView = (MenuHorizontalScrollView) itemView.findViewById(R.id.menu_scroll_view);
            deleteBt = (Button) itemView.findViewById(R.id.del_btn);
            linearLayout.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Intent intent = new Intent(context, DoorBellMiniDetailInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("doorbell", doorBellList.get(position));

            intent.putExtras(bundle);
            context.startActivity(intent);

        }
    };

    @Override
    public void onShowMenu(MenuHorizontalScrollView scrollView) {
        // Opening a menu in a different row closes the one opened before it. Reopening the same
        // row leaves it alone.
        if (this.mScrollView != null && this.mScrollView != scrollView) {
            this.mScrollView.hideMenu();
        }
        this.mScrollView = scrollView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.del_btn) {
            // The tag holds a boxed Integer, so it is read through its string form. It is always a
            // valid number because onBindViewHolder sets it.
            int position = Integer.parseInt(v.getTag().toString());
            onDeleteListener.onDelete(v, position);
        }
    }

    /**
     * Precondition: at least one menu must have been shown, because mScrollView is null until
     * onShowMenu runs.
     */
    public void hideMenu() {

        mScrollView.hideMenu();

    }

    public interface OnDeleteListener {
        void onDelete(View v, int position);
    }


    /**
     * Must be called before any delete tap, because onClick calls the listener without a null
     * check.
     */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
