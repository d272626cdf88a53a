/*
 * Shows the user's conversations as a searchable list and opens a conversation when a row is
 * tapped. The list comes from newInstance, which keeps it both in a field and as JSON in the
 * arguments so onCreate can rebuild it when the fragment is recreated. When that list is empty,
 * onCreateView fetches it with a GET request instead. showList binds a ChatAdapter whose
 * ChatFilter narrows the rows on each query change, and setChats replaces the whole list from
 * outside after dropping the current user's own entry. Resuming after a pause marks content read,
 * re-requests old messages and hides the unread badge through static members of
 * SecureHomeActivity.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.base.RecyclerClicks;
import app.api.model.ApiError;
import app.util.DateFormatter;
import app.util.DialogHelper;
import app.util.GsonFactory;
import app.social.model.ConversationSummary;

import com.squareup.picasso.Picasso;

import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatFragment extends BaseFragment {

    /**
     * The full conversation list; the adapter and its filter receive this same list object, not a
     * copy, so both search and display the entries it holds.
     */
    private ArrayList<ConversationSummary> chats;
    /**
     * Stays null until showList gets a non-empty list or setChats runs, which is why the search
     * listener checks it before filtering.
     */
    private ChatAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private BaseTextView emptyText;

    /**
     * Set by onPause() and never cleared in this class, so after the first onPause() every
     * onResume() repeats the read-marking steps.
     */
    private boolean paused;

    @Override
    public void onPause() {
        Log.v("CHAT FRAGMENT", "ON PAUSE");
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Skipped on an onResume() that comes before any onPause(), and runs only once onPause()
        // has set paused.
        if (paused) {
            SecureHomeActivity.markCurrentContentRead();
            SecureHomeActivity.requestOldMessages();
            SecureHomeActivity.unreadMessageBadge.setVisibility(View.GONE);
        }
        super.onResume();
    }

    public static ChatFragment newInstance(ConversationSummary[] chats) {
        ChatFragment chatFragment = new ChatFragment();
        // The field serves this instance right away; the JSON copy in the arguments is what a
        // fragment recreated by the system has, since its fields start out null.
        chatFragment.chats = new ArrayList<>(Arrays.asList(chats));
        Bundle args = new Bundle();
        args.putString("chats", GsonFactory.createGson().toJson(chats));
        chatFragment.setArguments(args);
        // Old messages are requested as soon as the fragment is built, before any view exists.
        SecureHomeActivity.requestOldMessages();
        return chatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment reaches this with chats null; one built by newInstance already
        // holds its list.
        if (chats == null)
            chats = new ArrayList<>(Arrays.asList(GsonFactory.createGson().fromJson(getArguments().getString("chats"), ConversationSummary[].class)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SecureHomeActivity activity = (SecureHomeActivity)getActivity();
        // Without a host activity only the base view is returned, and none of the list set-up
        // below runs.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup fragmentContainer = (ViewGroup) inflater.inflate(R.layout.layout_fragment_chat_list, container, false);
        // Pending requests of the activity are cleared before this view may queue its own fetch.
        activity.clearPendingRequests();

        searchView = (SearchView) fragmentContainer.findViewById(R.id.chat_search);
        recyclerView = (RecyclerView) fragmentContainer.findViewById(R.id.layout_chat_employee_recyclerview);
        emptyText = (BaseTextView)fragmentContainer.findViewById(R.id.empty_list_text);

        applyProfileMode(HomeProfileMode.NEWCHAT);

        // An empty list, for example from newInstance with a zero-length array, triggers a server
        // fetch; a non-empty one is shown without any request.
        if (chats.size() == 0) {

            BaseActivity.RequestBuilder<ConversationSummary[]> req =
                    activity.new RequestBuilder<>("Message/GetUserChatMessage", ConversationSummary[].class);

            req.setOverlayType(OverlayType.CONTENT_NOT_READY);
            req.setResponseCallback(new ApiCallbacks.ResponseCallback<ConversationSummary[]>() {
                @Override
                public void onResponse(ConversationSummary[] object) {
                    // A null or empty response leaves chats as it was and sets no adapter; only
                    // the error callback shows the empty text.
                    if (object != null && object.length > 0) {
                        chats = new ArrayList<ConversationSummary>(Arrays.asList(object));
                        showList(chats);
                    }
                }
            });
            req.setErrorCallback(new ApiCallbacks.ErrorCallback() {
                @Override
                public void onError(List<ApiError> errors) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            });

            req.setContainer(fragmentContainer);
            req.get();
        } else {

            showList(chats);
        }

        return fragmentContainer;
    }

    /**
     * The adapter and layout manager are set only for a non-empty list, but the search,
     * search-click and row-click listeners are wired every time, so with an empty list a query
     * does nothing while adapter is null.
     */
    private void showList(ArrayList<ConversationSummary> chats) {

        if (chats != null && chats.size() > 0) {

            adapter = new ChatAdapter(getContext(), chats);

            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // The filter works asynchronously and its publishResults calls
                    // notifyDataSetChanged; setting the same adapter again makes the RecyclerView
                    // drop its item views and bind them afresh.
                    adapter.filterItems(newText);
                    recyclerView.setAdapter(adapter);
                }
                // Returning false leaves the SearchView's default handling of the query in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expands the search field when any part of the view is tapped, not only its icon.
                searchView.setIconified(false);
            }
        });

        RecyclerClicks.attach(recyclerView).setItemClickListener(
                new RecyclerClicks.ItemClickListener() {

                    @Override
                    public void onItemClick(RecyclerView parent, int position,
                                            View view) {
                        // The row's hidden id, photo URL and name views were filled by
                        // onBindViewHolder from the visible item, so reading them back keeps a tap
                        // tied to the filtered row rather than to a position in chats.
                        TextView senderId = (BaseTextView) view
                                .findViewById(R.id.chat_sender_id);

                        TextView profileUrl = (BaseTextView) view
                                .findViewById(R.id.chat_profile_url);

                        TextView fullName = (BaseTextView) view
                                .findViewById(R.id.chat_fullname);

                        SecureHomeActivity.openConversation(
                                Integer.parseInt(senderId.getText().toString()),
                                profileUrl.getText().toString(), fullName
                                        .getText().toString());
                    }
                });
    }

    /**
     * Replaces the list with a fresh copy, removes the current user's own entry, and binds a new
     * adapter whose filter searches the new list. Each match overwrites deleteIndex, so only the
     * last matching entry is removed: user ids [5, 7, 5] with currentUserId 5 give deleteIndex 2
     * and leave [5, 7].
     */
    public void setChats(ConversationSummary[] chatMessages) {
        this.chats = new ArrayList<ConversationSummary>(Arrays.asList(chatMessages));

        // 9999999 means no matching entry was found
        int deleteIndex = 9999999;

        for (int i = 0; i < chats.size(); ++i) {

            if (chats
                    .get(i)
                    .getUser()
                    .getUserId() == SecureHomeActivity.currentUserId) {
                deleteIndex = i;
            }
        }

        if (deleteIndex != 9999999) {
            // deleteIndex is an int, so this calls remove by index, not remove by object.
            chats.remove(deleteIndex);
        }

        adapter = new ChatAdapter(getContext(), chats);

        // adapter was just created and cannot be null here, so only a recyclerView not yet set by
        // onCreateView leads to the error dialog.
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(adapter);
        } else {
            DialogHelper.showMessage(getContext(),
                    "Bir hata ile karşılaşıldı. Kısa bir süre sonra tekrar deneyiniz.");
        }
    }

    /**
     * Adaptor implementation
     */
    public class ChatAdapter extends
            RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
        /**
         * items is the full list and is never changed here; visibleItems starts as that same list
         * and is replaced by each filter result.
         */
        List<ConversationSummary> items, visibleItems;
        ChatFilter filter;

        public ChatAdapter(Context context, List<ConversationSummary> itemList) {
            this.items = itemList;
            visibleItems = this.items;

            // The filter gets the full list, so every query searches all entries, not the result
            // of the previous query.
            filter = new ChatFilter(this.items, this);

        }

        /**
         * Holds no view references; onBindViewHolder looks each child view up by id on every bind.
         */
        class ChatViewHolder extends RecyclerView.ViewHolder {
            public ChatViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(ChatViewHolder contactViewHolder,
                                     int position) {

            ImageView chatMessageBadge = (ImageView) contactViewHolder.itemView
                    .findViewById(R.id.chat_message_badge);

            TextView fullName = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.chat_fullname);

            TextView lastMessage = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.chat_last_message);

            TextView senderId = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.chat_sender_id);

            TextView profileUrl = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.chat_profile_url);

            TextView lastMessageDate = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.chat_last_message_date);

            // A positive count shows the badge and zero or less hides it; both branches are needed
            // because recycled rows keep the visibility set for an earlier item.
            if (visibleItems.get(position).getCount() > 0) {
                chatMessageBadge.setVisibility(View.VISIBLE);
            } else {
                chatMessageBadge.setVisibility(View.GONE);
            }

            fullName.setText(visibleItems.get(position).getUser().getFullName());
            // Html.fromHtml turns the stored message markup into plain text for the one-line
            // preview.
            lastMessage.setText(Html.fromHtml(visibleItems.get(position).getMessagePrivateConversation().getMessage()).toString());
            // The id and photo URL are written into views that the row click listener reads back.
            senderId.setText(String.valueOf(visibleItems.get(position).getUser().getUserId()));
            profileUrl.setText(visibleItems.get(position).getUser().getPhotoUrl());
            lastMessageDate.setText(DateFormatter.formatChatDate(visibleItems.get(position).getMessagePrivateConversation().getCreateDate()));

            ImageView profilePicture = (RoundedImageView) contactViewHolder.itemView
                    .findViewById(R.id.chat_profile_picture);


            // The placeholder stays visible until Picasso finishes loading the photo, and also
            // covers a recycled row's previous picture.
            Picasso.with(profilePicture.getContext())
                    .load(visibleItems.get(position).getUser().getPhotoUrl())
                    .placeholder(R.drawable.icon_defaultprofile)
                    .into(profilePicture);
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.view_chat_recycle_cell, viewGroup, false);

            return new ChatViewHolder(itemView);
        }

        /**
         * Only swaps the visible list; the caller must notify the adapter, as publishResults does.
         */
        public void setItems(List<ConversationSummary> newItems) {

            visibleItems = newItems;
        }

        public void filterItems(String filterStr) {

            filter.filter(filterStr);
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }
    }

    class ChatFilter extends Filter {

        /**
         * The same full list the adapter holds in items.
         */
        private List<ConversationSummary> items;
        private List<ConversationSummary> filtered;
        private ChatAdapter adapter;

        public ChatFilter(List<ConversationSummary> items, ChatAdapter adapter) {

            this.adapter = adapter;
            this.items = items;
            filtered = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Each query fills a fresh list, so the list the adapter is showing is never touched
            // from this worker thread.
            filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();

            for (ConversationSummary item : items) {
                // Matches on the full name, which is the same value the row shows in its name view.
                // Only the item text is trimmed; the query is only lowercased. An empty query
                // matches every item and restores the full list.
                if (item.getUser().getFullName().toLowerCase().trim().contains(charSequence.toString().toLowerCase())) {
                    filtered.add(item);
                }
            }

            results.values = filtered;
            // count is filled, but publishResults reads only values.
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence,
                                      FilterResults filterResults) {

            // The cast holds because performFiltering always stores an ArrayList of
            // ConversationSummary in values.
            adapter.setItems((List<ConversationSummary>) filterResults.values);
            adapter.notifyDataSetChanged();
        }
    }
}
