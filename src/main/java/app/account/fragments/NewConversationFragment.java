/*
 * Shows a searchable list of active users and opens a conversation with the user who is tapped.
 * onCreateView sends a GET to "User/GetAllActiveUsers" for page 0 with a page size of 2000. The
 * reply is passed through withoutCurrentUser and becomes a DirectoryAdapter on the recycler view.
 * Typing in the search field runs the adapter's DirectoryFilter, which builds a name-matched list
 * on a worker thread and hands it back through setFilteredList. A tap reads the id, photo URL and
 * name back out of the tapped row's text views and passes them to
 * SecureHomeActivity.openConversation.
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

import app.api.model.ApiError;
import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.base.RecyclerClicks;
import app.social.model.content.UserDetail;
import app.util.DialogHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.navigation.StatefulRecyclerView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewConversationFragment extends BaseFragment {

    /**
     * Get new instance of NewConversationFragment.
     * @return new NewConversationFragment instance.
     */
    public static NewConversationFragment newInstance() {
        return new NewConversationFragment();
    }

    private StatefulRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Null until the user list arrives; the search listener checks for this before filtering.
     */
    private DirectoryAdapter adapter;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without an attached activity, the base class view is returned and nothing is requested.
        final SecureHomeActivity activity = (SecureHomeActivity) this.getActivity();
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_chat_directory,
                container, false);
        searchView = (SearchView) contentView.findViewById(R.id.chat_directory_search);

        activity.getToolbar().setVisibility(View.VISIBLE);

        // Get all active users
        HashMap<String, String> params = new HashMap<String, String>();
        // Asks for up to 2000 users in one page; nothing here requests later pages.
        params.put("pageIndex", "0");
        params.put("pageSize", "2000");

        BaseActivity.RequestBuilder<UserDetail[]> builder = activity.new RequestBuilder<UserDetail[]>("User/GetAllActiveUsers", UserDetail[].class);
        builder.setOverlayType(OverlayType.CONTENT_NOT_READY);
        builder.setParams(params);
        builder.setResponseCallback(new ApiCallbacks.ResponseCallback<UserDetail[]>() {
            @Override
            public void onResponse(UserDetail[] response) {
                adapter = new DirectoryAdapter(getAppContext(), withoutCurrentUser(response));
                recyclerView.setAdapter(adapter);
            }
        });
        builder.setErrorCallback(new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(List<ApiError> errors) {
                // Only the first error's message is shown in the dialog.
                DialogHelper.showMessage(activity, errors.get(0).getMessage());
            }
        });
        builder.setContainer(contentView);
        builder.get();

        recyclerView = (StatefulRecyclerView) contentView.findViewById(R.id.layout_chat_directory_employee_recyclerview);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Typing before the user list arrives does nothing. The filter runs
                // asynchronously, so the matching rows reach the adapter later through
                // publishResults, which notifies it.
                if (adapter != null) {
                    adapter.applyFilter(s);
                    recyclerView.setAdapter(adapter);
                }
                // Returning false from both callbacks leaves SearchView to its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the collapsed search view expands its input field.
                searchView.setIconified(false);
            }
        });

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getAppContext());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerClicks.attach(recyclerView).setItemClickListener(new RecyclerClicks.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // The row's text views carry the data. The id text was written with
                // String.valueOf(getId()) in onBindViewHolder, so parseInt turns "42" back into
                // 42. A null photo URL is set as empty text and arrives here as an empty string.
                TextView idView = (BaseTextView) v.findViewById(R.id.directory_id);
                TextView profileUrlView = (BaseTextView) v.findViewById(R.id.directory_profile_url);
                TextView fullnameView = (BaseTextView) v.findViewById(R.id.directory_fullname);
                SecureHomeActivity.openConversation(Integer.parseInt(idView.getText().toString()),
                        profileUrlView.getText().toString(), fullnameView.getText().toString());
            }
        });

        return contentView;
    }

    /**
     * Binds users to rows. employees holds the full list and filteredEmployees holds the rows on
     * screen. Both are the same list until the first filter result replaces filteredEmployees.
     */
    public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {

        List<UserDetail> employees;
        List<UserDetail> filteredEmployees;
        DirectoryFilter filter;

        public DirectoryAdapter(Context context, List<UserDetail> employees) {
            this.employees = employees;
            this.filteredEmployees = employees;
            // The filter receives the full list, so each query is matched against all users rather
            // than against the previous result.
            filter = new DirectoryFilter(this.employees, this);

        }

        @Override
        public void onBindViewHolder(DirectoryViewHolder holder, int position) {
            // Views are looked up by id on every bind, because the holder keeps no references. The
            // department view is found but never set.
            TextView fullnameView = (BaseTextView) holder.itemView.findViewById(R.id.directory_fullname);
            BaseTextView departmentView = (BaseTextView) holder.itemView.findViewById(R.id.directory_department);
            TextView taskView = (BaseTextView) holder.itemView.findViewById(R.id.directory_title);
            TextView idView = (BaseTextView) holder.itemView.findViewById(R.id.directory_id);
            TextView profileUrlView = (BaseTextView) holder.itemView.findViewById(R.id.directory_profile_url);

            fullnameView.setText(filteredEmployees.get(position).getFullName());
            taskView.setText(filteredEmployees.get(position).getTask());
            idView.setText(String.valueOf(filteredEmployees.get(position).getId()));
            // The photo URL is also written into a text view so the click handler can read it back
            // from the row.
            profileUrlView.setText(filteredEmployees.get(position).getPhotoUrl());

            ImageView thumbImageView = (RoundedImageView) holder.itemView.findViewById(R.id.directory_profile_picture);

            RequestCreator requestCreator = Picasso.with(thumbImageView.getContext()).load(filteredEmployees.get(position).getPhotoUrl());
            // Picasso shows the default profile icon in the view until the photo has loaded.
            requestCreator.placeholder(R.drawable.icon_defaultprofile);
            requestCreator.into(thumbImageView);
        }

        @Override
        public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_directory_recycle_cell, parent, false);
            DirectoryViewHolder holder = new DirectoryViewHolder(v);
            return holder;
        }

        class DirectoryViewHolder extends RecyclerView.ViewHolder {

            public DirectoryViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Only swaps the list; the caller must notify the adapter, as publishResults does.
         */
        public void setFilteredList(List<UserDetail> filteredList) {
            this.filteredEmployees = filteredList;
        }

        public void applyFilter(String text) {
            filter.filter(text);
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so the row count follows whatever the last filter result
            // holds.
            return filteredEmployees.size();
        }
    }

    /**
     * Performs the name search. Android runs performFiltering on a worker thread to build the
     * matches, then calls publishResults on the UI thread to give them to the adapter.
     */
    class DirectoryFilter extends Filter {
        private List<UserDetail> employees;
        private List<UserDetail> filteredEmployees;
        private NewConversationFragment.DirectoryAdapter adapter;

        public DirectoryFilter(List<UserDetail> employees, NewConversationFragment.DirectoryAdapter adapter) {
            this.adapter = adapter;
            this.employees = employees;
            filteredEmployees = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each run fills a fresh list, so the list the adapter is showing is never touched
            // from this worker thread.
            filteredEmployees = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // Names are compared in lower case, so the query is too
            String query = constraint.toString().toLowerCase().trim();

            // Each full name is lowercased and trimmed the same way as the query, using the same
            // default locale. An empty query matches every name. The query " C D " becomes "c d"
            // and matches the name "Abc Def", since that lowercases to "abc def".
            for (UserDetail employee : employees) {
                if (employee.getFullName().toLowerCase().trim().contains(query)){
                    filteredEmployees.add(employee);
                }
            }

            results.values = filteredEmployees;
            // count mirrors the size of values; publishResults reads only values.
            results.count = filteredEmployees.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the adapter's visible list and then redraws it.
            adapter.setFilteredList((List<UserDetail>) results.values);
            adapter.notifyDataSetChanged();
        }
    }
}
