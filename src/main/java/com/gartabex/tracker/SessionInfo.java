/*
 * Ties the media id to its config and builds userAgent from config version, AGENT_VERSION and
 * siteId, joined by slashes.
 */
package com.gartabex.tracker;

final class SessionInfo {
  final String mediaId;
  TrackerConfig config;

  String userAgent;

  SessionInfo(String mediaId, TrackerConfig config) {
    this.mediaId = mediaId;
    this.config = config;
    this.userAgent = String.format("%s/%s/%s", this.config.version,
        SiteTracker.AGENT_VERSION, this.config.siteId);
  }
}
