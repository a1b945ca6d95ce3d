/*
 * Plain mutable holder for a segment from a start point to a stop point, with a curve flag and a
 * radius that stays 10 unless the six-argument constructor sets it.
 */
package de.fenbeza.aktibody.classes;

public class Line {
	public int startX;
	public int startY;
	public int stopX;
	public int stopY;
	public boolean curve;
	public int radius = 10;
	
	public Line() {
		
	}
	
	public Line(int startX, int startY, int stopX, int stopY) {
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
	}
	
	public Line(int startX, int startY, int stopX, int stopY, boolean curve) {
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
		this.curve = curve;
	}
	
	public Line(int startX, int startY, int stopX, int stopY, boolean curve, int radius) {
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
		this.curve = curve;
		this.radius = radius;
	}
}
