/*
 * Shows light devices in a list with pinned section headers and lets the user tick at most six of
 * them by flipping each item's isChecked flag. setArgs must run before onCreateView, because the
 * adapter wraps that same list and the caller reads the ticks back from it. While clicks are
 * disabled, a tap only records its position and opens a yes/no dialog. The dialog's answer comes
 * back in onActivityResult, which ticks the recorded item if the user agreed and tells each
 * registered DialogInterface, passing the fragment's type.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SectionListAdapter;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class LightGroupFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Called from onActivityResult once the dialog closes. Despite its name, the argument is the
     * fragment's type, not a request code.
     */
    public static interface DialogInterface {
        public void onSure(int requestCode);
        public void onCancled(int requestCode);
    }

	/**
	 * Candidate values for type; this fragment only stores type and forwards it to listeners.
	 */
	public static final int RGBYWLight = 0;
	public static final int RGBLight = 1;
    public static final int YELLOWLight = 2;
	private List<LightGroupEditActivity.LightDeviceStatus> deviceModelList;
	private int type;
	private StandardArrayAdapter arrayAdapter;
	private SectionListAdapter sectionAdapter;
	private PinnedHeaderListView listView;
	/**
	 * Row tapped while clicks were disabled; onActivityResult ticks this item only if the user
	 * confirms.
	 */
	private int firstClick;
    /**
     * When false, a tap no longer toggles its row; it asks for confirmation first.
     */
    private boolean clickable = true;

	/**
	 * The list reference is kept as is, so flags changed here are visible to the caller through
	 * the same objects.
	 */
	public void setArgs(List<LightGroupEditActivity.LightDeviceStatus> deviceModelList,int type) {
        this.type = type;
        this.deviceModelList = deviceModelList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private List<DialogInterface> dialogInterfaceList = new ArrayList<DialogInterface>();

    public void registerInterface(DialogInterface di){
        dialogInterfaceList.add(di);
    }
    public void unregisterInterface(DialogInterface di){
        dialogInterfaceList.remove(di);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		listView = new PinnedHeaderListView(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		listView.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(R.layout.list_section, listView, false));
		// The adapter draws from this same list, so flag changes show once the section adapter is
		// refreshed.
		arrayAdapter = new StandardArrayAdapter(getActivity(), R.id.text, deviceModelList);
        sectionAdapter = new SectionListAdapter(getActivity(), getActivity().getLayoutInflater(), arrayAdapter);
		listView.setAdapter(sectionAdapter);
		listView.setOnScrollListener(sectionAdapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        if(clickable) {
            if (deviceModelList.get(position).isChecked) {
                // The tapped row's status icon is swapped directly, without a data refresh.
                deviceModelList.get(position).isChecked = false;
                ((CustomeImageView) view.findViewById(R.id.status)).setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
            } else if (getCheckedCount() < 6) {
                // Ticking is allowed only while fewer than six are ticked. With 5 ticked, the tap
                // makes 6; with 6 ticked, the next tap falls through to the dialog below.
                deviceModelList.get(position).isChecked = true;
                ((CustomeImageView) view.findViewById(R.id.status)).setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
            } else {
                // This limit notice carries only a cancel label, but it targets this fragment with
                // REQUEST_LIGHT_GROUP, so its result also arrives in onActivityResult.
                FragmentManager fragmentManager = getFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putString("replaceTip", getResources().getString(R.string.light_group_six));
                bundle.putString("cancleText", getResources().getString(R.string.yes));
                GsmartDialogFragment fragment = GsmartDialogFragment.createDialog(bundle);
                fragment.setTargetFragment(this, GsmartDialogFragment.REQUEST_LIGHT_GROUP);
                fragment.show(fragmentManager, GsmartDialogFragment.LIGHT_GROUP_TAG);
            }
            GLog.i("LightGroupFragment", "onItemClick:" + position);
        }else {
            // The tapped row is not ticked here; onActivityResult reads this position after the
            // dialog.
            firstClick = position;
            showWarnTips();
        }
	}

	/**
	 * Walks the whole list on each call, so a tap costs time in proportion to the number of
	 * devices.
	 */
	public int getCheckedCount() {
		int count = 0;
		for(LightGroupEditActivity.LightDeviceStatus model : deviceModelList) {
			if(model.isChecked) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Yes/no dialog whose answer returns through onActivityResult under REQUEST_LIGHT_GROUP.
	 */
	public void showWarnTips() {
		FragmentManager fragmentManager = getFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", getResources().getString(R.string.change_light_group));
		bundle.putString("sureText", getResources().getString(R.string.yes));
		bundle.putString("cancleText", getResources().getString(R.string.no));
		GsmartDialogFragment fragment = GsmartDialogFragment.createDialog(bundle);
		fragment.setTargetFragment(this, GsmartDialogFragment.REQUEST_LIGHT_GROUP);
		fragment.show(fragmentManager, GsmartDialogFragment.LIGHT_GROUP_TAG);
	}

	public static class StandardArrayAdapter extends ArrayAdapter<LightGroupEditActivity.LightDeviceStatus> {
		/**
		 * Same list reference that is passed to the superclass.
		 */
		public List<LightGroupEditActivity.LightDeviceStatus> items;

		public StandardArrayAdapter(Context context, int textViewResourceId,List<LightGroupEditActivity.LightDeviceStatus> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, only the recorded row is ticked and others keep their state; then each
		// listener gets onSure(type). Any other result calls onCancled(type) on each listener.
		if (requestCode == GsmartDialogFragment.REQUEST_LIGHT_GROUP) {
			if (resultCode == Activity.RESULT_OK) {
				deviceModelList.get(firstClick).isChecked = true;
                ((SectionListAdapter) listView.getAdapter()).notifiDataSetChanged();
                for(DialogInterface di : dialogInterfaceList) {
                    di.onSure(type);
                }
			} else {
                for(DialogInterface di : dialogInterfaceList) {
                    di.onCancled(type);
                }
			}
		}
	}

	public List<LightGroupEditActivity.LightDeviceStatus> getDeviceModelList() {
		return deviceModelList;
	}
	
	/**
	 * Uses listView, so it needs onCreateView to have run first.
	 */
	public void clearAllChoosedDevice() {
		for(LightGroupEditActivity.LightDeviceStatus model : deviceModelList) {
			model.isChecked = false;
		}
		((SectionListAdapter) listView.getAdapter()).notifiDataSetChanged();
	}

    /**
     * Switches between direct toggling and confirm-first taps.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
