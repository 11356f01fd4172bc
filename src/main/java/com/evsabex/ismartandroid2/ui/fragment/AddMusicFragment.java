/*
 * Shows a screen for adding a music action to a scene: two grids of music items, a volume seek
 * bar, a stop switch and a confirm button. Tapping a grid item stores it in musicData and
 * highlights it in that grid only, the seek bar updates volum, and the switch sets isStop and
 * clears every highlight. On confirm, saveAction builds a SceneAction for device type 63616 from
 * these values and adds it to mScene. setScene must be called before confirm, and onCreate must
 * run before onCreateView so listgrids exists when the grids are built.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.ProgressPopupWindow;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widge.laGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加音乐动作场景
 *
 */
public class AddMusicFragment extends Fragment {
    /**
     * Cached root view, so the layout is inflated and the grids are built only on the first
     * onCreateView call.
     */
    private View view;
    private SeekBar seekBar;
    private LinearLayout containLy;
    private Button button;
    /**
     * Grids in creation order; the list index equals the grid's view id minus 300, which the item
     * listener relies on.
     */
    private List<laGridView> listgrids;
    private String sceneStr;
    private Scene mScene;
    private List<MusicData> loveList;
    private List<MusicData> typeList;
    private String userName = "";
    private ProgressPopupWindow popupWindow;
    /**
     * True only between start and stop of a drag, so progress changes not made by dragging leave
     * volum and the popup alone.
     */
    private boolean isUserTouch = false;
    /**
     * Volume written into the saved data; stays 50 if the seek bar is never dragged.
     */
    private int volum = 50;
    /**
     * Last tapped item; null until a tap, in which case the saved music data is an empty string.
     */
    private MusicData musicData = null;
    /**
     * Mirrors the stop switch; when true, saveAction uses the second action and saves only the
     * user name as data.
     */
    private boolean isStop = false;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.enter_btn:
                    saveAction(musicData);
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Maps the grid's view id back to its index, e.g. id 301 gives 1, which selects
            // typeList below.
            int gridViewIndex = parent.getId() - 300;
            GLog.i("   gridViewIndex:" + gridViewIndex + "   position:" + position);
            // Highlights the tapped cell and clears the other grid so at most one cell shows; with
            // isStop on, every grid is cleared but musicData is still updated.
            for (int i = 0; i < listgrids.size(); i++) {
                ActionAdapter actionAdapter = (ActionAdapter) listgrids.get(i).getAdapter();
                if (gridViewIndex == i && !isStop) {
                    actionAdapter.setClickBackgroud(position);
                } else {
                    actionAdapter.setClickBackgroud(-1);
                }

            }

