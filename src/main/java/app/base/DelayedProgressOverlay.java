/*
 * Full-size overlay that appears at once but shows its spinner only after delayMillis. show
 * cancels any pending step, sets the background and posts the delayed step on a Handler shared by
 * all instances. showMessage replaces the spinner with centred text. reset also clears the host
 * activity's touchBlocked flag, so the context must be a BaseActivity.
 */
package app.base;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cyriro.com.tr.audi.components.textviews.BaseTextView;

public class DelayedProgressOverlay extends FrameLayout
{

	/**
	 * Read each time show posts its step, so a change applies from the next call.
	 */
	public int delayMillis = 1000;
	private ProgressBar spinner;
	/**
	 * Shared by every instance; reset removes only this overlay's own pending runnable from it.
	 */
	private static Handler handler = new Handler();
	private Runnable pendingRunnable;
	private BaseTextView messageView;

	private Integer transparentColor = Color.parseColor("#00FFFFFF");
	private Integer dimColor = Color.parseColor("#60000000");
	private Integer whiteColor = Color.WHITE;

	public DelayedProgressOverlay(Context context)
	{
		super(context, null);
		spinner = new ProgressBar(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		spinner.setLayoutParams(params);
		addView(spinner);
		setVisibility(INVISIBLE);
		spinner.setVisibility(INVISIBLE);
		// The listener makes the overlay clickable, so taps on it are consumed instead of reaching
		// the views underneath.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("DelayedProgressOverlay", "OnClick!");
			}
		});
	}

	private void showSpinner()
	{
		spinner.setVisibility(VISIBLE);
	}

	/**
	 * Fades the background from fully transparent to black at 0x60 alpha over 300 ms, showing the
	 * spinner as the fade starts.
	 */
	private void fadeInBackground()
	{
		ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), transparentColor, dimColor);
		colorAnim.setDuration(300);
		colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				setBackgroundColor((Integer) animator.getAnimatedValue());
			}
		});
		colorAnim.start();
		spinner.setVisibility(VISIBLE);
	}

	/**
	 * CONTENT_NOT_READY covers the content with white at once and adds the spinner after the
	 * delay. CONTENT and WINDOW stay see-through until the delay and then dim. WINDOW also sets
	 * touchBlocked, and NONE leaves the overlay invisible.
	 */
	public void show(OverlayType overlayType)
	{
		reset();
		switch (overlayType)
		{
			case NONE:
				setVisibility(INVISIBLE);
				break;
			case CONTENT_NOT_READY:
				setBackgroundColor(whiteColor);
				setVisibility(VISIBLE);
				pendingRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						showSpinner();
					}
				};
				handler.postDelayed(pendingRunnable, delayMillis);
				break;
			case CONTENT:
			case WINDOW:
				setBackgroundColor(transparentColor);
				setVisibility(VISIBLE);
				pendingRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						fadeInBackground();
					}
				};
				if (overlayType == OverlayType.WINDOW)
				{
					((BaseActivity) getContext()).touchBlocked = true;
				}
				handler.postDelayed(pendingRunnable, delayMillis);
				break;
		}
	}

	/**
	 * Cancels any pending spinner or fade and clears touchBlocked, then shows the text, creating
	 * the text view the first time.
	 */
	public void showMessage(String message)
	{
		reset();
		setVisibility(VISIBLE);
		if (messageView == null)
		{
			messageView = new BaseTextView(getContext(), null);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			messageView.setGravity(Gravity.CENTER);
			messageView.setLayoutParams(params);
			addView(messageView);
		}
		messageView.setText(message);
	}

	/**
	 * show and showMessage call this first, so a new state never inherits a delayed step, a
	 * visible spinner or a touch block from the previous one.
	 */
	private void reset()
	{
		handler.removeCallbacks(pendingRunnable);
		spinner.setVisibility(INVISIBLE);
		if (messageView != null)
		{
			messageView.setText(null);
		}
		((BaseActivity) getContext()).touchBlocked = false;
	}
}
