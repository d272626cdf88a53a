package cyriro.com.tr.audi.home.activity;

import org.junit.Test;
import host.AppTest;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cyriro.com.tr.audi.common.SessionManager;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends AppTest {


    @Test
    public void logsInWithTheSmsCodeAndOpensHome() {
        ActivityController<SecureHomeActivity> home = Harness.signIn("5551000001");
        assertNotNull(SessionManager.getInstance(home.get()).getToken());
        assertEquals(true, Harness.texts(home.get().findViewById(cyriro.com.tr.audiinttranet.R.id.menu_user_name)).contains("Ayşe Demir"));
    }
}
