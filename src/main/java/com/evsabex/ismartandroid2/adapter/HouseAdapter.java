/*
 * Fills a grid with GridItem cells built from the house_setting_grid_item layout. Each cell gets a
 * square sampled bitmap, a possibly localized title, and a cover overlay that shows the item's
 * click or check state. A cell view is inflated only when the grid offers no view to reuse. The
 * child views are looked up again on every call, because no view holder is kept.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.ImageCache;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;

public class HouseAdapter extends BaseAdapter {

	/**
	 * setGridItemDate swaps this reference without notifying the grid, so the caller has to
	 * trigger the refresh.
	 */
	private ArrayList<GridItem> lstGridItem = new ArrayList<GridItem>();

	private Context context;
	/**
	 * Overwritten on every getView call, so these fields only ever point at the views of the last
	 * cell drawn.
	 */
	private ImageView gridBg;
	private TextView titleText;

	public HouseAdapter(Context context) {
		this.context = context;
	}

	public HouseAdapter(Context context, ArrayList<GridItem> itemlst) {
		this.context = context;
		this.lstGridItem = itemlst;
	}

	public void setGridItemDate(ArrayList<GridItem> itemlst) {
		this.lstGridItem = itemlst;
	}

	@Override
	public int getCount() {
		return lstGridItem.size();
	}

	@Override
	public Object getItem(int position) {
		return lstGridItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.house_setting_grid_item, null);

		}
		gridBg = (ImageView) convertView.findViewById(R.id.grid_bg);
		titleText = (TextView) convertView.findViewById(R.id.text);
		// The same dimension is used for both width and height, so every image is sampled to a
		// square of this side.
		int side = (int) context.getResources().getDimension(R.dimen.house_setting_imageview_width);

		// The path wins when it is set. Otherwise the icon int is turned into its decimal string
		// (42 becomes "42") and passed to ImageCache as if it were a path.
		if (lstGridItem.get(position).getPath() != null) {
			bitmap = ImageCache.getInstance(context.getApplicationContext()).getSampleBitmapByPath(lstGridItem.get(position).getPath(), side, side);
			gridBg.setImageBitmap(bitmap);
		} else {
			String url = "" + lstGridItem.get(position).getGridViewItemIcon();
			bitmap = ImageCache.getInstance(context.getApplicationContext()).getSampleBitmapByPath(url, side, side);
			gridBg.setImageBitmap(bitmap);
		}

		GridItem item = lstGridItem.get(position);

		String strText = item.getGridViewItemTitle();
		// The check uses contains, not startsWith, so the prefix anywhere in the title triggers
		// the resource lookup. The title must not be null.
		if (strText.contains("ixdelor_")) {
			strText = SystemUtil.getStringByName(context, strText);
		}
		titleText.setText(strText);

		ImageView gridCover = (ImageView) convertView.findViewById(R.id.grid_cover);
		// The click state wins over the check state: an item with both flags set shows the click
		// cover.
		if (item.getClickMode()) {
			gridCover.setImageResource(R.drawable.zq_scene_cover_b);
			gridCover.setVisibility(View.VISIBLE);
		} else if (item.getCheckMode()) {
			gridCover.setImageResource(R.drawable.zq_scene_cover_c);
			gridCover.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the cover's space in the layout and hides a cover left over from the
			// recycled cell's previous item.
			gridCover.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
