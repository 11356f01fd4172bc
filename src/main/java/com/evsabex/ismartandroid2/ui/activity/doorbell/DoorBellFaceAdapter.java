/*
 * Binds face records to swipe-to-reveal list rows, each showing an image fetched from the control
 * server and a user-info text. Each row's delete and edit buttons become remote calls for the
 * device whose MAC is given at construction. getView tags each row's views with their position,
 * and the two shared click listeners read that tag back to find the record. Deleting asks for
 * confirmation, calls deleteUser and drops the record locally on success. Editing opens a name
 * dialog and, when dismissed with a change, calls updateUser and reports progress through the
 * RefreshListener. Results reach the list and dialogs via runOnUiThread.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageLoaderUtil;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.FaceModel;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.MenuHorizontalScrollView;
import com.evsabex.ismartandroid2.ui.widge.ModifyFaceNameDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Serves as the list adapter, as a DragSortListView drop listener and as the listener of each
 * row's MenuHorizontalScrollView, so that opening one row's menu closes the previously opened one.
 */
public class DoorBellFaceAdapter extends ArrayAdapter<FaceModel> implements DragSortListView.DropListener, MenuHorizontalScrollView.MenuHorizontalScrollViewListener {
    private static final String TAG = "DoorBellFaceAdapter";

    /**
     * Backing list read by getCount, getView and both click listeners. setData replaces it, while
     * remove, a successful delete and a successful edit change it in place.
     */
    private List<FaceModel> list;
    private Activity mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private int mScreenWidth;
    /**
     * Row whose menu was opened last. The delete and edit flows hide its menu when they finish or
     * are cancelled.
     */
    private MenuHorizontalScrollView preScrollView;
    /**
     * MAC passed with every deleteUser and updateUser call.
     */
    private String mMac;

    public DoorBellFaceAdapter(@NonNull Activity context, @NonNull List<FaceModel> list, int screenWidth, String mac) {
        super(context, R.layout.adapter_face_item, list);
        mContext = context;
        this.list = list;
        mImageLoader = ImageLoader.getInstance();
        mOptions = ImageLoaderUtil.getImageOption(R.drawable.doorbell_deault);
        mScreenWidth = screenWidth;
        mMac = mac;
    }

    /**
     * Swaps the list that getCount and getView read, then redraws the rows.
     */
    public void setData(List<FaceModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onShowMenu(MenuHorizontalScrollView scrollView) {
        // Closing the earlier row's menu when a different row opens keeps a single menu open.
        // Reopening the same row leaves it alone.
        if (preScrollView != null && preScrollView != scrollView) {
            preScrollView.hideMenu();
        }
        preScrollView = scrollView;
    }

    @Override
    public int getCount() {
        // Counts from this.list rather than the superclass's list, so a list passed to setData is
        // what the view shows.
        return list.size();
    }

    @Override
    public void drop(int from, int to) {
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_face_item, null);
            holder = new ViewHolder();
            holder.mDeleteButton = (Button) convertView.findViewById(R.id.del_btn);
            holder.btEditor = (Button) convertView.findViewById(R.id.modify);
            holder.mImagVisitor = (ImageView) convertView.findViewById(R.id.doorlbell_people_img);
            holder.mTvVisitorName = (TextView) convertView.findViewById(R.id.doorbell_msg);
            holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.layout = (MenuHorizontalScrollView) convertView.findViewById(R.id.hsv);
            // Listeners are attached once per inflated row. The click handlers are shared by all
            // rows and tell them apart only by view tags.
            holder.layout.setListener(this);
            holder.layout.setMenuId(R.id.ll_action);
            holder.mDeleteButton.setOnClickListener(onDeleteClickListener);
            holder.btEditor.setOnClickListener(onEditorClickListener);
            // Content width is set to the screen width so the content fills the visible row and
            // the action menu lies beyond it until scrolled into view.
            holder.mLinearLayout.getLayoutParams().width = mScreenWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled row may now show a different position.
        // The click listeners parse these tags back into an index.
        holder.mLinearLayout.setTag(position);
        holder.mDeleteButton.setTag(position);
        holder.btEditor.setTag(position);
        FaceModel faceModel = list.get(position);
        String url = "http://" + PublishHelper.getControlServerIP() + faceModel.getImagePath();
        mImageLoader.displayImage(url, holder.mImagVisitor, mOptions);
        holder.mTvVisitorName.setText(faceModel.getUserInfo());
        // Scrolls a recycled row back to its start so a menu left open on its former item is not
        // shown.
        holder.layout.scrollTo(0, 0);
        return convertView;
    }

