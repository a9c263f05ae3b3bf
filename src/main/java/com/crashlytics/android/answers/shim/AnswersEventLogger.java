/*
 * Forwards a LogEvent to the Answers instance as a CustomEvent named after the event, copying its
 * string and number attributes. Any failure is caught and logged, so logging never throws into the
 * caller.
 */
package com.crashlytics.android.answers.shim;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

final class AnswersEventLogger implements EventLogger {
  private final Answers answers;

  AnswersEventLogger(Answers answers) {
    this.answers = answers;
  }

  @Override public final void log(LogEvent logEvent) {
    try {
      CustomEvent customEvent = new CustomEvent(logEvent.name);

      // Only string and number attributes are forwarded.
      for (String key : logEvent.attributes.keySet()) {
        Object value = logEvent.attributes.get(key);

        // Attributes of other types, including null values, match neither branch and are dropped
        // without notice.
        if (value instanceof String) {
          customEvent.putCustomAttribute(key, (String) value);
        } else if (value instanceof Number) {
          customEvent.putCustomAttribute(key, (Number) value);
        }
      }

      answers.logCustom(customEvent);
    } catch (Throwable t) {
      Log.w("AnswersKitEventLogger", "Unexpected error sending Answers event", t);
    }
  }
}
