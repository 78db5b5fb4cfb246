/*
 * Builds a FormView over the form manager's current value. controlsOf picks the controls; each
 * view reports button clicks to this fragment and reports edits to a formula manager that
 * recalculates dependent controls. Before the views are built, a row returned from a child form is
 * merged into its table. After they are built, empty tables with a data source are loaded in the
 * background. The host's calls (getFormState, goBack, notify…) use formView, so they need
 * onCreateView first.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.applayouts.STableInputItemsRecyclingAdapter;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the form on top of the current tab (FormManager.getCurrentValue()) for the arguments
 * AppDispatcher writes.
 */
public class FormFragment extends Fragment implements SButtonListener {
    /**
     * Holds the table loads. Clearing it in onDestroyView stops late results from reaching views
     * that are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private FormView formView;
    /**
     * The form manager's current value, used as is. Views, returned rows and loaded tables all
     * write into it.
     */
    private SFormValue formValue;
    /**
     * Compared against the submitted form's id in notifySubmitSuccessfullyFinished.
     */
    private String controlId;

    /**
     * A form with values of other controls (an opened item) shows those; a form control shows its
     * children; any other control shows itself.
     */
    private static List<Control> controlsOf(Control control, SFormValue formValue, Config config) {
        // A MoreTabControl skips this branch even when it has children. For example, children [A,
        // B] give [A, B]. A childless control whose values belong to X and Y gives [X, Y], and
        // with none it gives just the control itself.
        if (!control.getControls().isEmpty() && !(control instanceof MoreTabControl)) {
            return control.getControls();
        }
        List<Control> controls = new ArrayList<>();
        for (SValue value : formValue.getValues()) {
            // Values whose control id is not in the config are skipped.
            Control valueControl = config.getControlById(value.getControlId());
            if (valueControl != null) {
                controls.add(valueControl);
            }
        }
        return controls.isEmpty() ? Collections.singletonList(control) : controls;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        controlId = args.getString("controlId");
        formValue = SnappiiApplication.getFormManager().getCurrentValue();
        // Set only when returning from a child form that was opened for a result.
        SFormValue result = (SFormValue) args.getSerializable("formResult");
        if (result != null) {
            // Written before the views are built, so the tables show the returned row at once.
            writeResult(result, args.getBundle("returned_start_arguments"));
        }
        Config config = SnappiiApplication.getConfig();
        List<Control> controls = controlsOf(config.getControlById(controlId), formValue, config);
        // Formula controls follow what is typed, as in the table rows.
        ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(controls, formValue);
        // update below reads the formView field when it is called, not when it is created, so it
        // sees the view built further down.
        formulasManager.setEnabled(true);
        formulasManager.setValueRecalculatedListener(new STableInputItemsRecyclingAdapter.DetailControlsRecalculateListener(formValue, formulasManager) {
            @Override
            protected void update(String cellControl, SValue valueByControlId) {
                // Every view bound to the recalculated control gets the new value, since more than
                // one view can share an id.
                for (SView view : formView.getViews()) {
                    if (cellControl.equals(view.getControlId())) {
                        view.setValue(valueByControlId);
                    }
                }
            }
        });
        SViewListener typed = new SViewListener() {
            @Override
            public boolean wantReceive() {
                // Always accepts changes, so views such as FieldView forward every edit.
                return true;
            }

            @Override
            public void onValueChanged(SValue value) {
                formulasManager.recalculateDependentCalc(value);
            }
        };
        // Restores the saved state passed in the arguments. The callback makes clickable views
        // report to onSButtonClick and sends their edits to the formula manager.
        formView = new FormView(getActivity(), controls, formValue, (FormView.State) args.getSerializable("mainSaveState"), sView -> {
            if (sView instanceof SClickable) {
                ((SClickable) sView).setSButtonClickListener(this);
            }
            sView.setSViewListener(typed);
        });
        // The data source fills a table the form has no rows for yet.
        for (SView view : formView.getViews()) {
            // Only tables that have a data source and no rows are loaded, so rows from the form
            // value or from a child form are kept. The cast treats the control as a TableInput.
            if (view instanceof STableInputView && ((TableInput) config.getControlById(view.getControlId())).getDataSource() != null
                    && ((STableInputView) view).getValue().size() == 0) {
                refreshTable((STableInputView) view);
            }
        }
        return formView;
    }

    /**
     * A table row form's result lands in its table: at "position" when editing, else as a new row.
     */
    private void writeResult(SFormValue row, Bundle returnedArguments) {
        // A result without a table_id belongs to no table and is dropped.
        if (returnedArguments == null || returnedArguments.getString("table_id") == null) {
            return;
        }
        String tableId = returnedArguments.getString("table_id");
        SValue table = formValue.getValueByControlId(tableId);
        // If the form has no table value for this id yet, an empty one is added first.
        if (!(table instanceof STableInputValue)) {
            table = new STableInputValue(tableId);
            formValue.addControlValue(table);
        }
        STableInputValue tableValue = (STableInputValue) table;
        // A missing position reads as -1 and appends. For example, with 3 rows, position 1
        // replaces the second row, while 3 or -1 adds a fourth.
        int position = returnedArguments.getInt("position", -1);
        if (position >= 0 && position < tableValue.size()) {
            tableValue.getRows().set(position, row);
        } else {
            tableValue.add(row);
        }
    }

    private void refreshTable(STableInputView view) {
        // Refreshes on the IO scheduler. On error nothing changes and the table stays empty.
        disposables.add(Single.fromCallable(() -> new STableInputView.RefreshTask(view.getValue()).refresh(null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    // The loaded value goes into the form value as well as into the view.
                    formValue.addControlValue(value);
                    view.setValue(value);
                }, error -> { }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending loads are cancelled before the views are told they are destroyed.
        disposables.clear();
        for (SView view : formView.getViews()) {
            if (view instanceof ViewLifecycleListener) {
                ((ViewLifecycleListener) view).onDestroyView();
            }
        }
    }

    /**
     * The header of a table opens a new row form for result.
     */
    @Override
    public void onSButtonClick(SView view) {
        Bundle arguments = new Bundle();
        // Uses the same "table_id" key that writeResult reads back. No position is given, so the
        // returned row is appended.
        arguments.putString("table_id", view.getControlId());
        SnappiiApplication.getFormManager().pushFormForResult(new SFormValue(view.getControlId()), NavigationAction.DEFAULT, arguments);
    }

    public FormView.State getFormState() {
        return formView.getState();
    }

    /**
     * The views write into the form value as the user edits, so saving only has to go on.
     */
    public void saveFormData(Executor executor) {
        // The executor only has to run, because the views have already written their values.
        executor.execute();
    }

    /**
     * Pops this form, handing its value back; false at a tab's root form.
     */
    public boolean goBack() {
        FormManager formManager = SnappiiApplication.getFormManager();
        // With one form or none left in the tab, the caller handles back itself.
        if (formManager.getCurrentTabSize() <= 1) {
            return false;
        }
        // Passes this form's value along as the form is popped.
        formManager.popForm(formValue, true);
        return true;
    }

    public void notifyUnfinishedSubmissionsChanged() {
        for (SView view : formView.getViews()) {
            // Setting each view's own value again makes it refresh its display.
            view.setValue(view.getValue());
        }
    }

    public void notifySubmitSuccessfullyFinished(String formId) {
        // Only the form whose id matches the submitted one clears its views; other forms ignore
        // the notice.
        if (formId.equals(controlId)) {
            for (SView view : formView.getViews()) {
                if (view instanceof SCanBeCleared) {
                    ((SCanBeCleared) view).clear();
                }
            }
        }
    }
}
