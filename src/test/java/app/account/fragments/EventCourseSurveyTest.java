/*
 * Drives the signed-in home screen with Robolectric through the events, courses and surveys menus,
 * tapping rows and views and checking the texts shown, the intents started, dialogs, download
 * requests and web addresses loaded. Every test first signs in through signIn, which fills the
 * shared controller and home fields, and recreate swaps in the new activity after a rotation. The
 * helpers all look fragments up by their class name used as tag. list waits for an adapter with an
 * exact row count and lays the list out so that tap can click a real child view by position.
 */
package app.account.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.social.model.EventFeature;
import app.util.GsonFactory;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;
import host.AppTest;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventCourseSurveyTest extends AppTest {

    /**
     * Set by signIn and replaced by recreate; the helpers all read home, so a test must sign in
     * before calling any of them.
     */
    private ActivityController<SecureHomeActivity> controller;
    private SecureHomeActivity home;

    @Test
    public void eventListOpensDetailProgrammeAndSlot() {
        EventDetailFragment detail = openEvent();
        // The event detail must show exactly four features; list does not return until the adapter
        // count reaches 4.
        ListView features = list(detail, R.id.event_features, 4);
        assertEquals(Arrays.asList("Program", "Ulaşım", "Oda listesi", "Harita"), Harness.texts(features));

        detail.getView().findViewById(R.id.event_programme).performClick();
        EventProgramFragment program = shown(EventProgramFragment.class);
        // The programme screen keeps each day's list in a child fragment, and index 0 is the first
        // day's page.
        ListView slots = list(program.getChildFragmentManager().getFragments().get(0), R.id.events_program_list, 2);
        // Each slot row yields two texts, its time range and then its title, so two rows give four
        // strings.
        assertEquals(Arrays.asList("09:00 - 10:00", "Açılış", "10:30 - 12:00", "Satış stratejileri"), Harness.texts(slots));
        // Tapping the second slot opens a dialog whose title differs from the row's, so the dialog
        // shows more than a copy of the row.
        tap(slots, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("10:30 - 12:00", "Panel"), Harness.texts(dialog.getWindow().getDecorView()));

        dialog.dismiss();
        recreate();
        // After recreation the old ListView belongs to the destroyed activity, so the restored
        // programme and its child page are looked up again.
        slots = list(shown(EventProgramFragment.class).getChildFragmentManager().getFragments().get(0), R.id.events_program_list, 2);
        assertEquals(Arrays.asList("09:00 - 10:00", "Açılış", "10:30 - 12:00", "Satış stratejileri"), Harness.texts(slots));
        // Popping the programme must land on the same event detail with its four features intact.
        back();
        assertEquals(Arrays.asList("Program", "Ulaşım", "Oda listesi", "Harita"), Harness.texts(list(shown(EventDetailFragment.class), R.id.event_features, 4)));
    }

    @Test
    public void programmeHasOneTabADay() {
        openEvent().getView().findViewById(R.id.event_programme).performClick();
        EventProgramFragment program = shown(EventProgramFragment.class);
        TabLayout tabs = program.getView().findViewById(R.id.event_tab_layout);
        // One tab per programme day; this event has two days.
        assertEquals(2, tabs.getTabCount());
        assertEquals(Arrays.asList("10 Haziran Pazartesi", "11 Haziran Salı"), Harness.texts(tabs));

        tabs.getTabAt(1).select();
        // The pause lets the tab selection reach the pager before its current item is read.
        Harness.settle(50);
        ViewPager pager = program.getView().findViewById(R.id.event_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter gives
        // its pages, so this finds the second day's page.
        Fragment day2 = program.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.event_view_pager + ":1");
        assertEquals(Arrays.asList("09:30 - 12:30", "Test sürüşü", "15:00 - 17:00", "Kapanış"),
                Harness.texts(list(day2, R.id.events_program_list, 2)));
    }

    @Test
    public void featureImageZoomsAttachmentDownloadsAndOpens() {
        openEvent();
        // Row 1 is the second feature; recreating straight away checks that EducationPostFragment
        // comes back with its content and image.
        tap(list(shown(EventDetailFragment.class), R.id.event_features, 4), 1);
        recreate();
        View image = shown(EducationPostFragment.class).getView().findViewById(R.id.image_holder);
        assertEquals(Arrays.asList("Ulaşım", "Havalimanından servis vardır."), Harness.texts(shown(EducationPostFragment.class).getView()));
        image.performClick();
        // A feature with an image starts a viewer whose data is the image's address.
        assertEquals("https://events.example/ulasim.jpg", shadowOf(home).getNextStartedActivity().getDataString());
        back();

        tap(list(shown(EventDetailFragment.class), R.id.event_features, 4), 2);
        image = shown(EducationPostFragment.class).getView().findViewById(R.id.image_holder);
        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        image.performClick();
        // While the storage permission is missing, the tap only requests WRITE_EXTERNAL_STORAGE
        // and nothing is enqueued.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(manager).getRequestCount());
        // Once granted, the same tap enqueues exactly one download of the attachment and shows a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.performClick();
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://events.example/odalar.xlsx", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Dosya indirme"));
        back();

        tap(list(shown(EventDetailFragment.class), R.id.event_features, 4), 3);
        // The last feature is tapped on fragment_news_detail_image, not image_holder, and opens
        // its document's address.
        shown(EducationPostFragment.class).getView().findViewById(R.id.fragment_news_detail_image).performClick();
        assertEquals("https://events.example/harita.pdf", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void zoomFeatureWithoutImageIgnoresTheTap() {
        signIn();
        // A feature parsed from JSON with only a name and a media type has no image address, so
        // the tap has nothing to open.
        EventFeature feature = GsonFactory.createGson().fromJson("{\"Name\":\"Ulaşım\",\"EventMediaType\":2}", EventFeature.class);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_container,
                EducationPostFragment.newInstance(feature), EducationPostFragment.class.getName()).commitNow();
        // getNextStartedActivity removes one recorded intent per call, so looping until null
        // empties the record and the later null check only sees what the tap started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        shown(EducationPostFragment.class).getView().findViewById(R.id.image_holder).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void coursesListCategoriesPostsAndPost() {
        // Category row 0 has two posts, and each row gives a title and a summary.
        ListView posts = openCategory(0, 2);
        assertEquals(Arrays.asList("Müşteri karşılama", "Showroom'da müşteri karşılama adımları.", "Test sürüşü", "Test sürüşü planlama rehberi."),
                Harness.texts(posts));
        tap(posts, 0);
        View post = shown(EducationPostDetailFragment.class).getView();
        // The detail's texts in view order: title, date, summary, link title and link address.
        assertEquals(Arrays.asList("Müşteri karşılama", "01.03.2024", "Showroom'da müşteri karşılama adımları.", "Kontrol listesi", "https://training.example/karsilama"),
                Harness.texts(post));
        // Tapping the link title starts a viewer on the link address.
        post.findViewById(R.id.news_detail_link_title).performClick();
        assertEquals("https://training.example/karsilama", shadowOf(home).getNextStartedActivity().getDataString());

        recreate();
        // After recreation the post detail must still show the same post.
        assertEquals("Müşteri karşılama", Harness.texts(shown(EducationPostDetailFragment.class).getView()).get(0));
        back();
        assertEquals("Müşteri karşılama", Harness.texts(list(shown(EducationPostsFragment.class), R.id.education_list_view, 2)).get(0));
    }

    @Test
    public void postMediaChooseYoutubeVimeoMp4OrPdf() {
        openCategory(0, 2);
        // The second post of the first category is a YouTube video; its intent uses the
        // vnd.youtube scheme with the video id instead of a web address.
        assertEquals("vnd.youtube:aaaaaaaaaaa", openPostMedia(2, 1, R.id.image_holder).getDataString());
        // Two pops go from post detail to the posts list and then to categories, so openCategory
        // can pick the second category.
        back();
        back();
        // The second category has four posts, covering Vimeo, mp4, PDF and no media.
        ListView posts = openCategory(1, 4);
        // the video row's view, reused for the post without media, shows no play icon
        View reused = posts.getAdapter().getView(0, posts.getChildAt(1), posts);
        // The adapter must hide cover_image_desc again when it reuses a row view that showed it,
        // otherwise the post without media would show a play icon.
        assertEquals(View.GONE, reused.findViewById(R.id.cover_image_desc).getVisibility());
        // Row 1 is a Vimeo post; its intent opens the player address with a start-time fragment
        // and player flags appended.
        assertEquals("https://player.vimeo.com/video/123456789#t=0m5s?autoplay=1&title=0&byline=0&portrait=0&api=1",
                openPostMedia(4, 1, R.id.image_holder).getDataString());
        back();
        Intent mp4 = openPostMedia(4, 2, R.id.image_holder);
        assertEquals("https://training.example/fren.mp4", mp4.getDataString());
        // An mp4 post sets the video/mp4 type together with the address, so a video player is
        // chosen.
        assertEquals("video/mp4", mp4.getType());
        back();
        // A PDF post is opened from fragment_news_detail_image rather than image_holder.
        assertEquals("https://training.example/el-kitabi.pdf", openPostMedia(4, 3, R.id.fragment_news_detail_image).getDataString());
    }

    @Test
    public void surveyOpensItsAddressWithTheUserName() {
        signIn();
        home.findViewById(R.id.menu_survey).performClick();
        ListView surveys = list(shown(SurveysFragment.class), R.id.survey_list, 2);
        assertEquals(Arrays.asList("Çalışan memnuniyeti anketi", "Eğitim değerlendirme anketi"), Harness.texts(surveys));
        tap(surveys, 0);
        WebView web = shown(SurveyWebFragment.class).getView().findViewById(R.id.survey_webview);
        // The survey address carries the survey id and the signed-in user's first and last name,
        // percent-encoded from UTF-8.
        assertEquals("https://survey.example/anket?id=1&ad=Ay%C5%9Fe&soyad=Demir", shadowOf(web).getLastLoadedUrl());
        recreate();
        web = shown(SurveyWebFragment.class).getView().findViewById(R.id.survey_webview);
        // The recreated web view must load the same address again, so the survey and the user's
        // name survive recreation.
        assertEquals("https://survey.example/anket?id=1&ad=Ay%C5%9Fe&soyad=Demir", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noSurveysShowsTheEmptyText() {
        // The test server is told to return no surveys; the finally block resets it so tests run
        // afterwards get surveys again.
        Harness.server().setNoSurveys(true);
        try {
            signIn();
            home.findViewById(R.id.menu_survey).performClick();
            final View empty = shown(SurveysFragment.class).getView().findViewById(R.id.empty_list_text);
            Harness.waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
            // With no surveys the list is given no adapter at all, not an empty one.
            assertNull(((ListView) shown(SurveysFragment.class).getView().findViewById(R.id.survey_list)).getAdapter());
        } finally {
            Harness.server().setNoSurveys(false);
        }
    }

    private void signIn() {
        // The activity from the returned controller becomes home; recreate later asks the same
        // controller for its replacement.
        controller = Harness.signIn("5551000001");
        home = controller.get();
    }

    /** Recreates the home screen, as the system does on rotation; the shown screen is restored. */
    private void recreate() {
        controller.recreate();
        // controller.get returns the new activity; keeping the old reference would point at a
        // destroyed screen.
        home = controller.get();
    }

    private EventDetailFragment openEvent() {
        signIn();
        home.findViewById(R.id.menu_activities).performClick();
        // Two events with a name and a date each; the test opens the first.
        ListView events = list(shown(EventListFragment.class), R.id.events_list, 2);
        assertEquals(Arrays.asList("Bayi Buluşması", "10 Haziran 2024", "Servis Eğitimi", "2 Temmuz 2024"), Harness.texts(events));
        tap(events, 0);
        return shown(EventDetailFragment.class);
    }

    private ListView openCategory(int row, int posts) {
        // Signs in only when there is no activity yet, so a test can pop back and open another
        // category in the same session.
        if (home == null) {
            signIn();
        }
        home.findViewById(R.id.menu_courses).performClick();
        // The categories screen reuses the survey_list id for its list; row selects the category
        // and posts is the row count its posts list must reach.
        ListView categories = list(shown(EducationCategoriesFragment.class), R.id.survey_list, 2);
        tap(categories, row);
        return list(shown(EducationPostsFragment.class), R.id.education_list_view, posts);
    }

    /** Opens the post in the row and taps its media; returns the screen it starts. */
    private Intent openPostMedia(int posts, int row, int viewId) {
        // posts is the row count to wait for, row the post tapped, and viewId the media view,
        // which is a different view for PDF posts.
        tap(list(shown(EducationPostsFragment.class), R.id.education_list_view, posts), row);
        shown(EducationPostDetailFragment.class).getView().findViewById(viewId).performClick();
        // Null when the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private void back() {
        // popBackStackImmediate runs the pop synchronously, so the next shown lookup already sees
        // the previous screen.
        home.getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Harness.waitFor is given a condition that holds once a fragment tagged with the class name
     * exists and has a view; the same lookup is then cast to the type.
     */
    private <T extends Fragment> T shown(final Class<T> type) {
        Harness.waitFor(type.getSimpleName(), () -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.getView() != null;
        });
        return type.cast(home.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private ListView list(Fragment fragment, int id, final int rows) {
        final ListView list = fragment.getView().findViewById(id);
        Harness.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // Measuring and laying out at 1080 by 1920 creates the row child views, which tap's
        // getChildAt needs; without layout the list has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private void tap(ListView list, int row) {
        // The row position doubles as the child index only because the list was just laid out from
        // its first row; 0 is passed as the row id.
        list.performItemClick(list.getChildAt(row), row, 0);
    }
}
