/*
 * Shows another user's profile, fetched by id from UserProfile/GetUserProfileDetail, and fills the
 * name, title, workplace, photo and contact rows when the response arrives. The id is set by
 * newInstance, or read back from the arguments in onCreate, before onCreateView sends it as the
 * request parameter. A row is written only when the response carries its value, so a missing value
 * leaves the layout's own text. The message button gets its listener only inside the response,
 * because opening a conversation needs the profile's photo URL and full name. Tapping a phone or
 * email row hands its shown text to a dialer or a mail chooser.
 */
package app.account.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.api.model.ApiError;
import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.social.model.content.UserProfile;
import app.util.DialogHelper;

import cyriro.com.tr.audi.components.buttons.BaseButton;
import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.HashMap;
import java.util.List;

public class OtherProfileFragment extends BaseFragment {
    /**
     * Sent to the server as a string and parsed as an int only when the message button is tapped.
     */
    private String userId;

    private RoundedImageView picture;

    private BaseTextView userName;
    private BaseTextView userTitle;

    private BaseButton messageButton;

    private BaseTextView company;
    private BaseTextView phone;
    private BaseTextView mobilePhone;
    private BaseTextView email;

    /**
     * @return profile fragment
     */
    public static OtherProfileFragment newInstance(String userId) {
        OtherProfileFragment fragment = new OtherProfileFragment();
        // The id is sent as the userId request parameter and parsed as an int when a conversation
        // is opened. The arguments keep it for a recreation.
        fragment.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates a fragment through its no-argument constructor, so the field is
        // null there and the id must come from the arguments.
        if (userId == null)
            userId = getArguments().getString("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast expects the host to be a SecureHomeActivity. Without an attached activity the
        // base view is returned and no request is made.
        final SecureHomeActivity homeActivity = (SecureHomeActivity) getActivity();
        if (homeActivity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        homeActivity.clearPendingRequests();

        ViewGroup fragmentContainer = (ViewGroup) inflater.inflate(R.layout.layout_fragment_others_profile, container, false);

        applyProfileMode(HomeProfileMode.PROFILE);

        picture = (RoundedImageView) fragmentContainer.findViewById(R.id.picture);

        userName = (BaseTextView) fragmentContainer.findViewById(R.id.user_name);
        userTitle = (BaseTextView) fragmentContainer.findViewById(R.id.user_title);

        messageButton = (BaseButton) fragmentContainer.findViewById(R.id.message_button);

        company = (BaseTextView) fragmentContainer.findViewById(R.id.company);
        phone = (BaseTextView) fragmentContainer.findViewById(R.id.phone);
        mobilePhone = (BaseTextView) fragmentContainer.findViewById(R.id.mobile_phone);
        email = (BaseTextView) fragmentContainer.findViewById(R.id.email);

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);

        // The request is an inner-class instance of the host activity, and the response is parsed
        // into UserProfile. The inflated layout is passed as its container below.
        BaseActivity.RequestBuilder<UserProfile> rq = homeActivity.new RequestBuilder<>("UserProfile/GetUserProfileDetail", UserProfile.class);
        rq.setOverlayType(OverlayType.CONTENT_NOT_READY);
        rq.setParams(params);
        rq.setResponseCallback(new ApiCallbacks.ResponseCallback<UserProfile>() {
            @Override
            public void onResponse(final UserProfile profile) {
                // Either name part is enough to show the name; a missing part is left out.
                if (profile.getName() != null || profile.getSurname() != null)
                    userName.setText(profile.getFullName());
                if (profile.getTitle() != null)
                    userTitle.setText(profile.getTitle());
                if (profile.getWorkPlace() != null)
                    company.setText(profile.getWorkPlace());
                // Picasso loads the photo asynchronously and shows the default profile icon until
                // it arrives. With no URL, the view keeps its layout image.
                if (profile.getPhotoUrl() != null) {
                    RequestCreator requestCreator = Picasso.with(picture.getContext()).load(profile.getPhotoUrl());
                    requestCreator.placeholder(R.drawable.icon_defaultprofile);
                    requestCreator.into(picture);
                }
                if (profile.getMobilePhoneNumber() != null)
                    mobilePhone.setText(profile.getMobilePhoneNumber());
                if (profile.getInternalPhoneNumber() != null)
                    phone.setText(profile.getInternalPhoneNumber());
                if (profile.getEMail() != null)
                    email.setText(profile.getEMail());

                // Until a profile arrives, the button has no listener from this code. Example: an
                // id of "42" opens conversation 42; an id that is not a number throws
                // NumberFormatException on the tap.
                messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecureHomeActivity.openConversation(Integer.parseInt(userId), profile.getPhotoUrl(), profile.getFullName());
                    }
                });
            }
        });

        rq.setErrorCallback(new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(List<ApiError> errors) {
                // Only the first error's message is shown.
                DialogHelper.showMessage(homeActivity, errors.get(0).getMessage());
            }
        });
        rq.setContainer(fragmentContainer);
        // get() issues the request, and the rows stay as inflated until the response callback
        // runs.
        rq.get();

        mobilePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mobilePhone.getText() != null){
                    // ACTION_DIAL only puts the number into the dialer, and the user still places
                    // the call, so no call permission is involved.
                    Intent phoneCall = new Intent(Intent.ACTION_DIAL);
                    phoneCall.setData(android.net.Uri.parse("tel:" + mobilePhone.getText()));
                    startActivity(phoneCall);
                }
            }
        });

        // Same as the mobile row, but with the internal number.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(phone.getText() != null){
                    Intent phoneCall = new Intent(Intent.ACTION_DIAL);
                    phoneCall.setData(android.net.Uri.parse("tel:" + phone.getText()));
                    startActivity(phoneCall);
                }
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(email.getText() != null){
                    // EXTRA_EMAIL has to be a String array under the ACTION_SEND contract. The
                    // chooser lets the user pick the mail app, with an empty subject and body.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email.getText().toString() });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(emailIntent, "Mail Gönder"));
                }
            }
        });

        return fragmentContainer;
    }
}
