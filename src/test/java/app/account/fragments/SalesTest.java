/*
 * Drives the home screen of a signed-in user through the weekend sales report in a Robolectric run
 * and checks the figures it shows. Small helpers find the fragment in the home container and wait
 * until a given fragment type has a view. Others force a 1080×1920 layout so the pager and
 * RecyclerView create their children, then read texts out of report pages and list rows. The tests
 * click from the pager to the dealer list and the per-figure detail lists, filter them with the
 * search view, and leave and return through the profile screen. They also recreate the activity to
 * check that the shown date, title and rows survive.
 */
package app.account.fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;
import host.AppTest;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The weekend sales report: totals per day over the seed dealers, the dealer list and the per-figure lists with their filters.
 */
public class SalesTest extends AppTest {

    /**
     * Gives the most recent given weekday on or before today, formatted as dd.MM.yyyy to match the
     * report pages; e.g. on a Wednesday, SATURDAY gives the date four days back, and on a Saturday
     * it gives today.
     */
    private static String latest(DayOfWeek day) {
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(day)).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /**
     * Only the fragment in the home container counts; its child fragments are reached through its
     * own manager, as page does.
     */
    private static Fragment shown(SecureHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    /**
     * A fragment of the right type whose view is still null does not end the wait, because every
     * caller reads from the view straight away.
     */
    private static <T extends Fragment> T waitShown(final SecureHomeActivity home, final Class<T> type) {
        Harness.waitFor(type.getSimpleName(), () -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    /** Lays the screen out (the pager makes its pages then) and returns the report page showing the given date. */
    private static View page(final SecureHomeActivity home, final String date) {
        // The one-slot array carries the matching view out of the lambda, which may only capture
        // effectively final locals.
        final View[] found = new View[1];
        Harness.waitFor("the report of " + date, () -> {
            // Layout is redone on every poll rather than once, so pages the pager adds after a
            // later load are still found.
            layout(home.getWindow().getDecorView());
            // A page matches only when it is a report page with a view and its date field contains
            // the wanted date; if several match, the last one wins.
            for (Fragment f : shown(home).getChildFragmentManager().getFragments())
                if (f instanceof SalesReportViewFragment && f.getView() != null
                        && Harness.texts(f.getView().findViewById(R.id.report_date)).contains(date))
                    found[0] = f.getView();
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Measures and lays out at a fixed 1080×1920 with EXACTLY specs, then idles the main looper so
     * work posted during layout runs before the caller reads child views.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> totals(View page) {
        List<String> out = new ArrayList<>();
        // The figures are read in a fixed order: showroom, phone call, kapora, then count. The
        // expected lists in the tests follow this order, and only the first text of each view is
        // taken.
        for (int id : new int[]{R.id.sales_showroom, R.id.sales_phone_call, R.id.sales_kapora, R.id.count})
            out.add(Harness.texts(page.findViewById(id)).get(0));
        return out;
    }

    private static List<List<String>> rows(Fragment f) {
        // Only rows the RecyclerView has laid out as children inside the 1080×1920 frame are read,
        // not the adapter's full count.
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.sales_recyclerview);
        layout(list);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(Harness.texts(list.getChildAt(i)));
        return out;
    }

    private static void waitRows(final Fragment f, final int count) {
        // Keeps polling rows(f) until exactly count rows are laid out; having more rows does not
        // satisfy the wait.
        Harness.waitFor(count + " rows", () -> rows(f).size() == count);
    }

    /** Opens the profile from the toolbar and comes back, so the list's view is made again. */
    private static <T extends Fragment> T viaProfileAndBack(SecureHomeActivity home, Class<T> type) {
        // The profile must be shown before going back, and the fragment is looked up again
        // afterwards instead of reusing the caller's reference.
        home.findViewById(R.id.toolbar_profilepic).performClick();
        waitShown(home, ProfileFragment.class);
        home.onBackPressed();
        return waitShown(home, type);
    }

    @Test
    public void salesItemShowsTheWeekendTotalsOverAllDealers() {
        // This user sees the plain sales entry and not the total one. The pager shows Saturday and
        // Sunday tabs, and each page has its own four figures; e.g. Saturday reads 42, 87, 9 and
        // 3.
        ActivityController<SecureHomeActivity> controller = Harness.signIn("5551000002");
        SecureHomeActivity home = controller.get();
        assertEquals(View.GONE, home.findViewById(R.id.menu_sales_total).getVisibility());
        home.findViewById(R.id.menu_sales).performClick();
        SalesReportPagerFragment report = waitShown(home, SalesReportPagerFragment.class);
        assertTrue(Harness.texts(report.getView().findViewById(R.id.sales_tab_layout)).containsAll(Arrays.asList("Cumartesi", "Pazar")));

        assertEquals(Arrays.asList("42", "87", "9", "3"), totals(page(home, latest(DayOfWeek.SATURDAY))));
        assertEquals(Arrays.asList("25", "30", "3", "2"), totals(page(home, latest(DayOfWeek.SUNDAY))));

        // after a rotation on the Sunday dealer list, the list and then the Sunday page show again
        page(home, latest(DayOfWeek.SUNDAY)).findViewById(R.id.clickable_dealer).performClick();
        waitShown(home, SalesFragment.class);
        // Recreating through the controller replaces the activity object, so home is fetched again
        // before the back press; the old reference points at the destroyed instance.
        SalesFragment dealers = Harness.recreated(controller, SalesFragment.class);
        home = controller.get();
        // The restored dealer list still carries the Sunday date rather than Saturday's, so the
        // date passed with the click outlives the recreation.
        assertEquals(latest(DayOfWeek.SUNDAY), Harness.texts(dealers.getView().findViewById(R.id.description)).get(0));
        waitRows(dealers, 2);
        // Back from the recreated list must return to the pager and rebuild the Sunday page with
        // the same totals as before.
        home.onBackPressed();
        waitShown(home, SalesReportPagerFragment.class);
        assertEquals(Arrays.asList("25", "30", "3", "2"), totals(page(home, latest(DayOfWeek.SUNDAY))));
    }

    @Test
    public void salesTotalItemOpensDealerAndFigureListsWithTheirFilters() {
        // The other user sees only the total entry, which opens the tab form of the report. There,
        // each clickable area of the Saturday page opens a list dated that Saturday.
        ActivityController<SecureHomeActivity> controller = Harness.signIn("5551000001");
        SecureHomeActivity home = controller.get();
        assertEquals(View.GONE, home.findViewById(R.id.menu_sales).getVisibility());
        home.findViewById(R.id.menu_sales_total).performClick();
        waitShown(home, SalesReportTabFragment.class);
        String saturday = latest(DayOfWeek.SATURDAY);
        page(home, saturday).findViewById(R.id.clickable_dealer).performClick();

        SalesFragment dealers = waitShown(home, SalesFragment.class);
        assertEquals(saturday, Harness.texts(dealers.getView().findViewById(R.id.description)).get(0));
        waitRows(dealers, 3);
        // Row texts come in view order: dealer name, then the three figures, in the same order as
        // the per-mode figures checked in the loop below.
        assertEquals(Arrays.asList("Ankara Bayi", "14", "32", "3"), rows(dealers).get(0));
        // The three rows must come back after the profile round trip before the filter is tried,
        // so the search acts on the rebuilt view.
        dealers = viaProfileAndBack(home, SalesFragment.class);
        waitRows(dealers, 3);
        ((SearchView) dealers.getView().findViewById(R.id.sales_search)).setQuery("ANK", false);
        waitRows(dealers, 1);
        assertEquals("Ankara Bayi", rows(dealers).get(0).get(0));

        String[] titles = {" - Showroom Ziyaret", " - Gelen Telefon", " - Kaporalı Bağlantı"};
        int[] areas = {R.id.clickable_showroom, R.id.clickable_phone, R.id.clickable_kapora};
        String[] ankara = {"14", "32", "3"};
        // Each pass goes back (first from the dealer list, then from the previous detail), clicks
        // one figure area and checks the title suffix and the first row's figure. E.g. mode 1
        // clicks clickable_phone and expects the Saturday date plus " - Gelen Telefon", with 32
        // beside the first dealer.
        for (int mode = 0; mode < 3; mode++) {
            home.onBackPressed();
            waitShown(home, SalesReportTabFragment.class);
            page(home, saturday).findViewById(areas[mode]).performClick();
            SalesDetailFragment detail = waitShown(home, SalesDetailFragment.class);
            assertEquals(saturday + titles[mode], Harness.texts(detail.getView().findViewById(R.id.description)).get(0));
            waitRows(detail, 3);
            assertEquals(Arrays.asList("Ankara Bayi", ankara[mode]), rows(detail).get(0).subList(0, 2));
        }
        SalesDetailFragment detail = viaProfileAndBack(home, SalesDetailFragment.class);
        waitRows(detail, 3);
        SearchView search = (SearchView) detail.getView().findViewById(R.id.sales_search);
        // Unlike the dealer list, the detail list ignores unsubmitted queries. After 200 ms of
        // settling it still shows all three rows, and only the submitted "ank" narrows it to one.
        search.setQuery("bayi", false);
        search.setQuery("ank", false);
        Harness.settle(200);
        assertEquals(3, rows(detail).size());
        search.setQuery("ank", true);
        waitRows(detail, 1);
        assertEquals("Ankara Bayi", rows(detail).get(0).get(0));
        // Clearing the query, even without submitting, brings all three rows back.
        search.setQuery("", false);
        waitRows(detail, 3);

        // After recreation the detail shows the last mode opened in the loop, the kapora one, with
        // its title and all three rows.
        detail = Harness.recreated(controller, SalesDetailFragment.class);
        assertEquals(saturday + titles[2], Harness.texts(detail.getView().findViewById(R.id.description)).get(0));
        waitRows(detail, 3);
    }
}
