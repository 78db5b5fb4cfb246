/*
 * Wraps a numeric config version; toString prints it as, for example, "version 5" for 5.
 */
package com.solrafen.snappii.application.configloader;

public class ConfigVersion {
    private final long version;

    public ConfigVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "version " + version;
    }
}