    //定义类似于ViewHolder（式样）
    static class ViewHolder {
        LinearLayout mLinearLayout;
        Button mDeleteButton;
        Button btEditor;
        ImageView mImagVisitor;
        TextView mTvVisitorName;
        MenuHorizontalScrollView layout;
    }


    /**
     * Removes by index from the backing list and redraws. The list must support removal, otherwise
     * List.remove throws.
     */
    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();

    }

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            String faceNoFound = mContext.getString(R.string.are_you_sure_delete_face);
            ConfirmWaitDialog dialog = new ConfirmWaitDialog(mContext, faceNoFound, mContext.getString(R.string.deleting), new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
                @Override
                public void confirm(final ConfirmWaitDialog dialog) {
                    // The index comes from the button's tag as set in getView, so it names the
                    // position the row had when last bound.
                    final int idx = Integer.parseInt(v.getTag().toString());
                    String uid = list.get(idx).getUid();
                    String mac = mMac;
                    // Results of the remote delete are posted to the UI thread before they touch
                    // the dialog, the list or the views.
                    RemoteDeviceControlService.getinstance().deleteUser(mac, uid, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            // On failure only the dialog and the menu close, and the record stays
                            // in the list.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    preScrollView.hideMenu();
                                }
                            });

                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Removes the record at the index captured at confirm time,
                                    // then redraws so the row disappears.
                                    list.remove(idx);
                                    dialog.dismiss();
                                    notifyDataSetChanged();
                                    preScrollView.hideMenu();
                                }
                            });

                        }
                    });
                }

                @Override
                public void cancel(ConfirmWaitDialog dialog) {
                    // Cancelling sends no request and only closes the row's menu.
                    preScrollView.hideMenu();
                }
            }, R.style.dialog, mScreenWidth);
            dialog.show();
        }
    };
    private View.OnClickListener onEditorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the row index from the tag, like the delete flow, and captures the record's
            // uid for the update request.
            final int idx = Integer.parseInt(v.getTag().toString());
            FaceModel faceModel = list.get(idx);
            final String imagePath = faceModel.getImagePath();
            final String uid = faceModel.getUid();
            final ModifyFaceNameDialog modifyNameDialog = new ModifyFaceNameDialog(mContext);
            modifyNameDialog.setName(mContext.getString(R.string.modify_name));
            modifyNameDialog.setName(faceModel.getUserInfo());
            modifyNameDialog.show();
            modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // isModify decides between saving and just closing the menu. loading is
                    // signalled before the request starts, and updateUser later calls refresh
                    // whatever the outcome.
                    if (modifyNameDialog.isModify()) {
                        refreshListener.loading();
                        preScrollView.hideMenu();
                        final String userInfo = modifyNameDialog.getName();

                        NumberUtil.removeIpAdd(imagePath);
                        String mac = mMac;
                        updateUser(mac, uid, userInfo, idx);
                    } else {
                        preScrollView.hideMenu();
                    }
                }
            });
        }
    };

    /**
     * Sends the new user info for uid. Only when the response says true does it also update the
     * cached record at idx, and every path ends with refreshListener.refresh() on the UI thread.
     */
    private void updateUser(String mac, final String uid, final String userinfo, final int idx) {
        GLog.i(TAG, "updateUser");
        RemoteDeviceControlService.getinstance().updateUser(mac, uid, userinfo, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                GLog.v(TAG, "onFailure:" + content);
                //上传失败，显示上传失败提示
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request leaves the cached name unchanged and only shows the
                        // save-failed message.
                        Toast.makeText(mContext, mContext.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                        refreshListener.refresh();
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = JSON.parseObject(content);
                // Boolean.valueOf is true only for "true" in any letter case. {"result":"true"}
                // gives the success path, while "false", a missing key (null) or any other text
                // gives the face-not-found message.
                final String result = jsonObject.getString("result");
                GLog.v(TAG, "onSuccess:" + content + "result:" + result);
                if (Boolean.valueOf(result)) {
                    GLog.v(TAG, result + "");
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                            // Updates the model at idx in place so the row shows the new name
                            // without reloading the list.
                            list.get(idx).setUserInfo(userinfo);
                            notifyDataSetChanged();
                            refreshListener.refresh();
                        }
                    });

                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.Door_Bell_Face_no_found), Toast.LENGTH_SHORT).show();
                            refreshListener.refresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Implemented by the owner. loading is called when an edited name starts saving, and refresh
     * is called once the save attempt ends, whatever its outcome.
     */
    public interface RefreshListener {
        void refresh();
        void loading();
    }

    private RefreshListener refreshListener;

    /**
     * The edit flow calls loading and refresh on this listener, so it should be set before any
     * name is edited.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
