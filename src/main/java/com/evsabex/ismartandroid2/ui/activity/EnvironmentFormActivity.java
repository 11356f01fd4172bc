/*
 * Shows day, month and year charts for one environment reading, with the reading key and the title
 * taken from the launching intent's "parameter" and "name" extras. initView looks up the chart
 * fill colour for that key, sets up the three FormView widgets and wires the back button, which
 * closes the screen.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.FormDataSetting;
import com.evsabex.ismartandroid2.ui.widge.FormView;

import java.util.HashMap;
import java.util.Map;

public class EnvironmentFormActivity extends Activity implements View.OnClickListener{
    private FormView formViewDay, formViewMonth, formViewYear;
    private ImageButton backBtn;
    private String parameter;
    private String name;
    /**
     * Maps each supported reading key (pm, humidity, temperature, illumination) to its chart
     * colour; it is filled in initView before parameter is looked up in it.
     */
    private Map<String, Integer> colorMap = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.environment_form_layout);
        initView();
    }

    private void initView() {
        colorMap.put("pm", getResources().getColor(R.color.form_pm_color));
        colorMap.put("humidity", getResources().getColor(R.color.form_humidity_color));
        colorMap.put("temperature",getResources().getColor(R.color.form_temperature_color));
        colorMap.put("illumination",getResources().getColor(R.color.form_illumination_color));
        // parameter selects the fill colour from colorMap; a key other than the four put above has
        // no entry, so colorMap.get returns null for it.
        parameter = getIntent().getStringExtra("parameter");
        name = getIntent().getStringExtra("name");
        TextView nameText = (TextView) findViewById(R.id.nameText);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        formViewDay = (FormView) findViewById(R.id.form_day);
        formViewMonth = (FormView) findViewById(R.id.form_month);
        formViewYear = (FormView) findViewById(R.id.form_year);
        nameText.setText(name);
        backBtn.setOnClickListener(this);
        // The day chart gets its own setting with circle drawing turned on, while the month and
        // year charts share one second setting that only sets the fill colour.
        FormDataSetting formDataSetting=new FormDataSetting();
        formDataSetting.setDrawCircle(true);
        GLog.e("TAG","DDDDD"+colorMap.get(parameter)+parameter);
        formDataSetting.setFillColor((colorMap.get(parameter)));
        formViewDay.setFormData(formDataSetting);
        FormDataSetting formDataSetting1=new FormDataSetting();
        formDataSetting1.setFillColor((colorMap.get(parameter)));
        formViewMonth.setFormData(formDataSetting1);
        formViewYear.setFormData(formDataSetting1);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so the switch acts on that id
        // alone.
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
        }
    }
}
