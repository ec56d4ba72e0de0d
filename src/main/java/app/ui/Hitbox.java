/*
 * Holds a drawable object, either a static image (state 0) or an animation (state 1), with
 * optional shape rectangles stored as flat groups of four ints: x, y, width, height.
 * transformShape moves those rectangles to a world position, or else asks the animation for its
 * part boxes. When an animated hitbox has a shape, draw draws the animation and then redraws every
 * collidable type-1 actor in the map, clipped to each shape rectangle it overlaps, so those parts
 * end up on top. Both constructors probe transformShape once to set hasShape.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;

public final  class Hitbox {
	
	private CanvasImage texture; 
	public TrackPlayer animation;
	public byte state=0;
	public int[] bounds;

	private int[] shapePoints;
	boolean hasShape;

	
	public Hitbox(CanvasImage image,int[] data) {
		
		state = 0;
		texture = image;
		shapePoints = data;
		// The image bounds put the origin at the bottom centre: x starts at minus half the width
		// and y at minus the height.
		if (image != null) bounds = new int[] { -image.getWidth() / 2, -texture.getHeight(), texture.getWidth(), texture.getHeight() };
		int[] box = transformShape(0,0,0,TileMap.defaultScale);
		if (box != null) hasShape = true;
		
	}
	
	public Hitbox(TrackPlayer anim,int[] data) {
		
		state = 1;
		animation = anim;
		
		if (anim != null) bounds = anim.source.getBounds();
		shapePoints = data;
		int[] box = transformShape(0,0,0,TileMap.defaultScale);
		if (box != null) hasShape = true;
		
	}
    
    /**
     * Each group of four is offset by (x, y) while width and height stay the same. For example,
     * {10, -20, 30, 40} at (100, 200) becomes {110, 180, 30, 40}. A fresh array is returned, so
     * shapePoints itself never moves. Any state other than 0 or 1 returns null.
     */
    public int[] transformShape(int x,int y,int frame,int flip) {
		
    	int[] box = null;
    	
    	switch(state) {
    	
    	case 0:
    		
			
			if (texture != null && shapePoints != null) {
				
				box = new int[shapePoints.length];
				System.arraycopy(shapePoints,0,box,0,shapePoints.length);
				
				for(int i=0;i<box.length;i+=4) {
					box[i] += x;
					box[i+1] += y;
					
				}
			}
    		break;
    	case 1:
    		break;
    	default:
    		return null;
    	}
    	
    	// With shape points and a flip of 0 or 1, the shifted copy is returned for either state.
    	// Otherwise an animation supplies part boxes for the frame, and a static image falls back
    	// to box.
    	if (shapePoints != null && (flip==1 || flip==0)) {
    		
			int[] shifted = new int[shapePoints.length];
			System.arraycopy(shapePoints,0,shifted,0,shapePoints.length);
			
			for(int i=0;i<shifted.length;i+=4) {
				shifted[i] += x;
				shifted[i+1] += y;
				
			}
			return shifted;
		}
    	
    	return animation != null ? animation.source.getPartBoxes(frame,0,x,y,flip) : box;
    	
    }
    
    public int[] getBounds() {
		
		return bounds;
	}
	
	public void draw(Graphics gr,int frame,int offX,int offY) {

		int x = offX;
		int y = offY;

		
		switch(state) {
			case 0:
				if (texture != null)  gr.drawImage(texture, x, y,34);
				break;
			case 1:
				if (animation != null) {
					animation.posX=(short) x;
					animation.posY=(short) y;
					animation.setTrackIndex(frame);
					animation.draw(gr);

					
					if (hasShape) {
						
						if ( TileMap.instance.extraSprites != null) {
							
							int[] shape = transformShape(offX,offY,frame,TileMap.defaultScale);
							
							if (shape == null) break; 
							
							Actor[] actors = TileMap.instance.sprites;
							
							if (actors == null) break;
							
								
							if (actors == null) break;
							
							try {
								for(int i= actors.length-1;i>=0;i--) {
									
									
									Actor actor = TileMap.instance.sprites[i];
									
									if (actor == null || actor.type != 1 || !actor.collidable) continue;
									
									
									int px = (int) actor.posX;
									// The actor's y is mirrored around offY: with offY 300 and
									// posY 280, py is 320.
									int py = offY*2-(int) actor.posY;
									
									int[] max = actor.sprite.getBoundingBox();
									
									gr.setColor(255, 255, 255,200);
				                    for (int j = 0; j < shape.length-3 ; j += 4) {
				                        int rx = shape[j];
				                        int ry = shape[j+1];
				                        int rw = shape[j+2];
				                        int rh = shape[j+3];

				                        if (CommonUtil.rectOverlaps(rx, ry, rw, rh, max[0]+px, max[1]+py, max[2], max[3])) {
				                        	
				                        	gr.setClipRect(rx, ry, rw, rh);
	
				                        	// The actor's current frame is clamped to the last
				                        	// frame of its mapped track before it is redrawn
				                        	// inside the clip rectangle.
				                        	int track = TileMap.mapIndex(actor.sprite.getTrackIndex());
				                        	int maxFrame = actor.sprite.getFrameIndex();
				                        	if (maxFrame>actor.sprite.getTrackFrameCount(track)-1) maxFrame = actor.sprite.getTrackFrameCount(track)-1;
	
											actor.sprite.source.draw(gr,track,maxFrame,px,py,false);
											
											gr.clearClip();
				                        }
				                    }
				                    
				                    gr.setColor(255, 255, 255,255);
				                    
								}
							}
							catch(Exception e) {}
							
						}
						
					}
				}
				break;
		
		}

		
	}
	

	/**
	 * Only an animated hitbox advances; for a static image this does nothing.
	 */
	public void resetAnimation() {

		switch(state) {
			case 1:
				if (animation != null) animation.advance(true);
				break;
		}
		
	}
	


	
}
