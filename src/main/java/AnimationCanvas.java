/*
 * Plays a looping animation from a horizontal strip of equal-width frames, or shows one still
 * image centred on the canvas. start launches a thread that advances frameIndex and repaints every
 * delay ms while holding the canvas lock. paint clips to one frame's rectangle and shifts the
 * strip so the current frame fills it. The loop ends and chequeBook.startLoading is called on a
 * key release, on a pointer press, or, when timeoutEnabled is set, once timeoutMillis have passed
 * since start.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationCanvas extends Canvas implements Runnable {
	Image frameImage = null;
	private boolean painted = false;
	MyChequeBook chequeBook = null;
	private int backgroundColor = 0xFFFFFF;
	private int delay = 50;
	private int frameIndex = 0;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int columns = 1;
	private int frameCount = 0;
	private Thread t;
	private volatile boolean stopped = false;
	private long startTime = 0;
	
	int timeoutMillis = 0;
	
	boolean timeoutEnabled = false;
	
	public AnimationCanvas(){
		
	}
	
	public AnimationCanvas(String frameImageName) {
		// frameCount 0 makes paint draw the whole image as a still picture.
		loadFrames(frameImageName, 0, 0);
	}
	
	public AnimationCanvas(String frameImageName, int frameWidth, int frameCount) {
		loadFrames(frameImageName, frameWidth, frameCount);
	}
	
	private void loadFrames(String frameImageName, int frameWidth, int frameCount) {
		this.frameWidth = frameWidth;
		this.frameCount = frameCount;
		// Frames lie in one row, so columns equals frameCount and the row offset in paint stays 0.
		this.columns = frameCount;
		try {
			frameImage = Image.createImage(frameImageName);
		} catch (IOException e) {
			System.out.println("Cannot load PNG: "+frameImageName);
		}
		if(frameImage != null)
			frameHeight = frameImage.getHeight();
	}
	
	public final void start(){
		startTime = System.currentTimeMillis();
		stopped = false;
		t = new Thread(this);
		t.start();
	}
	
	public final void run() {
		try {
			synchronized(this){
				try{
					while(stopped == false){
						if(timeoutEnabled && (System.currentTimeMillis() - startTime) >= timeoutMillis){
							if(chequeBook != null){
								chequeBook.startLoading();
								stopped = true;
								t = null;
							}
						}else{
							// Wraps to 0 after the last frame; with a frameCount of 0 or 1 the
							// index stays 0.
							if (frameIndex < frameCount - 1)
								frameIndex++;
							else
								frameIndex = 0;
							repaint();
							serviceRepaints();
							// wait releases the lock on this while pausing delay ms between
							// frames.
							this.wait(delay);
						}
					}
				} catch (InterruptedException ie) {
				}
			}
		}catch(Exception e) { }
	}
	
	public final void paint(Graphics g) {
	  	// The background is filled only on the first paint after the canvas is shown; later paints
	  	// redraw just the frame area.
	  	if (!painted) {
	  		g.setColor(backgroundColor);
	  		g.fillRect(0, 0, this.getWidth(), this.getHeight());
	  		painted = true;
	  	}
	  	if(frameImage != null) {
	  		if(frameCount > 1) {
	  			// Clip to one frame of the strip and shift the image so the current frame shows
	  			int frameXPosition = (this.getWidth() >> 1) - (frameWidth >> 1);
	  			int frameYPosition = (this.getHeight() >> 1) - (frameHeight >> 1);
		  		// With frameWidth 32 and frameIndex 3 the strip is drawn 96 px to the left, so its
		  		// pixels 96 to 127 fall inside the clip.
		  		int drawXPosition = frameXPosition - (frameIndex % columns * frameWidth);
		  		int drawYPosition = frameYPosition - (frameIndex / columns * frameHeight);
		  		g.setClip(frameXPosition, frameYPosition, frameWidth, frameHeight);
		  		g.drawImage(frameImage, drawXPosition, drawYPosition, Graphics.TOP|Graphics.LEFT);
	  		} else {
	  			int frameXPosition = (this.getWidth() >> 1) - (frameImage.getWidth() >> 1);
	  			int frameYPosition = (this.getHeight() >> 1) - (frameImage.getHeight() >> 1);
	  			g.drawImage(frameImage, frameXPosition, frameYPosition, Graphics.TOP|Graphics.LEFT);
	  		}
	  	}
	}

	protected final void hideNotify() {
		painted = false;
		// Once the animation has started, hiding the canvas turns the timeout off.
		if(startTime > 0)
			timeoutEnabled = false;
	}
	
	protected final void keyReleased(int keyCode) {
		if(chequeBook != null) {
			stopped = true;
			chequeBook.startLoading();
		}
	}
	
	protected final void pointerPressed(int x, int y) {
		if(chequeBook != null) {
			stopped = true;
			chequeBook.startLoading();
		}
	}

}
