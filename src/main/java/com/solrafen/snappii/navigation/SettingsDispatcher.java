/*
 * Renders navigation on the settings screen. Only Forward transitions whose target control in the
 * app config is a LoginControl are shown, as a login/signup fragment placed into the given
 * container; every other transition is ignored.
 */
package com.solrafen.snappii.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.navigation.transaction.Forward;
import com.solrafen.snappii.navigation.transaction.Transition;
import com.solrafen.snappii.ui.fragments.CustomLoginSignupFormFragment;
import com.solrafen_corp.construction_manager.R;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SettingsDispatcher implements Dispatcher {

    private int containerId;
    private WeakReference<Activity> fragmentActivityRef;

    public SettingsDispatcher(Activity fragmentActivity, int containerId) {
        this.containerId = containerId;
        this.fragmentActivityRef = new WeakReference<>(fragmentActivity);
    }

    @Override
    public void dispatch(Transition transition) {
        if(!(transition instanceof Forward)) return;
        String controlId = ((Forward)transition).to.formValue.getControlId();
        Object control = SnappiiApplication.getConfig().getControlById(controlId);
        CustomLoginSignupFormFragment fragment = null;
        if (control instanceof LoginControl) {
            fragment = CustomLoginSignupFormFragment.create(controlId);
        } else {
            return;
        }
        if (fragmentActivityRef.get() == null){
            return;
        }
        if(fragmentActivityRef.get().isFinishing()) return;
        try {
        FragmentManager fm = fragmentActivityRef.get().getFragmentManager();
        Fragment oldFragment = fm.findFragmentByTag("settingsFragment");
        // The back stack entry is named after the class of the fragment being replaced, or of the
        // new one when the container is empty. Adding the entry lets the system Back button
        // restore the previous settings fragment.
        Class c = oldFragment != null ? oldFragment.getClass() : fragment.getClass();
        String fragmentName = c.getName();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
        transaction.addToBackStack(fragmentName);
        transaction.replace(containerId, fragment, "settingsFragment");
        transaction.commit();
        } catch (Exception e){
            // Errors from the fragment manager, such as committing after the activity's state was
            // saved, are only logged.
            Timber.e(e);
        }
    }


}
