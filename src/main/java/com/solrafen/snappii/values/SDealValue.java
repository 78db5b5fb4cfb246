/*
 * Holds one push deal. The deal's text is the SValue text value, and the image path and link are
 * kept beside it. SDealView reads all three when this value is the application's data.
 */
package com.solrafen.snappii.values;

/**
 * A deal sent by push: its text, image and link.
 */
public class SDealValue extends SValue {
    private static final long serialVersionUID = 1L;

    private String id;
    private String notificationImage;
    private String notificationURL;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The notification text is stored as the value's text, so getTextValue returns it.
     */
    public void setNotificationText(String notificationText) {
        setTextValue(notificationText);
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
    }

    public String getNotificationURL() {
        return notificationURL;
    }

    public void setNotificationURL(String notificationURL) {
        this.notificationURL = notificationURL;
    }
}
