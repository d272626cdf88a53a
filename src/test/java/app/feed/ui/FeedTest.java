/*
 * Runs the home screen's feed, news and updates tabs end to end in Robolectric against the data
 * the test server returns. Each test signs in through Harness, and the activity controller and the
 * current activity are kept in fields. recreated swaps in the new activity after a simulated
 * rotation, so later lookups use it. Step helpers find the fragment in the home container or a tab
 * inside HomeFragment, wait for list rows by their text, tap rows, confirm the latest dialog and
 * fill the post editor. The tests chain these through opening, liking, commenting, posting with a
 * camera photo, deleting and refusal paths.
 */
package app.feed.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.account.fragments.OtherProfileFragment;
import app.content.response.NewsItem;
import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.home.activity.HomeDrawerTest;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;
import feed.dialog.FeedCommentDialog;
import host.AppTest;
import host.Harness;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FeedTest extends AppTest {

    /**
     * Set by each signIn and again by recreated. home must be read from it again whenever the
     * activity is recreated.
     */
    private ActivityController<SecureHomeActivity> controller;
    private SecureHomeActivity home;

    // ---- steps ----

    private void signIn(String phone) {
        controller = Harness.signIn(phone);
        home = controller.get();
        // Harness.signIn only peeks at the started home screen: drop it, so later starts can be read.
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) ;
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    private <T extends Fragment> T await(final Class<T> type) {
        Harness.waitFor(type.getSimpleName(), () -> type.isInstance(shown()) && shown().getView() != null);
        return type.cast(shown());
    }

    /**
     * Searches HomeFragment's child fragments rather than the home container, because the tabs
     * live inside it. After the wait the search runs again to return the match, and null comes
     * back only when no child matches at that point.
     */
    private <T extends Fragment> T tab(final Class<T> type) {
        final HomeFragment homeTabs = await(HomeFragment.class);
        Harness.waitFor(type.getSimpleName(), () -> {
            for (Fragment f : homeTabs.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) return true;
            return false;
        });
        for (Fragment f : homeTabs.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** Recreates the home screen, as a rotation does, and returns the restored fragment once it has a view. */
    private <T extends Fragment> T recreated(final Class<T> type) {
        T restored = Harness.recreated(controller, type);
        // home is refreshed because the controller now holds a new activity; any older home
        // reference points at the destroyed one.
        home = controller.get();
        return restored;
    }

    private static ListView list(Fragment f, int id) {
        return (ListView) f.getView().findViewById(id);
    }

    /** The position of the first row that shows the text, once it shows; -1 while none does. */
    private static int row(ListView list, String text) {
        // Each row is built afresh through the adapter's getView with no recycled view, so rows
        // off screen are checked too. A list without an adapter yet counts as having no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (Harness.texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        return -1;
    }

    private static int awaitRow(final Fragment f, final int listId, final String text) {
        // The position is searched again after the wait, so it is the first matching row at that
        // moment.
        Harness.waitFor("a row with " + text, () -> row(list(f, listId), text) >= 0);
        return row(list(f, listId), text);
    }

    private static void tapRow(ListView list, int position) {
        // Goes through ListView.performItemClick with a freshly built row and id 0, so the list's
        // own item click listener runs as it would for a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static boolean visible(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private FeedDetailFragment openPost(String text) {
        // Taps the first feed row showing the text, then waits for the detail fragment to replace
        // the home tabs in the container.
        FeedListFragment feed = tab(FeedListFragment.class);
        tapRow(list(feed, R.id.mainflow_list_view), awaitRow(feed, R.id.mainflow_list_view, text));
        return await(FeedDetailFragment.class);
    }

    private FeedAddFragment write(String text) {
        // Only fills in the text and leaves sending to the caller, so a test can inspect the
        // editor first or send an empty post.
        tab(FeedListFragment.class).getView().findViewById(R.id.add_feed).performClick();
        FeedAddFragment add = await(FeedAddFragment.class);
        ((EditText) add.getView().findViewById(R.id.feed_content)).setText(text);
        return add;
    }

    // ---- jobs ----

    @Test
    public void newsTabShowsEveryLinkOfAnItemAndOpensItInTheBrowser() {
        // Finds the item by title, checks that its row lists both link titles, and clicks the
        // title of the second link child. The started intent must be a VIEW intent carrying that
        // link's address.
        signIn("5551000004");
        NewsFragment news = tab(NewsFragment.class);
        ListView list = list(news, R.id.mainflow_news_list_view);
        int position = awaitRow(news, R.id.mainflow_news_list_view, "Servis kampanyası");
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(Harness.texts(row).containsAll(asList("Kampanya detayları", "Servis noktaları")));
        ((LinearLayout) row.findViewById(R.id.link_news)).getChildAt(1).findViewById(R.id.news_detail_link_title).performClick();
        Intent browser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/servis-noktalari", browser.getDataString());

        // The row recycled for an item without links shows none of the earlier item's links.
        ((NewsItem) list.getAdapter().getItem(1 - position)).getNewsMedia().clear();
        // 1 - position picks the other of the first two items, so the news list must hold at least
        // two and the found item must sit at 0 or 1. That item's links are emptied, and the first
        // row is passed as convertView to check that the recycled row drops the old link views.
        View recycled = list.getAdapter().getView(1 - position, row, list);
        assertEquals(0, ((LinearLayout) recycled.findViewById(R.id.link_news)).getChildCount());
    }

    @Test
    public void feedTabListsPostsRefreshesAndOpensDetailAndAdd() throws Exception {
        signIn("5551000004");
        FeedListFragment feed = tab(FeedListFragment.class);
        int position = awaitRow(feed, R.id.mainflow_list_view, "Yeni kampanya görselleri hazır.");
        ListView list = list(feed, R.id.mainflow_list_view);
        View row = list.getAdapter().getView(position, null, list);
        // The row's texts come in view order: author, formatted time, post text, like count and
        // label, comment count and label. A post without an image keeps its image holder from
        // being visible.
        assertEquals(asList("Zeynep Arslan", "5 Mayıs 2024 11:05", "Yeni kampanya görselleri hazır.", "0", "Beğeni", "1", "Yorum"), Harness.texts(row));
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.feed_image_holder).getVisibility());

        final Object before = list.getAdapter();
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called directly, as a pull-down gesture
        // would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.getView().findViewById(R.id.swiperefresh))).onRefresh();
        // The reload is marked by a new adapter object with at least three rows. Comparing against
        // the saved adapter by identity keeps the old list from passing the wait.
        Harness.waitFor("the reloaded list", () -> list.getAdapter() != before && list.getAdapter().getCount() >= 3);

        // position is reused after the reload, so the post is expected at the same place in the
        // refreshed list.
        tapRow(list, position);
        assertEquals("Yeni kampanya görselleri hazır.", text(await(FeedDetailFragment.class), R.id.feed_title));
        home.onBackPressed();
        tab(FeedListFragment.class).getView().findViewById(R.id.add_feed).performClick();
        await(FeedAddFragment.class);
    }

    @Test
    public void likeUnlikeAndTheLikersList() {
        signIn("5551000004");
        final FeedDetailFragment detail = openPost("Showroom'da yoğun bir hafta sonu!");
        Harness.waitFor("the comments", () -> list(detail, R.id.comment_list).getAdapter() != null);
        // The count is read from the screen rather than fixed, so the check is relative: the like
        // adds one at once, without a wait, while the swap of controls below is waited for.
        final int likes = Integer.parseInt(text(detail, R.id.feed_like));
        assertTrue(visible(detail, R.id.like_holder));
        detail.getView().findViewById(R.id.like_holder).performClick();
        assertEquals(Integer.toString(likes + 1), text(detail, R.id.feed_like));
        Harness.waitFor("the unlike control", () -> visible(detail, R.id.dislike) && !visible(detail, R.id.like_holder));

        detail.getView().findViewById(R.id.like_list_holder).performClick();
        FeedLikesFragment likers = await(FeedLikesFragment.class);
        // This row appears only while the like stands, as the check after the unlike below
        // confirms. It is waited for before the other liker's row is tapped.
        awaitRow(likers, R.id.survey_list, "Can Öztürk");
        tapRow(list(likers, R.id.survey_list), awaitRow(likers, R.id.survey_list, "Zeynep Arslan"));
        final OtherProfileFragment profile = await(OtherProfileFragment.class);
        Harness.waitFor("Zeynep's profile", () -> Harness.texts(profile.getView()).contains("Zeynep Arslan"));

        // Two back presses pass the profile and the likers list. The detail that returns must
        // learn the liked state again, so it is waited for.
        home.onBackPressed();
        home.onBackPressed();
        final FeedDetailFragment again = await(FeedDetailFragment.class);
        Harness.waitFor("the liked state from the server", () -> visible(again, R.id.dislike));
        final int shownLikes = Integer.parseInt(text(again, R.id.feed_like));
        again.getView().findViewById(R.id.dislike).performClick();
        assertEquals(Integer.toString(shownLikes - 1), text(again, R.id.feed_like));
        Harness.waitFor("the like control", () -> visible(again, R.id.like_holder) && !visible(again, R.id.dislike));
        again.getView().findViewById(R.id.like_list_holder).performClick();
        FeedLikesFragment after = await(FeedLikesFragment.class);
        awaitRow(after, R.id.survey_list, "Zeynep Arslan");
        // -1 means no row shows that name, so the unlike has removed it from the likers.
        assertEquals(-1, row(list(after, R.id.survey_list), "Can Öztürk"));
        // A rotation keeps the post whose likers are listed.
        awaitRow(recreated(FeedLikesFragment.class), R.id.survey_list, "Zeynep Arslan");
    }

    @Test
    public void addAndDeleteOwnCommentAndOpenAnothersProfile() {
        signIn("5551000004");
        final FeedDetailFragment detail = openPost("Showroom'da yoğun bir hafta sonu!");
        // The wait uses the text of a known comment rather than just an adapter, so the rows are
        // loaded before the counter is read.
        Harness.waitFor("the comments", () -> row(list(detail, R.id.comment_list), "Tebrikler!") >= 0);
        final int comments = Integer.parseInt(text(detail, R.id.feed_comment));
        // System.nanoTime makes the text unique, so the row search cannot match an older comment
        // with the same words.
        final String mine = "Yorum " + System.nanoTime();

        detail.getView().findViewById(R.id.comment_holder).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("Yorum Yap", ((TextView) editor.findViewById(R.id.dialog_title_text)).getText().toString());
        ((EditText) editor.findViewById(R.id.dialog_edittext_1)).setText(mine);
        editor.findViewById(R.id.dialog_profile_ok_button).performClick();
        // Both the new row and the raised counter are required; e.g. a counter of 2 before must
        // read 3.
        Harness.waitFor("the new comment", () -> row(list(detail, R.id.comment_list), mine) >= 0
                && text(detail, R.id.feed_comment).equals(Integer.toString(comments + 1)));

        ListView list = list(detail, R.id.comment_list);
        // The long-click listener is called directly with a null view and the row's position, and
        // this is enough for it to open the deletion dialog that confirm accepts.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, mine), 0);
        confirm();
        // The known comment must still be listed, so only this comment was removed, and the
        // counter must be back to its earlier value.
        Harness.waitFor("the comment gone", () -> row(list(detail, R.id.comment_list), mine) < 0
                && row(list(detail, R.id.comment_list), "Tebrikler!") >= 0
                && text(detail, R.id.feed_comment).equals(Integer.toString(comments)));

        // A rotation keeps the post and its comments.
        final FeedDetailFragment restored = recreated(FeedDetailFragment.class);
        assertEquals("Showroom'da yoğun bir hafta sonu!", text(restored, R.id.feed_title));
        Harness.waitFor("the comments again", () -> row(list(restored, R.id.comment_list), "Tebrikler!") >= 0);
        ListView reloaded = list(restored, R.id.comment_list);
        tapRow(reloaded, row(reloaded, "Tebrikler!"));
        final OtherProfileFragment profile = await(OtherProfileFragment.class);
        Harness.waitFor("Ayşe's profile", () -> Harness.texts(profile.getView()).contains("Ayşe Demir"));

        // Without a form the editor still hands over what was typed.
        final String[] submitted = new String[1];
        // The dialog is built with null as its second argument and opened with a callback that
        // stores the typed text; the one-slot array lets the lambda write it out.
        Dialog plain = new FeedCommentDialog(home, null).showCommentEditor(home, comment -> submitted[0] = comment);
        ((EditText) plain.findViewById(R.id.dialog_edittext_1)).setText("Formsuz yorum");
        plain.findViewById(R.id.dialog_profile_ok_button).performClick();
        assertEquals("Formsuz yorum", submitted[0]);
    }

    @Test
    public void addPostWithCameraPhotoAsBase64() throws Exception {
        signIn("5551000005");
        // The photo is uploaded with the session token before the editor opens, and the header
        // wait below needs the picture loaded as well as the name.
        HomeDrawerTest.uploadPhoto(SessionManager.getInstance(home).getToken());
        final String text = "Fotoğraflı ileti " + System.nanoTime();
        final FeedAddFragment add = write(text);
        Harness.waitFor("the header", () -> text(add, R.id.feed_user).equals("Elif Şahin")
                && Harness.loaded((ImageView) add.getView().findViewById(R.id.feed_profile_picture)));
        // The header date is the device's current day in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(add, R.id.feed_date));

        // The gallery waits for the storage permission's answer.
        add.getView().findViewById(R.id.edit_feed_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The permission request shows up as a started activity with the platform's request
        // action. It is the first intent here because signIn emptied the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(home).getNextStartedActivity().getAction());
        // The camera permission is granted and a capture activity is registered; without that
        // ResolveInfo the package manager would resolve nothing for ACTION_IMAGE_CAPTURE.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera.app";
        Shadows.shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        add.getView().findViewById(R.id.edit_feed_image).performClick();
        confirm();
        Intent capture = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A photo file that is missing cannot be read: nothing is shown, and the camera can be used again.
        new File(home.photoPath).delete();
        // The result carries no data, so the image is read from home.photoPath; with that file
        // deleted, the image view stays empty.
        Shadows.shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertNull(((ImageView) add.getView().findViewById(R.id.feed_image)).getDrawable());
        add.getView().findViewById(R.id.edit_feed_image).performClick();
        confirm();
        capture = Shadows.shadowOf(home).getNextStartedActivity();
        // A 16×16 JPEG is written at photoPath before the result arrives, so reading the photo
        // succeeds this time.
        try (FileOutputStream out = new FileOutputStream(home.photoPath)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The phone is turned while the camera app is open.
        FeedAddFragment restored = recreated(FeedAddFragment.class);
        // The result reaches the new activity after recreation, yet the restored editor shows the
        // photo, so the pending photo's path outlives the rotation.
        Shadows.shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) restored.getView().findViewById(R.id.feed_image)).getDrawable());

        // Sending returns to the feed tab, where the post must appear with the author's name and a
        // visible image holder.
        restored.getView().findViewById(R.id.send_feed).performClick();
        FeedListFragment feed = tab(FeedListFragment.class);
        int position = awaitRow(feed, R.id.mainflow_list_view, text);
        ListView list = list(feed, R.id.mainflow_list_view);
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(Harness.texts(row).contains("Elif Şahin"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.feed_image_holder).getVisibility());
    }

    @Test
    public void deleteOwnPost() {
        signIn("5551000004");
        final String text = "Silinecek ileti " + System.nanoTime();
        write(text).getView().findViewById(R.id.send_feed).performClick();
        FeedDetailFragment detail = openPost(text);
        // No comments yet: the fitted list keeps a zero height and does not stretch.
        Harness.waitFor("the comments", () -> list(detail, R.id.comment_list).getAdapter() != null);
        assertEquals(0, list(detail, R.id.comment_list).getLayoutParams().height);
        // A long click on one's own post opens a deletion dialog, and confirming it leads back to
        // the feed tab.
        detail.getView().findViewById(R.id.clickable_feed).performLongClick();
        confirm();
        final FeedListFragment feed = tab(FeedListFragment.class);
        // A known post must still be listed while the deleted one is gone, so an empty or unloaded
        // list does not pass the wait.
        Harness.waitFor("the list without the post", () -> row(list(feed, R.id.mainflow_list_view), "Yeni kampanya görselleri hazır.") >= 0
                && row(list(feed, R.id.mainflow_list_view), text) < 0);
    }

    @Test
    public void updatesTabOpensTheBulletinAndLogsIt() {
        signIn("5551000004");
        UpdatesFragment updates = tab(UpdatesFragment.class);
        int position = awaitRow(updates, R.id.mainflow_list_view, "İK duyurusu");
        ListView list = list(updates, R.id.mainflow_list_view);
        // The description is trimmed, so whitespace around the bound text does not matter.
        assertEquals("Yeni yan haklar paketi yürürlükte.", ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mainflow_news_item_description)).getText().toString().trim());
        tapRow(list, position);
        // Opening a bulletin writes an event under the Answers tag, and it must be the first such
        // log in this test.
        assertEquals("Updates Activity {Update Details Viewed=İK duyurusu}", ShadowLog.getLogsForTag("Answers").get(0).msg);
        NewsDetailFragment detail = await(NewsDetailFragment.class);
        assertEquals("İK duyurusu", text(detail, R.id.news_detail_title_text));
        assertEquals("Yeni yan haklar paketi yürürlükte.", text(detail, R.id.news_detail_text).trim());
        assertEquals("15 Nisan 2024", text(detail, R.id.news_detail_date));
        // The recreated detail keeps the same bulletin.
        assertEquals("İK duyurusu", text(recreated(NewsDetailFragment.class), R.id.news_detail_title_text));
    }

    // ---- rules and error paths ----

    @Test
    public void bulletinByIdAndRefusals() {
        signIn("5551000004");
        // A null first argument and the id "3" make the detail load the bulletin by id; the wait
        // needs both its title and its date.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_container, NewsDetailFragment.newInstance(null, "3")).commit();
        final NewsDetailFragment byId = await(NewsDetailFragment.class);
        Harness.waitFor("the bulletin", () -> Harness.texts(byId.getView()).containsAll(asList("Eğitim takvimi", "1 Nisan 2024")));

        // An id the server does not know, "99" here, must end in an AlertDialog whose message is
        // the not-found text.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_container, NewsDetailFragment.newInstance(null, "99")).commit();
        Harness.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().equals("Bülten bulunamadı."));

        // Another's post offers no deletion; an empty post is refused and the editor stays open.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_container, HomeFragment.newInstance()).commit();
        // HomeFragment is put back first, because openPost looks for the feed tab inside it.
        FeedDetailFragment others = openPost("Yeni kampanya görselleri hazır.");
        // The latest dialog is saved so the long click on another's post can be shown to open
        // none: the latest stays the same object.
        Dialog last = ShadowDialog.getLatestDialog();
        others.getView().findViewById(R.id.clickable_feed).performLongClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        home.onBackPressed();
        write("").getView().findViewById(R.id.send_feed).performClick();
        // After 1.5 s of settling the editor must still be the shown fragment, so the empty send
        // did not leave the screen.
        Harness.settle(1500);
        assertTrue(shown() instanceof FeedAddFragment);
    }
}
