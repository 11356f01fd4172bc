/*
 * Binds a list of scenes to swipeable rows, each with a content area and a hidden action menu
 * holding edit and delete buttons. Row listeners are attached once per inflated view and find
 * their scene through the position stored in the view's tag, so getView must refresh those tags on
 * every bind. Only one row menu stays open, tracked by a single adapter field that onShowMenu
 * updates. The delete button confirms, asks the remote service to drop the scene's timers, and
 * removes the scene locally only when that call succeeds. Dragging a row reorders the list and
 * rewrites every scene's order.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;

import java.util.List;

public class SceneListAdapter extends ArrayAdapter<Scene> implements MenuHorizontalScrollView.MenuHorizontalScrollViewListener, View.OnClickListener, DragSortListView.DropListener {

    /**
     * Row whose menu was shown most recently; onShowMenu closes it when a different row opens its
     * menu.
     */
    private MenuHorizontalScrollView preScrollView;
    /**
     * The superclass is given no list, so getCount and every position lookup go through this
     * reference taken from the constructor.
     */
    private List<Scene> mItems;
    private static final String TAG = "SceneListAdapter";
    private Activity mContext;
    /**
     * Applied as the width of each row's content area, so the content fills that width.
     */
    private int mScreenWidth;

    public SceneListAdapter(Activity context, List<Scene> list, int screenWidth) {
        // Only the row layout is passed up; the items live in mItems.
        super(context, R.layout.scene_item);
        mContext = context;
        mItems = list;
        mScreenWidth = screenWidth;
    }

    /**
     * Caches each inflated row's child views in its tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView name;
        CustomeImageView icon;
        MenuHorizontalScrollView layout;
        View content;
        Button edit;
        Button delete;
    }

    public int getCount() {
        return mItems.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final Scene data = mItems.get(position);

        // Listeners are attached only when a row is first inflated; they read the position from
        // tags, so a recycled row needs no new listeners.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.scene_item, null);
            TextView tv = (TextView) convertView.findViewById(R.id.scene_name);
            CustomeImageView iv = (CustomeImageView) convertView.findViewById(R.id.scene_img);

            holder = new ViewHolder();
            holder.name = tv;
            holder.icon = iv;

            holder.layout = (MenuHorizontalScrollView) convertView.findViewById(R.id.hsv);
            // The adapter receives menu-shown events through onShowMenu.
            holder.layout.setListener(this);

            holder.content = convertView.findViewById(R.id.ll_content);
            holder.content.getLayoutParams().width = mScreenWidth;
            holder.content.setOnClickListener(this);

            holder.layout.setMenuId(R.id.ll_action);

            holder.edit = (Button) convertView.findViewById(R.id.modify);
            holder.edit.setOnClickListener(editListener);

            holder.delete = (Button) convertView.findViewById(R.id.del_btn);
            holder.delete.setOnClickListener(deleteListener);

            // set the view holder
            convertView.setTag(holder);
        }

        // Tags are reset on every bind because a recycled row may last have shown another
        // position.
        holder = (ViewHolder) convertView.getTag();
        holder.content.setTag(position);
        holder.edit.setTag(position);
        holder.delete.setTag(position);

        // A result of 0 means the icon name did not resolve, so the default scene icon is used.
        int iconID = SystemUtil.getDrawableId(data.getIcon());
        if (iconID == 0)
            iconID = R.drawable.zq_scene_icon1;
        holder.icon.setImageResource(iconID);
        holder.name.setText(replaceName(data.getName()));
        // Scrolls back to the start so a recycled row does not appear with a previous row's menu
        // open.
        holder.layout.scrollTo(0, 0);
        return convertView;

    }

    /**
     * Names prefixed "ixdelor_" are treated as resource keys and looked up as localized strings.
     * Any other name is shown unchanged. A null name throws here.
     */
    private String replaceName(String name) {
        String tmpName = name;
        if (tmpName.startsWith("ixdelor_")) {
            tmpName = SystemUtil.getStringByName(mContext, tmpName);
        }
        return tmpName;
    }

    /**
     * Keeps a single open menu by hiding the previous row's menu whenever another row opens its
     * own.
     */
    public void onShowMenu(MenuHorizontalScrollView scrollview) {
        if (preScrollView != null && preScrollView != scrollview) {
            preScrollView.hideMenu();
        }
        preScrollView = scrollview;
    }

    private View.OnClickListener editListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Position comes from the tag set in getView.
            int index = Integer.valueOf(v.getTag().toString());
            Scene data = mItems.get(index);
            Intent intent = new Intent(mContext, ModifySceneNameActivity.class);
            Bundle bundle = new Bundle();
            // The scene travels to the rename screen as a Serializable extra under "sceneData".
            bundle.putSerializable("sceneData", data);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {

        public void onClick(final View v) {
            // The confirmation text is formatted with a count of 1.
            final String alertMsg = String.format(mContext.getString(R.string.are_you_sure_delete_no_effect), 1);
            new ConfirmWaitDialog(mContext, alertMsg, mContext.getString(R.string.deleting),
                    new ConfirmWaitDialog.OnConfirmWaitDialogListener() {

                        public void confirm(final ConfirmWaitDialog dialog) {
                            // The position is read when the user confirms, not when the button was
                            // pressed.
                            final int scenePosition = Integer.parseInt(v.getTag().toString());
                            final Scene scene = mItems.get(scenePosition);
                            // The server is asked to delete the scene's timers first; local
                            // removal happens only in onSuccess.
                            RemoteDeviceControlService.getinstance().deleteSceneTimeBySceneId(scene.getId(), new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    SceneManager.getInstance(mContext).deleteScene(scene, null);
                                    mItems.remove(scenePosition);
                                    try {
                                        // Pauses 300 ms before the dialog closes.
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // runOnUiThread puts the dismissal and list refresh on the UI
                                    // thread, whichever thread delivers the callback.
                                    mContext.runOnUiThread(new Runnable() {
                                        public void run() {
                                            dialog.dismiss();
                                            notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // On failure the user is told and the list is left unchanged.
                                    SystemUtil.toast(mContext, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
                                    mContext.runOnUiThread(new Runnable() {
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                        }

                        public void cancel(ConfirmWaitDialog dialog) {
                        }
                    }, R.style.dialog, mScreenWidth).show();
        }
    };

    /**
     * Handles clicks on a row's content area, opening scene detail with the scene as the "scene"
     * extra.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int index = Integer.parseInt(v.getTag().toString());
        if (id == R.id.ll_content) {
            Intent intent = new Intent();
            Scene data = mItems.get(index);
            intent.putExtra("scene", data);
            ActivityManager.gotoActivity(mContext, "ACTIVITY_SCENE_DETAIL", intent);
        } else if (id == R.id.del_btn) {
            final int currentComid = index;
            final String sure = mContext.getString(R.string.are_you_sure_delete_no_effect);

            final String alertMsg = String.format(sure, 1);
            // This branch removes the scene from the list and from SceneManager after the dialog
            // is confirmed, without any server call.
            new CustomerDialog(mContext, new CustomerDialog.onDialog() {
                public void onDialogEnsure() {
                    Scene scene = mItems.remove(currentComid);
                    SceneManager.getInstance(mContext).deleteScene(scene, null);
                    notifyDataSetChanged();
                }

                public void onDialogDismiss() {
                }
            }, mContext.getString(R.string.zq_nitoce_title), alertMsg, mContext.getString(R.string.ok),
                    mContext.getString(R.string.cancle)).show();
        }
    }


    /**
     * Moves a scene, then renumbers the whole list. For example, [A, B, C] with drop(0, 2) becomes
     * [B, C] after removal, then [B, C, A], so B, C and A get orders 0, 1 and 2, and each scene is
     * saved.
     */
    @Override
    public void drop(int from, int to) {
        // A drop onto the same position changes nothing and saves nothing.
        if (from == to) return;
        Scene temp = mItems.remove(from);
        mItems.add(to, temp);

        for (int i = 0; i < mItems.size(); i++) {
            Scene scene = mItems.get(i);
            scene.setOrders(i);
            scene.update(mContext, null);
        }
        notifyDataSetChanged();
    }

}
