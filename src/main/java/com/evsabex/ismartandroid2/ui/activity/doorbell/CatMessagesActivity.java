/*
 * Shows the stored doorbell cat messages for the manager's current uid as a RecyclerView list
 * grouped by local calendar day. getMsgList copies the manager's models into CatMsgItemInfo
 * objects in mMsgList, and onResume reloads them. Both item decorations read that same list
 * through mDecorationCallback, so adapter positions must index mMsgList. Edit mode shows select
 * boxes and a bottom bar whose select-all and delete actions work on the items' mIsSelected flags.
 * The edit button, a long press and the back key switch it, and leaving resets mIsInEditMode, each
 * item's mShowSelectBox and mIsSelected, and isSelectAllChecked together.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DoorBellCatManager;
import com.evsabex.ismartandroid2.model.CatMsgItemInfo;
import com.evsabex.ismartandroid2.model.CatMsgItemModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity itself listens only for the edit button (see onClick); back, delete and select-all
 * clicks go to mOnBtnClickListener.
 */
public class CatMessagesActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView mMsgRecyclerView;
    private CatMessageListAdapter mMsgListAdapter;

    private LinearLayout mLayoutNoMessagePormpt;

    private LinearLayout mLayoutOperationBar;
    private LinearLayout mLayoutDelete;
    private ImageButton mBtnDelete;
    private LinearLayout mLayoutSelectAll;
    private ImageButton mBtnSelectAll;
    /**
     * Tracks which icon the select-all button shows; only the select-all button and leaving edit
     * mode change it, while tapping single items leaves it as it is.
     */
    private boolean isSelectAllChecked = false;

    private ImageButton mBtnBack;
    private ImageView mEdiBtn;

    private MenuItem mCancelSelectMenuItem;

    /**
     * Shared by both decorations, so grouping and header text come from the same positions in
     * mMsgList.
     */
    private DecorationCallback mDecorationCallback = new DecorationCallback() {
        // 按消息时间所在的天分组
        @Override
        public long getGroupId(int position){
            // Groups by day: mTime is in seconds, so ×1000 gives ms; the default time zone's offset
            // is added and dividing by 86,400,000 gives whole local days since the epoch, matching
            // the dates shown in the headers.
            long timeMs = mMsgList.get(position).mTime * 1000L;
            // Example with a +8h zone: mTime 57600 (16:00 UTC) gives (57,600,000 + 28,800,000) /
            // 86,400,000 = 1, one local day later than the 0 it would give at UTC.
            return (timeMs + TimeZone.getDefault().getOffset(timeMs)) / (1000L * 60 * 60 * 24);
        }

        @Override
        public String getGroupFirstLine(int position) {
            // A new formatter is built on each call, and the decoration calls this once for each
            // group start it draws in a pass.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            // The header text uses the default time zone, the same one getGroupId splits days in.
            return dateFormat.format(new Date(mMsgList.get(position).mTime * 1000L));
        }
    };

    /**
     * Edit-mode flag checked by item taps, select-all and the back key.
     */
    private boolean mIsInEditMode = false;

    /**
     * Never reassigned, only cleared and refilled, so it stays the same list object given to the
     * adapter in onCreate.
     */
    private List<CatMsgItemInfo> mMsgList = new ArrayList<>();

    /**
     * Reserves dividerHeight pixels under each item and paints a band of that height in onDraw,
     * beneath the item views.
     */
    public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

        private DecorationCallback callback;
        private Paint dividerPaint = new Paint();
        private int dividerHeight;

        SimpleDividerDecoration(Context context, DecorationCallback callback) {
            this.dividerPaint.setColor(context.getResources().getColor(R.color.viewfinder_mask));
            // Raw pixels, not scaled by screen density.
            this.dividerHeight = 2;
            this.callback = callback;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView
                parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets the bottom gap, including the last, so spacing is even while
            // scrolling.
            outRect.bottom = dividerHeight;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            // 获取分隔线的坐标
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // Stops one short of the attached child count, so the lowest attached child gets no
            // band; with zero or one child nothing is drawn.
            for (int i = 0; i < childCount-1; i++) {
                View view = parent.getChildAt(i);
                // 获取子View在Adapter中的位置
                int index = parent.getChildAdapterPosition(view);
                // 获取分隔线的坐标
                int top = view.getBottom();
                int bottom = top + dividerHeight;
                // 绘制分隔线
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }

        /**
         * Position 0 always starts a group; any other position starts one when its day id differs
         * from the one before it.
         */
        private boolean isFirstInGroup(int pos) {
            if (pos == 0) {
                return true;
            } else {
                return callback.getGroupId(pos) != callback.getGroupId(pos - 1);
            }
        }
    }

    /**
     * Leaves topGap pixels above the first item of each day and draws the day text in onDrawOver,
     * on top of the items, so the topmost group's header stays pinned at the top edge.
     */
    public static class PinnedSectionDecoration extends RecyclerView.ItemDecoration {

        private static final String TAG = "PinnedSectionDecoration";
        private DecorationCallback callback;
        private Paint paint;
        private TextPaint textPaint;
        private Paint.FontMetrics fontMetrics;
        private int topGap;

        PinnedSectionDecoration(Context context, DecorationCallback callback) {
            Resources res = context.getResources();
            this.callback = callback;
            this.paint = new Paint();
            this.paint.setColor(res.getColor(R.color.colorPrimary));
            this.textPaint = new TextPaint();
            this.textPaint.setAntiAlias(true);
            // Text size is in raw pixels, and the alpha of 128 makes the dark grey text half
            // transparent.
            this.textPaint.setTextSize(42F);
            this.textPaint.setColor(Color.argb(128, 17, 17, 17));
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            // Font metrics are read once, after the size is set; they would need reading again if
            // the text size changed.
            this.fontMetrics = textPaint.getFontMetrics();
            // Header band height in raw pixels; onDrawOver also uses it as the lowest y for a
            // pinned header.
            this.topGap = 70;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView
                parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            long groupId = callback.getGroupId(pos);
            // A negative group id means the item gets no header gap.
            if (groupId < 0) return;
            if (pos == 0 || isFirstInGroup(pos)) {
                // 顶部空出topGap高度
                outRect.top = topGap;
            } else {
                outRect.top = 0;
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

            super.onDrawOver(c, parent,  state);
            int itemCount = state.getItemCount();
            int childCount =parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            float textSize = textPaint.getTextSize();
            float descent = this.fontMetrics.descent;
            // Starting at -1 means the first attached child with a non-negative id always draws a
            // header, which is the pinned one.
            long preGroupId, groupId = -1;
            // Walks the attached children top to bottom; a header is drawn only where the group id
            // changes from the previous child.
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(view);
                // 获取第一行View的GroupId
                preGroupId = groupId;
                groupId = callback.getGroupId(position);
                if (groupId < 0 || groupId == preGroupId) continue;
                // 获取第一条组名
                String textLine = callback.getGroupFirstLine(position).toUpperCase();
                if (TextUtils.isEmpty(textLine)) continue;
                int viewBottom = view.getBottom();
                // 决定绘制组名的位置，在paddingTop之后或view的Bottom,保证组名始终显示在组头和下一组第一行之间
                float textY = Math.max(topGap, view.getTop());
                // Example: child top -30, bottom 50, and the next position is another day, so
                // textY = max(70, -30) = 70, then 50 < 70 makes textY 50 and the pinned header is
                // pushed up as the next header arrives.
                if (position + 1 < itemCount) {
                    // 获取下一项的GroupId
                    long nextGroupId = callback.getGroupId(position + 1);
                    if (nextGroupId != groupId && viewBottom < textY) {
                        textY = viewBottom;
                    }
                }
                // 绘制组名内容
                c.drawRect(left, textY, right, textY, paint);
                // The baseline is placed (textSize + descent) / 2 above textY, so the text falls
                // inside the band that ends at textY.
                c.drawText(textLine, left + (parent.getWidth() - paint.measureText(textLine)) / 2,
                        textY - (textSize + descent) / 2, textPaint);

            }

        }

        private boolean isFirstInGroup(int pos) {
            if (pos == 0) {
                return true;
            } else {
                return callback.getGroupId(pos) != callback.getGroupId(pos - 1);
            }
        }

    }

    /**
     * Positions are adapter positions. Consecutive items with equal ids form one group, a negative
     * id means no header, and an empty first line means no header text.
     */
    public interface DecorationCallback {

        long getGroupId(int position);

        String getGroupFirstLine(int position);

    }

    /**
     * Handles back, delete and select-all; one listener serves both each layout and the button
     * inside it.
     */
    private View.OnClickListener mOnBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Finishes at once, even in edit mode, unlike the system back key.
            if(mBtnBack == view){
                CatMessagesActivity.this.finish();
            }
            if((view == mLayoutDelete) || (view == mBtnDelete)){
                boolean isSelectItemExist = false;
                for (CatMsgItemInfo msgItem : mMsgList){
                    if(msgItem.mIsSelected){
                        isSelectItemExist = true;
                        break;
                    }
                }

                // With nothing selected the click does nothing and no dialog opens.
                if(isSelectItemExist){
                    showDelDialog();
                }
            }
            else if((view == mLayoutSelectAll) || (view == mBtnSelectAll)){
                // Select-all has no effect outside edit mode or on an empty list.
                if( (mMsgList.size() > 0) && mIsInEditMode){
                    //全选按钮当前状态为选择状态
                    if(isSelectAllChecked){
                        //改变每个消息项为非选择状态
                        for (CatMsgItemInfo msgItem : mMsgList){
                            msgItem.mIsSelected = false;
                        }
                        mMsgListAdapter.notifyDataSetChanged();

                        isSelectAllChecked = false;
                        mBtnSelectAll.setBackgroundResource(R.drawable.btn_pic_select_style);
                    }
                    else{
                        //改变每个消息项为选择状态
                        for (CatMsgItemInfo msgItem : mMsgList){
                            msgItem.mIsSelected = true;
                        }
                        mMsgListAdapter.notifyDataSetChanged();

                        isSelectAllChecked = true;
                        mBtnSelectAll.setBackgroundResource(R.drawable.btn_pic_select_selected_style);
                    }
                }
            }
        }
    };

    /**
     * In edit mode the back key leaves edit mode with the same resets as the edit button, instead
     * of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if(mIsInEditMode){
            mEdiBtn.setImageResource(R.drawable.icon_msg_edit);

            mIsInEditMode = false;

            mLayoutOperationBar.setVisibility(View.GONE);

            for (CatMsgItemInfo msgItem : mMsgList){
                msgItem.mShowSelectBox = false;
                msgItem.mIsSelected = false;
            }

            mMsgListAdapter.notifyDataSetChanged();

            isSelectAllChecked = false;
            mBtnSelectAll.setBackgroundResource(R.drawable.btn_pic_select_style);
        }else {
            this.finish();
        }
    }

    /**
     * Confirming deletes each selected item through the manager and removes it from mMsgList only
     * when the manager returns true, so items that fail stay listed and selected.
     */
    private void showDelDialog(){
        CustomerDialog dialog = new CustomerDialog(this, new CustomerDialog.onDialog() {
            @Override
            public void onDialogEnsure() {
                Iterator<CatMsgItemInfo> iter = mMsgList.iterator();
                while (iter.hasNext()) {
                    CatMsgItemInfo msgItem = iter.next();
                    if(msgItem.mIsSelected){
                           //删除该消息，成功后从列表移除
                           boolean returnVal = DoorBellCatManager.getInstance().deleteCatMsg(
                                   msgItem.getmUid(),
                                   msgItem.getmId()
                           );
                           if(returnVal){
                               // Removing through the iterator keeps the for-each walk valid; a
                               // direct mMsgList.remove here would throw
                               // ConcurrentModificationException.
                               iter.remove();
                           }

                    }
                }

                // One refresh after the loop; edit mode stays on after a delete.
                mMsgListAdapter.notifyDataSetChanged();

                if(mMsgList.size() > 0){
                    mLayoutNoMessagePormpt.setVisibility(View.GONE);
                }else {
                    mLayoutNoMessagePormpt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDialogDismiss() {

            }
        },getString(R.string.message_list_delete_title),getString(R.string.message_list_delete_message),getString(R.string.ok),getString(R.string.cancle));
        dialog.show();
    }

    /**
     * Rebuilds mMsgList from the manager for its current uid, with fresh items whose select box is
     * hidden and selection cleared, so earlier selections are lost.
     */
    private void getMsgList(){
        mMsgList.clear();

        List<CatMsgItemModel> dbList = DoorBellCatManager.getInstance().getCatMsg(
                DoorBellCatManager.getInstance().getmUid()
        );

        for (CatMsgItemModel dbItem : dbList){
            CatMsgItemInfo msgItem = new CatMsgItemInfo();
            msgItem.setmId(dbItem.getId());
            // The model's mac becomes the item's uid, which is passed back to deleteCatMsg with
            // the id.
            msgItem.setmUid(dbItem.getMac());
            msgItem.setmDevName(dbItem.getDevName());
            msgItem.setmEventId(dbItem.getEventId());
            msgItem.setmRecordId(dbItem.getRecordId());
            msgItem.setmTime(dbItem.getTime());
            msgItem.mShowSelectBox = false;
            msgItem.mIsSelected = false;

            mMsgList.add(msgItem);
        }
    }

    /**
     * Reloads the list, refreshes the adapter and shows the empty-list prompt when no messages
     * remain.
     */
    private void updateMsgList(){
        getMsgList();
        mMsgListAdapter.notifyDataSetChanged();

        if(mMsgList.size() > 0){
            mLayoutNoMessagePormpt.setVisibility(View.GONE);
        }else {
            mLayoutNoMessagePormpt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the views and sets listeners, then loads the list once and builds the adapter and
     * decorations on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_messages);

        //部分初始化
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.drawer_menu_name_message);
        mMsgRecyclerView = (RecyclerView)findViewById(R.id.msg_list_recycler);
        mLayoutNoMessagePormpt = (LinearLayout)findViewById(R.id.layout_no_message_prompt);

        //底部操作栏
        mLayoutOperationBar = (LinearLayout)findViewById(R.id.layout_message_operation_bar);

        mLayoutDelete = (LinearLayout)findViewById(R.id.layout_message_list_delete);
        mBtnDelete = (ImageButton)findViewById(R.id.btn_message_list_delete);
        mLayoutSelectAll = (LinearLayout)findViewById(R.id.layout_message_list_select_all);
        mBtnSelectAll = (ImageButton)findViewById(R.id.btn_message_list_select_all);

        mBtnBack = (ImageButton)findViewById(R.id.backBtn);
        mEdiBtn = (ImageView)findViewById(R.id.ediBtn);

        mLayoutDelete.setOnClickListener(mOnBtnClickListener);
        mBtnDelete.setOnClickListener(mOnBtnClickListener);
        mBtnSelectAll.setOnClickListener(mOnBtnClickListener);
        mLayoutSelectAll.setOnClickListener(mOnBtnClickListener);

        mBtnBack.setOnClickListener(mOnBtnClickListener);
        mEdiBtn.setOnClickListener(this);

        //设置消息列表
        getMsgList();
        mMsgListAdapter = new CatMessageListAdapter(this, mMsgList);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mMsgRecyclerView.setLayoutManager(layoutManager);
        final PinnedSectionDecoration pinHeader = new PinnedSectionDecoration(this, mDecorationCallback);
        // RecyclerView adds together the offsets from all decorations, so a group's first item
        // gets topGap above it and dividerHeight below it.
        mMsgRecyclerView.addItemDecoration(pinHeader);
        mMsgRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, mDecorationCallback));
        mMsgRecyclerView.setAdapter(mMsgListAdapter);

        mMsgListAdapter.setOnItemClickListener(new CatMessageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(!mIsInEditMode){
                    Intent intent = new Intent(CatMessagesActivity.this,RemotePlayBackActivity.class);
                    // Passes the message time in seconds and its record id for playback.
                    intent.putExtra("TIME_UTC",mMsgList.get(position).mTime);
                    intent.putExtra("RECORD_ID",mMsgList.get(position).mRecordId);
                    CatMessagesActivity.this.startActivity(intent);
                }else {
                    // In edit mode a tap only selects; it never clears a selection.
                    mMsgList.get(position).mIsSelected = true;
                    mMsgListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Long press enters edit mode, showing select boxes and the operation bar, so later
                // taps select items.
                if (!mIsInEditMode) {
                    mEdiBtn.setImageResource(R.drawable.icon_msg_edit_cancle);
                    mIsInEditMode = true;
                    // The title and icon are changed only when a menu item has been stored.
                    if (mCancelSelectMenuItem != null) {
                        mCancelSelectMenuItem.setTitle(R.string.message_cancel);
                        mCancelSelectMenuItem.setIcon(R.drawable.icon_msg_edit_cancle);
                    }

                    mLayoutOperationBar.setVisibility(View.VISIBLE);
                    for (CatMsgItemInfo msgItem : mMsgList) {
                        msgItem.mShowSelectBox = true;
                    }

                    mMsgListAdapter.notifyDataSetChanged();
                }
            }
        });

        // Shows the empty prompt when the initial load found no messages.
        if(mMsgList.size() > 0){
            mLayoutNoMessagePormpt.setVisibility(View.GONE);
        }else {
            mLayoutNoMessagePormpt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Reloads before super.onResume, so the first show loads twice, once here and once in
        // onCreate.
        updateMsgList();
        super.onResume();
    }

    /**
     * Only the edit button's id is handled: leaving edit mode repeats the back-key resets, and
     * entering matches a long press except that the menu item is left unchanged.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id){
            case R.id.ediBtn: {
                if(mIsInEditMode){
                    mEdiBtn.setImageResource(R.drawable.icon_msg_edit);

                    mIsInEditMode = false;

                    mLayoutOperationBar.setVisibility(View.GONE);
                    for (CatMsgItemInfo msgItem : mMsgList){
                        msgItem.mShowSelectBox = false;
                        msgItem.mIsSelected = false;
                    }

                    mMsgListAdapter.notifyDataSetChanged();

                    isSelectAllChecked = false;
                    mBtnSelectAll.setBackgroundResource(R.drawable.btn_pic_select_style);
                }else {
                    mEdiBtn.setImageResource(R.drawable.icon_msg_edit_cancle);

                    mIsInEditMode = true;

                    mLayoutOperationBar.setVisibility(View.VISIBLE);
                    for (CatMsgItemInfo msgItem : mMsgList){
                        msgItem.mShowSelectBox = true;
                    }

                    mMsgListAdapter.notifyDataSetChanged();
                }

            }
        }
    }
}
