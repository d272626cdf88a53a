/*
 * Builds a category list screen. When the view is created it sends one GET for all categories.
 * Only when the answer arrives does it bind the returned array to the list and attach the click
 * handler. The same array backs both the adapter and the click handler, so a row's position maps
 * straight to the category that is opened. Until the answer arrives the list is empty and the
 * inflated root is handed to the request as its container.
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

import app.social.model.content.NamedItem;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.base.ApiCallbacks.ResponseCallback;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

/**
 * Lists all categories from "Category/GetAllCategories". Tapping a row opens
 * EducationPostsFragment for that category's id.
 */
public class EducationCategoriesFragment extends BaseFragment {

    /**
     * Replaced with a new adapter each time a response arrives.
     */
    private CategoryAdapter adapter;
    ListView categoryList;

    public static EducationCategoriesFragment newInstance()
    {
        return new EducationCategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be a SecureHomeActivity. A null result passes the cast and
        // is handled below.
        BaseActivity activity = (SecureHomeActivity)getActivity();
        // When no activity is returned, the base class view is used as is and no request is sent.
        if (activity == null)
        {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        // Pending requests on the activity are cleared before this screen issues its own.
        activity.clearPendingRequests();

        // Reuses the survey list layout. Its survey_list view holds the categories here.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_survey_list, container, false);

        categoryList = (ListView) rootView.findViewById(R.id.survey_list);

        // RequestBuilder is an inner class of BaseActivity, so this builder is tied to this
        // activity. The answer is parsed as an array of NamedItem.
        BaseActivity.RequestBuilder<NamedItem[]> requestBuilder = activity.new RequestBuilder<>("Category/GetAllCategories", NamedItem[].class);
        requestBuilder.setOverlayType(OverlayType.CONTENT_NOT_READY);
        requestBuilder.setResponseCallback(new ResponseCallback<NamedItem[]>() {
            @Override
            public void onResponse(final NamedItem[] items) {
                // Overriding onResponse replaces the default that forwards to onSuccess, so this
                // is the only handler that runs.
                adapter = new CategoryAdapter(items);
                categoryList.setAdapter(adapter);
                categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The listener indexes the same array the adapter was built from, so list
                        // position i is items[i]. It is only attached once a response has arrived.
                        NamedItem item = items[i];
                        addFragment(EducationPostsFragment.newInstance(item.getId()), R.id.home_fragment_container);
                    }
                });
            }
        });
        // The root view becomes the request's container, the view the overlay is placed over,
        // rather than the whole activity.
        requestBuilder.setContainer(rootView);
        // Sends the request and returns at once. The view is returned below before any response,
        // and the callback fills the list later.
        requestBuilder.get();

        applyProfileMode(HomeProfileMode.PROFILE);
        return rootView;
    }

    class CategoryAdapter extends BaseAdapter
    {

        private NamedItem[] items;
        @Override
        public int getCount() {
            // A null response array shows an empty list instead of failing on length.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int i) {
            // There is no bounds check, so i must be between 0 and getCount() - 1.
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The click handler works from the position, never the id.
            return 0;
        }

        private CategoryAdapter(NamedItem[] data)
        {
            items = data;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            NamedItem item = (NamedItem)getItem(i);

            // Rows are recycled. The holder is built only when a new view is inflated, stored as
            // its tag, and read back on later binds.
            if (convertView == null) {
                // The null parent means the cell root's own layout parameters are dropped.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_survey_cell, null);
                final CategoryViewHolder holder = new CategoryViewHolder();

                holder.nameView = (BaseTextView) convertView.findViewById(R.id.name);
                holder.idView = (BaseTextView) convertView.findViewById(R.id.url);
                convertView.setTag(holder);

            }

            CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();

            // The name is parsed as HTML, so markup in it renders as styled text. The second view
            // shows the numeric id.
            holder.nameView.setText(Html.fromHtml(item.getName()));
            holder.idView.setText(Integer.toString(item.getId()));

            return convertView;
        }

        /**
         * Not static, so each holder keeps a reference to its adapter and through it to the
         * fragment.
         */
        private class CategoryViewHolder
        {
            BaseTextView nameView;
            BaseTextView idView;
        }
    }


}
