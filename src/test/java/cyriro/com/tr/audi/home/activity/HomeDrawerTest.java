/*
 * Tests the secure home screen's navigation drawer. One test signs in, uploads a profile photo and
 * clears the stored dealer key, then opens the drawer fully and waits until the profile fetch
 * brings the key and the photo back. It opens the events screen, recreates the activity and checks
 * that the logo returns to the home tabs. The other test signs in as five users and compares each
 * rights-dependent menu item's visibility with an expected 0/1 flag.
 */
package cyriro.com.tr.audi.home.activity;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.util.Base64;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import app.account.fragments.EventListFragment;
import app.feed.ui.HomeFragment;
import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audiinttranet.R;
import host.AppTest;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeDrawerTest extends AppTest {

    /**
     * The order of these ids is the order of the 0/1 flags passed to check.
     */
    private static final int[] ITEMS = {R.id.menu_sales, R.id.menu_sales_total, R.id.menu_courses, R.id.menu_survey, R.id.menu_birthday};

    /** Gives the signed-in user a profile photo, as the profile screen's upload does. */
    public static void uploadPhoto(String token) throws Exception {
        // An 8×8 bitmap is enough for a valid JPEG; it is base64-encoded with NO_WRAP so the JSON
        // string has no line breaks, and the session token is sent as Authorization.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL(Harness.server().apiUrl() + "UserProfile/UploadUserImage").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"UserImageType\":1,\"ImageBytes\":\"" + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ResponseState\":1"));
    }

    private static Fragment shown(SecureHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    @Test
    public void drawerShowsTheUserFetchesTheProfileWhenFullyOpenAndLogoReturnsHome() throws Exception {
        ActivityController<SecureHomeActivity> controller = Harness.signIn("5551000005");
        final SecureHomeActivity home = controller.get();
        uploadPhoto(SessionManager.getInstance(home).getToken());
        assertTrue(Harness.texts(home.findViewById(R.id.menu_user_name)).contains("Elif Şahin"));
        // Clearing the dealer key lets the wait below see it come back as "5" once the fully
        // opened drawer has fetched the profile.
        SessionManager.getInstance(home).saveDealerKey(null);

        // The hamburger's animated opening needs drawing, which the host does not do: open it at once.
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        Harness.waitFor("the dealer key and the photo", new Callable<Boolean>() {
            public Boolean call() {
                return "5".equals(SessionManager.getInstance(home).getDealerKey())
                        && Harness.loaded((ImageView) home.findViewById(R.id.menu_profile_pic));
            }
        });

        // Recreated before the events' answer comes, the screen keeps the events and does not lay
        // the home tabs over them; the answer does not reach the destroyed screen.
        synchronized (Harness.server()) {
            // The click, the wait for the events fragment and the recreation all run while this
            // thread holds the server object's monitor.
            home.findViewById(R.id.menu_activities).performClick();
            Harness.waitFor("the events", new Callable<Boolean>() {
                public Boolean call() {
                    return shown(home) instanceof EventListFragment;
                }
            });
            controller.recreate();
        }
        final SecureHomeActivity restored = controller.get();
        // The fragment restored by the recreated activity must still be the events list.
        assertTrue(shown(restored) instanceof EventListFragment);
        // Runs the looper for 300 ms after the monitor is released, so answers that arrive late
        // are handled before the logo is tapped.
        Harness.settle(300);
        restored.findViewById(R.id.menu_logo).performClick();
        Harness.waitFor("the home tabs", new Callable<Boolean>() {
            public Boolean call() {
                return shown(restored) instanceof HomeFragment;
            }
        });
    }

    @Test
    public void menuItemsFollowTheRightsAndTheDealerType() {
        // sales, sales total, courses, survey, birthday
        check("5551000001", 0, 1, 1, 1, 0); // SAT, SSH, dealer "DOS"
        check("5551000002", 1, 0, 1, 1, 0); // SAT, dealer "Yetkili Bayi"
        check("5551000003", 0, 0, 0, 0, 1); // PAZ
        check("5551000005", 0, 0, 1, 1, 0); // SSH
        check("5551000004", 0, 0, 0, 0, 0); // none
    }

    /**
     * Signs in with the phone and asserts each ITEMS entry is VISIBLE exactly where its flag is 1;
     * for example, "5551000004" expects all five items hidden.
     */
    private void check(String phone, int... shown) {
        // Harness.signIn peeks the app-wide list of started screens: drop the earlier sign-in's.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Without a stored token the launcher shows the login form, which signIn waits for; the
        // previous call's token would otherwise still be stored.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).clearToken();
        ActivityController<SecureHomeActivity> controller = Harness.signIn(phone);
        for (int i = 0; i < ITEMS.length; i++)
            assertEquals(phone + " item " + i, shown[i] == 1, controller.get().findViewById(ITEMS[i]).getVisibility() == android.view.View.VISIBLE);
        // The screen is destroyed here because check runs several times within one test.
        controller.pause().stop().destroy();
    }
}
