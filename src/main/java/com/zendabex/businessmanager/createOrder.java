/*
 * Builds an order for the signed-in user's company from a product list kept in Parse. onCreate
 * looks up the user's Company field, which names the Parse class that every later query reads.
 * update then finds which numbered City column belongs to this user and loads every visible
 * product, with its stock from that column, into the product list. Tapping a product opens a
 * quantity popup and fetches its price into unitPrice. btnSub adds the quantity to four parallel
 * cart lists, and Cart saves those lists as one Order object. The search menu filters the product
 * adapter and stores the query so a reload applies it again.
 */
package com.zendabex.businessmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.view.inputmethod.InputMethodManager;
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

public class createOrder extends AppCompatActivity {

    /**
     * Built over productNames in onCreate, so it sees every name that update adds.
     */
    ArrayAdapter<String> productNameAdapter;

    /**
     * Parallel to quantities: update fills both in the same loop, and index i of each becomes one
     * product Model.
     */
    ArrayList<String> productNames;
    ArrayList<String> quantities;
    RecyclerView productList;
    FloatingActionButton floatingButton;
    Memory memory;

    /**
     * Stock of the tapped product, parsed from its quantity string; btnSub uses it as the cap for
     * that product's total in the cart.
     */
    int quantityLimit;
    int enteredQuantity;

    LinearLayout popupLayout;
    EditText quantityInput;
    String selectedProduct;
    String selectedQuantity;
    TextView priceText;
    TextView productNameText;

    EditText nameInput;
    EditText addressInput;
    LinearLayout cartLayout;
    RecyclerView cartList;

    /**
     * Holds the current search text, or "" when the box is empty, so update can apply the filter
     * again after a reload.
     */
    String searchQuery = "";
    /**
     * Name of the Parse class holding this company's products; it stays "" until the user lookup
     * in onCreate returns.
     */
    String company="";

    Adapter productAdapter;
    Adapter cartAdapter;

    ArrayList<Model> productModels;
    ArrayList<Model> cartModels;

    ProgressBar progressBar;

    /**
     * One-element array so the query callbacks in ClickEvent can write the price. It is reset to 0
     * on each tap, so totals read Rs 0 until the price query returns.
     */
    final int[] unitPrice = new int[1];

    /**
     * The four cart lists are index-aligned: entry i of each describes the same cart line, so they
     * are only ever added to or cleared together.
     */
    List<String> cartProductNames=new ArrayList<String>();
    List<Integer> dispatchList=new ArrayList<Integer>();
    List<Integer> cartQuantities=new ArrayList<Integer>();
    List<Integer> cartPrices=new ArrayList<Integer>();

