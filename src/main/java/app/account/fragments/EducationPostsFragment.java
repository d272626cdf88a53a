/*
 * Lists the education posts of one category, fetched from the "Post/GetEducationPosts" endpoint,
 * and opens a detail fragment for a tapped post. newInstance stores the category ID in a field and
 * in the arguments, and onCreate restores it. onCreateView starts a GET request whose callback
 * stores the posts and attaches a fresh adapter. The adapter reads the shared posts list, and each
 * row shows unescaped text and one image chosen from the post's media, with a play or PDF badge.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.lang3.StringEscapeUtils;

import app.social.model.PostMedia;
import app.social.model.content.Post;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.base.ApiCallbacks.ResponseCallback;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EducationPostsFragment extends BaseFragment {

    /**
     * Zero counts as unset: onCreate then reads the value from the arguments.
     */
    private int categoryId;
    /**
     * Null until the request callback runs; it is written only there and read by the adapter.
     */
    private List<Post> posts;
    private ListView listView;
    public static EducationPostsFragment newInstance(int categoryId)
    {
        EducationPostsFragment result = new EducationPostsFragment();
        result.categoryId = categoryId;
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the category when the system recreates the fragment without newInstance.
        if (categoryId == 0)
            categoryId = getArguments().getInt("categoryId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a SecureHomeActivity. With no attached activity, the base view is
        // returned and no request is made.
        BaseActivity activity = (SecureHomeActivity)getActivity();
        if (activity == null)
        {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_education_posts, container, false);

        listView = (ListView)rootView.findViewById(R.id.education_list_view);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categoryId", Integer.toString(categoryId));

        // RequestBuilder is an inner class of the activity, so it is created through that activity
        // instance. Post[].class matches the type parameter, and onResponse receives a Post[].
        BaseActivity.RequestBuilder<Post[]> requestBuilder = activity.new RequestBuilder<Post[]>("Post/GetEducationPosts", Post[].class);
        requestBuilder.setOverlayType(OverlayType.CONTENT_NOT_READY);
        requestBuilder.setParams(params);
        requestBuilder.setResponseCallback(new ResponseCallback<Post[]>() {
            @Override
            public void onResponse(Post[] items) {

                // Arrays.asList wraps the array as a fixed-size list. Each response sets a new
                // adapter rather than notifying an existing one.
                posts = Arrays.asList(items);
                listView.setAdapter(new EducationPostsAdapter());

            }
        });
        requestBuilder.setContainer(rootView);
        requestBuilder.get();

        // Until a response sets an adapter, and whenever the adapter holds no posts, the list
        // shows this empty view.
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so position indexes posts
                // directly.
                Post clickedItem = (Post)listView.getItemAtPosition(position);
                addFragment(EducationPostDetailFragment.newInstance(clickedItem), R.id.home_fragment_container);
            }
        });
        return rootView;
    }

    class EducationPostsAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // Returns zero before the response arrives, so a list laid out early draws no rows.
            return posts == null ? 0 : posts.size();
        }

        @Override
        public Object getItem(int i) {
            return posts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports ID 0, so posts are found by position, never by this id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Post post = posts.get(i);
            boolean isImageDownloaded = false;

            // Rows are recycled. The holder is built only for a new view and is found again
            // through its tag for a reused one, so every field below must be set on each call.
            if(view ==null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.view_education_list_cell, null, false);

                final EducationPostViewHolder holder = new EducationPostViewHolder();
                holder.titleView = (BaseTextView) view.findViewById(R.id.item_title);
                holder.descriptionView = (BaseTextView) view.findViewById(R.id.item_description);
                holder.imageView = (ImageView) view.findViewById(R.id.item_image);
                holder.coverImageView = (ImageView) view.findViewById(R.id.cover_image_desc);
                view.setTag(holder);
            }

            EducationPostViewHolder holder = (EducationPostViewHolder) view.getTag();

            holder.descriptionView.setText(StringEscapeUtils.unescapeHtml4(post.getContent()));
            holder.titleView.setText(Html.fromHtml(post.getTitle()));

            Context context = holder.imageView.getContext();
            // Hidden first, as in a new row, because the row view may be recycled from a video or
            // PDF post.
            holder.coverImageView.setVisibility(View.GONE);
            if(post.getPostMedias() != null && post.getPostMedias().size() > 0)
            {
                // media type 1: image, 2: video, 3: PDF attachment
                boolean isPdfUpdated = false;
                for (final PostMedia media : post.getPostMedias())
                {
                    if (media.getMediaType() == 1)
                    {
                        if (media.getImageUrl() != null && !media.getImageUrl().isEmpty())
                        {
                            Picasso picasso = Picasso.with(context);
                            RequestCreator requestCreator = picasso.load(media.getImageUrl());
                            requestCreator.placeholder(R.drawable.grey);
                            requestCreator.into(holder.imageView);
                            isImageDownloaded = true;
                            if (!isPdfUpdated)
                            {
                                holder.coverImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if (media.getMediaType() == 2)
                    {
                        // A video shows the play badge even without a cover image; the picture may
                        // then come from another entry or from the logo fallback.
                        holder.coverImageView.setImageResource(R.drawable.play_icon);
                        holder.coverImageView.setVisibility(View.VISIBLE);

                        if (media.getVideoCoverImageUrl() != null && !media.getVideoCoverImageUrl().isEmpty())
                        {
                            Picasso picasso = Picasso.with(context);
                            RequestCreator requestCreator = picasso.load(media.getVideoCoverImageUrl());
                            requestCreator.placeholder(R.drawable.grey);
                            requestCreator.into(holder.imageView);
                            isImageDownloaded = true;
                        }
                    }
                    else if (media.getMediaType() == 3)
                    {
                        // PDF entries only set the badge and start no image load, so a post whose
                        // only media is a PDF shows the logo.
                        holder.coverImageView.setImageResource(R.drawable.pdf_icon_01);
                        holder.coverImageView.setVisibility(View.VISIBLE);
                        isPdfUpdated = true;
                    }
                }
            }

            // fall back to the default logo when no media image was loaded
            if(!isImageDownloaded) {
                Picasso picasso = Picasso.with(context);
                RequestCreator requestCreator = picasso.load("https://intranet.example/images/logo.png");
                requestCreator.placeholder(R.drawable.grey);
                requestCreator.into(holder.imageView);
            }
            // Every row image, the logo included, is drawn at half opacity.
            holder.imageView.setAlpha(0.5f);
            return view;
        }

        /**
         * Holds the row's view references and is stored as the row view's tag.
         */
        private class EducationPostViewHolder
        {
            BaseTextView titleView;
            BaseTextView descriptionView;
            ImageView imageView;
            ImageView coverImageView;
        }

    }
}
