/*
 * Shows the StarView burst in a non-focusable PopupWindow laid over an activity and forwards
 * touches to that activity, so the screen below still receives input. The popup registers itself
 * as the StarView's finish listener and dismisses itself shortly after the burst ends. The
 * activity field must be set before the first touch.
 */
package de.melrevik.goldgraeber;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Date;

public class StarViewPopup extends PopupWindow implements StarView.FinishInterface{

	private Context mContext;

	Paint paint = new Paint();
	public int interval = 0;
	public boolean active = true;
	long TimeLeft = 0;
	private int diameter;
	private Date dtStart, dtEnd;

	public Activity activity;

	public StarViewPopup(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	public StarViewPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
	}

	public StarViewPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
	}


	@Override
	public void OnFinish() {

		// The dismiss is posted on this thread's looper 10 ms later, rather than run directly
		// inside the StarView draw callback.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{

			public void run ()
			{
				dismiss();
			}
		}, 10);

	}



    /**
     * Adds the popup's screen location to the event's local coordinates before passing it to the
     * activity. For example, a touch at 10,20 in a popup at 100,300 becomes 110,320.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

			float x = event.getX();
			float y = event.getY();


			int[] loc = new int[2];
			v.getLocationOnScreen(loc);

			event.setLocation(loc[0] + x, loc[1] + y);

			activity.dispatchTouchEvent(event);
            return false;
        }
    };


	private void initialize() {

		diameter = 20;

		setFocusable(false);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchInterceptor(onTouchListener);

		View overlayBase = ((LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.fragment_starview, null, false);

		// Inhalt setzen (wichtig bei PopUp!)
		setContentView(overlayBase);

		// The StarView reports its end to this popup through OnFinish.
		StarView sv = ((StarView) this.getContentView().findViewById(R.id.starv));
        sv.onFinishInterface = this;

	}
}
