/*
 * Shows a four-page swipeable introduction and, from a button on the last page, records in the
 * CONFIG preferences that it has been seen before opening MainActivity. init builds all four page
 * views up front from one layout and hands them to a PagerAdapter that reuses those same objects.
 * It also attaches a page listener that switches four indicator images. The indicator fields are
 * filled by init and read by the listener, so init must run before any page change.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;

public class StartingPageActivity extends Activity{
	private ViewPager mViewPager;
	private	ImageView mPage1,mPage2,mPage3,mPage4;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_page_layout);
		init();
	}
	
	protected void onDestroy(){
		super.onDestroy();
		mViewPager=null;
		mPage1=null;
		mPage2=null;
		mPage3=null;
		mPage4=null;
	}

	private void init(){
		mPage1=(ImageView) findViewById(R.id.page1);
		mPage2=(ImageView) findViewById(R.id.page2);
		mPage3=(ImageView) findViewById(R.id.page3);
		mPage4=(ImageView) findViewById(R.id.page4);
		LayoutInflater li = LayoutInflater.from(this);
		// All four pages inflate the same layout and differ only in what the last one shows, which
		// is set below.
		View view1 = li.inflate(R.layout.start_page_1, null);
		View view2 = li.inflate(R.layout.start_page_1, null);
		View view3 = li.inflate(R.layout.start_page_1, null);
		View view4 = li.inflate(R.layout.start_page_1, null);
		
		TextView startText1=(TextView) view1.findViewById(R.id.startText);
		TextView startText2=(TextView) view2.findViewById(R.id.startText);
		TextView startText3=(TextView) view3.findViewById(R.id.startText);
		TextView startText4=(TextView) view4.findViewById(R.id.startText);
		Button button=(Button) view4.findViewById(R.id.startBtn);
		// Only the fourth page swaps its text for the start button, so the button is reachable
		// only after swiping to the end.
		startText4.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
				Editor et = sp.edit();
				// FIRST is stored as false under CONFIG. commit writes synchronously, so the value
				// is on disk before MainActivity is started.
				et.putBoolean("FIRST", false);
				et.commit();
				Intent intent=new Intent(StartingPageActivity.this,MainActivity.class);
				startActivity(intent);
				// finish takes the intro off the back stack, so Back from MainActivity does not
				// return here.
				finish();
			}
		});
		
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			// instantiateItem returns the page view itself as its key, so a page matches its key
			// only by identity.
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Removing the view only detaches it from the pager. It stays in views and is added
			// again by instantiateItem when the user swipes back.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new StartPageOnPageChangeListener());
	}
	
	public class StartPageOnPageChangeListener implements OnPageChangeListener {

		/**
		 * 当前页面被滑动时调用
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * 滑动后的某页面
		 */
		@Override
		public void onPageSelected(int position) {
			// The selected page's indicator becomes focused and its immediate neighbours revert to
			// press. For example, selecting position 2 sets mPage3 focused and mPage2 and mPage4
			// press. Indicators further away are left as they were.
			switch(position){
			case 0:
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_focused));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
				break;
			case 1:
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_focused));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
				break;
			case 2:
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_focused));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
				mPage4.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
				
				break;
			case 3:
				mPage4.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_focused));
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.zq_start_press));
				break;
			}
			
		}
	}
	
}
