/*
 * Builds a OneSignal notification as JSON: the typed text under the "en" contents key and one tag
 * filter for the admin's Company. OneSignal reports success or failure on its own thread, and each
 * callback shows a snackbar from the UI thread.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.onesignal.OneSignal;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a push with the typed message to every device tagged with the admin's Company.
 */
public class SendNotification extends AppCompatActivity {

    EditText messageInput;
    Memory memory;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(getApplicationContext(), AdminChooser.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Has the public void (View) shape that Android uses for onClick handlers named in XML; the
     * view is kept as the anchor for the snackbars.
     */
    public void btnSend(final View view) {
        String message = messageInput.getText().toString();
        // matches("") is true only for an empty string, so a message of spaces is still sent.
        if (message.matches("")) {
            Snackbar.make(view, "Enter Message", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return;
        }
        try {
            // Company is read from the cached current user, not re-queried.
            JSONObject filter = new JSONObject().put("field", "tag").put("key", "Company")
                    .put("relation", "=").put("value", ParseUser.getCurrentUser().getString("Company"));
            // contents maps language codes to text; only English is set.
            JSONObject notification = new JSONObject().put("contents", new JSONObject().put("en", message))
                    .put("filters", new JSONArray().put(filter));
            // OneSignal answers on a background thread.
            OneSignal.postNotification(notification, new OneSignal.PostNotificationResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Snackbar must be shown from the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(view, "Notification Sent", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    });
                }

                @Override
                public void onFailure(final JSONObject response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The raw failure response is shown as text.
                            Snackbar.make(view, response.toString(), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // If the JSON cannot be built, nothing is sent and the user gets no message.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notification);
        memory = new Memory();
        messageInput = (EditText)findViewById(R.id.message);
    }
}
