package com.elvilio.sexyspaceinvaders;

//	An object made of pixels, such as the player's ship. It is drawn from a little picture
//	of rows, where each '#' is a solid block of scale x scale pixels. Its pixels are walked
//	one at a time: reset() goes back to the start and next() gives the next one.

public class GridObject {
	int x;
	int y;
	int scale;
	String[] rows;
	int walk;
	
	GridObject(int X, int Y, int SCALE, String[] ROWS){
		x=X;						//	Top left corner on the screen
		y=Y;
		scale=SCALE;
		rows=ROWS;
		walk=0;
	}
	
	int width(){
		return(rows[0].length()*scale);
	}
	
	int height(){
		return(rows.length*scale);
	}
	
	void reset(){
		walk=0;
	}
	
	/**
	 * Gives the next solid pixel as a screen coordinate, or null once all have been walked.
	 */
	Coordinate next(){
		int px;
		int py;
		
		while (walk<width()*height()){
			px=walk%width();
			py=walk/width();
			walk++;
			if (rows[py/scale].charAt(px/scale)=='#'){
				return(new Coordinate(x+px,y+py));
			}
		}
		return(null);				//	Walked off the end
	}
}
