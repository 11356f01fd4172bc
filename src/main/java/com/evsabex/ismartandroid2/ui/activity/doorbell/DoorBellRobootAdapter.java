/*
 * Lists RobootConfigModel entries by their cid, in rows that each sit inside a
 * MenuHorizontalScrollView with a delete button. getView tags the delete button with the row
 * position, and onClick turns that tag back into a position for
 * DoorBellRobootListener.onDeleteRobootID; taking the entry out of the list is done separately by
 * remove. onShowMenu keeps at most one row's menu open by hiding the previously shown one.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.RobootConfigModel;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;

import java.util.List;

/**
 * Doorbell adapter
 */
public class DoorBellRobootAdapter extends BaseAdapter implements View.OnClickListener,
        MenuHorizontalScrollView.MenuHorizontalScrollViewListener, DragSortListView.DropListener {
    private Context mContext;
    private DoorBellRobootListener listener;
    private int mScreenWidth;
    /**
     * Holds the caller's list itself, so remove takes the entry out of the caller's list as well.
     */
    private List<RobootConfigModel> mListRobootID;
    /**
     * Row whose menu was shown last; it is compared by identity, so showing the same row again
     * does not hide it.
     */
    private MenuHorizontalScrollView preScrollView;

    interface DoorBellRobootListener {
        void onDeleteRobootID(int position);
    }

    public DoorBellRobootAdapter(Context context, List<RobootConfigModel> list) {
        mContext = context;
        mListRobootID = list;
        // Screen width in pixels, read once; each newly inflated row's content is set to this
        // width.
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setData(List<RobootConfigModel> list) {
        mListRobootID = list;
        notifyDataSetChanged();
    }

    /**
     * The position must be inside the list, or List.remove throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        mListRobootID.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListRobootID.size();
    }

    @Override
    public Object getItem(int position) {
        return mListRobootID.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = null;

        // Only a newly inflated row gets the scroll listener, menu id and width; recycled rows
        // keep these and are only refreshed below.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_roboot_id, null);

            holder.mTvRobootId = (TextView) view.findViewById(R.id.tv_roboot_id);
            holder.mScrollView = (MenuHorizontalScrollView) view.findViewById(R.id.hsv);
            holder.mLayoutContent = (LinearLayout) view.findViewById(R.id.ll_content);
            holder.mDeleteButton = (Button) view.findViewById(R.id.del_btn);
            holder.mScrollView.setListener(this);
            holder.mScrollView.setMenuId(R.id.ll_action);
            ViewGroup.LayoutParams lp = holder.mLayoutContent.getLayoutParams();
            lp.width = mScreenWidth;

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        /**
         * Set position
         */
        holder.mLayoutContent.setTag(position);
        // Tags are set again on every call because a recycled row may now show a different
        // position; onClick reads the position back from this tag.
        holder.mDeleteButton.setTag(position);
        // Scrolls back to the start so a menu left open on a recycled row does not show on its new
        // entry.
        holder.mScrollView.scrollTo(0, 0);
        holder.mDeleteButton.setOnClickListener(this);

        RobootConfigModel robootManage = mListRobootID.get(position);
        holder.mTvRobootId.setText(robootManage.getCid());

        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag holds an Integer set in getView, read back through its string form.
        int position = Integer.parseInt(v.getTag().toString());
        switch (v.getId()) {
            case R.id.del_btn:
                listener.onDeleteRobootID(position);
                break;

            default:
                break;
        }
    }

    @Override
    public void onShowMenu(MenuHorizontalScrollView scrollView) {
        // Showing a menu on another row first hides the previous row's menu; preScrollView then
        // tracks the new row.
        if (preScrollView != null && preScrollView != scrollView) {
            preScrollView.hideMenu();
        }
        preScrollView = scrollView;
    }

    public void setRobootListener(DoorBellRobootListener listener) {
        this.listener = listener;
    }

    @Override
    public void drop(int from, int to) {
    }

    static class ViewHolder {
        /**
         * show content text
         */
        TextView mTvRobootId;
        Button mDeleteButton;
        MenuHorizontalScrollView mScrollView;
        LinearLayout mLayoutContent;
    }
}