            // Adapter positions line up with these lists because each adapter holds a copy of the
            // same entries in the same order.
            if (gridViewIndex == 0) {
                musicData = loveList.get(position);
            } else {
                musicData = typeList.get(position);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!isUserTouch) {
                return;
            }
            volum = progress;
            if (popupWindow == null) {
                popupWindow = new ProgressPopupWindow(getActivity());
            }
            // SeekBar.getThumb needs API 16, so older devices use the show overload without an x
            // offset.
            if (Build.VERSION.SDK_INT >= 16) {
                Rect r = seekBar.getThumb().getBounds();
                // Thumb centre plus half its width, which is its right edge, e.g. bounds 100 to
                // 140 give 120 + 20 = 140.
                int l = r.centerX() + (r.right - r.left) / 2;
                popupWindow.show(seekBar, l, progress, 500);
            } else {
                popupWindow.show(seekBar, progress, 500);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isUserTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isUserTouch = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listgrids = new ArrayList<laGridView>();
        // Login name from the CONFIG preferences, trimmed; empty if none is stored. It is appended
        // to the saved action data.
        userName = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "").trim();

    }

    /**
     * Must be called before the confirm button is pressed, since saveAction reads mScene's id and
     * adds the action to it.
     */
    public void setScene(Scene mScene, String scene) {
        this.sceneStr = scene;
        this.mScene = mScene;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_add_music_layout,
                    container, false);

            LinearLayout choice_lin = (LinearLayout) view
                    .findViewById(R.id.choice_lin);
            choice_lin.setPadding(0, 10, 0, 0);

            choice_lin = (LinearLayout) view
                    .findViewById(R.id.choice_lin2);
            choice_lin.setPadding(0, 10, 0, 0);

            seekBar = (SeekBar) view.findViewById(R.id.seekBar);
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
            Switch sw = (Switch) view.findViewById(R.id.stopBtn);
            sw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch swo, boolean bol) {
                    isStop = bol;
                    for (int i = 0; i < listgrids.size(); i++) {
                        ActionAdapter actionAdapter = (ActionAdapter) listgrids.get(i).getAdapter();
                        actionAdapter.setClickBackgroud(-1);
                    }
                }
            });
            // containLy must be found before initData, which adds both grids to it.
            containLy = (LinearLayout) view.findViewById(R.id.ContentView);
            button = (Button) view.findViewById(R.id.enter_btn);
            button.setOnClickListener(onClickListener);
            initData();
        }
        return view;
    }

    /**
     * Builds the item lists from string arrays, using each string as both label and data. Only the
     * first two entries of music_type_1 are used, so that array needs at least two.
     */
    private void initMusicData() {
        loveList = new ArrayList<MusicData>();
        String[] datas = getResources().getStringArray(R.array.music_type_1);
        loveList.add(new MusicData(63616, R.drawable.zq_scene_music_1, datas[0], datas[0]));
        loveList.add(new MusicData(63616, R.drawable.zq_scene_music_2, datas[1], datas[1]));

        datas = getResources().getStringArray(R.array.music_type_2);
        typeList = new ArrayList<MusicData>();
        for (String data : datas) {
            typeList.add(new MusicData(63616, R.drawable.zq_scene_music_3, data, data));
        }

    }

    private void initData() {

        initMusicData();
        // Two grids are built, with ids 300 and 301; the first shows loveList and the second shows
        // typeList.
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.grid, null);
            laGridView listgrid = (laGridView) view
                    .findViewById(R.id.gridview);
            listgrid.setBackgroundColor(Color.WHITE);
            listgrid.setId(300 + i);

            // The adapter gets its own copy of the entries, so later changes to loveList or
            // typeList do not reach the grid.
            List<MusicData> list = new ArrayList<MusicData>();
            if (i == 0) {
                list.addAll(loveList);
            } else {
                list.addAll(typeList);
            }

            listgrid.setAdapter(new ActionAdapter(getActivity(), list));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            containLy.addView(listgrid, params);
            listgrids.add(listgrid);
            // A transparent selector leaves the adapter's gridBg image as the only selection cue.
            listgrids.get(i).setSelector(new ColorDrawable(0));
            listgrids.get(i).setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Fetches the actions for device type 63616. The first is used normally and the second when
     * isStop is set, so stopping needs at least two actions. If the list is null or empty, nothing
     * is saved and no toast is shown.
     */
    private void saveAction(MusicData musicData) {
        SceneAction action = new SceneAction();
        List<Action> actions = SceneManager.getInstance(getActivity()).getActionByDeviceType(63616);
        if (actions != null && actions.size() > 0) {
            Action action2 = actions.get(0);
            if (isStop) {
                action2 = actions.get(1);
            }
            action.setDevMac("");
            action.setActionId(action2.getId());
            action.setSceneId(mScene.getId());
            action.setActionName(action2.getName());
            action.setCmd(action2.getCmd());
            action.setDevType(63616);
            action.setDevVer(0);
            String datas = "";
            if (musicData != null) {
                // Joins data, volume and user name with full-width commas, e.g. data "A", volume
                // 50 and user "u" give "A，50，u".
                datas = musicData.data + "，" + volum + "，" + userName;
            }
            // In stop mode the data is the user name alone, whatever item or volume was chosen.
            action.setData(isStop ? userName : datas);
            mScene.addAction(getActivity(), action, null);
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.add_successful),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A grid entry holding an icon resource, a label, and the data string that saveAction writes
     * into the action.
     */
    public static class MusicData {
        public int type;
        public int resID;
        public String name;
        public String data;

        public MusicData(int type, int resID, String name, String data) {
            this.type = type;
            this.resID = resID;
            this.name = name;
            this.data = data;
        }
    }

    /**
     * Grid adapter that shows each item's icon and label and makes the background image visible
     * only for the cell at index.
     */
    public class ActionAdapter extends BaseAdapter {
        private Context context;
        private List<MusicData> musicDataList;
        /**
         * Highlighted position; -1 matches no cell, so no highlight is shown.
         */
        private int index = -1;

        public ActionAdapter(Context context, List<MusicData> musicDataList) {
            this.context = context;
            this.musicDataList = musicDataList;

        }

        public void setMusicData(List<MusicData> list) {
            this.musicDataList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return musicDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return musicDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the highlighted position and redraws; the fragment passes -1 to clear the grid.
         */
        public void setClickBackgroud(int positon) {
            this.index = positon;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold = null;
            // Inflates a cell and caches its child views in the tag only when no recycled view is
            // given; recycled views reuse the cached holder.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.add_action_dialog_grid, null);
                viewHold.gridBg = (ImageView) convertView.findViewById(R.id.grid_bg);
                viewHold.titleStr = (TextView) convertView.findViewById(R.id.text);
                viewHold.lightCurrentColor = (ImageView) convertView.findViewById(R.id.lightCurrentColor);
                viewHold.temperatureStr = (TextView) convertView.findViewById(R.id.temperature);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            MusicData musicData = musicDataList.get(position);
            viewHold.lightCurrentColor.setImageResource(musicData.resID);
            viewHold.titleStr.setText(musicData.name);

            // The highlight is set on every bind so a recycled cell does not keep the previous
            // cell's visibility.
            if (position == index) {
                viewHold.gridBg.setVisibility(View.VISIBLE);
            } else {
                viewHold.gridBg.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHold {
            private ImageView gridBg;
            private TextView titleStr;
            private ImageView lightCurrentColor;
            private TextView temperatureStr;
        }

    }

}
