/*
 * Shows a list of video names, one per row, and opens playback when a row is tapped. setData must
 * be called before the list is laid out, because getItemCount reads the list with no null check.
 * Each bind stores the row's position in the tag of its clickable layout, and the shared click
 * listener reads that tag back to pick the name. A tap sets a static flag on
 * DoorBellCatQueryActivity, starts RemotePlayBackActivity with the name under "videoName", then
 * stops the audio thread of CatVideoPlayManager.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.List;

public class DoorbellCatRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final String DATE_FORMAT = "HH:mm:ss yyyy/MM/dd";

    private Context context;
    private List<String> videoList;
    private int totalCount = 1;
    private int mScreenWidth;

    public DoorbellCatRecycleViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so remove and clearAll change the caller's own list.
     */
    public void setData(List<String> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    /**
     * Precondition: position must be inside the current list. A bad index makes List.remove throw
     * before any notification is sent.
     */
    public void remove(int position) {//删除数据
        videoList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so their tags get their new positions. For
        // example, removing index 2 from five items leaves four, so positions 2 and 3 are rebound.
        notifyItemRangeChanged(position, videoList.size() - position);
    }

    public void clearAll() {
        videoList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videoList.size();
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
            // Stops binding once the list is empty, so a stale holder cannot read an index that no
            // longer exists.
            if (videoList.size() == 0) return;
            ItemHolder catQueryHolder = (ItemHolder) holder;

            // The tag is refreshed on every bind, so a recycled row always reports the item it
            // currently shows.
            catQueryHolder.relativeLayout.setTag(position);

            String num = videoList.get(position);

            catQueryHolder.catDeviceName.setText(num);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root view's layout_ attributes from the XML are
        // not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.remote_video_list_item, null);
        return new ItemHolder(layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_remote_video_list_play:
                break;
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView catDeviceName;
        private Button playButton;
        private RelativeLayout relativeLayout;

        public ItemHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            catDeviceName = (TextView) itemView.findViewById(R.id.tv_remote_video_list_name);
            playButton = (Button) itemView.findViewById(R.id.btn_remote_video_list_play);
            relativeLayout= (RelativeLayout) itemView.findViewById(R.id.play_video);
            // Every holder shares the single onClickListener field, so the row's tag is its only
            // link to its item.
            relativeLayout.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DoorBellCatQueryActivity.mBackToPrevious=true;
            // The tag was boxed from an int in onBindViewHolder, so this cast unboxes it directly.
            int position = (int) v.getTag();
            Intent intent = new Intent(context, RemotePlayBackActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("videoName", videoList.get(position));

            intent.putExtras(bundle);
            context.startActivity(intent);
            // Audio is stopped after the playback screen is requested, on the same manager
            // instance obtained from the context.
            CatVideoPlayManager.getInstance(context).StopAudioThread();
        }
    };

}
