/*
 * Holds one form entry of a tab's navigation stack: the form value, the action that opened it,
 * optional start extras, whether a result is expected, and the form state saved when another form
 * was shown over it.
 */
package com.solrafen.snappii.navigation;

import android.os.Bundle;

import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;

public class NavigationStackItem implements Serializable{

    private static final long serialVersionUID = 2489382018347658L;
    public NavigationAction action;
    public Bundle extras;
    public FormView.State formState;
    public boolean isForResult;
    /**
     * False from the constructor; only setIsOnDetailView changes it.
     */
    public boolean isOnListDetailViewForm;
    public SFormValue formValue;
    public NavigationStackItem(SFormValue form, NavigationAction action, Bundle extras, boolean isForResult) {
        this.formValue = form;
        this.action = action;
        this.isForResult = isForResult;
        this.extras = extras;
        this.isOnListDetailViewForm = false;
    }

    public void setIsOnDetailView(boolean isOnListDetailView) {
        this.isOnListDetailViewForm = isOnListDetailView;
    }

    public void setState(FormView.State mainSaveState) {
        this.formState = mainSaveState;
    }

}
