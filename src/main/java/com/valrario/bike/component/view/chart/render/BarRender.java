/*
 * Draws one rounded vertical bar per label from its value, using the scale shared through
 * BaseRender. maxValue is rounded the same way as in AxisRender, so both renders built from the
 * same maxY get the same top value.
 */
package com.valrario.bike.component.view.chart.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.valrario.bike.R;

public class BarRender extends BaseRender {
	private String[] labels;
	private int[] values;
	private Paint barPaint;

	public BarRender(float minX, float maxX,
					 float minY, float maxY, String[] labels, int[] values) {
		super(minX, maxX, minY, maxY);
		this.itemCount = labels.length;
		// gridCount here only changes unitY, while bars are sized through valueToHeight.
		this.gridCount = values.length;
		this.labels = labels;
		this.values = values;
		
		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Style.STROKE);
		barPaint.setColor(Color.RED);
		barPaint.setStrokeJoin(Join.ROUND);
		barPaint.setStrokeCap(Cap.ROUND);
		barPaint.setStrokeWidth(50);
		
		maxValue = (int) (maxY * 1.1);
		int remainder = maxValue % 10;
		maxValue -= remainder;
		maxValue += 10;
	}

	@Override
	public void draw(Canvas canvas, Paint ignoredPaint,
			int x, int y, int width, int height) throws InterruptedException {
		float columnWidth = context.getResources().getDimension(R.dimen.bike_chart_column_width);
		if (itemCount > 7) {
			// With more than 7 items the bars are a third as wide.
			columnWidth /= 3;
		}
		barPaint.setColor(selected ? Color.rgb(244, 79, 69) : Color.rgb(221, 221, 221));
		barPaint.setStrokeWidth(columnWidth);
        // values must have at least as many entries as labels.
        for (int i = 0; i < labels.length; i++) {
			float xPos = indexToX(i);
			float barHeight = valueToHeight(values[i]);
        	if (barHeight > 0) {
    			barPaint.setStyle(Style.STROKE);
    			Path path = new Path();
    			path.moveTo(xPos, plotHeight - barHeight + marginTop);
    			// A round cap reaches half a stroke width past each end, so ending the path half a
    			// width above bottomY puts the bar's rounded foot on the baseline.
    			path.lineTo(xPos, bottomY - columnWidth / 2);
    			canvas.drawPath(path, barPaint);
        	} else {
        		// Zero values are drawn as a dot on the baseline
        		barPaint.setStyle(Style.FILL);
        		// The dot's radius is half the bar width, so it rests on bottomY.
        		canvas.drawCircle(xPos, bottomY - columnWidth / 2, columnWidth / 2, barPaint);
        	}
		}
	}
}
