/*
 * Shows the users who liked one feed item and opens a liker's profile when a row is tapped. The
 * feed id from newInstance is kept both in a field and in the arguments, so onCreate can restore
 * it after the system recreates the fragment. onCreateView requests every like in a single page
 * and, when the answer arrives, binds the array to the list through LikesAdapter. The click
 * listener reads the same response array the adapter holds, so list positions line up with likes.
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
import app.content.response.FeedLike;
import app.account.fragments.OtherProfileFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.HashMap;

public class FeedLikesFragment extends BaseFragment {

    ListView likesListView;
    private LikesAdapter adapter;
    /**
     * 0 means not yet set; onCreate then reads it from the arguments.
     */
    private int feedId;


    public static FeedLikesFragment newInstance(int feedId ) {
        FeedLikesFragment fragment = new FeedLikesFragment();
        fragment.feedId = feedId;
        Bundle args = new Bundle();
        args.putInt("feedId", feedId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment has the field at 0 but keeps its arguments. A real id of 0 also
        // takes this path and reads the same value back.
        if (feedId == 0)
            feedId = getArguments().getInt("feedId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SecureHomeActivity homeActivity = (SecureHomeActivity)getActivity();
        if(homeActivity == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup root = (ViewGroup) inflater
                .inflate(R.layout.layout_fragment_survey_list, container, false);

        // All likes are fetched in one call, page 0 with a page size of 2000, and no further pages
        // are ever requested.
        HashMap<String, String> params = new HashMap<>();
        params.put("feedId", Integer.toString(feedId));
        params.put("pageIndex", "0");
        params.put("pageSize", "2000");

        // The survey list layout is reused, and its survey_list view holds the likes.
        likesListView = root.findViewById(R.id.survey_list);

        BaseActivity.RequestBuilder<FeedLike[]> likesRequest = homeActivity.new RequestBuilder<>("Feed/GetFeedLikes", FeedLike[].class);
        likesRequest.setOverlayType(OverlayType.CONTENT_NOT_READY);
        likesRequest.setParams(params);
        likesRequest.setResponseCallback(new ApiCallbacks.ResponseCallback<FeedLike[]>() {
                    @Override
                    public void onResponse(final FeedLike[] response) {
                        // The adapter and the click listener are set only when a response arrives,
                        // so until then the list shows nothing.
                        adapter = new LikesAdapter(response);
                        likesListView.setAdapter(adapter);
                        likesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only the first user of each like is used, here and in getView
                                // alike.
                                FeedLike like = response[position];
                                // The liker's id is passed as a string, and the profile is added
                                // to the home container over this list.
                                addFragment(OtherProfileFragment.newInstance(Integer.toString(like.getUsers().get(0).getId())),R.id.home_fragment_container);
                            }
                        });

                    }
                });
        likesRequest.setContainer(root);
        likesRequest.get();

        applyProfileMode(HomeProfileMode.PROFILE);


        return root;
    }

    /**
     * Stored in each cell's tag, so findViewById runs once per inflated cell and recycled cells
     * skip it.
     */
    private static class ViewHolder {
        RoundedImageView pictureView;
        BaseTextView nameView;
    }

    class LikesAdapter extends BaseAdapter {

        private LikesAdapter(FeedLike[] likesList) {
            likes = likesList;
        }

        private FeedLike[] likes;

        @Override
        public int getCount() {
            // A null array counts as empty, so the list shows no rows instead of failing.
            return ((likes == null)? 0 : likes.length );
        }

        @Override
        public Object getItem(int position) {
            return likes[position];
        }
        @Override
        public long getItemId(int position) {
            // Every id is 0, and the click listener relies on position instead.
            return 0;
        }


        @Override
        public View getView(int position, View cell, ViewGroup parent) {
            final FeedLike like = likes[position];
            ViewHolder vh;
            if(cell == null){
                // Inflating with a null parent means the layout params of the cell's XML root are
                // not applied.
                cell = LayoutInflater.from(getActivity()).inflate(R.layout.view_like_list_cell, null);
                vh = new ViewHolder();

                vh.nameView = cell.findViewById(R.id.name);
                vh.pictureView = cell.findViewById(R.id.profile_picture);

                cell.setTag(vh);
            }
            else
                vh = (ViewHolder) cell.getTag();
            // The name is parsed as HTML, so any markup in it renders instead of showing as text.
            vh.nameView.setText(Html.fromHtml(like.getUsers().get(0).getFullName()));
            // Picasso cancels any earlier request on a recycled view, so a reused cell ends up
            // with this user's photo and not the previous one.
            RequestCreator requestCreator = Picasso.with(vh.pictureView.getContext()).load(like.getUsers().get(0).getPhotoUrl());
            requestCreator.placeholder(R.drawable.icon_defaultprofile);
            requestCreator.into(vh.pictureView);

            return cell;
        }
    }
}
