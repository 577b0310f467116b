/*
 * Fetches the current user's row again and reads its "Service" date. It compares that date with
 * the current time and writes one of two messages into the text view.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows the admin's service date: expired or valid till. Read only.
 */
public class Service extends AppCompatActivity {

    TextView serviceText;
    Memory memory;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(getApplicationContext(), AdminChooser.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        memory = new Memory();
        serviceText = (TextView)findViewById(R.id.service);

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Queried so the date reflects the server, not the cached user object.
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null) {
                    // The "Service" date on the user's own row.
                    Date date = objects.get(0).getDate("Service");
                    String strDate = new SimpleDateFormat("dd-MMM-yyyy").format(date);
                    // before() is strict, so a date equal to now, or any later date, counts as
                    // valid. For example, a date of yesterday shows "Service Expired on" plus that
                    // date.
                    if (date.before(Calendar.getInstance().getTime())) {
                        serviceText.setText("Service Expired on " + strDate);
                    } else {
                        serviceText.setText("Service valid till " + strDate);
                    }
                }
            }
        });
    }
}
