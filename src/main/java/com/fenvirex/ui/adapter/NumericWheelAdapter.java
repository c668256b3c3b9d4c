package com.fenvirex.ui.adapter;

/**
 * Wheel items for the whole numbers minValue..maxValue. It also keeps the index the wheel has
 * selected (set by the wheel's owner), so getValues() gives the chosen number.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private int currentItem;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int length = Integer.toString(max).length();
		if (minValue < 0) {
			length++;
		}
		return length;
	}

	/** Index of the selected item, kept in range. */
	public void setCurrentItem(int index) {
		currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
	}

	/** The selected number as text, e.g. "2014" or "7". */
	public String getValues() {
		return Integer.toString(minValue + currentItem);
	}
}
