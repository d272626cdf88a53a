/*
 * Shows the time slots of one event day, chosen by its index in the event's day list. newInstance
 * stores the index and the event both in fields and in the arguments, with the event serialised to
 * JSON. onCreate reads them back only when the fields are empty, which happens after recreation
 * through the empty constructor. onCreateView builds an adapter over an array copy of that day's
 * slots and sizes the list to its rows. A tap opens an EventAttachmentDialog built from the tapped
 * slot.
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

import app.base.BaseFragment;
import app.ui.dialog.EventAttachmentDialog;
import app.social.model.EventDay;
import app.social.model.EventDayTime;
import app.social.model.InputForm;
import app.social.model.content.Event;
import app.util.GsonFactory;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.List;

/**
 * Shows one day of an event's programme as a list. Tapping a row opens a dialog with that time
 * slot's description.
 */
public class EventProgramDayFragment extends BaseFragment {
    ListView programList;
    /**
     * Stays null when the selected day has no time slots.
     */
    private ProgramAdapter adapter;
    /**
     * Set by newInstance and kept in the arguments, from which onCreate restores both when the
     * pager recreates the page through the empty constructor. onCreateView needs both.
     */
    private int position;
    private Event event;
    /**
     * Holds the listener passed to the most recently opened dialog. Each tap replaces it.
     */
    private EventAttachmentDialog.EventAttachmentListener pendingCallback;

    public EventProgramDayFragment() {
        // Required empty public constructor
    }

    public static EventProgramDayFragment newInstance(int position, Event event) {
        EventProgramDayFragment fragment = new EventProgramDayFragment();
        fragment.position = position;
        fragment.event = event;
        Bundle args = new Bundle();
        args.putInt("position", position);
        // The event goes through a JSON round trip, so after recreation the fragment holds a
        // rebuilt copy, not the object that was passed in.
        args.putString("event", GsonFactory.createGson().toJson(event));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was constructed directly without arguments, getArguments returns null
        // and this throws. A missing "position" key reads as 0, which selects the first day.
        if (event == null) {
            position = getArguments().getInt("position");
            event = GsonFactory.createGson().fromJson(getArguments().getString("event"), Event.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        // With no activity, the base view is returned and nothing is inflated. The cast means the
        // host must be a SecureHomeActivity.
        if (activity==null) return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        // The list is a child of this root, which is returned at the end whether or not it gets an
        // adapter.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_event_program_detail, container, false);
        programList = (ListView) root.findViewById(R.id.events_program_list);

        List<EventDayTime> programItems;
        // position must be a valid index into getEventDays(), or get throws
        // IndexOutOfBoundsException.
        EventDay eventDay = event.getEventDays().get(position);
        // A day with no time slots gets no adapter and no click listener, so its list stays empty.
        if(eventDay.getEventDayTimes().size() > 0) {
            // The adapter, the fitted height and the click handler below all depend on this list.
            // A day with three slots yields three rows.
            programItems = eventDay.getEventDayTimes();
            // The adapter holds an array copy of the day's list. Later changes to that list do not
            // reach the rows.
            adapter = new ProgramAdapter(programItems.toArray(new EventDayTime[programItems.size()]));
            programList.setAdapter(adapter);
            // Runs after setAdapter, because before that the list has no rows.
            fitListViewHeight(programList);
            // Registered only for non-empty days and after the adapter, so every tap has a row to
            // read.
            programList.setOnItemClickListener(new ListView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the tapped row and shadows the fragment's day index.
                    // getItemAtPosition returns the adapter's items[position].
                    EventDayTime eventDayTime = (EventDayTime) programList.getItemAtPosition(position);
                    // The dialog's content is a fresh InputForm, with the slot description as its
                    // input text and the time range as its title.
                    InputForm inputForm = new InputForm();
                    inputForm.setInput(eventDayTime.getDescription());
                    // The dialog title is the two times joined by " - ", for example "10:00 -
                    // 11:30".
                    inputForm.setTitle(eventDayTime.getStartTime()+" - "+eventDayTime.getEndTime());

                    // The dialog is built on the host activity captured above, and the same
                    // activity is passed again to show.
                    EventAttachmentDialog eventAttachmentDialog = new EventAttachmentDialog(activity, inputForm);
                    // An anonymous class with an empty body compiles only because
                    // EventAttachmentListener declares no abstract methods.
                    pendingCallback = new EventAttachmentDialog.EventAttachmentListener() {};
                    eventAttachmentDialog.show(activity, pendingCallback);
                }
            });
        }

        applyProfileMode(HomeProfileMode.PROFILE);

        return root;
    }

    /**
     * Static, so holders keep no reference to the fragment. Each is stored as its row's tag.
     */
    private static class ProgramViewHolder {
        BaseTextView dateView;
        BaseTextView locationView;
    }

    class ProgramAdapter extends BaseAdapter {
        /**
         * Fixed at construction. getCount, getItem and getView all read this same array.
         */
        private EventDayTime[] items;

        private ProgramAdapter(EventDayTime[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null array is treated as an empty list.
            return items==null?0:items.length;
        }

        @Override
        public Object getItem(int position) {
            // Used by getItemAtPosition in the click handler. position must be below getCount().
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Read from the array directly rather than through getItem. Both give the same
            // element.
            EventDayTime item = items[position];
            if (convertView==null) {
                // Inflated with a null parent, so the cell root's layout parameters are not
                // applied.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_events_program_list_cell, null);
                ProgramViewHolder holder = new ProgramViewHolder();
                holder.dateView = (BaseTextView) convertView.findViewById(R.id.date);
                holder.locationView = (BaseTextView) convertView.findViewById(R.id.location);

                convertView.setTag(holder);
            }

            // A recycled row reads back the holder built when it was first inflated, so
            // findViewById runs only once per row view.
            ProgramViewHolder holder = (ProgramViewHolder) convertView.getTag();
            // Only the start time goes through Html.fromHtml, so markup or entities in it are
            // rendered. The end time is shown as given.
            String convertedTime = String.valueOf(Html.fromHtml(item.getStartTime()));
            holder.dateView.setText(convertedTime+" - "+item.getEndTime());
            // The view with the location id shows the slot's title.
            holder.locationView.setText(item.getTitle());

            return convertView;
        }
    }
}
