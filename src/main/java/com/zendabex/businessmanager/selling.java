/*
 * Activity that lists one warehouse's sales orders for the logged-in user's company, loaded from
 * the Parse "Order" class and filtered by Complete or Incomplete status. update() clears the
 * shared per-order lists, runs a background query, and its callback refills them in newest-first
 * order before zipping them into Model_Order rows for the adapter. Tapping a row looks up the
 * matching ParseObject by position and shows its products and total in an overlaid cart panel. The
 * back key first hides that panel and otherwise opens SellingWarehouse. onCreate must create every
 * list and view before its closing call to update().
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class selling extends AppCompatActivity {

    ListViewAdapter_Order orderAdapter;
    RecyclerView sellingList;
    LinearLayoutManager sellingLayoutManager;
    RecyclerView cartList;
    Adapter cartAdapter;
    /**
     * Parallel lists indexed by order position; the query callback appends exactly one entry per
     * order to each, so index i in every list describes the same order.
     */
    ArrayList<String> orderProductNames,orderQuantities,customerNames,customerPhones,customerAddresses,orderDates;
    ArrayList<String> pendingItems;
    ArrayList<String> orderPrices;
    String warehouse;
    LinearLayoutManager cartLayoutManager;
    LinearLayout cartLayout;
    List<String> productNames = new ArrayList<String>();
    List<Integer> subtotals = new ArrayList<Integer>(), quantities = new ArrayList<Integer>(), prices = new ArrayList<Integer>();
    ArrayList<Model> cartItems;
    /**
     * Chooses both the title and the Status filter used by update(); starts false, so incomplete
     * orders load first.
     */
    boolean showComplete;
    /**
     * Kept in the same order as orders so a clicked row position maps back to its ParseObject.
     */
    List<ParseObject> orderObjects = new ArrayList<ParseObject>();
    ArrayList<Model_Order> orders;
    ProgressBar progressBar;
    Memory memory;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.selling_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items just flip the filter and reload; each check runs independently before
        // the default handling.
        if(item.getItemId() == R.id.Complete)
        {
            showComplete = true;
            update();
        }
        if(item.getItemId() == R.id.Incomplete)
        {
            showComplete = false;
            update();
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back event of a press, and returns true so the default back
        // behaviour never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if(cartLayout.getVisibility()==View.VISIBLE)
            {
                cartLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                Intent intent = new Intent(getApplicationContext(),SellingWarehouse.class);
                startActivity(intent);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    public void update()
    {
        if(showComplete)
        {
            setTitle("Complete Order");
        }
        else
        {
            setTitle("Incomplete Order");

        }
        // Everything is reset before the query so a reload replaces the previous results instead
        // of appending to them.
        memory = new Memory();
        orderAdapter.orderP();
        progressBar.setVisibility(View.VISIBLE);
        orderProductNames.clear();
        orderQuantities.clear();
        customerNames.clear();
        orderPrices.clear();
        customerPhones.clear();
        customerAddresses.clear();
        orderDates.clear();
        pendingItems.clear();
        orders.clear();
        orderObjects.clear();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Order");
        // Orders are keyed by the username with spaces turned into underscores, so "Acme Store"
        // matches Company "Acme_Store".
        query.whereEqualTo("Company",  ParseUser.getCurrentUser().getUsername().replace(" ","_"));
        if(showComplete)
        {
            query.whereEqualTo("Status","Complete");

        }
        else
        {
            query.whereEqualTo("Status","Incomplete");

        }
        query.whereEqualTo("Warehouse", warehouse);
        // Newest orders come first, and that order fixes the index shared by all parallel lists.
        query.addDescendingOrder("createdAt");
        // The callback runs after the background query finishes; on any error it only hides the
        // spinner and shows a connection message, leaving the lists empty.
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Snackbar.make(sellingList, "Check your Internet Connection!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    if (e == null) {
                        for(ParseObject order : scoreList)
                        {
                            orderObjects.add(order);
                            // Product name, quantity and price are added as empty strings for each
                            // order, keeping every list the same length; the real product data is
                            // read later in showCart.
                            orderProductNames.add("");
                            orderQuantities.add("");
                            String nameFirst,nameFirstLetter;
                            // Both substring calls assume a non-empty Username; an empty one
                            // throws in substring(0,1).
                            nameFirst = order.getString("Username").substring(1);
                            nameFirstLetter = order.getString("Username").substring(0,1).toUpperCase();
                            customerNames.add(order.getString("Username"));
                            // Numbers with a leading "+" lose their three-character country prefix
                            if(order.getString("Phone").contains("+"))
                                customerPhones.add(order.getString("Phone").substring(3));
                            else if(order.getString("Phone").equals("")) {
                                // An empty phone is shown as the "Phone No." label rather than a
                                // blank field.
                                customerPhones.add("Phone No.");
                            }
                            else if(!order.getString("Phone").equals(""))
                            {
                                customerPhones.add(order.getString("Phone"));

                            }
                            customerAddresses.add(order.getString("Address"));
                            orderPrices.add("");
                            Date date = order.getCreatedAt();
                            // Formats as day-month-year and keeps the first six characters, which
                            // is the day, a hyphen and the month abbreviation when that
                            // abbreviation is three letters, dropping the year.
                            DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                            String strDate = dateFormat.format(date);
                            orderDates.add(strDate.substring(0,6));
                        }
                        // The rows are rebuilt from scratch each time so they mirror the freshly
                        // filled lists.
                        orders.clear();
                        // This relies on every list having the same length as orderProductNames.
                        for(int i = 0; orderProductNames.size()>i; i++)
                        {
                            Model_Order model_order = new Model_Order(customerNames.get(i),orderProductNames.get(i).toUpperCase(),orderQuantities.get(i),orderPrices.get(i),customerPhones.get(i),customerAddresses.get(i),orderDates.get(i));
                            orders.add(model_order);
                        }
                        // Setting the adapter again refreshes the list, and the listener is bound
                        // only after orderObjects is complete for this load.
                        sellingList.setAdapter(orderAdapter);
                        progressBar.setVisibility(View.INVISIBLE);
                        bindItemClickListener();
                        // The empty-list notice stays on screen until dismissed, because it uses
                        // an indefinite duration.
                        if(orders.size()==0)
                        {
                            Snackbar.make(sellingList, "Order List Empty!", Snackbar.LENGTH_INDEFINITE).setAction("Action", null).show();
                        }

                    }
                }
            }
        });
    }

    // Fills the cart list with the order's products and quantities plus a total row, then shows it
    private void showCart(ParseObject po) {
        productNames.clear();
        quantities.clear();
        prices.clear();
        subtotals.clear();
        // The fields are replaced with copies of the order's stored arrays, so the clears above
        // only empty the previous order's lists.
        productNames = new ArrayList<>(po.getList("ProductList"));
        quantities = new ArrayList<>(po.getList("QuantityList"));
        prices = new ArrayList<>(po.getList("PriceList"));
        cartItems = new ArrayList<>();
        // A new adapter is created for each order shown; the items it displays are added to
        // cartItems below.
        cartAdapter = new Adapter(selling.this,cartItems);
        cartItems.clear();
        int total = 0;
        // The loop runs over the product count, so QuantityList and PriceList need at least that
        // many entries; with quantities 2 and 3 at prices 10 and 5 the total is 20 + 15 = 35,
        // shown as "Rs.35".
        for (int i = 0; i< productNames.size(); i++)
        {
            Model model = new Model(productNames.get(i),quantities.get(i).toString());
            cartItems.add(model);
            total = total + quantities.get(i)*prices.get(i);
        }
        // The total is appended as a final row using the same two-field model as the product rows.
        Model model = new Model("Total","Rs."+total);
        cartItems.add(model);
        cartList.setAdapter(cartAdapter);
        cartLayout.setVisibility(View.VISIBLE);
    }

    private void bindItemClickListener() {
        orderAdapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(int position) {
                // Works because orderObjects and the adapter's rows are filled in the same query
                // order.
                showCart(orderObjects.get(position));
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selling);
        Intent intent = getIntent();
        // This warehouse value is the filter update() passes to the Warehouse query condition.
        warehouse = intent.getStringExtra("warehouse");

        orders = new ArrayList<Model_Order>();
        orderAdapter = new ListViewAdapter_Order(this,orders);
        sellingList = (RecyclerView)findViewById(R.id.sellinglist);
        cartLayout = (LinearLayout) findViewById(R.id.cart);
        // The cart starts hidden; the back key uses this visibility to decide between closing the
        // cart and leaving.
        cartLayout.setVisibility(View.INVISIBLE);
        cartList = (RecyclerView)findViewById(R.id.cartList);
        cartLayoutManager = new LinearLayoutManager(this);
        cartList.setLayoutManager(cartLayoutManager);
        orderProductNames = new ArrayList<String>();
        orderQuantities = new ArrayList<String>();
        customerNames = new ArrayList<String>();
        customerPhones = new ArrayList<String>();
        customerAddresses = new ArrayList<String>();
        orderPrices = new ArrayList<String>();
        pendingItems = new ArrayList<String>();
        orderDates = new ArrayList<String>();
        showComplete = false;
        sellingLayoutManager= new LinearLayoutManager(selling.this);
        sellingList.setLayoutManager(sellingLayoutManager);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);
        progressBar.setVisibility(View.VISIBLE);
        // Called last because update() clears and refills the lists and views created above.
        update();
    }
}
