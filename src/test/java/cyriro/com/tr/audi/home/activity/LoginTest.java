/*
 * Tests the launcher and login screen against the replacement server. The tests cover a successful
 * SMS-code login; a stored token that is saved encrypted and skips the login; a token unknown to
 * the server; a wrong code; an unknown phone number; and a forced update that leads to the update
 * screen and its link. startLauncher clears earlier start records and waits for the launcher's
 * next screen. waitForMessage polls until the latest dialog shows an exact message and then
 * dismisses it.
 */
package cyriro.com.tr.audi.home.activity;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import host.AppTest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.content.response.SystemInfoResponse;
import app.util.GsonFactory;
import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.common.activity.ForceUpdateActivity;
import cyriro.com.tr.audiinttranet.R;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {


    @Test
    public void logsInWithTheSmsCodeAndOpensHome() {
        ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        assertNotNull(SessionManager.getInstance(home.get()).getToken());
        assertTrue(Harness.texts(home.get().findViewById(R.id.menu_user_name)).contains("Ayşe Demir"));
    }

    @Test
    public void aStoredTokenIsKeptEncryptedAndOpensHomeWithoutLogin() {
        // Signing in and closing the screens leaves the token stored with no activity open.
        Harness.signIn("5551000002");
        Harness.closeScreens();
        String token = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        // The raw preference value must not contain the plain token, which shows that the session
        // stores it in another form.
        String stored = PreferenceManager.getDefaultSharedPreferences(sessionContext()).getString("tokenKey", null);
        assertNotNull(stored);
        assertFalse(stored.contains(token));

        final NonSecureHomeActivity launcher = startLauncher();
        assertEquals(SecureHomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // With a known stored token the launcher goes straight to the home screen and never shows
        // the login form.
        assertEquals(View.GONE, launcher.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void aTokenTheServerDoesNotKnowShowsTheLogin() {
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveToken("unknown-token");
        NonSecureHomeActivity login = Harness.openLogin();
        // A refused token changes nothing visible, so the test runs the looper for a fixed time
        // instead of waiting for a condition.
        Harness.settle(200);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        NonSecureHomeActivity login = Harness.openLogin();
        String code = Harness.requestCode(login, "5551000003");
        // Chooses a code that differs from the real one: "111111" when the real code is "000000",
        // and "000000" otherwise.
        Harness.enterCode(login, code.equals("000000") ? "111111" : "000000");
        waitForMessage("Doğrulama kodu hatalı.");

        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SessionManager.getInstance(login).getToken());
    }

    @Test
    public void anUnknownPhoneNumberGetsNoCode() {
        NonSecureHomeActivity login = Harness.openLogin();
        ((EditText) login.findViewById(R.id.login_phone)).setText("5559999999");
        login.findViewById(R.id.login_send_code).performClick();
        waitForMessage("Bu telefon numarasıyla kayıtlı bir kullanıcı bulunamadı.");
        assertEquals(View.GONE, login.findViewById(R.id.login_code).getVisibility());
        // A null code means the server sent no SMS to that number.
        assertNull(Harness.server().lastSmsCode("5559999999"));
    }

    @Test
    public void aForcedUpdateOpensTheUpdateScreenWhoseButtonOpensTheAddress() {
        // The server-side switch is turned off in finally, so a failing check cannot leave the
        // forced update on for later tests.
        Harness.server().setForceUpdate(true, "Lütfen yeni sürümü yükleyin.", "https://example.com/intranet.apk");
        Intent next;
        try {
            NonSecureHomeActivity launcher = startLauncher();
            next = shadowOf(launcher).getNextStartedActivity();
            assertTrue(launcher.isFinishing());
        } finally {
            Harness.server().setForceUpdate(false, null, null);
        }
        assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds the SystemInfoResponse as JSON, which is parsed with the app's own Gson
        // setup.
        assertTrue(GsonFactory.createGson().fromJson(next.getStringExtra("forceUpdateResponse"), SystemInfoResponse.class).isForce());

        // Registered through Harness.open so the update screen is destroyed after the test.
        ForceUpdateActivity update = Harness.open(Robolectric.buildActivity(ForceUpdateActivity.class, next).setup()).get();
        assertEquals("Lütfen yeni sürümü yükleyin.", ((TextView) update.findViewById(R.id.force_update_text)).getText().toString());
        update.findViewById(R.id.force_update_button).performClick();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/intranet.apk", view.getDataString());
    }

    /** Opens the launcher and waits until it starts the next screen. */
    private static NonSecureHomeActivity startLauncher() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the screens started before
        }
        final NonSecureHomeActivity launcher = Harness.open(Robolectric.buildActivity(NonSecureHomeActivity.class).setup()).get();
        Harness.waitFor("the next screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(launcher).peekNextStartedActivity() != null;
            }
        });
        return launcher;
    }

    /** The context the session keeps its preferences in (the first application of this test run). */
    private static Context sessionContext() {
        try {
            Field context = SessionManager.class.getDeclaredField("context");
            context.setAccessible(true);
            return (Context) context.get(SessionManager.getInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Polls until the latest dialog is showing with exactly this message; no dialog, a hidden
     * dialog or a missing message view counts as not yet. It then dismisses the dialog so a later
     * wait cannot match it.
     */
    private static void waitForMessage(final String message) {
        Harness.waitFor("the message " + message, new Callable<Boolean>() {
            public Boolean call() {
                if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
                    return false;
                }
                TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
                return text != null && message.equals(text.getText().toString());
            }
        });
        ShadowDialog.getLatestDialog().dismiss();
    }
}
