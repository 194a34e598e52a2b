/*
 * Called with a typeface once that typeface is ready.
 */
package text;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypefaceReady(Typeface typeface);
}
