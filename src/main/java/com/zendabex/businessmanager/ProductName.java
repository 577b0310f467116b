/*
 * Lists a company's products and prices from a Parse class named after the company, and lets the
 * user add, edit or remove them through one popup. onCreate looks up the current user's Company,
 * then update() loads the rows, builds Model objects and attaches a new Adapter, after which
 * ClickEvent and LongClick register the row handlers. A tap fills the popup for editing and sets
 * the action button to "Save", a long press fills it read-only with "Remove", and the floating
 * button opens it empty with "Add Product". btnProductName picks its branch from that button text,
 * writes the change in the background and mirrors it into products and adapter.allModels in the
 * callback.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class ProductName extends AppCompatActivity {

    FloatingActionButton addButton;
    RecyclerView productList;
    EditText nameInput,priceInput;
    /**
     * productNames and productPrices are parallel lists filled by update(): index i of each goes
     * into the Model at index i of products.
     */
    ArrayList<String> productNames;
    ArrayList<String> productPrices;
    Button actionButton;
    LinearLayout popupLayout;
    /**
     * A new Adapter is made on every update(), so handlers set by ClickEvent and LongClick belong
     * to the adapter current at that time; products is the list handed to it.
     */
    Adapter adapter;
    LinearLayoutManager layoutManager;
    ArrayList<Model> products;
    /**
     * Holds what adapter.PPname() returned at the last tap or long press, so the position the
     * adapter reports indexes into it.
     */
    List<Model> adapterModels;
    ProgressBar loadingBar;
    Memory memory;

    String searchQuery="";


    /**
     * company names the Parse class queried for products and is set only by the user lookup in
     * onCreate; selectedProductName is the stored name used to find the row to change.
     */
    String selectedProductName,selectedQuantity,company ="";
    /**
     * Set by a long press and cleared by the next tap, which it swallows.
     */
    boolean suppressClick = false;
    /**
     * Adapter position of the last tapped or long-pressed row; -1 until a row is chosen.
     */
    int selectedPosition=-1;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar, menu);

        // The SearchView comes from the Search item of menu_bar.
        SearchView searchView = (SearchView) menu.findItem(R.id.Search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default; filtering happens on
                // each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // searchQuery keeps the current text so update() can apply it again after a
                // reload. Until the load attaches the adapter, only searchQuery is kept.
                if (TextUtils.isEmpty(s)){
                    if (productList.getAdapter() != null) {
                        adapter.filter("");
                    }
                    searchQuery = "";
                }else
                {
                    if (productList.getAdapter() != null) {
                        adapter.filter(s);
                    }
                    searchQuery = s;
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each item id is checked on its own, then the event still goes to the superclass.
        if (item.getItemId()==R.id.logOut_menu){
            ParseUser.logOut();
            startActivity(new Intent(getApplicationContext(), LoginHeader.class));
        }
        if (item.getItemId()==R.id.warehouse_menu){
            startActivity(new Intent(getApplicationContext(), WarehouseList.class));
        }
        // Starts this same screen again through a new Intent.
        if (item.getItemId()==R.id.product_menu){
            startActivity(new Intent(getApplicationContext(), ProductName.class));
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, not a repeat, closes an open popup and turns the floating button
        // back to 45 degrees; with the popup hidden it opens AdminChooser. Returning true stops
        // the default back handling in both cases.
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            if (popupLayout.getVisibility()==View.VISIBLE) {
                addButton.setRotation(45);
                popupLayout.setVisibility(View.INVISIBLE);
            }else
            {
                startActivity(new Intent(getApplicationContext(),AdminChooser.class));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the popup's action button, running remove, save or add according to the text last
     * set by LongClick, ClickEvent or the floating button.
     */
    public void btnProductName(final View view){

        if (actionButton.getText().toString().equals("Remove"))
        {

            // The row is found by the name stored at the long press, and only the first match is
            // deleted; a failed query or no match leaves the lists and popup unchanged.
            ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
            query.whereEqualTo("Products", selectedProductName);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> rate, com.parse.ParseException e) {

                    if (e == null && rate.size() != 0) {
                        // The delete is not awaited: the local lists change as soon as the row is
                        // found.
                        rate.get(0).deleteInBackground();
                        Snackbar.make(view, "Successfully Deleted", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        // The Model taken out of products at selectedPosition is also removed from
                        // adapter.allModels, so both lists drop the same object.
                        adapter.allModels.remove(products.remove(selectedPosition));
                        adapter.notifyDataSetChanged();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        popupLayout.setVisibility(View.INVISIBLE);
                    } else {
                        return;
                    }
                }
            });
        }else if (actionButton.getText().toString().equals("Save"))
        {
            // matches("") is true only for empty text, so a name made only of spaces passes this
            // check.
            if (nameInput.getText().toString().matches("") || priceInput.getText().toString().matches(""))
            {
                Snackbar.make(view, "Please enter Product name and Price", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }else {
                ParseQuery<ParseObject> query = ParseQuery.getQuery(company);

                // The inputs and the row are read now because the callback runs later, when the
                // fields may hold other text and a search may show other rows.
                final String priceTemp = priceInput.getText().toString();
                final String nameTemp = nameInput.getText().toString();
                final Model model = products.get(selectedPosition);

                // The row is looked up by the name held when it was tapped, not the edited one, so
                // a rename still finds the stored row.
                query.whereEqualTo("Products", selectedProductName);

                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> rate, com.parse.ParseException e) {

                        if (e == null && rate.size() != 0) {

                            ParseObject parseObject = rate.get(0);
                            // Ends are trimmed and runs of spaces collapse to one, e.g. "  Red
                            // Pen " is stored as "Red Pen"; the price text must be digits after
                            // trimming for Integer.parseInt, e.g. " 25 " saves 25.
                            parseObject.put("Products", nameTemp.trim().replaceAll(" +", " "));
                            parseObject.put("Price", Integer.parseInt(priceTemp.trim()));
                            parseObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Snackbar.make(view, "Updated", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                        // The local Model changes only after the save succeeds and
                                        // uses the same normalised name, so the row shows what was
                                        // written; on this screen quantity carries the price.
                                        model.productName = nameTemp.trim().replaceAll(" +", " ");
                                        model.quantity = priceTemp.trim();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            return;
                        }
                    }
                });
                // The keyboard and popup close at once, before the query or the save has finished.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                popupLayout.setVisibility(View.INVISIBLE);
            }
        }else {

            if (nameInput.getText().toString().matches("") || priceInput.getText().toString().matches("")) {
                Snackbar.make(view, "Please enter Product name and Price", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {

                // A new row goes into the company's class with the normalised name and an integer
                // price, as in the Save path.
                final ParseObject p = new ParseObject(company);
                p.put("Products", nameInput.getText().toString().trim().replaceAll(" +", " "));
                p.put("Price", Integer.parseInt(priceInput.getText().toString().trim()));

                // Sets each City1, City2, ... column already present on the object to "0",
                // stopping at the first index with no value.
                int i=1;
                while (p.getString("City"+i)!=null){
                    p.put("City"+i,"0");
                    i++;
                }

                // The list grows only after the save succeeds. The model is built from the values
                // saved, as the fields may hold other text when the callback runs.
                p.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            Snackbar.make(view, "Successfully Added", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            Model model = new Model(p.getString("Products"), p.getInt("Price") + "");
                            adapter.allModels.add(model);
                            products.add(model);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A failed save shows the server's message and leaves the list
                            // unchanged.
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    }
                });

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                popupLayout.setVisibility(View.INVISIBLE);
                // Rotation 45 is the closed state of the floating button and 0 the open one.
                addButton.setRotation(45);
            }
        }
    }

    /**
     * Reloads the whole list: a fresh products list and Adapter are made, then one background
     * query fetches up to 10000 rows of the company class in ascending name order.
     */
    public void update(){

        products = new ArrayList<>();
        adapter = new Adapter(ProductName.this,products);

        loadingBar.setVisibility(View.VISIBLE);

        products.clear();
        productNames.clear();
        productPrices.clear();

        final ParseQuery<ParseObject> q = ParseQuery.getQuery(company);
        q.addAscendingOrder("Products");
        // The row whose Products is "City" holds the City columns that ProductQuantity reads to
        // find a warehouse, so it is not a product.
        q.whereNotEqualTo("Products","City");
        q.setLimit(10000);
        q.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> rate, com.parse.ParseException e) {
                if (e != null){
                    Snackbar.make(productList, "Check Your Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }
                for (ParseObject r : rate) {
                    // Rows whose Products is exactly the text "null" are skipped; ProductQuantity
                    // reads such rows as warehouse add-ons through their AddOn value.
                    if (r.getString("Products").matches("null")){
                        continue;
                    }
                    // Price is read as an int and kept as text, e.g. 25 becomes "25", in step with
                    // the name added next.
                    productPrices.add(r.getInt("Price") + "");
                    productNames.add(r.getString("Products"));
                }
                products.clear();
                for (int i = 0; i < productNames.size(); i++) {
                    Model model = new Model(productNames.get(i), productPrices.get(i));
                    products.add(model);
                }

                // Attaching the adapter here is what lets the search listener start filtering.
                productList.setAdapter(adapter);

                loadingBar.setVisibility(View.INVISIBLE);

                // Re-applies search text typed before or during the load, so the shown rows match
                // the SearchView.
                adapter.filter(searchQuery);
                // The handlers go on the adapter made in this call; each new update() sets them
                // again.
                ClickEvent();
                LongClick();
            }
        });
    }

    /**
     * Registers the tap handler, which opens the popup in edit mode with both fields enabled and
     * filled from the tapped row.
     */
    public void ClickEvent(){
        adapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(final int t) {

                // A long click is followed by a click; skip that one
                if (suppressClick) {
                    suppressClick = false;
                    return;
                }

                    selectedPosition = t;

                    // PPname() is read at tap time, so position t is taken against the adapter's
                    // current list rather than products.
                    adapterModels = adapter.PPname();

                    Log.i("PPname", adapterModels.get(t).getProductName());
                    selectedProductName = adapterModels.get(t).getProductName();

                    nameInput.setText(selectedProductName);
                    nameInput.setEnabled(true);
                    priceInput.setEnabled(true);

                    // On this screen the Model's quantity holds the price.
                    selectedQuantity = adapterModels.get(t).getQunatity();

                    priceInput.setText(selectedQuantity);


                // "Save" routes the next press of the action button into the update branch of
                // btnProductName.
                actionButton.setText("Save");
                popupLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Registers the long-press handler, which shows the popup read-only with the row's name and
     * price and switches the action button to "Remove".
     */
    public void LongClick() {
        adapter.setOnLongClick(new OnLongClick() {
            @Override
            public void Long(int t) {

                    selectedPosition = t;

                    adapterModels = adapter.PPname();
                    selectedProductName = adapterModels.get(t).getProductName();

                    nameInput.setText(selectedProductName);
                    nameInput.setEnabled(false);

                    selectedQuantity = adapterModels.get(t).getQunatity();
                    priceInput.setText(selectedQuantity);
                    priceInput.setEnabled(false);


                actionButton.setText("Remove");
                popupLayout.setVisibility(View.VISIBLE);

                // Set last so the tap that follows this long press is ignored and does not turn
                // the popup back into "Save" mode.
                suppressClick = true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Product List");
        setContentView(R.layout.activity_product_name);

        memory = new Memory();

        // The popup starts hidden; the floating button and the back key toggle it.
        popupLayout = (LinearLayout)findViewById(R.id.popup);
        popupLayout.setVisibility(View.INVISIBLE);

        productList = (RecyclerView)findViewById(R.id.productname);
        productNames = new ArrayList<>();
        loadingBar = (ProgressBar)findViewById(R.id.progressBar);

        DoubleBounce doubleBounce = new DoubleBounce();
        loadingBar.setIndeterminateDrawable(doubleBounce);

        productPrices = new ArrayList<>();
        actionButton = (Button)findViewById(R.id.AddProduct);
        nameInput = (EditText)findViewById(R.id.txtProductName);
        priceInput = (EditText)findViewById(R.id.txtProductPrice);

        layoutManager = new LinearLayoutManager(ProductName.this);
        productList.setLayoutManager(layoutManager);

        // The loading bar stays visible until update()'s query returns.
        loadingBar.setVisibility(View.VISIBLE);

        // The user's own row supplies the company. update() runs only when this lookup succeeds.
        final ParseQuery<ParseUser> q = ParseUser.getQuery();
        q.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        q.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                if (e == null)
                {
                    ParseUser p = list.get(0);
                    // The first matching user's Company becomes the class name for every product
                    // query on this screen.
                    company = p.getString("Company");
                    update();
                }
            }
        });


        // Opening the popup clears and enables both fields and sets the action to "Add Product";
        // closing it only hides the popup and leaves the fields as they are.
        addButton = (FloatingActionButton)findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupLayout.getVisibility()==View.INVISIBLE) {
                    addButton.setRotation(0);
                    actionButton.setText("Add Product");
                    priceInput.setText("");
                    nameInput.setText("");
                    nameInput.setEnabled(true);
                    priceInput.setEnabled(true);
                    popupLayout.setVisibility(View.VISIBLE);
                }else {
                    addButton.setRotation(45);
                    popupLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
