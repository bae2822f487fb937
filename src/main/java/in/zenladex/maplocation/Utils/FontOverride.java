/*
 * Works through reflection on Typeface's private static state. setDefaultFont loads the asset
 * typeface, then writes it into the system font map and into the static constant named after the
 * family.
 */
package in.zenladex.maplocation.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Makes a system font family, such as "serif", resolve to a typeface from the app's assets.
 */
public class FontOverride {

    /**
     * Each write has its own try, so a missing field only logs and the other write still takes
     * effect. The asset load is outside both, so it throws if the path is not found.
     */
    public static void setDefaultFont(Context context, String family, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        try {
            // Typeface.create(family, style) looks the family up in this map
            Field map = Typeface.class.getDeclaredField("sSystemFontMap");
            map.setAccessible(true);
            ((Map<String, Typeface>) map.get(null)).put(family, typeface);
        } catch (Exception e) {
            Log.e("FontOverride", "no system font map", e);
        }
        try {
            // Locale.ROOT keeps the field name independent of the device locale, so "serif" always
            // gives SERIF, even where the locale uppercases i differently.
            Field constant = Typeface.class.getDeclaredField(family.toUpperCase(Locale.ROOT));
            constant.setAccessible(true);
            constant.set(null, typeface);
        } catch (Exception e) {
            Log.e("FontOverride", "cannot replace Typeface." + family.toUpperCase(Locale.ROOT), e);
        }
    }
}
