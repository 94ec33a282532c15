/*
 * Describes one step of a scripted scroll: a distance on each axis, a duration and an optional
 * final X. Integer.MAX_VALUE stands for "no final X". Instances come from the static create
 * factories, which set only the two distances.
 */
package com.pelvenor.scroll;

/**
 * 滚动步骤
 */
public class ScrollStep {

	private int distanceX;
	private int distanceY;
	/**
	 * Integer.MAX_VALUE marks that no final X is set; hasFinalX tests for it.
	 */
	private int finalX = Integer.MAX_VALUE;
	private int finalY;
	private int duration = 250;

	public static ScrollStep create(int distanceX, int distanceY) {
		ScrollStep step = new ScrollStep();
		step.setDistanceX(distanceX);
		step.setDistanceY(distanceY);
		return step;
	}
	
	public static ScrollStep create(int distanceX, int distanceY,int duration) {
		ScrollStep step = new ScrollStep();
		step.setDistanceX(distanceX);
		step.setDistanceY(distanceY);
		return step;
	}

	public int getDistanceX() {
		return distanceX;
	}

	public void setDistanceX(int distanceX) {
		this.distanceX = distanceX;
	}

	public int getDistanceY() {
		return distanceY;
	}

	public void setDistanceY(int distanceY) {
		this.distanceY = distanceY;
	}

	public int getFinalX() {
		return finalX;
	}

	public int getFinalY() {
		return finalY;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * False while finalX still holds the MAX_VALUE marker.
	 */
	public boolean hasFinalX() {
		return finalX != Integer.MAX_VALUE;
	}

	@Override
	public String toString() {
		return "Step [distanceX=" + distanceX + ", distanceY=" + distanceY
				+ ", finalX=" + finalX + ", finalY=" + finalY + ", duration="
				+ duration + "]";
	}
}
