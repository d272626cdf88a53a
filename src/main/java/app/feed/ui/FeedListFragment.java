/*
 * Shows the home feed as a pull-to-refresh list. Each row shows a post's text, author, date,
 * optional image and like and comment counts. loadFeeds fetches up to 2000 posts in one page into
 * feeds, which FeedAdapter reads; it runs when the view is created and on every swipe refresh.
 * Tapping a row opens FeedDetailFragment for that post, and the add button replaces this screen
 * with FeedAddFragment.
 */
package app.feed.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.base.ApiCallbacks.ResponseCallback;
import app.base.BaseActivity.RequestBuilder;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.util.DateFormatter;
import app.content.response.FeedItem;

import com.squareup.picasso.Picasso;

import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FeedListFragment extends BaseFragment {

    /*
     *
     ** fields
     *
     */

    private SecureHomeActivity activity;

    /**
     * Null until the first response arrives, so the adapter reports zero rows. Each load replaces
     * it with a fixed-size list over the response array.
     */
    private List<FeedItem> feeds;

    //members
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ImageView addFeedButton;

    /*
     *
     ** methods
     *
     */

    public static FeedListFragment newInstance() {
        FeedListFragment fragment = new FeedListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (SecureHomeActivity) getActivity();

        // If getActivity() yields null, the base view is returned and nothing below is set up.
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_feeds, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        addFeedButton = (ImageView) rootView.findViewById(R.id.add_feed);
        listView = (ListView) rootView.findViewById(R.id.mainflow_list_view);
        // setFriction sets the fling friction for the list; a larger value makes a fling stop
        // sooner.
        listView.setFriction(0.05f);

        // The first load is started before the refresh listener is attached, so the list fills
        // without a swipe.
        loadFeeds();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeeds();
            }
        });

        addFeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this screen with the add-post screen instead of stacking on it.
                replaceFragment(FeedAddFragment.newInstance(activity), R.id.home_fragment_container);
            }
        });


        return rootView;

    }

    /**
     * Each call sends one GET and sets a new adapter when the response arrives. It also sets the
     * row click listener again each time. setRefreshing(false) runs right after request.get()
     * returns, not in the response callback.
     */
    private void loadFeeds() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("pageIndex", "0");
        requestParams.put("pageSize", "2000");

        RequestBuilder<FeedItem[]> request = activity.new RequestBuilder<>("Feed/GetHomeFeeds", FeedItem[].class);
        request.setOverlayType(OverlayType.CONTENT_NOT_READY);
        request.setParams(requestParams);
        request.setResponseCallback(new ResponseCallback<FeedItem[]>() {
            @Override
            public void onResponse(FeedItem[] o) {
                feeds = Arrays.asList(o);
                // A new adapter is set on every response, so the list redraws from the new feeds.
                listView.setAdapter(new FeedAdapter());

            }
        });
        request.get();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through FeedAdapter.getItem, so it returns
                // feeds.get(position). The cast to FeedItem matches that.
                FeedItem item = (FeedItem) listView.getItemAtPosition(position);
                replaceFragment(FeedDetailFragment.newInstance(item), R.id.home_fragment_container);
            }
        });

        refreshLayout.setRefreshing(false);

    }

    /*
     *
     ** adapters and holders
     *
     */

    class FeedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (feeds == null) {
                return 0;
            }

            return feeds.size();
        }

        @Override
        public Object getItem(int i) {
            return feeds.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final FeedItem currentFeed = feeds.get(i);
            FeedViewHolder holder;
            // Only a view that is not recycled is inflated. A recycled row gets its holder back
            // from the tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.view_feeds_list_cell, null, false);
                holder = new FeedViewHolder();
                holder.titleText = (BaseTextView) view.findViewById(R.id.feed_title);
                holder.userText = (BaseTextView) view.findViewById(R.id.feed_user);
                holder.dateText = (BaseTextView) view.findViewById(R.id.feed_date);
                holder.imageHolder = (RelativeLayout) view.findViewById(R.id.feed_image_holder);
                holder.feedImage = (ImageView) view.findViewById(R.id.feed_image);
                holder.profilePicture = (RoundedImageView) view.findViewById(R.id.feed_profile_picture);
                holder.likeCountText = (BaseTextView) view.findViewById(R.id.feed_like);
                holder.commentCountText = (BaseTextView) view.findViewById(R.id.feed_comment);
                view.setTag(holder);
            }

            holder = (FeedViewHolder) view.getTag();

            String htmlString = Html.fromHtml(currentFeed.getDescription()).toString();
            holder.titleText.setText(Html.fromHtml(htmlString));
            Picasso.with(holder.profilePicture.getContext())
                    .load(currentFeed.getUser().getPhotoUrl())
                    .placeholder(R.drawable.icon_defaultprofile)
                    .into(holder.profilePicture);
            holder.userText.setText(currentFeed.getUser().getFullName());
            holder.dateText.setText(DateFormatter.formatFeedDate(currentFeed.getCreateDate()));
            // Both branches set the image area's visibility. A recycled row that had an image must
            // hide it again when the new post has none.
            if (currentFeed.getImageUrl() != null && !currentFeed.getImageUrl().isEmpty()) {
                holder.imageHolder.setVisibility(View.VISIBLE);
                Picasso.with(holder.feedImage.getContext())
                        .load(currentFeed.getImageUrl())
                        .into(holder.feedImage);
            } else {
                holder.imageHolder.setVisibility(View.GONE);
            }

            holder.likeCountText.setText(Integer.toString(currentFeed.getTotalLikeCount()));
            holder.commentCountText.setText(Integer.toString(currentFeed.getTotalCommentCount()));


            return view;
        }

        /**
         * Caches one feed row's child views, stored in the row's tag, so binding a recycled row
         * needs no new lookups.
         */
        private class FeedViewHolder {
            RoundedImageView profilePicture;
            BaseTextView titleText;
            BaseTextView userText;
            BaseTextView dateText;
            BaseTextView likeCountText;
            BaseTextView commentCountText;
            RelativeLayout imageHolder;
            ImageView feedImage;
        }
    }


}
