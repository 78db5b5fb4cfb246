/*
 * Carries out navigation transitions on an activity's single form area. Each Back or Forward
 * builds an argument Bundle and swaps in a fresh FormFragment under the tag "mainFragment", while
 * Save first lets the current form store its data and then runs the given callback. Forward
 * records the outgoing form's state into the item being left, and Back passes the target item's
 * stored state and any result to the new fragment. The activity is held weakly, and each step that
 * touches it does nothing once it is gone or finishing.
 */
package com.solrafen.snappii.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.solrafen.snappii.navigation.transaction.Back;
import com.solrafen.snappii.navigation.transaction.Forward;
import com.solrafen.snappii.navigation.transaction.Save;
import com.solrafen.snappii.navigation.transaction.Transition;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen_corp.construction_manager.R;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class AppDispatcher implements Dispatcher {
    private final WeakReference<Activity> activityRef;
        public AppDispatcher(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        /**
         * Notified in performChange just before the fragment transaction, once the activity is
         * known to be alive.
         */
        private TransactionCallback callback = null;
        /**
         * Builds arguments for returning from backItem, the popped form, to activeItem. When the
         * popped item was pushed for a result and saveToBundle is set, its form value goes under
         * "formResult" and its non-empty extras go under "returned_start_arguments" for the
         * revealed form to read.
         */
        private void back(NavigationStackItem backItem, NavigationStackItem activeItem, boolean saveToBundle) {
            //implementation of form navigation
            Direction navigationDirection = Direction.BACKWARD;
            String controlId = activeItem.formValue.getControlId();
            FormView.State mainSaveState = activeItem.formState;
            // Empty extras are treated as absent, so no empty start_arguments bundle is passed.
            Bundle start_arguments = activeItem.extras == null || activeItem.extras.isEmpty() ? null : activeItem.extras;
            Bundle bundle = createStartFragmentOptions(navigationDirection, controlId, backItem.action, activeItem.action, activeItem.formState, start_arguments);
            if (backItem.isForResult && saveToBundle) {
                bundle.putSerializable("formResult", backItem.formValue);
                if (backItem.extras != null && !backItem.extras.isEmpty()) {
                    bundle.putBundle("returned_start_arguments", backItem.extras);
                }
            }
            if (mainSaveState != null) {
                bundle.putSerializable("mainSaveState", mainSaveState);
            }
            performChange(navigationDirection, bundle);
        }

        private Bundle createStartFragmentOptions(Direction direction, String controlId, NavigationAction actionFrom, NavigationAction actionTo, FormView.State mainSaveState, Bundle start_arguments) {
            Bundle bundle = new Bundle();
            bundle.putString("controlId", controlId);
            bundle.putSerializable("action_from", actionFrom);
            bundle.putSerializable("action_to", actionTo);
            bundle.putSerializable("navigationDirection", direction);
            bundle.putSerializable("mainSaveState", mainSaveState);
            if (start_arguments != null) {
                bundle.putBundle("start_arguments", start_arguments);
            }
            return bundle;
        }

        /**
         * Before activeItem is shown, the current fragment's form state is saved into backItem, so
         * a later Back to that item can restore it through its formState. A null backItem, as
         * after a jump to a tab root, skips that save.
         */
        private void forward(NavigationStackItem backItem, NavigationStackItem activeItem) {
            if (backItem != null) {
                FormView.State mainSaveState = getState();
                backItem.setState(mainSaveState);
            }
            //implementation of form navigation
            Direction navigationDirection = Direction.FORWARD;
            String controlId = activeItem.formValue.getControlId();
            Bundle start_arguments = activeItem.extras == null || activeItem.extras.isEmpty() ? null : activeItem.extras;
            Bundle bundle = createStartFragmentOptions(navigationDirection, controlId, null, activeItem.action, activeItem.formState, start_arguments);
            bundle.putBoolean("onDetailListViewForm", activeItem.isOnListDetailViewForm);
            performChange(navigationDirection, bundle);
        }

        /**
         * Reads the state of the fragment tagged "mainFragment". A missing fragment fails inside
         * the try and, like any error there, yields null.
         */
        private FormView.State getState() {
            if (activityRef.get() == null) {
                return null;
            }
            Activity activity = activityRef.get();
            if (activity.isFinishing()) return null;
            FormView.State result = null;
            try {
                FormFragment fragment = (FormFragment) activity.getFragmentManager().findFragmentByTag("mainFragment");
                result = fragment.getFormState();
            } catch (Exception e) {
                Timber.e(e);
            }
            return result;
        }

        /**
         * The transaction is not added to the back stack, so the fragment manager keeps no history
         * and the caller's navigation stack is the only record of where Back leads.
         */
        private void performChange(Direction navigationDirection, Bundle bundle) {
            Fragment newState = new FormFragment();
            newState.setArguments(bundle);

            if (activityRef.get() == null) return;
            Activity activity = activityRef.get();
            if (activity.isFinishing()) return;
            if (callback != null) callback.onTransactionCompleted();
            try {
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                switch (navigationDirection) {
                    case FORWARD:
                    default:
                        // implementation of custom animations for form navigation
                        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                        break;
                }
                // The first transition adds the form fragment and each later one replaces it under
                // the same tag, so getState and backTo find the current form by that tag.
                if (fragmentManager.findFragmentByTag("mainFragment") == null) {
                    transaction.add(R.id.app_content, newState, "mainFragment");
                } else {
                    transaction.replace(R.id.app_content, newState, "mainFragment");
                }
                transaction.commit();
                // Applied at once: a fragment built later would read another tab's form
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        @Override
        public void dispatch(Transition transition) {
            // Save is tested after Back and Forward and is handed to backTo as the Executor to run
            // once the form is saved.
            if (transition instanceof Back) {
                Back back = (Back) transition;
                back(back.from, back.to, back.saveFormResultToBundle);
            } else if (transition instanceof Forward) {
                Forward forward = (Forward) transition;
                forward(forward.from, forward.to);
            } else if (transition instanceof Save) {
                Save backTo = (Save) transition;
                backTo(backTo);
            } else {
                Timber.e("Transition is wrong");
            }
        }

        /**
         * Asks the current form to save its data and then continue with executor. If the fragment
         * is missing or saving throws, the executor runs directly so the pending navigation still
         * happens. If the activity is gone or finishing, the executor is not run at all.
         */
        private void backTo(Executor executor) {
            if (activityRef.get() == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity.isFinishing()) return;
            try {
                FormFragment fragment = (FormFragment) activity.getFragmentManager().findFragmentByTag("mainFragment");
                fragment.saveFormData(executor);
            } catch (Exception e) {
                Timber.e(e);
                executor.execute();
            }
        }

        public void setCallback(TransactionCallback callback) {
            this.callback = callback;
        }
}
