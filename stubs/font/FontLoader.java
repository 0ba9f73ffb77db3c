// Stand-in for the font loader whose callback TaskRunner kind 2 fires: only that callback.
package font;

import android.graphics.Typeface;

public final class FontLoader {
    public interface FontCallback {
        void onTypefaceLoaded(Typeface typeface);
    }
}
