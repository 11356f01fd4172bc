/*
 * Pages a list of room fragments in a ViewPager and also acts as that pager's page-change
 * listener. onPageSelected records the current index. When scrolling settles, the adapter sets the
 * application's current room and tells the settled fragment it was selected; when dragging starts,
 * it tells that fragment it was deselected. Page titles come from a separate room list given
 * through setRooms, which is matched to the fragments by index. Both titles and the idle handling
 * read that list without a null check, so it must be set before either runs. Every event is passed
 * on to an optional OnExtraPageChangeListener.
 */
package com.evsabex.ismartandroid2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.room.LivingRoomFragment;

import java.util.List;

public class HomeFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	private List<LivingRoomFragment> roomFragments;

	/**
	 * Starts at 0 and changes only in onPageSelected, so the scroll-state handling acts on the
	 * last page the pager reported as selected.
	 */
	private int currentPageIndex = 0;
	private OnExtraPageChangeListener onExtraPageChangeListener;
	/**
	 * Matched to roomFragments by position: room i belongs to fragment i.
	 */
	private List<Room> rooms;
	private iSmartApplication isapp;
	private FragmentManager fragmentManager;

	public HomeFragmentAdapter(FragmentManager fm, List<LivingRoomFragment> fragments, iSmartApplication isapp) {
		super(fm);
		this.fragmentManager = fm;
		this.roomFragments = fragments;
		this.isapp = isapp;
	}

	@Override
	public int getCount() {
		return roomFragments.size();
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void onPageSelected(int position) {
		GLog.d("HomeFragmentAdapter", "onPageSelected:" + position);
		// Stored before the listener is called, so the SCROLL_STATE_IDLE event that follows finds
		// the new page here.
		this.currentPageIndex = position;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// An index past the room list, for example index 3 with 3 rooms, returns at once. That
			// also skips forwarding this state change to the extra listener below.
			if (currentPageIndex >= rooms.size()) {
				return;
			}
			isapp.setCurrentRoom(rooms.get(currentPageIndex));

			// Only a fragment that is attached gets onFragmentSelected.
			if (roomFragments.get(currentPageIndex).isAdded()) {
				roomFragments.get(currentPageIndex).onFragmentSelected();
			}

		} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {

			// Deselects the page being left as a drag begins; whichever page is current when
			// scrolling settles is selected again by the idle branch.
			roomFragments.get(currentPageIndex).onFragmentDeSelected();
		}
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		LivingRoomFragment fragment = (LivingRoomFragment) object;
		// A fragment still in the list keeps its place. A fragment removed from the list through
		// setFragments reports POSITION_NONE, so the pager drops its page after
		// notifyDataSetChanged.
		return roomFragments.contains(fragment) ? POSITION_UNCHANGED : POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions beyond the room list are clamped to the last room. For example, with 3 rooms,
		// position 5 reads index 2.
		int index = position >= rooms.size() ? rooms.size() - 1 : position;
		String name = rooms.get(index).getName();
		// Names with the "ixdelor_" prefix are resource names and are turned into localized text.
		return name.startsWith("ixdelor_") ? SystemUtil.getStringByName(isapp, name) : name;
	}

	public void setFragments(List<LivingRoomFragment> fragments) {
		this.roomFragments = fragments;
	}

	public void setRooms(List<Room> rooms) {
		this.rooms = rooms;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// With no fragments this returns null rather than a Fragment.
		if (roomFragments == null || roomFragments.size() == 0) {
			return null;
		}
		return roomFragments.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		super.destroyItem(container, position, object);
	}

	public interface OnExtraPageChangeListener {
		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onExtraPageSelected(int position);

		public void onExtraPageScrollStateChanged(int state);
	}

}
