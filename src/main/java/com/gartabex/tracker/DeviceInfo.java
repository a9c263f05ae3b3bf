/*
 * Takes a snapshot of device facts that the send and SUI tasks put into requests: advertising id,
 * hyphenated lower-case locale, package name, an OS label and the screen size in landscape order.
 * Reading the advertising id blocks, so instances are built inside NetworkTask background work.
 */
package com.gartabex.tracker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Locale;

final class DeviceInfo {
  final String adId;
  final String locale;
  final String packageName;
  final String osVersion;
  final Point screenSize;

  public DeviceInfo(Context context) {
    adId = advertisingId(context);
    // For example, a default locale of en_US becomes en-us.
    locale = Locale.getDefault().toString().replace("_", "-").toLowerCase();
    packageName = context.getPackageName();
    osVersion = "Android " + Build.VERSION.RELEASE;
    final Point screenSize = new Point();
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    screenSize.x = displayMetrics.widthPixels;
    screenSize.y = displayMetrics.heightPixels;
    // Portrait metrics are swapped so x is always the longer side, e.g. 1080x1920 is stored as
    // 1920x1080.
    if (screenSize.x < screenSize.y) {
      screenSize.set(screenSize.y, screenSize.x);
    }
    this.screenSize = screenSize;
  }

  private static String advertisingId(Context context) {
    try {
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
      // Returns an empty id when the user limits ad tracking. The three caught failures also end
      // in an empty id, which SuiFetchTask treats as no id.
      return info.isLimitAdTrackingEnabled() ? "" : info.getId();
    } catch (IOException e) {
      Log.e(SiteTracker.TAG, "Could not read advertising id", e);
    } catch (GooglePlayServicesNotAvailableException e) {
      Log.e(SiteTracker.TAG, "Could not read advertising id", e);
    } catch (GooglePlayServicesRepairableException e) {
      Log.e(SiteTracker.TAG, "Could not read advertising id", e);
    }
    return "";
  }
}
