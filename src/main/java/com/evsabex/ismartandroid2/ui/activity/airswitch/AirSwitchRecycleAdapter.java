/*
 * RecyclerView adapter that lists devices. Each row shows the device name and an icon that
 * ImageUtil picks from type, version, switchNum and the on or off state. setCurrentRoomDevices
 * swaps the list without calling any notify method. Click and long-click handlers are attached in
 * onBindViewHolder only when a listener is set at bind time, and they read the holder's layout
 * position when they fire.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class AirSwitchRecycleAdapter extends RecyclerView.Adapter<AirSwitchRecycleAdapter.MyHolder> {

    private Context mContext;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    /**
     * Starts empty, so getItemCount is 0 until a list is set.
     */
    private List<Device> currentRoomDevices = new ArrayList<>();
    private LayoutInflater inf;

    public AirSwitchRecycleAdapter(Context context) {
        this.mContext = context;
        inf = LayoutInflater.from(mContext);
    }

    public void setCurrentRoomDevices(List<Device> list) {
        // Keeps the reference, so later changes to that list show in the counts and bindings.
        this.currentRoomDevices = list;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView image_switch;
        private TextView tv_road_name;
        private RelativeLayout rl_item;

        public MyHolder(View itemView) {
            super(itemView);
            image_switch = (ImageView) itemView.findViewById(R.id.image_switch);
            tv_road_name = (TextView) itemView.findViewById(R.id.tv_road_switch_name);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_airswitch_item);
        }

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.item_airswitch,
                parent, false);
        MyHolder holder = new MyHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {

        if (holder == null) {
            return;
        }
        // A listener set after rows are bound reaches only rows bound afterwards; rows bound
        // earlier keep their old handlers or none.
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(holder);
            itemOnLongClick(holder);
        }
        Device currentDevice = currentRoomDevices.get(position);
        holder.tv_road_name.setText(currentDevice.getName());
        // isOpen picks state 1 or 0 as ImageUtil's last argument; switchNum goes with it so that
        // the icon can vary by circuit count.
        boolean isOpen = currentDevice.isOpen;
        int switchNum=currentDevice.switchNum;
        if (isOpen) {
            holder.image_switch.setImageResource(ImageUtil.getDeviceIcon(
                    currentDevice.getDevicetype(), currentDevice.getVer(), switchNum, 1));
        } else {
            holder.image_switch.setImageResource(ImageUtil.getDeviceIcon(
                    currentDevice.getDevicetype(), currentDevice.getVer(), switchNum, 0));
        }
    }



    @Override
    public int getItemCount() {
        return currentRoomDevices.size();
    }

    /**
     * A click gives the Device itself; a long click gives only its position.
     */
    public interface OnRecyclerViewItemListener{
        void onItemClickListener(View view,Device device);
        void onItemLongClickListener(View view,int position);
    }
    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListenerItemListener){
        this.mOnRecyclerViewItemListener=onRecyclerViewItemListenerItemListener;
    }

    /**
     * The position is read at click time, so a row that moved since binding still reports the
     * device it now shows.
     */
    private void itemOnClick(MyHolder holder) {
        final MyHolder holderReceive=holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    int position=holderReceive.getLayoutPosition();
                    Device currentDevice = currentRoomDevices.get(position);
                    mOnRecyclerViewItemListener.onItemClickListener(holderReceive.itemView,currentDevice);
            }
        });
    }
    /**
     * Returning true consumes the long press, so no click fires for the same touch.
     */
    private void itemOnLongClick(MyHolder holder) {
        final MyHolder holderReceive = holder;
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                    int position = holderReceive.getLayoutPosition();
                    mOnRecyclerViewItemListener.onItemLongClickListener(holderReceive.itemView, position);
                    return true;
            }
        });
    }

}
