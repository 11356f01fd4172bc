/*
 * Shows the stored rooms in a draggable grid, followed by a final "add" tile. Dragging a tile
 * reorders roomList and writes the new orders on a background thread. The delete button toggles
 * edit mode: taps then check rooms, and the popup's delete button removes checked rooms that have
 * no devices, together with their image file and background preference. Outside edit mode, tapping
 * a room opens AddHouseActivity to edit it, and the add tile opens it to create one. A RESULT_OK
 * return reloads the list in place.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.RoomSettingAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.DraggableGridView;
import com.evsabex.ismartandroid2.ui.widge.OnRearrangeListener;
import com.tutk.Logger.Glog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoomSettingActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "RoomSettingActivity";
    private DraggableGridView dgv;
    private RoomSettingAdapter adapter;
    private Button editBtn, delBtn;
    private SharedPreferences spf;
    /**
     * True while the grid is in delete mode, where taps check and uncheck rooms instead of opening
     * them.
     */
    private boolean editState = false;
    boolean isMove = false;
    private String path;
    /**
     * Holds one RoomItem per stored room in display order, with the add placeholder always
     * appended last by loadData.
     */
    private List<RoomItem> roomList = new ArrayList<RoomSettingActivity.RoomItem>();
    /**
     * Counts the rooms currently checked in edit mode. It is used by the keep-two-rooms check and
     * to disable the delete button when it drops back to zero.
     */
    private int deleteRoomSize = 0;
    private LinearLayout includeLin;
    /**
     * Writes each room's list position as its order and saves it, then flags the app so the room
     * fragments know the rooms changed.
     */
    Runnable updateOrder = new Runnable() {

        @Override
        public void run() {
            // Stopping at size() - 1 skips the final entry, the add placeholder. With three rooms
            // plus that tile, orders 0, 1 and 2 are written.
            for (int i = 0; i < roomList.size() - 1; i++) {
                Room model = roomList.get(i).getRoomModel();
                model.setOrders(i);
                model.update(RoomSettingActivity.this, null);
            }
            /*************LivingRoomFragment 更新信息标识*****************/
            iSmartApplication.getApp().setRoomFragmentsModify(true);

        }
    };
    /**
     * Delete popup, created lazily on the first showOutMenu call and reused after that.
     */
    private PopupWindow window = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_setting);
        // Folder of room image files; the delete handler removes "<room name>.jpg" from here.
        path = Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/image/";
        spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.houseSetting);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        includeLin = (LinearLayout) findViewById(R.id.includeLin);
        dgv = (DraggableGridView) findViewById(R.id.views);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Cells are a third of the screen width, and each cell is 90 taller than it is wide. On a
        // 1080-wide display that gives cells 360 wide and 450 high.
        dgv.setCellWidth(dm.widthPixels / 3);
        dgv.setCellHeight(dm.widthPixels / 3 + 90);
        dgv.setOnItemClickListener(this);
        dgv.setOnRearrangeListener(new OnRearrangeListener() {

            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                rearrangeData(oldIndex, newIndex);
            }
        });
        loadData();
        adapter = new RoomSettingAdapter(this);
        adapter.setItemData(roomList);
        dgv.setAdapter(adapter);
        editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setText(R.string.del);
        spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editState = !editState;
                editBtn.setText(editState ? getResources().getString(R.string.cancle) : getResources().getString(R.string.del));
                if (editState) {
                    showOutMenu(false);
                }
                changeMode(editState);
            }
        });
    }

    /**
     * update grid index
     *
     * @param oldIndex
     * @param newIndex
     */
    private void rearrangeData(int oldIndex, int newIndex) {
        GLog.v("LZP", "oldIndex:" + oldIndex + " newIndex:" + newIndex);
        // Removing and then inserting at newIndex shifts the items in between. Moving index 0 to 2
        // in [A, B, C, D] gives [B, C, A, D].
        RoomItem item = roomList.remove(oldIndex);
        roomList.add(newIndex, item);
        new Thread(updateOrder).start();
    }

    /**
     * change gridview edit mode
     *
     * @param mode true:edit mode;false:normal mode
     */
    private void changeMode(boolean mode) {
        adapter.setEditMode(mode);
        adapter.setCheckMode(mode);
        adapter.notifyDataSetChanged();
        // Leaving edit mode closes the popup if it has ever been created.
        if (!mode && window != null) {
            window.dismiss();
        }
    }

    /**
     * show delete button
     */
    private void showOutMenu(final boolean delEnable) {
        // The popup and its delete handler are built once. Later calls only update the button's
        // state and show the popup again.
        if (window == null) {
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View outView = factory.inflate(R.layout.popmenu, null);
            delBtn = (Button) outView.findViewById(R.id.del_btn);
            delBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<RoomItem> temp = new ArrayList<RoomSettingActivity.RoomItem>();
                    boolean delete = false;
                    for (int i = 0; i < roomList.size(); i++) {
                        // Unchecked rooms are carried into temp, which replaces roomList once at
                        // least one room has been deleted.
                        if (!roomList.get(i).getCheckMode()) {
                            temp.add(roomList.get(i));
                        } else {
                            // Keeps at least two real rooms: the list size minus the add tile
                            // minus two is the most that may be checked. With three rooms plus the
                            // tile, size 4 gives a limit of 1, so two checked rooms show the toast
                            // and stop the loop.
                            if (deleteRoomSize > roomList.size() - 3) {
                                Toast.makeText(RoomSettingActivity.this, R.string.Keep_at_least_2_rooms, Toast.LENGTH_LONG).show();
                                break;
                            }
                            // Deletion stops at the first checked room that still has devices.
                            // Rooms deleted before it are removed from the list; it and the
                            // rooms after it stay.
                            if (checkDevice(roomList.get(i))) {
                                RoomManager.getInstance(RoomSettingActivity.this).deleteRoom(roomList.get(i).getRoomModel(), null);
                                File file = new File(path + roomList.get(i).getGridViewItemTitle() + ".jpg");
                                if (file.exists()) {
                                    file.delete();
                                }
                                SharedPreferences.Editor editor = spf.edit();
                                editor.remove(roomList.get(i).getGridViewItemTitle() + "_bg");
                                editor.commit();
                                delete = true;
                            } else {
                                // a room that still has devices and the rooms after it are kept
                                temp.addAll(roomList.subList(i, roomList.size()));
                                break;
                            }
                        }
                    }
                    // If nothing was deleted, the list, edit mode and popup are left unchanged.
                    if (delete) {
                        roomList.clear();
                        roomList = temp;
                        adapter.setItemData(roomList);
                        adapter.notifyDataSetChanged();
                        // A size of 1 means only the add placeholder remains, so the delete/cancel
                        // button is hidden.
                        if (roomList.size() == 1) {
                            editBtn.setVisibility(View.INVISIBLE);
                        }
                        // Flips the button and mode back to normal, the same toggle the edit
                        // button performs.
                        editState = !editState;
                        editBtn.setText(editState ? getResources().getString(R.string.cancle) : getResources().getString(R.string.del));
                        changeMode(editState);
                        window.dismiss();
                    }
                }
            });
            window = new PopupWindow(outView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setAnimationStyle(R.style.popuStyle);
            // The popup does not take focus, so the grid behind it keeps receiving the taps that
            // check and uncheck rooms.
            window.setFocusable(false);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // includeLin is made invisible while the popup is shown and removed from
                    // layout when the popup is dismissed.
                    includeLin.setVisibility(View.GONE);
                }
            });
        }
        // The button can be clicked only when at least one room is checked. Its background
        // switches to match.
        if (delEnable) {
            delBtn.setClickable(true);
            delBtn.setBackgroundResource(R.drawable.zq_scene_del);
        } else {
            delBtn.setClickable(false);
            delBtn.setBackgroundResource(R.drawable.zq_public_red_btn_c);
        }
        includeLin.setVisibility(View.INVISIBLE);
        window.showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // loadData refills the same list object the adapter holds, so notifying the adapter is
        // enough to show the reloaded rooms.
        if (resultCode == RESULT_OK) {
            GLog.d("", "onActivityResult");
            loadData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false and shows a toast when the room still has devices. Otherwise it resets
     * deleteRoomSize to zero and returns true.
     */
    private boolean checkDevice(RoomItem roomItem) {
        int deviceSize = roomItem.getRoomModel().getAllDevice(this).size();
        if (deviceSize > 0) {
            Toast.makeText(this, R.string.delete_room_has_device, Toast.LENGTH_SHORT).show();
            return false;
        }
        deleteRoomSize = 0;
        return true;
    }

    private void loadData() {
        // Resets the checked count because every rebuilt item starts unchecked.
        deleteRoomSize = 0;
        roomList.clear();
        List<Room> rooms = RoomManager.getInstance(this).getRooms();
        for (Room r : rooms) {
            RoomItem item = new RoomItem();
            item.setRoomModel(r);
            item.setGridViewItemIcon(SystemUtil.getDrawableId(r.getImg()));
            item.setPath(LivingRoomFragment.getRoomBgPath(r, spf));
            Glog.I(TAG, "room name:" + r.getName() + " img:" + item.getPath());
            roomList.add(item);
        }

        // Appends the add tile: a new, unsaved Room whose name is the "add" string, with the add
        // icon. Its position, size() - 1, is how the rest of the code recognises it.
        RoomItem item = new RoomItem();
        item.setGridViewItemIcon(R.drawable.zq_house_setting_add);
        Room room = new Room();
        room.setName(getResources().getString(R.string.add));
        item.setRoomModel(room);
        roomList.add(item);
    }

    /**
     * Returns name only when a background preference exists for img + "_bg" and a file exists at
     * name; otherwise it returns null.
     */
    private String decodeUriAsBitmap(String name, String img) {
        if (spf.getString(img + "_bg", null) == null) {
            return null;
        }
        File file = new File(name);
        if (file.exists()) {
            return name;
        } else {
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> view, View itemView, int position, long itemId) {
        RoomItem room = roomList.get(position);
        // Every position except the last is a real room; the last is the add tile.
        if (position != roomList.size() - 1) {
            String img = room.getImg();
            String title = room.getGridViewItemTitle();
            int boxID = room.getBoxId();
            int id = room.getRoomId();
            if (editState) {
                // When one room or fewer is stored, edit-mode taps are ignored, so nothing can be
                // checked.
                if (RoomManager.getInstance(this).getRooms().size() <= 1) {
                    return;
                }
                for (int i = 0; i < roomList.size(); i++) {
                    if (i == position) {
                        if (roomList.get(i).getCheckMode()) {
                            roomList.get(i).setCheckMode(false);
                            // Unchecking the last checked room disables the popup's delete button.
                            deleteRoomSize--;
                            if (deleteRoomSize == 0) {
                                showOutMenu(false);
                            }
                        } else {
                            roomList.get(i).setCheckMode(true);
                            // Checking any room enables the delete button and shows the popup.
                            deleteRoomSize++;
                            showOutMenu(true);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // Opens AddHouseActivity in edit mode, passing the room's fields. Request code 1
                // brings the result back to onActivityResult.
                Bundle b = new Bundle();
                b.putString("img", img);
                b.putString("title", title);
                b.putInt("boxID", boxID);
                b.putBoolean("editMode", true);
                b.putInt("id", id);
                b.putInt("position", position);
                Intent i = new Intent(this, AddHouseActivity.class);
                i.putExtras(b);
                startActivityForResult(i, 1);
            }
        } else {
            // The add tile opens AddHouseActivity with no extras, which is the create case.
            startActivityForResult(new Intent(this, AddHouseActivity.class), 1);
        }
    }

    /**
     * Grid item wrapping a Room together with the UI flags the adapter reads. Most getters
     * delegate to roomModel, so roomModel must be set first; loadData sets it on every item,
     * including the add placeholder.
     */
    public class RoomItem {
        private boolean isClick;
        private String path;
        private int gridItemIcon;
        private boolean isEditMode;
        private boolean isCheck;
        private Room roomModel;

        public void setRoomModel(Room roomModel) {
            this.roomModel = roomModel;
        }

        public Room getRoomModel() {
            return roomModel;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }

        public int getBoxId() {
            return roomModel.getBoxId();
        }

        public String getImg() {
            return roomModel.getImg();
        }

        public String getGridViewItemTitle() {
            return roomModel.getName();
        }

        public void setGridViewItemIcon(int gridItemIcon) {
            this.gridItemIcon = gridItemIcon;
        }

        public int getGridViewItemIcon() {
            return this.gridItemIcon;
        }

        public void setEditMode(boolean isEditMode) {
            this.isEditMode = isEditMode;
        }

        public boolean getEditMode() {
            return this.isEditMode;
        }

        public void setCheckMode(boolean isCheck) {
            this.isCheck = isCheck;
        }

        public boolean getCheckMode() {
            return this.isCheck;
        }

        public void setClickMode(boolean isClick) {
            this.isClick = isClick;
        }

        public boolean getClickMode() {
            return this.isClick;
        }

        public int getRoomId() {
            return roomModel.getId();
        }

        public int getOrder() {
            return roomModel.getOrders();
        }
    }
}
