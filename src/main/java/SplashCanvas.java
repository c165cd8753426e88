/*
 * Shows a full-screen black splash with topImage above bottomImage, both centred with a 20 px gap,
 * and calls chequeBook.exitApplication after 5000 ms or on any key press. showNotify starts a
 * thread that repaints every 100 ms, and hideNotify clears the thread field, which ends that
 * thread's loop. Both images must be assigned before the canvas is shown, because paint reads
 * their sizes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
	Image topImage;
	Image bottomImage;
	private MyChequeBook chequeBook = null;
	private long timeoutMillis = -1;
	private long startTime = 0;
	private volatile Thread thread = null;
	private int width;
	private int height;

	public SplashCanvas(MyChequeBook cb, int width, int height) {
		setFullScreenMode(true);
		chequeBook = cb;
		timeoutMillis = 5000;
		this.width = width;
		this.height = height;
	}
	
	 public final void paint(Graphics g) {
		 g.setColor(0);
		 g.fillRect(0, 0, width, height);
		 
		 int totalHeight = topImage.getHeight()+bottomImage.getHeight() + 20;
		 // A height of 320 with images 100 and 80 px tall gives a total of 200 and a top y of 60.
		 int y = (height - totalHeight) / 2;
		 
		 g.drawImage(topImage, (width - topImage.getWidth()) / 2, y, Graphics.TOP|Graphics.LEFT);
		 g.drawImage(bottomImage, (width - bottomImage.getWidth()) / 2, y+topImage.getHeight() + 20, Graphics.TOP|Graphics.LEFT);
	 } 
	 
	 public final void run() {
		 try {
			 Thread currentThread = Thread.currentThread();
			 
			 // Repaint until the timeout expires or the thread is replaced
			 while (thread == currentThread) {
				 repaint();
				 if(timeoutMillis > 0)
					 if(System.currentTimeMillis() - startTime > timeoutMillis) {
						 if(chequeBook != null)
							 chequeBook.exitApplication();
						 thread = null;
						 return;
					 }
				 try {
					 Thread.sleep(100);
				 } catch(Exception ie) {
				 }
			 }
		 } catch(Exception e) {}	
	 }
	 
	 public final void showNotify() {
		 // A showNotify that arrives while a thread is still running starts no second one.
		 if (thread == null) {
			 startTime = System.currentTimeMillis();
			 thread = new Thread(this);
			 thread.start();
		 }
	 }
	 
	 public final void hideNotify() {
		 thread = null;
	 }
	 
	 public final void keyPressed(int i) {
		 if(chequeBook != null)
			 chequeBook.exitApplication();
	 }


}
