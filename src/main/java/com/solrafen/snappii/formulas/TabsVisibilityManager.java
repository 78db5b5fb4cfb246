/*
 * Decides tab visibility by evaluating each tab's formula against the current user's type and id,
 * using the same evaluator as control formulas.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.UserInfo;
import com.solrafen.snappii.config.controls.Control;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the tabs' visibility formulas over the user ("userType", "userId").
 */
public class TabsVisibilityManager {
    private final List tabs;

    public TabsVisibilityManager(List tabs) {
        this.tabs = tabs;
    }

    /**
     * Visibility by control id, for the tabs that have a formula.
     */
    public Map<String, Boolean> recalculateAll() {
        UserInfo user = SnappiiApplication.getInstance().getUserInfo();
        // One variable map serves every tab and is built once per call from the application's user
        // info.
        Map<String, Object> variables = new HashMap<>();
        variables.put("userType", user.getUserType());
        variables.put("userId", user.getID());
        Map<String, Boolean> result = new HashMap<>();
        for (Object item : tabs) {
            Control tab = (Control) item;
            if (StringUtils.isNotBlank(tab.getVisibilityFormula())) {
                // Only a Boolean true shows the tab. A failed evaluation (null) or any other
                // value, such as the text "true", gives false. Tabs without a formula get no
                // entry.
                result.put(tab.getControlId(), Boolean.TRUE.equals(ControlValueFormulasManager.evaluate(tab.getVisibilityFormula(), variables)));
            }
        }
        return result;
    }
}
