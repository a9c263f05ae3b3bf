/*
 * Holds an event name and a mutable map of attributes for an EventLogger to receive.
 */
package com.crashlytics.android.answers.shim;

import java.util.HashMap;
import java.util.Map;

public final class LogEvent {
  public final String name;
  public final Map<String, Object> attributes = new HashMap<String, Object>();

  public LogEvent(String name) {
    this.name = name;
  }

  public LogEvent putAttribute(String key, Object value) {
    // A repeated key replaces the old value, and returning this lets calls chain.
    attributes.put(key, value);
    return this;
  }
}
