package cyriro.com.tr.audi.components.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import app.util.FontFace;
import cyriro.com.tr.audiinttranet.R;

public class BaseButton extends AppCompatButton {

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Applies font from XML when type face is given.
     */
    protected void applyAttributes(Context context, AttributeSet attrs) {
        // -1 is the default when the font face attribute is absent. When fromValue gives null, the
        // inherited typeface is kept.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseButton, 0, 0);

        int fontFaceValue = ta.getInt(R.styleable.BaseButton_fontFace, -1);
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
