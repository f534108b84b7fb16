package com.elvilio.sexyspaceinvaders;

//	The shells are the rapidly moving objects that kill the player.
//	They start at some point and speed along in some direction, until
//	colliding.

public class Shell {
	int x;
	int y;
	int py;
	boolean up;
	
	Shell(int X, int Y, boolean UP){
		x=X;						//	Set up the x,y coords and a flag for if the shell is
		y=Y;						//	heading up or down
		py=Y;
		up=UP;
	}
	
	/**
	 * Moves the shell 4 pixels, up being negative y, and returns false once it has left the
	 * 0..levelHeight range.
	 */
	boolean progress(int levelHeight){
		int move;
		
		move=4;
		
		if (up){
			move*=-1;
		}
		
		// The old y must be saved before moving, because collisionDetect sweeps the span from py
		// to y.
		py=y;
		y+=move;						//	Move onward and upward (or downward if it's an alien pellet)
		return((y<=levelHeight)&&(y>=0));					//	Are we still in the screen bounds?
	}
	
	Coordinate pos(){
		Coordinate co;
		
		co= new Coordinate(x,y);
		
		return(co);				//	Just get xy as a coord object.
	}
	
	/**
	 * Needs progress to have run, so that py is last frame's y; a shell fresh from the constructor
	 * only tests its own spot.
	 */
	boolean collisionDetect(GridObject obj){
		Coordinate co;
		
		
		
		obj.reset();				//	We use this for collision detection. Depending on how fast
									//	the shell is moving might mean that it's miles away from
									// 	the player in one frame, and then miles past it in the 
									//	next frame. As such, we don't just check its current location,
									//	but also where it was last frame. Because a shell is a single
									//	pixel, everything needs to be checked between these two locations
									//	to ensure there's no collision.

		do{
			co=obj.next();			//	Walk the object's coordinates, looking for one in the shell's
									//	column that lies between the previous and current shell y.
			if (co==null)return(false);
	
		}while ((co.x!=x) || (((y>=py)&&((co.y>y)||(co.y<py)))||
				((y<py)&&((co.y)>py||(co.y<y)))));
 
			return(true);
			
	}
    
    public boolean isUp(){
        return(up);
    }    
}
