package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.Business;

import org.apache.commons.lang3.StringUtils;

/**
 * A business found by search; its text is the name and address.
 */
public class SBusinessValue extends SValue {
    private static final long serialVersionUID = 1L;

    public void setBusiness(Business business) {
        setTextValue(StringUtils.join(new String[]{business.getName(), business.getAddress(), business.getUrl()}, "\n"));
    }
}
