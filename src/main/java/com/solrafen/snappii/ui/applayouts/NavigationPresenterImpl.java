/*
 * Shared tab logic for navigation presenters. makeContent filters the configured tabs by formula
 * results or allowed user types, lets the subclass choose the tabs to show, registers their forms,
 * records the Deals tab, picks the active tab and posts a sticky ChangeTab event. After that, the
 * layout reports taps through changeTab. changeTab either stores the new tabIndex and posts
 * ChangeTab, or, for a tab that needs a subscription, reselects the previous tab without the
 * listener. tabIndex and dealTabData are the state shared between these paths.
 */
package com.solrafen.snappii.ui.applayouts;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.formulas.TabsVisibilityManager;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.utils.Utils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public abstract class NavigationPresenterImpl implements NavigationPresenter, OnTabChangeListener {
    private final NavigationLayout layout;
    private final SnappiiAppModule appModule;
    private int tabIndex = 0;
    private DealTabData dealTabData;

    public NavigationPresenterImpl(NavigationLayout layout, SnappiiAppModule appModule) {
        this.layout = layout;
        this.appModule = appModule;
    }

    private Iterable<Control> calculatingFormulas(List<Control> tabs, final String userType) {
        // Visibility calculated by formulas takes precedence over allowed user types
        final Map<String, Boolean> tabsToActive = new TabsVisibilityManager(tabs).recalculateAll();

        // Null entries are dropped and dividers are always kept. A tab with a formula result
        // follows that result; otherwise it is shown only if it has allowed user types that
        // include userType.
        return FluentIterable.from(tabs).filter(input -> {
            if (input == null) {
                return false;
            }

            if (input instanceof NavigationDivider) {
                return true;
            }

            String controlId = input.getControlId();
            if (tabsToActive.containsKey(controlId)) {
                return tabsToActive.get(controlId);
            } else {
                UserTypeSettings allowedUserTypes = input.getAllowedUserTypes();
                return allowedUserTypes != null && allowedUserTypes.isTypeAllowed(userType);
            }
        });
    }

    private int getCurrentTabIndex(List<SMenuItem> menuItems, final String currentTab) {
        final boolean tabIsNotEmpty = !StringUtils.isBlank(currentTab);
        // Example: with currentTab "b" and items [a, b], the result is 1, unless b needs a
        // subscription, in which case the match fails. A blank currentTab picks the first item
        // that needs no subscription.
        int currentTabIndex = Iterables.indexOf(menuItems, input -> {
            Control control = input.control;
            return tabIsNotEmpty ? currentTab.equals(control.getControlId()) && !Utils.needSubscription(control) : !Utils.needSubscription(control);
        });

        // If nothing matches, the first item becomes the active tab even if it needs a
        // subscription.
        if (currentTabIndex == -1) {
            currentTabIndex = 0;
        }

        return currentTabIndex;
    }

    /**
     * Highlights the tab with the listener detached, so the selection posts no tab change.
     */
    private void selectTabWithoutListener(int index) {
        layout.setTabListener(null);
        layout.setCurrentTab(index);
        layout.setTabListener(this);
    }

    @Override
    public boolean backButtonPressed() {
        return getLayout().backButtonPressed();
    }

    @Override
    public void changeTab(int tab, String controlId) {
        // A tab that needs a subscription stays closed, and the shown tab is selected again.
        if (Utils.askSubscriptionIfNeeded(appModule.getConfig().getControlById(controlId))) {
            // The reselection is posted, so it runs after the current tab callback returns.
            // tabIndex still holds the previously shown tab because it is updated only after this
            // check.
            layout.getView().post(() -> selectTabWithoutListener(tabIndex));
            return;
        }
        tabIndex = tab;
        // The event is sticky, so subscribers that register later still receive the latest tab
        // change.
        EventBus.getDefault().postSticky(new BusMessages.ChangeTab(controlId));
    }

    protected SnappiiAppModule getAppModule() {
        return appModule;
    }

    abstract List<SMenuItem> getAvailableTabs(Config config, Iterable<Control> tabsActivation);

    @Override
    public int getCurrentTabIndex() {
        return tabIndex;
    }

    protected NavigationLayout getLayout() {
        return layout;
    }

    protected void makeContent(FormManager formManager, AppCompatActivity activity, String currentTab, Intent intent) {
        // Clearing first means that rebuilding does not duplicate tabs.
        layout.clear();

        String userType = appModule.getUserCredentialsProvider().getUserInfo().getUserType();

        Config config = appModule.getConfig();
        List<Control> tabs = config.getTabs();

        Iterable<Control> tabsActivation = calculatingFormulas(tabs, userType);
        List<SMenuItem> menuTabs = getAvailableTabs(config, tabsActivation);
        for (SMenuItem menuTab : menuTabs) {
            Control control = menuTab.control;
            // Forms are added only for tabs the form manager does not hold yet, so a repeat call
            // keeps the existing forms.
            if (!formManager.containsTab(control.getControlId())) {
                formManager.addTab(control);
            }
        }

        // Looks through all configured tabs, not only the visible ones. If the Deals tab is not in
        // menuTabs, its index is -1.
        for (Control control : tabs) {
            // Only the first Deals control is recorded. Every tab must have a non-null control
            // type config, or this call throws.
            if (control.getControlTypeConfig().equals("Deals")) {
                dealTabData = new DealTabData();
                dealTabData.tabControlId = control.getControlId();
                // The match compares control identity, not equals.
                dealTabData.tabIndex = Iterables.indexOf(menuTabs, input -> input.control == control);
                break;
            }
        }

        // Get active tab and send tab changed event
        tabIndex = getCurrentTabIndex(menuTabs, currentTab);

        // Returns before any tab or listener is set, so no tab events follow; tabIndex has already
        // fallen back to 0.
        if (menuTabs.isEmpty()) {
            String message = Utils.getLocalString("noAccessTabLabel");
            float fontSize = ((SnappiiContext) activity).getSnappiiResources().getFontSize(config.getInitTextSize());
            getLayout().showEmptyMessage(message , fontSize);
            return;
        }

        layout.addTabs(menuTabs);
        layout.setCurrentTab(tabIndex);
        // The listener is set after the initial selection, so if no listener was set before, that
        // selection does not call changeTab; the event below is sent instead.
        layout.setTabListener(this);

        // sends selected tab if no tab was requested or another tab was selected
        boolean needSendTabSelectionEvent = StringUtils.isBlank(currentTab);
        // Example: with currentTab "x" missing from [a, b], the index falls back to 0 and "a"
        // differs from "x", so ChangeTab("a") is posted. With currentTab "b" found, no event is
        // sent.
        Control activeControl = menuTabs.get(tabIndex).control;
        String tabId = activeControl.getControlId();
        boolean notSelectedProgrammatically = !tabId.equals(currentTab);
        if (needSendTabSelectionEvent || notSelectedProgrammatically) {
            BusMessages.ChangeTab tab = new BusMessages.ChangeTab(tabId);
            EventBus.getDefault().postSticky(tab);
        }
    }

    @Override
    public boolean optionsItemSelected(MenuItem item) {
        return getLayout().optionsItemSelected(item);
    }

    public void selectDealsTab() {
        // Does nothing unless makeContent has found a Deals tab among the shown tabs.
        if (dealTabData != null && dealTabData.tabIndex >= 0) {
            // Only changeTab below posts the change.
            selectTabWithoutListener(dealTabData.tabIndex);
            // changeTab can still refuse a tab that needs a subscription and reselect the previous
            // tab.
            changeTab(dealTabData.tabIndex, dealTabData.tabControlId);
        }
    }

    /**
     * A menu entry wrapping a control. The single-argument constructor uses group 0. equals and
     * hashCode both use groupId and control, so they stay consistent.
     */
    static class SMenuItem {
        int groupId;
        Control control;

        public SMenuItem(int groupId, Control control) {
            this.groupId = groupId;
            this.control = control;
        }

        public SMenuItem(Control control) {
            this.groupId = 0;
            this.control = control;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SMenuItem)) return false;

            SMenuItem smenuItem = (SMenuItem) o;

            if (groupId != smenuItem.groupId) return false;
            return control != null ? control.equals(smenuItem.control) : smenuItem.control == null;

        }

        @Override
        public int hashCode() {
            int result = groupId;
            result = 31 * result + (control != null ? control.hashCode() : 0);
            return result;
        }
    }
}
