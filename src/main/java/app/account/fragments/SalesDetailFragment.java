/*
 * Shows a searchable list of dealers under a title line, with one chosen count beside each dealer
 * name. newInstance stores the dealer array, the count column and the title in fields, and also
 * stores them in the arguments, with the array as JSON; onCreate reads them back from the
 * arguments only when the array field is empty. onCreateView builds the adapter once and attaches
 * it to every new view, and the search box passes submitted queries to the adapter's filter. The
 * filter matches dealer names case-insensitively against the full list, swaps in a new visible
 * list and tells the adapter to redraw.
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
import android.widget.TextView;

import app.base.BaseFragment;
import app.social.model.content.DealerInfo;
import app.util.GsonFactory;

import cyriro.com.tr.audi.components.navigation.StatefulRecyclerView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SalesDetailFragment extends BaseFragment {
    /**
     * This is the full dealer set. The adapter wraps it with Arrays.asList without copying, and
     * every filter pass searches this whole set.
     */
    private DealerInfo[] items;
    private String title;
    private RecyclerView.LayoutManager layoutManager;
    private BaseTextView descriptionView;
    private SalesDetailAdapter salesAdapter;
    private StatefulRecyclerView salesRecyclerView;
    private SearchView searchView;
    /**
     * This flag is kept on the instance, so when only the view is rebuilt the same adapter, and
     * with it the last filter result, is reused.
     */
    private boolean adapterCreated;
    private int viewMode;

    /**
     * viewMode picks the number column: 0 is showroom, 1 is incoming phone, 2 is deposit link. The
     * array is wrapped with Arrays.asList when the view is built, so it must not be null by then.
     * All three are kept in the arguments too, for onCreate to restore when the system recreates
     * the fragment.
     */
    public static SalesDetailFragment newInstance(int viewMode,DealerInfo[] salesInfos, String title) {
        SalesDetailFragment fragment = new SalesDetailFragment();
        fragment.viewMode = viewMode;
        fragment.items = salesInfos;
        fragment.title = title;
        Bundle args = new Bundle();
        args.putInt("viewMode", viewMode);
        args.putString("items", GsonFactory.createGson().toJson(salesInfos));
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields set by newInstance are still present on the same instance. A null array means
        // the fragment was recreated through its empty constructor, so all three values are read
        // from the arguments instead.
        if (items == null) {
            viewMode = getArguments().getInt("viewMode");
            items = GsonFactory.createGson().fromJson(getArguments().getString("items"), DealerInfo[].class);
            title = getArguments().getString("title");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final SecureHomeActivity app = (SecureHomeActivity) getActivity();


        // With no host activity there is nothing to cast or clear, so the base view is returned
        // and no list is built.
        if (app == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        // This screen sends no request of its own, because its data arrives through newInstance.
        app.clearPendingRequests();

        ViewGroup layout = (ViewGroup) inflater
                .inflate(R.layout.layout_fragment_sales_detail, container, false);



        searchView = (SearchView) layout.findViewById(R.id.sales_search);
        descriptionView = (BaseTextView) layout.findViewById(R.id.description);
        salesRecyclerView = (StatefulRecyclerView) layout.findViewById(R.id.sales_recyclerview);



       descriptionView.setText(title);

        // Only the first onCreateView builds the adapter; every new view gets it attached.
        if (app != null && !adapterCreated) {
            salesAdapter = new SalesDetailAdapter(getContext(), Arrays.asList(items));
            adapterCreated = true;
        }
        // The adapter is attached on every view build, because each inflated RecyclerView is new
        // even when the adapter is reused.
        salesRecyclerView.setAdapter(salesAdapter);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (salesAdapter != null) {
                    salesAdapter.filterItems(query);
                    // Filter.filter returns at once, so at this point the adapter still holds the
                    // old list. The new list arrives later in publishResults, which also calls
                    // notifyDataSetChanged.
                    salesRecyclerView.setAdapter(salesAdapter);
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never filters. Only a submitted query does, or clearing the text,
                // which shows every dealer again.
                if (newText.isEmpty())
                    onQueryTextSubmit(newText);
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the collapsed search view opens it for typing, not just a tap
                // on its icon.
                searchView.setIconified(false);
            }
        });

        // This tells the RecyclerView that changes to the adapter's content do not change its own
        // size.
        salesRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());

        salesRecyclerView.setLayoutManager(layoutManager);

        return layout;

    }


    /**
     * items is the full list and visibleItems is the list shown. Both start as the same list, so
     * every dealer is shown before the first filter pass. getItemCount and onBindViewHolder read
     * only visibleItems.
     */
    public class SalesDetailAdapter extends
            RecyclerView.Adapter<SalesDetailAdapter.SalesDetailViewHolder> {
        List<DealerInfo> items;
        List<DealerInfo> visibleItems;

        SalesDetailFilter filter;

        public SalesDetailAdapter(Context context, List<DealerInfo> items) {
            this.items = items;
            this.visibleItems = items;
            // The filter gets the full list, not visibleItems, so each query searches all dealers
            // instead of narrowing the last result.
            filter = new SalesDetailFilter(this.items, this);
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }

        @Override
        public void onBindViewHolder(SalesDetailViewHolder contactViewHolder,
                                     int i) {
            // The view holder keeps no references, so the three text views are looked up again on
            // every bind.
            TextView name=(BaseTextView) contactViewHolder.itemView.findViewById(R.id.name);
            TextView number=(BaseTextView) contactViewHolder.itemView.findViewById(R.id.number);
            TextView other=(BaseTextView) contactViewHolder.itemView.findViewById(R.id.other);

            name.setText(visibleItems.get(i).getDealerName());
            // Only values 0, 1 and 2 set the number text; any other viewMode leaves it untouched.
            if(viewMode==0){
                number.setText(Integer.toString(visibleItems.get(i).getShowroom()));
            }else if(viewMode==1){
                number.setText(Integer.toString(visibleItems.get(i).getIncomingPhone()));
            }else if(viewMode==2){
                number.setText(Integer.toString(visibleItems.get(i).getDepositLink()));
            }

            // The third column shows the dealer's id as text.
            other.setText(String.valueOf(visibleItems.get(i).getId()));



        }

        /**
         * The filter passes a new list for each pass.
         */
        public void updateItems(List<DealerInfo> filterItems) {
            // This only swaps the reference, so the caller must then call notifyDataSetChanged, as
            // publishResults does.
            this.visibleItems = filterItems;
        }

        public void filterItems(String query) {
            // The matching runs on a worker thread, and its result is delivered to publishResults
            // on the main thread.
            filter.filter(query);
        }

        @Override
        public SalesDetailViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                        int i) {
            View itemView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.view_sales_detail_cell, viewGroup, false);

            return new SalesDetailViewHolder(itemView);
        }


        /**
         * The holder keeps nothing but the row view.
         */
        class SalesDetailViewHolder extends RecyclerView.ViewHolder {

            public SalesDetailViewHolder(View itemView) {
                super(itemView);
            }
        }

        class SalesDetailFilter extends Filter {
            private List<DealerInfo> items, filteredItems;
            private SalesDetailAdapter adapter;

            public SalesDetailFilter(List<DealerInfo> items, SalesDetailAdapter adapter) {
                this.adapter = adapter;
                this.items = items;
                filteredItems = new ArrayList<>();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Each pass fills a new list, so the list the adapter shows is never changed here.
                filteredItems = new ArrayList<>();
                final FilterResults results = new FilterResults();

                // The name is lowercased and trimmed, and the query is only lowercased. For
                // example, " North Hall " becomes "north hall" and the query "Hall" becomes
                // "hall", so the dealer matches. An empty query is contained in every name, so it
                // returns all dealers.
                for (DealerInfo dealerInfo : this.items) {
                    if (dealerInfo.getDealerName().toLowerCase().trim()
                            .contains(charSequence.toString().toLowerCase())) {
                        filteredItems.add(dealerInfo);
                    }
                }

                results.values = filteredItems;
                results.count = filteredItems.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // This runs on the main thread after performFiltering. The values set there are
                // always a List of DealerInfo, which the unchecked cast relies on.
                adapter.updateItems((List<DealerInfo>) filterResults.values);
                adapter.notifyDataSetChanged();
            }

        }
    }
}
