/*
 * Keeps one stack of NavigationStackItem per tab, plus the id of the current tab. Push, pop,
 * tab-change and back-to-root calls first update the current tab's stack and then send a Forward,
 * Back or Save transition to the registered dispatcher, which renders it. Tabs must be added
 * before they are selected, and the bottom item of each stack is the tab's root form. Without a
 * dispatcher the stacks still change but nothing is shown. The exception is back-to-root, which
 * only changes the stack when the dispatcher runs its Save.
 */
package com.solrafen.snappii.navigation;

import android.os.Bundle;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.navigation.transaction.Back;
import com.solrafen.snappii.navigation.transaction.Forward;
import com.solrafen.snappii.navigation.transaction.Save;
import com.solrafen.snappii.navigation.transaction.Transition;
import com.solrafen.snappii.values.SFormValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FormManager {

    private String currentTab;
    /**
     * Keyed by tab id. Stacks are created empty by addTab and get a root item on their first
     * selection.
     */
    private Map<String, Stack<NavigationStackItem>> stacks = new HashMap<>();
    private Dispatcher dispatcher = null;

    private void back(NavigationStackItem backItem, NavigationStackItem activeItem, boolean saveToBundle) {
        dispatch(new Back(backItem, activeItem, saveToBundle));
    }

    private void dispatch(Transition transition) {
        if (dispatcher != null) {
            dispatcher.dispatch(transition);
        }
    }


    private void forward(NavigationStackItem backItem, NavigationStackItem activeItem) {
        dispatch(new Forward(backItem, activeItem));
    }

    /**
     * Stores a clone of the given form into the top item before popping it, so the popped item
     * carries the form's final values as the result. With a stack of A then B, popping form f sets
     * B's value to a clone of f, removes B and dispatches Back from B to A.
     */
    private void popFormAction(SFormValue form, boolean saveToBundle) {
        stacks.get(currentTab).peek().formValue = form.clone(form.getControlId());
        if (!stacks.containsKey(currentTab)) {
            return;
        }
        if (stacks.get(currentTab).size() > 1) {
            NavigationStackItem backItem = stacks.get(currentTab).pop();
            NavigationStackItem activeItem = stacks.get(currentTab).peek();
            back(backItem, activeItem, saveToBundle);
        } else {
            Timber.e("Empty stack = %s", currentTab);
        }
    }

    private void pushForm(SFormValue form, NavigationAction action, Bundle extras, boolean forResult, boolean isOnListDetailViewForm) {
        if (currentTab == null || !stacks.containsKey(currentTab)) {
            return;
        }
        NavigationStackItem activeItem = new NavigationStackItem(form, action, extras, forResult);
        activeItem.setIsOnDetailView(isOnListDetailViewForm);
        // The previous top, or null for an empty stack, becomes backItem so the dispatcher can
        // save the outgoing form's state into it.
        NavigationStackItem backItem = stacks.get(currentTab).size() > 0 ? stacks.get(currentTab).peek() : null;
        stacks.get(currentTab).push(activeItem);
        forward(backItem, activeItem);
    }

    public void addTab(Control  tabItemControl) {
        addTab(tabItemControl.getControlId());
    }

    public void addTab(String tabId) {
        if(!stacks.containsKey(tabId)) {
            stacks.put(tabId, new Stack<>());
        }
    }

    public void backToRootForm() {
        if (currentTab == null || !stacks.containsKey(currentTab) || stacks.get(currentTab).size() <= 1) {
            return;
        }
        // The stack is trimmed inside execute, which the dispatcher runs after the current form
        // has saved its data. The root is then shown with a null backItem, so no form state is
        // stored.
        dispatch(new Save() {
            @Override
            public void execute() {

                if (!stacks.containsKey(currentTab)) {
                    return;
                }
                while (stacks.get(currentTab).size() > 1) {
                    stacks.get(currentTab).pop();
                }
                NavigationStackItem activeItem = stacks.get(currentTab).peek();
                forward(null, activeItem);
            }
        });
    }

    public void changeTab(String tabId) {
        changeTab(tabId, new SFormValue(tabId));
    }

    /**
     * tabId must already have been added with addTab. The top item of the previous tab becomes
     * backItem, so its form state is saved for when the user returns. A tab with an empty stack
     * first gets a CHANGE_TAB root holding form.
     */
    public void changeTab(String tabId, SFormValue form) {
        NavigationStackItem backItem = currentTab != null && stacks.containsKey(currentTab) && stacks.get(currentTab).size() > 0 ? stacks.get(currentTab).peek() : null;
        currentTab = tabId;
        if (stacks.get(currentTab).size() == 0) {
            stacks.get(currentTab).push(new NavigationStackItem(form, NavigationAction.CHANGE_TAB, null, false));
        }
        NavigationStackItem activeItem = stacks.get(currentTab).peek();
        forward(backItem, activeItem);
    }

    public boolean containsTab(String tabId) {
        return stacks.containsKey(tabId);
    }

    /**
     * Selects a known tab and seeds its root without dispatching, so nothing is shown. Returns
     * false for null or unknown ids.
     */
    public boolean forceSetCurrentTab(String tabId) {
        if (tabId == null) {
            return false;
        }

        if (containsTab(tabId)) {
            currentTab = tabId;

            if (stacks.get(currentTab).size() == 0) {
                NavigationStackItem item = new NavigationStackItem(new SFormValue(tabId), NavigationAction.CHANGE_TAB, null, false);
                stacks.get(currentTab).push(item);
            }
            return true;
        }

        return false;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public int getCurrentTabSize() {
        if (currentTab != null && stacks.containsKey(currentTab)) {
            return stacks.get(currentTab).size();
        } else {
            return 0;
        }
    }

    /**
     * A known tab whose stack is still empty makes peek throw EmptyStackException.
     */
    public SFormValue getCurrentValue() {
        if (currentTab != null && stacks.containsKey(currentTab)) {
            return stacks.get(currentTab).peek().formValue;
        } else {
            return null;
        }
    }

    public boolean isFirstFormForTab(String tabItemId) {
        if (StringUtils.isBlank(tabItemId) || !stacks.containsKey(tabItemId)) {
            return false;
        }

        return stacks.get(tabItemId).size() == 1;
    }

    /**
     * Needs at least two items, so the root form is never popped.
     */
    public void popForm(SFormValue form, boolean saveToBundle) {
        if (currentTab == null || !stacks.containsKey(currentTab) || stacks.get(currentTab).size() <= 1) {
            return;
        }
        popFormAction(form, saveToBundle);
    }

    public void pushForm(SFormValue form) {
        pushForm(form, NavigationAction.DEFAULT);
    }

    public void pushForm(SFormValue form, NavigationAction actionTo) {
        pushForm(form, actionTo, null, false, false);
    }

    public void pushForm(SFormValue form, NavigationAction actionTo, Bundle arguments) {
        pushForm(form, actionTo, arguments, false, false);
    }

    public void pushForm(SFormValue form, NavigationAction actionTo, boolean isOnListDetailViewForm) {
        pushForm(form, actionTo, null, false, isOnListDetailViewForm);
    }

    public void pushFormForResult(SFormValue form, NavigationAction actionTo) {
        pushFormForResult(form, actionTo, null);
    }

    public void pushFormForResult(SFormValue form, NavigationAction actionTo, Bundle arguments) {
        pushForm(form, actionTo, arguments, true, false);
    }

    public void registerDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * currentTab is left as is. The guarded methods become no-ops until the tab is added again.
     */
    public void removeTab(String tabId) {
        stacks.remove(tabId);
    }

    public void resetTabs() {
        this.stacks.clear();
    }

    public void unregisterDispatcher() {
        this.dispatcher = null;
    }
}
