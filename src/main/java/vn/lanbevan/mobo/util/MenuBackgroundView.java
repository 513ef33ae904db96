/*
 * Draws an animated white pill on a transparent SurfaceView: two circles of radius height/2 joined
 * by a rectangle, where one end slides across to the other. A RenderThread runs while the surface
 * exists, locking the view, clearing the canvas and calling onDraw about every 20 ms.
 * startAnimation picks the direction, and each frame moves a circle by animationSpeed pixels. When
 * the circle reaches its end, the animation stops and redrawHandler calls the RedrawListener on
 * the handler's thread. Geometry is set in surfaceChanged, and startAnimation, surfaceChanged and
 * the drawing share the view's lock.
 */
package vn.lanbevan.mobo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import vn.lanbevan.mobo.common.Logger2;

public class MenuBackgroundView extends SurfaceView         
                 implements  SurfaceHolder.Callback{
    /**
     * Pixels that a circle and a rectangle edge move per frame; the constructor sets it to 40.
     */
    public int  animationSpeed ;
    boolean animating ;  
    int unusedCounterA = 0;
    int unusedCounterB = 0;
    long unusedTimeA = 0;
    long unusedTimeB = 0;
    long unusedTimeC = 0;
    boolean reverseFlag = false;
    boolean finishFlag = false;
    
    int width ;
    int height;
    int centerY ;
    int leftCircleX ;
    int rightCircleX ;
    
    boolean finishedFlag;
    int animationMode;
    
    
    Paint  paint;     
     RedrawListener callback;
    
    boolean layerVisible = false;
    
    /**
     * rectRight pushes the rectangle's left edge right along with the left circle; rectLeft pulls
     * its right edge left along with the right circle.
     */
    int rectLeft, rectRight;
    int savedOffset;
    private RenderThread renderThread;
    
    /**
     * Runs the callback on the thread that built the view, so the listener is not called from the
     * render thread.
     */
    Handler redrawHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (callback != null) callback.onRedraw();
    	}
    };
    
    int savedHeight;

    public MenuBackgroundView(Context context) {         
        super(context);
        // Before layout, getWidth and getHeight return 0, so the geometry here is zero until
        // surfaceChanged sets the real size.
        width = getWidth();
        height = getHeight();
        
        centerY = height / 2;
        leftCircleX = height/2;
        rightCircleX = height/ 2;

        paint = new Paint();
        paint.setAntiAlias(true);        
        getHolder().addCallback(this);         
        setFocusable(true);
        
        animationSpeed = 40;
        animating = false;
        
        renderThread = new RenderThread(getHolder(), this);
        // A translucent surface lets the cleared parts of each frame show what lies behind the
        // view.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    } 
    
    /**
     * Clears both flags and starts animating in the given mode; the circles continue from where
     * they are, since only surfaceChanged resets positions.
     */
    public synchronized void startAnimation(int animationMode, RedrawListener callback) {
    	this.callback = callback;
    	this.animationMode = animationMode;
    	animating = true;
    	reverseFlag =  false;
    	finishFlag = false;
    }
    
    public void postRedraw() { 
    	redrawHandler.sendEmptyMessage(0);
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Surface buffers keep earlier content, so each frame is cleared to transparent before the
    	// pill is drawn again.
    	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(0, 0, 0, 0);
        Paint pt = new Paint();
        pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    	if (layerVisible) {
    		paint.setStyle(Paint.Style.FILL);
        	paint.setColor(Color.WHITE);
        	canvas.drawCircle(leftCircleX, centerY, height / 2, paint);
        	canvas.drawCircle(rightCircleX, centerY, height / 2, paint);
        	
        	Rect rect = new Rect();
        	int right = canvas.getWidth() - (rectLeft + (canvas.getHeight() / 2));
        	rect.set(canvas.getHeight() / 2 + rectRight, 0, right, canvas.getHeight());
        	canvas.drawRect(rect, paint);
    	}
    	
    	if (animating) {
    		if ((!finishFlag) && (!reverseFlag)) {
	    		// Mode 2 moves the left circle right until it meets the right end. Example with
	    		// width 400 and height 100: leftCircleX goes 50, 90, …, 330 in seven steps, then
	    		// the next frame snaps it to 350 and rectRight to 300, leaving a single circle at
	    		// the right end.
	    		if (animationMode == 2) {
	    				if (leftCircleX < width - height / 2 - animationSpeed) {
	    		    		leftCircleX += animationSpeed;
	    		    		rectRight += animationSpeed;
	    		    	} else if (leftCircleX >= width - height / 2 - animationSpeed) {
	    		    		leftCircleX = width - height / 2;
	    		    		rectRight = width - height;
	    		    		animating = false;
	    		    		postRedraw();
	    		    	}
	    		} else {
	    				// Any other mode moves the right circle left instead, with rectLeft moving
	    				// the rectangle's right edge the same way, until it snaps to height/2.
	    				if (rightCircleX > height / 2 + animationSpeed) {
		    		    		rightCircleX -= animationSpeed;
		    		    		rectLeft += animationSpeed;
		    		    	} else if (rightCircleX <= height / 2 + animationSpeed) {
		    		        	rightCircleX = height /2;
		    		        	rectLeft = width - height;
		    		        	animating = false;
		    		        	postRedraw();
		    		    	}    			
	    		}
    		}
    		// The reverse branch widens the pill again: in mode 2 the right circle moves out to
    		// width - height/2 and rectLeft returns to 0; in other modes the left circle returns
    		// to height/2 and rectRight returns to 0.
    		if (reverseFlag) {
    			if (animationMode == 2) {
	    				if (rightCircleX < width - height / 2 - animationSpeed) {
	    					rightCircleX += animationSpeed;
	    					rectLeft -=  animationSpeed;
	    				} else if (rightCircleX >= width - height / 2 - animationSpeed) {
	    					rightCircleX = width - height / 2;
	    					rectLeft = 0;
	    					animating = false;
	    					finishedFlag  = false;
	    					postRedraw();
	    				}
    			} else {
	    				if (leftCircleX > height / 2 + animationSpeed) {
		    					leftCircleX -= animationSpeed;
		    					rectRight -= animationSpeed;
		    				} else if (leftCircleX <= height / 2 + animationSpeed) {
		    					leftCircleX = height / 2;
		    					rectRight = 0;
		    					animating = false;
		    					finishedFlag = false;
		    					postRedraw();
		    				}
    			}
    		}
    		// finishFlag ends this run and at once starts the opposite mode with the same
    		// listener.
    		if (finishFlag) {
    			animating = false;
    			if (animationMode == 2) {
    				startAnimation(1, callback);
    			} else {
    				startAnimation(2, callback);
    			}
    		}
    	}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    } 
    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	// Resets to a full pill that spans the new size and turns drawing on; any position an
    	// animation had reached is lost.
    	this.width = width;
    	this.height = height;
    	centerY = height / 2;
    	leftCircleX = height / 2;
    	rightCircleX = this.width - height / 2;
    	savedHeight = height;
    	rectLeft = 0;
    	rectRight = 0;
    	savedOffset = 0;
    	layerVisible = true;
    }
    
    class RenderThread extends Thread{
    	private SurfaceHolder surfaceHolder;
    	private MenuBackgroundView menuView;
    	private boolean running = false;
    	
    	public RenderThread(SurfaceHolder surfaceHolder, MenuBackgroundView menuView){
    		this.surfaceHolder = surfaceHolder;
    		this.menuView = menuView;
    	}
    	
    	public void setRunning(boolean run){
    		this.running = run;
    	}
    	
    	@SuppressLint("WrongCall")
		@Override
    	public void run() {
    		Canvas canvas;
    		
    		while(running){
    			if(surfaceHolder.getSurface().isValid()){
    				try {
						TimeUnit.MILLISECONDS.sleep(20);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
    				
    				canvas = null;
						try {
							synchronized (menuView) {
								canvas = surfaceHolder.lockCanvas(null);
								if(canvas != null) {
		    						// Resolves to MenuBackgroundView.onDraw, since Thread has no
		    						// onDraw; the lock on the view keeps startAnimation and
		    						// surfaceChanged from changing fields mid-frame.
		    						onDraw(canvas);
		    					}
							}
						} finally{
							// Posting in finally hands the canvas back even if onDraw throws.
							if (canvas != null){
								try{
									surfaceHolder.unlockCanvasAndPost(canvas);
								}catch(Exception e){
									Logger2.getInstance().error("MBMenuBackgroundView", "Error: " + e.getMessage());
								}
							}
						} 
    			}
    		}
    	}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// A Thread can be started only once, so a finished one is replaced; one that is still
    	// alive is kept and just told to keep running.
    	if(renderThread.getState() == Thread.State.TERMINATED){
    		renderThread = new RenderThread(getHolder(), this);
    	}
    	renderThread.setRunning(true);
    	if(renderThread.getState() == Thread.State.NEW){
    		renderThread.start();
    	}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Waits until the render thread exits, retrying after interruptions, so no frame is drawn
    	// after the surface is gone.
    	renderThread.setRunning(false);
    	boolean retry = true;
        while(retry) {
            try { 
            	renderThread.join(); 
                retry = false; 
            }catch (InterruptedException e) {
            	Logger2.getInstance().error("MBMenuBackgroundView", "surfaceDestroyed Error: " + e.getMessage());
            }
        }
    }
    
    public interface RedrawListener {
    	public void onRedraw();
    }

}
