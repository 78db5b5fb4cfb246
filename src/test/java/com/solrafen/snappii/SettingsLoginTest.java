package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solrafen.snappii.application.UserCredentialsProvider;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.navigation.SettingsDispatcher;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.CustomLoginSignupFormFragment;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SettingsLoginTest extends AppTest {
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static EditText field(TabBottomAppActivity activity, int index) {
        View form = activity.getFragmentManager().findFragmentByTag("settingsFragment").getView();
        return (EditText) ((ViewGroup) ((ViewGroup) form).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void settingsScreenShowsLoginFormAndSignsIn() {
        // The caller's part: a container, a form manager and the dispatcher.
        TabBottomAppActivity activity = start();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        ((ViewGroup) activity.findViewById(R.id.app_content)).addView(container);
        Fragment previous = new Fragment();
        activity.getFragmentManager().beginTransaction().add(container.getId(), previous, "settingsFragment").commitNow();
        FormManager formManager = new FormManager();
        formManager.registerDispatcher(new SettingsDispatcher(activity, container.getId()));
        formManager.addTab("settings");
        formManager.changeTab("settings");

        formManager.pushForm(new SFormValue("login"));
        settle();
        Fragment login = activity.getFragmentManager().findFragmentByTag("settingsFragment");
        assertTrue(login instanceof CustomLoginSignupFormFragment);
        assertEquals("Login", field(activity, 0).getHint());
        assertEquals("Password", field(activity, 1).getHint());
        // A form that is not a login form shows nothing new.
        formManager.pushForm(new SFormValue("nearby-item"));
        settle();
        assertSame(login, activity.getFragmentManager().findFragmentByTag("settingsFragment"));
        // Blank fields sign nobody in.
        tap(container, "Sign in");
        assertTrue(waitFor(() -> "Enter your login and password".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("guest", new UserCredentialsProvider().getUserInfo().getUserType());
        activity.onBackPressed();
        assertSame(previous, activity.getFragmentManager().findFragmentByTag("settingsFragment"));

        formManager.pushForm(new SFormValue("login"));
        settle();
        field(activity, 0).setText("anna");
        field(activity, 1).setText("secret");
        tap(container, "Sign in");
        // The app takes UserInfoChanged: the user type changed, so it reloads.
        assertTrue(waitFor(activity::isFinishing));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("anna", new UserCredentialsProvider().getUserInfo().getLogin());
    }
}
