/*
 * Places two day pages of the sales report under a tab strip, building the same screen as
 * SalesReportPagerFragment with its own adapter class. The adapter gives page 0 and page 1 a
 * SalesReportViewFragment for day index 0 and 1, and gives each a title from string resources.
 * After setupWithViewPager creates the tabs, each tab's text is moved into a SegmentTab custom
 * view. The selection listener then switches that title between the bold and normal font.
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

public class SalesReportTabFragment extends BaseFragment {

    private ViewPager viewPager;
    /**
     * getCount returns this value. getPageTitle reads tabTitles by position, so it has to stay at
     * two or fewer.
     */
    private int pageCount = 2;
    private TabLayout tabLayout;

    /**
     * Tabs whose custom view is not a SegmentTab give null, and callers skip the font change for
     * them.
     */
    private SegmentTab getTabView(TabLayout.Tab tab) {
        SegmentTab tabView = null;

        if (tab.getCustomView() instanceof SegmentTab)
            tabView = (SegmentTab) tab.getCustomView();

        return tabView;
    }

    public static SalesReportTabFragment newInstance() {
        SalesReportTabFragment fragment = new SalesReportTabFragment();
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

        // Pages are created through the child fragment manager, so they live and are removed with
        // this fragment.
        SalesReportTabPagerAdapter pagerAdapter = new SalesReportTabPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // With two pages and a limit of 1, the second page is created together with the first one.
        viewPager.setOffscreenPageLimit(1);

        tabLayout = (TabLayout) layout.findViewById(R.id.sales_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // This must come after setupWithViewPager, since the tabs only exist once that call has
        // read the adapter.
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
        // A new SegmentTab replaces the default tab view and takes its text. Its starting font
        // follows isSelected, because the listener fires only on later selection changes.
        SegmentTab tabView = new SegmentTab(tabLayout.getContext(), null);
        tab.setCustomView(tabView);
        tabView.getTabTitle().setText(tab.getText());

        if (tab.isSelected())
            tabView.getTabTitle().setFont(FontFace.ExtendedBold);
        else
            tabView.getTabTitle().setFont(FontFace.ExtendedNormal);
    }

    protected class SalesReportTabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * These two titles line up with positions 0 and 1 of getItem. getString requires the
         * fragment to be attached when the adapter is built.
         */
        private String[] tabTitles = new String[]{
                getString(R.string.page_sales_saturday),
                getString(R.string.page_sales_sunday)};

        public SalesReportTabPagerAdapter(FragmentManager fm) {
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
                    // Out-of-range positions show the first day's page.
                    return SalesReportViewFragment.newInstance(0);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
