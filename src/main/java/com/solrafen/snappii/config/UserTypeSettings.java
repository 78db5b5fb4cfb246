package com.solrafen.snappii.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The user types a control is shown to; "all" allows every type.
 */
public class UserTypeSettings {
    private List<String> types = new ArrayList<>();

    public boolean isTypeAllowed(String userType) {
        return types.contains("all") || types.contains(userType);
    }
}
