/*
 * Lets the user talk to VoiceManager and shows the exchange as a chat list. Typed text, a
 * recognizer result or a picked scene name all go through say(), which adds a right-hand line and
 * passes the text to voiceMsg. VoiceManager answers through the VoiceResultListener callbacks,
 * which add left-hand lines or open dialogs. mItems backs mAdapter, so every line goes through
 * addLine, which appends and then notifies. The callbacks that may arrive off the main thread post
 * their work with runOnUiThread before they touch the list or show UI.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.VoiceArrayAdapter;
import com.evsabex.ismartandroid2.adapter.VoiceItemAdapter;
import com.evsabex.ismartandroid2.interaction.AddRoomActionToSceneControl;
import com.evsabex.ismartandroid2.voice.VoiceManager;
import com.evsabex.ismartandroid2.voice.VoiceResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice control: a spoken (speech recognizer) or typed sentence goes to the voice matcher, and
 * the conversation is shown as lines on the right (user) and left (app). Opened by shaking the
 * phone (extra "showSceneButton"), it also offers the scenes to run by name. Asked to save a
 * room's state as a scene, it confirms and stores it.
 */
public class VoiceActivity extends BaseActivity implements View.OnClickListener, VoiceResultListener {
	/**
	 * Request code for the speech recognizer; onActivityResult handles only replies that carry it.
	 */
	private static final int REQUEST_SPEECH = 1;

	private VoiceManager mVoiceManager;
	/**
	 * The adapter reads this same list, so every change must be followed by notifyDataSetChanged
	 * on the UI thread.
	 */
	private List<VoiceItemAdapter> mItems = new ArrayList<VoiceItemAdapter>();
	private VoiceArrayAdapter mAdapter;
	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		((TextView) findViewById(R.id.title)).setText(R.string.voice_title);
		mInput = (EditText) findViewById(R.id.voice_input);
		// The adapter takes two row layouts and picks one per item by the item's left flag.
		mAdapter = new VoiceArrayAdapter(this, R.layout.voice_item_left, R.layout.voice_item_right, mItems);
		((ListView) findViewById(R.id.voice_list)).setAdapter(mAdapter);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.voice_send).setOnClickListener(this);
		findViewById(R.id.voice_speak).setOnClickListener(this);
		View sceneBtn = findViewById(R.id.voice_scene);
		sceneBtn.setOnClickListener(this);
		// Without the extra the default is false, so the scene button stays hidden.
		sceneBtn.setVisibility(getIntent().getBooleanExtra("showSceneButton", false) ? View.VISIBLE : View.GONE);
		mVoiceManager = new VoiceManager(this);
		// The listener is set before the first say() so that every reply reaches this screen.
		mVoiceManager.setVoiceResultListener(this);
		addLine(true, getString(R.string.voice_hello));
	}

	/**
	 * left true is an app line and false a user line; the list is refreshed after each append.
	 */
	private void addLine(boolean left, String text) {
		mItems.add(new VoiceItemAdapter(left, text));
		mAdapter.notifyDataSetChanged();
	}

	private void say(String text) {
		// Text that trims to nothing, such as "  ", is neither shown nor sent.
		if (text == null || text.trim().length() == 0) {
			return;
		}
		// The user's line is added before voiceMsg runs, so the reply lands below it.
		addLine(false, text);
		mVoiceManager.voiceMsg(text);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backBtn) {
			finish();
		} else if (id == R.id.voice_send) {
			say(mInput.getText().toString());
			// The field is cleared after each send, even when say() ignored blank text.
			mInput.setText("");
		} else if (id == R.id.voice_speak) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			try {
				startActivityForResult(intent, REQUEST_SPEECH);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.voice_no_recognizer, Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.voice_scene) {
			final List<Scene> scenes = SceneManager.getInstance(this).getScenes();
			String[] names = new String[scenes.size()];
			for (int i = 0; i < names.length; i++) {
				String name = scenes.get(i).getName();
				// Scene names with this prefix are resource names and are shown as their localized
				// string; other names are shown as saved.
				names[i] = name.startsWith("ixdelor_") ? SystemUtil.getStringByName(this, name) : name;
			}
			final String[] items = names;
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen name goes through say() like spoken text, so the matcher runs the
					// scene by its name.
					say(items[which]);
				}
			}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled recognition or one with no data is ignored.
		if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results != null && results.size() > 0) {
				// Only the first result, the recognizer's best guess, is used.
				say(results.get(0));
			}
		}
	}

	/** cmd is the address of the device the command goes to: its name is shown. */
	@Override
	public void startCommand(final String cmd, int type, int deviceType) {
		// The lookup runs on the caller's thread; if no device matches, the raw cmd is shown.
		final Device device = RoomManager.getInstance(this).searchDevice(cmd);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addLine(true, device != null ? device.getName() : cmd);
			}
		});
	}

	/**
	 * "Save the state of a room as a scene": asks first, then stores the current state of the
	 * rooms' devices as the scene's actions (an existing scene of that name is replaced).
	 */
	@Override
	public void showTipDialog(final String roomName, final String senceName, final List<Room> mList, final boolean isLegalScene) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(VoiceActivity.this)
						.setMessage(getString(isLegalScene ? R.string.voice_scene_replace : R.string.voice_scene_save, roomName, senceName))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// isLegalScene is passed on so the save can replace an existing
								// scene; Cancel closes the dialog without saving.
								new AddRoomActionToSceneControl(VoiceActivity.this).saveAction(mList, senceName, isLegalScene);
							}
						}).setNegativeButton(R.string.cancle, null).show();
			}
		});
	}

	@Override
	public void postExcuteResult(String[] params) {
		// A null result means the sentence matched nothing; a non-null result adds no line here.
		if (params == null) {
			addLine(true, getString(R.string.voice_not_understood));
		}
	}

	@Override
	public void excuteDeviceResult(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addLine(true, result);
			}
		});
	}

	/**
	 * Left empty: match and upload notices add nothing to the list.
	 */
	@Override
	public void matchResult(String world) {
	}

	@Override
	public void uploadWord(String world) {
	}

	@Override
	public void showToast(final int res) {
		// Posted to the UI thread like the other callbacks, because the caller's thread is not
		// known.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(VoiceActivity.this, res, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
