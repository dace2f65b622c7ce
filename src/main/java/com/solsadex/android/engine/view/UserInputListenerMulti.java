package com.solsadex.android.engine.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Taps and long presses as {@link UserInputListener}, and two fingers pinch to zoom the map
 * (Android 2.2 and later; GameView loads it by name, so older devices never do).
 */
public class UserInputListenerMulti extends UserInputListener {
	private final ScaleGestureDetector scaleGestureDetector;

	public UserInputListenerMulti(Context context, GameRenderer gameRenderer) {
		super(gameRenderer);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// fingers apart show less of the map, together more
				UserInputListenerMulti.this.gameRenderer.zoom(detector.getPreviousSpan() - detector.getCurrentSpan());
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1 || scaleGestureDetector.isInProgress()) {
			// a pinch is neither a tap nor a long press
			cancelTouch();
			return true;
		}
		return super.onTouch(view, event);
	}
}
