package de.melrevik.goldgraeber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an integer as a row of digits cut from one strip bitmap with ten glyphs stacked
 * vertically. Each digit can scroll from its shown position to a new one.
 */
public class CounterView extends View {
    final int INTERVAL = 60;
    private boolean isInitialized = false;
    private String mExampleString;
    private int mExampleColor = Color.RED;
    private float mExampleDimension = 0;
    private Drawable mExampleDrawable;
    private TextPaint mTextPaint;
    private float mTextWidth;
    private float mTextHeight;
    /**
     * Must stay above zero. A value of zero makes the width division in
     * invalidateTextPaintAndMeasurements throw, and that exception is only logged.
     */
    private int mDigitsCount = 2; // Anzahl der Ziffern
    private int mValue; // der darzustellende Wert
    private Bitmap zaehlerBmp;
    double fact;
    private List<TZiffer> ziffern;
    private Bitmap resizedBitmap;
    private int neueBreite,neueHoehe; // Größe der Ziffern auf dem Bildschirm
    public CounterView(Context context) {
        super(context);
        init(null, 0);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Used when the parent leaves the size open or allows more than this.
        int desiredWidth = 300;
        int desiredHeight = 200;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    public void incValueAnimated()
    {
        setValueAnimated(mValue + 1);
    }

    public void decValueAnimated()
    {
        setValueAnimated(mValue-1);
    }

    /**
     * Splits the old and new value into digits, most significant first, and animates every digit
     * that changes. Values must lie in 0 .. 10^digits-1, otherwise a digit leaves 0..9. Example
     * with 2 digits, 19 -> 20: the first digit goes 1 -> 2 and the second 9 -> 0, scrolling back
     * through 8..1.
     */
    public void setValueAnimated(int newValue)
    {
        // gemerkten Zielwert für Animation setzen
        int exp = mDigitsCount-1;
        int rest = mValue;
        int rest2 = newValue;
        // The list stays empty until the view has a size, so before the first layout this only
        // updates mValue.
        for (int i=0;i<ziffern.size();i++)
        {
            int ziff=rest / (int)Math.pow(10,exp);
            rest-=ziff*(int)Math.pow(10,exp);
            int ziff2=rest2 / (int)Math.pow(10,exp);
            rest2-=ziff2*(int)Math.pow(10,exp);
            exp--;
            TZiffer ziff1 = ziffern.get(i);
            // The animation starts from the position on screen, so a new target during a running
            // scroll continues without a jump.
            ziff1.startPosition=ziff1.currentPosition;
            ziff1.step=0;
            ziff1.targetPosition=ziff2;
            // Only a changed digit starts an animation. One that is already running keeps going
            // toward its new target.
            ziff1.animationActive=ziff != ziff2 ? true : ziff1.animationActive;
            ziffern.set(i,ziff1);
        }
        mValue = newValue;
        // About 16 ms is one frame at 60 Hz.
        postInvalidateDelayed(16L);
    }

    /**
     * The strip is decoded twice. zaehlerBmp keeps the source for later rescaling, and
     * resizedBitmap gets an unscaled copy until the first sizing.
     */
    private void init(AttributeSet attrs, int defStyle) {
        try {
            ziffern = new ArrayList<TZiffer>();

            // Set up a default TextPaint object
            mTextPaint = new TextPaint();
            mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextAlign(Paint.Align.LEFT);



            resizedBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ziffern);
            // Update TextPaint and text measurements from attributes
            zaehlerBmp=BitmapFactory.decodeResource(getResources(),R.drawable.ziffern);
            // At construction the width is 0, so fact and the scaled size are 0 and isInitialized
            // stays false. onDraw repeats this once the view is laid out.
            invalidateTextPaintAndMeasurements();
        } catch (Exception e) {
            Log.d("", "********** Fehler bei INIT: " + e.getMessage());
        }
    }

