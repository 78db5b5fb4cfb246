/*
 * Base class of the config's controls, filled by Gson from JSON. Its fields are the ones shared by
 * all control types, and controls holds the nested children that Config.load indexes by id. Fields
 * with no initializer stay null when the JSON omits them, while controlTypeConfig defaults to an
 * empty string and controls to an empty list.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.UserTypeSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One control of the config. The config's "type" field names the subclass.
 */
public class Control {
    private String controlId;
    private String name;
    private String imageUrl;
    private String customFontName;
    private String controlTypeConfig = "";
    private UserTypeSettings allowedUserTypes;
    private String tableInputId;
    private String formula;
    private String visibilityFormula;
    private String defaultValue;
    private boolean subscriptionRequired;
    /**
     * Subclasses may override getControls to return a different list, and Config.load then walks
     * that list instead.
     */
    private List<Control> controls = new ArrayList<>();

    public String getControlId() {
        return controlId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCustomFontName() {
        return customFontName;
    }

    public String getControlTypeConfig() {
        return controlTypeConfig;
    }

    public UserTypeSettings getAllowedUserTypes() {
        return allowedUserTypes;
    }

    public String getTableInputId() {
        return tableInputId;
    }

    public String getFormula() {
        return formula;
    }

    public String getVisibilityFormula() {
        return visibilityFormula;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isSubscriptionRequired() {
        return subscriptionRequired;
    }

    public List<Control> getControls() {
        return controls;
    }
}
