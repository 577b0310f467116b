/*
 * Profile editing screen. onCreate loads the signed-in user's record, fills the title, phone and
 * address views, then loads the company's warehouse names into a spinner and preselects the user's
 * current warehouse. The spinner listener keeps displayWarehouse in step with the choice. btnSave
 * checks that choice against warehouseList, validates the form in a fixed order, confirms the
 * current password by logging in again, and only then writes phone, address, warehouse and an
 * optional new password to the user and saves it. Every outcome is reported through a Snackbar.
 */
package com.zendabex.businessmanager;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class EditForm extends AppCompatActivity {
    EditText currentPasswordInput;

    /**
     * Holds the user's name with its first letter upper-cased, used for the profile title.
     */
    String username;
    /**
     * Capitalized warehouse name shown in and chosen from the spinner; btnSave validates this
     * value, not the spinner directly.
     */
    String displayWarehouse;
    /**
     * Lower-cased form of the matched warehouse, which is what gets stored in the user's
     * "Warehouse" field.
     */
    String selectedWarehouse;
    Memory memory;

    EditText addressInput;
    EditText phoneInput;
    String phoneValue;
    String logValue;

    TextView profileTitle;

    EditText passwordInput;
    EditText repasswordInput;
    ArrayAdapter<String> warehouseAdapter;


    String companyName;
    String warehouseName;
    String addressValue;
    /**
     * Backing list of warehouseAdapter, so entries added to it appear in the spinner.
     */
    ArrayList<String> warehouseList;
    Spinner warehouseSpinner;

    ProgressBar progressBar;

    /**
     * Result of the last warehouse check in btnSave; a field, so it keeps its previous value
     * between calls.
     */
    boolean warehouseValid;
    /**
     * Bound as a click handler from the layout; the view argument is reused as the Snackbar anchor
     * in every branch, including the async callbacks.
     */
    public void btnSave(final View view){

        // Case-insensitive search of the loaded warehouse names for displayWarehouse; e.g. "north"
        // matches "North" and stores "north". If the list is empty the loop never runs and
        // warehouseValid keeps its last value, initially false.
        for(int i=0;warehouseList.size()>i;i++){
            if(warehouseList.get(i).toLowerCase().equals(displayWarehouse.toLowerCase())){
                warehouseValid = true;
                selectedWarehouse = warehouseList.get(i).toLowerCase();
                break;
            }else{
                warehouseValid = false;
            }
        }
        // The current password is checked by the server, by logging in with it.
        if(!currentPasswordInput.getText().toString().matches("")) {
            if(warehouseValid) {
                if (passwordInput.getText().toString().equals(repasswordInput.getText().toString())) {
                    // A blank new password means keep the existing one; otherwise "abc12" (5
                    // characters) is rejected and "abc123" passes.
                    if (passwordInput.getText().toString().matches("") || passwordInput.getText().toString().length() >= 6) {
                        if (!addressInput.getText().toString().matches("") && !phoneInput.getText().toString().matches("")) {
                            // Logging in with the current username and the typed current password
                            // confirms that password; any update is written only inside the
                            // success branch.
                            ParseUser.logInInBackground(ParseUser.getCurrentUser().getUsername(), currentPasswordInput.getText().toString(), new LogInCallback() {
                                @Override
                                public void done(ParseUser loggedIn, ParseException e) {
                                    if (e == null) {
                                        ParseUser user = ParseUser.getCurrentUser();
                                        user.put("Phone", phoneInput.getText().toString());
                                        user.put("Address", addressInput.getText().toString());
                                        user.put("Warehouse", selectedWarehouse);
                                        if (!passwordInput.getText().toString().matches("")) {
                                            // Any "Password" key is dropped from the object and
                                            // the new password is set through setPassword.
                                            user.remove("Password");
                                            user.setPassword(passwordInput.getText().toString());
                                        }

                                        user.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    // Password boxes are cleared only after a successful
                                                    // save, so a failed save leaves the typed values for
                                                    // a retry.
                                                    currentPasswordInput.setText("");
                                                    passwordInput.setText("");
                                                    repasswordInput.setText("");

                                                    Snackbar.make(view, "Updated Successfully", Snackbar.LENGTH_LONG)
                                                            .setAction("Action", null).show();
                                                } else {
                                                    Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG)
                                                            .setAction("Action", null).show();
                                                }
                                            }
                                        });
                                    } else {
                                        // OBJECT_NOT_FOUND from the login is shown as a wrong
                                        // current password; other errors show the server message.
                                        Snackbar.make(view, e.getCode() == ParseException.OBJECT_NOT_FOUND ? "Enter Correct Current Password" : e.getMessage(), Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();

                                    }


                                }
                            });
                        } else {
                            Snackbar.make(view, "All Field are Require", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }

                    } else {
                        Snackbar.make(view, "Min Password length 6 character", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    }
                } else {
                    Snackbar.make(view, "Password Not Match", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }
            }else{
                Snackbar.make(view, "Enter Correct Warehouse name", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }


        }else{
            Snackbar.make(view, "Enter Correct Current Password", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);


        setTitle("Profile");
        // Memory is constructed here but not otherwise used in this class.
        memory = new Memory();
        addressInput = (EditText)findViewById(R.id.address);
        phoneInput = (EditText)findViewById(R.id.phone);

        profileTitle = (TextView)findViewById(R.id.Profile);
        passwordInput = (EditText)findViewById(R.id.password);
        repasswordInput = (EditText)findViewById(R.id.repassword);
        currentPasswordInput = (EditText)findViewById(R.id.currentpassword);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);
        warehouseSpinner = (Spinner)findViewById(R.id.warehouse);

        // Spinner stays visible until the user lookup returns.
        progressBar.setVisibility(View.VISIBLE);

        warehouseList = new ArrayList<>();
        // Adapter wraps the still-empty list; it is attached to the spinner only after the list is
        // filled.
        warehouseAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, warehouseList);

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Looks up the current user's full record by username to read the custom columns.
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if(e==null){

                    // Relies on the query returning at least one user; the first match is used.
                    ParseUser user = objects.get(0);
                    username = user.getUsername();
                    companyName = user.getString("Company");
                    phoneValue = user.getString("Phone");
                    // Upper-cases the first character and keeps the rest, e.g. "ali" becomes
                    // "Ali"; the name must be non-empty.
                    String secondLatter = username.substring(1);
                    String firstLatter = username.substring(0,1).toUpperCase();
                    username = firstLatter+secondLatter;

                    addressValue = user.getString("Address");
                    warehouseName = user.getString("Warehouse");

                    // For "Warehouse" role accounts the capitalized username becomes the default
                    // warehouse; a non-null "Warehouse" field below overrides it.
                    if(user.getString("Role").equals("Warehouse")){
                        String secondLatter1 = username.substring(1);
                        String firstLatter1 = username.substring(0,1).toUpperCase();
                        displayWarehouse = firstLatter1+secondLatter1;
                    }
                    if(logValue!=null){
                        Log.i("uuu", logValue);
                    }else{
                        Log.i("uuu", "emply");
                    }


                    profileTitle.setText(username+"'s Profile");
                    phoneInput.setText(phoneValue);
                    if(addressValue!=null){
                        addressInput.setText(addressValue);
                    }
                    // Capitalized the same way as the spinner entries, because the later
                    // getPosition lookup is an exact match.
                    if(warehouseName!=null){
                        String secondLatter1 = warehouseName.substring(1);
                        String firstLatter1 = warehouseName.substring(0,1).toUpperCase();
                        displayWarehouse = firstLatter1+secondLatter1;
                    }
                        // Company name is used as the class name; the row whose "Products" column
                        // equals "City" holds the warehouse names.
                        ParseQuery inventoryQuery = ParseQuery.getQuery(companyName);
                        inventoryQuery.whereEqualTo("Products", "City");
                        inventoryQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override   public void done(List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    if (list.size() > 0) {

                                        ParseObject object = list.get(0);

                                        int i=1;
                                        // Reads City1, City2, ... and stops at the first missing
                                        // key; with City1 and City2 present and City3 absent, two
                                        // entries are added.
                                        while(object.get("City"+i)!=null){
                                            String secondLatter = object.getString("City"+i).substring(1);
                                            String firstLatter = object.getString("City"+i).substring(0,1).toUpperCase();
                                            warehouseList.add(firstLatter+secondLatter);
                                            i++;
                                        }
                                        // Attaching after the loop lets the spinner show the
                                        // complete list from the start.
                                        warehouseSpinner.setAdapter(warehouseAdapter);
                                        if(displayWarehouse!=null){
                                            // Position of the exact capitalized name in the
                                            // adapter, used to preselect the user's warehouse.
                                            int spinnerPostion = warehouseAdapter.getPosition(displayWarehouse);
                                            warehouseSpinner.setSelection(spinnerPostion);
                                        }

                                    }


                                }else{
                                    Snackbar.make(warehouseSpinner, e.getMessage(), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                            }
                        });

                    // Hidden as soon as the warehouse query is started, without waiting for its
                    // result.
                    progressBar.setVisibility(View.INVISIBLE);


                }else
                {
                    progressBar.setVisibility(View.INVISIBLE);
                    Snackbar.make(warehouseSpinner, e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }
            }
        });

        warehouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Overwrites displayWarehouse with the chosen entry, so the next btnSave validates
                // the user's selection.
                displayWarehouse = warehouseList.get(position);

                Log.i("ware", displayWarehouse);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

}
