/*
 * Shows the twelve cover images in a grid and returns the one the user taps. The starting
 * selection comes from the "COVER_INDEX" extra and is drawn with an overlay. A tap records the
 * position, returns it in a "COVER_INDEX" extra with result code 10 and closes the screen, while
 * the back button closes with no result data.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;

public class CoverActivity extends Activity {
	
	private CoverAdapter dapter;
	/**
	 * Cover drawables in grid order; a returned position indexes this order, so callers must list
	 * covers in the same sequence.
	 */
	private int[] icons = { R.drawable.zq_cover_icon1, R.drawable.zq_cover_icon2,
			R.drawable.zq_cover_icon3, R.drawable.zq_cover_icon4,
			R.drawable.zq_cover_icon5, R.drawable.zq_cover_icon6,
			R.drawable.zq_cover_icon7, R.drawable.zq_cover_icon8,
			R.drawable.zq_cover_icon9, R.drawable.zq_cover_icon10,
			R.drawable.zq_cover_icon11, R.drawable.zq_cover_icon12 };
	private GridView gridview;
	private ArrayList<Integer> coverImgDate = new ArrayList<Integer>();
	/**
	 * Position drawn as selected, where -1 means none; the adapter both reads and writes this
	 * field.
	 */
	private int index = -1 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cover_layout) ;
		Bundle bunlde = getIntent().getExtras() ;
		if(bunlde != null){
			// getInt gives 0 when extras exist without this key, so in that case the first cover
			// appears selected.
			index = bunlde.getInt("COVER_INDEX");
		}
		initView();
	}

	private void initView() {
		gridview = (GridView)this.findViewById(R.id.gridview) ;
		for(int i = 0 ; i < icons.length ; i++){
			coverImgDate.add(icons[i]) ;
		}
		dapter = new CoverAdapter(CoverActivity.this, coverImgDate);
		gridview.setAdapter(dapter);
		// A transparent selector hides the grid's default press highlight, leaving the overlay as
		// the only selection mark.
		gridview.setSelector(new ColorDrawable(0));
		gridview.setOnItemClickListener(new ItemClickListener());
		ImageButton cancelBtn = (ImageButton)this.findViewById(R.id.backBtn) ;
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish() ;
			}
		});
	}
	
	public class CoverAdapter extends BaseAdapter {
		private ArrayList<Integer> imgDate;
		private Context context;
		private ImageView gridBg ;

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
			// A fresh item view is inflated on each call and convertView is not reused, so an
			// overlay from one position cannot carry over to another.
			View view = LayoutInflater.from(context).inflate(
					R.layout.cover_grid_item, null);
			gridBg = (ImageView) view.findViewById(R.id.grid_bg);
			gridBg.setBackgroundResource(imgDate.get(position));
			if (position == index) {
				gridBg.setImageResource(R.drawable.zq_scene_cover_b);
			}
			return view;
		}
	}
	

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dapter.setClickBackgroud(position);
			// 通知adapter更新槽
			dapter.notifyDataSetChanged();
			// The result intent carries the tapped position; for example, tapping the third cover
			// returns 2.
			Intent intent = new Intent() ;
			intent.putExtra("COVER_INDEX", position) ;
			setResult(10, intent) ;
			finish() ;
		}
	}
	

}
