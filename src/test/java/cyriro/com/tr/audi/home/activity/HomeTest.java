/*
 * Tests the secure home screen after a sign-in through Harness. The tests cover the user's name,
 * the rights-dependent menu items and the tabs; the exit confirmation dialog with its two answers;
 * the two-second double-press rule for back and the up button; and a sign-in that must finish
 * while the chat hub accepts a connection but never answers. The helpers render item visibility as
 * a string and click a button of the latest dialog.
 */
package cyriro.com.tr.audi.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audiinttranet.R;
import host.AppTest;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    private static final int[] RIGHTS_ITEMS = {R.id.menu_sales, R.id.menu_sales_total, R.id.menu_courses, R.id.menu_survey, R.id.menu_birthday};

    @Test
    public void homeShowsTheStoredUserHisMenuAndTheTabs() {
        SecureHomeActivity home = Harness.signIn("5551000001").get();
        // Handles the main-thread work still queued after sign-in, so the name and the menu are
        // filled in before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ayşe Demir", Harness.texts(home.findViewById(R.id.menu_user_name)).get(0));
        // SAT and SSH at a "DOS" dealer: the total sales item, courses and survey; no birthdays.
        assertEquals("GONE VISIBLE VISIBLE VISIBLE GONE", shown(home));
        List<String> texts = Harness.texts(home.findViewById(R.id.homepage_tab_layout));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Haberler", "Akış", "Duyurular")));
    }

    @Test
    public void exitAsksAndYesEndsTheSessionWhileNoKeepsTheScreen() {
        SecureHomeActivity home = Harness.signIn("5551000002").get();
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        String token = session.getToken();
        // Consumes the start recorded during sign-in, so later reads see only what the exit dialog
        // starts.
        shadowOf(home).getNextStartedActivity();

        home.findViewById(R.id.exit).performClick();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // "No" must leave the same token in the session and start nothing.
        assertEquals(token, session.getToken());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.exit).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // "Yes" leaves an empty string as the token, not null.
        assertEquals("", session.getToken());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NonSecureHomeActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes the login screen the only one in its task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        SecureHomeActivity home = Harness.signIn("5551000004").get();
        home.onBackPressed();
        assertEquals("Çıkmak için tekrar geri tuşuna basın", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // Advancing the looper clock by 2.1 s puts the first press outside the two-second window,
        // so the next press counts as a first one again; the toast is reset so the check below
        // sees a new toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        // The up button (android.R.id.home) goes through the same rule as back.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("Çıkmak için tekrar geri tuşuna basın", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // A second press inside the window finishes the activity.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aChatHubThatDoesNotAnswerLeavesTheHomeScreenFree() throws Exception {
        // The hub's port takes the connection and never answers.
        try (ServerSocket hub = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port on loopback, and a backlog of 5 lets connections be queued;
            // nothing ever reads from them.
            System.setProperty("chat.url", "http://127.0.0.1:" + hub.getLocalPort() + "/signalr");
            long start = System.currentTimeMillis();
            SecureHomeActivity home = Harness.signIn("5551000001").get();
            // Sign-in must end within 10 s, which is less than the 15 s timeout of
            // Harness.waitFor.
            assertTrue(System.currentTimeMillis() - start < 10000);
            assertEquals("Ayşe Demir", Harness.texts(home.findViewById(R.id.menu_user_name)).get(0));
        } finally {
            // Points the chat address back at the replacement server's hub, so later tests are not
            // affected by this one.
            System.setProperty("chat.url", Harness.server().chatUrl());
        }
    }

    /**
     * Joins the visibility of the RIGHTS_ITEMS in order, e.g. "GONE VISIBLE VISIBLE VISIBLE GONE",
     * which makes a failed assertion print the whole row.
     */
    private static String shown(SecureHomeActivity home) {
        StringBuilder out = new StringBuilder();
        for (int id : RIGHTS_ITEMS) {
            out.append(out.length() > 0 ? " " : "").append(home.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
        }
        return out.toString();
    }

    /**
     * Asserts that the latest dialog is the showing exit confirmation, clicks the given button and
     * then idles the looper so the click's effects are done on return.
     */
    private static void clickLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Uygulamadan çıkış yapmak istediğinize emin misiniz?",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
