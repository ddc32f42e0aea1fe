/*
 * Turns touch gestures and requested scrolls into pixel offsets delivered to a ScrollListener.
 * Dragging reports each ACTION_MOVE delta directly, while a fling or startScroll drives a Scroller
 * that the handler steps by re-posting its own message, each step reporting the change in Y since
 * the previous one. A session opens with onScrollStarted, reports onScrollEnded when motion stops
 * and a finishing pass begins, and closes with onScrollStopped once that pass completes;
 * isScrolling keeps start and stop to one call each.
 */
package com.melnetor.selfie.camera.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelScroller {
	/**
	 * Scrolling listener interface
	 */
	public interface ScrollListener {
		/**
		 * Scrolling callback
		 */
		void onScrollStarted();

		/**
		 * Scrolling callback
		 * 
		 * @param offset
		 *            the scrolling offset
		 */
		void onScroll(int offset);

		/**
		 * Scrolling callback
		 */
		void onScrollStopped();

		void onScrollEnded();
	}

	// Scrolling listener
	private ScrollListener listener;

	// Context
	private Context context;

	// Scrolling handler
	private Handler handler;

	// Scrolling helper
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Y the Scroller reported at the previous handler step; reset to 0 whenever a new animation
	 * starts from 0.
	 */
	private int lastScrollY;
	/**
	 * Raw Y of the last touch that produced a whole-pixel move.
	 */
	private float lastTouchY;

	// Flag to check if wheel is scrolling
	private boolean isScrolling;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param listener
	 *            the scrolling listener
	 */
	public WheelScroller(Context context, ScrollListener listener) {
		this.gestureDetector = new GestureDetector(context, gestureListener);
		this.gestureDetector.setIsLongpressEnabled(false);

		this.scroller = new Scroller(context);

		this.listener = listener;
		this.context = context;
	}

	/**
	 * Set the the specified scrolling interpolator
	 * 
	 * @param interpolator
	 *            the interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * Scroll the wheel
	 * 
	 * @param distance
	 *            the scrolling distance
	 * @param time
	 *            the scrolling duration
	 */
	public void startScroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A time of 0 falls back to 400 ms. The handler reports lastScrollY minus currY, so
		// startScroll(50) delivers a total of -50 to onScroll.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		sendScrollMessage(0);

		startScrolling();
	}

	/**
	 * Stops scrolling
	 */
	public void forceStop() {
		scroller.forceFinished(true);
	}

	/**
	 * Handle touch event
	 * 
	 * @param event
	 *            the motion event
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch halts any running fling or requested scroll and drops its pending step
			// messages.
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			clearMessages();
			break;

		case MotionEvent.ACTION_MOVE:
			// perform scrolling
			int distanceY = (int) (event.getY() - lastTouchY);
			// lastTouchY moves only when the truncated delta is non-zero, so sub-pixel movements
			// add up across events instead of being lost.
			if (distanceY != 0) {
				startScrolling();
				listener.onScroll(distanceY);
				lastTouchY = event.getY();
			}
			break;
		}

		// The detector must see every event; when it does not report the release as handled, the
		// drag ends here, whereas a fling continues through the animation onFling starts.
		if (!gestureDetector.onTouchEvent(event)
				&& event.getAction() == MotionEvent.ACTION_UP) {
			onScrollFinished();
		}

		return true;
	}

	/**
	 * Sets next message that should be handled on timer
	 * 
	 * @param message
	 *            the message to be sent
	 */
	private void sendScrollMessage(int message) {
		clearMessages();
		handler.sendEmptyMessage(message);
	}

	/**
	 * Clears messages from queue
	 */
	private void clearMessages() {
		handler.removeMessages(scrollingMessage);
		handler.removeMessages(finishedMessage);
	}

	/**
	 * Simple gesture listener
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			lastScrollY = 0;
			// Bounds of Integer.MAX_VALUE either way leave the fling effectively unlimited, and
			// the velocity is negated to match the handler's lastScrollY minus currY sign.
			final int maxY = 0x7FFFFFFF;
			final int minY = -maxY;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY,
					maxY);
			sendScrollMessage(scrollingMessage);
			return true;
		}
	};

	// Messages
	private final int scrollingMessage = 0;
	private final int finishedMessage = 1;

	/**
	 * Handler
	 */
	{
		handler = new Handler() {
			public void handleMessage(Message msg) {
				scroller.computeScrollOffset();
				int currY = scroller.getCurrY();
				int delta = lastScrollY - currY;
				lastScrollY = currY;
				if (delta != 0) {
					listener.onScroll(delta);
				}
				// Within one pixel of the target the scroller is forced finished, so the last
				// sub-pixel stretch ends the animation at once.
				if (Math.abs(currY - scroller.getFinalY()) < 1) {
					int newY = scroller.getFinalY();
					scroller.forceFinished(true);
				}
				if (!scroller.isFinished()) {
					handler.sendEmptyMessage(msg.what);
				} else if (msg.what == scrollingMessage) {
					onScrollFinished();
				} else {
					finishScrolling();
				}
			}
		};
	}

	/**
	 * On scroll finished
	 */
	private void onScrollFinished() {
		listener.onScrollEnded();
		sendScrollMessage(finishedMessage);
	}

	/**
	 * Starts scrolling
	 */
	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			listener.onScrollStarted();
		}
	}

	/**
	 * Finishes scrolling
	 */
	void finishScrolling() {
		if (isScrolling) {
			listener.onScrollStopped();
			isScrolling = false;
		}
	}
}
