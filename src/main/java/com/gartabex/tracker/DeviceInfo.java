package com.gartabex.tracker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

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
    locale = Locale.getDefault().toString().replace("_", "-").toLowerCase();
    packageName = context.getPackageName();
    osVersion = "Android " + Build.VERSION.RELEASE;
    final Point screenSize = new Point();
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    screenSize.x = displayMetrics.widthPixels;
    screenSize.y = displayMetrics.heightPixels;
    if (screenSize.x < screenSize.y) {
      screenSize.set(screenSize.y, screenSize.x);
    }
    this.screenSize = screenSize;
  }

  private static String advertisingId(Context context) {
    try {
      com.google.android.gms.ads.a.a_2.a_3 info = com.google.android.gms.ads.a.a_2.a(context);
      return info.b ? "" : info.a;
    } catch (IOException e) {
      Log.e(SiteTracker.TAG, "Could not read advertising id", e);
    } catch (com.google.android.gms.common.c_2 e) {
      Log.e(SiteTracker.TAG, "Could not read advertising id", e);
    } catch (com.google.android.gms.common.d e) {
      Log.e(SiteTracker.TAG, "Could not read advertising id", e);
    }
    return "";
  }
}
