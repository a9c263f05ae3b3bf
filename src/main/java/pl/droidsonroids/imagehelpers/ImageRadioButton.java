/*
 * Only the constructors that take an AttributeSet apply the icon; the single-argument one has
 * nothing to read, so a button built in code shows plain text. The span is applied once, to the
 * text present after the superclass constructor runs, and a later setText with text that lacks the
 * span removes the icon.
 */
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton with icon and text
 * Assign R.drawable.* to android:src attribute to display icon in place of the first character of text.
 *
 */
public class ImageRadioButton extends RadioButton {

    public ImageRadioButton(Context context) {
        super(context);
    }

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyImageSpan(attrs);
    }

    public ImageRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyImageSpan(attrs);
    }

    private void applyImageSpan(AttributeSet attrs) {
        if (attrs != null) {
            int drawableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
            // The default -1 marks a missing attribute. An id of 0 is rejected too, so only
            // positive ids are used.
            if (drawableId > 0) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
                if (ssb.length() > 0) {
                    ssb.setSpan(new ImageSpan(getContext(), drawableId), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setText(ssb);
                }
            }
        }
    }
}
