package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Handles single and double taps; onDoubleTapEvent never consumes an event.
 */
public final class GestureListener implements GestureDetector.OnDoubleTapListener {
  private PhotoViewAttacher attacher;

  public GestureListener(PhotoViewAttacher attacher) {
    this.attacher = attacher;
  }

  public final boolean onSingleTapConfirmed(MotionEvent e) {
      // With no attacher, both tap callbacks do nothing and report the tap as unhandled.
      if (attacher != null) {
          ImageView imageView = attacher.getImageView();
          if (null != attacher.getOnPhotoTapListener()) {
              RectF displayRect = attacher.getDisplayRect();
              // a tap inside the displayed image goes to the photo tap listener, relative to the image
              if (null != displayRect && displayRect.contains(e.getX(), e.getY())) {
                  float x = e.getX() - displayRect.left;
                  float xResult = x / displayRect.width();
                  float y = e.getY() - displayRect.top;
                  float yResult = y / displayRect.height();
                  attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                  return true;
              }
          }
          // Reached for taps outside the rect, or with no photo tap listener or rect; the tap is still
          // reported as unhandled.
          if (attacher.getOnViewTapListener() != null) {
              attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
          }
      }
    return false;
  }

  public final boolean onDoubleTap(MotionEvent e) {
    boolean handled = true;

      if (attacher == null) {
          handled = false;
      } else {
          try {
              float scale = attacher.getScale();
              float x = e.getX();
              float y = e.getY();

              // Picks the next scale by comparing the current one: below medium goes to medium, below
              // maximum goes to maximum, otherwise to minimum.
              if (scale < attacher.getMediumScale()) {
                  attacher.setScale(attacher.getMediumScale(), x, y, true);
              } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                  attacher.setScale(attacher.getMaximumScale(), x, y, true);
              } else {
                  attacher.setScale(attacher.getMinimumScale(), x, y, true);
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
