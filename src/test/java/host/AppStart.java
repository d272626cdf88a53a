/*
 * Opens the login screen through Harness, then prints the replacement server's API address and,
 * one indented line each, every visible text or hint on that screen.
 */
package host;

import org.junit.Test;

import cyriro.com.tr.audi.home.activity.NonSecureHomeActivity;

/**
 * The start (README): the replacement server, then the manifest's launcher activity in
 * Robolectric, printing the texts of the first screen. Run only by name (-Dtest=AppStart).
 */
public class AppStart extends AppTest {


    @Test
    public void start() {
        NonSecureHomeActivity first = Harness.openLogin();
        System.out.println("Server: " + Harness.server().apiUrl());
        for (String text : Harness.texts(first.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
