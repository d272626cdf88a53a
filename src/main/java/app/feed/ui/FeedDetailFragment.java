/*
 * Shows one feed post with its author, date, optional image, like and comment counts and the list
 * of its comments. It also lets the user like or unlike the post, add or delete their own
 * comments, open the list of likers and delete their own post. The post comes in through
 * newInstance and is rebuilt from its JSON argument in onCreate. onCreateView binds the views and
 * wires the handlers, then calls loadComments. loadComments fetches the likes to choose between
 * the like and dislike controls, and only then fetches the comments that fill CommentAdapter.
 * Every server call is an inner RequestBuilder of the hosting activity with a response callback.
 * The like and comment counters are changed locally by parsing the number already on screen.
 */
package app.feed.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.base.ApiCallbacks.ResponseCallback;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.util.DateFormatter;
import app.util.GsonFactory;
import app.account.fragments.OtherProfileFragment;
import app.social.model.InputForm;
import feed.dialog.FeedCommentDialog;
import app.content.response.FeedComment;
import app.content.response.FeedItem;
import app.content.response.FeedLike;
import app.content.request.AddCommentRequest;
import app.content.request.FeedIdRequest;

import com.squareup.picasso.Picasso;

import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.HashMap;

public class FeedDetailFragment extends BaseFragment {

    /*
     *
     ** fields
     *
     */

    private CommentAdapter commentAdapter;
    /**
     * Set from getActivity() in onCreateView. Every request below is built from it as activity.new
     * RequestBuilder, so it must be assigned before loadComments or any handler runs.
     */
    private SecureHomeActivity activity;
    /**
     * Replaced each time the comment area is tapped. It holds the callback that the comment dialog
     * calls with the submitted text.
     */
    private FeedCommentDialog.CommentListener commentListener;

    /**
     * Set by newInstance, which also keeps it in the arguments; onCreate restores it from there when
     * the system recreates the fragment. Every handler below reads it.
     */
    private FeedItem feed;

    //members
    private LinearLayout clickableFeed;
    private BaseTextView titleText;
    private BaseTextView userText;
    private BaseTextView dateText;
    private RelativeLayout imageHolder;
    private ImageView feedImage;
    private RoundedImageView profilePicture;
    private BaseTextView likeCountText;
    private BaseTextView commentCountText;
    /**
     * Shown in place of likeHolder while the current user has a like on the post. The like, unlike
     * and loadComments paths each show one of the two and hide the other.
     */
    private BaseTextView dislikeButton;

    private LinearLayout likeHolder;
    private LinearLayout commentHolder;
    private LinearLayout likeListHolder;
    private ListView commentList;

    /*
     *
     ** methods
     *
     */

