/*
 * Shared steps for the tests. It holds one lazily started IntranetServer whose addresses go into
 * system properties, and polling helpers that run Robolectric's main looper in real time while the
 * server answers on other threads. It also performs the user's actions on the login screen and
 * keeps a list of opened controllers that closeScreens destroys. signIn chains openLogin,
 * requestCode and enterCode, then builds SecureHomeActivity from the intent the login recorded and
 * registers it through open.
 */
package host;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cyriro.com.tr.audi.home.activity.NonSecureHomeActivity;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;
import stubserver.IntranetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test helper: the replacement server, started once as the app starts, and the user's steps.
 */
public final class Harness {

    /**
     * Null until the first call to server(); that method is synchronized, so two threads cannot
     * start two servers.
     */
    private static IntranetServer server;
    /**
     * Filled by open and emptied by closeScreens; screens built directly, like the one from
     * openLogin, are not in it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Harness() {
    }

    /** Starts the replacement server once and points the app's settings at it. */
    public static synchronized IntranetServer server() {
        if (server == null) {
            try {
                // Port 0 lets the server choose a free port; its addresses are then published
                // through the two properties below, only this once.
                server = IntranetServer.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("api.url", server.apiUrl());
            System.setProperty("chat.url", server.chatUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The condition is checked right after each idle, so one that already holds returns
        // without sleeping. fail throws an AssertionError, which is not an Exception, so it passes
        // through the catch below unwrapped, while checked exceptions from the condition are
        // wrapped.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    /** Runs the main looper for a while, for answers that change nothing visible. */
    public static void settle(long millis) {
        // Idles the looper about every 10 ms until the deadline; for example, settle(100) gives
        // roughly ten rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Recreates the screen, as a rotation does, and returns the restored fragment once it has a view. */
    public static <T extends Fragment> T recreated(ActivityController<? extends FragmentActivity> controller, final Class<T> type) {
        controller.recreate();
        final FragmentManager fragments = controller.get().getSupportFragmentManager();
        // The fragment is looked up with its class name as the tag, so this only finds fragments
        // added under that tag, and waits until the fragment's view exists.
        waitFor("the restored " + type.getSimpleName(), () -> fragments.findFragmentByTag(type.getName()) != null
                && fragments.findFragmentByTag(type.getName()).getView() != null);
        return type.cast(fragments.findFragmentByTag(type.getName()));
    }

    /** Whether Picasso has put a loaded picture (not the placeholder) into the image. */
    public static boolean loaded(ImageView image) {
        // Picasso batches its results on a delayed message: let the clock run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // No drawable, or a drawable of any other class such as a placeholder, gives false.
        return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Opens the launcher and waits until the login form shows. */
    public static NonSecureHomeActivity openLogin() {
        // setup() runs create, start and resume; the login form becomes visible only after the
        // launcher's own checks have run on the looper.
        final NonSecureHomeActivity login = Robolectric.buildActivity(NonSecureHomeActivity.class).setup().get();
        waitFor("the login form", new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE;
            }
        });
        return login;
    }

    /** Types the phone number and asks for the code; returns the code the SMS carries. */
    public static String requestCode(final NonSecureHomeActivity login, String phone) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_send_code).performClick();
        waitFor("the code field", new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.login_code).getVisibility() == View.VISIBLE;
            }
        });
        // The code comes from the server's record of the last SMS sent to the phone, not from the
        // screen.
        return server().lastSmsCode(phone);
    }

    /** Types the code and taps log in. */
    public static void enterCode(NonSecureHomeActivity login, String code) {
        ((EditText) login.findViewById(R.id.login_code)).setText(code);
        login.findViewById(R.id.login_check_code).performClick();
    }

    /** Logs in through the login screen and opens the home screen it starts. */
    public static ActivityController<SecureHomeActivity> signIn(String phone) {
        final NonSecureHomeActivity login = openLogin();
        // Clears start records left from earlier sign-ins, so the wait below sees only the start
        // caused by this login.
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
            // screens started before this login
        }
        enterCode(login, requestCode(login, phone));
        waitFor("the home screen to start", new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        // peek leaves the record in the list; the intent is passed to the new activity, so the
        // home screen gets the extras the login put in it.
        Intent next = Shadows.shadowOf(login).peekNextStartedActivity();
        assertEquals(SecureHomeActivity.class.getName(), next.getComponent().getClassName());
        return open(Robolectric.buildActivity(SecureHomeActivity.class, next).setup());
    }

    /** Keeps a started screen, to be closed after the test. */
    public static <T extends ActivityController<?>> T open(T controller) {
        opened.add(controller);
        return controller;
    }

    /** Closes the screens the test opened, so their hub connections log out. */
    public static void closeScreens() {
        for (ActivityController<?> controller : opened) {
            try {
                // Each controller is handled on its own, so one that throws does not stop the
                // others from being closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the test
            }
        }
        opened.clear();
        // Gives the callbacks of the closed screens, such as hub logouts, 100 ms on the looper.
        settle(100);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped together with its whole
     * subtree, even if its children are visible. A TextView with empty text contributes its hint
     * instead, so an empty field still shows as its prompt.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
