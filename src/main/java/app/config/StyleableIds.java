package app.config;

import cyriro.com.tr.audiinttranet.R;

public class StyleableIds
{
    /**
     * Index 0 is the fontFace attribute.
     */
    public static final int[] BaseButton = R.styleable.BaseButton;
}
