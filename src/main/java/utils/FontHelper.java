/*
 * Caches typefaces loaded from app assets by file name, so each font is loaded once. The check and
 * load run under the cache's lock, so a name is never loaded twice.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontHelper {
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface get(Context context, String name) {
        synchronized (fontCache) {
            if (!fontCache.containsKey(name)) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), name);
                fontCache.put(name, tf);
            }
            return fontCache.get(name);
        }
    }
}
