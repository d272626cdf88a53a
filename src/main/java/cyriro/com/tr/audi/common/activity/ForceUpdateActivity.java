/*
 * Blocking update screen without a toolbar. It reads a SystemInfoResponse passed as JSON in the
 * "forceUpdateResponse" intent extra and shows its update message. Its button opens the response's
 * application URL with an ACTION_VIEW intent.
 */
package cyriro.com.tr.audi.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.base.BaseActivity;
import app.util.IntentUtils;
import app.content.response.SystemInfoResponse;

import cyriro.com.tr.audi.components.buttons.BaseButton;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audiinttranet.R;

public class ForceUpdateActivity extends BaseActivity {

    private BaseTextView forceUpdateText;
    private BaseButton forceUpdateButton;
    private SystemInfoResponse forceUpdateResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_force_update);

        setTitle(getString(R.string.common_forceupdate_navigation_title));

        forceUpdateText = (BaseTextView) findViewById(R.id.force_update_text);
        // The response is parsed once here; the text below and the click handler both use this
        // same object.
        forceUpdateResponse = IntentUtils.getJsonExtra(getIntent(), "forceUpdateResponse", SystemInfoResponse.class);

        forceUpdateText.setText(forceUpdateResponse.getUpdateMessage());

        forceUpdateButton = (BaseButton) findViewById(R.id.force_update_button);
        forceUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the parsed URL lets the system choose which installed app handles
                // the link. Each tap starts a new intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forceUpdateResponse.getApplicationUrl())));
            }
        });
    }

    @Override
    protected boolean hasToolbar() {
        // Returning false tells the BaseActivity hook that this screen has no toolbar.
        return false;
    }
}
