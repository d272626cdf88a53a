/*
 * Shows an event's program as a tab strip over a pager, with one page per event day, each built as
 * an EventProgramDayFragment from the day's index and the whole event. newInstance stores the
 * event and its day count in fields, and also in the arguments as JSON and an int. onCreate
 * restores both when the event field is empty. onCreateView then builds the pager adapter, whose
 * titles come from the days' start dates, links the tab layout to the pager, and gives each tab a
 * SegmentTab view whose title font marks the selected tab.
 */
package app.account.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.social.model.EventDay;
import app.social.model.content.Event;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.util.DateFormatter;
import app.util.FontFace;
import app.util.GsonFactory;
import app.ui.SegmentTab;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

/**
 * Shows one tab per event day, each page an EventProgramDayFragment for that day's index.
 */
public class EventProgramFragment extends BaseFragment {

    private ViewPager viewPager;
    private Event program;
    private TabLayout tabLayout;
    /**
     * Number of pages and tabs, taken from the event's day count in newInstance. It must match the
     * length of titles, because getPageTitle indexes that array.
     */
    private int tabCount;

    public static EventProgramFragment newInstance(Event program)
    {
        EventProgramFragment result = new EventProgramFragment();
        result.program = program;
        // program and its day list must be non-null here; an event with three days, for example,
        // gives three tabs.
        result.tabCount = program.getEventDays().size();
        // Both are kept in the arguments too, for onCreate to restore when the system recreates
        // the fragment.
        Bundle args = new Bundle();
        args.putString("program", GsonFactory.createGson().toJson(program));
        args.putInt("tabCount", result.tabCount);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (program == null) {
            program = GsonFactory.createGson().fromJson(getArguments().getString("program"), Event.class);
            tabCount = getArguments().getInt("tabCount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        BaseActivity activity = (SecureHomeActivity)getActivity();
        if (activity == null)
        {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_event_program, container, false);

        applyProfileMode(HomeProfileMode.PROFILE);
        activity.clearPendingRequests();
        viewPager = (ViewPager)rootView.findViewById(R.id.event_view_pager);
        // The pager uses getChildFragmentManager() as its FragmentManager.
        EventPagerAdapter pagerAdapter = new EventPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the visible page alive.
        viewPager.setOffscreenPageLimit(1);

        tabLayout = (TabLayout)rootView.findViewById(R.id.event_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after setupWithViewPager, which creates the tabs from the adapter's page titles;
        // run any earlier, this loop would find no tabs.
        for(int i = 0; i < tabLayout.getTabCount(); i++)
        {
            configureTab(tabLayout.getTabAt(i));
        }

        // selected tab title is bold, unselected ones normal
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                SegmentTab tabView = getTabView(tab);
                if (tabView != null) {
                    tabView.getTabTitle().setFont(FontFace.ExtendedBold);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                SegmentTab tabView = getTabView(tab);
                if (tabView != null) {
                    tabView.getTabTitle().setFont(FontFace.ExtendedNormal);
                }

            }
        });

        return rootView;
    }

    private SegmentTab getTabView(TabLayout.Tab tab) {
        // Tabs without a SegmentTab custom view yield null, and the listener skips them.
        return (tab.getCustomView() instanceof SegmentTab) ? (SegmentTab) tab.getCustomView() : null;
    }

    private void configureTab(TabLayout.Tab tab) {
        SegmentTab segmentTab = new SegmentTab(tabLayout.getContext(), null);
        tab.setCustomView(segmentTab);
        // The tab's text is the page title from getPageTitle, that is, the formatted day.
        segmentTab.getTabTitle().setText(tab.getText());
        // Sets the initial font here, because the selection listener only reacts to later
        // selection changes.
        if (tab.isSelected()) {
            segmentTab.getTabTitle().setFont(FontFace.ExtendedBold);
        } else {
            segmentTab.getTabTitle().setFont(FontFace.ExtendedNormal);
        }
    }

    protected class EventPagerAdapter extends FragmentPagerAdapter {

        private String[] titles;

        public EventPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        {
            titles = new String[program.getEventDays().size()];
            int i = 0;
            for (EventDay day : program.getEventDays())
            {
                titles[i++] = DateFormatter.formatDay(day.getStartDate());
            }
        }

        @Override
        public int getCount()
        {
            // Uses the stored count rather than titles.length; both come from the size of the same
            // day list.
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is given its index and the whole event rather than a single day.
            return EventProgramDayFragment.newInstance(position, program);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
