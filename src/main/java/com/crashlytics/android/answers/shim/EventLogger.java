/*
 * Accepts each finished LogEvent; NoOpEventLogger drops every event.
 */
package com.crashlytics.android.answers.shim;

public interface EventLogger {
  void log(LogEvent logEvent);
}
