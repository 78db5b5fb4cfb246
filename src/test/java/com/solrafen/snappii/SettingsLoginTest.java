/*
 * Tests the login form on the settings screen. openSettings taps the toolbar's Settings item,
 * stops the main activity and builds SettingsActivity from the intent that tap started. field
 * reads the form's inputs by position. Signing in with blank fields shows a toast and keeps the
 * guest user. A filled form stores the login and closes settings, and the main screen then
 * restarts itself.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.solrafen.snappii.application.UserCredentialsProvider;
import com.solrafen.snappii.ui.activities.SettingsActivity;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.CustomLoginSignupFormFragment;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsLoginTest extends AppTest {
    private static EditText field(Activity activity, int index) {
        // The inputs are children of the first child of the settingsFragment view: index 0 is the
        // login field and index 1 the password field.
        View form = activity.getFragmentManager().findFragmentByTag("settingsFragment").getView();
        return (EditText) ((ViewGroup) ((ViewGroup) form).getChildAt(0)).getChildAt(index);
    }

    // taps the toolbar menu's Settings item; the main screen goes to the background
    private ActivityController<SettingsActivity> openSettings(TabBottomAppActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.menu_settings).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // The main activity is paused and stopped, as when another screen covers it; callers bring
        // it back with restart().resume() before opening settings again.
        controller.pause().stop();
        // getNextStartedActivity gives the intent the menu tap started; if the tap started nothing
        // it is null.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        settle();
        return settings;
    }

    @Test
    public void settingsMenuShowsLoginFormAndSignsIn() {
        TabBottomAppActivity activity = start();
        ActivityController<SettingsActivity> settings = openSettings(activity);
        SettingsActivity screen = settings.get();
        assertTrue(screen.getFragmentManager().findFragmentByTag("settingsFragment") instanceof CustomLoginSignupFormFragment);
        assertEquals("Login", field(screen, 0).getHint());
        assertEquals("Password", field(screen, 1).getHint());
        // The password field must use the same typeface as the login field.
        assertEquals(field(screen, 0).getTypeface(), field(screen, 1).getTypeface());
        // Blank fields sign nobody in.
        click(screen.getWindow().getDecorView(), "Sign in");
        assertTrue(waitFor(() -> "Enter your login and password".equals(ShadowToast.getTextOfLatestToast())));
        // A fresh provider reads the stored user, so this checks saved state, not screen state.
        assertEquals("guest", new UserCredentialsProvider().getUserInfo().getUserType());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Settings is torn down and the main screen resumed, so the second openSettings starts
        // from the same state as the first.
        settings.pause().stop().destroy();
        controller.restart().resume();

        screen = openSettings(activity).get();
        field(screen, 0).setText("anna");
        field(screen, 1).setText("secret");
        click(screen.getWindow().getDecorView(), "Sign in");
        assertTrue(waitFor(screen::isFinishing));
        // The login is read back through a new provider, so the sign-in must have been stored.
        assertEquals("anna", new UserCredentialsProvider().getUserInfo().getLogin());
        // Back on the main screen, the app takes UserInfoChanged: the user type changed, so it reloads.
        controller.restart().resume();
        assertTrue(waitFor(activity::isFinishing));
        // The reload started another activity before finishing this one.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