    /**
     * Rebuilds the digits from mValue without animation and drops any running scroll. Leading
     * zeros are kept: 7 with 2 digits shows "07".
     */
    private void initZiffern() {
        try {
            // ziffern-Array mit den einzelnen Ziffern füllen
            ziffern.clear();
            if (mDigitsCount>0) {
                int exp = mDigitsCount - 1;
                int rest = mValue;
                for (int i = 0; i < mDigitsCount; i++) {
                    int ziff = rest / (int) Math.pow(10, exp);
                    rest -= ziff * (int) Math.pow(10, exp);
                    exp--;
                    TZiffer ziff2 = new TZiffer();
                    ziff2.currentPosition = ziff;
                    ziffern.add(ziff2);
                }
            }
        } catch (Exception e) {
            Log.d("", "********** Fehler bei initZiffern: " + e.getMessage());
        }
    }

    /**
     * Scales the strip so one digit fills width/digits, then shrinks it if one glyph (a tenth of
     * the strip height) would be taller than the view. Example: view 300x200, 2 digits, strip
     * 100x1000 gives fact 1.5 and glyph height 150. With a view height of 100 the factor becomes
     * 1.0.
     */
    private void invalidateTextPaintAndMeasurements() {
        try {
            if (mExampleString == null || mExampleString.length() == 0) {
                mExampleString = "Test leer";
            }
            mTextPaint.setTextSize(mExampleDimension);
            mTextPaint.setColor(mExampleColor);
            mTextWidth = mTextPaint.measureText(mExampleString);

            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            mTextHeight = fontMetrics.bottom;
            int maxWidth = this.getWidth()/mDigitsCount;

            fact = (double) maxWidth / (double) zaehlerBmp.getWidth();
            mTextPaint.setColor(Color.YELLOW);
            mTextPaint.setTextSize(48);
            if ((zaehlerBmp.getHeight()/10f)*fact > this.getHeight()) {
                fact = (double)getHeight() / (zaehlerBmp.getHeight()/10f);
            }
            neueBreite = (int)(zaehlerBmp.getWidth()*fact);
            neueHoehe  = (int)(zaehlerBmp.getHeight()*fact);
            // Stays false before layout, so onDraw tries again on the next frame.
            if ((neueBreite>0) && (neueHoehe>0))
            {
                // The strip is scaled once here, so onDraw only has to draw it at an offset.
                resizedBitmap = Bitmap.createBitmap(neueBreite,neueHoehe,Bitmap.Config.ARGB_8888);
                Canvas canv = new Canvas(resizedBitmap);
                canv.drawBitmap(
                        zaehlerBmp,
                        new Rect(0, 0, zaehlerBmp.getWidth(), zaehlerBmp.getHeight()),
                        new Rect(0, 0, neueBreite, neueHoehe),
                        new Paint(Paint.FILTER_BITMAP_FLAG));

                // The digits are rebuilt here, so setValue and setDigitsCount take effect at once
                // and without animation.
                initZiffern();
                isInitialized=true;
            }
        }
        catch (Exception ex)
        {
            Log.d("","-------------- Exception in invalidateTextPaintAndMeasurements: "+ex.getMessage());
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            mTextPaint.setAntiAlias(true);
            // beim ersten Aufruf onDraw Größen für Ziffern bestimmen
            if (!isInitialized) {
                 // Runs on the first draw after layout, when getWidth and getHeight are known.
                 invalidateTextPaintAndMeasurements();

            }

            // Centres the row. Example: view width 300, 2 digits of 150 gives dx = 150 - 151 = -1.
            int dx = (int) (this.getWidth()/2 - ((zaehlerBmp.getWidth() * fact) + 1)*mDigitsCount/2f);
            int dy = (int) (this.getHeight()/2 - (((zaehlerBmp.getHeight()/10) * fact))/2f);
            // The clip is one glyph high, so the strip parts above and below the current digit
            // stay hidden.
            canvas.clipRect(dx,dy,dx+neueBreite*ziffern.size(),dy+neueHoehe/10);
            for (int i=0;i<ziffern.size();i++) {
                double ziff=ziffern.get(i).currentPosition;
                // Moves the strip up by the position times the glyph height. A fractional position
                // shows two neighbouring glyphs mid-scroll. Example: height 1500, position 2.5
                // gives y0 = -375.
                int y0=-(int)((double)neueHoehe/10f*ziff);

                int x=neueBreite*i;

                canvas.drawBitmap(resizedBitmap,dx+x,dy+y0, mTextPaint);

            }
            boolean DoInvalidateDelayed = false;
            for (int i=0;i<ziffern.size();i++)
            {
                if (ziffern.get(i).animationActive)
                {
                    DoInvalidateDelayed=true;
                }
            }
            if (DoInvalidateDelayed) {


                for (int i = 0; i < ziffern.size(); i++) {
                    TZiffer zi = ziffern.get(i);
                    if (zi.animationActive) {
                        // Ten additions of 0.1 give 0.9999999999999999, not 1, so the snap below
                        // happens on the eleventh frame (about 176 ms).
                        zi.step = zi.step + 0.1;
                        zi.currentPosition = zi.startPosition + (zi.targetPosition - zi.startPosition) * zi.step;
                        if (zi.step >= 1) {
                            zi.animationActive = false;
                            // Snapping removes the interpolation residue, so the digit sits
                            // exactly on its glyph.
                            zi.currentPosition = zi.targetPosition;
                        }
                        ziffern.set(i, zi);
                    }
                }
                // Redraws continue only while at least one digit is still moving.
                postInvalidateDelayed(16L);
            }
        }
        catch (Exception ex)
        {
            Log.d("","----- Exception in Draw: "+ex.getMessage());
        }
    }

