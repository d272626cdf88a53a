/*
 * Tests the people screens of the signed-in home: the directory and its search, another user's
 * profile with dial, mail and message actions, the birthday list, and the user's own profile with
 * a phone edit and a photo upload. shown reads whatever fragment is in the home container and
 * waitShown waits for a given type there. rows lays out a RecyclerView or ListView and idles the
 * main looper so its children exist, and row waits for the child whose texts contain a name.
 * fetchProfile asks the test server directly with the session token, so saves are checked where
 * they land, and savePhone returns the old number so the test can restore it.
 */
package app.account.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.auth.CurrentUser;
import app.util.GsonFactory;
import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;
import host.AppTest;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The directory, another user's profile, today's birthdays and one's own profile with its edits.
 */
public class PeopleTest extends AppTest {

    /**
     * Reads the container's current fragment rather than a tag, so it reflects whatever screen is
     * on top after a push or a pop.
     */
    private static Fragment shown(SecureHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    private static <T extends Fragment> T waitShown(final SecureHomeActivity home, final Class<T> type) {
        // Holds only when the container has a fragment of the type and its view already exists;
        // the result is then cast to that type.
        Harness.waitFor(type.getSimpleName(), () -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    private static void waitText(final View view, final String text) {
        Harness.waitFor(text, () -> Harness.texts(view).contains(text));
    }

    /** The rows of a list (RecyclerView or ListView) after a layout pass. */
    private static List<View> rows(ViewGroup list) {
        // Layout creates the child views and idling the main looper runs posted adapter work
        // first; only laid-out children within the 1920-pixel height are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static View row(final ViewGroup list, final String name) {
        // A one-element array lets the lambda keep its find; when several rows match, the last one
        // wins.
        final View[] found = new View[1];
        Harness.waitFor("the row of " + name, () -> {
            for (View r : rows(list)) if (Harness.texts(r).contains(name)) found[0] = r;
            return found[0] != null;
        });
        return found[0];
    }

    private static List<String> profileTexts(Fragment f) {
        List<String> out = new ArrayList<>();
        // The six profile fields are read in a fixed order (name, title, company, phone, mobile
        // phone, email), so a whole profile compares as one list.
        for (int id : new int[]{R.id.user_name, R.id.user_title, R.id.company, R.id.phone, R.id.mobile_phone, R.id.email})
            out.addAll(Harness.texts(f.getView().findViewById(id)));
        return out;
    }

    @Test
    public void directoryOpensProfilesWithDialMailAndChat() {
        SecureHomeActivity home = Harness.signIn("5551000001").get();
        ShadowActivity shadow = Shadows.shadowOf(home);
        home.findViewById(R.id.menu_teammates).performClick();
        TeammatesFragment teammates = waitShown(home, TeammatesFragment.class);
        RecyclerView list = (RecyclerView) teammates.getView().findViewById(R.id.layout_directory_employee_recyclerview);
        // Waiting for a named row first makes sure the data has loaded before the row count is
        // checked.
        row(list, "Mehmet Kaya");
        assertEquals(4, rows(list).size());
        assertTrue(Harness.texts(list).containsAll(Arrays.asList("Mehmet Kaya", "Bayi Satış", "Showroom satış")));
        row(list, "Mehmet Kaya").performClick();

        final OtherProfileFragment profile = waitShown(home, OtherProfileFragment.class);
        waitText(profile.getView(), "Mehmet Kaya");
        assertEquals(Arrays.asList("Mehmet Kaya", "Satış Danışmanı", "Ankara Bayi", "1102", "5551000002", "mehmet.kaya@intranet.example"), profileTexts(profile));
        profile.getView().findViewById(R.id.mobile_phone).performClick();
        // The mobile number starts ACTION_DIAL with a tel: address, so the dialer opens without
        // placing a call.
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551000002", dial.getDataString());
        profile.getView().findViewById(R.id.phone).performClick();
        assertEquals("tel:1102", shadow.getNextStartedActivity().getDataString());
        profile.getView().findViewById(R.id.email).performClick();
        // Email goes through a chooser; the real mail intent is its EXTRA_INTENT, with the address
        // in EXTRA_EMAIL.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList("mehmet.kaya@intranet.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        profile.getView().findViewById(R.id.message_button).performClick();
        waitShown(home, ConversationFragment.class);
        // The message button must put the shown user's id into the static conversationUserId read
        // by the conversation screen.
        assertEquals(2, SecureHomeActivity.conversationUserId);

        home.onBackPressed();
        waitShown(home, OtherProfileFragment.class);
        home.onBackPressed();
        // Two back presses return to the directory, whose view is new, so the list is looked up
        // again.
        teammates = waitShown(home, TeammatesFragment.class);
        list = (RecyclerView) teammates.getView().findViewById(R.id.layout_directory_employee_recyclerview);
        row(list, "Zeynep Arslan");
        assertEquals(4, rows(list).size());
        ((SearchView) teammates.getView().findViewById(R.id.directory_search)).setQuery("zey", false);
        // A final copy of list, since the lambda below cannot capture the reassigned variable.
        final RecyclerView shownList = list;
        Harness.waitFor("one row", () -> rows(shownList).size() == 1);
        assertTrue(Harness.texts(list).contains("Zeynep Arslan"));
    }

    @Test
    public void birthdayListShowsTodaysBirthdaysAndOpensTheProfile() {
        ActivityController<SecureHomeActivity> controller = Harness.signIn("5551000003");
        SecureHomeActivity home = controller.get();
        home.findViewById(R.id.menu_birthday).performClick();
        BirthdayFragment birthdays = waitShown(home, BirthdayFragment.class);
        ListView list = (ListView) birthdays.getView().findViewById(R.id.catalog_list_view);
        View zeynep = row(list, "Zeynep Arslan");
        // performItemClick wants the adapter position: the child's index plus the first visible
        // position.
        list.performItemClick(zeynep, list.indexOfChild(zeynep) + list.getFirstVisiblePosition(), 0);
        OtherProfileFragment profile = waitShown(home, OtherProfileFragment.class);
        waitText(profile.getView(), "Zeynep Arslan");
        assertTrue(profileTexts(profile).contains("Pazarlama Uzmanı"));

        controller.recreate(); // rotation: the profile is made again through the no-argument constructor
        final SecureHomeActivity again = controller.get();
        // In the new activity the restored fragment is found by tag and must reload the same user.
        Harness.waitFor("the profile again", () -> {
            Fragment f = again.getSupportFragmentManager().findFragmentByTag(OtherProfileFragment.class.getName());
            return f.getView() != null && Harness.texts(f.getView()).contains("Zeynep Arslan");
        });
        again.getSupportFragmentManager().findFragmentByTag(OtherProfileFragment.class.getName()).getView().findViewById(R.id.message_button).performClick();
        // The restored profile must keep its user id, here 3, for the message button to use.
        assertEquals(3, SecureHomeActivity.conversationUserId);
    }

    @Test
    public void ownProfileSavesThePhoneAndUploadsACameraPhoto() throws Exception {
        ActivityController<SecureHomeActivity> controller = Harness.signIn("5551000004");
        final SecureHomeActivity home = controller.get();
        home.findViewById(R.id.toolbar_profilepic).performClick();
        ProfileFragment profile = waitShown(home, ProfileFragment.class);
        waitText(profile.getView(), "Can Öztürk");
        assertEquals(Arrays.asList("Can Öztürk", "Servis Teknisyeni", "Bursa Servis", "1104", "5551000004", "can.ozturk@intranet.example"), profileTexts(profile));

        String old = savePhone(home, profile, "1199");
        // The new number must reach the server.
        assertTrue(fetchProfile(home).contains("\"InternalPhoneNumber\":\"1199\""));
        // It must also reach the user JSON stored by SessionManager.
        CurrentUser stored = GsonFactory.createGson().fromJson(SessionManager.getInstance(home).getUser(), CurrentUser.class);
        assertEquals("1199", stored.getInternalPhoneNumber());
        // After the save the container again holds the ProfileFragment, which is passed back in to
        // restore the old number.
        savePhone(home, (ProfileFragment) shown(home), old);

        // The camera: the permission is granted and a camera app is there; it writes its shot to the file it was given.
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera app, so the app starts the capture intent.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Server snapshot taken before any photo, to tell later whether an upload happened.
        final String before = fetchProfile(home);
        shown(home).getView().findViewById(R.id.edit_button).performClick();
        View picture = waitShown(home, ProfileEditFragment.class).getView().findViewById(R.id.profile_pic);
        picture.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the gallery waits for the storage permission's answer
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // Answering the request with PERMISSION_GRANTED through onRequestPermissionsResult is what
        // lets the ACTION_PICK intent start.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, Shadows.shadowOf(home).getNextStartedActivity().getAction());
        picture.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent capture = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file at photoPath must exist and is removed here, as if the camera returned
        // RESULT_OK without writing anything.
        assertTrue(new java.io.File(home.photoPath).delete()); // the camera app kept no shot
        Shadows.shadowOf(home).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        Harness.settle(300);
        // With no file there is no upload, so the server profile stays as it was.
        assertEquals(before, fetchProfile(home));
        picture.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        capture = Shadows.shadowOf(home).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(home.photoPath)) {
            // An 8 by 8 JPEG written at photoPath stands for the camera's shot.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Harness.recreated(controller, ProfileEditFragment.class); // the phone is turned while the camera app is open
        final SecureHomeActivity again = controller.get();
        // The dialog on screen now is kept so the wait can tell when a new dialog appears.
        final android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        // The result goes to the recreated activity, so photoPath and the pending capture must
        // have survived recreation.
        Shadows.shadowOf(again).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        Harness.waitFor("the upload's confirmation", () -> ShadowDialog.getLatestDialog() != chooser);
        assertTrue(Harness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Bilgileriniz kaydedildi"));
        assertNotEquals(before, fetchProfile(home));
        // After the upload the server holds a photo address starting with http.
        assertTrue(fetchProfile(home).contains("\"PhotoUrl\":\"http"));
    }

    /** Edits the phone number from the profile screen and saves it; returns the number it had. */
    private static String savePhone(SecureHomeActivity home, ProfileFragment profile, String phone) {
        profile.getView().findViewById(R.id.edit_button).performClick();
        ProfileEditFragment edit = waitShown(home, ProfileEditFragment.class);
        final EditText input = (EditText) edit.getView().findViewById(R.id.profile_edit_input_cell_phone);
        // The field is filled asynchronously; reading it before it has text would return an empty
        // old number.
        Harness.waitFor("the phone", () -> input.getText().length() > 0);
        String old = input.getText().toString();
        input.setText(phone);
        edit.getView().findViewById(R.id.profile_edit_button_enter).performClick();
        // Saving returns to the profile screen, and the wait holds only once it shows the new
        // number.
        Harness.waitFor("the saved phone", () -> shown(home) instanceof ProfileFragment && shown(home).getView() != null
                && Harness.texts(shown(home).getView()).contains(phone));
        return old;
    }

    /** The profile as the server holds it, asked with the session's token. */
    private static String fetchProfile(SecureHomeActivity home) throws Exception {
        // The path is appended to the server's API address, and the Authorization header carries
        // the session token as is.
        HttpURLConnection c = (HttpURLConnection) new URL(Harness.server().apiUrl() + "UserProfile/GetUserProfile").openConnection();
        c.setRequestProperty("Authorization", SessionManager.getInstance(home).getToken());
        try (InputStream in = c.getInputStream()) {
            // readAllBytes needs Java 9 or later; the body is decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
