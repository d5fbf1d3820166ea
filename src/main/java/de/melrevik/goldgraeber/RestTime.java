/*
 * Draws a countdown view. setTargetTime fixes a start and end time from now. Each onDraw works out
 * the elapsed share, draws a clockwise ring segment for the remaining share with the remaining
 * whole seconds in the centre, and schedules the next frame 33 ms later. The listener gets
 * onRestTimeNearlyElapsed once when under 800 ms remain, and onRestTimeElapsed(false, 0) when a
 * frame finds the end passed, after which no further frame is scheduled. A touch reports
 * onRestTimeElapsed(true, remaining ms). While inactive, every frame restarts the countdown from
 * interval, so the ring stays full.
 */
package de.melrevik.goldgraeber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class RestTime extends View {

    /**
     * Digit count and text size of the last fitted label, so the text is refitted only when the
     * number of digits changes.
     */
    private int merkStrLength;
    private int merkTextSize;
    /**
     * Makes the nearly-elapsed callback fire once per countdown; doSetTargetTime clears it.
     */
    private boolean bAlreadySignaled;
    OnRestTimeElapsedEvent mRestTimeElapsed;

    Paint paint = new Paint();
    /**
     * Countdown length in ms from the last setTargetTime, reused when an inactive view restarts
     * itself.
     */
    public int interval=0;
    public boolean active=true;

    public void setOnRestTimeElapsedEvent(OnRestTimeElapsedEvent rtee) {
        this.mRestTimeElapsed = rtee;
    }

    public RestTime(Context context) {
        super(context);
        initialize();
    }

    public RestTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RestTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        merkTextSize=0;
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Remaining time is end minus now and goes negative once the countdown has
                        // run out. It needs setTargetTime to have run so that dtEnd is set.
                        if (null != mRestTimeElapsed) {
                            Date dtNow=new Date();

                            Calendar c = Calendar.getInstance();
                            c.setTime(dtNow);
                            long millisNow=c.getTimeInMillis();

                            Calendar c2=Calendar.getInstance();
                            c2.setTime(dtEnd);
                            long millisThen=c2.getTimeInMillis();


                            mRestTimeElapsed.onRestTimeElapsed(true, millisThen-millisNow);
                        }
                        break;
                }
                // Consuming every event keeps the rest of the gesture directed at this view.
                return true;
            }
        });
    }

    private Date dtStart;
    private Date dtEnd;

    public void setTargetTime(int ms) {
        interval=ms;
        doSetTargetTime(interval);
    }

    private void doSetTargetTime(int ms) {
        bAlreadySignaled=false;
        dtStart=new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(dtStart);

        // For example, 30000 ms puts dtEnd 30 s after dtStart; invalidate then starts the frame
        // loop in onDraw.
        c.add(Calendar.MILLISECOND, ms);
        dtEnd=c.getTime();

        invalidate();
    }

    public void setActive(boolean b) {
        active=b;
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Restarting on every frame keeps the elapsed time near zero while the view is inactive.
        if (!active) {
            doSetTargetTime(interval);
        }
        // The dial uses the shorter side, centred: a 300x200 view gives diameter 200 with x1 50
        // and y1 0.
        int maxDiameter=getWidth();
        if (getHeight() < maxDiameter) maxDiameter=getHeight();

        int x1=getWidth()/2-maxDiameter/2;
        int y1=getHeight()/2-maxDiameter/2;

        try {
            //Berechnung ab hier...........................................................................................

            //Gesamtzeit
            Calendar c1=Calendar.getInstance();
            c1.setTime(dtStart);
            Calendar c2=Calendar.getInstance();
            c2.setTime(dtEnd);

            long totalTime=c2.getTimeInMillis() - c1.getTimeInMillis();

            //verbrachte Zeit
            Date dtNow=new Date();

            Calendar c3 = Calendar.getInstance();
            c3.setTime(dtNow);

            // The sweep drawn below is 360 minus the elapsed share: 7500 ms of 30000 gives 270
            // degrees. Past the end the sweep turns negative.
            long elapsedTime = c3.getTimeInMillis() - c1.getTimeInMillis();

            //Restzeit
            long restTime = totalTime - elapsedTime;

            //Winkel
            float angle= 360f - ((float)elapsedTime / (float)totalTime * 360f);

            // The outer circle minus a circle inset by 15 px leaves a 15 px wide ring. Clipping to
            // it keeps the pie-shaped arcs below from filling the centre.
            Path path = new Path();
            path.addOval(new RectF(x1, y1, x1 + maxDiameter, y1 + maxDiameter), Path.Direction.CW);
            Path path2 = new Path();
            path2.addOval(new RectF(x1 + 15, y1 + 15, x1 + 15 + maxDiameter - 30, y1 + 15 + maxDiameter - 30), Path.Direction.CW);
            path.op(path2, Path.Op.DIFFERENCE);
            path.close();
            // Set the path as the clipping path
            canvas.save();
            canvas.clipPath( path );

            paint.setColor(Color.BLACK);
            // The arcs start at 270 degrees, the top of the circle, and sweep clockwise.
            canvas.drawArc(new RectF(x1, y1, x1 + maxDiameter, y1 + maxDiameter), 270f, angle, true, paint);

            // The red arc is 10 px smaller, so inside the ring a 5 px black outer edge remains
            // around a 10 px red band.
            maxDiameter=maxDiameter-10;
            x1=getWidth()/2-maxDiameter/2;
            y1=getHeight()/2-maxDiameter/2;

            paint.setColor(Color.RED);
            canvas.drawArc(new RectF(x1, y1, x1 + maxDiameter, y1 + maxDiameter), 270f, angle, true, paint);


            //Restzeit
            canvas.restore();

            // Rounds up to whole seconds: 1001 ms shows 2, 1000 ms shows 1, and 0 shows 0.
            String txt = String.valueOf((999L+restTime)/1000L);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect rectangle=new Rect();

            // Starting from 300 px, the size drops by 10 until the label fits within 40% of the
            // view's width and height. The first size that fits is cached.
            if (txt.length() != merkStrLength) {
                int iTextSize=300;
                merkStrLength=txt.length();
                boolean bOK=false;
                while (!bOK) {
                    paint.setTextSize(iTextSize);
                    paint.getTextBounds(txt, 0, txt.length(), rectangle);
                    if (rectangle.height() <= getHeight()*0.4 && rectangle.width() <= getWidth()*0.4)  bOK=true; else bOK=false;

                    if (bOK) merkTextSize=iTextSize;
                    iTextSize-=10;
                }
            }
            else {
                paint.setTextSize(merkTextSize);
                paint.getTextBounds(txt, 0, txt.length(), rectangle);
            }

            // The baseline sits half the text height below the centre, so the digits appear
            // vertically centred.
            canvas.drawText(txt, canvas.getWidth() / 2, canvas.getHeight() / 2 + (Math.abs(rectangle.height())) / 2, paint);

            if (elapsedTime <= totalTime) {
                // The 800 ms warning is checked only while time remains, and frames are requested
                // about 30 times a second.
                if ((totalTime - elapsedTime) < 800 && !bAlreadySignaled) {
                    bAlreadySignaled = true;
                    mRestTimeElapsed.onRestTimeNearlyElapsed();
                }
                postInvalidateDelayed(33);
            }
            else {
                // Past the end no further frame is scheduled; any later redraw would report the
                // end again.
                mRestTimeElapsed.onRestTimeElapsed(false, 0);
            }
        }
        catch(Exception e) {
        }
    }
}
