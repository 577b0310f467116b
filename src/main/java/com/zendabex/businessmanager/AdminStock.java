/*
 * Shows the stock of one company. It first reads the user's Company, then loads that company's
 * product records from the matching Parse class into a RecyclerView through Adapter, with the
 * quantity taken from City1. Search text filters the list through Adapter.filter and is kept in
 * searchText, so a later load applies it again. Tapping a row opens a popup where Add or Sub
 * re-reads the stored quantity, writes the new total and refreshes the row through stockSaved. The
 * print menu item builds a stock PDF from the rows currently shown.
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
import java.util.List;

public class AdminStock extends AppCompatActivity {

    RecyclerView recyclerView;
    EditText warehouseInput;

    private LinearLayoutManager layoutManager;
    /**
     * Both lists are filled in step by each load, so entry i of one pairs with entry i of the
     * other.
     */
    ArrayList<String> productNames, stockQuantities;
    LinearLayout popupLayout;
    ArrayAdapter nameAdapter;
    ProgressBar progressBar;
    TextView productNameView;

    Adapter adapter;
    /**
     * Holds the adapter's list as of the last click, which is the filtered list that the clicked
     * position indexes.
     */
    List<Model> currentModels;
    /**
     * This is the same list object the adapter holds, so filter narrows it and
     * models.get(selectedIndex) returns the row that was clicked.
     */
    ArrayList<Model> models;
    /**
     * One-based position of the clicked row; selectedIndex holds the zero-based one.
     */
    int selectedPosition;
    int selectedIndex;
    String selectedProduct,selectedQuantity;
    /**
     * Used only as the upper-cased title of the printed PDF.
     */
    String city ="Aligarh";
    /**
     * Empty until the user query returns. It names the Parse class that every stock query reads,
     * which is why update runs only after it is set.
     */
    String company ="";
    /**
     * Parsed from the clicked row. Add and subtract read it again from the product's stored row
     * before they change it.
     */
    int currentQuantity=0;
    /**
     * Holds the value typed in the popup, parsed when Add or Sub is pressed.
     */
    int enteredQuantity=0;
    /**
     * Holds the latest search text so update can apply it again after the list reloads.
     */
    String searchText="";
    Memory memory;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.warehouse_menu, menu);
        SearchView search = (SearchView) menu.findItem(R.id.Search).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Null or empty text resets the filter to the full list. Until the load attaches
                // the adapter, only searchText is kept, and the load applies it.
                if (TextUtils.isEmpty(s)) {
                    if (recyclerView.getAdapter() != null) {
                        adapter.filter("");
                    }
                    searchText="";
                } else {
                    searchText = s;
                    if (recyclerView.getAdapter() != null) {
                        adapter.filter(s);
                    }
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.Logout_menu) {
            ParseUser.logOut();
            startActivity(new Intent(getApplicationContext(), LoginHeader.class));
        }

        if (item.getItemId() == R.id.print) {
            pdfcreater();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
        {
            // The first Back closes an open popup; the next Back goes to the admin menu by
            // starting it as a new screen.
            if(popupLayout.getVisibility()==View.VISIBLE)
            {
                popupLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                startActivity(new Intent(getApplicationContext(),AdminChooser.class));
            }

            return true;
        }

        return super.onKeyDown( keyCode, event );
    }

    public void btnAdd(final View view)
    {
        // matches("") is true only for empty text, so only a blank input is refused.
        if(warehouseInput.getText().toString().matches(""))
        {
            Snackbar.make(view, "Please Enter Value", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
        else
        {
            // The number is parsed before the query, so the callback uses the value typed when Add
            // was pressed.
            enteredQuantity=Integer.parseInt(warehouseInput.getText().toString());
            ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery(company);
            parseQuery.whereEqualTo("Products", selectedProduct);
            parseQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if(e==null && objects.size() != 0){
                        final ParseObject parseObject = objects.get(0);
                        // The stored quantity, which another device may have changed since the
                        // row was clicked. A missing City1 counts as 0, as in update.
                        currentQuantity = parseObject.getString("City1")==null ? 0 : Integer.parseInt(parseObject.getString("City1"));
                        // For example, stored "12" with 5 entered saves "17". Reading City1 back
                        // right after put gives that new value for the row.
                        parseObject.put("City1",currentQuantity+enteredQuantity+"");
                        parseObject.saveInBackground(stockSaved(view, models.get(selectedIndex), parseObject.getString("City1")));
                    }
                    else if(e!=null){
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                }
            });
        }
    }
    public void btnSub(final View view)
    {
        if(warehouseInput.getText().toString().matches(""))
        {
            Snackbar.make(view, "Please Enter Value", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
        else
        {
            enteredQuantity=Integer.parseInt(warehouseInput.getText().toString());
            // This first check uses the quantity seen when the row was clicked, so an obvious
            // overdraw is refused without a query. The stored value is checked again below.
            if(currentQuantity-enteredQuantity>=0)
            {
                ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery(company);
                parseQuery.whereEqualTo("Products", selectedProduct);
                parseQuery.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        if(e==null && objects.size() != 0){
                            final ParseObject parseObject = objects.get(0);
                            currentQuantity = parseObject.getString("City1")==null ? 0 : Integer.parseInt(parseObject.getString("City1"));
                            // Second check against the fresh value: stored 4 with 6 entered shows
                            // the message and saves nothing, while 4 entered saves "0".
                            if(currentQuantity-enteredQuantity<0)
                            {
                                Snackbar.make(view, "Product cannot be in negative", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                return;
                            }
                            parseObject.put("City1",currentQuantity-enteredQuantity+"");
                            parseObject.saveInBackground(stockSaved(view, models.get(selectedIndex), parseObject.getString("City1")));
                        }
                        else if(e!=null){
                            Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    }
                });
            }
            else
            {
                Snackbar.make(view, "Product cannot be in negative", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

        }
    }
    /**
     * The popup, the Snackbar and the clicked row (taken when the save starts) update once the
     * stock save succeeds, with the quantity saved; else the server's message shows. Changing the
     * row's own Model updates it in the adapter's lists too, so notifyDataSetChanged redraws the
     * row and a cleared search keeps it.
     */
    SaveCallback stockSaved(final View view, final Model row, final String quantity)
    {
        return new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    popupLayout.setVisibility(View.INVISIBLE);
                    // Clearing both the text and the hint leaves the popup blank for the next row,
                    // whose click sets a new hint.
                    warehouseInput.setText("");
                    warehouseInput.setHint("");
                    Snackbar.make(view, "Save", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    row.quantity = quantity;
                    adapter.notifyDataSetChanged();
                } else {
                    Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        };
    }
    public void update()
    {
        memory = new Memory();
        // A new list and adapter on each load discard the old adapter's filter snapshot. The
        // adapter keeps this list by reference, so filling models below also fills the adapter.
        models = new ArrayList<>();
        adapter = new Adapter(AdminStock.this, models);
        progressBar.setVisibility(View.VISIBLE);
        // The paired lists are emptied so a reload does not append to the previous load's entries.
        stockQuantities.clear();
        productNames.clear();
        models.clear();

        ParseQuery query = ParseQuery.getQuery(company);
        // Requests up to 10000 records in one query.
        query.setLimit(10000);
        // Records come sorted by Products, and the City record and any record with View set to
        // false are left out.
        query.addAscendingOrder("Products");
        query.whereNotEqualTo("Products", "City");
        query.whereNotEqualTo("View",false);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> names, ParseException e) {
                if (e != null){
                    progressBar.setVisibility(View.INVISIBLE);
                    Snackbar.make(recyclerView, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                }
                for (ParseObject parseObject : names) {
                    String productName = parseObject.getString("Products");
                    // Add-on rows hold the text "null" in Products and are skipped, as in ProductName.
                    if (productName.matches("null")){
                        continue;
                    }
                    productNames.add(productName);
                    // A missing City1 shows as "0". productNames and stockQuantities stay index-aligned
                    // for the pairing below.
                    if(parseObject.getString("City1")==null)
                    {
                        stockQuantities.add("0");
                    }
                    else
                    {
                        stockQuantities.add(parseObject.getString("City1"));
                    }
                }
                models.clear();
                for (int i=0;i<productNames.size();i++)
                {
                    Model currentModel = new Model(productNames.get(i), stockQuantities.get(i));
                    models.add(currentModel);
                }
                // The adapter is attached only once the list is filled. Before that,
                // onQueryTextChange finds no adapter and only stores searchText.
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.INVISIBLE);
                // Each load makes a new adapter, so its click listeners are set again here.
                ClickEvent();
                Snackbar.make(recyclerView,"Updated",Snackbar.LENGTH_SHORT).setAction("Action", null).show();

                // Applies the stored search again. With an empty string this takes and then drops
                // the full-list snapshot, leaving all rows shown.
                adapter.filter(searchText);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_stock);
        this.setTitle("Stock");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        // The indeterminate progress bar is drawn with the SpinKit DoubleBounce animation.
        progressBar.setIndeterminateDrawable(doubleBounce);
        popupLayout = (LinearLayout)findViewById(R.id.popup);
        popupLayout.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView)findViewById(R.id.warehouse);

        stockQuantities = new ArrayList<>();
        productNames = new ArrayList();
        nameAdapter = new ArrayAdapter<String>(AdminStock.this, android.R.layout.simple_list_item_1, productNames);

        warehouseInput = (EditText)findViewById(R.id.txtWarehouse);
        productNameView = (TextView)findViewById(R.id.txtProductName);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // The user's own row supplies the company.
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if(e==null)
                {
                    ParseUser parseUser = objects.get(0);
                    company = parseUser.getString("Company");
                    // The stock load starts only here, once company is known.
                    update();
                }
                else
                {
                    progressBar.setVisibility(View.INVISIBLE);
                    Snackbar.make(recyclerView, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        });
    }
    public void ClickEvent()
    {
        // Long presses are accepted and ignored.
        adapter.setOnLongClick(new OnLongClick() {
            @Override
            public void Long(int position) {

            }
        });
        adapter.setOnClickListen(new OnClickListen() {
            @Override
            public void onClick(int position) {
                selectedPosition =position+1;
                selectedIndex = position;
                // adapter.models is the filtered list, so position picks the row the user sees.
                currentModels=adapter.models;
                selectedProduct=currentModels.get(position).getProductName();
                selectedQuantity =currentModels.get(position).getQunatity();

                productNameView.setText(selectedProduct);
                // The current quantity shows as the input's hint, which leaves the field empty for
                // the amount to add or remove.
                warehouseInput.setHint(selectedQuantity);

                // btnSub uses this value for its first check, before any query runs.
                currentQuantity = Integer.parseInt(selectedQuantity);

                popupLayout.setVisibility(View.VISIBLE);
            }
        });
    }
    public ArrayList<String[]> getClients()
    {
        // Reads the adapter's current list, so a PDF printed during a search holds only the
        // matching rows.
        List<Model> models=adapter.models;

        ArrayList<String[]> rows = new ArrayList<>();
        for(int i=0;models.size()>i;i++)
        {
            // Each row holds a serial number starting at 1, the product name and the quantity, for
            // example {"1", "Pen", "12"}, in list order.
            String[] row={(i+1)+"",models.get(i).getProductName(),models.get(i).getQunatity()};
            rows.add(row);
        }
        return rows;
    }
    public void pdfcreater()
    {
        // The three headers match the three fields of each getClients row.
        String[] columns = new String[]{"S.N." ,"PRODUCT NAME","QTY"};
        TemplatePDF templatePDF=new TemplatePDF(getApplicationContext());
        // The calls run in order: open the document, add metadata and titles, add the stock table,
        // close the document, then show it.
        templatePDF.openDocument();
        templatePDF.addMetaData("Business Manager","Business Manager","Business Manager");
        Date today = Calendar.getInstance().getTime();
        // Today's date is written as day, short month name and four-digit year, in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String todayDate = sdf.format(today);
        templatePDF.addTitles(city.toUpperCase(),"STOCK",todayDate,true);
        templatePDF.createstock(columns,getClients());
        templatePDF.closeDocument();
        templatePDF.viewPDF(this);
    }
}
