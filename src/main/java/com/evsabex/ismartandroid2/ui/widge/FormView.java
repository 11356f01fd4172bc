/*
 * Draws a chart from a FormDataSetting: axis labels, two arrowed axes, dashed guide lines, a
 * filled area under the data, the data polyline and optional point circles. Nothing is drawn until
 * setFormData supplies settings, and onSizeChanged records the view size. itemHeight is set in
 * setFormData, while the plot width itemWidth is computed in drawXChart. onDraw must therefore
 * call drawXChart before the guide, area, line and circle steps that read itemWidth. The baseline
 * lies one itemHeight above the bottom edge.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.evsabex.ismartandroid2.R;

public class FormView extends View {

    private int width = 0;
    private int height = 0;

    private int itemHeight = 0;
    private int itemWidth = 0;

    private FormDataSetting formData;
    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormData(FormDataSetting formData){
        this.formData = formData;
        // This is the pixel height of one vertical division. For example, 480 / 6 gives 80.
        itemHeight = this.formData.YHeight / this.formData.YitemNum;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(formData==null)return;
        drawYChart(canvas);
        drawXChart(canvas);
        // Both arrows start at the baseline origin. The first points up to 5.5 divisions above the
        // bottom, and the second runs along the baseline to the right margin.
        drawAL(canvas, formData.marginLeft, height - (itemHeight * 5 + itemHeight / 2));
        drawAL(canvas, width - formData.marginRight, height - itemHeight);
        drawImaginaryLine(canvas);
        drawContent(canvas);
        drawLine(canvas);
        if (formData.drawCircle)
            drawCircle(canvas);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }


    private void drawYChart(Canvas canvas) {

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(18);
        p.setColor(getResources().getColor(R.color.form_text_color));

        for (int i = 0; i < formData.YChart.length; i++) {
            // Places each label roughly centered in the left margin. For example, with a 60 px
            // margin, "250" starts at 30 - 9 = 21.
            int x = formData.marginLeft / 2 - formData.YChart[i].length() * 3;
            int y = this.height - itemHeight * (1 + i);
            canvas.drawText(formData.YChart[i], x, y, p);
        }

        // The Y unit is drawn just right of the axis, half a division below the top.
        canvas.drawText(formData.Yunit, formData.marginLeft + 8, itemHeight / 2, p);

    }


    private void drawXChart(Canvas canvas) {

        int sum = formData.marginLeft + formData.marginRight;
        sum = this.width - sum;
        // Spaces the labels evenly. For example, a 1000 px view with margins of 60 and 40 gives
        // 900 / 13 = 69 px, and the stored width is 69 * 12 = 828, the span from the first label
        // to the last.
        int itemWidth = sum / formData.XChart.length;
        this.itemWidth = itemWidth * (formData.XChart.length - 1);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(18);
        p.setColor(getResources().getColor(R.color.form_text_color));
        for (int i = 0; i < formData.XChart.length; i++) {
            int x = formData.marginLeft + itemWidth * i - formData.XChart[i].length() * 2;
            int y = this.height - formData.XChartHeight;
            canvas.drawText(formData.XChart[i], x, y, p);
        }
        canvas.drawText(formData.Xunit, this.width - formData.marginRight - itemWidth / 2, this.height - (itemHeight + itemHeight / 4), p);

    }

    /**
     * Draws a 3 px line from the baseline origin to (toX, toY) and closes a triangular arrowhead
     * at its end.
     */
    private void drawAL(Canvas canvas, int toX, int toY) {

        int startX = formData.marginLeft;
        int startY = this.height - itemHeight;

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(getResources().getColor(R.color.form_text_color));
        p.setStyle(Style.STROKE);
        p.setStrokeWidth(3);

        //计算箭头角度的参数
        double radian = Math.atan(7d / 16);
        double temp = Math.sqrt(3.5 * 3.5 + 8 * 8);

        // The line's direction is turned by plus and minus the half-angle and scaled to the side
        // length. Subtracting each result from the tip gives the two back corners of the head.
        double[] vec1 = rotateVec(toX - startX, toY - startY, radian, true, temp);
        double[] vec2 = rotateVec(toX - startX, toY - startY, -radian, true, temp);

        //终点的箭头
        double topX = toX - vec1[0];
        double topY = toY - vec1[1];
        double leftX = toX - vec2[0];
        double leftY = toY - vec2[1];

        Double newtopX = new Double(topX);
        Double newtopY = new Double(topY);
        Double newleftX = new Double(leftX);
        Double newleftY = new Double(leftY);


        canvas.drawLine(startX, startY, toX, toY, p);

        Path path = new Path();
        path.moveTo(toX, toY);
        path.lineTo(newtopX.intValue(), newtopY.intValue());
        path.lineTo(newleftX.intValue(), newleftY.intValue());
        path.close();
        canvas.drawPath(path, p);


    }

    /**
     * Applies the standard 2D rotation. The result is filled only when isChLen is true, and
     * otherwise two zeros come back. A zero-length vector gives NaN, because it divides by d.
     */
    private double[] rotateVec(int px, int py, double ang,
                               boolean isChLen, double newLen) {

        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    private void drawImaginaryLine(Canvas canvas) {

        //辅助线
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Style.STROKE);
        p.setColor(getResources().getColor(R.color.form_text_color));

        Path path = new Path();
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        p.setPathEffect(effects);
        // Draws YitemNum - 2 dashed lines across the plot width, starting one division above the
        // baseline. With 6 divisions, that is 4 lines at 1 to 4 divisions up.
        for (int i = 0; i < formData.YitemNum - 2; i++) {

            int startX = formData.marginLeft;
            int startY = this.height - itemHeight * 2 - itemHeight * i;


            int toX = formData.marginLeft + itemWidth;
            int toY = startY;

            path.moveTo(startX, startY);
            path.lineTo(toX, toY);

            canvas.drawPath(path, p);
        }
    }

    private void drawContent(Canvas canvas) {
        // per_width is the pixels per x step, and per_height is the data units per pixel. For
        // example, 250 / 80 = 3.125, so a value of 500 sits 160 px above the baseline.
        float per_width = (float) itemWidth / formData.XitemNum;
        float per_height = (float) formData.YitemValue / itemHeight;

        Paint p = new Paint();


        p.setColor(formData.fillColor);
        p.setStyle(Style.FILL);
        p.setAntiAlias(true);

        Path path = new Path();
        // The area starts 1 px inside the baseline, passes through every point, drops back to the
        // baseline under the last point and closes.
        path.moveTo(formData.marginLeft + 1, this.height - itemHeight - 1);

        for (int i = 0; i < formData.content.length; i++) {
            path.lineTo(formData.marginLeft + per_width * (i), this.height - itemHeight - formData.content[i] / per_height);
        }

        path.lineTo(formData.marginLeft + per_width * (formData.content.length - 1), this.height - itemHeight - 1);

        path.close();
        canvas.drawPath(path, p);
    }


    private void drawCircle(Canvas canvas) {
        float per_width = (float) itemWidth / formData.XitemNum;
        float per_height = (float) formData.YitemValue / itemHeight;

        int radius = formData.radius;
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Style.FILL);

        Paint p1 = new Paint();
        p1.setAntiAlias(true);
        p1.setColor(getResources().getColor(R.color.form_text_color));
        p1.setStyle(Style.STROKE);
        p1.setStrokeWidth(3);

        // Starts at index 1, so the first point gets no circle. Each circle is filled white and
        // then outlined in the axis color.
        for (int i = 1; i < formData.content.length; i++) {
            float cx = formData.marginLeft + per_width * i;
            float cy = this.height - itemHeight - formData.content[i] / per_height;

            canvas.drawCircle(cx, cy, radius, p);
            canvas.drawCircle(cx, cy, radius, p1);

        }
    }

    private void drawLine(Canvas canvas) {
        float per_width = (float) itemWidth / formData.XitemNum;
        float per_height = (float) formData.YitemValue / itemHeight;


        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(getResources().getColor(R.color.form_text_color));
        p.setStyle(Style.STROKE);
        p.setStrokeWidth(3);

        Path path = new Path();
        // The polyline starts 2 px right of the axis at the first value and joins each later point
        // in order.
        path.moveTo(formData.marginLeft + 2, this.height - itemHeight - formData.content[0] / per_height);

        for (int i = 1; i < formData.content.length; i++) {
            path.lineTo(formData.marginLeft + per_width * i, this.height - itemHeight - formData.content[i] / per_height);
        }
        canvas.drawPath(path, p);
    }
}
