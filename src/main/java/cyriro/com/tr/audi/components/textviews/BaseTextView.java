/*
 * A text view that takes one of the app's font faces from its fontFace XML attribute at inflation,
 * or later through setFont; FontFace loads and caches the typeface.
 */
package cyriro.com.tr.audi.components.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.util.FontFace;
import cyriro.com.tr.audiinttranet.R;

public class BaseTextView extends AppCompatTextView {

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Applies font from XML when type face is given.
     */
    protected void applyAttributes(Context context, AttributeSet attrs) {
        // The attribute is read from the BaseButton styleable; when no face is given, fromValue
        // returns null and the inherited typeface stays.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseButton, 0, 0);

        FontFace fontFace = FontFace.fromValue(ta.getInt(R.styleable.BaseButton_fontFace, -1));
        if (fontFace != null) {
            setTypeface(fontFace.loadTypeface(context));
        }
        // The TypedArray must be recycled once read, as the platform requires.
        ta.recycle();
    }

    public void setFont(FontFace font) {
        // A null font leaves the current typeface as it is.
        if (font == null) return;
        setTypeface(font.loadTypeface(getContext()));
    }
}
