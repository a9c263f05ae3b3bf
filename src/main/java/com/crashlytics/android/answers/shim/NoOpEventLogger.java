/*
 * EventLogger whose log ignores every event it is given.
 */
package com.crashlytics.android.answers.shim;

final class NoOpEventLogger implements EventLogger {
  @Override public void log(LogEvent logEvent) {
  }
}
