/*
 * Shows one bulletin's title, body and date, either from a Bulletin handed in or fetched from the
 * server by id. newInstance stores both values in fields and also in the arguments, the bulletin
 * as JSON. onCreate reads the arguments back only when both fields are empty, which is the case
 * after the system recreates the fragment. onCreateView then either renders the bulletin straight
 * away or sends a request whose callback fills the same three views. The button returns to the
 * previous screen.
 */
package app.feed.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.model.ApiError;
import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.content.Bulletin;
import app.util.DateFormatter;
import app.util.DialogHelper;
import app.util.GsonFactory;

import cyriro.com.tr.audi.components.buttons.BaseButton;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.HashMap;
import java.util.List;

public class NewsDetailFragment extends BaseFragment {

    private BaseTextView titleText;
    private BaseTextView bodyText;
    private BaseTextView dateText;
    private BaseButton sendButton;
    private Bulletin bulletin;
    private String bulletinId;

    /**
     * Pass a non-null bulletin to render it directly. Pass null with an id to load it from the
     * server. Both are kept in the arguments too, for onCreate to restore when the system
     * recreates the fragment.
     */
    public static NewsDetailFragment newInstance(Bulletin bulletin, String id) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.bulletin = bulletin;
        fragment.bulletinId = id;
        Bundle args = new Bundle();
        // Gson writes a null bulletin as the JSON text null, which reads back as null in onCreate,
        // so the load-by-id case survives recreation.
        args.putString("bulletin", GsonFactory.createGson().toJson(bulletin));
        args.putString("bulletinId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a direct newInstance call the fields are still set; only an instance rebuilt
        // through the implicit no-argument constructor has both null and needs the arguments.
        if (bulletin == null && bulletinId == null) {
            bulletin = GsonFactory.createGson().fromJson(getArguments().getString("bulletin"), Bulletin.class);
            bulletinId = getArguments().getString("bulletinId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_news_detail, container, false);

        titleText = (BaseTextView) layoutView.findViewById(R.id.news_detail_title_text);
        bodyText = (BaseTextView) layoutView.findViewById(R.id.news_detail_text);
        dateText = (BaseTextView) layoutView.findViewById(R.id.news_detail_date);
        sendButton = (BaseButton) layoutView.findViewById(R.id.career_button_send);


        // A missing bulletin means loading by id. UpdatesFragment passes a bulletin together with
        // an empty id, so it takes the else branch.
        if (bulletin == null) {
            HashMap<String, String> params = new HashMap<>();
            // The id is the only request parameter sent to the Bulletin/GetBullet call.
            params.put("id", bulletinId);

            BaseActivity.RequestBuilder<Bulletin> builder = activity.new RequestBuilder<Bulletin>("Bulletin/GetBullet", Bulletin.class);
            builder.setOverlayType(OverlayType.CONTENT_NOT_READY);
            builder.setParams(params);

            builder.setResponseCallback(new ApiCallbacks.ResponseCallback<Bulletin>() {
                @Override
                public void onResponse(Bulletin bulletin) {
                    // Every field goes through Html.fromHtml, so markup in the title, description
                    // and formatted date is rendered rather than shown as tags. This matches the
                    // branch that renders a bulletin it was given.
                    titleText.setText(Html.fromHtml(bulletin.getTitle()));
                    bodyText.setText(Html.fromHtml(bulletin.getDescription()));
                    dateText.setText(Html.fromHtml(DateFormatter.format(bulletin.getCreateDate())));
                }
            });

            builder.setErrorCallback(new ApiCallbacks.ErrorCallback() {
                @Override
                public void onError(List<ApiError> errors) {
                    // Shows the message of the first entry in the error list in a dialog.
                    DialogHelper.showMessage(activity, errors.get(0).getMessage());
                }
            });

            builder.setContainer(layoutView);
            builder.get();

        } else {
            titleText.setText(Html.fromHtml(bulletin.getTitle()));
            bodyText.setText(Html.fromHtml(bulletin.getDescription()));
            dateText.setText(Html.fromHtml(DateFormatter.format(bulletin.getCreateDate())));
        }

        // The button only navigates back, through the activity's back handling.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        return layoutView;
    }


}
