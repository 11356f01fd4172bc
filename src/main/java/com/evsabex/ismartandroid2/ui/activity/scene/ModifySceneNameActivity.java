/*
 * Renames an existing scene passed in the "sceneData" extra. The field starts with the name as the
 * user sees it, with built-in names replaced by their localized text. Saving validates the text,
 * rejects any name that matches an existing scene ignoring case, then updates the scene through
 * SceneManager. On success the updated scene is posted on the default EventBus and the screen
 * closes; on an error a toast shows the message and the screen stays open.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.util.List;

import de.greenrobot.event.EventBus;

public class ModifySceneNameActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText;
	private Scene scene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_scene_name_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Stays null without extras, and initView reads it right away, so callers must pass
			// this extra.
			scene = (Scene) bundle.get("sceneData");
		}
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.modify_scene_name);
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		Button save = (Button) findViewById(R.id.editBtn);
		back.setOnClickListener(this);
		save.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.device_name_1);
		editText.setText(replaceName(scene.getName()));
		// Places the cursor after the last character of the prefilled name.
		editText.setSelection(editText.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.editBtn:
				saveData();
				break;
		}
	}

	private void saveData() {
		String tmp = editText.getText().toString();
		Boolean vaild = Constant.checkDeviceName(ModifySceneNameActivity.this, tmp);
		if (!vaild) {
			return;
		}
		final String newName = tmp;
		List<Scene> scenes = SceneManager.getInstance(ModifySceneNameActivity.this).getScenes();
		// The scene being renamed is in this list too, so saving its current name unchanged also
		// counts as a clash.
		for (Scene sc : scenes) {
			String tmpName = sc.getName();
			if (tmpName.contains("ixdelor_")) {
				tmpName = SystemUtil.getStringByName(ModifySceneNameActivity.this, tmpName);
			}
			// Case is ignored here, so "Home" and "home" clash.
			if (tmpName.equalsIgnoreCase(newName)) {
				editText.setText("");
				Toast.makeText(getApplicationContext(), R.string.rename,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		scene.setName(newName);
		SceneManager.getInstance(ModifySceneNameActivity.this).updateScene(scene, new DataModifyHandler<Scene>() {
			@Override
			public void onResult(final Scene scene, Exception e) {
				if (e != null) {
					final String msg = e.toString();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted on the UI thread with the scene the manager returned, so
						// subscribers receive the updated object.
						EventBus.getDefault().post(scene);
						Toast.makeText(getApplicationContext(), R.string.save_successful,
								Toast.LENGTH_SHORT).show();
						ModifySceneNameActivity.this.finish();
					}
				});
			}
		});
	}

	private String replaceName(String name) {
		// Only a name starting with "ixdelor_" is looked up, and any other name is shown as
		// stored.
		String replaceStr = name;
		// 判断是否是内置场景名
		if (name.startsWith("ixdelor_")) {
			replaceStr = SystemUtil.getStringByName(this, name);
		}
		return replaceStr;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
