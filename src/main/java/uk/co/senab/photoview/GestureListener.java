package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles single and double taps; onDoubleTapEvent never consumes an event.
 */
public final class GestureListener implements GestureDetector.OnDoubleTapListener {
  private d attacher;

  public GestureListener(d attacher) {
    this.attacher = attacher;
  }

  public final boolean onSingleTapConfirmed(MotionEvent e) {
    boolean handled = false;
      // With no attacher, both tap callbacks do nothing and report the tap as unhandled.
      if (attacher != null) {
          attacher.c();
          if (null != attacher.j) {
              RectF displayRect = attacher.b();
              // a tap inside the displayed image is consumed here
              if (null != displayRect && displayRect.contains(e.getX(), e.getY())) {
                  float x = displayRect.left;
                  float xResult = x / displayRect.width();
                  float y = displayRect.top;
                  float yResult = y / displayRect.height();
                  return true;
              }
          }
          // Reached for taps outside the rect, or when j or the rect is null; the tap is still
          // reported as unhandled.
          if (attacher.k != null) {
              e.getX();
              e.getY();
              attacher.k.b();
          }
      }
    return handled;
  }

  public final boolean onDoubleTap(MotionEvent e) {
    boolean handled = true;

      if (attacher == null) {
          handled = false;
      } else {
          try {
              float scale = attacher.d();
              float x = e.getX();
              float y = e.getY();

              // Picks the next scale by comparing the current one: below d_3 goes to d_3, below e
              // goes to e, otherwise to c.
              if (scale < attacher.d_3) {
                  attacher.a(attacher.d_3, x, y, true);
              } else if (scale >= attacher.d_3 && scale < attacher.e) {
                  attacher.a(attacher.e, x, y, true);
              } else {
                  attacher.a(attacher.c, x, y, true);
              }
          } catch (ArrayIndexOutOfBoundsException ex) {
          }
      }
    return handled;
  }

  public final boolean onDoubleTapEvent(MotionEvent e) {
    return false;
  }
}
