/*
 * Shows two sales-report pages in a ViewPager with a tab strip above them, one page per day label.
 * The pager adapter creates a SalesReportViewFragment with day index 0 or 1 for each position and
 * supplies the tab titles. setupWithViewPager builds the tabs from those titles, and each tab then
 * gets a SegmentTab custom view whose title font is bold when selected and normal otherwise. The
 * selection listener keeps that font in step as the user switches tabs.
 */
package app.account.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.ui.SegmentTab;
import app.util.FontFace;

import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

public class SalesReportPagerFragment extends BaseFragment {

    private ViewPager viewPager;
    /**
     * getCount returns this value. It must not exceed the two entries in tabTitles, because
     * getPageTitle indexes that array directly.
     */
    private int pageCount = 2;
    private TabLayout tabLayout;

    /**
     * Returns null when the tab's custom view is not a SegmentTab, so both listener methods check
     * before changing the font.
     */
    private SegmentTab getTabView(TabLayout.Tab tab) {
        SegmentTab tabView = null;

        if (tab.getCustomView() instanceof SegmentTab)
            tabView = (SegmentTab) tab.getCustomView();

        return tabView;
    }

    public static SalesReportPagerFragment newInstance() {
        SalesReportPagerFragment fragment = new SalesReportPagerFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity app = (SecureHomeActivity) getActivity();

        if (app == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup layout = (ViewGroup) inflater
                .inflate(R.layout.layout_fragment_sales_report, container, false);

        applyProfileMode(HomeProfileMode.PROFILE);

        viewPager = (ViewPager) layout.findViewById(R.id.sales_view_pager);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        SalesReportPagerAdapter pagerAdapter = new SalesReportPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // With a limit of 1 and only two pages, the page next to the shown one is also created, so
        // both pages are built and each sends its request.
        viewPager.setOffscreenPageLimit(1);

        tabLayout = (TabLayout) layout.findViewById(R.id.sales_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // This loop runs after setupWithViewPager, because that call creates the tabs from the
        // adapter's titles.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            setupTab(tabLayout.getTabAt(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SegmentTab tabView = getTabView(tab);

                if (tabView != null)
                    tabView.getTabTitle().setFont(FontFace.ExtendedBold);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                SegmentTab tabView = getTabView(tab);

                if (tabView != null)
                    tabView.getTabTitle().setFont(FontFace.ExtendedNormal);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return layout;
    }

    private void setupTab(TabLayout.Tab tab) {
        // The title text is the one setupWithViewPager took from getPageTitle. The font is set
        // from the current selection here because the listener reacts only to later changes.
        SegmentTab tabView = new SegmentTab(tabLayout.getContext(), null);
        tab.setCustomView(tabView);
        tabView.getTabTitle().setText(tab.getText());

        if (tab.isSelected())
            tabView.getTabTitle().setFont(FontFace.ExtendedBold);
        else
            tabView.getTabTitle().setFont(FontFace.ExtendedNormal);
    }

    protected class SalesReportPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * The titles are read with getString when the adapter is created, which needs the fragment
         * to be attached by then.
         */
        private String[] tabTitles = new String[]{
                getString(R.string.page_sales_saturday),
                getString(R.string.page_sales_sunday)};

        public SalesReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SalesReportViewFragment.newInstance(0);
                case 1:
                    return SalesReportViewFragment.newInstance(1);
                default:
                    // Any position other than 0 or 1 falls back to the first day.
                    return SalesReportViewFragment.newInstance(0);
            }
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
