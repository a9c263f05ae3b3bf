/*
 * Chooses, once at class initialisation, the EventLogger that getLogger returns for the rest of
 * the process. It is an AnswersEventLogger when an Answers instance exists, otherwise a
 * NoOpEventLogger.
 */
package com.crashlytics.android.answers.shim;

import android.util.Log;

import com.crashlytics.android.answers.Answers;

public final class OptionalAnswersLogger {
  private static final EventLogger logger;

  static {
    AnswersEventLogger eventLogger = null;

    try {
      // A NoClassDefFoundError here, thrown when the Answers classes are absent at runtime, ends
      // quietly in the fallback, as does the null check below.
      Answers answers = Answers.getInstance();
      if (answers == null) {
        throw new IllegalStateException("Answers must be initialized before logging kit events");
      }
      eventLogger = new AnswersEventLogger(answers);
    } catch (NoClassDefFoundError ignored) {
    } catch (IllegalStateException ignored) {
    } catch (Throwable t) {
      Log.w("AnswersOptionalLogger", "Unexpected error creating AnswersKitEventLogger", t);
      eventLogger = null;
    }

    // Because logger is static final, Answers must be set up before this class is first used, or
    // the fallback is kept for good.
    logger = eventLogger != null ? eventLogger : new NoOpEventLogger();
  }

  public static EventLogger getLogger() {
    return logger;
  }
}
