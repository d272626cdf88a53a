/*
 * Lists every active user returned by one request, with a name search, and opens a user's profile
 * when a row is tapped. onCreateView sends the request only until a response has set loaded. That
 * response builds a DirectoryAdapter from what withoutCurrentUser returns for the users, and later
 * views bind that kept adapter without another request. DirectoryAdapter and DirectoryFilter work
 * as a pair: the filter searches the adapter's full list and hands it a new visible list on each
 * query change. A row tap reads the user id from a hidden view in the row and opens
 * OtherProfileFragment in the home container.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import app.util.DialogHelper;
import app.social.model.content.UserDetail;

import com.squareup.picasso.Picasso;

import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.navigation.StatefulRecyclerView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeammatesFragment extends BaseFragment {


    private StatefulRecyclerView recyclerView;
    private DirectoryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SearchView searchView;

    /**
     * Once set, it stays true for the life of this fragment instance, so the list is fetched at
     * most once per instance after a response.
     */
    private boolean loaded;

    public static TeammatesFragment newInstance() {
        TeammatesFragment directoryFragment = new TeammatesFragment();
        return directoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

      

                SecureHomeActivity activity = (SecureHomeActivity) getActivity();
                // Without a host activity only the base view is returned, and neither the request
                // nor the list set-up runs.
                if (activity == null)
                    return super.onCreateView(inflater, container, savedInstanceState);
                super.onCreateView(inflater, container, savedInstanceState);
                // Pending requests of the activity are cleared before this view may queue its own
                // fetch.
                activity.clearPendingRequests();

                ViewGroup fragmentContainer = (ViewGroup) inflater.inflate(
                        R.layout.layout_fragment_directory, container, false);

                searchView = (SearchView) fragmentContainer
                        .findViewById(R.id.directory_search);

                HashMap<String, String> params = new HashMap<>();
                // Asks for page 0 with a page size of 2000, all in one response.
                params.put("pageIndex", "0");
                params.put("pageSize", "2000");

                // loaded is set only in the response callback. Until a response arrives, every new
                // view sends the request again; after that, the new view gets the kept adapter.
                if (activity != null && !loaded) {

                    BaseActivity.RequestBuilder<UserDetail[]> req =
                            activity.new RequestBuilder<>("User/GetAllActiveUsers", UserDetail[].class);

                    req.setOverlayType(OverlayType.CONTENT_NOT_READY);
                    req.setParams(params);
                    req.setResponseCallback(new ApiCallbacks.ResponseCallback<UserDetail[]>() {
                        @Override
                        public void onResponse(UserDetail[] users) {
                            // Writes to the recyclerView field, which holds the view of the latest
                            // onCreateView when the response arrives.
                            adapter = new DirectoryAdapter(getContext(), withoutCurrentUser(users));
                            recyclerView.setAdapter(adapter);

                            loaded = true;
                        }
                    });

                    req.setErrorCallback(new ApiCallbacks.ErrorCallback() {
                        @Override
                        public void onError(List<ApiError> errors) {
                            // The dialog shows the message of the first error in the list.
                            DialogHelper.showMessage(activity, errors.get(0).getMessage());
                        }
                    });

                    req.setContainer(fragmentContainer);
                    req.get();
                }

                recyclerView = (StatefulRecyclerView) fragmentContainer
                        .findViewById(R.id.layout_directory_employee_recyclerview);
                // On the first view adapter is still null, so the list stays empty until the
                // response binds one; later views get the adapter kept from that response.
                recyclerView.setAdapter(adapter);

                searchView
                        .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                            @Override
                            public boolean onQueryTextChange(String newText) {
                                if (adapter != null) {
                                    // The filter publishes asynchronously; setting the same
                                    // adapter again makes the RecyclerView drop its item views and
                                    // bind them afresh.
                                    adapter.filterItems(newText);

                                    recyclerView.setAdapter(adapter);
                                }
                                // Returning false leaves the SearchView's default handling of the
                                // query in place.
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

                        // Expands the search field when any part of the view is tapped, not only
                        // its icon.
                        searchView.setIconified(false);
                    }
                });

                recyclerView.setHasFixedSize(true);

                layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);

                RecyclerClicks.attach(recyclerView).setItemClickListener(
                        new RecyclerClicks.ItemClickListener() {

                            @Override
                            public void onItemClick(RecyclerView parent, int position,
                                                    View view) {

                                // The id was written by onBindViewHolder from the visible item, so
                                // a tap opens the profile of the row shown even while a search is
                                // active.
                                TextView directoryId = (BaseTextView) view
                                        .findViewById(R.id.directory_id);

                                // The id is passed on as text, exactly as String.valueOf produced
                                // it.
                                addFragment(OtherProfileFragment.newInstance(directoryId.getText().toString()), R.id.home_fragment_container);
                            }
                        });


                return fragmentContainer;

    }

    /**
     * Adaptor implementation
     */
    public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {
        /**
         * items is the full user list; visibleItems starts as that same list and is replaced by
         * each filter result.
         */
        List<UserDetail> items, visibleItems;
        DirectoryFilter filter;

        public DirectoryAdapter(Context context, List<UserDetail> itemList) {
            this.items = itemList;
            this.visibleItems = this.items;

            // The filter gets the full list, so every query searches all users, not the result of
            // the previous query.
            filter = new DirectoryFilter(this.items, this);

        }

        /**
         * Holds no view references; onBindViewHolder looks each child view up by id on every bind.
         */
        class DirectoryViewHolder extends RecyclerView.ViewHolder {
            public DirectoryViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(DirectoryViewHolder contactViewHolder,
                                     int position) {

            TextView fullName = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.directory_fullname);

            TextView department = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.directory_department);

            TextView title = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.directory_title);

            TextView directoryId = (BaseTextView) contactViewHolder.itemView
                    .findViewById(R.id.directory_id);

            fullName.setText(visibleItems.get(position).getFullName());
            department.setText(visibleItems.get(position).getDepartment());
            // The title view shows the user's task value.
            title.setText(visibleItems.get(position).getTask());
            directoryId.setText(String.valueOf(visibleItems.get(position).getId()));

            ImageView profilePicture = (RoundedImageView) contactViewHolder.itemView
                    .findViewById(R.id.directory_profile_picture);



            // The placeholder stays visible until Picasso finishes loading, and also covers a
            // recycled row's previous picture.
            Picasso.with(profilePicture.getContext())
                    .load(visibleItems.get(position).getPhotoUrl())
                    .placeholder(R.drawable.icon_defaultprofile)
                    .into(profilePicture);





        }

        @Override
        public DirectoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.view_directory_recycle_cell, viewGroup, false);

            return new DirectoryViewHolder(itemView);
        }

        /**
         * Only swaps the visible list; the caller must notify the adapter, as publishResults does.
         */
        public void setItems(List<UserDetail> newItems) {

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

    /**
     * Filter implementation
     */
    class DirectoryFilter extends Filter {

        /**
         * The same full list the adapter holds in items.
         */
        private List<UserDetail> items;
        private List<UserDetail> filtered;
        private DirectoryAdapter adapter;

        public DirectoryFilter(List<UserDetail> items, DirectoryAdapter adapter) {

            this.adapter = adapter;
            this.items = items;
            filtered = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Each run fills a fresh list, so the list the adapter is showing is never touched.
            // This method runs off the UI thread, and publishResults runs on it.
            filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();

            for (UserDetail item : items) {
                // Only the name is trimmed; the query is only lowercased, so a query with a
                // trailing space matches only names that contain that space inside them. An empty
                // query matches every user and restores the full list.
                if (item.getFullName().toLowerCase().trim().contains(charSequence.toString().toLowerCase())) {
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

            // The cast holds because performFiltering always stores an ArrayList of UserDetail in
            // values.
            adapter.setItems((List<UserDetail>) filterResults.values);
            adapter.notifyDataSetChanged();
        }
    }
}
