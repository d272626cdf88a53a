/*
 * Lists the people returned by a POST to the "DailyCMS/GetUsersBirthDay" endpoint, and opens a
 * person's profile when their row is tapped. onCreateView sets up the toolbar and views, sends the
 * request and registers the row click handler. The response callback stores the people in the
 * employees field and attaches a BirthdayAdapter, which reads that same field for its count and
 * rows. The field stays null until a non-empty response arrives, which is why the adapter's count
 * guards against null.
 */
package app.account.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.api.model.ApiMarker;
import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.social.model.PersonCard;
import app.social.model.content.CmsList;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cyriro.com.tr.audi.components.imageviews.RoundedImageView;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.util.List;

/**
 * Birthday fragment.
 */
public class BirthdayFragment extends BaseFragment {
    private ListView listView;
    /**
     * Set only by the response callback, and only when the response list has entries;
     * BirthdayAdapter reads every row from it.
     */
    private List<PersonCard> employees;
    private BaseTextView emptyText;

    public static BirthdayFragment newInstance() {
        return new BirthdayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cast to SecureHomeActivity. With no attached activity, the fragment
        // falls back to the base class view and sends no request.
        final BaseActivity activity = (SecureHomeActivity) getActivity();
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // Pending requests on the activity are cleared before this screen posts its own.
        activity.clearPendingRequests();

        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_birthday,
                container, false);

        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        applyProfileMode(HomeProfileMode.PROFILE);

        emptyText = (BaseTextView) contentView.findViewById(R.id.empty_list_text);
        listView = (ListView) contentView.findViewById(R.id.catalog_list_view);

        // The request body is an empty ApiMarker, and the reply is parsed as a CmsList whose list
        // supplies the rows.
        BaseActivity.RequestBuilder<CmsList> birthdaysRequest = activity.new RequestBuilder<>("DailyCMS/GetUsersBirthDay", CmsList.class);
        birthdaysRequest.setOverlayType(OverlayType.CONTENT_NOT_READY);
        birthdaysRequest.setApiMarker(new ApiMarker());
        birthdaysRequest.setResponseCallback(new ApiCallbacks.ResponseCallback<CmsList>() {
            @Override
            public void onResponse(CmsList cmsList) {
                // An empty list leaves employees null and no adapter attached; only the empty-list
                // text is shown.
                if (cmsList.getCmsResponseList().size() > 0) {
                    employees = cmsList.getCmsResponseList();
                    listView.setAdapter(new BirthdayAdapter());
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
        birthdaysRequest.setContainer(contentView);
        birthdaysRequest.post();

        // ListView shows this view whenever it has no adapter or an empty one, so it stays visible
        // until an adapter with rows is attached.
        listView.setEmptyView(contentView.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through BirthdayAdapter.getItem, so the tapped position
                // indexes straight into employees. The person's id goes to the profile fragment as
                // a string, and that fragment is added in the home container.
                PersonCard employee = (PersonCard) listView.getItemAtPosition(position);
                String userId = String.valueOf(employee.getId());
                addFragment(OtherProfileFragment.newInstance(userId), R.id.home_fragment_container);
            }
        });

        return contentView;
    }

    /**
     * Birthday adapter.
     */
    class BirthdayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero while employees is still null.
            return employees == null ? 0 : employees.size();
        }

        @Override
        public Object getItem(int position) {
            return employees.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler finds rows by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonCard employee = employees.get(position);
            // A row is inflated only when there is no recycled view, and its two text views are
            // cached in a holder stored as the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.view_birthday_directory_recycle_cell, null, false);

                BirthdayViewHolder holder = new BirthdayViewHolder();
                holder.fullNameView = (BaseTextView) convertView.findViewById(R.id.directory_fullname);
                holder.idView = (BaseTextView) convertView.findViewById(R.id.directory_id);
                convertView.setTag(holder);
            }

            BirthdayViewHolder holder = (BirthdayViewHolder) convertView.getTag();

            holder.fullNameView.setText(employee.getFullName());
            holder.idView.setText(String.valueOf(employee.getId()));

            // The photo view is looked up on every call rather than kept in the holder.
            RoundedImageView thumbImageView = (RoundedImageView) convertView.findViewById(R.id.directory_profile_picture);
            Context context = thumbImageView.getContext();
            // Only a non-empty URL is requested. Otherwise a pending load is cancelled and the
            // image cleared, so a recycled row does not show an earlier person's photo.
            if (employee.getPhotoUrl() != null && !employee.getPhotoUrl().isEmpty()) {

                RequestCreator requestCreator = Picasso.with(context).load(employee.getPhotoUrl());
                requestCreator.placeholder(R.drawable.icon_defaultprofile);
                requestCreator.into(thumbImageView);
            } else {
                Picasso.with(context).cancelRequest(thumbImageView);
                thumbImageView.setImageDrawable(null);
            }
            return convertView;
        }

        /**
         * Birthday view holder.
         */
        private class BirthdayViewHolder {
            BaseTextView fullNameView;
            BaseTextView idView;
        }
    }

}
