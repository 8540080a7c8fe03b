package com.zaldano.engine.common;

import java.util.Arrays;

/**
 * Closed outline given by its corners in world coordinates, used for hit tests. Corners are
 * added in drawing order; the last one joins back to the first.
 */
public class Polygon {

	public int npoints = 0;
	public int[] xpoints = new int[4];
	public int[] ypoints = new int[4];

	public void addPoint(int x, int y) {
		if (npoints >= xpoints.length) {
			xpoints = Arrays.copyOf(xpoints, npoints * 2);
			ypoints = Arrays.copyOf(ypoints, npoints * 2);
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;
	}

	/**
	 * Even-odd rule: a ray going right from the point crosses the edges an odd number of times
	 * when the point is inside. Fewer than three corners contain nothing.
	 */
	public boolean contains(int x, int y) {
		if (npoints < 3) return false;
		boolean inside = false;
		for (int i = 0, j = npoints - 1; i < npoints; j = i++) {
			if ((ypoints[i] > y) != (ypoints[j] > y)
					&& x < (double) (xpoints[j] - xpoints[i]) * (y - ypoints[i]) / (ypoints[j] - ypoints[i]) + xpoints[i]) {
				inside = !inside;
			}
		}
		return inside;
	}
}
