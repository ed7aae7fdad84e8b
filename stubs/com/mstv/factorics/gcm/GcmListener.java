// Stand-in for the Factorics SDK's push listener, which no registry serves; the members this app
// implements.
package com.mstv.factorics.gcm;

import android.content.Intent;

public interface GcmListener {

    void onMessageReceived(Intent intent);

    boolean onFactoricsMessageReceived(Intent intent, String title, String message, String campaign);

    void onDeleteMessageReceived(Intent intent);

    void onSendErrorMessageReceived(Intent intent);

    void onGcmRegistrationIdReceived(String gcmRegistrationToken);
}
