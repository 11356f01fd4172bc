/*
 * Creates a new scene from a typed name and a chosen cover, where the cover is picked either in
 * the inline grid or through CoverActivity. Both routes store a position in coverIndex, which
 * indexes two parallel twelve-entry arrays: icons for the drawable shown here and iconSmall for
 * the icon name saved on the scene. Saving validates the name and rejects one already used by
 * another scene, comparing built-in names by their localized text. It then adds the scene through
 * SceneManager and returns result code 1 once the manager reports success. The "orders" extra is
 * copied onto the new scene unchanged.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.util.ArrayList;
import java.util.List;

public class EditSceneActivity extends Activity implements View.OnClickListener {

	private EditText sceneEditText;
	private ImageView selectImg;
	/**
	 * Icon names saved with the scene; this array must keep the same order and length as icons,
	 * since one coverIndex selects from both.
	 */
	private String[] iconSmall = { "zq_scene_icon1", "zq_scene_icon2",
			"zq_scene_icon3", "zq_scene_icon4", "zq_scene_icon5",
			"zq_scene_icon6", "zq_scene_icon7", "zq_scene_icon8",
			"zq_scene_icon9", "zq_scene_icon10", "zq_scene_icon11",
			"zq_scene_icon12" };
	private String[] icons = { "zq_cover_icon1", "zq_cover_icon2",
			"zq_cover_icon3", "zq_cover_icon4", "zq_cover_icon5",
			"zq_cover_icon6", "zq_cover_icon7", "zq_cover_icon8",
			"zq_cover_icon9", "zq_cover_icon10", "zq_cover_icon11",
			"zq_cover_icon12" };

	private CoverAdapter dapter;
	private GridView gridview;
	private ArrayList<Integer> coverImgDate = new ArrayList<Integer>();
	private LinearLayout tipLy; // 操作提示
	/**
	 * Stays -1 until a cover is chosen, and saveData refuses to save while it is still -1.
	 */
	private int coverIndex = -1; // 封面图片下标
	/**
	 * Grid position drawn with the highlight ring; the adapter writes it, and it only follows taps
	 * in the grid.
	 */
	private int index = -1;
	private int orders = 0;

	static final String KEY_FIRST_USE = "KEY_FIRST_USE";
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_scene_layout);
		initView();
		// Defaults to 0 when the caller passes no "orders" extra.
		orders = getIntent().getIntExtra("orders", 0);
	}

	private void initView() {
		((RelativeLayout) findViewById(R.id.click_Ly)).setOnClickListener(this);
		((ImageView) findViewById(R.id.del_tip)).setOnClickListener(this);
		tipLy = (LinearLayout) findViewById(R.id.tip_ly);
		selectImg = (ImageView) findViewById(R.id.selectImg);
		sceneEditText = (EditText) findViewById(R.id.scene_name_edit);
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.saveBtn)).setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		for (int i = 0; i < icons.length; i++) {
			// Drawable ids are resolved by name in array order, so grid positions match icons and
			// iconSmall one for one.
			coverImgDate.add(SystemUtil.getDrawableId(icons[i]));
		}
		dapter = new CoverAdapter(EditSceneActivity.this, coverImgDate);
		gridview.setAdapter(dapter);
		gridview.setSelector(new ColorDrawable(0));
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	public class CoverAdapter extends BaseAdapter {
		private ArrayList<Integer> imgDate;
		private Context context;
		private CustomeImageView gridBg, gridCricle;

		public CoverAdapter(Context context) {
			this.context = context;
		}

		public CoverAdapter(Context context, ArrayList<Integer> imgDate) {
			this.context = context;
			this.imgDate = imgDate;
		}

		@Override
		public int getCount() {
			return imgDate.size();
		}

		@Override
		public Object getItem(int position) {
			return imgDate.get(position);
		}

		public void setClickBackgroud(int position) {
			index = position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.cover_grid_item, null);
			gridBg = (CustomeImageView) view.findViewById(R.id.grid_bg);
			gridCricle = (CustomeImageView) view
					.findViewById(R.id.grid_bg_cricle);
			gridBg.setImageResource(imgDate.get(position), imgDate.get(position));
			// Only the tapped position shows the ring; every other item is set invisible
			// explicitly.
			if (position == index) {
				gridCricle.setVisibility(View.VISIBLE);
			} else {
				gridCricle.setVisibility((View.INVISIBLE));
			}
			return view;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap in the grid sets the saved cover straight away, and the activity stays open
			// until Save is pressed.
			coverIndex = position;
			dapter.setClickBackgroud(position);
			dapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.del_tip:
			hideTip();
			break;
		case R.id.saveBtn:
			saveData();
			break;
		case R.id.click_Ly:
			Intent intent = new Intent(EditSceneActivity.this,
					CoverActivity.class);
			// Passes the current choice on so CoverActivity can mark it; a value of -1 matches no
			// position and marks nothing.
			intent.putExtra("COVER_INDEX", coverIndex);
			startActivityForResult(intent, 10);
			break;
		}
	}

	private void saveData() {
		final String name = sceneEditText.getText().toString();
		// If this check fails, the method returns without showing a message of its own.
		Boolean vaild = Constant.checkDeviceName(this, name);
		if (!vaild) {
			return;
		}
		if (!name.equals("") && coverIndex != -1) {
			final Scene scene = new Scene();
			List<Scene> scenes = SceneManager.getInstance(EditSceneActivity.this).getScenes();
			for (Scene sc : scenes) {
				String tmpName = sc.getName();
				// Built-in scenes store a resource name, so that name is turned into its displayed
				// text before comparing, and the typed name is checked against what the user sees.
				if (tmpName.contains("ixdelor_")) {
					tmpName = SystemUtil.getStringByName(EditSceneActivity.this, tmpName);
				}
				// Case-sensitive match against the text as typed; a clash clears the field and
				// stops the save.
				if (tmpName.equals(sceneEditText.getText().toString())) {
					sceneEditText.setText("");
					Toast.makeText(getApplicationContext(), R.string.rename,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Leading and trailing spaces are dropped only from the stored name.
			scene.setName(sceneEditText.getText().toString().trim());
			scene.setIcon(iconSmall[coverIndex]);
			scene.setOrders(orders);
			// The handler's result list is not used, and only the error decides the outcome; both
			// outcomes go through runOnUiThread because toasts and finish touch the UI from the
			// callback.
			SceneManager.getInstance(EditSceneActivity.this).addScene(scene, new DataModifyHandler<List<Scene>>() {
						@Override
						public void onResult(final List<Scene> t, Exception e) {
							// A save error is shown to the user on the UI thread, and the screen stays open.
							if (e != null) {
								final String errorText = e.toString();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												errorText, Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											R.string.save_successful,
											Toast.LENGTH_SHORT).show();
									// Result code 1 is the only result this screen sets, since the
									// back button closes without one.
									EditSceneActivity.this.setResult(1);
									EditSceneActivity.this.finish();
								}
							});
						}
					});
		} else {
			// The name is checked before the cover, so when both are missing only the name prompt
			// shows.
			if (name.equals("")) {
				Toast.makeText(getApplicationContext(),
						R.string.edit_scene_name, Toast.LENGTH_SHORT).show();
			} else if (coverIndex == -1) {
				Toast.makeText(getApplicationContext(),
						R.string.select_scene_cover, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void hideTip() {
		// sp is never assigned in this activity
		if (sp != null) {
			sp.edit().putBoolean(KEY_FIRST_USE, false).commit();
		}
		tipLy.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a tap on a cover in CoverActivity supplies data, while its back button returns none
		// and leaves the current choice as it was. The request code is not checked here.
		if (data != null) {
			coverIndex = data.getIntExtra("COVER_INDEX", -1);
			// Shows the chosen cover through icons, which follows the same order as
			// CoverActivity's grid.
			selectImg.setImageResource(SystemUtil
					.getDrawableId(icons[coverIndex]));
		}
	}
}
