/*
 * Shows a three-column grid of snapshot images stored for one device and opens a detail screen for
 * a tapped image. onCreate reads the device id from the intent, scans that device's folder under
 * external storage, keeps only files whose header decodes as an image, and hands the resulting
 * list to an inner adapter. Each list entry is a map holding just the file path under "uri". A tap
 * sends the path, the position, and the tapped cell's on-screen rectangle and size to the detail
 * activity, with the window transition animation turned off.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.SquareCenterImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摄像机快照相册
 */
public class CameraScreenshotImagesActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static final String TAG = "CameraScreenshotImagesActivity";
	private GridView gridView;
	private Context context;
	private List<Map<String, String>> images;
	private  String strDID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_camera_screenshot_images);
		// strDID must be read before initImagesList, because it is the last folder of the scanned
		// path; a missing extra joins as the text "null".
		strDID=getIntent().getStringExtra("strDID");
		
		ImageButton btnImgBack = (ImageButton) this.findViewById(R.id.backBtn);
		btnImgBack.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.camera_screen_shot_grid);
		context = this;
		
		images = new ArrayList<Map<String, String>>();
		// The list is filled before the adapter is built, and the adapter keeps this same list
		// object.
		initImagesList();
		
		ScreenshotImagesAdapter adapter = new ScreenshotImagesAdapter(images);
		
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// Columns are a third of the display width, e.g. a 1080 px wide display gives 360 px
		// columns.
		gridView.setColumnWidth(this.getWindowManager().getDefaultDisplay().getWidth()/3);  
		gridView.setOnItemClickListener(this);
		
	}
	
	private void initImagesList(){
		// Resolves to <external storage>/iSmartAndroid/Camera Screenshot/<strDID>; when that
		// folder does not exist the list stays empty.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +"iSmartAndroid"+File.separator+"Camera Screenshot"+File.separator+strDID;
		if(new File(path).exists()){
			for(File f:new File(path).listFiles()){
				Map<String, String> map = new HashMap<String, String>();
				map.put("uri", f.getPath());
				//过滤非图片文件
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds makes decodeFile read only the header without loading pixels;
				// for a file it cannot decode, outWidth and outHeight stay -1, so such files are
				// skipped.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getPath(), options);
				if(!options.mCancel && options.outWidth != -1 && options.outHeight != -1){
					images.add(map);
				}
			}
			GLog.v("LZP", "images:"+images.size());
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Serves grid cells straight from the list it is given, by position.
	 */
	private class ScreenshotImagesAdapter extends BaseAdapter{
		List<Map<String, String>> images;
		
		public ScreenshotImagesAdapter(List<Map<String, String>> images) {
			super();
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; onItemClick looks images up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			View view;
			// A new cell is inflated only when no recycled view is offered; a recycled one brings
			// its ViewHolder back through its tag.
			if(null == convertView){
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.camera_screenshot_image_item, null);
				holder.imageView = (SquareCenterImageView) view.findViewById(R.id.chooseImage);
				view.setTag(holder);
			}
			else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.imageView.setImageURI(Uri.parse(images.get(position).get("uri")));
			
			// Forces each cell to a square one third of the display wide, the same size as the
			// column width.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()/3,getWindowManager().getDefaultDisplay().getWidth()/3);   

			view.setLayoutParams(layoutParams); 
	        return view;
		}
		
		public class ViewHolder {
			SquareCenterImageView imageView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> view, View item, int pos,
			long id) {
		Intent intent = new Intent(this, SpaceImageDetailActivity.class);
		intent.putExtra("uri", images.get(pos).get("uri"));
		intent.putExtra("position", pos);
		ImageView imageView = (ImageView) item.findViewById(R.id.chooseImage);

		Rect frame = new Rect();
		// getGlobalVisibleRect fills frame with the visible part of the thumbnail in screen
		// coordinates; its left and top are sent as locationX and locationY.
		imageView.getGlobalVisibleRect(frame);
		intent.putExtra("locationX", frame.left);
		intent.putExtra("locationY", frame.top );
		GLog.i(TAG, "locationX:" +frame.left+ " locationY:"+frame.top );
		intent.putExtra("width", imageView.getWidth());
		intent.putExtra("height", imageView.getHeight());
		
		startActivity(intent);
		// Passing 0 for both animations turns off the default activity transition.
		overridePendingTransition(0, 0);	
	}

}
