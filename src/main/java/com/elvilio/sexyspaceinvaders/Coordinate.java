package com.elvilio.sexyspaceinvaders;

//	A little object which just helps with storing a 2D space coordinate.

public class Coordinate {
	public int x;
	public int y;
	
	/**
	 * Holds plain public ints with no bounds; callers create a fresh instance for each position.
	 */
	Coordinate(int argX, int argY){
		x=argX;
		y=argY;
	}
}
