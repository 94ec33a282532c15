/*
 * Holds the layout and value-to-pixel mapping shared by chart renders. attach loads margins from
 * resources, measure derives the plot area and unit sizes from the view size, and the mapping
 * helpers turn column indices and values into canvas coordinates. Subclasses set itemCount,
 * gridCount and maxValue before these run.
 */
package com.valrario.bike.component.view.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.valrario.bike.R;

public abstract class BaseRender {
	protected static final String TAG = BaseRender.class.getSimpleName();
	protected float marginLeft = 120;
	protected float titleOffsetX = 120;
	protected float marginTop = 100;
	protected float marginBottom = 100;
	protected float columnOffset = 50;
	
	protected int itemCount = 1;
	protected int gridCount = 2;
	protected int maxValue;
	protected float plotWidth;
	protected float plotHeight;
	protected float originX;
	protected float bottomY;
	protected float unitX;
	protected float unitY;

	protected float smallMargin = 50;
	protected int startY = 0;
	protected int endY = 0;
	protected float valueStepX = 1;
	protected float valueStepY = 1;
	protected float minX = 0;
	protected float maxX = 0;
	protected float minY = 0;
	protected float maxY = 0;

	protected Context context;
	
	protected boolean selected;
	
	public BaseRender() {
	}

	public BaseRender(float minX, float maxX, float minY, float maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void attach(Context context) {
		this.context = context;
		marginTop = context.getResources().getDimension(R.dimen.bike_chart_margin_top_bottom);
		marginBottom = context.getResources().getDimension(R.dimen.bike_chart_margin_top_bottom);
		// smallMargin takes a quarter of the full resource margin before the top and bottom
		// margins are halved.
		smallMargin = marginTop / 4;
		marginLeft = context.getResources().getDimension(R.dimen.bike_chart_margin_left_right);
		titleOffsetX = marginLeft / 5;
		
		// Halving works from fresh resource values on each call, so repeated attach calls don't
		// compound.
		marginTop /= 2;
		marginBottom /= 2;
	}

	public void measure(int width, int height) {
		// Sizes are computed only on the first call
		if (sized) {
			return;
		}
		sized = true;

		// The right margin equals titleOffsetX: for width 1000 and marginLeft 100 the plot is 1000
		// - 100 - 20 = 880 wide.
		plotWidth = width - marginLeft - titleOffsetX;
		plotHeight = height - marginTop - marginBottom;
		originX = marginLeft;
		bottomY = height - marginBottom;
		unitX = plotWidth / itemCount;
		unitY = plotHeight / gridCount;
		// columnOffset moves index 0 right of the origin; with a width of 880 and 7 items it is
		// 55, while unitX is about 125.7.
		columnOffset = plotWidth / (itemCount + 1) / 2;
		// With itemCount 1 this float division gives infinity or NaN instead of throwing.
		valueStepX = (maxX - minX) / (itemCount - 1);

        Log.d("GraphicalView",
			"BaseRender " +
			"mWidth " + plotWidth +
			" mHeight " + plotHeight +
			" mUnitX " + unitX +
			" mUnitY " + unitY +
			" mValueX " + valueStepX +
			" mValueY " + valueStepY +
			" mStartY " + startY +
			" mEndY " + endY
		);
	}

	public float valueToHeight(float value) {
		// Scales against maxValue + 1, so a value equal to maxValue comes out slightly shorter
		// than plotHeight.
		return plotHeight / (maxValue + 1) * value;
	}

	public float indexToX(float index) {
		return originX + columnOffset + unitX * index;
	}

	public float valueToY(float value) {
		// Maps step 0 to the plot bottom (plotHeight + marginTop, equal to bottomY after measure)
		// and gridCount to marginTop.
		return plotHeight + marginTop - unitY * value;
	}

	public abstract void draw(Canvas canvas, Paint paint, int x, int y,
			int width, int height) throws InterruptedException;

	/**
	 * The flag is never reset, so a render must be rebuilt to size itself for a new view size.
	 */
	private volatile boolean sized = false;
}
