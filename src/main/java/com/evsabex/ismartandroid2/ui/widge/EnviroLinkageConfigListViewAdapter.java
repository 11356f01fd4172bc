/*
 * Shows a list of environment linkage rules as list rows, each with a time window, a scene name
 * and a condition text. getView inflates a row once, or reuses a recycled one through the
 * ViewHolder stored in its tag, and then fills three text views from the entry at that position.
 * Scene names are looked up by id through SceneManager each time a row is bound. setData swaps the
 * list and asks the list view to rebind, while setType 2 removes the row background for dialog
 * use.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.EnvironmentlinkageHelperUtil;

import java.util.ArrayList;
import java.util.List;

public class EnviroLinkageConfigListViewAdapter extends BaseAdapter {

    private Context context;
    private List<EnvironmentLinkage> environLinkageVo = new ArrayList<EnvironmentLinkage>();
    private final int TYPE_ACTIVITY = 1;
    private final int TYPE_DIALOG = 2;
    /**
     * Only the value TYPE_DIALOG (2) changes anything: getView then clears the row background.
     * setType stores any int without checking it.
     */
    private int type = TYPE_ACTIVITY;//判断是activity还是dialog
    private List<Scene> mSceneList;

    public EnviroLinkageConfigListViewAdapter(Context context,
            List<EnvironmentLinkage> environLinkageVo) {
        this.context = context;
        this.environLinkageVo = environLinkageVo;
        this.mSceneList = SceneManager.getInstance(context).getScenes();
    }

    /**
     * The adapter keeps a reference to the given list rather than copying it, and
     * notifyDataSetChanged makes the attached list view call getCount and getView again.
     */
    public void setData(List<EnvironmentLinkage> environLinkageVo) {
        this.environLinkageVo = environLinkageVo;
        this.notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the adapter's own list object, so changes made through it show up at the next
     * rebind.
     */
    public List<EnvironmentLinkage> getSmartLockLinkageVo() {

        return this.environLinkageVo;
    }

    @Override
    public int getCount() {
        return environLinkageVo.size();
    }

    @Override
    public Object getItem(int position) {
        return environLinkageVo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable across
        // setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row. The holder is built once and stored
        // as the tag, so later binds skip the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.activity_enmagic_linkage_magic_listview_item, null);
            viewHolder.relativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.list_item);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.time);
            viewHolder.tvScene = (TextView) convertView.findViewById(R.id.scene);
            viewHolder.tvScenId = (TextView) convertView.findViewById(R.id.scene_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (type == TYPE_DIALOG) {
            // 作为dialog，去掉边框
            viewHolder.relativeLayout.setBackgroundDrawable(null);
        }
        EnvironmentLinkage modle = environLinkageVo.get(position);
        // Null entries are skipped, so their row keeps whatever the reused view already showed.
        if (modle != null) {
            viewHolder.tvTime.setText(modle.getStartTime() + "-" + modle.getEndTime());// 时间
            int sceneId = modle.getSceneId();
            viewHolder.tvScene.setText(getSceneName(sceneId));// 场景
            // The match ignores case. For "between" the row reads like "<scheme> [<value>]", and
            // any other logic reads "<scheme> <logic> <value>", using the helper's texts for
            // scheme and logic.
            if ("between".equalsIgnoreCase(modle.getLogic())) {
                viewHolder.tvScenId.setText(
                        EnvironmentlinkageHelperUtil.getSchemeStr(modle.getScheme(),
                                context) + " [" + modle.getLogicValue() + "]");// 参数

            } else {
                viewHolder.tvScenId.setText(
                        EnvironmentlinkageHelperUtil.getSchemeStr(modle.getScheme(),
                                context) + " "
                                + EnvironmentlinkageHelperUtil.getLogicStr(modle.getLogic(),
                                context) + " " + modle.getLogicValue());// 参数
            }

        }
        return convertView;
    }

    private class ViewHolder {

        public TextView tvTime, tvScene, tvScenId;
        public RelativeLayout relativeLayout;
    }

    /**
     * Returns "" for a negative id, an empty scene list or no matching id, and otherwise the first
     * match's name. A name starting with "ixdelor_" is passed to SystemUtil.getStringByName to get
     * the text shown.
     */
    private String getSceneName(int id) {
        String name = "";
        if (id < 0)
            return name;
        SceneManager sceneManager = SceneManager.getInstance(context);
        List<Scene> scenes = sceneManager.getScenes();
        if (scenes.size() <= 0) {
            return name;
        }
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            if (scene.getId() == id) {
                name = scene.getName();
                if (name.startsWith("ixdelor_")) {
                    name = SystemUtil.getStringByName(context, name);
                }
                break;
            }
        }
        return name;
    }

}
