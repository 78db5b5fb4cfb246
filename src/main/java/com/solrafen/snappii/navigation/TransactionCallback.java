/*
 * Called once a navigation transaction has completed.
 */
package com.solrafen.snappii.navigation;

public interface TransactionCallback {
    void onTransactionCompleted();
}