    LinearLayoutManager productLayoutManager,cartLayoutManager;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.search_menu, menu);
        // The search box lives in the action view of the Search menu item.
        MenuItem menuItem = menu.findItem(R.id.Search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The null checks matter because productList gets its adapter only after update's
                // second query has loaded.
                if (TextUtils.isEmpty(s)) {
                    if (productList.getAdapter() != null) productAdapter.filter("");
                    searchQuery = "";
                } else {
                    if (productList.getAdapter() != null) productAdapter.filter(s);
                    searchQuery = s;
                }
                // Returning true marks the text change as handled here.
                return true;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Logout ends the Parse session and opens LoginHeader; the item is then still passed
            // on to the superclass.
            case R.id.Logout_menu:
                ParseUser.logOut();
                Intent intent = new Intent(getApplicationContext(), LoginHeader.class);
                startActivity(intent);
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost overlay first (quantity popup, then cart) and only opens Order
        // when neither is showing; a held key's repeats are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            if(popupLayout.getVisibility()==View.VISIBLE)
                popupLayout.setVisibility(View.INVISIBLE);
            else if(cartLayout.getVisibility()==View.VISIBLE)
                cartLayout.setVisibility(View.INVISIBLE);
            else {
                Intent intent = new Intent(getApplicationContext(), Order.class);
                startActivity(intent);
            }

            // Consuming the event keeps the default back handling from also closing this activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the product list in two chained background queries: the first finds the user's stock
     * column, the second reads every product row. New adapter and model objects are made on each
     * call, so ClickEvent has to be run again afterward.
     */
    public void update() {

        memory = new Memory();
        productModels = new ArrayList<>();
        productAdapter = new Adapter(this, productModels);
        // Clearing the lists first keeps repeated reloads from adding the same products twice.
        quantities.clear();
        productNames.clear();
        productModels.clear();

        // Written inside the callback; it stays 0 when no City column matches, and "City0" is then
        // read for stock.
        final int[] wareno = new int[1];

        // The row whose Products value is "City" holds the column map: City1, City2 and so on,
        // each holding a username.
        final ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
        query.whereEqualTo("Products","City");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    Snackbar.make(productList, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }  else if (objects.size() == 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                }  else {
                    ParseObject object=objects.get(0);
                    Log.i("asd",""+objects.size());
                    // Scans City1, City2, and so on until a column is missing or matches. For
                    // example, if City2 holds "store2" and the username is "Store2", the
                    // lowercased name matches and wareno becomes 2.
                    for(int i=1;true;i++)
                    {
                        if(object.get("City"+i)!=null)
                        {
                            Log.i("qwer",object.getString("City"+i));

                            if(object.getString("City"+i).equals(ParseUser.getCurrentUser().getUsername().toLowerCase()) ) {
                                wareno[0] =i;                     //wareno is the City column used for quantities
                                Log.i("wareno",""+wareno[0]);
                                break;
                            }
                        }
                        else
                            break;
                    }

                    // The second query runs only after wareno is known, since the stock column
                    // depends on it.
                    final ParseQuery<ParseObject> query = ParseQuery.getQuery(company);

                    query.setLimit(10000);

                    query.addAscendingOrder("Products");
                    // Skips the City row itself and rows whose View is false; results are sorted
                    // by product name, up to 10000 rows.
                    query.whereNotEqualTo("Products","City");
                    query.whereNotEqualTo("View",false);

                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e != null) {
                                Snackbar.make(productList, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } else {
                                for (ParseObject objs : objects) {

                                    // A Products value equal to the text "null" marks an add-on
                                    // row. It is listed only if its AddOn starts with this
                                    // username, and the name shown is the part after that prefix:
                                    // AddOn "store2Soap" for user "store2" shows "Soap".
                                    if(objs.getString("Products").matches("null")) {
                                        if(objs.getString("AddOn").startsWith(ParseUser.getCurrentUser().getUsername())) {
                                            productNames.add(objs.getString("AddOn").substring(ParseUser.getCurrentUser().getUsername().length()));
                                            // A product with no stock value in this user's column
                                            // is listed with quantity "0".
                                            if(objs.getString("City" + wareno[0]) == null)
                                                quantities.add("0");
                                            else
                                                quantities.add(objs.getString("City" + wareno[0]));
                                        }
                                    }
                                    else {
                                        productNames.add(objs.getString("Products"));
                                        if(objs.getString("City" + wareno[0]) == null)
                                            quantities.add("0");
                                        else
                                            quantities.add(objs.getString("City" + wareno[0]));
                                    }
                                }

                                Log.i("Total Product Added",""+productNames.size());

                                // The models are built in list order, so each name stays paired
                                // with its own quantity.
                                productModels.clear();

                                for(int i=0;i<productNames.size();i++){
                                    Model model = new Model(productNames.get(i), quantities.get(i));
                                    productModels.add(model);
                                }

                                productList.setAdapter(productAdapter);

                                progressBar.setVisibility(View.INVISIBLE);

                                Snackbar.make(productList,"Updated",Snackbar.LENGTH_SHORT).setAction("Action", null).show();

                                // Applies any search typed while the list was loading.
                                productAdapter.filter(searchQuery);

                                // The adapter was just recreated, so its click handlers must be
                                // attached again.
                                ClickEvent();
                            }
                        }
                    });
                }
            }
        });

    }

    public void btnSub(final View view)                //Called when Sumbit Button of Quantity Popup is Clicked
    {
        // The price text is quantity × unitPrice, so "Rs 0" means the quantity is 0 or the price
        // has not arrived yet.
        if(priceText.getText().toString().equals("Rs 0")) {
            Snackbar.make(view, "Please Re-Enter Quantity" , Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }
        if(quantityInput.getText().toString().matches("")) {
            Snackbar.make(view, "Please Enter Value" , Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }

        enteredQuantity = Integer.parseInt(quantityInput.getText().toString());         //Taking Quantity entered
        // The cap covers what is already in the cart. With stock 10 and 4 in the cart, entering 7
        // gives 11, which is more than 10, so it is refused.
        if(enteredQuantity + (cartProductNames.contains(selectedProduct) ? cartQuantities.get(cartProductNames.indexOf(selectedProduct)) : 0) > quantityLimit) {
            Snackbar.make(view, "Please Re-Enter Quantity" , Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }

        {
            // A product already in the cart has its quantity raised on the same line; that line
            // keeps the price it had when first added.
            if (cartProductNames.contains(selectedProduct))
                cartQuantities.set(cartProductNames.indexOf(selectedProduct), cartQuantities.get(cartProductNames.indexOf(selectedProduct)) + enteredQuantity);
            else {
            // All four lists grow together so the indices stay aligned; each new line starts with
            // a dispatch count of 0.
            cartProductNames.add(selectedProduct);
            cartPrices.add(unitPrice[0]);
            dispatchList.add(0);
            cartQuantities.add(enteredQuantity);
            }

            popupLayout.setVisibility(View.INVISIBLE);                     //popup layout invisible

            // The cart adapter is rebuilt from the lists each time rather than updated in place.
            cartModels=new ArrayList<>();
            cartAdapter = new Adapter(this,cartModels);

            int totalBill=0;
            cartModels.clear();
            for(int i=0;i<cartProductNames.size();i++){
                Model model = new Model(cartProductNames.get(i), cartQuantities.get(i).toString());
                cartModels.add(model);
                // Total is the sum of quantity × price per line. For example, 3 × 20 + 2 × 50 =
                // 160, shown as "Rs.160".
                totalBill=totalBill+cartQuantities.get(i)*cartPrices.get(i);
            }
            // The Total row exists only in the display models, not in the cart lists that Cart
            // saves.
            Model model=new Model("Total",""+"Rs."+totalBill);
            cartModels.add(model);

            cartList.setAdapter(cartAdapter);

            // Clearing the input fires the text watcher, which also blanks the price text.
            quantityInput.setText("");
            quantityInput.setHint("");
            Snackbar.make(view, "Cart Update" , Snackbar.LENGTH_LONG).setAction("Action", null).show();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public  void Cart(final View view)                 //Called when Sumbit Button of Cart Popup is Clicked
    {
        // Name and address must be non-blank after trimming; the stored values are the untrimmed
        // text.
        if(nameInput.getText().toString().trim().equals("")) {
            Snackbar.make(view, "Please Enter Name" , Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }

        if(addressInput.getText().toString().trim().equals("")) {
            Snackbar.make(view, "Please Enter Address" , Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }

        // One Order object holds the whole cart as four parallel arrays plus customer and company
        // details, starting with status "Incomplete".
        final ParseObject object=new ParseObject("Order");
        object.put("Warehouse",ParseUser.getCurrentUser().getUsername());
        object.put("Address",addressInput.getText().toString());
        object.put("Phone","");
        object.put("QuantityList",cartQuantities);
        object.put("Status","Incomplete");
        object.put("ProductList",cartProductNames);
        object.put("PriceList",cartPrices);
        object.put("DispatchList",dispatchList);
        object.put("Company",company);
        object.put("Username",nameInput.getText().toString());

        // The cart is cleared only after a successful save, so a failed save leaves it in place to
        // submit again.
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    cartLayout.setVisibility(View.INVISIBLE);
                    Snackbar.make(view, "Order Place Successfully" , Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    cartProductNames.clear();
                    cartQuantities.clear();
                    cartPrices.clear();
                    dispatchList.clear();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }
                else
                {
                    Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        });
    }

    /**
     * Registers handlers on productAdapter and must run after every adapter rebuild in update.
     */
    public void ClickEvent() {

        // Long press is registered but does nothing.
        productAdapter.setOnLongClick(new OnLongClick() {
            @Override
            public void Long(int position) {
                }
            });

        productAdapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(int position) {

                // position indexes the adapter's own models list, the one it displays, rather than
                // productNames.
                List<Model> element=productAdapter.models;

                selectedProduct = element.get(position).getProductName();
                selectedQuantity = element.get(position).getQunatity();
                productNameText.setText(selectedProduct);
                quantityInput.setHint(selectedQuantity);
                // The listed stock becomes the limit that btnSub checks.
                quantityLimit = Integer.parseInt(selectedQuantity);
                unitPrice[0] = 0;
                popupLayout.setVisibility(View.VISIBLE);

                final ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                // A plain product is found by its Products name. When nothing matches, the tapped
                // name came from an add-on, so a second query looks it up as the username followed
                // by the name, the reverse of the prefix stripping in update.
                query.whereEqualTo("Products", selectedProduct);

                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        // A failed first query leaves unitPrice at 0, as does a failed or empty
                        // add-on lookup.
                        if((e == null) && (objects.size()==0))
                        {
                            ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                            query.whereEqualTo("AddOn", ParseUser.getCurrentUser().getUsername()+selectedProduct);

                            query.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> objects, ParseException e) {
                                    if ((e == null) && (objects.size()!=0)) {
                                        ParseObject object = objects.get(0);
                                        unitPrice[0] = object.getInt("Price");
                                    }
                                }
                            });
                        }
                        else if (((e == null) && (objects.size()!=0)) ) {
                            ParseObject object = objects.get(0);
                            unitPrice[0] = object.getInt("Price");
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);

        setTitle("Create Order");

        // The spinner shows until update finishes loading or the user lookup fails.
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);
        progressBar.setVisibility(View.VISIBLE);

        popupLayout=(LinearLayout)findViewById(R.id.popup);
        cartLayout=(LinearLayout)findViewById(R.id.cart);
        // Both overlays start hidden; back-key handling and the floating button rely on their
        // visibility to decide what to do.
        cartLayout.setVisibility(View.INVISIBLE);
        popupLayout.setVisibility(View.INVISIBLE);
        cartList=(RecyclerView)findViewById(R.id.cartList);
        priceText=(TextView)findViewById(R.id.txtProductPrice);
        productNameText=(TextView)findViewById(R.id.txtProductName);
        quantityInput=(EditText)findViewById(R.id.txtQuantity);
        nameInput=(EditText)findViewById(R.id.txtName);
        cartLayoutManager=new LinearLayoutManager(this);
        cartList.setLayoutManager(cartLayoutManager);
        addressInput=(EditText)findViewById(R.id.txtAddress);
        priceText.setText("");

//-----------------------------------------------------Product List-----------------------------------------------------------------

        quantities=new ArrayList<>();
        productList=(RecyclerView)findViewById(R.id.lstproduct);
        productNames=new ArrayList<>();
        productNameAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,productNames);
        productLayoutManager=new LinearLayoutManager(this);
        productList.setLayoutManager(productLayoutManager);

        // Fetches the current user's row to read Company; update depends on it because the company
        // names the product class.
        ParseQuery<ParseUser> query=ParseUser.getQuery();
        query.whereEqualTo("username",ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if((e == null) && (objects.size()!=0)) {
                    ParseUser object = objects.get(0);
                    company = object.getString("Company");
                    update();
                }
                else {
                    // The spinner is hidden whether the lookup failed or found no user, but only a
                    // failure shows a message.
                    progressBar.setVisibility(View.INVISIBLE);
                    if (e != null)
                        Snackbar.make(productList, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        });

        floatingButton=(FloatingActionButton)findViewById(R.id.floatingActionButton);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button toggles the cart overlay and won't open it while the cart has no
                // lines.
                if(cartLayout.getVisibility()==View.INVISIBLE) {
                    if(cartProductNames.size()==0) {
                        Snackbar.make(floatingButton, "Cart is Empty!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        return;
                    }
                    cartLayout.setVisibility(View.VISIBLE);
                }
                else
                    cartLayout.setVisibility(View.INVISIBLE);
            }
        });

        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows quantity × current unitPrice, for example 4 × 25 = "Rs 100"; a price that
                // arrives later does not change the text until the quantity is edited again.
                if(charSequence.length()!=0)
                    priceText.setText("Rs "+Integer.parseInt(String.valueOf(charSequence))*unitPrice[0]);
                else
                    priceText.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }                                                         //on Create Ends

}                                                             //Activity Ends
