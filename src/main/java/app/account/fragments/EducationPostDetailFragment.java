/*
 * Shows one post in full: its title, content, creation date, a tappable row per link, and one
 * header image whose tap opens the post's video or PDF. The post arrives through newInstance,
 * which stores it in a field and as JSON in the arguments. onCreate rebuilds it from that JSON
 * when the field is empty, and onCreateView then reads it to fill the inflated layout. Every media
 * entry writes into the same image view, play icon and image holder, so later entries override
 * what earlier ones set. If no media entry starts an image load, a fixed logo image is loaded
 * instead.
 */
package app.account.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.social.model.PostLink;
import app.social.model.PostMedia;
import app.social.model.content.Post;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.util.DateFormatter;
import app.util.GsonFactory;
import app.util.MediaUtils;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EducationPostDetailFragment extends BaseFragment {

    private Post post;
    private BaseTextView titleView;
    private BaseTextView descriptionView;
    private BaseTextView dateView;
    private ImageView imageView;
    private LinearLayout linkHolder;
    private ImageView playIcon;
    private RelativeLayout imageHolder;
    /**
     * Attachment URL of the last PDF media entry. The PDF click listener reads this field at click
     * time rather than capturing a local copy, so it opens whichever value was set last.
     */
    private String pdfUrl;

    public static EducationPostDetailFragment newInstance(Post post)
    {
        EducationPostDetailFragment result = new EducationPostDetailFragment();
        // The post is kept in a field set here, and onCreateView reads it directly. The arguments
        // keep it too, for onCreate to restore when the system recreates the fragment.
        result.post = post;
        Bundle args = new Bundle();
        args.putString("post", GsonFactory.createGson().toJson(post));
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A post set by newInstance takes precedence; the arguments are parsed only when the field
        // is still null.
        if (post == null)
            post = GsonFactory.createGson().fromJson(getArguments().getString("post"), Post.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a SecureHomeActivity for this cast to succeed. With no
        // attached activity, the base class's view is returned and nothing is filled in.
        BaseActivity activity = (SecureHomeActivity)getActivity();
        if (activity == null)
        {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        activity.clearPendingRequests();

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_education_post_detail, container, false);

        titleView = (BaseTextView) rootView.findViewById(R.id.mainflow_news_item_title);
        descriptionView = (BaseTextView) rootView.findViewById(R.id.mainflow_news_item_description);
        dateView = (BaseTextView) rootView.findViewById(R.id.fragment_news_detail_date);
        imageView = (ImageView) rootView.findViewById(R.id.fragment_news_detail_image);
        linkHolder = (LinearLayout) rootView.findViewById(R.id.link_holder);
        playIcon = (ImageView) rootView.findViewById(R.id.fragment_news_detail_image_direct);
        imageHolder = (RelativeLayout) rootView.findViewById(R.id.image_holder);

        // post must be non-null here; it comes either from newInstance or from onCreate.
        titleView.setText(post.getTitle());
        descriptionView.setText(post.getContent());
        dateView.setText(DateFormatter.formatDate(post.getCreateDate()));

        if(post.getPostLinks() != null && post.getPostLinks().size() > 0)
        {
            for (final PostLink link : post.getPostLinks())
            {
                // Each link gets its own row, inflated without a parent and appended to linkHolder
                // in list order.
                View linkView = getActivity().getLayoutInflater().inflate(R.layout.view_news_detail_link, null);

                TextView linkTitle = (BaseTextView) linkView.findViewById(R.id.news_detail_link_title);
                final BaseTextView linkUrl = (BaseTextView) linkView.findViewById(R.id.news_detail_link_url);

                linkTitle.setText(link.getTitle());
                linkUrl.setText(link.getUrl());

                linkHolder.addView(linkView);

                // Only the title is clickable, and the listener reads the URL back from the row's
                // URL text at click time.
                linkTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String urlBuild = linkUrl.getText().toString().contains("http") ? linkUrl.getText().toString() : "http://" + linkUrl.getText().toString();
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlBuild));
                        startActivity(intent);
                    }
                });
            }
        }

        // Set when an image load is started, not when it finishes, so a download that fails still
        // suppresses the logo fallback below.
        boolean isImageDownloaded = false;
        if(post.getPostMedias() != null && post.getPostMedias().size() > 0)
        {
            // media type 1: image, 2: video, 3: PDF attachment
            for (final PostMedia media : post.getPostMedias())
            {
                if(media.getMediaType() == 1)
                {
                    // Every image entry loads into the same imageView, so with several entries a
                    // later load replaces an earlier one.
                    if(media.getImageUrl() != null && !media.getImageUrl().isEmpty())
                    {
                        Picasso picasso = Picasso.with(getContext());
                        RequestCreator requestCreator = picasso.load(media.getImageUrl());
                        requestCreator.placeholder(R.drawable.grey);
                        requestCreator.into(imageView);

                        isImageDownloaded = true;
                    }
                }
                else if(media.getMediaType() == 2)
                {
                    // The play icon is set before the video URL is checked, so it appears even
                    // when that URL is empty.
                    playIcon.setImageResource(R.drawable.play_icon);
                    if(media.getVideoUrl() != null && !media.getVideoUrl().isEmpty())
                    {
                        if(media.getVideoCoverImageUrl() != null && !media.getVideoCoverImageUrl().isEmpty())
                        {
                            Picasso picasso = Picasso.with(getContext());
                            RequestCreator requestCreator = picasso.load(media.getVideoCoverImageUrl());
                            requestCreator.placeholder(R.drawable.grey);
                            requestCreator.into(imageView);

                            isImageDownloaded = true;
                        }
                        // The player is chosen by substring tests in order: "youtube", then
                        // "vimeo", then ".mp4". A URL matching none of them adds no click listener
                        // for this entry.
                        if(media.getVideoUrl().contains("youtube")) {
                            // The lookbehind anchors on "watch?v=", "/videos/" or "embed/", and
                            // the match runs up to the first '#', '&' or '?'. For
                            // ".../watch?v=abc123&t=5" the ID is "abc123"; with no match the ID
                            // stays empty.
                            Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
                            Matcher matcher = pattern.matcher(media.getVideoUrl());
                            String id = "";
                            if (matcher.find()){
                               id = matcher.group();
                            }
                            final String playId = id;
                            imageHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MediaUtils.openYoutubeVideo(getContext(), playId);
                                }
                            });
                        }
                        else if (media.getVideoUrl().contains("vimeo"))
                        {
                            // The video ID is the last "/"-separated segment: a URL ending in
                            // "/76543" or "/76543/" gives "76543", because split drops trailing
                            // empty segments. The size check covers a URL made only of slashes,
                            // which splits into no segments and leaves path empty.
                            List<String> pathSegments = new ArrayList<String>(Arrays.asList(media.getVideoUrl().split("/")));
                            String path = "";
                            if(pathSegments.size() > 0 ) {
                                path = "https://player.vimeo.com/video/" + pathSegments.get(pathSegments.size() - 1) + "#t=0m5s?autoplay=1&title=0&byline=0&portrait=0&api=1";
                            }
                            final String pathTemp = path;
                            imageHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(pathTemp));
                                    startActivity(intent);
                                }
                            });
                        }
                        else if(media.getVideoUrl().contains(".mp4"))
                        {
                            final String tempUrl = media.getVideoUrl();
                            imageHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // setDataAndType sets the same URI again together with the
                                    // "video/mp4" type, so the intent is resolved by type as well
                                    // as by URI.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempUrl));
                                    intent.setDataAndType(Uri.parse(tempUrl), "video/mp4");
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }else if (media.getMediaType() == 3) {
                    if (media.getAttachmentUrl() != null && !media.getAttachmentUrl().isEmpty()) {
                        pdfUrl = media.getAttachmentUrl();
                        // PDF entries are the only ones that change the holder's visibility.
                        imageHolder.setVisibility(View.VISIBLE);
                        playIcon.setImageResource(R.drawable.pdf_icon_01);

                        Picasso picasso = Picasso.with(getContext());
                        // The preview is loaded from the entry's image URL, not from its
                        // attachment URL.
                        RequestCreator requestCreator = picasso.load(media.getImageUrl());
                        requestCreator.placeholder(R.drawable.grey);
                        requestCreator.into(imageView);
                        isImageDownloaded = true;

                        // Unlike the video listeners, which sit on imageHolder, this listener is
                        // attached to imageView itself.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MediaUtils.openFile(getContext(), pdfUrl);
                            }
                        });
                    }
                }
            }
        }

        // fall back to the default logo when no media image was loaded
        if(!isImageDownloaded) {
            Picasso picasso = Picasso.with(getContext());
            RequestCreator requestCreator = picasso.load("https://intranet.example/images/logo.png");
            requestCreator.placeholder(R.drawable.grey);
            requestCreator.into(imageView);
        }

        return rootView;
    }
}
