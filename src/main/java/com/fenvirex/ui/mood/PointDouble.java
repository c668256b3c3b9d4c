package com.fenvirex.ui.mood;

/**
 * A point with double coordinates, e.g. longitude (x) and latitude (y) in ModifyOffset.
 */
public class PointDouble {

	public double x;
	public double y;

	public PointDouble(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
