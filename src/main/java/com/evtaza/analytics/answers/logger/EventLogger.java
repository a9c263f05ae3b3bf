package com.evtaza.analytics.answers.logger;

public interface EventLogger {
  void log(LogEvent logEvent);
}
