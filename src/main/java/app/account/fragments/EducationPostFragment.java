/*
 * Shows one event feature as a detail page: title, content, an image and, depending on the
 * feature's media type, a tap action on the image area that opens a link, downloads an attachment
 * or opens a file. The feature arrives through newInstance and is rebuilt from its JSON argument
 * in onCreate, and onCreateView reads it from the detail field. A download-complete receiver is
 * registered while building the view and unregistered in onDestroy. A download only starts after
 * checkStoragePermission reports the permission as granted.
 */
package app.account.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.base.BaseFragment;
import app.social.model.EventFeature;
import app.util.GsonFactory;
import app.util.MediaUtils;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

public class EducationPostFragment extends BaseFragment {

    private ImageView imageView;
    private ImageView actionIcon;
    private RelativeLayout imageHolder;
    private BaseTextView titleView, descriptionView;
    /**
     * Set by newInstance or restored in onCreate; onCreateView dereferences it without a null
     * check, so it must be non-null before the view is built.
     */
    private EventFeature detail;
    /**
     * Attachment URL captured for media type 4 and read by the image tap handler.
     */
    private String fileUrl;

    public EducationPostFragment(){
        // Required empty public constructor
    }

    /**
     * Shows a long toast for each download-complete broadcast it receives while registered; it
     * does not read the intent to check which download finished.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getContext(), "İndirme Tamamlandı!", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, as when onCreateView
        // returned early without a host activity; the empty catch ignores that and any other
        // exception so super.onDestroy still runs.
        try {
            if(downloadReceiver != null) getActivity().unregisterReceiver(downloadReceiver);
        }
        catch (Exception ex)
        {

        }
        super.onDestroy();
    }

    public boolean checkStoragePermission(){
        // Runtime permissions exist only from API 23; older devices hold the permission from
        // install, so true is returned at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  != PackageManager.PERMISSION_GRANTED){
                // The permission request is asynchronous, so false is returned now with request
                // code 1; the caller's action does not run on this call and needs a later call
                // once the user has granted it.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return false;
            }else{
                //Permission garanted
                return true;
            }
        }else{
            //old device, permission garanted
            return true;
        }
    }

    /**
     * detail is set here and also kept in the arguments, from which onCreate restores it when the
     * system recreates the fragment.
     */
    public static EducationPostFragment newInstance(EventFeature feature) {
        EducationPostFragment fragment = new EducationPostFragment();
        fragment.detail = feature;
        Bundle args = new Bundle();
        args.putString("detail", GsonFactory.createGson().toJson(feature));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment built with the public constructor alone, so that
        // case fails here; newInstance avoids it by always setting the argument.
        if (detail == null)
            detail = GsonFactory.createGson().fromJson(getArguments().getString("detail"), EventFeature.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws if the host is another activity type; a null host skips building the
        // view and returns the base class's view.
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        if (activity==null) return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_event_detail_features, container, false);
        boolean image_set = false;
        // Registered each time the view is created, so the completion toast can appear for a
        // download started from the type 3 tap.
        getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_education_post_detail, container, false);
        titleView = (BaseTextView) root.findViewById(R.id.mainflow_news_item_title);
        descriptionView = (BaseTextView) root.findViewById(R.id.mainflow_news_item_description);
        imageView = (ImageView) root.findViewById(R.id.fragment_news_detail_image);
        actionIcon = (ImageView) root.findViewById(R.id.fragment_news_detail_image_direct);
        imageHolder = (RelativeLayout) root.findViewById(R.id.image_holder);

        titleView.setText(detail.getName());
        descriptionView.setText(detail.getContent());

        // Media type picks the behaviour: 1 only loads the image, 2 adds a zoom icon and opens the
        // image URL on tap, 3 adds a folder icon and downloads the attachment on tap, 4 loads no
        // image and opens the attachment on a tap of the image itself. Any other value leaves just
        // the text and the fallback logo.
        if(detail.getEventMediaType() == 1)
        {
            if(detail.getBackgroundImageUrl() != null && !detail.getBackgroundImageUrl().isEmpty())
            {
                // Picasso loads asynchronously, showing the grey drawable until the image arrives;
                // image_set only records that a load was started, not that it succeeded.
                RequestCreator requestCreator = Picasso.with(getContext()).load(detail.getBackgroundImageUrl());
                requestCreator.placeholder(R.drawable.grey);
                requestCreator.into(imageView);
                image_set = true;
            }
        }
        else if(detail.getEventMediaType() == 2)
        {
            actionIcon.setImageResource(R.drawable.zoom_icon);
            if(detail.getBackgroundImageUrl() != null && !detail.getBackgroundImageUrl().isEmpty()) {
                RequestCreator requestCreator = Picasso.with(getContext()).load(detail.getBackgroundImageUrl());
                requestCreator.placeholder(R.drawable.grey);
                requestCreator.into(imageView);
                image_set = true;
            }

            imageHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the background image URL, not the attachment URL, through ACTION_VIEW.
                    // Without that URL a tap does nothing.
                    if(detail.getBackgroundImageUrl() != null && !detail.getBackgroundImageUrl().isEmpty()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(detail.getBackgroundImageUrl()));
                        startActivity(browserIntent);
                    }
                }
            });
        }
        else if(detail.getEventMediaType() == 3)
        {
            actionIcon.setImageResource(R.drawable.folder_icon);
            if(detail.getBackgroundImageUrl() != null && !detail.getBackgroundImageUrl().isEmpty()) {
                RequestCreator requestCreator = Picasso.with(getContext()).load(detail.getBackgroundImageUrl());
                requestCreator.placeholder(R.drawable.grey);
                requestCreator.into(imageView);
                image_set = true;
            }

            imageHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On a device lacking the permission the first tap only shows the request; the
                    // download starts on a tap after it is granted.
                    if(checkStoragePermission()){
                        Toast.makeText(getContext(), "Dosya indirme işlemi başlamıştır.Süreci bildirimlerden takip edebilirsiniz.", Toast.LENGTH_LONG).show();
                        // getAttachmentUrl() must be non-null here; the download is handed to
                        // MediaUtils with a fixed title and description.
                        MediaUtils.downloadFile(getContext(), detail.getAttachmentUrl().toString(), "İndirilen dosya","Etkinlik Excel Dosyası");
                    }
                }
            });
        }
        else if(detail.getEventMediaType() == 4)
        {
            // Captured once while building the view; later changes to detail do not reach the tap
            // handler.
            fileUrl = detail.getAttachmentUrl();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaUtils.openFile(getContext(), fileUrl);
                }
            });
        }

        // Fall back to the default logo when no image was loaded
        if(!image_set){
            // Reached for type 4, for any unknown type, and for types 1 to 3 with a null or empty
            // background URL; for example type 2 with an empty URL still gets the zoom icon and
            // tap handler, but shows this logo.
            String url = "https://intranet.example/images/company_logo.png";
            RequestCreator requestCreator = Picasso.with(getContext()).load(url);
            requestCreator.placeholder(R.drawable.grey);
            requestCreator.into(imageView);
        }

        applyProfileMode(HomeProfileMode.PROFILE);

        return root;
    }
}
