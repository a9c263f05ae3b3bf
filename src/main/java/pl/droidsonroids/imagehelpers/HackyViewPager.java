/*
 * A ViewPager whose interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException, while its touch handling catches only the latter. In each case
 * the method returns false, so the event counts as not consumed.
 */
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager which ignores exceptions thrown while handling touch events.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			// Returning false leaves the event to the child views rather than starting a drag.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}
}
