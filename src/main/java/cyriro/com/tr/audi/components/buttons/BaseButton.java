package cyriro.com.tr.audi.components.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import app.config.StyleableIds;
import app.util.FontFace;

public class BaseButton extends AppCompatButton {

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Applies font from XML when type face is given.
     */
    protected void applyAttributes(Context context, AttributeSet attrs) {
        // Index 0 of the styled array is the font face attribute, and -1 is the default when it is
        // absent. When fromValue gives null, the inherited typeface is kept.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.BaseButton, 0, 0);

        int fontFaceValue = ta.getInt(0, -1);
        FontFace fontFace = FontFace.fromValue(fontFaceValue);
        if (fontFace != null) {
            setTypeface(fontFace.loadTypeface(context));
        }
        // The TypedArray must be recycled after it is read.
        ta.recycle();
    }

    public void setFont(FontFace font) {
        // Null is ignored and the current typeface stays.
        if (font == null) return;
        setTypeface(font.loadTypeface(getContext()));
    }
}
