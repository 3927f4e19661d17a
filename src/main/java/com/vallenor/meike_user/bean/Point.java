package com.vallenor.meike_user.bean;

/**
 * A position: latitude x, longitude y.
 */
public class Point {
	private float x, y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
