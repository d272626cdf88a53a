/*
 * Shows a survey page in a WebView, with the signed-in user's name and surname appended to the
 * survey URL. newInstance keeps the survey in a field and also stores it as JSON in the arguments.
 * onCreate parses those arguments only when the field is empty. onCreateView reads the user JSON
 * from SessionManager, sets up a JavaScript-enabled WebView whose client shows load errors as
 * toasts, loads the built URL, and then calls applyProfileMode.
 */
package app.account.fragments;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;

import app.auth.CurrentUser;
import app.base.BaseFragment;
import app.social.model.content.Survey;
import app.util.GsonFactory;
import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

public class SurveyWebFragment extends BaseFragment {

    private Survey survey;
    private WebView webView;
    private CurrentUser user;
    /**
     * Created when the instance is constructed, so it is ready for use in both onCreate and
     * onCreateView.
     */
    private final Gson gson = GsonFactory.createGson();

    public SurveyWebFragment() { }

    /**
     * The survey is kept in a field and in the arguments, from which onCreate restores it when the
     * system recreates the fragment.
     */
    public static SurveyWebFragment newInstance(Survey survey) {
        SurveyWebFragment fragment = new SurveyWebFragment();
        fragment.survey = survey;
        Bundle args = new Bundle();
        args.putString("survey", GsonFactory.createGson().toJson(survey));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A recreated fragment comes back through the no-argument constructor with the field null, so
     * the survey is rebuilt from the "survey" argument; this relies on the arguments having been
     * set by newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (survey == null)
            survey = gson.fromJson(getArguments().getString("survey"), Survey.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The host must be a SecureHomeActivity, or this cast fails.
        final SecureHomeActivity act = (SecureHomeActivity) getActivity();

        // When the fragment is not attached, the base view is returned and no WebView is set up.
        if(act == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }


        super.onCreateView(inflater, container, savedInstanceState);
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_fragment_survey_webview, container, false);
        String userJson = SessionManager.getInstance(act).getUser();
        // The name and surname of this user are read later when building the survey URL.
        user = gson.fromJson(userJson, CurrentUser.class);

        webView = v.findViewById(R.id.survey_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Both overloads of onReceivedError end in the same toast, so older and newer platform
        // versions report errors the same way.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The activity captured from onCreateView is used as the toast context, so the
                // message shows even though the callback runs later.
                Toast.makeText(act, description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });



        // The survey URL must already carry a query string, since the values are joined with "&".
        // For example, "…?id=5" becomes "…?id=5&ad=N&soyad=S", with N and S URL-encoded.
        String surveyUrl = survey.getSurveyUrl() + "&ad=" + Uri.encode(user.getName()) + "&soyad=" + Uri.encode(user.getSurname());
        webView.loadUrl(surveyUrl);
        // Runs on every view creation, after the page load has been started.
        applyProfileMode(HomeProfileMode.PROFILE);

        return v;
    }
}
