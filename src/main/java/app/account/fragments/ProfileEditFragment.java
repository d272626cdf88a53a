/*
 * Lets the signed-in user change the internal phone number and the profile picture. On view
 * creation it parses the cached CurrentUser from SessionManager and fetches the server profile to
 * show the photo and current number. The enter button posts a ProfileDetails; on success it writes
 * the number into the cached user and stacks ProfileFragment. Tapping the picture offers the
 * camera (result code 10, permission code 11) or the gallery (code 12 for both). onActivityResult
 * turns the image into a half-quality JPEG, shows it, and uploads it Base64-encoded through
 * apiClient, reading the camera file from apiClient.photoPath after createImageFile prepared it.
 */
package app.account.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.ImageDownloadTask;
import app.base.OverlayType;
import app.social.model.content.UserProfile;
import app.social.model.profile.ProfileDetails;
import app.social.model.profile.ProfileImage;
import app.auth.CurrentUser;
import app.util.DialogHelper;
import app.util.GsonFactory;
import app.util.IntentUtils;
import app.util.MediaUtils;

import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.components.buttons.BaseButton;
import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.inputviews.BaseEditText;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ProfileEditFragment extends BaseFragment {
    /**
     * Needed by onActivityResult for the photo path, the path lookup and the upload; that method
     * returns early while this is null.
     */
    private BaseActivity apiClient;
    private RoundedImageView profilePicture;
    private BaseEditText phoneInput;
    private BaseButton enterButton;
    /**
     * Session user parsed in onCreateView. Its birth date is sent unchanged with each update, and
     * its phone is replaced after a successful save.
     */
    private CurrentUser user;
    private Gson gson;

    /**
     * The Gson instance is used only to parse the cached user JSON.
     */
    public ProfileEditFragment() {
        this.gson = GsonFactory.createGson();
    }

    /**
     * @return profile fragment
     */
    public static ProfileEditFragment newInstance(BaseActivity apiClient) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        // After a recreation onCreate takes the host activity instead.
        fragment.apiClient = apiClient;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (apiClient == null)
            apiClient = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity homeActivity = (SecureHomeActivity) getActivity();
        if (homeActivity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        homeActivity.clearPendingRequests();

        ViewGroup fragmentContainer = (ViewGroup) inflater.inflate(R.layout.layout_fragment_profile_edit, container, false);

        profilePicture = (RoundedImageView) fragmentContainer.findViewById(R.id.profile_pic);
        phoneInput = (BaseEditText) fragmentContainer.findViewById(R.id.profile_edit_input_cell_phone);
        enterButton = (BaseButton) fragmentContainer.findViewById(R.id.profile_edit_button_enter);

        String userJson = SessionManager.getInstance(homeActivity).getUser();
        user = this.gson.fromJson(userJson, CurrentUser.class);

        BaseActivity.RequestBuilder<UserProfile> rq = homeActivity.new RequestBuilder<>("UserProfile/GetUserProfile", UserProfile.class);
        rq.setOverlayType(OverlayType.CONTENT_NOT_READY);
        rq.setResponseCallback(new ApiCallbacks.ResponseCallback<UserProfile>() {
            @Override
            public void onResponse(UserProfile profile) {
                // The current photo is loaded into the picture view, and only the internal number
                // is prefilled for editing.
                ImageDownloadTask downloadImageTask = new ImageDownloadTask(profilePicture);
                downloadImageTask.execute(profile.getPhotoUrl());

                phoneInput.setText(profile.getInternalPhoneNumber());
            }
        });
        rq.setContainer(fragmentContainer);
        rq.get();

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cached birth date and the typed internal number carry values; every
                // other ProfileDetails field is sent as an empty string.
                ProfileDetails pd = new ProfileDetails();
                pd.setBirthDate(user.getBirthDate());
                pd.setInternalPhoneNumber(phoneInput.getText().toString());

                pd.setAbout("");
                pd.setPrivateMobilePhone("");
                pd.setPrivateEMailAddress("");
                pd.setLastWorkingCompany("");
                pd.setPostStatusText("");

                BaseActivity.RequestBuilder<Boolean> updateRequest = homeActivity.new RequestBuilder<>("UserProfile/UpdateUserProfile", Boolean.class);
                updateRequest.setOverlayType(OverlayType.CONTENT);
                // The details object goes to the request through setApiMarker and is sent by
                // post().
                updateRequest.setApiMarker(pd);
                updateRequest.setResponseCallback(new ApiCallbacks.ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        // Only a true answer updates and saves the cached user, shows the message
                        // and stacks ProfileFragment, which reloads the profile. A false answer
                        // does nothing.
                        if(data){
                            user.setInternalPhoneNumber(phoneInput.getText().toString());
                            SessionManager.getInstance(homeActivity.getApplicationContext()).saveUser(user);
                            DialogHelper.showMessageResource(homeActivity, R.string.tou_profile_picture_set);
                            addFragment(ProfileFragment.newInstance(), R.id.home_fragment_container);
                        }
                    }
                });
                updateRequest.post();
            }
        });

        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditFragment.this.getContext());
                builder.setTitle("Resim seçimi");
                builder.setPositiveButton(R.string.profile_change_picture_from_camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With no app able to take a picture, the tap does nothing.
                        if (cameraIntent.resolveActivity(homeActivity.getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                // On IOException photoFile stays null, so only the message is
                                // shown.
                                photoFile = homeActivity.createImageFile(true);
                            } catch (IOException ex) {
                                DialogHelper.showMessage(homeActivity, "Hata! Fotoğraf kaydedilemedi");
                            }

                            if (photoFile != null) {
                                // without the camera permission only ask for it
                                if (ContextCompat.checkSelfPermission(homeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    // Only request code 12 is handled in
                                    // onRequestPermissionsResult, so after granting the camera
                                    // permission the user picks the camera option again.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        ProfileEditFragment.this.requestPermissions(
                                                new String[]{Manifest.permission.CAMERA},
                                                11);
                                    }
                                } else {
                                    // The package name is used as the FileProvider authority, so
                                    // the manifest provider must declare that same authority.
                                    Uri photoUri = FileProvider.getUriForFile(homeActivity,
                                            homeActivity.getPackageName(),
                                            photoFile);
                                    // With EXTRA_OUTPUT the camera writes the image into the file,
                                    // and onActivityResult reads it from there rather than from
                                    // the returned intent.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    startActivityForResult(cameraIntent, 10);
                                }
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.profile_change_picture_from_gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without the storage permission the picker opens only on the answer
                        // (onRequestPermissionsResult). Code 12 is used for both the permission
                        // request and the gallery result.
                        if (ContextCompat.checkSelfPermission(homeActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ProfileEditFragment.this.requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
                        } else {
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, 12);
                        }
                    }
                });
                builder.show();
            }
        });

        return fragmentContainer;
    }

    /**
     * Opens the gallery once the storage permission is answered. A refusal still opens it, as the
     * gallery option always did; an image that then cannot be read is not uploaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12)
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Cancelled or failed results end here before any image work.
        if (resultCode != android.app.Activity.RESULT_OK || apiClient == null)
            return;

        ProfileImage pi = new ProfileImage();
        Bitmap bMap = null;
        ByteArrayOutputStream byteArrayOS = null;
        // Camera result: the image is read from the path saved on apiClient, and a read failure
        // ends without an upload.
        if (requestCode == 10) {
            pi.setUserImageType(1);
            File mediaFolder = new File(apiClient.photoPath);
            try {
                bMap = MediaUtils.loadRotatedBitmap(apiClient.photoPath);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            byteArrayOS = new ByteArrayOutputStream();
            // Quality 50 on JPEG's 0–100 scale. These bytes become the upload, while the view
            // shows the uncompressed bitmap.
            bMap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOS);
            profilePicture.setImageBitmap(bMap);
            // Only the camera image is also saved under the name profilePicture.jpg.
            IntentUtils.saveBitmap(bMap, getActivity().getApplicationContext(), "profilePicture.jpg");
        } else if (requestCode == 12 && imageReturnedIntent != null) {
            pi.setUserImageType(1);
            Uri selectedImage = imageReturnedIntent.getData();
            try {
                bMap = MediaUtils.loadRotatedBitmap(apiClient.getRealPathFromUri(selectedImage));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            byteArrayOS = new ByteArrayOutputStream();
            bMap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOS);
            profilePicture.setImageBitmap(bMap);
        }
        // Base64.DEFAULT inserts line breaks into the encoded text.
        pi.setImageBytes(Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT));
        // apiClient is used here instead of homeActivity, which exists only inside onCreateView.
        BaseActivity.RequestBuilder<Boolean> uploadRequest = apiClient.new RequestBuilder<>("UserProfile/UploadUserImage", Boolean.class);
        uploadRequest.setOverlayType(OverlayType.CONTENT);
        uploadRequest.setApiMarker(pi);
        uploadRequest.setResponseCallback(new ApiCallbacks.ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                // The confirmation appears only on a true answer.
                if (data)
                    DialogHelper.showMessageResource(ProfileEditFragment.this.getActivity(), R.string.tou_profile_picture_set);
            }
        });
        uploadRequest.post();
    }
}
