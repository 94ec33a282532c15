/*
 * Paints the chart frame: a centred period title, dashed horizontal grid lines with km labels at
 * the middle and top of the Y range, and day labels under the columns. The scale fields it reads
 * (maxValue, margins, unitY, plot size) come from BaseRender and must be set by attach and measure
 * before draw. The label array and title come only from the second constructor; the no-argument
 * one sets the paints and nothing else.
 */
package com.valrario.bike.component.view.chart.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.valrario.bike.R;

public class AxisRender extends BaseRender {
	private Paint gridPaint;
    private Paint labelPaint;
    private String[] dayLabels;
    private String title;

	public AxisRender() {
		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Style.FILL);
		gridPaint.setAlpha(125);
		gridPaint.setColor(Color.RED);
		gridPaint.setStrokeWidth(2);
		
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setStrokeCap(Cap.ROUND);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextSize(20);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setStrokeWidth(3);
	}

	/**
	 * itemCount follows the label count, so it decides both the column spacing in measure and
	 * which labels draw.
	 */
	public AxisRender(float minX, float maxX, float minY, float maxY, String[] labels, String title) {
		super(minX, maxX, minY, maxY);
		this.itemCount = labels.length;
		this.title = title;
		
		this.dayLabels = labels;

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setColor(Color.GRAY);
		// Alpha is set after the colour because setColor replaces the alpha as well.
		gridPaint.setAlpha(125);
		gridPaint.setStrokeWidth(1);
		// Dashes are 20 pixels on and 20 off, with a phase of 1.
		float[] values = new float[]{20, 20, 20, 20};
		DashPathEffect dashPathEffect = new DashPathEffect(values, 1);
	    gridPaint.setPathEffect(dashPathEffect);
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setStrokeCap(Cap.ROUND);
		labelPaint.setColor(Color.rgb(102, 102, 102));
		labelPaint.setStrokeWidth(6);
		
		// maxValue is 110% of maxY, cut to a multiple of 10 and raised by 10: maxY 47 gives 51,
		// then 50, then 60, and maxY 0 gives 10.
		maxValue = (int) (maxY * 1.1);
		int remainder = maxValue % 10;
		maxValue -= remainder;
		maxValue += 10;
	}

	@Override
	public void draw(Canvas canvas, Paint ignoredPaint,
			int clipX, int clipY, int clipWidth, int clipHeight) {
		// Title
		float textSize = context.getResources().getDimension(R.dimen.bike_chart_text_size);
		labelPaint.setTextSize(textSize);
		float endX = plotWidth + marginLeft;
		Rect bounds = new Rect();
		labelPaint.getTextBounds(title, 0, title.length(), bounds);
		labelPaint.setColor(selected ? Color.RED : Color.rgb(102, 102, 102));
		// The title is centred between titleOffsetX and the plot's right edge, and vertically in
		// the top margin; it turns red while selected.
		float x = (titleOffsetX + endX) / 2 - bounds.width() / 2;
		float y = marginTop / 2 + bounds.height() / 2;
		canvas.drawText(title, x, y, labelPaint);
		
		// y axis: km
		Path path = new Path();
		labelPaint.setColor(Color.rgb(102, 102, 102));
	    // With the default gridCount of 2, i is 0 for the baseline, 1 for the middle and 2 for the
	    // top, since valueToY places step i that many unitY above the plot bottom.
	    for (int i = 0; i <= gridCount; i++) {
			if (i == 0) {
				// The baseline gets no line or label here.
				gridPaint.setAlpha(125);
	    	} else if (i == 1) {
			    // Horizontal line
				path.moveTo(marginLeft, valueToY(i));
				path.lineTo(endX, valueToY(i));
				gridPaint.setAlpha(80);
        		canvas.drawPath(path, gridPaint);
        		
        		Rect rect = new Rect();
    			// Integer halving: maxValue 60 gives 30km.
    			String leftLabel = String.valueOf(maxValue / 2 + "km");
    			labelPaint.getTextBounds(leftLabel, 0, leftLabel.length(), rect);
    			labelPaint.setColor(Color.rgb(204, 204, 204));
    			// Labels are centred horizontally in the left margin and vertically on their line.
    			float xPos = marginLeft / 2 - rect.width() / 2;
				float yPos = valueToY(i);
				
        		canvas.drawText(leftLabel, xPos, yPos + rect.height() / 2, labelPaint);
			} else {
				Rect rect = new Rect();
    			String leftLabel = String.valueOf(maxValue + "km");
    			labelPaint.getTextBounds(leftLabel, 0, leftLabel.length(), rect);
    			labelPaint.setColor(Color.rgb(204, 204, 204));
    			float xPos = marginLeft / 2 - rect.width() / 2;
				float yPos = valueToY(i) + 0;
				
        		canvas.drawText(leftLabel, xPos, yPos + rect.height() / 2, labelPaint);

        		gridPaint.setAlpha(125);
        		// The top line uses the same dashed paint as the middle one, but at alpha 125
        		// instead of 80.
        		canvas.drawLine(marginLeft, 0 + valueToY(i), endX, 0 + valueToY(i), gridPaint);
			}
		}

        // X axis labels
        labelPaint.setColor(Color.rgb(102, 102, 102));
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        if (itemCount > 7) {
        	drawLabel(canvas, 0);
            drawLabel(canvas, itemCount - 1);
            // Long periods draw the first and last labels, then each label that is interval steps
            // after the one following the last drawn; with 30 items interval is round(31/4) - 1 =
            // 7, giving indices 0, 7, 15, 23 and 29.
            int interval = Math.round((itemCount + 1) / 4f) - 1;
            int startIndex = 0;
        	for (int i = 1; i < itemCount - 1; i++) {
        		if (i - startIndex == interval) {
        			drawLabel(canvas, i);
        			startIndex = i + 1;
        		}
        	}
        } else {
        	for (int i = 0; i < itemCount; i++) {
        		drawLabel(canvas, i);
        	}
        }
	}
	
	/**
	 * Centres the label of column i on that column's X and vertically in the bottom margin below
	 * the plot; i must be a valid index into dayLabels.
	 */
	private void drawLabel(Canvas canvas, int i) {
		float yPos = plotHeight + marginTop;
		float xPos = indexToX(i);
		Rect rect = new Rect();
	    String label = dayLabels[i];
		labelPaint.getTextBounds(label, 0, label.length(), rect);
		canvas.drawText(label, xPos - rect.width() / 2, yPos + marginBottom / 2 + rect.height() / 2, labelPaint);
	}
}
