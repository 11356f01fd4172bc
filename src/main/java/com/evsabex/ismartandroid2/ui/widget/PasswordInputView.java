/*
 * Draws a bordered row of PASSWORD_LENGTH cells with a dot for each typed character. The text
 * itself is never drawn, because onDraw does not call the base class. Input is numeric and hidden
 * as a password.
 */
package com.evsabex.ismartandroid2.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * PIN box: a row of PASSWORD_LENGTH cells with a dot for each typed digit instead of the text.
 */
public class PasswordInputView extends EditText {

	private static final int PASSWORD_LENGTH = 6;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PasswordInputView(Context context) {
		super(context);
		init();
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The length filter keeps the text to PASSWORD_LENGTH characters, so every dot has a cell.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// With the cursor hidden and the text not drawn, the dots are the only sign of input.
		setCursorVisible(false);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.GRAY);
		dotPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For example, a 300 px wide box gives 50 px cells, with dividers drawn at 50, 100, 150,
		// 200 and 250.
		float cell = width / (float) PASSWORD_LENGTH;
		canvas.drawRect(1, 1, width - 1, height - 1, borderPaint);
		for (int i = 1; i < PASSWORD_LENGTH; i++) {
			canvas.drawLine(cell * i, 0, cell * i, height, borderPaint);
		}
		int typed = getText().length();
		for (int i = 0; i < typed; i++) {
			// Dot i is centred in cell i, with a radius of one sixth of the smaller of the cell's
			// width and height. A 50 by 60 cell therefore gets a dot of radius about 8.3.
			canvas.drawCircle(cell * i + cell / 2, height / 2f, Math.min(cell, height) / 6f, dotPaint);
		}
	}
}
