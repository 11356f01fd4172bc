/*
 * Shows cat doorbell event messages in a RecyclerView, binding one CatMsgItemInfo per row: device
 * name, HH:mm:ss time, event text, icon and a selection box. Each row view stores its adapter
 * position as its tag at bind time. The click listeners attached when the view is created read
 * that tag and report clicks and long clicks to the one listener set through
 * setOnItemClickListener. Whether a row is selected, and whether the box shows, come from fields
 * on each item, so the caller changes those items to switch selection mode.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.CatMsgItemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CatMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both callbacks get the row view and the position read from its tag.
     */
    public interface  OnItemClickListener{
        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
    }
    private Context mContext;
    /**
     * Kept as passed in; a null list makes getItemCount report 0.
     */
    private List<CatMsgItemInfo> mMsgList;

    /**
     * Values of CatMsgItemInfo.mEventId; onBindViewHolder treats -1 as no event.
     */
    private static final int DOORBELL_PRESSED = 0;
    private static final int MOTION_DETECTION = 1;
    private static final int UNUSED = 2;
    private static final int DEVICE_MOVE_ALERT = 3;
    private static final int BATTERY_LOW_ALERT = 4;
    private static final int FIRMWARE_UPGRADE_RESULT = 5;

    private OnItemClickListener mOnItemClickListener;

    public CatMessageListAdapter(Context context, List<CatMsgItemInfo> msgList) {
        mContext = context;
        mMsgList = msgList;
    }

    /**
     * Ids 0, 2 and 3 give the ring text and 1 the motion text. Any other id, including
     * BATTERY_LOW_ALERT and FIRMWARE_UPGRADE_RESULT, gives null, and the caller then leaves the
     * message view as it was.
     */
    private String getMsg(int eventId){
        if(eventId == DOORBELL_PRESSED){
            return mContext.getString(R.string.msg_type_ring);
        }else if(eventId == MOTION_DETECTION){
            return mContext.getString(R.string.msg_type_pir);
        }else if(eventId == UNUSED){
            return mContext.getString(R.string.msg_type_ring);
        }else if(eventId == DEVICE_MOVE_ALERT){
            return mContext.getString(R.string.msg_type_ring);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        if (mMsgList == null) {
            return 0;
        }
        return mMsgList.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MsgListItemViewHolder viewHolder = (MsgListItemViewHolder)holder;
        // Set on every bind so the click listeners created once per view report the row it
        // currently shows.
        viewHolder.itemView.setTag(position);
        // Null fields and -1 values are skipped, not cleared, so a recycled view keeps what the
        // previous row put in those views.
        if(mMsgList.get(position).mImg != null) {
            viewHolder.img.setImageDrawable(mMsgList.get(position).mImg);
        }
        if(mMsgList.get(position).mDevName != null) {
            viewHolder.devName.setText(mMsgList.get(position).mDevName);
        }
        if(mMsgList.get(position).mTime != -1) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // mTime is in seconds; the 1000L factor turns it into milliseconds as a long, and the
            // result is formatted in the default locale and time zone.
            Date date = new Date(mMsgList.get(position).mTime * 1000L);
            viewHolder.eventTime.setText(formatter.format(date));
        }
        if(mMsgList.get(position).mEventId != -1) {
            String msg = getMsg(mMsgList.get(position).mEventId);
            if(msg != null) {
                viewHolder.msg.setText(msg);
            }
            // When an event id is set, the event icon replaces any mImg set above: 0 gives the
            // doorbell icon, 1 the motion icon, any other id the launcher icon.
            if(mMsgList.get(position).mEventId == DOORBELL_PRESSED){
                viewHolder.img.setImageResource(R.drawable.icon_doorbell_msg);
            }else if(mMsgList.get(position).mEventId == MOTION_DETECTION){
                viewHolder.img.setImageResource(R.drawable.icon_pir_message);
            }else{
                viewHolder.img.setImageResource(R.drawable.ic_launcher);
            }
        }
        //set select
        if(mMsgList.get(position).mIsSelected){
            viewHolder.selectBox.setImageResource(R.drawable.btn_pic_select_selected_style);
        }else{
            viewHolder.selectBox.setImageResource(R.drawable.btn_pic_select_style);
        }
        // In selection mode the box takes the arrow's place; the box image set above shows whether
        // the row is selected.
        if(mMsgList.get(position).mShowSelectBox){
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.selectBox.setVisibility(View.VISIBLE);
        }else{
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.selectBox.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cat_message_list_item, parent, false);
        // Attached once per created view; the position comes from the tag at click time, not from
        // when the view was created.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(v,(Integer)v.getTag());
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemLongClick(v,(Integer)v.getTag());
                    // The long press is consumed only when a listener exists; otherwise false
                    // leaves it unhandled.
                    return true;
                }
                return false;
            }
        });
        RecyclerView.ViewHolder viewHolder = new MsgListItemViewHolder(view);
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    /**
     * Looks up the six child views once per row view so binding does not search for them again.
     */
    private class MsgListItemViewHolder extends RecyclerView.ViewHolder{

        private ImageView img;
        private TextView devName;
        private TextView eventTime;
        private TextView msg;
        private ImageView arrow;
        private ImageView selectBox;

        MsgListItemViewHolder(View view) {
            super(view);
            img = (ImageView)view.findViewById(R.id.iv_message_list_item_img);
            devName = (TextView)view.findViewById(R.id.tv_message_list_item_dev_name);
            eventTime = (TextView)view.findViewById(R.id.tv_message_list_item_msg_time);
            msg = (TextView)view.findViewById(R.id.tv_message_list_item_msg);
            arrow = (ImageView)view.findViewById(R.id.iv_message_list_item_arrow);
            selectBox = (ImageView)view.findViewById(R.id.iv_message_list_select_box);
        }
    }
}
