/*
 * Shows the stock of each product for the signed-in user's warehouse city, kept in a Parse class
 * named after the user's company, with a popup to add to or subtract from a quantity and a PDF
 * export. onCreate reads the company, then update() reads the city, finds which CityN column of
 * the special "City" row belongs to it, and fills the recycler from the other product rows.
 * Tapping a row copies its name and quantity into shared fields that btnAdd and btnSub read; they
 * repeat the column lookup, write the new total to the product or add-on row, and stockSaved
 * refreshes the list. pdfcreater prints the adapter's current rows through TemplatePDF.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Warehouse extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Parallel lists filled by update(): entry i of productNames goes with entry i of quantities,
     * and the pairs become models.
     */
    ArrayList<String> productNames;
    ArrayList<String> quantities;
    ArrayAdapter listAdapter;
    /**
     * Only a starting value; update() replaces it with the user's Warehouse field before any
     * column lookup.
     */
    String city = "Aligarh";
    /**
     * Name of the Parse class every stock query reads; onCreate sets it from the user's Company
     * field, and update() starts only after that.
     */
    String company = "";
    ProgressBar progressBar;
    LinearLayout popup;
    EditText quantityInput;
    TextView productNameView;
    /**
     * Snapshot of the tapped row taken in ClickEvent; btnAdd and btnSub compute the new total from
     * currentQuantity, not from a fresh server read.
     */
    String selectedQuantity;
    String selectedProduct;
    int currentQuantity = 0, enteredQuantity = 0,selectedPosition;
    /**
     * Position of the tapped row in the list from adapter.PPname(); stockSaved writes the saved
     * quantity into models at this index.
     */
    int selectedIndex;
    Memory memory;
    Adapter adapter;
    private LinearLayoutManager layoutManager;
    ArrayList<Model> models;

    List<Model> currentModels;

    /**
     * Kept so update() can reapply the last search after it rebuilds the list.
     */
    String searchQuery = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.warehouse_menu, menu);

        MenuItem item = menu.findItem(R.id.Search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView; filtering already happens on
                // every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // An empty query clears the filter. The adapter check skips filtering until
                // update() has attached the adapter, while the text is still stored for the reload
                // to apply.
                if (TextUtils.isEmpty(newText)) {
                    if (recyclerView.getAdapter() != null) adapter.filter("");
                    searchQuery = "";
                } else {
                    searchQuery = newText;
                    if (recyclerView.getAdapter() != null) adapter.filter(newText);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == R.id.Logout_menu) {

            // After logging out the login screen is started; the event still falls through to
            // super below.
            ParseUser.logOut();
            startActivity(new Intent(getApplicationContext(), LoginHeader.class));

        }
        // Printing needs the adapter attached, because getClients reads adapter.PPname().
        if (item.getItemId() == R.id.print && recyclerView.getAdapter() != null) {
            pdfcreater();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, so a held key does not repeat. A visible popup is closed
        // first, otherwise the warehouse chooser opens; returning true stops the default back
        // action.
        if (keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
            if (popup.getVisibility()== View.VISIBLE){
                popup.setVisibility(View.INVISIBLE);
            }else {
                startActivity(new Intent(getApplicationContext(),WarehouseChooser.class));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void btnAdd(final View view){

        // matches("") is true only for empty text; parseInt below throws on anything that is not a
        // whole number.
        if (quantityInput.getText().toString().matches("")){

            Snackbar.make(view, "Please Enter Value", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        }else {

            enteredQuantity = Integer.parseInt(quantityInput.getText().toString());

            // Three background queries follow, each started from the previous one's callback, so
            // they run in order.
            ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
            {
                // A one-element array lets the anonymous callbacks write the column number and the
                // nested ones read it.
                final int[] cityIndex = new int[1];
                // The row whose Products equals "City" holds city names in columns City1, City2
                // and so on; only its first result is used.
                query.whereEqualTo("Products" , "City");
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(final List<ParseObject> objects, ParseException e) {
                        if (e == null) {

                            ParseObject object = objects.get(0);

                            int i = 1;
                            cityIndex[0] = 1;
                            // Stops at the matching city column. A city missing from the City row gets
                            // 0, the column that update() reads for it.
                            while (true) {

                                if (object.getString("City" + i) != null) {

                                    // Stored names are compared with the lowercase city. Example:
                                    // if City1 holds another city and City2 holds the lowercase
                                    // warehouse name, the loop stops with cityIndex[0] = 2.
                                    if (object.getString("City" + i).equals(city.toLowerCase())) {
                                        cityIndex[0] = i;
                                        break;
                                    }

                                } else {
                                    cityIndex[0] = 0;
                                    break;
                                }
                                i++;
                            }

                            ParseQuery<ParseObject> query1 = ParseQuery.getQuery(company);
                            // Regular products are found by their Products name.
                            query1.whereEqualTo("Products", selectedProduct);

                            query1.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(final List<ParseObject> objects1, ParseException e1) {

                                    if (e1 == null && objects1.size() != 0) {

                                        final ParseObject object1 = objects1.get(0);

                                        // The total is built from the quantity captured on tap and
                                        // stored as text. Example: currentQuantity 12 with 5
                                        // entered writes "17".
                                        object1.put("City" + cityIndex[0], "" + (currentQuantity + enteredQuantity));

                                        // The local list is updated once the background save
                                        // reports back.
                                        object1.saveInBackground(stockSaved(view, "" + (currentQuantity + enteredQuantity)));

                                    }else if (e1 == null && objects1.size() == 0){

                                        // No row has that Products name, so the tapped name may
                                        // belong to an add-on row, whose AddOn key is the
                                        // lowercase city followed by the name, as update() built
                                        // it.
                                        ParseQuery<ParseObject> query2 = new ParseQuery<ParseObject>(company);

                                        query2.whereEqualTo("AddOn", city.toLowerCase() + selectedProduct);

                                        query2.findInBackground(new FindCallback<ParseObject>() {
                                            @Override
                                            public void done(List<ParseObject> objects2, ParseException e2) {

                                                // A failed lookup is shown to the user and nothing
                                                // is saved.
                                                if (e2 != null) {
                                                    Snackbar.make(view, e2.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                                    return;
                                                }
                                                Log.i("object",""+objects2.size()+" "+city.toLowerCase()+" "+selectedProduct);
                                                // An empty result saves nothing and shows no
                                                // message.
                                                if (e2 == null && objects2.size()!=0) {

                                                    ParseObject object2 = objects2.get(0);

                                                    object2.put("City" + cityIndex[0], "" + (currentQuantity + enteredQuantity));
                                                    object2.saveInBackground(stockSaved(view, "" + (currentQuantity + enteredQuantity)));

                                                }

                                            }
                                        });

                                    }


                                }
                            });


                        }
                    }
                });
            }

        }

    }

    public void btnSub(final View view) {

        if (quantityInput.getText().toString().matches("")) {

            Snackbar.make(view, "Please Enter Value", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        } else {

            enteredQuantity = Integer.parseInt(quantityInput.getText().toString());

            // The check runs before any query, against the tapped quantity. Example: 3 in stock
            // with 5 entered gives -2, so only the message below appears.
            if ((currentQuantity - enteredQuantity) >= 0) {

                ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                {
                    final int[] cityIndex = new int[1];
                    query.whereEqualTo("Products", "City");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(final List<ParseObject> objects, ParseException e) {
                            if (e == null) {

                                ParseObject object = objects.get(0);

                                int i = 1;
                                cityIndex[0] = 1;
                                // Stops at the matching city column. A city missing from the City row gets
                                // 0, the column that update() reads for it.
                                while (true) {

                                    if (object.getString("City" + i) != null) {

                                        if (object.getString("City" + i).equals(city.toLowerCase())) {
                                            cityIndex[0] = i;
                                            break;
                                        }

                                    } else {
                                        cityIndex[0] = 0;
                                        break;
                                    }
                                    i++;
                                }

                                ParseQuery<ParseObject> query1 = ParseQuery.getQuery(company);
                                query1.whereEqualTo("Products", selectedProduct);

                                query1.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(final List<ParseObject> objects1, ParseException e1) {

                                        if (e1 == null && objects1.size() != 0) {

                                            final ParseObject object1 = objects1.get(0);

                                            // Example: 12 in stock with 5 entered writes "7".
                                            object1.put("City" + cityIndex[0], "" + (currentQuantity - enteredQuantity));

                                            object1.saveInBackground(stockSaved(view, "" + (currentQuantity - enteredQuantity)));

                                        } else if (e1 == null && objects1.size() == 0) {

                                            ParseQuery<ParseObject> query2 = new ParseQuery<ParseObject>(company);

                                            query2.whereEqualTo("AddOn", city.toLowerCase() + selectedProduct);

                                            query2.findInBackground(new FindCallback<ParseObject>() {
                                                @Override
                                                public void done(List<ParseObject> objects2, ParseException e2) {

                                                    // Unlike btnAdd, a failed add-on lookup here shows
                                                    // no message.
                                                    if (e2 == null && objects2.size() != 0) {

                                                        ParseObject object2 = objects2.get(0);

                                                        object2.put("City" + cityIndex[0], "" + (currentQuantity - enteredQuantity));
                                                        object2.saveInBackground(stockSaved(view, "" + (currentQuantity - enteredQuantity)));

                                                    }

                                                }
                                            });

                                        }


                                    }
                                });


                            }
                        }
                    });
                }
            } else {

                Snackbar.make(view, "Product cannot be in negative", Snackbar.LENGTH_LONG).setAction("Action", null).show();

            }
        }
    }

    /** Shows Save and the row's new quantity once the stock save succeeds, else the server's message. */
    SaveCallback stockSaved(final View view, final String quantity) {
        return new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Closing the popup and blanking the field means the next tap starts with an
                    // empty input; currentQuantity is not changed here and is reset on the next
                    // tap.
                    popup.setVisibility(View.INVISIBLE);
                    quantityInput.setText("");
                    quantityInput.setHint("");
                    Snackbar.make(view, "Save", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    models.get(selectedIndex).quantity = quantity;

                    adapter.notifyDataSetChanged();
                } else {
                    Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        };
    }

    /**
     * Reloads the whole list in three chained background steps: the user record for the warehouse
     * city, the City row for its column number, then the visible product rows.
     */
    public void update() {

        // Each reload builds a new models list and a new adapter over it; ClickEvent later
        // attaches the tap listeners to this new adapter.
        memory = new Memory();
        models = new ArrayList<>();

        adapter = new Adapter(this, models);

        progressBar.setVisibility(View.VISIBLE);
        // Clearing before the queries start keeps a reload from appending to the old rows.
        quantities.clear();
        productNames.clear();
        models.clear();

        ParseQuery<ParseUser> query = ParseUser.getQuery();

        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());

        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(final List<ParseUser> objects, ParseException e) {

                if (e == null) {

                    ParseUser my = objects.get(0);
                    city = my.get("Warehouse").toString();

                    final int[] cityIndex = new int[1];

                    ParseQuery<ParseObject> queryIndex = ParseQuery.getQuery(company);

                    queryIndex.whereEqualTo("Products", "City");
                    queryIndex.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(final List<ParseObject> objects, ParseException e) {

                            // An error or a missing City row ends the load here with the spinner
                            // hidden and no rows shown.
                            if (e != null || objects.size() == 0) {
                                progressBar.setVisibility(View.INVISIBLE);
                                if (e != null)
                                    Snackbar.make(recyclerView, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                return;
                            }

                            ParseObject object = objects.get(0);

                            Log.i("asd", "" + objects.size());

                            // As in btnAdd and btnSub, a city missing from the City row leaves
                            // cityIndex[0] at 0. Then "City0" is read, and a missing column counts
                            // as "0" below.
                            int i = 1;

                            while (true) {

                                if (object.get("City" + i) != null) {

                                    if (object.getString("City" + i).equals(city.toLowerCase())) {
                                        cityIndex[0] = i;
                                        Log.i("wareno", "" + cityIndex[0]);
                                        break;
                                    }

                                } else
                                    break;
                                i++;
                            }

                            ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                            // Up to 10000 rows sorted by Products name; the City row itself is
                            // excluded, and rows whose View is false are left out.
                            query.setLimit(10000);
                            query.addAscendingOrder("Products");
                            query.whereNotEqualTo("Products", "City");
                            query.whereNotEqualTo("View",false);

                            query.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> objects, ParseException e) {

                                    if (e != null) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        Snackbar.make(recyclerView, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                        return;
                                    }

                                    for (ParseObject object : objects) {

                                        String s = object.getString("Products");

                                        // A Products value equal to the text "null" marks an
                                        // add-on row. Its display name is the AddOn key with the
                                        // city prefix cut off, e.g. "aligarhSoap".substring(7)
                                        // gives "Soap".
                                        if (s.matches("null")){

                                            String AddOn = object.getString("AddOn");

                                            // Add-on rows keyed for other cities are skipped.
                                            if (AddOn.startsWith(city.toLowerCase())){

                                                productNames.add(AddOn.substring(city.length()));
                                                // A missing count for this city is listed as "0", so
                                                // the tap handler's parseInt gets a number.
                                                if (object.getString("City" + cityIndex[0])==null){
                                                    quantities.add("0");
                                                }else{
                                                    quantities.add(object.getString("City" + cityIndex[0]));
                                                }
                                            }

                                        }else {

                                            productNames.add(s);

                                            if (object.getString("City" + cityIndex[0]) == null) {
                                                quantities.add("0");
                                            } else {

                                                quantities.add(object.getString("City" + cityIndex[0]));

                                            }
                                        }
                                    }

                                    Log.i("Total Product Added",""+productNames.size());

                                    models.clear();

                                    // Names and counts are paired by index; both lists grew
                                    // together in the loop above.
                                    for (int i = 0; i < productNames.size(); i++){

                                        Model model = new Model(productNames.get(i), quantities.get(i));

                                        models.add(model);
                                    }

                                    // Attaching the adapter here is what enables search filtering
                                    // and printing.
                                    recyclerView.setAdapter(adapter);

                                    progressBar.setVisibility(View.INVISIBLE);

                                    ClickEvent();

                                    Snackbar.make(recyclerView, "Updated", Snackbar.LENGTH_SHORT).setAction("Action", null).show();

                                    // Reapplies the stored search so a reload keeps the user's
                                    // filter.
                                    adapter.filter(searchQuery);

                                }
                            });
                        }
                    });
                }
            }

        });

        // Runs right after the first query is started, before any callback, so it logs the size of
        // the just-cleared list.
        Log.i("123",""+productNames.size());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse);

        setTitle("Stock");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);

        popup = (LinearLayout) findViewById(R.id.popup);
        popup.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.warehouse);

        quantities = new ArrayList<>();
        productNames = new ArrayList<>();

        listAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, productNames);

        quantityInput = (EditText) this.findViewById(R.id.txtWarehouse);
        productNameView = (TextView) this.findViewById(R.id.txtProductName);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The company has to be known before any stock query, so update() is started only from
        // this callback.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null){

                    ParseUser my = objects.get(0);

                    company = my.getString("Company");

                    update();

                }
            }
        });
    }

    public void ClickEvent(){

        // A long press does nothing.
        adapter.setOnLongClick(new OnLongClick() {
            @Override
            public void Long(int posision) {

            }
        });

        adapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(int position) {

                selectedPosition = position + 1;

                selectedIndex = position;

                // position is looked up in the list returned by adapter.PPname(), and
                // selectedIndex keeps that same position for stockSaved.
                currentModels = adapter.PPname();

                selectedProduct = currentModels.get(position).getProductName();

                selectedQuantity = currentModels.get(position).getQunatity();

                productNameView.setText(selectedProduct);

                // The current quantity is shown as the hint, leaving the field empty for the
                // amount to add or subtract.
                quantityInput.setHint(selectedQuantity);

                // The quantity string comes from the server or the "0" default in update();
                // parseInt throws if it is not a whole number.
                currentQuantity = Integer.parseInt(selectedQuantity);

                popup.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Turns the adapter's list into rows of serial number, name and quantity for the three-column
     * stock table. Example: the first model gives {"1", its name, its quantity}.
     */
    public ArrayList<String[]> getClients() {

        List<Model> models = adapter.PPname();

        int i = 0;
        ArrayList<String[]> list = new ArrayList<>();
        while (models.size() > i) {
            String[] c = new String[3];

            c[0] = "" + (i+1);
            c[1] = models.get(i).getProductName();
            c[2] = models.get(i++).getQunatity();
            list.add(c);
        }

        return list;
    }

    /**
     * Order matters: openDocument creates the document the later calls write to, and closeDocument
     * finishes the file before viewPDF opens it.
     */
    public void pdfcreater(){

        // Three headers, matching the three column widths createstock sets.
        String[] header = {"S.N.", "PRODUCT NAME", "QTY"};


        TemplatePDF templatePDF = new TemplatePDF(getApplicationContext());
        templatePDF.openDocument();
        templatePDF.addMetaData("Business Manager", "Business Manager", "Business Manager");
        Date date = Calendar.getInstance().getTime();
        // Two-digit day, abbreviated month name and four-digit year, in the device's default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String today = dateFormat.format(date);
        // The title is the city in upper case, and true adds the date line under it.
        templatePDF.addTitles(city.toUpperCase(), "STOCK", today, true);
        templatePDF.createstock(header, getClients());
        templatePDF.closeDocument();
        templatePDF.viewPDF(this);

    }

}
