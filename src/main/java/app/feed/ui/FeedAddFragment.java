/*
 * Lets the user write a feed post, optionally attach a photo from the camera or gallery, and send
 * it. onCreateView inflates the form, requests the current user's profile to fill the header, and
 * wires the image, send and cancel buttons. The image choice leaves through startActivityForResult
 * and comes back in onActivityResult, which decodes, previews and Base64-encodes the picture into
 * the shared feedPost. The send button adds the typed text to that same feedPost and posts it,
 * then leaves the screen once the server answers. A gallery pick without storage permission
 * detours through onRequestPermissionsResult, which reuses request code 12.
 */
package app.feed.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.util.DialogHelper;
import app.util.IntentUtils;
import app.util.MediaUtils;
import app.content.request.FeedPost;
import app.social.model.content.UserProfile;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cyriro.com.tr.audi.components.buttons.BaseButton;
import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.inputviews.BaseEditText;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FeedAddFragment extends BaseFragment {
    private BaseTextView userName;
    private BaseTextView date;
    /**
     * Created anew in every onCreateView, so a rebuilt view starts with no text or image;
     * onActivityResult stores the encoded image here and the send button adds the description just
     * before posting.
     */
    private FeedPost feedPost;
    private BaseEditText contentInput;
    private ImageView feedImage;
    private BaseButton sendButton;
    private BaseButton cancelButton;
    private ImageView editImageButton;
    private RoundedImageView profileImage;
    /**
     * Source of photoPath and getRealPathFromUri in onActivityResult; while it is null, image
     * results are dropped.
     */
    private BaseActivity mainActivity;

    /**
     * mainActivity is set here; after a recreation onCreate takes the host activity instead.
     */
    public static FeedAddFragment newInstance(BaseActivity mainActivity) {
        FeedAddFragment fragment = new FeedAddFragment();
        fragment.mainActivity = mainActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView and onActivityResult, which both rely on this field; the cast
        // assumes the host extends BaseActivity.
        if (mainActivity == null)
            mainActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final SecureHomeActivity homeActivity = (SecureHomeActivity)getActivity();
        // Without an attached host there is nothing to build requests with, so the superclass view
        // is returned and no listener is wired.
        if(homeActivity == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup root = (ViewGroup) inflater
                .inflate(R.layout.layout_fragment_feed_add, container, false);

        userName = root.findViewById(R.id.feed_user);

        date = root.findViewById(R.id.feed_date);

        profileImage = root.findViewById(R.id.feed_profile_picture);
        contentInput = root.findViewById(R.id.feed_content);
        feedImage = root.findViewById(R.id.feed_image);
        sendButton = root.findViewById(R.id.send_feed);
        cancelButton = root.findViewById(R.id.cancel_feed);
        editImageButton = root.findViewById(R.id.edit_feed_image);

        feedPost = new FeedPost();

        // The profile callback only fills the header and never touches feedPost, so sending does
        // not depend on this answer.
        BaseActivity.RequestBuilder<UserProfile> profileRequest = homeActivity.new RequestBuilder<>("UserProfile/GetUserProfile", UserProfile.class);
        profileRequest.setOverlayType(OverlayType.CONTENT_NOT_READY);
        profileRequest.setResponseCallback(new ApiCallbacks.ResponseCallback<UserProfile>() {
                    @Override
                    public void onResponse(UserProfile response) {
                        // The photo is loaded only when a URL exists; otherwise the layout's own
                        // image stays, and the placeholder shows while Picasso loads.
                        if(response.getPhotoUrl() != null){

                            RequestCreator requestCreator = Picasso.with(profileImage.getContext()).load(response.getPhotoUrl());
                            requestCreator.placeholder(R.drawable.user_icon);
                            requestCreator.into(profileImage);
                        }
                        // Either name part is enough, so a profile with only a surname still gets
                        // a name line.
                        if(response.getName() != null || response.getSurname() != null)
                            userName.setText(response.getFullName());

                        // The date is the device's current day at the moment the profile arrives,
                        // not a server value; the pattern pads day and month to two digits and
                        // uses the default locale.
                        Date c = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        String formattedDate = df.format(c);

                        date.setText(formattedDate);
                    }
                });
        profileRequest.setContainer(root);
        profileRequest.get();

        editImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Resim seçimi");
                builder.setPositiveButton(R.string.profile_change_picture_from_camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera path checks in order that a camera app exists, that a target
                        // file can be created and that the camera permission is held; only then is
                        // the file handed over and the result returned under code 10.
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(homeActivity.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                // onActivityResult later reads the photo from
                                // mainActivity.photoPath, not from this local photoFile.
                                photoFile = homeActivity.createImageFile(true);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                DialogHelper.showMessage(homeActivity, "Hata! Fotoğraf kaydedilemedi");
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // A missing permission is requested under code 11, which
                                // onRequestPermissionsResult does not act on, so after granting
                                // the user taps the camera option again.
                                if (android.support.v4.content.ContextCompat.checkSelfPermission(homeActivity,
                                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                                    // Below M, permissions are granted at install time, so no
                                    // runtime request is made.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                                                11);
                                    }
                                    return;
                                }

                                // The package name is used as the FileProvider authority, so it
                                // has to match a provider declared for this app.
                                Uri photoURI = FileProvider.getUriForFile(homeActivity,
                                        homeActivity.getPackageName(),
                                        photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                // Started from the fragment rather than the activity, so the
                                // result is delivered to this fragment's onActivityResult.
                                startActivityForResult(takePictureIntent, 10);
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.profile_change_picture_from_gallery, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Without the storage permission the gallery opens only on the answer
                        // (onRequestPermissionsResult). Code 12 is used both for the permission
                        // request and for the gallery result.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(homeActivity,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    12);
                        } else {
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, 12);
                        }

                    }
                });
                builder.show();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read at click time. When no image was picked, the image field is set
                // to an empty string instead of being left null.
                feedPost.setDescription(contentInput.getText().toString());
                if(feedPost.getFeedImageBytes() == null)
                    feedPost.setFeedImageBytes("");

                // feedPost is sent as the request body through setApiMarker. The Boolean answer is
                // never inspected.
                BaseActivity.RequestBuilder<Boolean> addRequest = homeActivity.new RequestBuilder<>("Feed/AddFeed", Boolean.class);
                addRequest.setOverlayType(OverlayType.NONE);
                addRequest.setApiMarker(feedPost);
                addRequest.setResponseCallback(new ApiCallbacks.ResponseCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                // Any response closes the screen, whether the server returned true
                                // or false.
                                homeActivity.onBackPressed();
                            }
                        });
                addRequest.post();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending; the text and any picked image are not posted.
                homeActivity.onBackPressed();
            }
        });


        return root;
    }

    /**
     * Opens the gallery once the storage permission is answered. A refusal still opens it, as the
     * gallery option always did; an image that then cannot be read is not used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12)
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery leaves the post's current image unchanged.
        if (resultCode != Activity.RESULT_OK || mainActivity == null) {
            return;
        }

        Bitmap bitmap = null;
        ByteArrayOutputStream stream = null;
        // The camera result ignores data because the photo was written to the file at
        // mainActivity.photoPath.
        if (requestCode == 10 /* From Camera */) {
            File imgFile = new File(mainActivity.photoPath);
            try {
                // An IOException returns early, so the image already stored in feedPost, if any,
                // is kept.
                bitmap = MediaUtils.loadRotatedBitmap(mainActivity.photoPath);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            stream = new ByteArrayOutputStream();
            // JPEG at quality 50: the compressed bytes are what gets encoded and sent, while the
            // preview shows the full decoded bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            feedImage.setImageBitmap(bitmap);

            // Only the camera branch also passes the bitmap to IntentUtils.saveBitmap, under the
            // name profilePicture.jpg.
            IntentUtils.saveBitmap(bitmap, getActivity().getApplicationContext(), "profilePicture.jpg");
        } else if (requestCode == 12 /* Gallery */) {
            if (null != data) {
                Uri dataUri = data.getData();
                try {
                    // The host turns the content URI into a file path before the bitmap is decoded
                    // and rotated.
                    bitmap = MediaUtils.loadRotatedBitmap(mainActivity.getRealPathFromUri(dataUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                feedImage.setImageBitmap(bitmap);

            }
        }

        // Base64.DEFAULT breaks the output into lines of 76 characters. The string replaces any
        // earlier image in feedPost, so the last successful pick is the one sent.
        String base64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        feedPost.setFeedImageBytes(base64);
    }
}
