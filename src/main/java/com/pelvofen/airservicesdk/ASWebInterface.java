/*
 * Callbacks that the web activity invokes when the page sends customer details, when a push
 * notification arrives, and when the page asks the host to act.
 */
package com.pelvofen.airservicesdk;

import android.os.Bundle;

import java.util.Map;

public interface ASWebInterface {
    //------
    // Customer Details
    //------

    void onCustomerUpdated(Map<Object, Object> customerDetails);

    //-----
    // Push
    //-----

    void notificationReceived(Bundle notificationData);

    //-----
    // Host Action
    //-----

    void onHostActionTriggered();
}
