/*
 * Tab view that inflates R.layout.segment_tab into itself and exposes the title text view from it;
 * its one constructor takes XML attributes.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audiinttranet.R;

public class SegmentTab extends LinearLayout {
    private BaseTextView tabTitleView;

    public SegmentTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the inflated views become children of this layout, so
        // findViewById below finds the title.
        LayoutInflater.from(context).inflate(R.layout.segment_tab, this, true);

        tabTitleView = (BaseTextView) findViewById(R.id.segment_tab_text);
    }

    public BaseTextView getTabTitle() {
        return tabTitleView;
    }
}
