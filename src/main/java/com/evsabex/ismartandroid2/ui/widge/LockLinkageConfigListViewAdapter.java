/*
 * Renders smart-lock linkage entries as list rows that show a start-end time range and the name of
 * the scene tied to the first helper item. getView builds rows with the view-holder pattern, and
 * setType switches between the default activity look and a dialog look without row backgrounds.
 * Scene names are resolved on every bind by scanning SceneManager's current scene list for a
 * matching id. A name that begins with a fixed prefix is replaced by the result of
 * SystemUtil.getStringByName.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;

import java.util.ArrayList;
import java.util.List;

public class LockLinkageConfigListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * These are the display modes for setType. Mode 1 keeps the row layout's background, and mode
	 * 2 clears it for use inside a dialog.
	 */
	private final int TYPE_ACTIVITY =1;
	private final int TYPE_DIALOG =2;
	private List<SmartLockLinkageVo> linkages =new ArrayList<SmartLockLinkageVo>();	
	private class ViewHolder {
		public TextView tvTime;
		public TextView tvScenId;
		public RelativeLayout relativeLayout;
		
	}
	
	private int type =TYPE_ACTIVITY;
	
	private List<Scene> mSceneList;
	public LockLinkageConfigListViewAdapter(Context context, List<SmartLockLinkageVo> linkages) {
		this.context =context;
		// The caller's list is kept by reference, so later changes to it show only after
		// notifyDataSetChanged. setData swaps the list and triggers that refresh.
		this.linkages =linkages;	
		 mSceneList = SceneManager.getInstance(context).getScenes();	
	}

	public void setData(List<SmartLockLinkageVo> linkages){
		this.linkages =linkages;
		notifyDataSetChanged();		
	}
	
	public void setType(int type){
		// Takes effect at the next bind; it does not refresh rows by itself.
		this.type =type;		
	}
	
	public List<SmartLockLinkageVo> getSmartLockLinkageVo() {
		return linkages;
	}

	@Override
	public int getCount() {
		return linkages.size();
	}

	@Override
	public Object getItem(int position) {
		return linkages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so they are not stable across data changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		// A row is inflated only when no recycled view is offered. The holder stored in the tag
		// spares repeated findViewById calls when a row is reused.
		if(convertView ==null){
			holder =new ViewHolder();
			convertView =View.inflate(context, R.layout.activity_smartlock_linkage_magic_listview_item, null);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.list_item);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.tvScenId = (TextView) convertView.findViewById(R.id.scene_tv);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
			
		if(type ==TYPE_DIALOG){
			holder.relativeLayout.setBackgroundDrawable(null);
		}
			
		final SmartLockLinkageVo smartLockLinkageVo =linkages.get(position);
		// A null entry leaves whatever text the recycled row already held.
		if(smartLockLinkageVo !=null){
			holder.tvTime.setText(smartLockLinkageVo.getSmartLockMagicHelper().getStartTime() + "-" + smartLockLinkageVo.getSmartLockMagicHelper().getEndTime());
			// Only the first helper item's scene is shown, so each entry needs at least one helper
			// item for get(0) to succeed.
			int sceneId =smartLockLinkageVo.getSmartLockMagicHelperItems().get(0).getLockScenceId();
			holder.tvScenId.setText(getSceneName(sceneId));
		}
		
		return convertView;
	}
	
	/**
	 * 根据情景模式id获取情景模式的名称
	 */
		private String getSceneName(int id) {
			// Returns the empty string for a negative id or when no scene matches. For id 3 the
			// loop walks the scene list until getId() equals 3 and returns that scene's name at
			// once.
			String name = "";
			if(id >=0){
				List<Scene> sceneList = SceneManager.getInstance(context).getScenes();
				
				if (sceneList.size() > 0) {
					for (int index = 0; index < sceneList.size(); index++) {
						Scene scene = sceneList.get(index);
						if (scene.getId() == id) {
							name = scene.getName();
							// Prefixed names are passed to SystemUtil.getStringByName, and its
							// result is shown in place of the stored name.
							if (name.startsWith("ixdelor_")) {
								name = SystemUtil.getStringByName(context, name);
							}
								return name;
						}
					}
				}			
			}
			return name;
		}

 }
