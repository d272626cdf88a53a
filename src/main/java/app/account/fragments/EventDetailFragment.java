/*
 * Shows one event as a list of its features, each row with the feature's name, a cropped banner
 * image and an icon, plus a programme area. Tapping a row opens EducationPostFragment for that
 * feature, and tapping the programme area opens EventProgramFragment for the whole event, both
 * added into the home fragment container. The event comes from newInstance and is rebuilt from its
 * JSON argument in onCreate.
 */
package app.account.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.base.BaseFragment;
import app.social.model.EventFeature;
import app.social.model.content.Event;
import app.util.GsonFactory;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

public class EventDetailFragment extends BaseFragment {
    /**
     * Non-null from onCreate onward; onCreateView reads its feature list without a null check.
     */
    private Event event;
    private LinearLayout programmeLayout;
    private ListView featuresList;
    private FeatureAdapter featureAdapter;

    public EventDetailFragment() {
        // Required empty public constructor
    }

    /**
     * event is set here and kept in the arguments, from which onCreate restores it when the system
     * recreates the fragment. onCreateView needs it non-null, with a non-null feature list.
     */
    public static EventDetailFragment newInstance(Event event) {
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.event = event;
        Bundle args = new Bundle();
        args.putString("event", GsonFactory.createGson().toJson(event));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the system recreated the fragment through the public constructor; the JSON
        // saved under "event" is parsed back then.
        if (event == null)
            event = GsonFactory.createGson().fromJson(getArguments().getString("event"), Event.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        // A detached fragment returns the base class's view without reading event.
        if (activity==null) return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_event_detail_new, container, false);
        programmeLayout = (LinearLayout) root.findViewById(R.id.event_programme);
        featuresList = (ListView) root.findViewById(R.id.event_features);
        // The adapter gets an array copy of the feature list, while the click handler indexes the
        // list itself; positions match because both keep the list order, provided the list is not
        // changed afterwards.
        featureAdapter = new FeatureAdapter(event.getEventFeatures().toArray(new EventFeature[event.getEventFeatures().size()]));
        featuresList.setAdapter(featureAdapter);
        fitListViewHeight(featuresList);
        featuresList.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventFeature selectedFeature = event.getEventFeatures().get(position);
                addFragment(EducationPostFragment.newInstance(selectedFeature), R.id.home_fragment_container);
            }
        });

        programmeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(EventProgramFragment.newInstance(event), R.id.home_fragment_container);
            }
        });
        applyProfileMode(HomeProfileMode.PROFILE);

        return root;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class FeatureViewHolder {
        BaseTextView name;
        ImageView icon;
        ImageView image;
    }

    class FeatureAdapter extends BaseAdapter {
        private EventFeature[] features;

        private FeatureAdapter(EventFeature[] features) {
            this.features = features;
        }

        @Override
        public int getCount() {
            // A null array yields an empty list instead of a crash.
            return features==null?0:features.length;
        }

        @Override
        public Object getItem(int position) {
            return features[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EventFeature feature = features[position];
            // Only a new row is inflated and given a holder; a recycled convertView already
            // carries one in its tag.
            if (convertView==null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_events_detail_list_cell, null);
                FeatureViewHolder holder = new FeatureViewHolder();
                holder.name = (BaseTextView) convertView.findViewById(R.id.feature_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.feature_icon);
                holder.image = (ImageView) convertView.findViewById(R.id.feature_image);

                convertView.setTag(holder);
            }

            FeatureViewHolder holder = (FeatureViewHolder) convertView.getTag();
            // Html.fromHtml renders markup in the name, so tags show as formatting, not as text.
            holder.name.setText(Html.fromHtml(feature.getName()));
            RequestCreator requestCreator = Picasso.with(getContext()).load(feature.getBackgroundImageUrl());
            // Resize then centerCrop fills a 600 by 200 box: a 1200 by 800 image scales by the
            // larger ratio, 0.5, to 600 by 400, and the middle 200 rows are kept.
            requestCreator.resize(600,200);
            requestCreator.centerCrop();
            requestCreator.into(holder.image);
            // The icon loads at its own size; loading into a recycled ImageView replaces the
            // request Picasso held for that view's earlier row.
            Picasso.with(getContext()).load(feature.getIconUrl()).into(holder.icon);

            return convertView;
        }
    }
}
