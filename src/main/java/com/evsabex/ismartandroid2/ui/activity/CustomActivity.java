/*
 * Lets the user pick extra controls for a device and stores them through CustomManager. init loads
 * the device from the intent, records the names it already has in maps, and builds a three-page
 * ViewPager: an image grid, a number grid and a page for typing a free-text name. Grid taps toggle
 * a selection mark on items not yet stored; stored items start marked and cannot be toggled.
 * saveDataBase adds each newly selected grid item and any typed name, then opens
 * CustomDeviceActivity unless the caller set the CustomDeviceActivity extra, and closes this
 * screen.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.ir.CustomDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.ResizeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义添加页面类
 */
public class CustomActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "CustomActivity";
    /**
     * Each ItemAdapter holds a resource title, its selected state and its background drawable id;
     * list index equals grid position.
     */
    private List<ItemAdapter> imgList = new ArrayList<ItemAdapter>();//图片页面数据list数据
    private List<ItemAdapter> numList = new ArrayList<ItemAdapter>();//数字页面数据list数据
    private MyArrayAdapter imgArrayAdapter;//图片页面适配器
    private MyArrayAdapter numArrayAdapter;//数字页面数据适配器

    /**
     * Count of stored customs; zero is the only case in which saveDataBase gives new image items
     * grid positions.
     */
    private int size;//数据库中数据量

    private iSmartApplication isapp;
    /**
     * Gate for saving grid selections: set by image-grid taps and by every row rendered through
     * adapterService, cleared after each save.
     */
    private boolean isChange = false;

    /**
     * Names of the device's stored customs; only the keys matter, as a membership test.
     */
    private Map<String,String> maps = new HashMap<String,String>();
    private Device device;//初始化设备信息

    private Button addBtn;//增加按键
    private EditText addText;//添加按键的文本框
    private TextView textView;//添加页面的文本

    private ViewPager mViewPager;
    private ImageView mPage1,mPage2, mPage3;
    private LinearLayout linPageState;//圆点状态布局
    private ResizeLayout resizeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_activity);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        isapp = (iSmartApplication)getApplication();

        linPageState = (LinearLayout) findViewById(R.id.lin_page_state);
        resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
        ImageButton back_btn = (ImageButton) findViewById(R.id.backBtn);
        Button save_btn = (Button) findViewById(R.id.btn_save);
        Bundle bundle = this.getIntent().getExtras();
        // The caller must pass the Device under deviceinfo; its id keys both the lookup and every
        // saved CustomModel.
        device = (Device) bundle.getSerializable("deviceinfo");
        List<CustomModel> listcm = CustomManager.getInstance()
                .getCustomByAddress(device.getId());
        // maps must be filled before the grids are built, since each item's initial state is read
        // from it.
        initMaps(listcm);
        save_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);

        mViewPager=(ViewPager) findViewById(R.id.viewpager);   
        mPage1=(ImageView) findViewById(R.id.page1);   
        mPage2=(ImageView) findViewById(R.id.page2);   
        mPage3=(ImageView) findViewById(R.id.page3);

        LayoutInflater mLi = LayoutInflater.from(this);   
        View imgView = mLi.inflate(R.layout.custom_activity_gridview, null);   
        View numView = mLi.inflate(R.layout.custom_activity_gridview, null);   
        View addView = mLi.inflate(R.layout.custom_activity_gridview_add, null);
        
        addBtn = (Button)addView.findViewById(R.id.btn_custom);
        addText = (EditText)addView.findViewById(R.id.edit_custom);
        textView = (TextView)addView.findViewById(R.id.text_custom);
        addBtn.setOnClickListener(this);
        addText.addTextChangedListener(new TextWatcherListener(addText.getId()));

        // Page order drives the dot logic: 0 image grid, 1 number grid, 2 free-text page.
        final ArrayList<View> views = new ArrayList<View>();   
        views.add(imgView);
        views.add(numView);
        views.add(addView);   

        setImgGridView(imgView);
        setNumGridView(numView);

        // The pager keeps all three views alive; instantiateItem attaches the view and returns it
        // as its key, so isViewFromObject can compare by identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {  
            @Override  
            public boolean isViewFromObject(View view, Object object) {   
                return view == object;
            }  
      
            @Override  
            public int getCount() {   
                return views.size();  
            }  
      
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
        mViewPager.setAdapter(pagerAdapter);  
        mViewPager.setOnPageChangeListener(new PageOnPageChangeListener());   
    }  
    
    /**
     * 设置图片界面功能
     * @param view
     */
    private void setImgGridView(View view){
        GridView imgGridView = (GridView) view.findViewById(R.id.grid_view);
        String[] str = getResources().getStringArray(R.array.custom_img_array);
        ItemAdapter itemAdapter = null;
        for ( int i=0; i<str.length; i++){
            itemAdapter = new ItemAdapter();
            itemAdapter.setTitle(str[i]);
            // An item whose title is already stored starts selected.
            itemAdapter.setState(maps.get(itemAdapter.getTitle())!=null?true:false);
            try{
                // The background drawable name is the title up to and including its last
                // underscore plus bg, e.g. tv_power gives tv_bg; a title with no underscore gives
                // bg. If the lookup throws, the item's background id is left unset.
                int index = itemAdapter.getTitle().lastIndexOf("_");
                int imgId = SystemUtil.getDrawableId(itemAdapter.getTitle().substring(0, index+1) + "bg");
                itemAdapter.setBgId(imgId);
            } catch(Exception e){
                GLog.d("Tag", "Failure to get drawable id.");
            }
            imgList.add(itemAdapter);
        }
        // Both grids share the row layout and the adapterService binder.
        imgArrayAdapter = new MyArrayAdapter(getApplicationContext(), 
                R.layout.custom_activity_gridview_item, imgList, adapterService);
        imgGridView.setAdapter(imgArrayAdapter);
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {
                ItemAdapter itemAdapter = (ItemAdapter)imgList.get(position);
                // Stored items ignore taps, so they cannot be deselected here.
                if(maps.get(itemAdapter.getTitle()) == null){
                    itemAdapter.setState(itemAdapter.getState()?false:true);
                    ImageView stateImg = (ImageView)itemView.findViewById(R.id.img_state);
                    stateImg.setVisibility(itemAdapter.getState()?View.VISIBLE:View.GONE);
                    isChange = true;//图片界面发生变化
                }
            }
        });
    }

    /**
     * 设置数字界面功能
     * @param view
     */
    private void setNumGridView(View view){
        GridView numGridView = (GridView) view.findViewById(R.id.grid_view);
        String[] str = getResources().getStringArray(R.array.custom_num_array);
        ItemAdapter itemAdapter = null;
        for ( int i=0; i<str.length; i++){
            itemAdapter = new ItemAdapter();
            itemAdapter.setTitle(str[i]);
            itemAdapter.setState(maps.get(itemAdapter.getTitle())!=null?true:false);
            try{
                int index = itemAdapter.getTitle().lastIndexOf("_");
                int imgId = SystemUtil.getDrawableId(itemAdapter.getTitle().substring(0, index+1) + "bg");
                itemAdapter.setBgId(imgId);
            } catch(Exception e){
                GLog.d("Tag", "Failure to get drawable id.");
            }
            numList.add(itemAdapter);
        }
        numArrayAdapter = new MyArrayAdapter(getApplicationContext(), 
                R.layout.custom_activity_gridview_item, numList, adapterService);
        numGridView.setAdapter(numArrayAdapter);
        numGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {
                ItemAdapter itemAdapter = (ItemAdapter)numList.get(position);
                // Unlike the image grid, this does not set isChange; number-grid selections are
                // saved only when isChange is true at save time.
                if(maps.get(itemAdapter.getTitle()) == null){
                    itemAdapter.setState(itemAdapter.getState()?false:true);
                    ImageView stateImg = (ImageView)itemView.findViewById(R.id.img_state);
                    stateImg.setVisibility(itemAdapter.getState()?View.VISIBLE:View.GONE);
                }
            }
        });
    }

    /**
     * Row binder for both grids: shows the mark for selected items and the background image; the
     * zq_select mark is applied only to items not stored yet.
     */
    private ArrayAdapterService adapterService = new ArrayAdapterService() {
        @Override
        public void getView(List<ItemAdapter> list, int position, View v,
                ViewGroup arg2) {
            ItemAdapter itemAdapter = (ItemAdapter)list.get(position);
            ImageView stateImg = (ImageView)v.findViewById(R.id.img_state);
            ImageView bgImg = (ImageView)v.findViewById(R.id.img_bg);
            if (maps.get(itemAdapter.getTitle()) == null){
                stateImg.setBackgroundResource(R.drawable.zq_select);
            }
            stateImg.setVisibility(itemAdapter.getState()?View.VISIBLE:View.GONE);
            bgImg.setBackgroundResource(itemAdapter.getBgId());
            // Rendering any row sets isChange, so once a grid has been drawn the next save walks
            // both lists.
            isChange = true;//刷新条目时标记为已变化
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btn_save:
                saveDataBase();
            break;
            case R.id.btn_custom:
                // Opening the editor hides the page dots and the label (INVISIBLE keeps its
                // space), focuses the field and asks for the soft keyboard; a tap while it is open
                // does nothing.
                if(addText.getVisibility() == View.GONE){
                    addBtn.setBackgroundResource(R.drawable.zq_add_ab);
                    linPageState.setVisibility(View.GONE);
                    textView.setVisibility(View.INVISIBLE);
                    addText.setVisibility(View.VISIBLE);
                    addText.setFocusable(true);
                    addText.setFocusableInTouchMode(true);
                    addText.requestFocus();
                    InputMethodManager inManager = (InputMethodManager)addText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inManager.showSoftInput(addText, 0);
                }
                break;
            default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 把自定义的配置数据存进数据库
     */
    private void saveDataBase(){
        // Only items that are selected and not in maps are added; stored ones are skipped.
        if(isChange){
            int x1[] = {1,3,5};//页面图标名称x坐标
            int y1[] = {1,3,5,7,9,11,13,15,17,19};//页面图标名称y坐标
            int i1 = 0, i2 = 0;//页面图标和名称x、y坐标循环使用
            for(ItemAdapter itemAdapter : imgList){
                if (itemAdapter.getState() && maps.get(itemAdapter.getTitle())==null) {
                    CustomModel cModel = new CustomModel();
                    cModel.setName(itemAdapter.getTitle());
                    cModel.setDeviceId(device.getId());
                    // On first setup new image items fill a 3-column layout: x cycles through
                    // 1,3,5 via i1 and the row is y1[i2/3]. Example: items 1 to 3 get y=1 with
                    // x=1,3,5; item 4 resets i1 to 0, giving x=1 and y=y1[3/3]=3.
                    if(i1 == 3)    i1 = 0;//控制x坐标循环使用
                    if(size == 0){
                        cModel.setX(x1[i1++]);
                        cModel.setY(y1[i2++/3]);
                    }else{
                        cModel.setX(0);
                        cModel.setY(0);
                    }
                    // The tag is the title's String hash, so the same title always yields the same
                    // tag.
                    cModel.setTag(itemAdapter.getTitle().hashCode());
                    cModel.setType(0);
                    GLog.i(TAG, "add custom "+cModel.getTag());
                    CustomManager.getInstance().addCustom(cModel);
                }
            }
            for(ItemAdapter itemAdapter : numList){
                if (itemAdapter.getState() && maps.get(itemAdapter.getTitle())==null) {
                    CustomModel cModel = new CustomModel();
                    cModel.setName(itemAdapter.getTitle());
                    cModel.setDeviceId(device.getId());
                    cModel.setX(0);
                    cModel.setY(0);
                    cModel.setTag(itemAdapter.getTitle().hashCode());
                    cModel.setType(0);
                    CustomManager.getInstance().addCustom(cModel);
                }
            }
        }
        // Cleared even when no grid save ran, so a later grid save needs a fresh tap or row
        // render.
        isChange = false;//图片界面恢复原来状态，图片没有发生变化
        // The typed name is saved only if non-empty and not among the names stored when the screen
        // opened; the field, label and button are then reset.
        if(addText.getText().toString().length() > 0 && maps.get(addText.getText().toString()) == null){
            CustomModel cModel = new CustomModel();
            cModel.setName(addText.getText().toString());
            cModel.setDeviceId(device.getId());
            cModel.setX(0);
            cModel.setY(0);
            cModel.setTag(addText.getText().toString().hashCode());
            // Type 1 marks a typed name, type 0 a grid item.
            cModel.setType(1);
            CustomManager.getInstance().addCustom(cModel);
            addText.setText("");
            textView.setText("");
            addBtn.setBackgroundResource(R.drawable.zq_add_bg);
        }
        // When the CustomDeviceActivity extra is true no new CustomDeviceActivity is started;
        // either way this screen finishes.
        boolean isFromTemp = getIntent().getBooleanExtra("CustomDeviceActivity", false);
        if(!isFromTemp)
            gotoActivity(CustomDeviceActivity.class);
        finish();
    }

    /**
     * 获取数据库中自定义数据
     */
    private void initMaps(List<CustomModel> listcm){
        // size counts every stored custom, repeated names included, while maps keeps one key per
        // name.
        size = listcm.size();
        for(CustomModel cModel : listcm){
            maps.put(cModel.getName(), "name");
        }
    }

    /**
     * 页面跳转
     * @param cls
     */
    private void gotoActivity(Class<?> cls) {
        // Passes the device under the same deviceinfo key this screen reads.
        Intent intent = new Intent(this, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceinfo", device);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 自定义文本框监听类
     */
    private class TextWatcherListener implements TextWatcher {  
        private int id;  
        public TextWatcherListener(int id) {  
            this.id = id;  
        }   
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only attached to edit_custom; it mirrors the typed text onto the add button as a
            // live preview.
            if(id == R.id.edit_custom){  
                addBtn.setText(addText.getText().toString()); 
            }
        }  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
        @Override  
        public void afterTextChanged(Editable s) {  }  
    }

    /**
     * 设置页面圆点、数据的状态
     */
    public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener{  
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
  
        @Override  
        public void onPageSelected(int position) {    
            // Each case marks the selected dot zq_page_a and its neighbours zq_page_b; pages 0 and
            // 2 touch only page 2's dot, as swiping reaches them only from page 1.
            switch (position) {   
            case 0:   
                mPage1.setImageDrawable(getResources().getDrawable(R.drawable.zq_page_a));   
                mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_page_b)); 
                break;   
            case 1:   
                mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_page_a));   
                mPage1.setImageDrawable(getResources().getDrawable(R.drawable.zq_page_b)); 
                mPage3.setImageDrawable(getResources().getDrawable(R.drawable.zq_page_b));
                // Leaving the text page for the number grid collapses an open editor: the button
                // keeps its preview background only if text was typed, the dots and label return,
                // and the keyboard is hidden.
                if(addText.getVisibility() != View.GONE){
                    if(addText.getText().toString().length() <= 0)
                        addBtn.setBackgroundResource(R.drawable.zq_add_bg);
                    addText.setVisibility(View.GONE);
                    linPageState.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(addText.getWindowToken(), 0);
                }
                break;   
            case 2: 
                mPage3.setImageDrawable(getResources().getDrawable(R.drawable.zq_page_a));   
                mPage2.setImageDrawable(getResources().getDrawable(R.drawable.zq_page_b));
                break;   
            }   
        }   
    }
}
