/*
 * Base for the tracker's HTTP tasks. Each run gets a fresh OkHttpClient and calls the subclass's
 * fetch on an AsyncTask background thread. SecurityException and IOException are logged instead of
 * propagated.
 */
package com.gartabex.tracker;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

abstract class NetworkTask extends AsyncTask {
  @Override protected Object doInBackground(Object[] objects) {
    return run();
  }

  private Void run() {
    OkHttpClient httpClient = new OkHttpClient();
    try {
      fetch(httpClient);
    } catch (SecurityException e) {
      Log.e(SiteTracker.TAG, "IOError in " + getClass().getSimpleName(), e);
    } catch (IOException e) {
      Log.e(SiteTracker.TAG, "IOError in " + getClass().getSimpleName(), e);
    }
    return null;
  }

  public final void start() {
    // Since Honeycomb, plain execute runs tasks one at a time, so the pool executor is named to
    // let fetches and sends overlap.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      //noinspection unchecked
      executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    } else {
      execute(new Void[0]);
    }
  }

  protected abstract void fetch(OkHttpClient httpClient) throws IOException;
}
