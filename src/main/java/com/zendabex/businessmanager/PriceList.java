/*
 * Reads the company's product table: the class name is the Company string from the user's own row.
 * Each product row becomes a Model of name and price, sorted by name. The selling layout is reused
 * with its cart hidden, and taps do nothing.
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
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of the company's products and their prices.
 */
public class PriceList extends AppCompatActivity {

    RecyclerView priceList;
    Adapter adapter;
    ArrayList<Model> products;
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
        // Shares its layout with selling, so the cart strip must be hidden.
        setContentView(R.layout.activity_selling);
        memory = new Memory();

        products = new ArrayList<Model>();
        adapter = new Adapter(this, products);
        // Rows have no tap action; the adapter calls both listeners without a null check.
        adapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(int position) {
            }
        });
        adapter.setOnLongClick(new OnLongClick() {
            @Override
            public void Long(int position) {
            }
        });
        priceList = (RecyclerView) findViewById(R.id.sellinglist);
        priceList.setLayoutManager(new LinearLayoutManager(this));
        cartLayout = (LinearLayout) findViewById(R.id.cart);
        // Hidden because this screen only shows prices; nothing is added to a cart here.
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
                    // Each company keeps its products in a Parse class named after the company.
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(users.get(0).getString("Company"));
                    // The row whose Products value is "City" is skipped.
                    query.whereNotEqualTo("Products", "City");
                    // Ascending by product name, so the list shows alphabetically.
                    query.addAscendingOrder("Products");
                    // Parse returns at most 100 rows by default; this raises the cap so large
                    // catalogues are not cut off.
                    query.setLimit(10000);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e != null) {
                                Snackbar.make(priceList, "Check your Internet Connection!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                return;
                            }
                            for (ParseObject product : objects) {
                                // Rows named "null" are warehouse add-ons, left out as ProductName does.
                                if (product.getString("Products").matches("null")) {
                                    continue;
                                }
                                // The integer price becomes text for the adapter, for example 250
                                // becomes "250".
                                products.add(new Model(product.getString("Products"), product.getInt("Price") + ""));
                            }
                            priceList.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
    }
}
