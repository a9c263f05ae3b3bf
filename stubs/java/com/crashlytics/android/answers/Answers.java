// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.Answers (not on Maven Central): logs the
// custom events it is given; sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    /**
     * Needs no Fabric setup, unlike the real kit.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "custom event " + event);
    }
}
