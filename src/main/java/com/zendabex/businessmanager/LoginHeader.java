/*
 * Launch screen that decides where a user goes on start. onCreate registers the Parse
 * installation, creates a notification channel on Android O and later, and initializes OneSignal.
 * With a cached Parse user it tags OneSignal with the username, fetches the user's record and
 * routes by its "Role" column. With no user it shows the login and signup buttons. A failed lookup
 * shows a refresh control that relaunches this screen, and the back key sends the whole task to
 * the background.
 */
package com.zendabex.businessmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.onesignal.OneSignal;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class LoginHeader extends AppCompatActivity {

    Memory memory;

    ProgressBar progressBar;
    LinearLayout buttonLayout;
    LinearLayout refreshLayout;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of Back is taken over; held-key repeats fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Moves the task behind other apps instead of finishing this activity.
            moveTaskToBack(true);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void btnlogin(View view){

        Intent intent = new Intent(getApplicationContext(), shopkeeper_login.class);
        // The "setactive" extra tells shopkeeper_login which form to open; btnSignup passes
        // "Signup" instead.
        intent.putExtra("setactive", "Login");
        startActivity(intent);
    }
    public void btnSignup(View view){

        Intent intent = new Intent(getApplicationContext(), shopkeeper_login.class);
        intent.putExtra("setactive", "Signup");
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

         installation.saveInBackground();
        memory = new Memory();
        setContentView(R.layout.activity_login_header);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);
        buttonLayout = (LinearLayout)findViewById(R.id.buttonview);
        refreshLayout = (LinearLayout)findViewById(R.id.refresh);
        // Both layouts start hidden; the user check below decides which one, if any, becomes
        // visible.
        refreshLayout.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts a fresh instance of this activity, which repeats the whole start-up
                // check.
                Intent intent = new Intent(getApplicationContext(), LoginHeader.class);
                startActivity(intent);
            }
        });
        // From Android O on, notifications need a registered channel, so one is created here with
        // this id, high importance, lights and vibration.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "com.example.businessmanager";
            // The user-visible name of the channel.
            CharSequence name =                     "Business Manager";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.enableLights(true);

            mChannel.enableVibration(true);


            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Notifications that arrive while the app is open are shown as system notifications.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();
        OneSignal.setSubscription(true);
        if(ParseUser.getCurrentUser()!=null) {
            // Tags this device with the username; a "Company" tag is added after the record loads.
            OneSignal.sendTag("Username", ParseUser.getCurrentUser().getUsername());

        // Loads the current user's record to read its "Company", "Role" and "Permission" columns.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null) {
                    // Relies on the query returning at least one match; the first one is used.
                    ParseObject object = objects.get(0);
                    OneSignal.sendTag("Company", object.getString("Company"));
                    String role = object.getString("Role");

                    progressBar.setVisibility(View.INVISIBLE);
                    // Admin opens AdminChooser, Warehouse opens WarehouseChooser, and User opens
                    // Shopkeeper only when "Permission" is "Access"; any other role only hides the
                    // progress bar.
                    if (role.equals("Admin")) {
                        Intent intent = new Intent(getApplicationContext(), AdminChooser.class);
                        startActivity(intent);
                    } else if (role.equals("Warehouse")) {
                        Intent intent = new Intent(getApplicationContext(), WarehouseChooser.class);
                        startActivity(intent);
                    } else if(role.equals("User")){
                        String permission = object.getString("Permission");
                        if(permission.equals("Access")) {
                            Intent intent = new Intent(getApplicationContext(), Shopkeeper.class);
                            startActivity(intent);

                        }else{
                            // Shown indefinitely, so a User whose permission is not "Access" stays
                            // on this screen.
                            Snackbar.make(progressBar, "Server is under Maintenance", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Action", null).show();
                        }
                    }
                } else {
                    Snackbar.make(progressBar, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // Failure reveals the refresh control for a retry while the login buttons stay
                    // hidden.
                    refreshLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }else{
        progressBar.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        // With no cached user, logOut still runs as the login and signup buttons are shown.
        ParseUser.logOut();
    }
    }



}
