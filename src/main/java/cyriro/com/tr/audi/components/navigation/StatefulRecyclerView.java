/*
 * A RecyclerView subclass with no behaviour of its own, constructible from XML attributes so
 * layouts can inflate it.
 */
package cyriro.com.tr.audi.components.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView used for the app's lists.
 */
public class StatefulRecyclerView extends RecyclerView {

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
