/*
 * Builds a list of the shopkeepers in this warehouse from two chained queries. The first gets the
 * admin's Company; the second gets users with Role "User" in that company and warehouse. The
 * fetched users and the displayed rows share indexes, so a tapped position finds both. A tap calls
 * a Cloud function to change the permission and updates the row locally straight away.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.parse.FindCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the shopkeepers of this warehouse. A tap switches a shopkeeper's Permission between
 * "Access" and "Deny".
 */
public class Permission extends AppCompatActivity {

    RecyclerView userList;
    ListViewAdapter_Order userAdapter;
    ArrayList<Model_Order> models;
    /**
     * Filled in the same order as models, so shopkeepers.get(position) is the user shown at that
     * row.
     */
    List<ParseUser> shopkeepers;
    LinearLayout cartLayout;
    ProgressBar progressBar;
    Memory memory;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(getApplicationContext(), WarehouseChooser.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the selling layout, with its cart section hidden below.
        setContentView(R.layout.activity_selling);
        memory = new Memory();

        models = new ArrayList<Model_Order>();
        userAdapter = new ListViewAdapter_Order(this, models);
        userAdapter.permission();
        userAdapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(int position) {
                Model_Order row = models.get(position);
                // Toggle: "Access" becomes "Deny", and any other stored value, including "Deny",
                // becomes "Access".
                String permission = row.getPrice().equals("Access") ? "Deny" : "Access";
                HashMap<String, String> params = new HashMap<>();
                // The Cloud function receives the target user's objectId and the new permission
                // value.
                params.put("user", shopkeepers.get(position).getObjectId());
                params.put("permission", permission);
                // The SDK saves no user but the logged-in one: the backend's Cloud Code does it.
                ParseCloud.callFunctionInBackground("setPermission", params);
                // The row is replaced without waiting for the cloud call, so it shows the new
                // value even if the server rejects it. The name, phone (quantity) and address are
                // kept.
                models.set(position, new Model_Order(row.getName(), "", row.getQuantity(), permission, "", row.getAddress(), ""));
                userAdapter.notifyDataSetChanged();
            }
        });
        userList = (RecyclerView) findViewById(R.id.sellinglist);
        userList.setLayoutManager(new LinearLayoutManager(this));
        cartLayout = (LinearLayout) findViewById(R.id.cart);
        cartLayout.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new DoubleBounce());
        progressBar.setVisibility(View.VISIBLE);

        ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
        userQuery.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        userQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                if (e == null) {
                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    // New sign-ups get Role "User" and Warehouse set to a warehouse name, so this
                    // selects the shopkeepers registered under this warehouse account's username.
                    query.whereEqualTo("Role", "User");
                    query.whereEqualTo("Company", users.get(0).getString("Company"));
                    query.whereEqualTo("Warehouse", ParseUser.getCurrentUser().getUsername());
                    query.findInBackground(new FindCallback<ParseUser>() {
                        @Override
                        public void done(List<ParseUser> objects, ParseException e) {
                            if (e != null) {
                                Snackbar.make(userList, "Check your Internet Connection!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                return;
                            }
                            // Kept so the click handler can look up each user's objectId by row
                            // position.
                            shopkeepers = objects;
                            for (ParseUser user : objects) {
                                // quantity carries the phone and price carries the Permission
                                // value that the toggle reads.
                                models.add(new Model_Order(user.getUsername(), "", user.getString("Phone"), user.getString("Permission"), "", user.getString("Address"), ""));
                            }
                            userList.setAdapter(userAdapter);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }
}