    /**
     * Gets the number of displayed digits.
     *
     * @return The number of digits.
     */

    public int getDigitsCount() {
        return mDigitsCount;
    }

    /**
     * Sets the number of displayed digits.
     *
     * @param digitscnt The number of digits to use.
     */
    public void setDigitsCount(int digitscnt) {
        // Before the first layout this is only stored and applied later by onDraw.
        mDigitsCount = digitscnt;
        invalidateTextPaintAndMeasurements();
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Sets the displayed value without animation.
     *
     * @param valu The value to display.
     */
    public void setValue(int valu) {
        // Shows the value at once. Use setValueAnimated to scroll to it.
        mValue = valu;
        invalidateTextPaintAndMeasurements();
        invalidate();
    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getExampleString() {
        return mExampleString;
    }

    /**
     * Sets the view's example string attribute value.
     *
     * @param exampleString The example string attribute value to use.
     */
    public void setExampleString(String exampleString) {
        mExampleString = exampleString;
        invalidateTextPaintAndMeasurements();

    }

    /**
     * Gets the example color attribute value.
     *
     * @return The example color attribute value.
     */
    public int getExampleColor() {
        return mExampleColor;
    }

    /**
     * Sets the view's example color attribute value.
     *
     * @param exampleColor The example color attribute value to use.
     */
    public void setExampleColor(int exampleColor) {
        mExampleColor = exampleColor;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example dimension attribute value.
     *
     * @return The example dimension attribute value.
     */
    public float getExampleDimension() {
        return mExampleDimension;
    }

    /**
     * Sets the view's example dimension attribute value.
     *
     * @param exampleDimension The example dimension attribute value to use.
     */
    public void setExampleDimension(float exampleDimension) {
        mExampleDimension = exampleDimension;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example drawable attribute value.
     *
     * @return The example drawable attribute value.
     */
    public Drawable getExampleDrawable() {
        return mExampleDrawable;
    }

    /**
     * Sets the view's example drawable attribute value.
     *
     * @param exampleDrawable The example drawable attribute value to use.
     */
    public void setExampleDrawable(Drawable exampleDrawable) {
        // Only stored: nothing is re-measured or redrawn.
        mExampleDrawable = exampleDrawable;
    }
}
