/*
 * Shows a grid of stored colors and returns the one tapped to the calling activity. onCreate calls
 * initView, which fills two lists through loadData and then binds them to the grid through
 * ColorAdapter. The adapter reads colorObjs and colorTitles at the same position to draw each
 * swatch and its label. A tap sends the chosen color's channel values back as the result and
 * closes the activity.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.ColorObj;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ColorManager;
import com.evsabex.ismartandroid2.model.ColorModel;

import java.util.ArrayList;
import java.util.List;

public class ColorDialog extends Activity implements OnClickListener{
    private GridView gridview;
    /**
     * One ColorObj per stored ColorModel, in the order the manager returns them; the grid size and
     * click lookups both come from this list.
     */
    private ArrayList<ColorObj> colorObjs = new ArrayList<ColorObj>();
    private ArrayList<String> colorTitles = new ArrayList<String>();
	private ColorAdapter dapter;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_color_dialog);
		initView();
		
		
	}
    
    
	private void initView() {
		gridview = (GridView) findViewById(R.id.gridview);
		
		// Runs before the adapter is built so the adapter's first getCount already sees the filled
		// lists.
		loadData();
		dapter = new ColorAdapter(this);
		gridview.setAdapter(dapter);

		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击时的指示框
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements OnItemClickListener {//颜色的点击事件
		@Override
		public void onItemClick(AdapterView<?> parent,// The AdapterView where
													// the click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			
			Intent intent = new Intent();
			// The caller reads these four keys from the result Intent; the result code is 1 rather
			// than RESULT_OK.
			intent.putExtra("red", colorObjs.get(position).getRedValue());
			intent.putExtra("green", colorObjs.get(position).getGreenValue());
			intent.putExtra("blue", colorObjs.get(position).getBlueValue());
			intent.putExtra("white", colorObjs.get(position).getWhiteValue());
			ColorDialog.this.setResult(1, intent);
			ColorDialog.this.finish();
		}
	}
	
	
	private void loadData() {
		// Looks up eight string resources by name, color1 through color8, as grid labels.
		for(int i = 1; i<9; i++){
			String title = SystemUtil.getStringByName(this, "color"+Integer.toString(i));
			colorTitles.add(title);
		}
		
		List<ColorModel> colors = ColorManager.getInstance().getAllColor();
		for(int i = 0; i <colors.size();i++) {
			int reb = colors.get(i).getRed();
			int greenValue = colors.get(i).getGreen();
			int blueValue = colors.get(i).getBlue();
			int whiteValue = colors.get(i).getWhite();
			// The percentage is stored as text, so a non-numeric value throws
			// NumberFormatException and stops loading the remaining colors.
			float perc = Float.parseFloat(colors.get(i).getPerc());
			GLog.d("TAG", "reb===="+reb+"  greenValue===="+greenValue+"  blueValue===="+blueValue+"  whiteValue========="+whiteValue);
			ColorObj obj = new ColorObj(reb, greenValue, blueValue,whiteValue, perc);
			colorObjs.add(obj);
		}
	}

	@Override
	public void onClick(View v) {
		
	}

    /**
     * GridView的配置器
     */
    public class ColorAdapter extends BaseAdapter {
        private Context context;
        private ImageView lightCurrentColor;
        private TextView titleStr;
        private ImageView gridBg;

        public ColorAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return colorObjs.size();
        }

        @Override
        public Object getItem(int position) {
           // Returns the label, not the ColorObj.
           return colorTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, so the three view
			// fields only ever point at the row most recently built.
			View view = LayoutInflater.from(context).inflate(
					R.layout.add_color_dialog_grid, null);
			gridBg = (ImageView) view.findViewById(R.id.grid_bg);
			lightCurrentColor = (ImageView)view. findViewById(R.id.lightCurrentColor);
            titleStr = (TextView)view.findViewById(R.id.text);
            titleStr.setText(colorTitles.get(position));
            // Any positive white value shows the swatch as plain white and ignores red, green and
            // blue; for example (255, 0, 0, 10) draws white, while (255, 0, 0, 0) draws red.
            if(colorObjs.get(position).getWhiteValue()>0){
            	lightCurrentColor.setBackgroundColor(Color.WHITE);
            }else{
            	lightCurrentColor.setBackgroundColor(Color.rgb((colorObjs.get(position).getRedValue()),
        			 colorObjs.get(position).getGreenValue(),
        			 colorObjs.get(position).getBlueValue()));
            }
	        return view;
		}
    }
}
