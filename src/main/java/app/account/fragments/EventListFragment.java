/*
 * Loads the event list from the "Event/GetEvents" endpoint through the host activity's request
 * builder and shows each event's name and first-day start date. The list's adapter and click
 * handler are set only when the response arrives, so until then the list shows no rows. Tapping a
 * row opens EventDetailFragment for that event in the home fragment container.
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
import app.social.model.content.Event;
import app.util.DateFormatter;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

public class EventListFragment extends BaseFragment {
    /**
     * Assigned in onCreateView before the request is sent, since the response callback reads it.
     */
    ListView eventsList;
    private EventAdapter adapter;

    public EventListFragment() {
        // Required empty public constructor
    }

    public static EventListFragment newInstance() {
        EventListFragment fragment = new EventListFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        if (activity==null) return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_events, container, false);
        eventsList = (ListView) root.findViewById(R.id.events_list);

        // RequestBuilder is an inner class of BaseActivity, so it is created on this activity;
        // Event[].class is passed as the response type along with the path.
        BaseActivity.RequestBuilder<Event[]> requestBuilder = activity.new RequestBuilder<Event[]>("Event/GetEvents", Event[].class);
        requestBuilder.setOverlayType(OverlayType.CONTENT_NOT_READY);
        requestBuilder.setResponseCallback(new ApiCallbacks.ResponseCallback<Event[]>() {
            @Override
            public void onResponse(final Event[] events) {
                // A new adapter is made for each response, replacing any earlier one.
                adapter = new EventAdapter(events);
                eventsList.setAdapter(adapter);
                fitListViewHeight(eventsList);
                eventsList.setOnItemClickListener(new ListView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Event event = events[position];
                        addFragment(EventDetailFragment.newInstance(event), R.id.home_fragment_container);
                    }
                });
            }
        });
        requestBuilder.setContainer(root);
        requestBuilder.get();

        applyProfileMode(HomeProfileMode.PROFILE);

        return root;
    }

    /**
     * Caches a row's name and date views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class EventViewHolder {
        BaseTextView nameView;
        BaseTextView dateView;
    }

    class EventAdapter extends BaseAdapter {
        private Event[] events;

        private EventAdapter(Event[] events) {
            this.events = events;
        }

        @Override
        public int getCount() {
            // A null array yields an empty list instead of a crash.
            return events==null?0:events.length;
        }

        @Override
        public Object getItem(int position) {
            return events[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Event item = events[position];
            if (convertView==null) {
                // Only a new row is inflated and given a holder; a recycled convertView already
                // carries one in its tag.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_events_list_cell, null);
                EventViewHolder holder = new EventViewHolder();
                holder.nameView = (BaseTextView) convertView.findViewById(R.id.name);
                holder.dateView = (BaseTextView) convertView.findViewById(R.id.date);

                convertView.setTag(holder);
            }

            EventViewHolder holder = (EventViewHolder) convertView.getTag();
            // Html.fromHtml renders markup in the event name, so tags show as formatting, not as
            // text.
            holder.nameView.setText(Html.fromHtml(item.getName()));
            // Only the first day's start date is shown. getEventDays() must be non-null. With no
            // days, the date text is emptied, as the row view may be recycled.
            if(item.getEventDays().size() > 0) {
                String convertedTime = DateFormatter.format(item.getEventDays().get(0).getStartDate());
                holder.dateView.setText(convertedTime);
            } else {
                holder.dateView.setText("");
            }


            return convertView;
        }
    }
}
