/*
 * Drives the app from a logged-in main screen into the image gallery, and checks a PhotoView tap
 * on its own. The first test writes two PNGs of opposite orientation into the account's photos
 * folder and opens that folder. It then taps one image and builds PreviewActivity from the
 * recorded intent, swipes the ViewPager with synthetic touch events and double-taps the page it
 * shows. The second test builds a PhotoViewAttacher over a bare ImageView and calls its gesture
 * listener directly. page and scale both need the pager laid out and settled first.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;
import static pl.privozo.dysk.android.main.DownloadTest.row;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.activities.PreviewActivity;
import pl.privozo.dysk.android.services.ProxyService;
import uk.co.senab.photoview.GestureListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/** The images of a folder in the gallery, from a tap on one in the file list; swipe and zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PreviewTest extends AppDriver {

    @Test
    public void tappedImageOpensTheGalleryThatSwipesToTheNextAndZooms() throws Exception {
        MainActivity main = mainScreen("gallery@example.com", "secret12");
        File photos = new File(disk("gallery@example.com"), "photos");
        photos.mkdirs();
        // The first image is 640 by 480 and the second 480 by 640, so the shape of a shown bitmap
        // later tells which file a page holds.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "beach.png"));
        ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "forest.png"));
        ((BrowseFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).reload();
        runServices(ProxyService.class);
        waitFor(() -> row(main, "photos") != null);
        row(main, "photos").findViewById(R.id.real_item_root).performClick();
        runServices(ProxyService.class);
        waitFor(() -> row(main, "beach.png") != null);

        row(main, "beach.png").findViewById(R.id.real_item_root).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startActivity, so the gallery is built by hand from the
        // recorded intent.
        PreviewActivity gallery = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // Only the folder's two images become pages, and the tapped beach.png is item 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // a swipe from right to left shows the second image
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The drag runs from 90% to 10% of the pager width in eight moves of 10% each, 10 ms
        // apart, with the up at t + 90. That is far and fast enough to flip exactly one page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
        assertEquals(1, pager.getCurrentItem());
        // Lets the pager settle, so its children sit at their final left edges before page() looks
        // for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // its thumbnail comes from the disk; a double tap zooms in
        ImageView image = page(pager, 1);
        // The bitmap is set later, so the drawable becomes a BitmapDrawable only once the image
        // has arrived.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap forest = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Only forest.png is taller than wide, so this shows that page 1 holds the second file.
        assertTrue(forest.getHeight() > forest.getWidth());
        float before = scale(image);
        t = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f;
        y = image.getHeight() / 2f;
        // The two taps are each 50 ms long and start 150 ms apart, which falls inside the
        // double-tap timeout.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 30; i++) { // the zoom is animated over 200 ms of real time
            // Sleeping moves real time on for the animation while idleFor moves the looper's
            // clock; 30 steps of 20 ms give 600 ms, well past the animation.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("scale " + before + " -> " + scale(image), scale(image) > before * 1.5f);
    }

    @Test
    public void aTapOnTheImageReachesThePhotoTapListenerRelativeToTheImage() {
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        image.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 200, 100);
        // update() computes the fit-center matrix: the 100 by 50 bitmap is scaled by 2 to fill the
        // 200 by 100 view exactly.
        PhotoViewAttacher attacher = new PhotoViewAttacher(image);
        attacher.update();
        float[] tap = new float[2];
        attacher.setOnPhotoTapListener((view, x, y) -> { tap[0] = x; tap[1] = y; });
        long t = SystemClock.uptimeMillis();
        // The tap at (50, 75) maps back to bitmap point (25, 37.5), that is 0.25 of the width and
        // 0.75 of the height, and the listener receives those fractions.
        assertTrue(new GestureListener(attacher).onSingleTapConfirmed(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 75, 0)));
        assertEquals(0.25f, tap[0], 0.01f);
        assertEquals(0.75f, tap[1], 0.01f);
    }

    /** The image of the pager's page at the position. */
    private static ImageView page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A settled page's left edge is its position times the page width plus margin. With a
            // 480-pixel pager and no margin, page 1 starts at 480. Children are matched by edge
            // because their order need not follow position.
            if (page.getLeft() == position * pager.getWidth() + position * pager.getPageMargin()) {
                return (ImageView) page.findViewById(R.id.file_iv);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X is the horizontal scale entry of the 3 by 3 matrix, so it grows when the image
        // is zoomed.
        return values[Matrix.MSCALE_X];
    }
}
