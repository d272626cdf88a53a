/*
 * An AppCompatEditText that adds nothing; its attribute constructor lets layouts inflate it.
 */
package cyriro.com.tr.audi.components.inputviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class BaseEditText extends AppCompatEditText {

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
