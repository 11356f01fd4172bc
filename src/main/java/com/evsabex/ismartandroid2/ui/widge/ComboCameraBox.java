/*
 * Builds a camera drop-down that keeps two texts apart: a title set through setContents(String)
 * and a second TextView, zq_camera_message, that shows the chosen item's "name". An optional
 * background drawable is read from the ComboCameraBox styled attributes before the
 * combo_camera_box layout is inflated, and is applied to the comboLin row. Taps on the arrow or
 * either container build a PopupWindow around the item ListView on first use and then toggle it
 * through the open flag. Choosing a row updates the chosen-item text, forwards the click to the
 * listener and closes the popup.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.List;
import java.util.Map;

/**
 * 下拉的自定义combox
 * 
 * 
 */
public class ComboCameraBox extends LinearLayout {

	private LinearLayout layout_main;
	private RelativeLayout layout_combo;
	private TextView text;
	private ImageView iv_arrow;
	private ListView list;
	private Animation anim_up;
	private Animation anim_down;
	private Context mContext;
	private PopupWindow popupWindow;
	/**
	 * True when the next toggle should show the popup; initPopUpWindow sets it true after creating
	 * the window so the first tap opens the list.
	 */
	private boolean open = false;

	/**
	 * Null when the layout gives no value at attribute index 0 or when the one-argument
	 * constructor is used, in which case the row keeps its layout background.
	 */
	private Drawable backDrawable;
	private List<Map<String, String>> maps;
	private listItemClickListenerCamera itemClickListener;
	/**
	 * Holds the chosen item's "name", separate from the title text set through
	 * setContents(String).
	 */
	private TextView choosedText;

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	public ComboCameraBox(Context context) {
		super(context);
		init(context);
	}

