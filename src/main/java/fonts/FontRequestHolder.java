package fonts;

import text.TypefaceCallback;

/** A font request; callback gets the typeface once it is loaded. */
public class FontRequestHolder {
    /**
     * Null until a caller asks to be notified.
     */
    public TypefaceCallback callback;
}