    public static FeedDetailFragment newInstance(FeedItem item) {
        // The item is kept twice: in the field for immediate use, and as Gson JSON under "feed" in
        // the arguments. A fragment recreated by the system starts with a null field and can still
        // rebuild the post.
        FeedDetailFragment detailFragment = new FeedDetailFragment();
        detailFragment.feed = item;
        Bundle args = new Bundle();
        args.putString("feed", GsonFactory.createGson().toJson(item));
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is non-null only when this instance came straight from newInstance. Otherwise
        // the post is parsed back from the "feed" argument written there.
        if (feed == null) {
            feed = GsonFactory.createGson().fromJson(getArguments().getString("feed"), FeedItem.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (SecureHomeActivity) getActivity();

        // If getActivity() yields null, the base view is returned and none of the views or listeners
        // below are set up.
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // The view returned by the base class is discarded here; the layout inflated next is the
        // one returned.
        super.onCreateView(inflater, container, savedInstanceState);

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_feed_detail, container, false);

        titleText = (BaseTextView) rootView.findViewById(R.id.feed_title);
        userText = (BaseTextView) rootView.findViewById(R.id.feed_user);
        dateText = (BaseTextView) rootView.findViewById(R.id.feed_date);
        imageHolder = (RelativeLayout) rootView.findViewById(R.id.feed_image_holder);
        feedImage = (ImageView) rootView.findViewById(R.id.feed_image);
        profilePicture = (RoundedImageView) rootView.findViewById(R.id.feed_profile_picture);
        likeCountText = (BaseTextView) rootView.findViewById(R.id.feed_like);
        commentCountText = (BaseTextView) rootView.findViewById(R.id.feed_comment);
        dislikeButton = (BaseTextView) rootView.findViewById(R.id.dislike);


        likeHolder = (LinearLayout) rootView.findViewById(R.id.like_holder);
        commentHolder = (LinearLayout) rootView.findViewById(R.id.comment_holder);
        likeListHolder = (LinearLayout) rootView.findViewById(R.id.like_list_holder);
        clickableFeed = (LinearLayout) rootView.findViewById(R.id.clickable_feed);

        // The screen starts in the not-liked state. loadComments switches to the dislike button
        // once the likes response contains the current user.
        likeHolder.setVisibility(View.VISIBLE);
        dislikeButton.setVisibility(View.GONE);

        // The title is decoded twice. The first pass turns escaped markup such as "&lt;b&gt;" into
        // the literal text "<b>", and the second pass renders that text as styling. This lets a
        // title that the server escaped once still show its formatting.
        String htmlString = Html.fromHtml(feed.getDescription()).toString();
        titleText.setText(Html.fromHtml(htmlString));
        Picasso.with(profilePicture.getContext())
                .load(feed.getUser().getPhotoUrl())
                .placeholder(R.drawable.icon_defaultprofile)
                .into(profilePicture);
        userText.setText(feed.getUser().getFullName());
        dateText.setText(DateFormatter.formatFeedDate(feed.getCreateDate()));


        // The image area appears only for a non-null, non-empty URL. Otherwise GONE collapses it
        // so it takes no space.
        if (feed.getImageUrl() != null && !feed.getImageUrl().equals("")) {
            imageHolder.setVisibility(View.VISIBLE);
            Picasso.with(feedImage.getContext())
                    .load(feed.getImageUrl())
                    .into(feedImage);
        } else {
            imageHolder.setVisibility(View.GONE);
        }

        // Both counts start from the passed-in item. After that they change only through the local
        // +1 and -1 updates in the handlers below.
        likeCountText.setText(Integer.toString(feed.getTotalLikeCount()));
        commentCountText.setText(Integer.toString(feed.getTotalCommentCount()));


        commentList = (ListView) rootView.findViewById(R.id.comment_list);

        // Runs after all findViewById calls, because its callbacks write to likeHolder,
        // dislikeButton and commentList.
        loadComments();

        applyProfileMode(HomeProfileMode.PROFILE);


        likeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are disabled until the response arrives, so a second tap cannot send
                // another like. The counter is raised at once, before the server answers: shown
                // "12" becomes "13".
                likeHolder.setClickable(false);
                likeCountText.setText(Integer.toString(Integer.parseInt(likeCountText.getText().toString()) + 1));

                FeedIdRequest request = new FeedIdRequest();
                request.setId(feed.getId());

                // The request body is set with setApiMarker and sent with post. Only a response
                // callback is registered, so the holder becomes clickable again only inside that
                // callback.
                BaseActivity.RequestBuilder<Boolean> likeRequest = activity.new RequestBuilder<>("Feed/AddFeedLike", Boolean.class);
                likeRequest.setOverlayType(OverlayType.NONE);
                likeRequest.setApiMarker(request);
                likeRequest.setResponseCallback(new ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        // On response the like control is swapped for the dislike button and
                        // re-enabled for later. The returned Boolean is not inspected.
                        likeHolder.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.VISIBLE);
                        likeHolder.setClickable(true);
                    }
                });
                likeRequest.post();
            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same guard as liking. The counter drops at once: shown "13"
                // becomes "12".
                dislikeButton.setClickable(false);
                likeCountText.setText(Integer.toString(Integer.parseInt(likeCountText.getText().toString()) - 1));

                // Unliking needs the id of the like record, not of the post. So the post's likes
                // (page 0, up to 2000) are fetched first and searched for the current user.
                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("feedId", Integer.toString(feed.getId()));
                requestParams.put("pageIndex", "0");
                requestParams.put("pageSize", "2000");

                BaseActivity.RequestBuilder<FeedLike[]> likesRequest = activity.new RequestBuilder<>("Feed/GetFeedLikes", FeedLike[].class);
                likesRequest.setOverlayType(OverlayType.NONE);
                likesRequest.setParams(requestParams);
                likesRequest.setResponseCallback(new ResponseCallback<FeedLike[]>() {
                    @Override
                    public void onResponse(FeedLike[] remoteLikes) {
                        // Each like whose first user's id equals currentUserId gets its own delete
                        // request carrying that like's id. Several matches would send several
                        // deletes.
                        for (FeedLike fl : remoteLikes) {
                            if (fl.getUsers().get(0).getId() == SecureHomeActivity.currentUserId) {
                                FeedIdRequest deleteRequestBody = new FeedIdRequest();
                                deleteRequestBody.setId(fl.getId());

                                BaseActivity.RequestBuilder<Boolean> deleteLikeRequest = activity.new RequestBuilder<>("Feed/DeleteFeedLike", Boolean.class);
                                deleteLikeRequest.setOverlayType(OverlayType.NONE);
                                deleteLikeRequest.setApiMarker(deleteRequestBody);
                                deleteLikeRequest.setResponseCallback(new ResponseCallback<Boolean>() {
                                    @Override
                                    public void onResponse(Boolean aBoolean) {
                                        // After a delete, loadComments runs again to recheck likes
                                        // and reload the comments. The like control then returns
                                        // and the dislike button is re-enabled.
                                        loadComments();
                                        likeHolder.setVisibility(View.VISIBLE);
                                        dislikeButton.setVisibility(View.GONE);
                                        dislikeButton.setClickable(true);
                                    }
                                });
                                deleteLikeRequest.post();
                            }
                        }
                    }
                });
                likesRequest.get();
            }
        });

        likeListHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The likers list is added on top in the home container for this post's id.
                addFragment(FeedLikesFragment.newInstance(feed.getId()), R.id.home_fragment_container);
            }
        });

        commentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog form starts with empty input and a title, and names the edit text in
                // the dialog layout that holds the comment.
                InputForm form = new InputForm();
                form.setInput("");
                form.setTitle("Yorum Yap");
                form.setInputViewId(R.id.dialog_edittext_1);

                FeedCommentDialog dialog = new FeedCommentDialog(activity, form);
                // A fresh listener is made for each tap. It sends the submitted text with this
                // post's id as a new comment.
                commentListener = new FeedCommentDialog.CommentListener() {
                    @Override
                    public void onCommentSubmitted(String string) {
                        AddCommentRequest commentRequest = new AddCommentRequest();
                        commentRequest.setFeedId(feed.getId());
                        commentRequest.setComment(string);

                        BaseActivity.RequestBuilder<Boolean> addRequest = activity.new RequestBuilder<>("Feed/AddFeedComment", Boolean.class);
                        addRequest.setOverlayType(OverlayType.NONE);
                        addRequest.setApiMarker(commentRequest);
                        addRequest.setResponseCallback(new ResponseCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean aBoolean) {
                                // On response the comment counter is raised by one from its
                                // displayed value, e.g. "4" to "5", and the list is reloaded to
                                // show the new comment.
                                commentCountText.setText(Integer.toString(Integer.parseInt(commentCountText.getText().toString()) + 1));
                                loadComments();
                            }
                        });
                        addRequest.post();
                    }
                };
                dialog.showCommentEditor(activity, commentListener);
            }
        });

        clickableFeed.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only the post's author gets the delete confirmation; for anyone else the long
                // press does nothing here.
                if (feed.getUser().getId() == SecureHomeActivity.currentUserId) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Bu iletinizi silmek istediğinizden emin misiniz?");
                    builder.setPositiveButton("Sil", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FeedIdRequest requestBody = new FeedIdRequest();
                            requestBody.setId(feed.getId());

                            // Unlike the other calls here, this one uses OverlayType.CONTENT. On
                            // response onBackPressed leaves this screen, since the post it shows
                            // has been deleted.
                            BaseActivity.RequestBuilder<Boolean> deleteRequest = activity.new RequestBuilder<>("Feed/DeleteFeed", Boolean.class);
                            deleteRequest.setOverlayType(OverlayType.CONTENT);
                            deleteRequest.setApiMarker(requestBody);
                            deleteRequest.setResponseCallback(new ResponseCallback<Boolean>() {
                                @Override
                                public void onResponse(Boolean aBoolean) {
                                    activity.onBackPressed();
                                }
                            });
                            deleteRequest.post();
                        }
                    });
                    builder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
                // Returning false leaves the long press unconsumed, whether or not the dialog was
                // shown.
                return false;
            }
        });


        return rootView;
    }

    /**
     * Runs two chained GETs that share requestParams (feedId, page 0, size 2000): likes first,
     * then comments inside the likes callback. It is called from onCreateView and again after
     * unliking, adding a comment or deleting a comment.
     */
    private void loadComments() {
        final HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("feedId", Integer.toString(feed.getId()));
        requestParams.put("pageIndex", "0");
        requestParams.put("pageSize", "2000");

        BaseActivity.RequestBuilder<FeedLike[]> likesRequest = activity.new RequestBuilder<>("Feed/GetFeedLikes", FeedLike[].class);
        likesRequest.setOverlayType(OverlayType.NONE);
        likesRequest.setParams(requestParams);
        likesRequest.setResponseCallback(new ResponseCallback<FeedLike[]>() {
            @Override
            public void onResponse(FeedLike[] remoteLikes) {
                // The loop stops at the first like by the current user. If none matches, the like
                // and dislike visibility is left as it was.
                for (FeedLike fl : remoteLikes) {
                    if (fl.getUsers().get(0).getId() == SecureHomeActivity.currentUserId) {
                        likeHolder.setVisibility(View.GONE);
                        dislikeButton.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                BaseActivity.RequestBuilder<FeedComment[]> commentsRequest = activity.new RequestBuilder<>("Feed/GetFeedComments", FeedComment[].class);
                commentsRequest.setOverlayType(OverlayType.CONTENT_NOT_READY);
                commentsRequest.setParams(requestParams);
                commentsRequest.setResponseCallback(new ResponseCallback<FeedComment[]>() {
                    @Override
                    public void onResponse(final FeedComment[] comments) {
                        // Each response builds a new adapter over its own array. The click
                        // listeners below capture that array, so positions always match the rows
                        // shown.
                        commentAdapter = new CommentAdapter(comments);
                        commentList.setAdapter(commentAdapter);
                        fitListViewHeight(commentList);

                        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                // Tapping another user's comment opens their profile. Tapping
                                // one's own comment does nothing.
                                FeedComment comment = comments[i];
                                if (comment.getUser().getId() != SecureHomeActivity.currentUserId) {
                                    addFragment(OtherProfileFragment.newInstance(Integer.toString(comment.getUser().getId())), R.id.home_fragment_container);
                                }
                            }
                        });

                        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, int i, long l) {
                                // A long press on one's own comment asks to delete it; on anyone
                                // else's it opens their profile, as a tap does. Returning true
                                // marks the long press as consumed.
                                final FeedComment comment = comments[i];
                                if (comment.getUser().getId() == SecureHomeActivity.currentUserId) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle("Bu yorumu silmek istediğinizden emin misiniz?");
                                    builder.setPositiveButton("Sil", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            FeedIdRequest commentRequest = new FeedIdRequest();
                                            // The delete body carries the comment's id, not the
                                            // post's.
                                            commentRequest.setId(comment.getId());

                                            BaseActivity.RequestBuilder<Boolean> deleteRequest = activity.new RequestBuilder<Boolean>("Feed/DeleteFeedComment", Boolean.class);
                                            deleteRequest.setOverlayType(OverlayType.NONE);
                                            deleteRequest.setApiMarker(commentRequest);
                                            deleteRequest.setResponseCallback(new ResponseCallback<Boolean>() {
                                                @Override
                                                public void onResponse(Boolean b) {
                                                    // On response the counter is lowered by one from its
                                                    // displayed value, e.g. "5" to "4", then the list is
                                                    // reloaded.
                                                    commentCountText.setText(Integer.toString(Integer.parseInt(commentCountText.getText().toString()) - 1));
                                                    loadComments();
                                                }
                                            });
                                            deleteRequest.post();
                                        }
                                    });
                                    builder.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    addFragment(OtherProfileFragment.newInstance(Integer.toString(comment.getUser().getId())), R.id.home_fragment_container);
                                }
                                return true;
                            }
                        });
                    }
                });
                commentsRequest.get();
            }
        });
        // Only the likes request is sent here. The comments request is sent from its callback once
        // the likes have arrived.
        likesRequest.get();

    }

    /*
     *
     ** adapters and holders
     *
     */


    class CommentAdapter extends BaseAdapter {
        /**
         * Holds the array from one comments response. getCount treats null as zero rows.
         */
        private FeedComment[] comments;

        @Override
        public int getCount() {
            if (comments == null) {
                return 0;
            }

            return comments.length;
        }

        @Override
        public Object getItem(int i) {
            return comments[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The click handlers use the position to index the captured
            // array instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final FeedComment currentComment = comments[i];
            CommentViewHolder holder;
            // A row is inflated and its holder made only when no recycled view is passed in. A
            // recycled view reuses the holder stored in its tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.view_comment_list_cell, null);
                holder = new CommentViewHolder();
                holder.profilePicture = (RoundedImageView) view.findViewById(R.id.comment_profile_picture);
                holder.userText = (BaseTextView) view.findViewById(R.id.comment_user);
                holder.dateText = (BaseTextView) view.findViewById(R.id.comment_date);
                holder.titleText = (BaseTextView) view.findViewById(R.id.comment_title);

                view.setTag(holder);
            }

            holder = (CommentViewHolder) view.getTag();

            // The comment text is decoded twice, as the post title is, so escaped markup in a
            // comment is rendered as styling.
            String htmlString = Html.fromHtml(currentComment.getComment()).toString();
            holder.titleText.setText(Html.fromHtml(htmlString));
            Picasso.with(holder.profilePicture.getContext())
                    .load(currentComment.getUser().getPhotoUrl())
                    .placeholder(R.drawable.icon_defaultprofile)
                    .into(holder.profilePicture);
            holder.userText.setText(currentComment.getUser().getFullName());
            holder.dateText.setText(DateFormatter.formatCommentDate(currentComment.getCreateDate()));


            return view;
        }

        /**
         * The constructor is private, but the enclosing fragment can still call it because
         * CommentAdapter is its inner class.
         */
        private CommentAdapter(FeedComment[] comments) {
            this.comments = comments;
        }


    }

    /**
     * Caches one row's child views so getView does not repeat findViewById on recycled rows.
     */
    private static class CommentViewHolder {
        RoundedImageView profilePicture;
        BaseTextView userText;
        BaseTextView dateText;
        BaseTextView titleText;
    }


}
