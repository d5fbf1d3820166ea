/*
 * Draws a countdown ring over a bitmap with the remaining whole seconds in the centre, and redraws
 * itself every 50 ms while the countdown runs. setTargetTime fixes the start and end times,
 * shortenRestTime moves the end earlier, and activateBlinkState makes the bitmap blink until a
 * deadline. Each onDraw recomputes the time left, fires onSpecialItemTimeElapsed once after the
 * end, and calls onUnClicked when blinking stops. A touch after time has run out calls onClicked.
 * setTargetTime must be called before the countdown can be drawn.
 */
package de.melrevik.goldgraeber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class SpecialItem extends View {

	Paint paint = new Paint();
	/**
	 * Holds the last duration given to setTargetTime, reused to restart the timer while the item
	 * is inactive.
	 */
	public int interval = 0;
	/**
	 * While false, onDraw restarts the countdown at full length on every frame, so it stays at its
	 * start.
	 */
	public boolean active = true;
    /**
     * Milliseconds remaining, recomputed on each draw. It becomes negative once the end has
     * passed.
     */
    long TimeLeft = 0;

    /**
     * A frame counter: visibility flips each time it passes 2, which is every third frame, or
     * about 150 ms at the 50 ms redraw rate.
     */
    private int iBlinkState;
    private boolean bBlinkingActive;

	private Date dtStart, dtEnd,dtBlinkEnd;
    private boolean bVisible;

    /**
     * The elapse callback fires only once per timer. Both flags are reset by doSetTargetTime.
     */
    private boolean bAlreadySignaled;
    private boolean bAlreadyTotalSignaled;

    /**
     * Caches the text size fitted for a given digit count, so the fitting loop reruns only when
     * the number of digits changes.
     */
    private int merkStrLength, merkTextSize;

	public SpecialItem(Context context) {
		super(context);
		initialize();
	}

	public SpecialItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SpecialItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	OnSpecialItemElapsedEvent mSpecialItemElapsed;

	public void setOnSpecialItemElapsedEvent(OnSpecialItemElapsedEvent rtee) {
		mSpecialItemElapsed = rtee;
	}

    private void initialize() {
        merkStrLength = 0;
        this.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	// Reacts only to ACTION_DOWN after the time has run out. Returning true
	            	// consumes every event of the gesture.
	            	if (mSpecialItemElapsed!=null && TimeLeft<0) {mSpecialItemElapsed.onClicked();}
	            break;
				}
				return true;
			}
		}); 
	}

	/**
	 * Cancels any blinking and restarts the countdown from now.
	 */
	public void setTargetTime(int ms) {
        bBlinkingActive = false;
        interval = ms;
        doSetTargetTime(interval);
	}

    /**
     * Blinking starts in the visible phase and ends ms milliseconds from now.
     */
    public void activateBlinkState(int ms) {
        iBlinkState = 0;
        bVisible = true;
        bBlinkingActive = true;
        Date dt1 = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt1);
        c.add(Calendar.MILLISECOND,ms);
        dtBlinkEnd = c.getTime();
        invalidate();
    }

    /**
     * Moves only the end time, so the total shrinks as well as the time left. For example, a 10000
     * ms timer shortened by 3000 after 2000 ms has a total of 7000 and 5000 left, and the ring
     * jumps back.
     */
    public void shortenRestTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(dtEnd);

        long newTime = c.getTimeInMillis() - millis;
        c.setTimeInMillis(newTime);
        dtEnd = c.getTime();
        invalidate();
    }

    private void doSetTargetTime(int ms) {
        bAlreadySignaled=false;
        bAlreadyTotalSignaled = false;

        dtStart = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dtStart);
        c.add(Calendar.MILLISECOND,ms);
        dtEnd = c.getTime();
        invalidate();
    }

	public void setActive(boolean isActive) {
		active = isActive;
	}

	@Override
	public void onDraw(Canvas canvas){
			int maxDiameter;
			// Restarting on every frame keeps an inactive item at a full ring.
			if (!active) { doSetTargetTime(interval); }


        if (bBlinkingActive) {
            iBlinkState++;
            if (iBlinkState>2) {
                bVisible = !bVisible;
                iBlinkState=0;
            }

            Calendar cNow = Calendar.getInstance();
            Date dtNow = new Date();
            cNow.setTime(dtNow);

            Calendar cEnd = Calendar.getInstance();
            cEnd.setTime(dtBlinkEnd);


            // Once the blink deadline has passed, blinking stops and the listener gets
            // onUnClicked.
            if (cEnd.getTimeInMillis() <= cNow.getTimeInMillis()) {
                bBlinkingActive = false;
                mSpecialItemElapsed.onUnClicked();
            }
        }

			// The square uses the smaller side, centred. For example, a 200x100 view gives a
			// diameter of 100, x1 = 50 and y1 = 0.
			if (getWidth()>getHeight()) {
				maxDiameter = getHeight();
			} else {
				maxDiameter = getWidth();
			}
			int x1,y1;
			
			x1 = getWidth()/2 - maxDiameter/2;
			y1 = getHeight()/2;
			int radius = maxDiameter / 2;
			y1 = y1 - radius;

			try {
                Calendar c1 = Calendar.getInstance();
                c1.setTime(dtStart);

                Calendar c2 = Calendar.getInstance();
                c2.setTime(dtEnd);

                long totalTime = c2.getTimeInMillis() - c1.getTimeInMillis();

                Date dtNow = new Date();
                Calendar c3 = Calendar.getInstance();
                c3.setTime(dtNow);

                long elapsedTime = c3.getTimeInMillis() - c1.getTimeInMillis();
                TimeLeft = totalTime-elapsedTime;

				// The remaining sweep in degrees. For example, 2500 ms elapsed of 10000 gives 360
				// - 90 = 270.
				float angle = 360 - (float) elapsedTime / (float) totalTime * 360;
				// Blinken ...
				if (!bBlinkingActive || (bBlinkingActive && bVisible)){
					Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.blitz);
					canvas.drawBitmap(bm1, new Rect(0, 0, bm1.getWidth(),bm1.getHeight()), new Rect(x1, y1, x1 + maxDiameter, y1 + maxDiameter), new Paint(Paint.FILTER_BITMAP_FLAG));
				}

                if (TimeLeft>0) {
                    Path path = new Path();
                    path.addOval(new RectF(x1, y1, x1 + maxDiameter, y1 + maxDiameter), Path.Direction.CW);

                    Path path2 = new Path();
                    int iDelta = 5;
                    // The inner oval is inset 5 px on every side, so the difference leaves a ring
                    // 5 px wide, and the clip keeps both arcs inside it.
                    path2.addOval(new RectF(x1 + iDelta, y1 + iDelta, x1 + iDelta + maxDiameter - 10, y1 + iDelta + maxDiameter - 10), Path.Direction.CW);

                    path.op(path2, Path.Op.DIFFERENCE);
                    path.close();
                    canvas.clipPath(path);

                    paint.setColor(Color.BLACK);
                    // Arcs start at 270 degrees, the top of the circle, and sweep clockwise. The
                    // red arc, 3 px smaller, is drawn over the black one and leaves a dark outer
                    // edge.
                    canvas.drawArc(new RectF(x1, y1, x1 + maxDiameter, y1 + maxDiameter), 270, angle, true, paint);


                    maxDiameter = maxDiameter - 3;
                    x1 = getWidth()/2 - maxDiameter/2;
                    y1 = getHeight()/2 - maxDiameter/2;

                    paint.setColor(Color.RED);
                    canvas.drawArc(new RectF(x1, y1, x1 + maxDiameter, y1 + maxDiameter), 270, angle, true, paint);
                }

                // Resets the clip to the whole view so the text is not cut to the ring.
                canvas.clipRect(0,0,getWidth(),getHeight(), Region.Op.REPLACE);

                // Rounds up to whole seconds. For example, 1001 ms shows 2, 1000 shows 1 and 1
                // shows 1.
                String txt = String.valueOf((TimeLeft+999)/ 1000);


                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                Rect rectangle = new Rect();

                if (txt.length() != merkStrLength) {

                    merkStrLength = txt.length();

                    int iTextSize = 300;

                    boolean bOK = false;

                    // Shrinks from 300 in steps of 10 until the text fits within 40 % of both the
                    // width and the height. merkTextSize keeps the first size that fits.
                    while (!bOK) {

                        paint.setTextSize(iTextSize);

                        paint.getTextBounds(txt, 0, txt.length(), rectangle);
                        if (rectangle.height() > getHeight() * 0.4 || rectangle.width() > getWidth() * 0.4) {
                            bOK = false;
                        } else {
                            bOK = true;
                        }

                        if (bOK == true) {
                            merkTextSize = iTextSize;
                        }

                        iTextSize = iTextSize - 10;

                    }
                } else {
                    paint.setTextSize(merkTextSize);
                    paint.getTextBounds(txt, 0, txt.length(), rectangle);
                }

                // The y value is the text baseline, so adding half the text height centres the
                // digits vertically.
                if (TimeLeft>0) canvas.drawText(txt, canvas.getWidth()/2, (canvas.getHeight()/2)+ (Math.abs(rectangle.height())/2), paint);

                // Alert triggern!?
                if (elapsedTime<=totalTime)  {
                  // Marks the last 800 ms, but nothing here calls the listener at that point.
                  if (totalTime - elapsedTime<800 && bAlreadySignaled==false) {
                      bAlreadySignaled = true;
                  }

                } else {
                    // Fires the elapse callback only on the first frame after the end.
                    if (bAlreadyTotalSignaled==false) {
                        mSpecialItemElapsed.onSpecialItemTimeElapsed();
                        bAlreadyTotalSignaled = true;
                    }
                }

			 	// Keeps animating until one second after the end, or while blinking. After that,
			 	// nothing redraws the view until something invalidates it.
			 	if ((elapsedTime <= totalTime + 1000) || bBlinkingActive) {
                    postInvalidateDelayed(50);
                }
			} catch (Exception e) {
			}
	}

}
