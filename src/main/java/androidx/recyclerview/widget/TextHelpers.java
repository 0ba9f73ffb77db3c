/*
 * Small static helpers that read trimmed field text, join strings and format the current time with
 * a caller-supplied pattern.
 */
package androidx.recyclerview.widget;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's own small text and date helpers.
 */
public final class TextHelpers {
    public static String trimmedText(EditText field) {
        return field.getText().toString().trim();
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Changes sb and returns its whole content, not only a and b: sb holding x, with y and z,
     * returns xyz.
     */
    public static String append(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String formatNow(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
