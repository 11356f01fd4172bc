/*
 * Screen that either creates a room or edits an existing one, depending on the editMode extra. The
 * user sets the room's name, can bind it to a gateway picked from a combo box, and can choose a
 * background image. The camera (request 1) and the gallery (request 3) both feed CutPicActivity
 * (request 2), which writes its crop to temp_scale_img.jpg in the external image folder. On save,
 * checkRoomMap rejects duplicate names, RoomManager stores the room, and a custom image is renamed
 * to <name>.jpg and recorded under the preference key <name>_bg, which decodeUriAsBitmap reads to
 * show it again. onDestroy deletes any leftover crop file.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageCache;
import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ComboRoomBox;
import com.evsabex.ismartandroid2.ui.widge.ComboRoomBox.listItemClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddHouseActivity extends Activity implements OnClickListener {
	private static final String TAG = "AddHouseActivity";
	private EditText nameEdit;
	private iSmartApplication app;
	private String title;
	private TextView mainTitle;
	/**
	 * Keeps the room name exactly as passed in, while title may be replaced by its localized text;
	 * it serves as the old preference key and the old image file name in edit mode.
	 */
	private String reTitle;
	private List<GatewayInfo> boxList;
	/**
	 * Gateway id passed by the caller; in edit mode initView turns it into boxIndex.
	 */
	private int boxID;
	private ImageView imgBg;
	private ImageView imgCamera;
	private ImageView imgPhoto;
	private Uri outUri;
	private Uri inUri;
	private String path;
	private String tmpPath;
	private String img = "zq_setting_background";
	private GatewayInfo selectBox;
	private Boolean editMode = false;
	private int id;
	/**
	 * -1 means no gateway is selected; every binding step, including setBoxId and addGateway, runs
	 * only when this is 0 or more.
	 */
	private int boxIndex = -1;
	private SharedPreferences spf;
	/**
	 * Becomes true only after a crop returns RESULT_OK, and from then on the crop file replaces
	 * the saved image.
	 */
	private boolean customImage = false;
	private boolean isAssciateRoom = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.add_house_layout);
		isAssciateRoom = this.getIntent().getBooleanExtra("isAssciateRoom",
				false);
		// When the room is being associated, the extras are not read, so the fields keep their
		// defaults and the screen works in add mode.
		if (!isAssciateRoom) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				title = reTitle = bundle.getString("title");
				img = bundle.getString("img");
				boxID = bundle.getInt("boxID");
				editMode = bundle.getBoolean("editMode", false);
				id = bundle.getInt("id");
			}
		}
		// initView must run first: it sets app, loads boxList and, in edit mode, computes
		// boxIndex, which comboBoxInit uses to preselect a gateway; setBg needs the spf and path
		// it sets.
		initView();

		comboBoxInit(app);
		setBg();
	}

	private void initView() {
		app = (iSmartApplication) getApplication();
		nameEdit = (EditText) findViewById(R.id.house_name_edit);
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		boxList = RoomManager.getInstance(this).getGateways();
		imgBg = (ImageView) findViewById(R.id.img_bg);
		imgCamera = (ImageView) findViewById(R.id.img_camera);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		// Besides creating this folder, mkdir sets inUri, outUri and tmpPath, which the camera,
		// crop and preview steps all rely on.
		path = Environment.getExternalStorageDirectory().getPath()
				+ "/iSmartAndroid/image/";
		mkdir(path);

		// title is non-null only when the extras carried one, which is the case when an existing
		// room is opened.
		if (title != null) {
			mainTitle.setText(R.string.modify_house);
		}
		imgCamera.setOnClickListener(this);
		imgPhoto.setOnClickListener(this);

		((ImageButton) findViewById(R.id.backBtn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((Button) findViewById(R.id.save_Btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// This check uses the untrimmed text, so a name of only spaces gets past
						// it; the add branch trims it later.
						if (nameEdit.getText().toString().equals("")) {
							Toast.makeText(
									getApplicationContext(),
									getResources()
											.getString(R.string.add_house_tip),
									Toast.LENGTH_SHORT).show();
						} else {
							GLog.d("sky","room modify name :"+Constant.isChineseDeviceName(nameEdit.getText().toString()));
							// When the name fails this check, the save stops without changing
							// anything.
							if(!Constant.checkDeviceName(app,nameEdit.getText().toString())){
								return;
							}
							if (editMode) {
								Room modifyRoom = RoomManager.getInstance(app)
										.getRoomById(id);

								String modifyName = nameEdit.getText()
										.toString();
								String roomName = modifyRoom.getName();
								GLog.i(TAG, "roomName:" + roomName);
								// built-in room names are resource keys; compare against the displayed text
								String displayName = roomName;
								// Built-in rooms store a "ixdelor_" resource key as their name, so
								// the comparison has to use the localized text.
								if (roomName.contains("ixdelor_")) {
									displayName = SystemUtil.getStringByName(app,
											roomName);
								}
								// For example, a room stored as an ixdelor_ key and shown as its
								// localized text, saved without edits, falls to the else branch
								// and keeps its stored key as its name.
								if (!displayName.equals(modifyName)) {
									// The untrimmed text is compared here, while the add branch
									// trims it first.
									Room oldRoom = checkRoomMap(nameEdit
											.getText().toString());
									if (oldRoom != null) {
										nameEdit.setText(null);
										Toast.makeText(
												getApplicationContext(),
												getResources().getString(
														R.string.rename),
												Toast.LENGTH_SHORT).show();
										return;
									}
								} else {
									modifyName = roomName;
								}

								app.setRoomFragmentsModify(true);
								// The old image is looked up under reTitle, the name the room had
								// when the screen opened.
								File file = new File(path + reTitle + ".jpg");
								File tmpf = new File(path
										+ "temp_scale_img.jpg");
								// A new crop (customImage) becomes the room's image; without one,
								// the room's existing image, if any, is moved to the new name, so a
								// rename keeps it.
								if (file.exists() || (customImage && tmpf.exists())) {
									if (customImage && tmpf.exists()) {
										tmpf.renameTo(new File(path + modifyName
												+ ".jpg"));
									} else {
										file.renameTo(new File(path + modifyName
												+ ".jpg"));
									}

									GLog.d("", path + modifyName + ".jpg");

									// The same dimension is used for both width and height of the
									// cached bitmap.
									int size = (int) getResources()
											.getDimension(
													R.dimen.house_setting_imageview_width);
									ImageCache.getInstance(
											AddHouseActivity.this)
											.addBitmapToCache(
													path + modifyName + ".jpg",
													size, size);

									// Moves the preference entry to the new name so that
									// decodeUriAsBitmap finds the image under <newName>_bg.
									Editor ed = spf.edit();
									ed.remove(reTitle + "_bg");
									ed.putString(modifyName + "_bg", modifyName);
									ed.commit();
								}
								modifyRoom.setName(modifyName);
								// When no gateway was picked, the room keeps the box id it already
								// had.
								if (boxIndex >= 0) {
									modifyRoom.setBoxId(selectBox
											.getDeviceInfo().getId());
								}
								modifyRoom.setImg(img);
								modifyRoom
										.update(app,
												new DataModifyHandler<Room>() {

													@Override
													public void onResult(
															Room t,
															Exception e) {
														// The update result arrives in this callback; the
														// screen closes only on success, and a failure
														// leaves it open so the user can retry.
														if (e == null) {
															if (boxIndex >= 0) {
																NetworkServiceConnector
																		.getInstance()
																		.addGateway(
																				selectBox
																						.getDeviceInfo()
																						.getVer(),
																				selectBox
																						.getDeviceInfo()
																						.getAddr());
															}
															setResult(RESULT_OK);
															finish();
														} else {
															SystemUtil
																	.toast(AddHouseActivity.this,
																			R.string.save_failed,
																			Toast.LENGTH_SHORT);
														}
													}
												});

							} else {

								// Add mode trims the name before the duplicate check and uses the
								// same trimmed text for the stored name.
								Room room = checkRoomMap(nameEdit.getText()
										.toString().trim());
								if (room != null) {
									nameEdit.setText(null);
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.rename),
											Toast.LENGTH_SHORT).show();
									return;
								}

								Room _room = new Room();
								if (boxIndex >= 0) {
									_room.setBoxId(selectBox.getDeviceInfo()
											.getId());
								}
								_room.setName(nameEdit.getText().toString()
										.trim());
								_room.setImg(img);
								RoomManager.getInstance(app).addRoom(
										_room,
										new DataModifyHandler<Room>() {
											@Override
											public void onResult(Room t,
													Exception e) {
												if (e == null) {
													// The image is renamed only after the room was
													// stored. The trimmed field text is used here for
													// both the key and the file name.
													if (customImage) {
														Editor ed = spf.edit();
														ed.putString(
																nameEdit.getText()
																		.toString().trim()
																		+ "_bg",
																nameEdit.getText()
																		.toString().trim());
														ed.commit();
														File file = new File(
																tmpPath);
														file.renameTo(new File(
																path
																		+ nameEdit
																				.getText()
																				.toString().trim()
																		+ ".jpg"));
													}
													if (boxIndex >= 0) {
														NetworkServiceConnector
																.getInstance()
																.addGateway(
																		selectBox
																				.getDeviceInfo()
																				.getVer(),
																		selectBox
																				.getDeviceInfo()
																				.getAddr());
													}
													SystemUtil
															.toast(AddHouseActivity.this,
																	R.string.save_successful,
																	Toast.LENGTH_SHORT);
													setResult(RESULT_OK);
													finish();
												} else {
													SystemUtil
															.toast(AddHouseActivity.this,
																	R.string.save_failed,
																	Toast.LENGTH_SHORT);
												}
											}
										});
							}
						}
					}
				});
		// Edit mode relies on the title extra; a built-in key is replaced by its localized text
		// before it is shown for editing.
		if (editMode) {
			if (title.contains("ixdelor_")) {
				title = SystemUtil.getStringByName(app, title);
			}
			nameEdit.setText(title);
			nameEdit.setSelection(title.length());
			// If more than one gateway has this id, the last match wins; if none does, boxIndex
			// stays -1 and nothing is preselected.
			for (int i = 0; i < boxList.size(); i++) {
				if (boxID == boxList.get(i).getDeviceInfo().getId()) {
					boxIndex = i;
				}
			}
		}
	}
	
	/**
	 * Finds the first room whose display name equals name, localizing built-in "ixdelor_" keys
	 * first; returns null when no room matches.
	 */
	private Room checkRoomMap(String name) {
		 List<Room> rooms
		 = RoomManager.getInstance(app).getRooms();
		 Room room = null;
		 for (int i = 0; i < rooms.size(); i++) {
		 String oldRoom = rooms.get(i).getName();
		 GLog.v("LZP", "oldRoom:" + oldRoom);
		 // After localization the comparison is exact and case-sensitive.
		 if (oldRoom.contains("ixdelor_")) {
		 oldRoom = SystemUtil.getStringByName(this, oldRoom);
		 }
		 if (oldRoom.equals(name)) {
		 room = rooms.get(i);
		 break;
		 }
		 }
		 return room;
	}

	private void comboBoxInit(iSmartApplication app) {
		ComboRoomBox comboBox = (ComboRoomBox) findViewById(R.id.comboBox);

		// ==== if go to add room ,hide bind box ;
		if (isAssciateRoom) {
			((LinearLayout) findViewById(R.id.bind_box_layout))
					.setVisibility(View.GONE);
		}

		// One map per gateway, in boxList order, so a combo position is also an index into
		// boxList.
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		for (GatewayInfo box : boxList) {
			mapList.add(box.getDeviceInfo().getModelMap());
		}
		comboBox.setContents(mapList, boxIndex);
		comboBox.setItemClickListener(new listItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				selectBox = boxList.get(position);
				boxIndex = position;
			}
		});
		// Restores the gateway preselected in edit mode, so saving without touching the combo
		// keeps the binding.
		if (boxIndex >= 0) {
			selectBox = boxList.get(boxIndex);
		}
	}

	private void setBg() {
		// The drawable named by img is shown first; a saved or cropped bitmap, when one exists,
		// replaces it below.
		imgBg.setImageResource(SystemUtil.getDrawableId(img));
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		// The minimum height is 80% of the screen width; for example, a 1080 px wide screen gives
		// 864 px.
		int bgHeight = (int) (metric.widthPixels * 0.8);
		imgBg.setMinimumHeight(bgHeight);
		imgBg.setMinimumWidth(metric.widthPixels);

		Bitmap bm = decodeUriAsBitmap();
		if (bm != null) {
			imgBg.setImageBitmap(bm);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GLog.i(TAG, "onStart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// In edit mode a custom crop has already been renamed away, so this removes only a crop
		// that was never saved.
		File file = new File(path + "temp_scale_img.jpg");
		if (file.exists()) {
			file.delete();
		}

		nameEdit = null;
		app = null;
		mainTitle = null;
		imgBg = null;
		imgCamera = null;
		imgPhoto = null;
		spf = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result writes to the inUri set in onClick, so it goes straight to cropping.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			startImgResize();
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// The gallery returns a content URI that replaces the file URI before cropping.
			inUri = data.getData();
			startImgResize();
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			customImage = true;
			File f = new File(outUri.getPath());
			// Every crop reuses the same path, so its cache entry is removed before the bitmap is
			// read again.
			LruCacheManager.getInstance(app).remove(f.getAbsolutePath());
			imgBg.setImageBitmap(LruCacheManager.getInstance(app).get(
					f.getAbsolutePath()));
		}

	}

	private void startImgResize() {
		Intent intent = new Intent();
		intent.setClass(this, CutPicActivity.class);
		// CutPicActivity reads the image from inUri and writes the crop to outUri, which is
		// temp_scale_img.jpg.
		intent.putExtra("inUri", inUri);
		intent.putExtra("outUri", outUri);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_camera:
			// The camera always writes to the same temp_camera.jpg and overwrites the last shot.
			inUri = Uri.fromFile(new File(path + "temp_camera.jpg"));
			startCamera(inUri);
			break;
		case R.id.img_photo:
			selectImg();
			break;
		}
	}

	public void selectImg() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 3);
	}

	private void startCamera(Uri imgURIinCamera) {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgURIinCamera);
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
		startActivityForResult(cameraIntent, 1);
	}

	private Bitmap decodeUriAsBitmap() {
		Bitmap bitmap = null;
		Uri uri;
		// In add mode reTitle is null, so the key becomes "null_bg"; the reTitle check below stops
		// that key from being used.
		String ph = spf.getString(reTitle + "_bg", null);
		if (customImage == false) {
			if (ph != null && reTitle != null) {
				uri = Uri.parse("file://" + path + ph + ".jpg");
			} else {
				return null;
			}
		} else {
			// After a crop, the preview shows the temp crop file instead of the saved image.
			uri = Uri.fromFile(new File(tmpPath));
		}

		try {
			// A file that is missing returns null through the catch; data that cannot be decoded
			// makes decodeStream return null, and setBg checks for both.
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private boolean mkdir(String path) {
		// Apart from creating the folder, this sets the shared inUri, outUri and tmpPath. It
		// returns true only when it newly creates temp_camera.jpg, and false when that file
		// already exists, when creation fails, or when the folder cannot be made.
		File file = new File(path + "temp_camera.jpg");
		File scale_img = new File(path + "temp_scale_img.jpg");
		outUri = Uri.fromFile(scale_img);
		inUri = Uri.fromFile(file);
		tmpPath = path + "temp_scale_img.jpg";

		if (!file.getParentFile().exists()) {
			if (file.getParentFile().mkdirs()) {
				File nomedia = new File(path + ".nomedia");
				if (!nomedia.exists()) {
					nomedia.mkdir();
				}
			} else {
				return false;
			}
		}

		try {
			// temp_scale_img.jpg is created in advance so that outUri points at an existing file.
			if (!scale_img.exists()) {
				scale_img.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (file.exists()) {
			return false;
		}

		try {
			if (file.createNewFile()) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

}
