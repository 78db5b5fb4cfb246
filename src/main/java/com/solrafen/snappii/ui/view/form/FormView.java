/*
 * Wraps the column that LayoutBuilder makes for a form's controls in a ScrollView and records
 * every created SView in creation order. Each view is recorded here before the caller's listener
 * sees it. During the build, the form value fills in any control value that is missing. State
 * carries only the vertical scroll offset: getState saves it, and it is applied when a new
 * FormView is built with that state.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The views of a form's controls, scrolling; its State is the scroll position.
 */
public class FormView extends ScrollView {
    private final List<SView> views = new ArrayList<>();

    public FormView(Context context, List controls, SFormValue formValue, State state, LayoutBuilder.ViewCreatedListener listener) {
        super(context);
        // Stretches the content to at least the viewport height, so a short form still fills the
        // screen.
        setFillViewport(true);
        addView(SnappiiApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(controls, context, formValue, false,
                new SViewFactory(context, NewSnappiiRequestor.getSharedInstance()), sView -> {
                    views.add(sView);
                    // The listener is called without a null check, so callers must pass one.
                    listener.onViewCreated(sView);
                }));
        if (state != null) {
            // The scroll is posted so it runs after layout; before layout the content has no
            // height and the scroll would have nowhere to go.
            post(() -> scrollTo(0, state.scrollY));
        }
    }

    public List<SView> getViews() {
        return views;
    }

    public State getState() {
        State state = new State();
        state.scrollY = getScrollY();
        return state;
    }

    public static class State implements Serializable {
        private static final long serialVersionUID = 1L;

        int scrollY;
    }
}
