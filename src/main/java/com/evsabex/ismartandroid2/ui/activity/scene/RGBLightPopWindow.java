/*
 * Shows a full-width color picker popup for one light device and sends each chosen color and
 * brightness to that device as the user interacts. A touch on the color wheel image samples one
 * pixel into pixelColor. The click, long-press and move handlers then copy that pixel into the
 * shared red, green and blue fields, and the seek bar supplies brightness. Each change goes out at
 * once through iDevice, whose concrete type (RGBLight or RGBYWLightControl) decides the call and
 * the brightness scale. After the popup closes, callers read the last sent color with getsetColor
 * and an encoded command string with getActionData, both built from the same shared fields.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.ScrollViewForLight;

public class RGBLightPopWindow extends PopupWindow{
	private Context context = null;
	private String actionData = "";
	/**
	 * Holds the RGB value of the last command built here. It is white after the white swatch is
	 * picked and Color.rgb of the shared components otherwise.
	 */
	private int setColor = Color.WHITE;
	/**
	 * Holds the raw seek bar progress, not yet scaled. It starts at 50 and init applies it to the
	 * seek bar.
	 */
	private int brightPerc = 50;
	private int red = 255;
	private int blue = 255;
	private int green = 255;
	private int white = 255;
	/**
	 * Holds the wheel pixel sampled by the most recent touch. 0 means the touch was outside the
	 * bitmap or on a pixel whose RGB sum is 0, and it blocks click and long-press handling.
	 */
	private int pixelColor;
	private SeekBar rgbSeekBar;
	private ImageView colorPickerCircle, colorPickerWhite;
	private ImageView lightCurrentColor;
	private Button confirm;
	private View popLayout;
	private Device deviceInfo;
	private IDevice iDevice;
	private ScrollViewForLight  scrollView;
	/**
	 * Is true from a long press on the wheel until the finger lifts or leaves the color area.
	 * While it is true, move events send colors live.
	 */
	private boolean isLongClick;
	/**
	 * Runs init before sizing so the views and iDevice exist. The popup then takes the full
	 * display width, wraps its content height, and gets a transparent background and focus so it
	 * can take input.
	 */
	public RGBLightPopWindow(Context context, Device deviceInfo) {
		super(context);
		this.context = context;
		this.deviceInfo = deviceInfo;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popLayout = inflater.inflate(R.layout.scene_rgb_pop, null);
		this.setContentView(popLayout);
		init();
		@SuppressWarnings("deprecation")
		WindowManager windowManager = ((Activity) context).getWindowManager();
		@SuppressWarnings("deprecation")
		int width = windowManager.getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int height = windowManager.getDefaultDisplay().getHeight();
		this.setWidth(width);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setAnimationStyle(R.style.popuStyle);
		this.setFocusable(true);
		this.update();
	}


	/**
	 * Looks up the child views and wires the listeners. It then builds iDevice from the device
	 * record and the address of the gateway RoomManager finds for the device id, passing a null
	 * address when no gateway is found.
	 */
	private void init() {
		scrollView = (ScrollViewForLight)popLayout.findViewById(R.id.scrollView);
		colorPickerCircle = (ImageView)popLayout.findViewById(R.id.colorPickerCircle);
		colorPickerWhite = (ImageView)popLayout.findViewById(R.id.colorPickerWhite);
		lightCurrentColor = (ImageView)popLayout.findViewById(R.id.lightCurrentColor);
		rgbSeekBar = (SeekBar)popLayout.findViewById(R.id.seekBar);
		confirm = (Button)popLayout.findViewById(R.id.confirm);
		
		colorPickerCircle.setOnClickListener(onClickListener);
		colorPickerCircle.setOnTouchListener(onTouchListener);
		colorPickerCircle.setOnLongClickListener(onLongClickListener);
		colorPickerWhite.setOnClickListener(onClickListener);
		colorPickerWhite.setOnTouchListener(onTouchListener);
		rgbSeekBar.setOnSeekBarChangeListener(osbcl);
		// The listener is attached first, so if this progress change fires onProgressChanged, it
		// runs while iDevice is still null. In that case no command is sent and only the preview
		// and setColor update.
		rgbSeekBar.setProgress(brightPerc);
		confirm.setOnClickListener(onClickListener);
		
		Device p =  RoomManager.getInstance(context).searchGatewayByDeviceId(deviceInfo.getId());
		String gatewayAddr = p != null ? p.getAddr() : null;
		iDevice = DeviceFactory.buildDevice(this.deviceInfo, gatewayAddr);
	}


	/**
	 * Each progress change resends the current color at the new brightness.
	 */
	private SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			InteractionUtils.vibrator(context.getApplicationContext());
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			InteractionUtils.vibrator(context.getApplicationContext());
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			GLog.d("coco", "progress " + progress);
			brightPerc = progress;
			// RGBLight gets progress plus 11, so progress 50 sends 61. RGBYWLightControl gets
			// progress rescaled to 0–100 against the bar's max, so 50 of max 200 gives 25, and its
			// last two arguments are always 0 here. The other handlers and getActionData use the
			// same mapping.
			if(iDevice instanceof RGBLight){
				((RGBLight)iDevice).setColor(red, green, blue, progress+11);
			}else if(iDevice instanceof RGBYWLightControl){
				int bright = 100 * brightPerc / rgbSeekBar.getMax();
				((RGBYWLightControl)iDevice).setColor(red, green, blue, bright, 0, 0);
			}
			// The preview shows pixelColor, the last sampled wheel pixel, not the stored RGB
			// fields.
			lightCurrentColor.setBackgroundColor(pixelColor);
			setColor = Color.rgb(red, green, blue);
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.colorPickerCircle:
				GLog.d("coco", "onclick pixelColor " + pixelColor);
				// onTouchListener set pixelColor for this same touch and returned false, so the
				// click still reaches this listener. 0 means nothing pickable was under the
				// finger.
				if (0 == pixelColor) {
					return;
				}
				InteractionUtils.vibrator(context.getApplicationContext());
				red = Color.red(pixelColor);
				green = Color.green(pixelColor);
				blue = Color.blue(pixelColor);
				white = 0;
				brightPerc = rgbSeekBar.getProgress();
				if(iDevice instanceof RGBLight){
					((RGBLight)iDevice).setColor(red, green, blue, rgbSeekBar.getProgress()+11);
				}else if(iDevice instanceof RGBYWLightControl){
					int bright = 100 * brightPerc / rgbSeekBar.getMax();
					((RGBYWLightControl)iDevice).setColor(red, green, blue, bright, 0, 0);
				}
				lightCurrentColor.setBackgroundColor(pixelColor);
				setColor = Color.rgb(red, green, blue);
				break;
			case R.id.colorPickerWhite:
				// isFastDoubleFired drops repeated taps that come in quick succession.
				if (InteractionUtils.isFastDoubleFired()) {
            		return;
            	}
				red = 255;
				green = 255;
				blue = 255;
				white = 255;
				brightPerc = rgbSeekBar.getProgress();
				// For RGBLight this call passes components 0, 0, 0 with the brightness. The fields
				// just set to 255 are what getActionData and the RGBYW path use.
				if(iDevice instanceof RGBLight){
					((RGBLight)iDevice).setColor(0, 0, 0, rgbSeekBar.getProgress()+11);
				}else if(iDevice instanceof RGBYWLightControl){
					int bright = 100 * brightPerc / rgbSeekBar.getMax();
					((RGBYWLightControl)iDevice).setColor(red, green, blue, bright, 0, 0);
				}
				lightCurrentColor.setBackgroundColor(Color.WHITE);
				setColor = Color.WHITE;
				InteractionUtils.vibrator(context.getApplicationContext());
				break;
			case R.id.confirm:
				// Sends the current fields once more with the bar's final progress before closing,
				// so setColor and getActionData match the last command.
				brightPerc = rgbSeekBar.getProgress();
				if(iDevice instanceof RGBLight){
					((RGBLight)iDevice).setColor(red, green, blue, brightPerc+11);
				}else if(iDevice instanceof RGBYWLightControl){
					int bright = 100 * brightPerc / rgbSeekBar.getMax();
					((RGBYWLightControl)iDevice).setColor(red, green, blue, bright, 0, 0);
				}
				setColor = Color.rgb(red, green, blue);

				dismiss();

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Returns false in every branch, so the view's own click and long-press detection still runs
	 * after this listener samples pixelColor.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (v.getId()) {
			case R.id.colorPickerCircle:
				Bitmap bitmap;
				int x, y;
				// Takes touch coordinates relative to the view and uses them directly as bitmap
				// pixel indices. A point outside the bitmap's bounds clears pixelColor and ends
				// any long-press drag.
				x = (int) event.getX();
				y = (int) event.getY();
				ImageView iv = (ImageView) v;
				BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
				bitmap = drawable.getBitmap();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if (x < 0 || y < 0 || x >= width || y >= height) {
					pixelColor = 0;
					isLongClick = false;
					scrollView.setIsTouch(!isLongClick);
					return false;
				}
				pixelColor = bitmap.getPixel(x, y);
				// Treats pixels with zero red, green and blue, such as fully transparent or black
				// ones, like an out-of-bounds touch.
				int pixelG = Color.red(pixelColor) + Color.green(pixelColor) + Color.blue(pixelColor);
				if (pixelG <= 0) {
					pixelColor = 0;
					isLongClick = false;
					scrollView.setIsTouch(!isLongClick);
					return false;
				}
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					GLog.d("tag", "action down");
					break;

				case MotionEvent.ACTION_MOVE:
					// Moves send colors only after onLongClickListener has set isLongClick. The
					// fast-fire check throttles how often a dragged color goes out.
					if (isLongClick) {
						if (InteractionUtils.isFastDoubleFired()) {
		            		return false;
		            	}
						red = Color.red(pixelColor);
						green = Color.green(pixelColor);
						blue = Color.blue(pixelColor);
						white = 0;
						brightPerc = rgbSeekBar.getProgress();
						if(iDevice instanceof RGBLight){
							((RGBLight)iDevice).setColor(red, green, blue, brightPerc+11);
						}else if(iDevice instanceof RGBYWLightControl){
							int bright = 100 * brightPerc / rgbSeekBar.getMax();
							((RGBYWLightControl)iDevice).setColor(red, green, blue, bright, 0, 0);
						}
						lightCurrentColor.setBackgroundColor(pixelColor);
						setColor = Color.rgb(red, green, blue);
					}  
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling ends the drag and passes true back to the scroll view.
					isLongClick = false;
					scrollView.setIsTouch(!isLongClick);
					break;
				}
				break;
			default:
				break;
			}
			
			return false;
		}
	};
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.colorPickerCircle:
				// A long press with no sampled color is not consumed, so normal handling takes
				// over.
				if (0 == pixelColor) {
					return false;
				}
				isLongClick = true;
				// The scroll view receives false for the whole drag. onTouch resets it on release
				// or when the finger leaves the color area.
				scrollView.setIsTouch(!isLongClick);
				InteractionUtils.vibrator(context.getApplicationContext());
				return true;
			}
			
			return false;
		}
	};
	
	/**
	 * Returns setColor, the RGB value of the last command built from the shared fields.
	 */
	public int getsetColor() { 
		return setColor;
	}
	
	/**
	 * Encodes the command for the current fields into a string, using the same brightness mapping
	 * as sending. If iDevice is neither supported type, it returns the previous actionData
	 * unchanged.
	 */
	public String getActionData(){
		if(iDevice instanceof RGBLight){
			actionData = ConvertUtils.boxAddrByteArrayToString(RGBLight.calcData(red, green, blue, brightPerc + 11));
		}else if(iDevice instanceof RGBYWLightControl){
			int bright = 100 * brightPerc / rgbSeekBar.getMax();
			actionData = ConvertUtils.boxAddrByteArrayToString(RGBYWLightControl.calcData(red, green, blue, bright, 0, 0));
		}
		return actionData;
	}

	/**
	 * 显示popWindow
	 * 
	 * @param offset
	 *            距屏幕底部向上偏移的距离
	 */
	public void show(int offset) {
		this.showAtLocation(popLayout, Gravity.BOTTOM, 0, -offset);
	}
}
