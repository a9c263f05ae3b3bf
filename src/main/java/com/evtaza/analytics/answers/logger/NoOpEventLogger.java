package com.evtaza.analytics.answers.logger;

final class NoOpEventLogger implements EventLogger {
  @Override public void log(LogEvent logEvent) {
  }
}
