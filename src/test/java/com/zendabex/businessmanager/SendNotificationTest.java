/*
 * Checks SendNotification: an empty message is refused with a snackbar, and a non-empty one ends
 * with a snackbar that holds OneSignal's JSON answer.
 */
package com.zendabex.businessmanager;

import org.junit.Test;

public class SendNotificationTest extends BackendTest {

    @Test
    public void emptyMessageRefusedAndSendShowsOneSignalAnswer() throws Exception {
        String company = company("north");
        user(company, "Admin", company, null);
        SendNotification screen = start(SendNotification.class);
        // Pressed before any text is typed, so the message is empty.
        screen.findViewById(R.id.send).performClick();
        waitForSnackbar(screen, "Enter Message");

        screen.messageInput.setText("Sale today");
        screen.findViewById(R.id.send).performClick();
        // Offline, OneSignal answers onFailure with a JSON error on its own thread.
        waitFor(() -> snackbar(screen) != null && snackbar(screen).contains("\"error\""));
    }
}
