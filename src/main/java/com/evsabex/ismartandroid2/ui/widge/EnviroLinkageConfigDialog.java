package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.util.List;

/**
 * Dialog listing environment linkages; picking a row records it for getSelectSmartLockLinkage()
 * and closes the dialog.
 */
public class EnviroLinkageConfigDialog extends Dialog {
    private View view;
    private Context context;
    private TextView addTv;
    private ListView listView;
    private EnviroLinkageConfigListViewAdapter adapter;
    private List<EnvironmentLinkage> environLinkageVo;
    private final String TAG = "EnviroLinkageConfigDialog";

    private EnvironmentLinkage selectEnvironmentLinkage;

    public EnviroLinkageConfigDialog(Context context, List<EnvironmentLinkage> environLinkageVo) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        // Inflated with a null parent, so the layout's root layout parameters are not applied; the
        // window size is set below instead.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_envir_linkage_layout, null);

        setContentView(view);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;

        p.dimAmount = 0.5f;
        // Width is 80% of the screen width, truncated; e.g. a 1080-pixel-wide screen gives 864.
        p.width = (int) (width * 0.8);//定义宽度
        dialogWindow.setAttributes(p);
        // The list must be stored before initView(), which hands it to the adapter.
        this.environLinkageVo = environLinkageVo;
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

    /**
     * The add label's click only closes the dialog, leaving any earlier selection unchanged.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Returns null until a row has been clicked.
     */
    public EnvironmentLinkage getSelectSmartLockLinkage() {
        return selectEnvironmentLinkage;
    }

    private void initView() {
        addTv = (TextView) view.findViewById(R.id.dialog_lock_linkage_add_config_tv);
        listView = (ListView) view.findViewById(R.id.dialog_lock_linkage_listview);

        adapter = new EnviroLinkageConfigListViewAdapter(context, environLinkageVo);
        adapter.setType(2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        addTv.setOnClickListener(onClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         * <p>
         * Implementers can call getItemAtPosition(position) if they need to
         * access the data associated with the selected item.
         *
         * @param parent   The AdapterView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            GLog.i(TAG, "-position=" + position);
            // The position indexes environLinkageVo directly, so the adapter's rows must follow
            // that list's order one to one.
            selectEnvironmentLinkage = environLinkageVo.get(position);
            dismiss();
        }
    };
}
