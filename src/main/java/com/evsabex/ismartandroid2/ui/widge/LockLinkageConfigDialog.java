/*
 * Shows a modal list of smart-lock linkage entries at 80% of the screen width and records which
 * entry the user taps. The constructor sizes the window, then initView binds the list to a
 * LockLinkageConfigListViewAdapter in dialog mode. Tapping a row stores that entry and dismisses
 * the dialog, while the add text only dismisses it. Callers read the choice through
 * getSelectSmartLockLinkage after dismissal; it stays null when the dialog closed without a row
 * tap.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;

import java.util.List;

public class LockLinkageConfigDialog extends Dialog {

    private final String TAG = "LockLinkageConfigDialog";
    private Context context            = null;
    private View    view               = null;
    private List<SmartLockLinkageVo> smartLockLinkageVo;
    private LockLinkageConfigListViewAdapter adapter;
    private TextView     addTv;
    private ListView     listView;

    /**
     * Row picked by the user, set only by the item click listener, so null means no row was
     * chosen.
     */
    private SmartLockLinkageVo selectSmartLockLinkage;

    public LockLinkageConfigDialog(Context context, List<SmartLockLinkageVo> smartLockLinkageVo) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_lock_linkage_layout, null);
        setContentView(view);
        // Touches outside the window are ignored, so the listeners below decide when the dialog
        // closes.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams p = getWindow().getAttributes(); 
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        p.dimAmount = (float) 0.5;
        // Width comes from the default display's pixel width, so a 1080 px wide screen gives an
        // 864 px dialog. A dimAmount of 0.5 half-darkens what lies behind the dialog.
        p.width = (int) (width * 0.8); 
        getWindow().setAttributes(p);
        // The list must be stored before initView because the adapter is built from it. The
        // adapter gets the same list, so click positions index this field directly.
        this.smartLockLinkageVo = smartLockLinkageVo;
        initView();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    public SmartLockLinkageVo getSelectSmartLockLinkage(){
    	return selectSmartLockLinkage;
    }
    
    private void initView(){
		addTv =(TextView) view.findViewById(R.id.dialog_lock_linkage_add_config_tv);
		listView =(ListView) view.findViewById(R.id.dialog_lock_linkage_listview);
		adapter =new LockLinkageConfigListViewAdapter(context, smartLockLinkageVo);
		// Type 2 is the adapter's dialog mode, in which row backgrounds are cleared.
		adapter.setType(2);
		listView.setAdapter(adapter);
    	listView.setOnItemClickListener(onItemClickListener);
    	// The add text only closes the dialog and leaves any earlier selection as it was.
    	addTv.setOnClickListener(onClickListener);
    }

	private View.OnClickListener onClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dismiss();
			
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			 GLog.i(TAG, "-position="+position);
			// Position 0 is the first linkage in the shared list. The selection is stored before
			// dismiss so that it can be read once the dialog has closed.
			selectSmartLockLinkage =smartLockLinkageVo.get(position);
			dismiss();
		}

		
	};
   
}
