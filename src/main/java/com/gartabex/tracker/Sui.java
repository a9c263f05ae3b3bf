/*
 * Holds a SUI record, with sessionId and expiresAt filled by Gson, plus the raw JSON it came from.
 * load parses the given text or, when that is empty, the copy cached in SUI.prefs, and caches only
 * valid records. Anything else yields a blank, invalid Sui.
 */
package com.gartabex.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

class Sui {
  private int expiresAt;
  private String sessionId;

  String json;

  private Sui() {
    // No-arg default constructor for GSON.
  }

  static Sui load(Context context, String jsonSui) {
    Sui sui;
    if (jsonSui.isEmpty()) {
      // check if we have a cached sui
      SharedPreferences settings = context.getSharedPreferences("SUI.prefs", Context.MODE_PRIVATE);
      jsonSui = settings.getString("suiJson", "");
      if (jsonSui.isEmpty()) {
        return new Sui();
      }
    }
    // Cached text is parsed and committed again the same way as fresh text.
    sui = parse(jsonSui);
    if (sui.isValid()) {
      SharedPreferences settings = context.getSharedPreferences("SUI.prefs", Context.MODE_PRIVATE);
      settings.edit().putString("suiJson", jsonSui).commit();
      sui.json = jsonSui;
    } else {
      sui = new Sui();
    }
    return sui;
  }

  final boolean isValid() {
    // expiresAt is in epoch seconds. A blank Sui has expiresAt 0 and is therefore always expired.
    boolean expired = System.currentTimeMillis() / 1000 > expiresAt;
    return !expired && !TextUtils.isEmpty(sessionId);
  }

  static Sui load(Context context) {
    return load(context, "");
  }

  private static Sui parse(String jsonSui) {
    Sui sui;
    if (jsonSui != null && !jsonSui.isEmpty()) {
      try {
        sui = new com.google.gson.Gson().fromJson(jsonSui, Sui.class);
      } catch (JsonSyntaxException e) {
        Log.e("AcmeMediaProbe", "Could not parse SUI", e);
        sui = new Sui();
      }
    } else {
      sui = new Sui();
    }
    return sui;
  }
}
