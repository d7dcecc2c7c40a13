/*
 * Checks where launch leads. The splash screen and the main screen each start either the login or
 * the main screen, depending on whether a session exists, and then finish themselves.
 */
package com.draralio.app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draralio.app.Activity.SplashScreen;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.auth.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ShellTest {

    @Test
    public void withoutASessionTheSplashOpensTheLogin() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals(LoginActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withASessionTheSplashOpensTheMainScreen() throws Exception {
        // logIn leaves a stored session before the splash is built, and that session is what sends
        // the splash to the main screen instead of the login.
        logIn(AMIRA, AMIRA_PASSWORD);

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals(MainActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theMainScreenWithoutASessionSendsToTheLogin() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }
}