	public ComboCameraBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ComboCameraBox);
		// 背景需在init之前读取，init中才能使用
		backDrawable = typedArray.getDrawable(0);
		// Recycling returns the TypedArray to the system; backDrawable has already been read and
		// stays usable.
		typedArray.recycle();
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout_main = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.combo_camera_box, null);
		layout_main.setLayoutParams(params);

		addView(layout_main);

		// 绑定控件
		LinearLayout layout = (LinearLayout) layout_main
				.findViewById(R.id.comboLin);
		// Applies the XML-supplied background to the comboLin row and logs whether one was
		// present.
		if (backDrawable != null) {
			GLog.v("LZP", "backDrawable != null");
			layout.setBackgroundDrawable(backDrawable);
		} else {
			GLog.v("LZP", "backDrawable == null");
		}
		iv_arrow = (ImageView) layout_main.findViewById(R.id.arrow);
		text = (TextView) layout_main.findViewById(R.id.comboName);
		layout_combo = (RelativeLayout) layout_main
				.findViewById(R.id.comboRel);
		choosedText = (TextView) layout_main
				.findViewById(R.id.zq_camera_message);

		list = new ListView(context);
		list.setBackgroundColor(0xffffffff);
		layout.setOnClickListener(clickListener);
		layout_combo.setOnClickListener(clickListener);
		iv_arrow.setOnClickListener(clickListener);

		// 展开和隐藏动画
		initAnim();

		// list item点击处理事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Only a "name" value updates the chosen-item text; a map with just a "room" value
				// still appears in the list but picking it leaves the shown choice unchanged.
				if (maps.get(position).get("name") != null) {
					choosedText.setText(maps.get(position).get("name"));
				}

				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
				// 收起listView的弹出窗口
				popDismiss();
				// Keeps the next tap on the show branch even when popDismiss found the popup
				// already hidden.
				open = true;
			}
		});
	}

	/**
	 * 设置标题文字
	 * 
	 * @param contents
	 */
	public void setContents(String contents) {
		// Sets only the title text; it does not touch the list or the chosen-item text.
		text.setText(contents);
	}

	/**
	 * list视图的数据绑定提供方法
	 * 
	 * @param maps
	 * @param selectId
	 */
	public void setContents(List<Map<String, String>> maps, int selectId) {
		this.maps = maps;
		// An out-of-range selectId such as -1 leaves the chosen-item text as it was, while the
		// adapter is still rebuilt from maps.
		if (selectId >= 0 && selectId < maps.size()) {

			if (maps.get(selectId).get("name") != null) {
				choosedText.setText(maps.get(selectId).get("name"));
			}

		}
		SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(mContext,
				R.layout.combo_box_item, maps);
		list.setAdapter(adapter);
	}

	/**
	 * 页面监听事件提供方法
	 * 
	 * @param itemClickListener
	 */
	public void setItemClickListener(
			listItemClickListenerCamera itemClickListener) {

		this.itemClickListener = itemClickListener;

	}

	/**
	 * list的item实现需要自定义的接口
	 * 
	 * 
	 */
	public static interface listItemClickListenerCamera {

		void onItemClick(AdapterView<?> parent, View view, int position, long id);

	}

	/**
	 * listview item数据填充的适配 实现被listView调用的getView方法
	 * 
	 * 
	 */
	private class SpinnerArrayAdapter extends ArrayAdapter<Map<String, String>> {

		private LayoutInflater mInflater;

		private int mResource;

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param resource
		 * @param source
		 */
		public SpinnerArrayAdapter(Context context, int resource,
				List<Map<String, String>> source) {
			super(context, resource, source);
			mResource = resource;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		/**
		 * listView填数据重写
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView keeps its previous text unless the map has a "name" or "room"
			// value.
			View view;
			if (convertView == null) {
				view = mInflater.inflate(mResource, parent, false);
			} else {
				view = convertView;
			}
			TextView text = (TextView) view
					.findViewById(R.id.name);
			if (maps.get(position).get("name") != null) {
				text.setText(maps.get(position).get("name"));
			} else if (maps.get(position).get("room") != null) {
				String room = maps.get(position).get("room");
				// A room value containing "ixdelor_" is looked up as a string resource name and
				// replaced by its localized text.
				if (room.contains("ixdelor_")) {
					room = SystemUtil.getStringByName(mContext, room);
				}
				text.setText(room);
			}
			return view;
		}

	}

	/**
	 * 包装控件上下箭头动画，属于工具类性质
	 */
	private void initAnim() {
		// setFillAfter holds each rotation's last frame so the arrow stays pointing up or down
		// after the animation ends.
		anim_up = AnimationUtils.loadAnimation(mContext, R.anim.rotate_in);
		LinearInterpolator lir = new LinearInterpolator();
		anim_up.setInterpolator(lir);
		anim_up.setFillAfter(true);

		anim_down = AnimationUtils.loadAnimation(mContext, R.anim.rotate_out);
		anim_down.setInterpolator(lir);
		anim_down.setFillAfter(true);
	}

	/**
	 * 组合下拉框的监听事件
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The three handled IDs all build the popup if needed and then toggle it; any other ID
			// does nothing.
			switch (view.getId()) {
			case R.id.arrow:
				initPopUpWindow();
				operatePop();
				break;
			case R.id.comboRel:
			case R.id.comboLin:
				initPopUpWindow();
				operatePop();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 控制下拉数据窗口的窗口展现
	 */
	private void initPopUpWindow() {
		// Built once; width is taken from comboRel at the first tap and height is four
		// combo_box_item_height rows, e.g. 4 × 50px = 200px.
		if (popupWindow == null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(list, params);
			int height=(int)getResources().getDimension(R.dimen.combo_box_item_height);
			popupWindow = new PopupWindow(layout,
					layout_combo.getWidth(),height*4, true);
			popupWindow.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.rounded_corners_pop));
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);

			// Fires on any dismissal, so an outside tap or back key also turns the arrow down and
			// readies the flag for reopening.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					startDownAnim();
					open = true;
				}
			});
			open = true;
		}
	}

	/**
	 * 根据bool变量控制窗口展现的动效
	 */
	private void operatePop() {
		// Flag true shows the list and clears the flag; flag false hides it and sets the flag.
		if (open) {
			showPop();
			open = false;
		} else {
			popDismiss();
			open = true;
		}
	}

	/**
	 * 下拉弹出框的消失
	 */
	private void popDismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			startDownAnim();
			popupWindow.dismiss();
		}
	}

	/**
	 * 下拉弹出窗口的出现效果实现
	 */
	private void showPop() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			startUpAnim();

			int[] location = new int[2];
			// The popup is anchored at comboRel's top-left screen position, so it opens over the
			// box.
			layout_combo.getLocationOnScreen(location);
			popupWindow.showAtLocation(layout_combo, Gravity.NO_GRAVITY,
					location[0], location[1]);
		}
	}

	/**
	 * 开启箭头向上的动画效果，属于工具类
	 */
	private void startUpAnim() {
		// Clearing first cancels any rotation still running before the up rotation starts and the
		// up arrow drawable is set.
		iv_arrow.clearAnimation();
		iv_arrow.startAnimation(anim_up);
		iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_up);
	}

	/**
	 * 箭头向下效果的动画实现
	 */
	private void startDownAnim() {
		iv_arrow.clearAnimation();
		iv_arrow.startAnimation(anim_down);
		iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_down);
	}
}
