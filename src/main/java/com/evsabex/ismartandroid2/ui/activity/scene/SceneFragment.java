/*
 * Lists the stored scenes in a drag-sortable list and keeps that list in step with SceneManager.
 * Every refresh path reloads the shared item list in place and then notifies the adapter: the
 * scene-change broadcast, both EventBus events, and a successful return from the scene editor. The
 * edit button opens the scene editor with the order number a new scene should take. The drag
 * controller limits where a drag can start.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.DragSortController;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.evsabex.ismartandroid2.ui.widge.StatusButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends Fragment implements View.OnClickListener {
	private List<Scene> dragGridViewItems = new ArrayList<Scene>();
	private SceneListAdapter mAdapter;
	private DragSortListView dgv;
	private StatusButton editButton;

	/**
	 * Stores position in the argument bundle, so it is kept when the fragment is recreated.
	 */
	static public SceneFragment instantiation(int position) {
		SceneFragment f = new SceneFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scene_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		GLog.d("", "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		dgv = (DragSortListView) view.findViewById(R.id.views);
		editButton = (StatusButton) view.findViewById(R.id.editBtn);
		editButton.setOnClickListener(this);
		init();
		// Registers after init, so mAdapter exists before any broadcast can call
		// notifyDataSetChanged.
		getActivity().registerReceiver(receiver, new IntentFilter("com.ixdelor.ui.scenechange"));
		// Paired with the unregister in onDestroyView, so a recreated view subscribes again.
		EventBus.getDefault().register(this);
		GLog.d("", "onViewCreated end");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		// Swallows only the "Receiver not registered" case, so onDestroyView still completes when
		// registration never happened. Any other IllegalArgumentException is rethrown.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Hides the fragment's view whenever its menu is not visible. Before the view exists, only
		// the superclass call runs.
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one passed in onClick, and result code 1 is required before
		// reloading.
		if (requestCode == 1 && resultCode == 1) {
			loadData();
			mAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// Runs loadData before the adapter is built, so the adapter starts with the current
		// scenes. The same controller serves as both float view manager and touch listener, and
		// the adapter handles drops.
		loadData();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mAdapter = new SceneListAdapter(getActivity(), dragGridViewItems, dm.widthPixels);
		dgv.setAdapter(mAdapter);
		DragController controller = new DragController(dgv, mAdapter);
		dgv.setFloatViewManager(controller);
		dgv.setOnTouchListener(controller);
		dgv.setDropListener(mAdapter);
	}

	private void loadData() {
		// Clears and refills the same list object instead of replacing it, so the list handed to
		// the adapter is the one updated. Callers follow with notifyDataSetChanged.
		dragGridViewItems.clear();

		dragGridViewItems.addAll(SceneManager.getInstance(getActivity()).getScenes());
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixdelor.ui.scenechange")) {
				loadData();
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * EventBus delivers these on the main thread because of the onEventMainThread name. Either
	 * event type triggers a full reload.
	 */
	public void onEventMainThread(List<Scene> scenes) {
		loadData();
		mAdapter.notifyDataSetChanged();
	}

	public void onEventMainThread(Scene scene) {
		loadData();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Gives the new scene the last listed scene's order plus one, so 4 gives 5, or 1 when
		// there are no scenes. It uses the last entry, not the largest order.
		List<Scene> list = SceneManager.getInstance(getActivity()).getScenes();
		Intent data = new Intent();
		if (list.size() > 0) {
			data.putExtra("orders", list.get(list.size() - 1).getOrders() + 1);
		} else {
			data.putExtra("orders", 1);
		}
		ActivityManager.gotoActivityForResult(this, "ACTIVITY_SCENE_EDIT", data, 1);
	}

	private class DragController extends DragSortController {

		private SceneListAdapter mAdapter;
		DragSortListView mDslv;

		public DragController(DragSortListView dslv, SceneListAdapter adapter) {
			super(dslv, R.id.hsv, 0, 0);
			mDslv = dslv;
			mAdapter = adapter;
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			// With a list 1080 pixels wide, a touch at x 600 returns the handle hit position. A
			// touch at x 540 or less returns -1, and no drag starts.
			int res = super.dragHandleHitPosition(ev);
			int width = mDslv.getWidth();
			int x = (int) ev.getX();
			// drag only starts from the right half of the list
			if (x > width / 2)
				return res;
			return -1;
		}

		@Override
		public View onCreateFloatView(int position) {
			// Passes null as the convert view, so the floating copy gets a freshly built row view
			// instead of a reused list row.
			return mAdapter.getView(position, null, mDslv);
		}

		/**
		 * No-op: nothing is adjusted while dragging, and nothing is released when the float view
		 * is destroyed.
		 */
		@Override
		public void onDragFloatView(View floatView, Point position, Point touch) {
		}

		@Override
		public void onDestroyFloatView(View floatView) {

		}
	}
}
