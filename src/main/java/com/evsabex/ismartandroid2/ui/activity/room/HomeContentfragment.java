/*
 * Hosts a swipeable pager with one LivingRoomFragment page per room, topped by a title indicator,
 * and keeps it in step with RoomManager room events. onCreate registers as a RoomManager listener
 * and sets the application's modify flag, so the first onResume builds the pages from
 * RoomManager.getRooms() and restores the saved page index. Listener callbacks edit listRoom and
 * the shared static roomFragments list in place and set needRefresh; the next onResume turns that
 * into adapter and indicator refreshes. Page selection and drag events reported by the adapter
 * drive the indicator's fade animations, and setTitleAlph lets pages set its alpha directly when
 * no fade or drag is under way.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.HomeFragmentAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.CustomViewPager;
import com.evsabex.ismartandroid2.ui.widge.viewpagerindicator.TitlePageIndicator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeContentfragment extends Fragment implements
        HomeFragmentAdapter.OnExtraPageChangeListener, RoomManagerListener {
    HomeFragmentAdapter mAdapter;
    private TitlePageIndicator indicator;
    private CustomViewPager viewPager;

    private List<Room> listRoom;
    protected static final String TAG = "HomeContentfragment";
    private iSmartApplication isapp;
    /**
     * Static, so every instance of this fragment shares it, and the adapter is handed the same
     * list object; entry i belongs to listRoom entry i. It is emptied in onDestroy.
     */
    public static List<LivingRoomFragment> roomFragments = new ArrayList<LivingRoomFragment>();
    public static boolean ReadyReceiveFlag;

    /**
     * Page to show after a resume: saved from the adapter in onPause and clamped to the room count
     * in onResume.
     */
    private int currentPageIndex = 0;
    /**
     * Stores position in the argument bundle under "position"; this class never reads it back.
     */
    public static HomeContentfragment instantiation(int position) {
        HomeContentfragment contentfragment = new HomeContentfragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        contentfragment.setArguments(args);
        return contentfragment;

    }

    /**
     * Set by the room add, remove and rename callbacks, and consumed once by the next onResume.
     */
    private boolean needRefresh;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isapp = (iSmartApplication) getActivity().getApplication();
        // Paired with the removal in onDestroy, so room callbacks keep arriving while the fragment
        // is paused.
        RoomManager.getInstance(getActivity()).addRoomManagerListener(this);
        // Forces the first onResume to build the room pages.
        isapp.setRoomFragmentsModify(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GLog.v(TAG, "onViewCreated");
        indicator = (TitlePageIndicator) this.getView().findViewById(
                R.id.indicator);
        viewPager = (CustomViewPager) this.getView()
                .findViewById(R.id.pager);
        // The adapter is given the static list object itself, so pages appended or removed by the
        // callbacks below are seen by it without a new setFragments call.
        mAdapter = new HomeFragmentAdapter(getChildFragmentManager(),
                roomFragments, isapp);
        mAdapter.setOnExtraPageChangeListener(this);
        viewPager.setAdapter(mAdapter);
        // The indicator forwards page changes to the adapter, which reports them back through the
        // OnExtraPageChangeListener methods below.
        indicator.setOnPageChangeListener(mAdapter);
        indicator.setViewPager(viewPager);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView is null before onCreateView has run, so the visibility switch is only applied
        // once the view exists.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // A full rebuild happens only when the application flag says the room set changed.
        if (isapp.getRoomFragmentsModify()) {
            // Old child fragments are removed first so they do not stay attached next to the new
            // instances made by initFragments.
            for (int i = 0; i < roomFragments.size(); i++) {
                LivingRoomFragment roomFragment = roomFragments.get(i);
                this.getChildFragmentManager().beginTransaction().remove(roomFragment).commit();
            }
            listRoom = RoomManager.getInstance(getActivity()).getRooms();
            // With no rooms the method returns here, leaving the modify flag set so the rebuild is
            // tried again on the next resume.
            if (listRoom.size() == 0)
                return;
            isapp.setCurrentRoom(listRoom.get(0));
            initFragments(listRoom);
            mAdapter.setFragments(roomFragments);
            mAdapter.setRooms(listRoom);
            // Detaching and reattaching the adapter makes the pager drop its cached pages and
            // request them again from the new list.
            viewPager.setAdapter(null);
            viewPager.setAdapter(mAdapter);
            // Clamp example: index 3 saved with 2 rooms left becomes index 1.
            if (currentPageIndex >= listRoom.size())
                currentPageIndex = listRoom.size() - 1;
            isapp.setCurrentRoom(listRoom.get(currentPageIndex));
            viewPager.setCurrentItem(currentPageIndex);
            mAdapter.notifyDataSetChanged();
            isapp.setRoomFragmentsModify(false);
        }
        // Applies changes made by the listener callbacks since the last resume.
        if (needRefresh) {
            mAdapter.notifyDataSetChanged();
            needRefresh = false;
            indicator.notifyDataSetChanged();
        }
        // Covers a shrink through didRemoveRoom, which does not trigger the rebuild above.
        if (currentPageIndex >= listRoom.size() && listRoom.size() > 0) {
            currentPageIndex = listRoom.size() - 1;

            isapp.setCurrentRoom(listRoom.get(currentPageIndex));
            viewPager.setCurrentItem(currentPageIndex);

        }

        GLog.v("LZP", "Call HomeContentFragment Resume!");
    }

    /**
     * 标题栏是否可见
     */
    private boolean isTitleVisiable = true;
    /**
     * Alpha the indicator rests at after the last fade or direct set; the next fade starts from
     * it.
     */
    private float alphDefault = 1.0f;

    /**
     * 设置上端状态 如标题栏 事件
     *
     * @param visiable
     */
    public void setTitleVisiable(boolean visiable, float... curAlphDefault) {

        // With visiable true the indicator fades from alphDefault to opaque; otherwise it fades to
        // the first extra argument, or to 0 when none is given. alphDefault is set to the target
        // before the 500 ms run, so onAnimationEnd pins the view's alpha there.
        if (indicator != null) {
            if (visiable) {// 标题 由不可见到可见
                GLog.v(TAG, "alphDefault:" + alphDefault + "---->1.0F");
                AlphaAnimation alph = new AlphaAnimation(alphDefault, 1.0f);
                alphDefault = 1.0f;
                alph.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        GLog.v(TAG, "onAnimationStart");
                        // isPageScrooled stays true for the whole fade, so setTitleAlph ignores
                        // calls made during it.
                        ViewHelper.setAlpha(indicator, 1.0f);
                        isPageScrooled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isPageScrooled = false;
                        GLog.v(TAG, "onAnimationEnd:" + alphDefault);
                        ViewHelper.setAlpha(indicator, alphDefault);
                    }
                });
                alph.setDuration(500);
                alph.setFillAfter(true);
                // Any running fade is cancelled first, so two animations never act on the
                // indicator at once.
                if (indicator.getAnimation() != null) {

                    indicator.getAnimation().cancel();
                    indicator.clearAnimation();
                }
                indicator.setAnimation(alph);
                alph.startNow();

                isTitleVisiable = true;
            } else {// 标题由可见到不可见
                AlphaAnimation alph;
                // Example: alphDefault 1.0 and argument 0.4 give a fade from 1.0 to 0.4, leaving
                // alphDefault at 0.4.
                if (curAlphDefault.length > 0) {
                    GLog.v(TAG, "alphDefault:" + alphDefault + "----->"
                            + curAlphDefault[0]);
                    alph = new AlphaAnimation(alphDefault, curAlphDefault[0]);
                    alphDefault = curAlphDefault[0];
                } else {
                    GLog.v(TAG, "alphDefault:" + alphDefault + "--->0");
                    alph = new AlphaAnimation(alphDefault, 0.0f);
                    alphDefault = 0.0f;
                }
                alph.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        GLog.v(TAG, "onAnimationStart");
                        // The view alpha is reset to 1 so the animation's values are not combined
                        // with an alpha left over from setTitleAlph.
                        ViewHelper.setAlpha(indicator, 1.0f);
                        isPageScrooled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        GLog.v(TAG, "onAnimationEnd:" + alphDefault);
                        isPageScrooled = false;
                        ViewHelper.setAlpha(indicator, alphDefault);
                    }
                });

                alph.setDuration(500);
                alph.setFillAfter(true);

                if (indicator.getAnimation() != null) {
                    GLog.v(TAG, "上一次动画是否还在执行:"
                            + indicator.getAnimation().hasStarted());
                    indicator.getAnimation().cancel();
                    indicator.clearAnimation();
                }
                indicator.setAnimation(alph);
                alph.startNow();
                isTitleVisiable = false;
            }
        }

    }

    /**
     * Ignored while the title is marked visible, or during a drag or fade. Otherwise it drops any
     * animation, applies the value directly and records it as alphDefault, so the next fade starts
     * from there.
     */
    public void setTitleAlph(float alph) {
        if (isTitleVisiable || isPageScrooled) {
            GLog.v(TAG, "isTitleVisiable:" + isTitleVisiable + " isPageScrooled:"+isPageScrooled);
            return;
        }
        if (indicator != null) {
            GLog.v(TAG, "setTitleAlph:" + alph + " alphDefault:" + alphDefault);
            indicator.clearAnimation();
            ViewHelper.setAlpha(indicator, alph);
            alphDefault = alph;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved so onResume can reopen the same page. The shown room fragment is told it lost
        // selection, but only when the index is still inside the list.
        currentPageIndex = mAdapter.getCurrentPageIndex();
        if (currentPageIndex < roomFragments.size())
            roomFragments.get(
                    currentPageIndex)
                    .onFragmentDeSelected();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static list keeps a later instance from inheriting these pages.
        roomFragments.clear();
        GLog.d("sky", "HomeContentFragment onDestroy");
        RoomManager.getInstance(isapp).removeRoomManagerListener(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GLog.v("LZP", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the room page currently shown, and only if the saved index is still
        // in range.
        if (currentPageIndex < roomFragments.size())
            roomFragments.get(currentPageIndex).onActivityResult(requestCode, resultCode,
                    data);
    }

    /**
     * Replaces the static list's contents with one new LivingRoomFragment per room, in the same
     * order as rooms.
     */
    private void initFragments(List<Room> rooms) {
        roomFragments.clear();
        LivingRoomFragment roomFragment;
        for (int i = 0; i < rooms.size(); i++) {
            roomFragment = LivingRoomFragment.getInstance(this);
            roomFragment.setCurrentRoomMap(rooms.get(i));
            roomFragments.add(roomFragment);
        }
    }

    /**
     * True while the user drags the pager or while a fade runs; it blocks setTitleAlph.
     */
    private boolean isPageScrooled = false;
    @Override
    public void onExtraPageSelected(int position) {
        // A page whose ConmunicationFlag is false gets the indicator shown fully; otherwise the
        // indicator fades to that page's stored alph.
        if (!roomFragments.get(
                position
        ).ConmunicationFlag) {
            if (!isTitleVisiable) {
                setTitleVisiable(true);

            }
        } else {
            for (int i = 0; i < roomFragments.size(); i++) {
                GLog.v(TAG, "roomFragments.get(i).alph:"
                        + roomFragments.get(i).alph);
            }
            setTitleVisiable(false,
                    roomFragments.get(
                            position
                    ).alph);
        }
    }

    @Override
    public void onExtraPageScrollStateChanged(int state) {
        // Dragging sets the flag and settling clears it, so direct alpha changes resume as soon as
        // the finger lifts.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isPageScrooled = true;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            isPageScrooled = false;
        }
    }

    @Override
    public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void didAddRoomDevice(Room room, Device device) {
    }

    @Override
    public void didRemoveDevice(Room room, Device device) {
    }

    @Override
    public void didAddRoom(Room room) {
        // The new page is appended to both lists, so their indices stay aligned; it appears on the
        // next resume through needRefresh.
        listRoom.add(room);
        LivingRoomFragment roomFragment = LivingRoomFragment.getInstance(this);
        roomFragment.setCurrentRoomMap(room);
        roomFragments.add(roomFragment);
        needRefresh = true;
    }

    @Override
    public void didRemoveRoom(Room room) {

        // Rooms are matched by id, and the same index is removed from both lists.
        int location = -1;
        for (int i = 0; i < listRoom.size(); i++) {
            if (listRoom.get(i).getId() == room.getId()) {
                location = i;
                break;
            }
        }
        if (location >= 0) {
            listRoom.remove(location);
            roomFragments.remove(location);
            needRefresh = true;
        }

    }

    @Override
    public void didUpdateDevice(Room room, Device device) {
    }

    @Override
    public void didUpdateRoom(Room room) {

        // Only a name change needs the titles redrawn; the box id is copied without setting
        // needRefresh.
        for (Room tem : listRoom) {
            if (tem.getId() == room.getId()) {
                if (!tem.getName().equals(room.getName())) {
                    tem.setName(room.getName());
                    needRefresh = true;
                }
                tem.setBoxId(room.getBoxId());
            }
        }
    }

}
