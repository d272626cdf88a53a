/*
 * Loads the sales report for the most recent Saturday or Sunday, shows its totals, and lets the
 * user open per-dealer lists. onCreateView steps a calendar back to the chosen weekday and sends
 * that date-time to a report endpoint through the host activity's request builder. On success it
 * sums the showroom, incoming-phone and deposit-link counts over all dealers. The same dealer
 * array then feeds four click areas: one opens SalesFragment with all dealers, and the other three
 * open SalesDetailFragment in view mode 0, 1 or 2 with the shown date plus a label as the title.
 */
package app.account.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.api.model.ApiError;
import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.base.OverlayType;
import app.social.model.content.DealerInfo;
import app.util.DateFormatter;

import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.components.textviews.BaseTextView;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SalesReportViewFragment extends BaseFragment {

    private BaseTextView countView, reportDateView, showroomTotalView, phoneTotalView, kaporaTotalView;
    /**
     * 0 selects Saturday and 1 selects Sunday. newInstance sets it directly and also stores it in
     * the arguments.
     */
    private int dayIndex;
    private Calendar calendar;
    private RelativeLayout dealerClickArea, showroomClickArea, phoneClickArea, kaporaClickArea;

    public static SalesReportViewFragment newInstance(int dayIndex) {
        SalesReportViewFragment fragment = new SalesReportViewFragment();
        fragment.dayIndex = dayIndex;
        Bundle args = new Bundle();
        args.putInt("dayIndex", dayIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the day when the pager recreates the page without newInstance.
        if (dayIndex == 0)
            dayIndex = getArguments().getInt("dayIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final SecureHomeActivity app = (SecureHomeActivity) getActivity();

        if (app == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup layout = (ViewGroup) inflater
                .inflate(R.layout.layout_fragment_sales_report_view, container, false);


        applyProfileMode(HomeProfileMode.PROFILE);


        reportDateView = (BaseTextView) layout.findViewById(R.id.report_date);
        showroomTotalView = (BaseTextView) layout.findViewById(R.id.sales_showroom);
        phoneTotalView = (BaseTextView) layout.findViewById(R.id.sales_phone_call);
        kaporaTotalView = (BaseTextView) layout.findViewById(R.id.sales_kapora);
        countView = (BaseTextView) layout.findViewById(R.id.count);


        dealerClickArea=(RelativeLayout)layout.findViewById(R.id.clickable_dealer);
        phoneClickArea=(RelativeLayout)layout.findViewById(R.id.clickable_phone);
        showroomClickArea=(RelativeLayout)layout.findViewById(R.id.clickable_showroom);
        kaporaClickArea=(RelativeLayout)layout.findViewById(R.id.clickable_kapora);


            // The calendar starts from the current moment, so the time of day is kept and sent
            // along with the date.
            calendar = Calendar.getInstance();

        // Step back day by day to the latest Saturday (first page) or Sunday (second page)
        if (dayIndex == 0) {
            // On a Wednesday this loop goes back four days to Saturday. On a Saturday it does not
            // move, so that same day is requested. The Sunday branch below goes back six days from
            // a Saturday.
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
                calendar.add(Calendar.DATE, -1);
        } else if (dayIndex == 1) {
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                calendar.add(Calendar.DATE, -1);

        }


        String activeDealerKey = SessionManager.getInstance(app)
                .getDealerKey();

        // The pattern has no zone, so the time is written in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final String date = format.format(calendar.getTimeInMillis());

        HashMap<String, String> params = new HashMap<>();
        params.put("date", date);

        // The response is parsed straight into a DealerInfo array, one element per dealer.
        BaseActivity.RequestBuilder<DealerInfo[]> builder = app.new RequestBuilder<>(
                "Sales/GetAudiAllSalesReportModelDate", DealerInfo[].class);
        builder.setOverlayType(OverlayType.CONTENT);
        builder.setParams(params);
        builder.setResponseCallback(new ApiCallbacks.ResponseCallback<DealerInfo[]>() {
            @Override
            public void onSuccess(final DealerInfo[] dealerInfos) {


                // The totals are plain int sums. An empty array shows zeros everywhere and a
                // dealer count of 0.
                int showroom = 0, phone = 0, kapora = 0;
                for (int i = 0; i < dealerInfos.length; i++) {
                    showroom = showroom + dealerInfos[i].getShowroom();
                    phone = phone + dealerInfos[i].getIncomingPhone();
                    kapora = kapora + dealerInfos[i].getDepositLink();
                }


                // DateFormatter turns the request date into the displayed text, and the click
                // handlers below build their titles from this text.
                reportDateView.setText(DateFormatter.formatDate(date));
                showroomTotalView.setText(Integer.toString(showroom));
                phoneTotalView.setText(Integer.toString(phone));
                kaporaTotalView.setText(Integer.toString(kapora));
                countView.setText(Integer.toString(dealerInfos.length));


                // The listeners are set only after a successful response, so taps before the data
                // arrives do nothing.
                dealerClickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        replaceFragment(SalesFragment.newInstance(dealerInfos, reportDateView.getText().toString()),
                                R.id.home_fragment_container);

                    }
                });
                showroomClickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // View mode 0 makes the detail list show each dealer's showroom count.
                        replaceFragment(SalesDetailFragment.newInstance(0,dealerInfos,reportDateView.getText()+" - Showroom Ziyaret"),
                                R.id.home_fragment_container);
                    }
                });
                phoneClickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // View mode 1 makes the detail list show each dealer's incoming-phone
                        // count.
                        replaceFragment(SalesDetailFragment.newInstance(1,dealerInfos,reportDateView.getText()+" - Gelen Telefon"),
                                R.id.home_fragment_container);
                    }
                });
                kaporaClickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // View mode 2 makes the detail list show each dealer's deposit-link count.
                        replaceFragment(SalesDetailFragment.newInstance(2,dealerInfos,reportDateView.getText()+" - Kaporal\u0131 Ba\u011flant\u0131"),
                                R.id.home_fragment_container);
                    }
                });


            }
        });
        builder.setErrorCallback(new ApiCallbacks.ErrorCallback() {
            @Override
            public void onError(List<ApiError> errors) {
                // On an error only a short fixed toast appears. The totals keep their layout text
                // and no click area gets a listener.
                Toast.makeText(getContext(),
                        "OLMADI",
                        Toast.LENGTH_SHORT).show();
            }
        });

        builder.setContainer(layout);
        // The params and both callbacks are all set before the request is sent here.
        builder.get();


        return layout;

    }

}
