/*
 * Shows the stock of one warehouse for the current user's company and lets the user order a
 * product from it, or switch to a list of orders addressed to the user. The warehouse comes from
 * the "warehouse" Intent extra; onCreate looks up the user's Company and calls update(), which
 * finds the warehouse's City column in the "City" row and then reads each product's quantity from
 * that column. Tapping a product in stock mode fills the popup and fetches its unit price into
 * unitPrice, which the quantity watcher multiplies into the price text, and btnSub saves a
 * Transaction row. updatePro() lists Transaction rows instead, and stockMode records which list is
 * shown.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class ProductQuantity extends AppCompatActivity {

    RecyclerView stockList;
    /**
     * productNames and quantities are parallel lists: index i of each builds the Model at index i
     * of models.
     */
    ArrayList<String> productNames;
    ArrayList<String> quantities;
    TextView productText,priceText;
    EditText quantityInput;
    ArrayAdapter<String> listAdapter;
    /**
     * warehouseName is the Intent extra; selectedProduct and selectedStock hold the name and
     * quantity text of the last tapped row.
     */
    String warehouseName,selectedProduct,selectedStock;
    String searchQuery="";
    ProgressBar loadingBar;
    LinearLayout popupLayout;
    /**
     * unitPrice[0] holds the price of the last tapped product, written by the lookups in
     * ClickEvent and read by the quantity watcher; it is 0 until a lookup succeeds.
     */
    final int unitPrice[] = {0};
    /**
     * stockCount is the tapped row's quantity as an int; orderQuantity is the amount parsed in
     * btnSub.
     */
    int stockCount, orderQuantity;
    Adapter adapter;
    ArrayList<Model> models;
    /**
     * True while warehouse stock is shown and false while orders are shown; back presses and taps
     * act on it.
     */
    boolean stockMode;
    LinearLayoutManager layoutManager;

    String company = "";

    Memory memory;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup first; with it hidden, the stock list returns to WarehouseList and
        // the order list reloads the stock list.
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            if (popupLayout.getVisibility()==View.VISIBLE){
                popupLayout.setVisibility(View.INVISIBLE);
            }else if (stockMode){
                startActivity(new Intent(getApplicationContext(),WarehouseList.class));
            }else {
                update();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shopkeeper_menu,menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.Search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // As on the product screen, searchQuery is kept so update() can re-apply it once
                // the adapter is attached.
                if (TextUtils.isEmpty(s)) {
                    if (stockList.getAdapter() != null)
                        adapter.filter("");
                    searchQuery = "";
                }
                else {
                    if (stockList.getAdapter() != null)
                        adapter.filter(s);
                    searchQuery = s;
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.logOut_menu){
            ParseUser.logOut();
            startActivity(new Intent(getApplicationContext(), LoginHeader.class));
        }
        if (item.getItemId()==R.id.Profile_menu){
            startActivity(new Intent(getApplicationContext(), EditForm.class));
        }
        // orderPlace switches to the user's orders and stock back to warehouse stock; both build a
        // new adapter.
        if (item.getItemId()==R.id.orderPlace){
            updatePro();
        }
        if (item.getItemId()==R.id.stock){
            update();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves an order as a Transaction row from this warehouse to the current user, with Dispatch
     * and Receive both 0.
     */
    public void btnSub(final View view){
        // priceText reads "Rs 0" when quantity times unit price is zero, e.g. a quantity of 0 or a
        // price not yet fetched, and such an order is refused.
        if (priceText.getText().toString().equals("Rs 0")){
            Snackbar.make(view, "Please Re-Enter Quantity", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }else if (quantityInput.getText().toString().matches("")){
            Snackbar.make(view, "Please Enter Value", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        else {
            orderQuantity = Integer.parseInt(quantityInput.getText().toString());
            ParseObject p = new ParseObject("Transaction");
            p.put("To", ParseUser.getCurrentUser().getUsername());
            p.put("From", warehouseName);
            p.put("Quantity", orderQuantity);
            p.put("Dispatch",0);
            p.put("Receive",0);
            // The product name comes from productText, set by the last tap.
            p.put("Product", productText.getText().toString());
            p.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Only a failure is reported; on success the popup and field stay as they are.
                    if (e!=null)
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                }
            });
        }
    }

    /**
     * Switches to stock mode and loads in two steps: the "City" row gives the index of this
     * warehouse's City column, then every visible product row gives its quantity from that column.
     */
    public void update(){

        memory = new Memory();
        stockMode = true;

        models = new ArrayList<>();
        adapter = new Adapter(ProductQuantity.this,models);

        productNames.clear();
        quantities.clear();
        models.clear();

        // A one-element array lets the nested callbacks set the index; if no City value matches it
        // stays 0, so rows are read from "City0".
        final int warehouseIndex[] = {0};

        ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
        query.whereEqualTo("Products","City");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e!=null){
                    Snackbar.make(stockList, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {
                    // Only the first row returned for "City" is read.
                    ParseObject parseObject = list.get(0);
                    Log.i("asd",list.size()+"");
                    // Find the City column that belongs to this warehouse
                    for (int i=1;parseObject.get("City"+i)!=null;i++){
                        Log.i("qwer",parseObject.getString("City"+i));

                        // City values are compared with the lower-cased warehouse name, e.g.
                        // warehouse "North" matches a City3 value "north" and sets the index to 3;
                        // the loop ends at the first City column with no value.
                        if (parseObject.getString("City"+i).equals(warehouseName.toLowerCase())){
                            warehouseIndex[0] = i;
                            Log.i("wareno", warehouseIndex[0] +"");
                            break;
                        }
                    }
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                    query.setLimit(10000);
                    query.addAscendingOrder("Products");
                    query.whereNotEqualTo("Products", "City");
                    // Rows with View set to false are left out of the stock list.
                    query.whereNotEqualTo("View", false);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        public void done(final List<ParseObject> rate, com.parse.ParseException e) {

                            if (e!=null){
                                Snackbar.make(stockList, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }else {

                                for (ParseObject r : rate) {
                                    // A Products value of "null" marks an add-on row whose AddOn
                                    // text is the warehouse name followed by the product name,
                                    // e.g. "NorthGlue" under warehouse "North" is listed as
                                    // "Glue"; add-ons of other warehouses are skipped.
                                    if (r.getString("Products").matches("null"))
                                    {
                                        if ((r.getString("AddOn")).startsWith(warehouseName)){
                                            productNames.add((r.getString("AddOn")).substring(warehouseName.length()));
                                            if (r.getString("City"+ warehouseIndex[0])==null)
                                                quantities.add("0");
                                            else
                                                quantities.add(r.getString("City"+ warehouseIndex[0]));
                                        }
                                        continue;
                                    }
                                    productNames.add(r.getString("Products"));
                                    // A product with no value in this warehouse's column is shown
                                    // with quantity "0".
                                    if (r.getString("City"+ warehouseIndex[0])==null)
                                        quantities.add("0");
                                    else
                                        quantities.add(r.getString("City"+ warehouseIndex[0]));
                                }
                                models.clear();
                                for (int i = 0; i < productNames.size(); i++) {
                                    Model model = new Model(productNames.get(i), quantities.get(i));
                                    models.add(model);
                                }
                                // Attaching here turns on search filtering, and the saved query is
                                // re-applied just below.
                                stockList.setAdapter(adapter);

                                loadingBar.setVisibility(View.INVISIBLE);
                                Snackbar.make(stockList, "Updated", Snackbar.LENGTH_SHORT)
                                        .setAction("Action",null).show();
                                adapter.filter(searchQuery);
                                // Tap handlers go on the adapter made at the top of this call.
                                ClickEvent();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches to order mode and lists every Transaction whose To is the current user, showing its
     * product and quantity.
     */
    public void updatePro(){
        loadingBar.setVisibility(View.VISIBLE);

        models = new ArrayList<>();
        adapter = new Adapter(ProductQuantity.this,models);

        quantities.clear();
        productNames.clear();
        models.clear();

        stockMode = false;

        final ParseQuery<ParseObject> query = ParseQuery.getQuery("Transaction");
        query.whereEqualTo("To", ParseUser.getCurrentUser().getUsername());

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> r, ParseException e) {

                if (e!=null){
                    Snackbar.make(stockList, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {

                    // Each row adds its Quantity as text, e.g. 5 becomes "5", and its Product
                    // name, keeping the two lists in step.
                    for (ParseObject parseObject : r) {

                        if ((""+parseObject.getInt("Quantity"))!=null){
                            quantities.add(""+parseObject.getInt("Quantity"));
                            productNames.add(parseObject.getString("Product"));
                        }
                    }
                    models.clear();
                    for (int i = 0; i < productNames.size(); i++) {
                        Model model = new Model(productNames.get(i), quantities.get(i));
                        models.add(model);
                    }
                    stockList.setAdapter(adapter);
                    loadingBar.setVisibility(View.INVISIBLE);
                    // In order mode the tap handler does nothing, since stockMode is false.
                    ClickEvent();
                    // No orders are announced with an indefinite Snackbar that stays until
                    // dismissed.
                    if (models.size()==0)
                        Snackbar.make(stockList, "All Order Are Complete", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Action", null).show();
                }
            }
        });
    }

    /**
     * Sets both handlers on the current adapter: long presses do nothing, and taps act only in
     * stock mode.
     */
    public void ClickEvent(){

        adapter.setOnLongClick(new OnLongClick() {
            @Override
            public void Long(int t) {
            }
        });

        adapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(int t) {
                if (stockMode)
                {

                    // models is the filtered list, so t indexes the rows as shown.
                    List<Model> ad = adapter.models;
                    selectedProduct = ad.get(t).getProductName();
                    selectedStock = ad.get(t).getQunatity();

                    productText.setText(selectedProduct);

                    // The stock level appears as the hint, so the field starts empty and the price
                    // text stays blank until typing.
                    quantityInput.setHint(selectedStock);

                    // The quantity text must be an integer string; update() builds it from a City
                    // column or "0".
                    stockCount = Integer.parseInt(selectedStock);

                    popupLayout.setVisibility(View.VISIBLE);

                    // The unit price is fetched in the background; until it returns, the watcher
                    // multiplies by the previous product's price, or by 0.
                    final ParseQuery<ParseObject> q = ParseQuery.getQuery(company);
                    q.whereEqualTo("Products", selectedProduct);
                    q.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> rate, com.parse.ParseException e) {
                            // Not a regular product: look it up as this warehouse's add-on
                            if (e == null && rate.size() == 0) {
                                ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                                // Add-on rows are keyed by warehouse name plus product name, the
                                // same form update() splits them from.
                                query.whereEqualTo("AddOn",warehouseName+selectedProduct);
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> rate, com.parse.ParseException e) {
                                        if (e == null && rate.size() !=0) {
                                            ParseObject r = rate.get(0);
                                            unitPrice[0] = r.getInt("Price");
                                        }
                                    }
                                });
                            } else if (e == null && rate.size() != 0) {
                                ParseObject r = rate.get(0);
                                unitPrice[0] = r.getInt("Price");
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_quantity);
        setTitle("Stock");

        loadingBar = (ProgressBar)findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        loadingBar.setIndeterminateDrawable(doubleBounce);
        loadingBar.setVisibility(View.VISIBLE);

        // warehouseName must be supplied by the starting Intent; update(), the add-on lookup and
        // btnSub all use it.
        warehouseName = getIntent().getStringExtra("warehouse");

        popupLayout = (LinearLayout)findViewById(R.id.popup);
        popupLayout.setVisibility(View.INVISIBLE);
        priceText = (TextView)findViewById(R.id.txtProductPrice);
        productText = (TextView)findViewById(R.id.txtProductName);
        quantityInput = (EditText) findViewById(R.id.txtQuantity);
        // priceText starts empty, so btnSub's "Rs 0" check does not fire before any typing.
        priceText.setText("");
        quantities = new ArrayList<>();
        stockList = (RecyclerView) findViewById(R.id.lstproduct);
        productNames = new ArrayList<>();
        listAdapter = new ArrayAdapter<>(ProductQuantity.this, android.R.layout.simple_list_item_1, productNames);
        layoutManager = new LinearLayoutManager(ProductQuantity.this);
        stockList.setLayoutManager(layoutManager);

        final ParseQuery<ParseUser> q = ParseUser.getQuery();
        // Same company lookup as the product screen. Here an empty result or an error is guarded:
        // update() is not called and a message is shown.
        q.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        q.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                // Unlike the product screen, an error or an empty result is handled: update() is
                // skipped and the loading bar hidden.
                if (e == null && list.size()!=0)
                {
                    ParseUser p = list.get(0);
                    company = p.getString("Company");
                    update();
                } else {
                    loadingBar.setVisibility(View.INVISIBLE);
                    Snackbar.make(stockList, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recomputes on every edit, e.g. typing 12 with a unit price of 30 shows "Rs
                    // 360"; the text must parse as an int, and clearing the field empties the
                    // price text.
                    if(s.length()!=0){
                        priceText.setText("Rs "+(Integer.parseInt(String.valueOf(s)) * unitPrice[0]));
                    }
                    else{
                        priceText.setText("");
                    }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
