/*
 * Gson-filled switches that EventSendTask checks before adding optional form fields.
 */
package com.gartabex.tracker;

/**
 * Flags for which optional parameters to include in analytics calls.
 */
final class FeatureFlags {
  boolean userAgent;
  boolean language;
  boolean referrer;
  boolean os;
  boolean version;
}
