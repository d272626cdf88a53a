/*
 * Builds the survey list screen. On view creation it clears the activity's pending requests, sends
 * a GET for all surveys with this layout as the overlay container, and returns the still-empty
 * layout. When the array arrives, a non-empty one is bound to the list through an adapter that
 * shows each survey's name and URL. Taps then push a SurveyWebFragment for the tapped survey. An
 * empty array only reveals the empty-list text.
 */
package app.account.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.social.model.content.Survey;

import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

/**
 * Lists surveys from Survey/GetAllSurvey. Tapping a row opens SurveyWebFragment in the home
 * container.
 */
public class SurveysFragment extends BaseFragment {

    /**
     * Made visible only when the answer holds no surveys. Nothing in this fragment hides it again.
     */
    private BaseTextView emptyListText;
    /**
     * Set only for a non-empty answer.
     */
    private SurveyAdapter surveyAdapter;
    ListView surveyList;


    public static SurveysFragment newInstance() {
        SurveysFragment fragment = new SurveysFragment();
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires a SecureHomeActivity host. A null result passes it and leads to the
        // base view being returned without a request.
        final SecureHomeActivity app = (SecureHomeActivity) getActivity();

        if (app == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        // Requests the activity still has pending are cleared before this screen adds its own.
        app.clearPendingRequests();

        // Shares this layout with the category screen. survey_list and empty_list_text are its
        // views.
        ViewGroup layout = (ViewGroup) inflater
                .inflate(R.layout.layout_fragment_survey_list, container, false);


        emptyListText = (BaseTextView) layout.findViewById(R.id.empty_list_text);
        surveyList = (ListView) layout.findViewById(R.id.survey_list);




        // The builder belongs to this activity, and the answer is parsed as a Survey array.
        BaseActivity.RequestBuilder<Survey[]> builder = app.new RequestBuilder<>(
                "Survey/GetAllSurvey", Survey[].class);
        builder.setOverlayType(OverlayType.CONTENT_NOT_READY);
        // Only onSuccess is overridden, so the default onResponse forwards the parsed array to it.
        builder.setResponseCallback(new ApiCallbacks.ResponseCallback<Survey[]>() {
            @Override
            public void onSuccess(final Survey[] surveys) {

                // An empty array sets no adapter and no click listener and only shows the
                // empty-list text. A null array would throw here.
                if (surveys.length > 0) {


                    surveyAdapter = new SurveyAdapter(surveys);

                    surveyList.setAdapter(surveyAdapter);

                // The click position indexes the same array that backs the adapter, so the row and
                // the opened survey always agree.
                surveyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Survey survey=surveys[position];

                        // The whole Survey object is handed to the web screen, which opens in the
                        // home container.
                        addFragment(SurveyWebFragment.newInstance(survey),R.id.home_fragment_container);
                    }
                });


                } else {
                    emptyListText.setVisibility(View.VISIBLE);
                }
            }
        });
        // The inflated layout is the request's container, so the overlay is placed over it.
        builder.setContainer(layout);
        // Returns before the answer arrives. The list stays empty until onSuccess runs.
        builder.get();

        applyProfileMode(HomeProfileMode.PROFILE);

        return layout;

    }




    class SurveyAdapter extends BaseAdapter {
        private Survey[] surveys;

        private SurveyAdapter(Survey[] surveys) {
            this.surveys = surveys;
        }


        @Override
        public int getCount() {
            // A null array reads as an empty list.
            return surveys == null ? 0 : surveys.length;
        }

        @Override
        public Object getItem(int position) {

            // There is no bounds check, so position must be below getCount().
            return surveys[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Survey survey = surveys[position];

            // Recycled rows skip inflation and reuse their holder, but the text is rebound on
            // every call.
            if (convertView == null) {
                // Inflated with a null parent, so the cell root's own layout parameters are
                // dropped.
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.view_survey_cell, null);

                SurveyCellHolder holder = new SurveyCellHolder();
                holder.nameView = (BaseTextView) convertView.findViewById(R.id.name);
                holder.urlView = (BaseTextView) convertView.findViewById(R.id.url);



                convertView.setTag(holder);
            }

            final SurveyCellHolder holder = (SurveyCellHolder) convertView.getTag();
            // The survey name is rendered as HTML, while the URL is shown as plain text.
            holder.nameView.setText(Html.fromHtml(survey.getSurveyName()));
            // setText shows the URL string exactly as received.
            holder.urlView.setText(survey.getSurveyUrl());

            return convertView;

        }

    }

    /**
     * Static, so a holder keeps no reference to the fragment.
     */
    private static class SurveyCellHolder {
        BaseTextView nameView;
        BaseTextView urlView;
    }
}
