/*
 * Supplies typefaces loaded from the app's assets and turns FONT constants into font names read
 * from string resources. get keeps one shared map, locked on every access, so each name is loaded
 * from assets at most once per process and later calls return the cached typeface.
 */
package com.dorbevio.vendor.ui.util.MaterialDesigns;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;

import java.util.EnumMap;
import java.util.Map;

public class TypefaceHelper {

    public enum FONT{
        NORMAL,
        LIGHT,
        BOLD,
        MEDIUM,
        THIN,
        TAHOMA
    }

    /**
     * Keyed by the name given to get, not by the full asset path; read and written only inside
     * synchronized(cache).
     */
    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

    public static Typeface get(final Context context, final String path) {
        Typeface t;

        synchronized(cache) {

            if( !cache.containsKey(path) ) {
                // A name such as "bold" loads the asset "fonts/bold.ttf".
                Typeface tmp = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", path));
                cache.put(path, tmp);
                t = tmp;
            } else {
                t = cache.get(path);
            }
        }

        return t;
    }

    public static String getFont(FONT fontType){


        // The map is rebuilt on every call from the application's resources, so results follow the
        // current resource configuration.
        Map<FONT, String> map = new EnumMap<>(FONT.class);

        Resources res = DorbevioApplication.getApplication().getResources();

        map.put(FONT.NORMAL, res.getString(R.string.font_normal));
        map.put(FONT.LIGHT, res.getString(R.string.font_light));
        map.put(FONT.BOLD, res.getString(R.string.font_bold));
        map.put(FONT.MEDIUM, res.getString(R.string.font_medium));
        map.put(FONT.THIN, res.getString(R.string.font_thin));
        map.put(FONT.TAHOMA, res.getString(R.string.font_tahoma));

        // Every constant is put above, so any non-null fontType finds a value.
        return map.get(fontType).toString();
    }

}
