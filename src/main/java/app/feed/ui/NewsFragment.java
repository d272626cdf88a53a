/*
 * Lists news items fetched from the server, each with its title and any attached media links,
 * which open in a browser. onCreateView inflates the layout and sends one request. Its callback
 * copies the array into newsItems and sets a NewsAdapter, or shows the empty text when the array
 * is empty. NewsAdapter reads newsItems and the activity field it shares with the fragment. It
 * reuses cell views through a ViewHolder and rebuilds the link rows on every bind.
 */
package app.feed.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.content.Link;
import app.content.response.NewsItem;

import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsFragment extends BaseFragment {

    private BaseTextView emptyText;
    private ListView newsList;

    /**
     * Null until the first non-empty response arrives; NewsAdapter treats null as zero rows.
     */
    private List<NewsItem> newsItems;

    public NewsFragment() {
    }

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }


    /**
     * Set in onCreateView and used by NewsAdapter to inflate cells, so the adapter only works
     * after the view was created with a host present.
     */
    SecureHomeActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = (SecureHomeActivity) getActivity();

        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_news, container, false);
        emptyText = (BaseTextView) layoutView.findViewById(R.id.empty_list_text);
        newsList = (ListView) layoutView.findViewById(R.id.mainflow_news_list_view);

        BaseActivity.RequestBuilder<NewsItem[]> builder = activity.new RequestBuilder<NewsItem[]>("News/GetAudiNews", NewsItem[].class);
        builder.setOverlayType(OverlayType.CONTENT_NOT_READY);
        builder.setResponseCallback(new ApiCallbacks.ResponseCallback<NewsItem[]>() {
            public void onResponse(NewsItem[] response) {
                // An empty array leaves newsList without an adapter and makes the empty text
                // visible; a non-empty one hides that text before the adapter is set.
                if (response.length > 0) {
                    emptyText.setVisibility(View.GONE);
                    newsItems = new ArrayList<NewsItem>(Arrays.asList(response));
                    newsList.setAdapter(new NewsAdapter());
                } else
                    emptyText.setVisibility(View.VISIBLE);
            }
        });
        builder.setContainer(layoutView);
        builder.get();

        // The empty view is attached after the request is sent. ListView shows it while it has no
        // adapter or the adapter reports zero rows, which covers the wait for the response.
        newsList.setEmptyView(layoutView.findViewById(android.R.id.empty));

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NewsItem item = (NewsItem) newsList.getItemAtPosition(position);

                // The result is not used; clicking an item has no further action
                item.getContent().contentEquals("");
            }
        });

        return layoutView;

    }


    class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView can ask for a count before any data
            // exists.
            return newsItems == null ? 0 : newsItems.size();
        }

        @Override
        public Object getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler reads its item by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NewsItem item = newsItems.get(position);

            ViewHolder holder;
            // A new cell is inflated once and tagged with a holder. A recycled cell reuses that
            // holder, so findViewById runs only when a cell is created.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.view_mainflow_list_cell, null, false);

                holder = new ViewHolder();
                holder.titleView = (BaseTextView) convertView.findViewById(R.id.mainflow_news_item_title);
                holder.linksContainer = (LinearLayout) convertView.findViewById(R.id.link_news);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.titleView.setText(Html.fromHtml(item.getTitle()));

            // A recycled cell still holds the previous item's link rows, so the container is
            // cleared first. Without this, rows would pile up while scrolling.
            holder.linksContainer.removeAllViews();
            // A null or empty media list leaves the container empty.
            if (item.getNewsMedia() != null && item.getNewsMedia().size() > 0) {
                for (Link link : item.getNewsMedia()) {
                    LayoutInflater linksInflater = getActivity().getLayoutInflater();
                    View linksView = linksInflater.inflate(R.layout.view_news_detail_link, null);
                    final BaseTextView linkTitleTextView = (BaseTextView) linksView.findViewById(R.id.news_detail_link_title);
                    final BaseTextView linkTextView = (BaseTextView) linksView.findViewById(R.id.news_detail_link_url);
                    // Each link row shows the media name as a title and the web link as text; the
                    // click handler reads the URL back from that text.
                    linkTitleTextView.setText(link.getMediaName());
                    linkTextView.setText(link.getInterWebLink());

                    holder.linksContainer.addView(linksView);

                    linkTitleTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,(linkTextView.getText().toString().contains("http" ))? Uri.parse(linkTextView.getText().toString()): Uri.parse("http://" + linkTextView.getText().toString()));
                            startActivity(browserIntent);
                        }
                    });
                }
            }

            return convertView;
        }

        private class ViewHolder {
            BaseTextView titleView;
            LinearLayout linksContainer;
        }
    }
}
