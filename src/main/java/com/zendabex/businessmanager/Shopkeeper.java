package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * Shopkeeper home: opens the stock screen of the user's own warehouse.
 */
public class Shopkeeper extends AppCompatActivity {

    Memory memory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memory = new Memory();
        // Queried rather than read from the cached current user, so a warehouse changed in
        // EditForm is picked up.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null) {
                    Intent intent = new Intent(getApplicationContext(), ProductQuantity.class);
                    intent.putExtra("warehouse", objects.get(0).getString("Warehouse"));
                    startActivity(intent);
                }
            }
        });
    }
}
