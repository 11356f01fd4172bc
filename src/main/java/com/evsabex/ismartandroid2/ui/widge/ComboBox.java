/*
 * Draws a tappable selector: the combo_box layout shows the current choice in a title TextView,
 * and the choices sit in a ListView hosted by a PopupWindow built on the first tap. Taps on the
 * arrow, the comboLin row or the comboRel area build the popup if needed and then toggle it
 * through the open flag. Choosing a row writes its text to the title, forwards the click to the
 * registered listener and closes the popup. setContents installs both the adapter and the maps
 * list the row handler reads, so no row can be chosen before it runs.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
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

import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.List;
import java.util.Map;

/**
 * 下拉的自定义combox
 * 
 * 
 */
public class ComboBox extends LinearLayout {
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
	 * True means the next toggle shows the popup and false means it hides it; it starts false, but
	 * initPopUpWindow sets it true before the first toggle, so the first tap opens the list.
	 */
	private boolean open = false;

	private List<Map<String, String>> maps;
	private listItemClickListener itemClickListener;
	/**
	 * Key read for the title text, both on row choice and in setContents; list rows in getView
	 * read the fixed "name" key instead.
	 */
	private String colName = "name";

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public ComboBox(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param attrs
	 */

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    /**
     * Only affects title lookups made after the call, so set it before setContents if the initial
     * selection should use it.
     */
    public void setColName(String colName) {
        this.colName = colName;
    }

    /**
	 * 初始化UI控件
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;
		//长宽控制
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		//借用xml
		layout_main = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.combo_box, null);
		layout_main.setLayoutParams(params);

		addView(layout_main);

		// 绑定控件
		LinearLayout layout = (LinearLayout) layout_main
				.findViewById(R.id.comboLin);
		iv_arrow = (ImageView) layout_main.findViewById(R.id.arrow);
		text = (TextView) layout_main.findViewById(R.id.comboName);
		layout_combo = (RelativeLayout) layout_main
				.findViewById(R.id.comboRel);
		// The list is not part of the inflated layout; initPopUpWindow later wraps it in the
		// popup's content view, and the opaque white background hides whatever lies under the
		// popup.
		list = new ListView(context);
		list.setBackgroundColor(0xffffffff);
		// 控件绑定事件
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
				// The check and the text shown both read the colName entry.
				if (maps.get(position).get(colName) != null) {
					text.setText(maps.get(position).get(colName));
				} else if (maps.get(position).get("room") != null) {
					// Used only when the colName value is null; a row with neither key leaves the
					// title unchanged but still notifies the listener and closes the popup.
					String room = maps.get(position).get("room");
					// A room value holding "ixdelor_" is treated as a string resource name and
					// swapped for the localized text.
					if (room.contains("ixdelor_")) {
						room = SystemUtil.getStringByName(mContext, room);
					}
					text.setText(room);
				}
				
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
				// 收起listView的弹出窗口
				popDismiss();
				// popDismiss does nothing when the popup is not showing, so setting the flag here
				// keeps the next tap on the show branch either way.
				open = true;
			}
		});
	}

	/**
	 * list视图的数据绑定提供方法
	 * 
	 * @param maps
	 * @param selectId
	 */
	public void setContents(List<Map<String, String>> maps, int selectId) {
		this.maps = maps;
		// An out-of-range selectId, such as -1 or maps.size(), leaves the title as it was but
		// still installs a new adapter; maps must not be null because size() is called on it.
		if (selectId >= 0 && selectId < maps.size()) {
			if (maps.get(selectId).get(colName) != null) {
				text.setText(maps.get(selectId).get(colName));
			} else if (maps.get(selectId).get("room") != null) {
				String room = maps.get(selectId).get("room");
				if (room.contains("ixdelor_")) {
					room = SystemUtil.getStringByName(mContext, room);
				}
				text.setText(room);
			} else if (maps.get(selectId).get("type") != null) {
				// Third fallback, reached only when both colName and "room" are absent.
				text.setText(maps.get(selectId).get("type"));
			}
		}
		SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(mContext,
				R.layout.combo_box_item, maps);
		list.setAdapter(adapter);
	}

	public void setItemClickListener(listItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;

	}

	/**
	 * list的item实现需要自定义的接口
	 */
	public static interface listItemClickListener {

		void onItemClick(AdapterView<?> parent, View view, int position, long id);

	}

	/**
	 * listview item 的数据填充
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

		/**
		 * Recycled rows keep their view and only the name TextView is rewritten, so a map with
		 * none of the three keys shows whatever text the reused view held.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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
				// Here only a leading "ixdelor_" triggers the resource lookup, whereas the title
				// code matches it anywhere in the string.
				if (room.startsWith("ixdelor_")) {
					room = SystemUtil.getStringByName(mContext, room);
				}
				text.setText(room);
			} else if (maps.get(position).get("type") != null) {
				text.setText(maps.get(position).get("type"));
			}
			return view;
		}
	}

	/**
	 * 初始化箭头UI控件
	 */
	private void initAnim() {
		// Fill-after keeps the arrow at its end angle once each rotation finishes, and the linear
		// interpolator gives a constant turn speed.
		anim_up = AnimationUtils.loadAnimation(mContext, R.anim.rotate_in);
		LinearInterpolator lir = new LinearInterpolator();
		anim_up.setInterpolator(lir);
		anim_up.setFillAfter(true);

		anim_down = AnimationUtils.loadAnimation(mContext, R.anim.rotate_out);
		anim_down.setInterpolator(lir);
		anim_down.setFillAfter(true);
	}
	/**
	 * ComboBox图片监听
	 */
	OnClickListener clickListener = new OnClickListener() {

		// 针对箭头和textview来做监听处理
		@Override
		public void onClick(View view) {
			// Arrow, comboRel and comboLin taps all take the same build-then-toggle path; any
			// other view ID is ignored.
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
	 * 初始化弹出框的一些数据
	 */
	private void initPopUpWindow() {
		// The popup is built once and reused; its width is fixed to comboRel's width at the first
		// tap, so later size changes of the box do not resize it.
		if (popupWindow == null) {
			//长宽控制
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(list, params);
			// The popup is four rows tall: with a combo_box_item_height of 40px, for example, it
			// is 160px, and longer lists scroll inside it.
			int height=(int)getResources().getDimension(R.dimen.combo_box_item_height);
			popupWindow = new PopupWindow(layout,
					layout_combo.getWidth(),height*4, true);
			popupWindow.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.rounded_corners_pop));
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Every dismissal, whether by outside tap, back key or row choice, turns the
					// arrow back down and readies the flag so the next tap shows the list again.
					startDownAnim();
					open = true;
				}
			});
			open = true;
		}
	}

	/**
	 *  弹出框的打开和关闭动画实现
	 */
	private void operatePop() {
		// Trace: the first tap builds the popup with the flag true, so it shows and the flag drops
		// to false; a later tap while it is still open hides it and sets the flag back to true.
		if (open) {
			showPop();
			open = false;
		} else {
			popDismiss();
			open = true;
		}
	}

	/**
	 * 收起弹出框
	 */
	private void popDismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			startDownAnim();
			popupWindow.dismiss();
		}
	}

	/**
	 * 弹出动画的UI部分
	 */
	private void showPop() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			startUpAnim();

			int[] location = new int[2];
			layout_combo.getLocationOnScreen(location);
			// The popup's top-left corner is placed at comboRel's position on screen, so the list
			// opens over the box rather than below it.
			popupWindow.showAtLocation(layout_combo, Gravity.NO_GRAVITY,
					location[0], location[1]);
		}
	}

	/**
	 * 箭头向上动画实现
	 */
	private void startUpAnim() {
		iv_arrow.clearAnimation();
		iv_arrow.startAnimation(anim_up);
		iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_up);
	}

	/**
	 * 箭头向下动画实现
	 */
	private void startDownAnim() {
		iv_arrow.clearAnimation();
		iv_arrow.startAnimation(anim_down);
		iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_down);
	}
}
