/*
 * Holds the layout settings and data that FormView reads to draw its chart: margins, the axis
 * height and its number of divisions, data units per division, axis labels and units, fill color,
 * point radius and the plotted values. All fields are public and every setter only assigns, so
 * nothing is checked or recomputed. FormView derives its row height from YHeight and YitemNum only
 * in setFormData, so changing either needs another setFormData call.
 */
package com.evsabex.ismartandroid2.ui.widge;

public class FormDataSetting {
    public int marginLeft = 60;
    public int marginRight = 40;

    //Y轴的设置
    public int YHeight = 480;
    /**
     * FormView divides YHeight by this number, so a value of 0 throws ArithmeticException there.
     */
    public int YitemNum = 6;

    //x轴的设置
    public int XitemNum = 24;
    /**
     * The number of data units per vertical division. With 250, a value of 500 is drawn two
     * divisions above the baseline.
     */
    public int YitemValue = 250;
    public int XChartHeight = 50;

    //绘制点的设置
    public int radius = 4;
    public boolean drawCircle = false;
    //绘制颜色的设置
    public int fillColor = 0xbf65d73e;


    /**
     * The labels are drawn from the bottom up, one division apart, with the first label on the
     * baseline.
     */
    public String[] YChart = new String[]{"0", "250", "500", "750", "1000"};
    public String[] XChart = new String[]{"0", "2", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22", "24"};
    public String Yunit = "°C";
    public String Xunit = "小时";

    /**
     * The 25 sample values give one point per hour from 0 to 24, spaced by XitemNum 24 steps.
     */
    public int[] content = new int[]{250, 300, 400, 500, 600, 200, 350, 400, 250, 300, 400, 500, 600, 200, 350, 400, 250, 300, 400, 500, 600, 200, 350, 400, 500};

    public void setHeight(int height){
        this.YHeight = height;
    }

    public void setFillColor(int color){
        this.fillColor = color;
    }

    public void setMarginLeft(int marginLeft){
        this.marginLeft = marginLeft;
    }


    public void setMarginRight(int marginRight){
        this.marginRight = marginRight;
    }


    public void setYitemNum(int num){
        this.YitemNum = num;
    }


    public void setXitemNum(int num){
        this.XitemNum = num;
    }


    public void setYitemValue(int value){
        this.YitemValue = value;
    }


    public void setXchartHeight(int height){
        this.XChartHeight = height;
    }


    public void setRadius(int radius){
        this.radius = radius;
    }


    public void setDrawCircle(boolean bol){
        this.drawCircle = bol;
    }


    public void setXunitString(String unit){
        this.Xunit = unit;
    }


    public void setYunit(String unit){
        this.Yunit = unit;
    }


    public void setContent(int[] content){
        this.content = content;
    }


    public void setYChart(String[] yChart) {
        this.YChart = yChart;
    }


    public void setXChart(String[] xChart) {
        this.XChart = xChart;
    }
}
