package com.elvilio.sexyspaceinvaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

//	The game screen. The player's ship sits at the bottom; a tap fires a shell from the
//	tapped point towards the ship. Every frame each shell moves on, and goes when it hits
//	the ship (a hit is counted) or leaves the screen.

public class GameView extends View implements Runnable {
	static final int FRAME_MS=20;
	static final int SHIP_SCALE=6;
	static final String[] SHIP={
		"   ##   ",
		"  ####  ",
		"########",
		"## ## ##"};
	
	GridObject ship;
	ArrayList<Shell> shells=new ArrayList<Shell>();
	int hits;
	Paint paint=new Paint();
	
	public GameView(Context context, AttributeSet attrs){
		super(context,attrs);
		paint.setTextSize(32);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		ship=new GridObject((w-SHIP[0].length()*SHIP_SCALE)/2,h-(SHIP.length+2)*SHIP_SCALE,SHIP_SCALE,SHIP);
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		postDelayed(this,FRAME_MS);	//	Start the frames
	}
	
	@Override
	protected void onDetachedFromWindow(){
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
	
	public void run(){
		step();
		postDelayed(this,FRAME_MS);
	}
	
	/**
	 * One frame: each shell moves, then is tested against the ship.
	 */
	void step(){
		Shell shell;
		boolean inside;
		
		if (ship==null)return;
		for (Iterator<Shell> it=shells.iterator();it.hasNext();){
			shell=it.next();
			inside=shell.progress(getHeight());
			if (shell.collisionDetect(ship)){
				hits++;
				it.remove();
			}else if (!inside){
				it.remove();				//	Gone off the screen
			}
		}
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if ((event.getAction()==MotionEvent.ACTION_DOWN) && (ship!=null)){
			shells.add(new Shell((int)event.getX(),(int)event.getY(),event.getY()>ship.y));
			invalidate();
			return(true);
		}
		return(super.onTouchEvent(event));
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		Coordinate co;
		
		canvas.drawColor(Color.BLACK);
		if (ship==null)return;
		paint.setColor(Color.GREEN);	//	The ship
		ship.reset();
		for (co=ship.next();co!=null;co=ship.next()){
			canvas.drawRect(co.x,co.y,co.x+1,co.y+1,paint);
		}
		paint.setColor(Color.YELLOW);	//	The shells, drawn larger than their one pixel
		for (Shell shell : shells){
			co=shell.pos();
			canvas.drawRect(co.x-2,co.y-6,co.x+3,co.y+6,paint);
		}
		paint.setColor(Color.WHITE);	//	The hit count
		canvas.drawText("Hits: "+hits,10,40,paint);
	}
}
