/*
 * Plays a short burst of 50 randomly coloured squares flying out from the view centre and fading.
 * Each onDraw places every square at its start offset plus its velocity times the frame counter.
 * The counter then rises by 4 and the alpha falls by the same amount. Once the counter passes 255,
 * every later frame calls OnFinish, so onFinishInterface must be set first.
 */
package de.melrevik.goldgraeber;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class StarView extends View {

	Paint paint = new Paint();
	public int interval = 0;
	public boolean active = true;
	long TimeLeft = 0;



	public Activity activity;


    private Date dtStart, dtEnd;
    public FinishInterface onFinishInterface;


	public StarView(Context context) {
		super(context);
		initialize();
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}


	/**
	 * Start offsets are within ±5 px of the centre, velocities are ±1 px per counter step, and
	 * half-sizes run from 2 to 6 px.
	 */
	private class brick
	{
		float x;
		float y;
		float vx;
		float vy;
		int size;
		int color;
	}

	public interface FinishInterface {
		void OnFinish();
	}

	private int durchlauf;

	private ArrayList<brick> bricks;


	private void initialize() {
		durchlauf = 1;

		bricks = new ArrayList<brick>();


		// create random bricks

		Random rnd = new Random();
		for (int i = 0; i < 50; i++)
		{
			brick b = new brick();
			b.x = (float)(-5+ Math.random() * 10);
			b.y = (float)(-5+ Math.random() * 10);
			b.vx = (float)(-1+ Math.random() * 2);
			b.vy = (float)(-1+ Math.random() * 2);
			b.size = (int)(2+Math.random() * 5);
			b.color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
			bricks.add(b);
		}
	}

 	@Override
	public void onDraw(Canvas canvas){
		int x,y;
		int w = getWidth()/2;
		int h = getHeight()/2;


		paint.setAlpha(255-durchlauf);
		Rect r;

		for (int i = 0; i < bricks.size(); i++)
		{
			brick b = bricks.get(i);
			paint.setColor(b.color);
			paint.setAlpha(255-durchlauf);
			// For example, at counter 101 a square with vx 1 sits 101 px right of its start, with
			// alpha 154.
			x = (int) (w + b.x + b.vx * durchlauf);
			y = (int) (h + b.y + b.vy * durchlauf);

			r = new Rect(x - b.size, y - b.size, x + b.size, y + b.size);
			canvas.drawRect(r, paint);
		}
		durchlauf+=4;
		// Starting at 1 and adding 4 per frame, the counter passes 255 after 64 frames, about 1.6
		// s at 25 ms per frame.
		if (durchlauf>255) {
			onFinishInterface.OnFinish();
		}

		postInvalidateDelayed(25);

	}

}
