/*
 * Lists a company's warehouses (cities) and, when opened with the "Fab" extra set to true, lets
 * the user add one. Cities live in the Parse class named after the user's company: the row whose
 * "Products" is "City" holds the names in columns City1, City2 and so on, and adding a city writes
 * a new CityN column to every row, with the name on the City row and "0" on the others. onCreate
 * loads the role and the company in separate background queries, fills the list from the City row,
 * and sets nextCityIndex and cityListEmpty, which btnCityName then uses to choose which column to
 * write. Tapping a city opens ProductQuantity with its lowercased name.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class WarehouseList extends AppCompatActivity {

    ListView cityListView;
    /**
     * Display names shown through cityAdapter; a list position maps directly to an index here,
     * which the item click handler relies on.
     */
    ArrayList<String> cities ;
    ArrayAdapter cityAdapter;
    FloatingActionButton addCityButton;
    LinearLayout popupPanel;
    EditText cityNameInput;
    /**
     * Filled by a background query in onCreate and stays "" until that query returns.
     */
    String userRole = "";
    /**
     * Set to 1 when no usable City row was found and to 0 when one was loaded or the first city
     * was added. Before the query returns it is 0, so adding takes the multi-row path.
     */
    int cityListEmpty;
    ProgressBar progressBar;
    TextView infoText;
    String company = "";
    Memory memory;
    /**
     * Number of the next free CityN column: after loading City1 to City3 it is 4, and after the
     * first city is added to an empty list it is 2.
     */
    int nextCityIndex;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.logout_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.Logout_menu) {
            ParseUser.logOut();
            startActivity(new Intent(getApplicationContext(), LoginHeader.class));
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the add popup if it is open, otherwise it navigates by role; the event is
        // consumed in both cases, so this activity is never finished by the default back handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            if(popupPanel.getVisibility() == View.VISIBLE){
                addCityButton.setRotation(45f);
                popupPanel.setVisibility(View.INVISIBLE);
            } else {
                if(!userRole.equals("")){
                    // "Warehouse" users return to WarehouseChooser and any other non-empty role
                    // goes to AdminChooser.
                    if(userRole.equals("Warehouse")){
                        startActivity(new Intent(getApplicationContext(), WarehouseChooser.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), AdminChooser.class));
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void btnCityName(final View view){
        cityNameInput = (EditText)findViewById(R.id.txtCityName);
        final ArrayList<String> existingNames = new ArrayList<>();
        // Loads up to 10000 users and collects their usernames, because a new city name may not
        // equal an existing username; if the query fails or returns no users, nothing is shown or
        // saved.
        ParseUser.getQuery().setLimit(10000).findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if(e == null) {
                    if (objects.size() != 0) {
                        for (ParseUser o : objects) {
                            existingNames.add(o.getString("username"));
                        }
                        // The lowercased input is compared with the usernames exactly as they are
                        // stored.
                        if (existingNames.contains(cityNameInput.getText().toString().toLowerCase())) {
                            Snackbar.make(cityListView, "Name already Register, Try something else!", Snackbar.LENGTH_LONG)
                                    .setAction(
                                            "Action", null).show();
                        } else if (cityNameInput.getText().toString().matches("")) {
                            // matches("") is true only for an empty field, and this check runs
                            // only after the username check has passed.
                            Snackbar.make(view, "Please Enter Value", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        } else {
                            // First-city path: only the City row gets City1, and the other rows
                            // are left unchanged.
                            if(cityListEmpty==1) {
                                Log.d("tet", "done: ");
                                ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                                query.whereEqualTo("Products", "City");
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        // A failed query and a missing City row both lead to the
                                        // connection message.
                                        if(e==null && objects.size()>0) {
                                            ParseObject parseObject = objects.get(0);
                                            // Names are stored lowercased, while the list shows
                                            // the text as typed.
                                            parseObject.put("City1", cityNameInput.getText().toString().toLowerCase());
                                            parseObject.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        // Once the save succeeds, later adds take the
                                                        // multi-row path and start writing at City2.
                                                        cityListEmpty = 0;
                                                        nextCityIndex = 2;
                                                        Snackbar.make(view, "Your New City Added", Snackbar.LENGTH_LONG)
                                                                .setAction("Action", null).show();
                                                        cities.add(cityNameInput.getText().toString());
                                                        cityNameInput.setText("");
                                                        infoText.setVisibility(View.GONE);
                                                        // Setting the adapter again redraws the list with
                                                        // the added name.
                                                        cityListView.setAdapter(cityAdapter);
                                                        popupPanel.setVisibility(View.INVISIBLE);
                                                        addCityButton.setRotation(45f);
                                                    } else {
                                                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            Snackbar.make(cityListView, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                                                    .setAction(
                                                            "Action", null).show();
                                        }

                                    }
                                });
                            } else {
                                final ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                                query.addAscendingOrder("Products");
                                // At most 3000 rows are fetched, so only those rows receive the
                                // new column.
                                query.setLimit(3000);
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, ParseException e) {
                                        if (e == null) {
                                            // Example: with nextCityIndex 4 and the input "Lyon",
                                            // the City row gets City4 = "lyon" and every other
                                            // fetched row gets City4 = "0".
                                            for (ParseObject parseObject : objects) {
                                                // matches("City") is a whole-string match, so only a
                                                // "Products" value of exactly "City" takes the name.
                                                if (parseObject.getString("Products").matches("City")) {
                                                    parseObject.put("City" + nextCityIndex, cityNameInput.getText().toString().toLowerCase());
                                                } else {
                                                    parseObject.put("City" + nextCityIndex, "0");
                                                }
                                            }
                                            // The message and the list update wait until every row is
                                            // stored.
                                            ParseObject.saveAllInBackground(objects, new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        // The index advances only after a successful save,
                                                        // so a failed save lets the next attempt reuse the
                                                        // same column.
                                                        nextCityIndex++;
                                                        Snackbar.make(view, "Your New City Added", Snackbar.LENGTH_LONG)
                                                                .setAction("Action", null).show();
                                                        cities.add(cityNameInput.getText().toString());
                                                        cityNameInput.setText("");
                                                        cityListView.setAdapter(cityAdapter);
                                                        popupPanel.setVisibility(View.INVISIBLE);
                                                        addCityButton.setRotation(45f);
                                                    } else {
                                                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            Snackbar.make(cityListView, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                                                    .setAction(
                                                            "Action", null).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        memory = new Memory();
        setTitle("Warehouse List");
        // Fetches only the role used for back navigation; it runs separately from the company
        // query below, and either one may finish first.
        ParseQuery<ParseUser> user = ParseUser.getQuery();
        user.whereEqualTo("username",ParseUser.getCurrentUser().getUsername());
        user.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                // The role arrives asynchronously. Until then, or if it cannot be read, userRole
                // stays "" and back does nothing.
                if(e==null && objects.size()>0) {
                    ParseUser parseUser=objects.get(0);
                    userRole=parseUser.getString("Role");
                }
            }
        });
        Intent iWareHouse = getIntent();
        // Defaults to false, so a caller must pass "Fab" as true for the add button to be shown.
        Boolean getFab = iWareHouse.getBooleanExtra("Fab",false);

        popupPanel = (LinearLayout)findViewById(R.id.popup);
        popupPanel.setVisibility(View.INVISIBLE);

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // The spinkit DoubleBounce drawable replaces the default indeterminate spinner, which
        // stays visible until the city lookup settles.
        DoubleBounce cubeGrid = new DoubleBounce();
        progressBar.setIndeterminateDrawable(cubeGrid);
        infoText = (TextView)findViewById(R.id.info);
        progressBar.setVisibility(View.VISIBLE);
        cityListView = (ListView)findViewById(R.id.cityname);
        cities = new ArrayList<String>();
        addCityButton = (FloatingActionButton) findViewById(R.id.fab);
        // The adapter wraps the cities list itself, so names added later appear once the adapter
        // is set on the list view.
        cityAdapter = new ArrayAdapter(this, R.layout.warehouselist,R.id.ProductViewer,cities);
        if(getFab){
            addCityButton.setVisibility(View.VISIBLE);
        } else {
            addCityButton.setVisibility(View.INVISIBLE);
        }


        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username",ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if(e ==null && objects.size()!=0) {
                    ParseUser user = objects.get(0);
                    // Names both the Parse class queried here and the one btnCityName writes to;
                    // until this line runs it is "".
                    company = user.getString("Company");
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(company);
                    query.whereEqualTo("Products", "City");
                    // Skips a City row whose City1 value equals the company name.
                    query.whereNotEqualTo("City1", company);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if(e!=null){
                                Snackbar.make(cityListView, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                                        .setAction(
                                                "Action", null).show();
                            } else
                            if (e == null) {
                                if (objects.size() > 0) {
                                    ParseObject object = objects.get(0);
                                    // Reads City1, City2 and so on until the first missing column,
                                    // leaving nextCityIndex one past the last column found, ready
                                    // for btnCityName.
                                    nextCityIndex = 1;
                                    while ((object.get("City" + nextCityIndex)) != null) {
                                        // Capitalises the first letter for display, so a stored
                                        // "lyon" is shown as "Lyon".
                                        String x = (object.getString("City" + nextCityIndex)).substring(1);
                                        String y = (object.getString("City" + nextCityIndex)).substring(0, 1).toUpperCase();
                                        cities.add(y + x);
                                        nextCityIndex += 1;
                                    }
                                    cityListEmpty = 0;
                                    infoText.setVisibility(View.GONE);
                                    cityListView.setAdapter(cityAdapter);
                                    progressBar.setVisibility(View.INVISIBLE);
                                } else {
                                    // With no usable City row, the info text is shown and the next
                                    // add takes the first-city path.
                                    cityListEmpty = 1;
                                    infoText.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                Log.i("ERROR", e.toString());
                            }
                        }
                    });
                } else {
                    // If the user lookup fails, the spinner is hidden and the connection message
                    // is shown.
                    progressBar.setVisibility(View.INVISIBLE);
                    Snackbar.make(cityListView, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction(
                                    "Action", null).show();
                }
            }
        });



        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getApplicationContext(), ProductQuantity.class);
                // Lowercasing turns the capitalised display name back into the stored form before
                // it is passed on.
                intent.putExtra("warehouse", cities.get(position).toLowerCase());
                startActivity(intent);

            }
        });
        addCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup and the button rotation toggle together, 0 degrees while open and 45
                // while closed, matching what the back key and successful adds set.
                if(popupPanel.getVisibility() == View.INVISIBLE) {
                    addCityButton.setRotation(0f);
                    popupPanel.setVisibility(View.VISIBLE);
                }else {
                    addCityButton.setRotation(45f);
                    popupPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
