/*
 * Serves a fixed string array to a wheel, reporting zero items when the array is null and
 * returning every index unchanged instead of wrapping or clamping it.
 */
package com.pelvenor.wheel.adapter;

/**
 * The simple Array wheel adapter
 *
 */
public class ArrayWheelAdapter extends GpsWheelAdapter {

    // items
    private String items[];
	/**
	 * Constructor
	 * @param items the items
	 */
	public ArrayWheelAdapter(String items[]) {
		this.items = items;
	}
	
    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public String getItem(int index) {
        // Index is used as given, so a value outside 0 to length minus 1 throws
        // ArrayIndexOutOfBoundsException.
        return items != null ? items[index] : null;
    }

	@Override
	public int adjustIndex(int i) {
		return i;
	}

	@Override
	public int clampIndex(int i) {
		return i;
	}

	@Override
	public void onItemSelected(int index) {

	}
}
