/*
 * Lists dealer figures passed in at creation, with a description line and a search box that
 * narrows the list by dealer name. The array is held in a field and also kept as Gson JSON in the
 * arguments, so onCreate can rebuild it after recreation. The adapter is made once per fragment
 * instance and reused when the view is re-created. Typing runs SalesFilter: Filter calls
 * performFiltering on a worker thread and publishResults on the main thread, which swaps the
 * adapter's shown list and refreshes it.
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

import app.base.BaseActivity;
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

public class SalesFragment extends BaseFragment {
    private SearchView searchView;
    private StatefulRecyclerView salesList;
    private BaseTextView descriptionView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Full dealer set. The filter always searches this, never the narrowed list.
     */
    private DealerInfo[] salesItems;
    private String description;

    private SalesAdapter adapter;

    /**
     * Keeps a re-created view from building a new adapter, so the kept adapter and its last
     * filtered list are reused.
     */
    private boolean initialized;

    /**
     * The array and text are held in fields, and kept in the arguments for onCreate to restore
     * when the system recreates the fragment.
     */
    public static SalesFragment newInstance(DealerInfo[] salesItems, String description) {
        SalesFragment fragment = new SalesFragment();
        fragment.salesItems = salesItems;
        fragment.description = description;
        Bundle args = new Bundle();
        args.putString("salesItems", GsonFactory.createGson().toJson(salesItems));
        args.putString("description", description);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (salesItems == null) {
            // Parsed back from the JSON that newInstance stored with the same Gson factory.
            salesItems = GsonFactory.createGson().fromJson(getArguments().getString("salesItems"), DealerInfo[].class);
            description = getArguments().getString("description");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseActivity activity = (SecureHomeActivity) getActivity();
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);
        activity.clearPendingRequests();

        ViewGroup fragmentContainer = (ViewGroup) inflater.inflate(R.layout.layout_fragment_sales_detail, container, false);

        searchView = (SearchView) fragmentContainer.findViewById(R.id.sales_search);
        descriptionView = (BaseTextView) fragmentContainer.findViewById(R.id.description);
        salesList = (StatefulRecyclerView) fragmentContainer.findViewById(R.id.sales_recyclerview);

        descriptionView.setText(description);

        if(activity != null && !initialized){
            // Arrays.asList gives a fixed-size list backed by the array, and the filter only reads
            // it.
            adapter = new SalesAdapter(getContext(),Arrays.asList(salesItems));
            initialized = true;
        }
        // A re-created view gets the kept adapter.
        salesList.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit action to SearchView's default handling.
                return false;
            }

            // filters the dealer list with the typed text
            @Override
            public boolean onQueryTextChange(String s) {
                if(adapter != null){
                    adapter.applyFilter(s);
                    salesList.setAdapter(adapter);
                }
                return false;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the box expands it for typing.
                searchView.setIconified(false);
            }
        });

        // Item changes don't alter the RecyclerView's own size, so it can skip some layout passes.
        salesList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        salesList.setLayoutManager(layoutManager);

        return fragmentContainer;
    }

    public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.SalesViewHolder>{

        /**
         * The full list handed to the filter. displayedItems is what is bound and counted.
         */
        List<DealerInfo> items;
        SalesFilter filter;

        class SalesViewHolder extends RecyclerView.ViewHolder {
            public View cellView;

            public SalesViewHolder(View v) {
                super(v);
                cellView = v;
            }
        }

        public SalesAdapter(Context context, List<DealerInfo> items) {
            this.items = items;
            // Both fields start on the same list, so before any search every dealer is shown.
            this.displayedItems = items;

            filter = new SalesFilter(this.items,this);
        }

        List<DealerInfo> displayedItems;

        @Override
        public SalesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_sales_detail_dealer_cell,
                    parent,
                    false);

            SalesViewHolder viewHolder = new SalesViewHolder(cellView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SalesViewHolder holder, final int position) {
            // The holder keeps only the cell root, so each bind looks up the four text views
            // again.
            BaseTextView saleName = (BaseTextView) holder.cellView.findViewById(R.id.sales_dealer);
            BaseTextView showroom = (BaseTextView) holder.cellView.findViewById(R.id.sales_showroom);
            BaseTextView phone = (BaseTextView) holder.cellView.findViewById(R.id.sales_phone_call);
            BaseTextView kapora = (BaseTextView) holder.cellView.findViewById(R.id.sales_kapora);

            saleName.setText(displayedItems.get(position).getDealerName());
            // These three values are ints; for example a showroom count of 12 is shown as "12".
            showroom.setText(Integer.toString(displayedItems.get(position).getShowroom()));
            phone.setText(Integer.toString(displayedItems.get(position).getIncomingPhone()));
            kapora.setText(Integer.toString(displayedItems.get(position).getDepositLink()));
        }

        @Override
        public int getItemCount() {
            return displayedItems.size();
        }

        /**
         * The adapter isn't notified here; publishResults calls notifyDataSetChanged right after.
         */
        public void setItems(List<DealerInfo> newItems) {
            displayedItems = newItems;
        }

        public void applyFilter(String filterStr) {
            // Filter.filter returns at once, and the narrowed list arrives later through
            // publishResults.
            filter.filter(filterStr);
        }
    }

    class SalesFilter extends Filter {

        private SalesAdapter adapter;
        private List<DealerInfo> items, filteredItems;

        public SalesFilter(List<DealerInfo> items, SalesAdapter adapter) {
            this.adapter = adapter;
            this.items = items;
            this.filteredItems = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Each run fills a new list, so the list the adapter shows is never changed here.
            filteredItems = new ArrayList<>();
            final FilterResults filterResults = new FilterResults();
            for (final DealerInfo item : items) {
                // The name is lowercased and trimmed, and the query is only lowercased. Example:
                // "aud" matches " Audi Merkez " as "audi merkez". An empty query matches every
                // name, since contains("") is true, and so brings back the full list.
                if (item.getDealerName().toLowerCase().trim().contains(query.toString().toLowerCase()))
                    filteredItems.add(item);
            }
            filterResults.values = filteredItems;
            filterResults.count = filteredItems.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores a List of DealerInfo in
            // values.
            adapter.setItems((List<DealerInfo>) results.values);
            adapter.notifyDataSetChanged();
        }
    }
}
