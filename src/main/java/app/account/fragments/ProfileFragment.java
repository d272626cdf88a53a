/*
 * Shows the signed-in user's own profile from UserProfile/GetUserProfile and offers an edit button
 * that stacks ProfileEditFragment in the home container. The photo, name, title, workplace and
 * contact rows are written only when the response carries their values, so missing ones keep the
 * layout's text.
 */
package app.account.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.social.model.content.UserProfile;

import cyriro.com.tr.audi.components.buttons.BaseButton;
import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

public class ProfileFragment extends BaseFragment {

    private RoundedImageView picture;

    private BaseTextView userName;
    private BaseTextView userTitle;

    private BaseButton editButton;

    private BaseTextView company;
    private BaseTextView mobilePhone;
    private BaseTextView phone;
    private BaseTextView email;

    /**
     * @return profile fragment
     */
    public static ProfileFragment newInstance() {
        // No arguments are stored because the request needs no id, so there is nothing to restore
        // after recreation.
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity homeActivity = (SecureHomeActivity) getActivity();
        if (homeActivity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        homeActivity.clearPendingRequests();

        ViewGroup fragmentContainer = (ViewGroup) inflater.inflate(R.layout.layout_fragment_profile, container, false);

        picture = (RoundedImageView) fragmentContainer.findViewById(R.id.picture);

        userName = (BaseTextView) fragmentContainer.findViewById(R.id.user_name);
        userTitle = (BaseTextView) fragmentContainer.findViewById(R.id.user_title);

        editButton = (BaseButton) fragmentContainer.findViewById(R.id.edit_button);

        company = (BaseTextView) fragmentContainer.findViewById(R.id.company);
        mobilePhone = (BaseTextView) fragmentContainer.findViewById(R.id.mobile_phone);
        phone = (BaseTextView) fragmentContainer.findViewById(R.id.phone);
        email = (BaseTextView) fragmentContainer.findViewById(R.id.email);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity becomes the edit fragment's apiClient, which it uses for the
                // picture upload.
                addFragment(ProfileEditFragment.newInstance(homeActivity), R.id.home_fragment_container);
            }
        });

        // Unlike the detail request for another user, no userId parameter is set.
        BaseActivity.RequestBuilder<UserProfile> rq = homeActivity.new RequestBuilder<>("UserProfile/GetUserProfile", UserProfile.class);
        rq.setOverlayType(OverlayType.CONTENT_NOT_READY);
        rq.setResponseCallback(new ApiCallbacks.ResponseCallback<UserProfile>() {
            @Override
            public void onResponse(UserProfile profile) {
                if (profile.getPhotoUrl() != null) {
                    RequestCreator requestCreator = Picasso.with(picture.getContext()).load(profile.getPhotoUrl());
                    // The user icon is shown while Picasso loads the photo asynchronously.
                    requestCreator.placeholder(R.drawable.user_icon);
                    requestCreator.into(picture);
                }
                // Either name part is enough to show the name; a missing part is left out.
                if (profile.getName() != null || profile.getSurname() != null)
                    userName.setText(profile.getFullName());
                if (profile.getTitle() != null)
                    userTitle.setText(profile.getTitle());
                if (profile.getWorkPlace() != null)
                    company.setText(profile.getWorkPlace());
                if (profile.getInternalPhoneNumber() != null)
                    phone.setText(profile.getInternalPhoneNumber());
                if (profile.getMobilePhoneNumber() != null)
                    mobilePhone.setText(profile.getMobilePhoneNumber());
                if (profile.getEMail() != null)
                    email.setText(profile.getEMail());
            }
        });
        rq.setContainer(fragmentContainer);
        // get() issues the request, and the views are filled later in the callback.
        rq.get();

        return fragmentContainer;
    }
}
