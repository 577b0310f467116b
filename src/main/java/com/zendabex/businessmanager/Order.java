/*
 * Loads orders in two chained background queries. The first re-reads the current user's row to get
 * its Company. The second selects Order rows for this warehouse and company and turns each row
 * into a Model_Order for the adapter. The spinner stays visible until the second query fills the
 * list.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logged-in warehouse's orders, newest first. The add button opens createOrder.
 */
public class Order extends AppCompatActivity {

    RecyclerView orderList;
    ListViewAdapter_Order orderAdapter;
    ArrayList<Model_Order> orders;
    ProgressBar progressBar;
    FloatingActionButton addButton;
    Memory memory;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) goes to WarehouseChooser, and it is consumed.
        // Repeats from a held key and other keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(getApplicationContext(), WarehouseChooser.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        memory = new Memory();

        orders = new ArrayList<Model_Order>();
        orderAdapter = new ListViewAdapter_Order(this, orders);
        // Called on the adapter before any rows exist and before it is attached to the list.
        orderAdapter.orderP();
        // Rows have no tap action; the adapter calls its listener without a null check.
        orderAdapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(int position) {
            }
        });
        orderList = (RecyclerView) findViewById(R.id.orderlist);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new DoubleBounce());
        // Stays visible until the order query succeeds; if either query fails, it is never hidden.
        progressBar.setVisibility(View.VISIBLE);

        addButton = (FloatingActionButton) findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), createOrder.class));
            }
        });

        // The row is fetched from the server rather than taken from the cached user, and
        // users.get(0) supplies the Company filter below.
        ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
        userQuery.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        userQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                // If the user lookup fails, nothing is shown and the order query never runs.
                if (e == null) {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Order");
                    // A warehouse account's username is its warehouse key in Order rows.
                    query.whereEqualTo("Warehouse", ParseUser.getCurrentUser().getUsername());
                    query.whereEqualTo("Company", users.get(0).getString("Company"));
                    // Sorting by createdAt descending puts the newest order at position 0.
                    query.addDescendingOrder("createdAt");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e != null) {
                                Snackbar.make(orderList, "Check your Internet Connection!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                return;
                            }
                            for (ParseObject order : objects) {
                                // Same phone rules as selling: "+" numbers lose their country
                                // prefix, an empty one shows a placeholder.
                                String phone = order.getString("Phone");
                                // For example, "+44123" becomes "123". Any string containing "+"
                                // loses its first three characters, wherever the "+" is.
                                if (phone.contains("+"))
                                    phone = phone.substring(3);
                                else if (phone.equals(""))
                                    phone = "Phone No.";
                                // "dd-MMM" cut from "dd-MMM-yyyy", as selling does.
                                String date = new SimpleDateFormat("dd-MMM-yyyy").format(order.getCreatedAt()).substring(0, 6);
                                // productname, quantity and price stay empty because this list
                                // shows only the customer, phone, address and date.
                                orders.add(new Model_Order(order.getString("Username"), "", "", "", phone, order.getString("Address"), date));
                            }
                            // The adapter is attached only after every row has been added, so the
                            // list draws the full result at once.
                            orderList.setAdapter(orderAdapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            // An indefinite snackbar stays until it is dismissed, marking an empty
                            // result rather than a load still in progress.
                            if (orders.size() == 0) {
                                Snackbar.make(orderList, "Order List Empty!", Snackbar.LENGTH_INDEFINITE).setAction("Action", null).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
