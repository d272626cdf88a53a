/*
 * Builds the home screen as a three-page swipeable pager with a tab strip above it. onCreateView
 * inflates the layout, attaches a PagerAdapter to the ViewPager, links the TabLayout to it, then
 * swaps each generated tab for a SegmentTab so the selected title can use a bolder font. The tab
 * listener keeps those fonts in step as the selection changes, while PagerAdapter supplies the
 * news, feed and updates pages and their titles.
 */
package app.feed.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.ui.SegmentTab;
import app.util.FontFace;

import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

public class HomeFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * PagerAdapter reports this many pages, so it has to match the length of its titles array,
     * which getPageTitle indexes directly.
     */
    private int pageCount = 3;

    // Returns the tab's custom view when it is a SegmentTab, otherwise null
    private SegmentTab getTabView(TabLayout.Tab tab) {
        return tab.getCustomView() instanceof SegmentTab ? (SegmentTab) tab.getCustomView() : null;
    }


    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // Without a host, BaseFragment's default view is returned and nothing below runs, so
        // viewPager and tabLayout stay unset.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_home, container, false);

        BaseFragment.applyProfileMode(HomeProfileMode.PROFILE);


        viewPager = (ViewPager) layoutView.findViewById(R.id.homepage_view_pager);
        // The child fragment manager makes the page fragments belong to this fragment, so they go
        // away with it.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive: from page 0, pages 1 and 2 are
        // both within two steps, so switching tabs never rebuilds a page or re-sends its request.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) layoutView.findViewById(R.id.homepage_tab_layout);
        // setupWithViewPager creates one tab per page from getPageTitle, so it must run before the
        // loop below, which would otherwise see zero tabs.
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets its SegmentTab before the listener is added, and setupTab sets the
        // starting font itself.
        for(int i=0; i< tabLayout.getTabCount();i++)
            setupTab(tabLayout.getTabAt(i));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SegmentTab customTab = getTabView(tab);
                if(customTab!= null) {
                    customTab.getTabTitle().setFont(FontFace.ExtendedBold);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                SegmentTab customTab = getTabView(tab);
                if(customTab!= null) {
                    customTab.getTabTitle().setFont(FontFace.ExtendedNormal);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        return layoutView;
    }

    /**
     * Replaces the tab's default view with a SegmentTab that shows the same text, bold when the
     * tab is selected and normal otherwise, matching what the listener applies later.
     */
    private void setupTab(TabLayout.Tab tab) {
        SegmentTab customTab = new SegmentTab(tabLayout.getContext(), null);
        tab.setCustomView(customTab);
        customTab.getTabTitle().setText(tab.getText());
        if(tab.isSelected()){
            customTab.getTabTitle().setFont(FontFace.ExtendedBold);
        }
        else{
            customTab.getTabTitle().setFont(FontFace.ExtendedNormal);
        }
    }




    protected class PagerAdapter extends FragmentPagerAdapter {


        /**
         * Titles are read with getString when the adapter is constructed, so the adapter can only
         * be created while the fragment is attached, as it is inside onCreateView.
         */
        private String titles[] = new String[] {getString(R.string.home_fragment_news_title),
                                                getString(R.string.home_fragment_feed_title),
                                                getString(R.string.home_fragment_updates_title)};
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    return NewsFragment.newInstance();
                case 1:
                    return FeedListFragment.newInstance();
                case 2:
                    return UpdatesFragment.newInstance();
                default:
                    return NewsFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
