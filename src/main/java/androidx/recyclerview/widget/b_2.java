package androidx.recyclerview.widget;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's own small text and date helpers.
 */
public final class b_2 {
    public static String b(EditText field) {
        return field.getText().toString().trim();
    }

    public static String e(String a, String b, String c) {
        return a + b + c;
    }

    public static String f(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String g(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
