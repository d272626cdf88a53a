/*
 * Maps the fontFace attribute values to font asset files and loads each typeface lazily, keeping
 * it on the enum constant for the rest of the process.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's font faces; the values are those of the fontFace attribute.
 */
public enum FontFace
{
    ExtendedNormal(0, "fonts/ExtendedNormal.ttf"),
    ExtendedBold(1, "fonts/ExtendedBold.ttf");

    private final int value;
    private final String assetPath;
    private Typeface typeface;

    FontFace(int value, String assetPath)
    {
        this.value = value;
        this.assetPath = assetPath;
    }

    /**
     * Null for values that name no font face, e.g. -1 when the attribute is absent.
     */
    public static FontFace fromValue(int value)
    {
        for (FontFace fontFace : values())
        {
            if (fontFace.value == value)
            {
                return fontFace;
            }
        }
        return null;
    }

    public Typeface loadTypeface(Context context)
    {
        // Loaded from the assets once; later calls return the cached Typeface whatever context is
        // passed.
        if (typeface == null)
        {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        }
        return typeface;
    }
}
