/*
 * Lists update bulletins from the server and opens a tapped one in NewsDetailFragment.
 * onCreateView sends a single request, and its callback stores the response's bulletin list in
 * updates and sets an UpdatesAdapter. That adapter binds each row's title and a plain-text
 * description. A tap logs a custom Answers event with the bulletin title and replaces the home
 * container with the detail page. The Bulletin itself is passed along, so no second request is
 * needed.
 */
package app.feed.ui;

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
import app.content.Bulletin;
import app.content.response.UpdatesResponse;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.List;

public class UpdatesFragment extends BaseFragment {

    /**
     * Assigned in onCreateView and used by UpdatesAdapter to inflate cells.
     */
    private SecureHomeActivity activity;

    private List<Bulletin> updates;
    private ListView listView;

    public static UpdatesFragment newInstance() {
        UpdatesFragment fragment = new UpdatesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = (SecureHomeActivity) getActivity();
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_updates, container, false);

        listView = (ListView) layoutView.findViewById(R.id.mainflow_list_view);

        BaseActivity.RequestBuilder<UpdatesResponse> builder = activity.new RequestBuilder<>("Pregancy/GetNewsListAndPregancyBulletin", UpdatesResponse.class);
        builder.setOverlayType(OverlayType.CONTENT_NOT_READY);
        builder.setResponseCallback(new ApiCallbacks.ResponseCallback<UpdatesResponse>() {
            @Override
            public void onResponse(UpdatesResponse response) {
                // A new adapter is set on every response, and a null list from the response yields
                // zero rows.
                updates = response.getCmsResponseList();
                listView.setAdapter(new UpdatesAdapter());
            }
        });

        builder.setContainer(layoutView);
        builder.get();

        // ListView shows this empty view while it has no adapter or the adapter has no rows, which
        // covers the time before the response arrives.
        listView.setEmptyView(layoutView.findViewById(android.R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bulletin item = (Bulletin) listView.getItemAtPosition(position);
                Answers.getInstance().logCustom(new CustomEvent("Updates Activity").putCustomAttribute("Update Details Viewed", item.getTitle()));
                // Because the bulletin is non-null, NewsDetailFragment renders it directly and the
                // empty id is never sent to the server.
                replaceFragment(NewsDetailFragment.newInstance(item, ""), R.id.home_fragment_container);
            }
        });

        return layoutView;

    }


    class UpdatesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter never indexes into a missing list.
            return updates == null ? 0 : updates.size();
        }

        @Override
        public Object getItem(int position) {
            return updates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Bulletin bulletin = updates.get(position);
            ViewHolder holder;
            // A new cell is inflated once and tagged with a holder; a recycled cell reuses it, so
            // findViewById runs only on creation.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.view_updates_list_cell, null, false);

                holder = new ViewHolder();
                holder.titleView = (BaseTextView) convertView.findViewById(R.id.mainflow_news_item_title);
                holder.descriptionView = (BaseTextView) convertView.findViewById(R.id.mainflow_news_item_description);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // The description becomes plain text in two steps: Html.fromHtml drops the tags, then
            // unescapeHtml4 decodes entities that are still left as text. For example, &amp;amp;
            // in the source becomes &amp; after the first step and & after the second.
            final String plainDescription = Html.fromHtml(bulletin.getDescription()).toString();
            holder.descriptionView.setText(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(plainDescription));
            // The title is set as the Spanned result, so its formatting is kept, unlike the
            // description.
            holder.titleView.setText(Html.fromHtml(bulletin.getTitle()));
            return convertView;
        }

        private class ViewHolder {
            BaseTextView titleView;
            BaseTextView descriptionView;

        }
    }
}
