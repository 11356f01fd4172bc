/*
 * Binds each password entry to a row in a MenuHorizontalScrollView that holds a delete button and
 * shows the user name, the password data and the start and end times. setData keeps the list by
 * reference, so the owner and this adapter share one list, and remove and clearAll edit it in
 * place. Delete taps pass the row's position, stored as a button tag, to the OnDeleteListener, and
 * onShowMenu keeps at most one row's menu open.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.smartlock.model.BluePwd;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;

import java.util.Date;
import java.util.List;

/**
 * bluetooth lock password RecycleViewAdapter
 */
public class BluePwdRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MenuHorizontalScrollView.MenuHorizontalScrollViewListener, View.OnClickListener {
    /**
     * Pattern used for both times shown in a row, down to seconds.
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    private List<BluePwd> bluePwdList;
    private Context context;
    private int totalCount = 1;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 0;
    /**
     * Screen width in pixels, used to make each row's content exactly as wide as the screen.
     */
    private int mScreenWidth;
    /**
     * The row whose menu was opened last; null until onShowMenu first runs.
     */
    private MenuHorizontalScrollView mScrollView;
    private OnDeleteListener onDeleteListener;

    public BluePwdRecycleViewAdapter(Context context) {
        this.context = context;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Stores the caller's list itself, not a copy, and redraws every row.
     */
    public void setData(List<BluePwd> members) {
        this.bluePwdList = members;
        notifyDataSetChanged();
    }

    /**
     * 删除单个数据
     *
     * @param position
     */
    public void remove(int position) {
        // After removal, rows from position onward are rebound so their delete-button tags match
        // the shifted indices: with 5 rows and position 1, the list shrinks to 4 and rows 1 to 3
        // are rebound.
        bluePwdList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, bluePwdList.size() - position);
    }

    /**
     * 删除所有数据
     */
    public void clearAll() {
        // Empties the shared list in place, so the owner's list becomes empty too.
        bluePwdList.clear();
        notifyDataSetChanged();
    }

    /**
     * 删除时根据position获取密码配置ID
     *
     * @param pos
     * @return
     */
    public String getItemDateID(int pos) {
        return bluePwdList.get(pos).getConfigId();
    }


    @Override
    public int getItemCount() {
        // setData must run before the RecyclerView asks for the count, since bluePwdList starts
        // null.
        return bluePwdList.size();

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The default type is the same for every row, so every row is created as an ItemHolder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemHolder) {
            // 没数据不做操作
            if (bluePwdList.size() == 0) {
                return;
            }
            ItemHolder itemHolder = (ItemHolder) holder;
            // set content width = screen width
            itemHolder.linearLayout.getLayoutParams().width = mScreenWidth;
            // set slide menu id
            itemHolder.mScrollView.setMenuId(R.id.ll_action);
            // set listener of slide event
            itemHolder.mScrollView.setListener(this);
            // set delete button
            itemHolder.deleteBt.setOnClickListener(this);
            // The position saved at bind time is what onClick hands to the listener, so it has to
            // be refreshed whenever rows shift, as remove does.
            itemHolder.deleteBt.setTag(position);

            itemHolder.linearLayout.setTag(position);
            itemHolder.blueUserTv.setText(bluePwdList.get(position).getUserName());
            itemHolder.bluePwdTv.setText(bluePwdList.get(position).getData());
            // The start and end times are millisecond values wrapped in Date and joined as start,
            // a dash, a line break, then end.
            itemHolder.blueTimeTv.setText(TimeUtil.formatDate(new Date(bluePwdList.get(position).getStartTime()), BluePwdRecycleViewAdapter.DATE_FORMAT) + "-" + "\n" + TimeUtil.formatDate(new Date(bluePwdList.get(position).getEndTime()), BluePwdRecycleViewAdapter.DATE_FORMAT));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent gives the view no layout params, so full-size params are
        // set by hand.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_bluepwd_item_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ItemHolder(view);
    }

    @Override
    public void onShowMenu(MenuHorizontalScrollView scrollView) {
        // Opening a menu on another row first hides the previous one, so at most one is open.
        if (mScrollView != null && mScrollView != scrollView) {
            mScrollView.hideMenu();
        }
        mScrollView = scrollView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del_btn) {
            // The tag is the Integer set in onBindViewHolder, read back through its text.
            int position = Integer.parseInt(v.getTag().toString());
            onDeleteListener.onDelete(v, position);
        }
    }

    public void hideMenu() {
        // Needs a menu to have been shown once; before that mScrollView is null.
        mScrollView.hideMenu();
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        onDeleteListener = deleteListener;
    }


    public interface OnDeleteListener {
        void onDelete(View view, int position);
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView blueUserTv;
        private TextView bluePwdTv;
        private TextView blueTimeTv;

        private MenuHorizontalScrollView mScrollView;
        private LinearLayout linearLayout;
        private Button deleteBt;

        public ItemHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            blueUserTv = (TextView) itemView.findViewById(R.id.blue_user);
            bluePwdTv = (TextView) itemView.findViewById(R.id.blue_pwd);
            blueTimeTv = (TextView) itemView.findViewById(R.id.blue_time);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_content);
            mScrollView = (MenuHorizontalScrollView) itemView.findViewById(R.id.menu_scroll_view);
            deleteBt = (Button) itemView.findViewById(R.id.del_btn);
        }
    }
}
