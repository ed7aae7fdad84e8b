package com.melrotia.graph.model;

/**
 * Model to represent an image to plot.
 * 
 */
public class PlotPoint {

	/**
	 * The screen y coordinate of the image.
	 */
	public int y;
	
	/**
	 * The x screen coordinate of the image.
	 */
	public int x;
	
	/**
	 * Flag for what plot points to show and hide (for performance).
	 */
	public boolean show = false;
}
