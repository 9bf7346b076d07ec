/*
 * Holds one frame template: the frame image path, the canvas width and height, and each photo
 * holder stored twice, as a bounding Rect and as a FramePoint. FrameTemplates builds these items;
 * ImagePagerAdapter reads the path and orientation.
 */
package com.km.photos.famous.frame;

import android.graphics.Rect;

import java.util.List;

public class FrameItem {

	private String path;
	/**
	 * Can be shorter than points, because FrameTemplates drops rects with zero or negative size
	 * but keeps their points.
	 */
	private List<Rect> rects;
	private List<FramePoint> points;
	private int width;
	private int height;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<Rect> getRects() {
		return rects;
	}

	public void setRects(List<Rect> rects) {
		this.rects = rects;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public List<FramePoint> getPoints() {
		return points;
	}

	public void setPoints(List<FramePoint> points) {
		this.points = points;
	}
}
