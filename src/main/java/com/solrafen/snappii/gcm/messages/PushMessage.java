/*
 * A processor for one kind of push, given its data map.
 */
package com.solrafen.snappii.gcm.messages;

import android.content.Context;

import java.util.Map;

public interface PushMessage {
    void process(Context context, Map data);
}
