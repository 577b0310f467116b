/*
 * Acts as an administrator's main menu, where each button opens another screen, but most buttons
 * refuse with a Snackbar once the service period has run out. On creation two background queries
 * run. The first compares the company's City record with the company name to show or hide the
 * stock button. The second reads the user's Service date, warns when it is near, and once it has
 * passed sets serviceExpired and opens the Service screen. The options menu logs out or opens the
 * profile form, and Back sends the task to the background instead of closing it.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdminChooser extends AppCompatActivity{

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.Logout_menu) {
            ParseUser.logOut();
            // After logOut the login screen opens; this activity is not finished here.
            startActivity(new Intent(getApplicationContext(), LoginHeader.class));
        }

        if(item.getItemId()==R.id.Profile_menu)
        {
            startActivity(new Intent(getApplicationContext(),EditForm.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts false and is changed only by the service query callback, so the gated buttons open
     * their screens until that answer arrives.
     */
    Boolean serviceExpired = false;
    LinearLayout layout;
    Memory memory;
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
        {
            // Back sends the whole task to the background instead of finishing, so earlier screens
            // cannot be reached from this menu. Only the first press is handled; repeats from a
            // held key go to the default handling.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown( keyCode, event );
    }
    //btnProduct
    public void btnProduct(View view)
    {
        if(serviceExpired)
        {
            Snackbar.make(layout, "Service Expired!", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
        else
        {
            startActivity(new Intent(getApplicationContext(), ProductName.class));
        }
    }
    Button stockButton;
    public void btnStock(View view)
    {
        if(serviceExpired)
        {
            Snackbar.make(layout, "Service Expired!", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
        else
        {
            startActivity(new Intent(getApplicationContext(), AdminStock.class));
        }
    }
    public void btnCity(View view)
    {
        if(serviceExpired)
        {
            Snackbar.make(layout, "Service Expired!", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
        else
        {
            Intent intent = new Intent(getApplicationContext(), WarehouseList.class);
            // Opens the warehouse list with the boolean extra Fab set to true.
            intent.putExtra("Fab",true);
            startActivity(intent);
        }
    }

    public void btnSell(View view)
    {
        if(serviceExpired)
        {
            Snackbar.make(layout, "Service Expired!", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
        else
        {
            startActivity(new Intent(getApplicationContext(), SellingWarehouse.class));
        }
    }
    public void btnNotify(View view)
    {
        if(serviceExpired)
        {
            Snackbar.make(layout, "Service Expired!", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        }
        else
        {
            startActivity(new Intent(getApplicationContext(), SendNotification.class));
        }
    }
    /**
     * This button is not gated by serviceExpired, so the Service screen stays reachable after
     * expiry.
     */
    public void btnService(View view)
    {
        startActivity(new Intent(getApplicationContext(), Service.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adder);
        memory = new Memory();
        this.setTitle("Qseven");

        layout = (LinearLayout)findViewById(R.id.linearlayout);

        stockButton = (Button)findViewById(R.id.stock);

        final String username = ParseUser.getCurrentUser().getUsername();
        final String company;
        // The company name is the username with only its first letter upper case, so "acme" and
        // "ACME" both give "Acme". It names the Parse class queried below.
        company = username.substring(0,1).toUpperCase()+username.substring(1).toLowerCase();

        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery(company);
        // Fetches the record whose Products field is "City"; its City1 value is compared with the
        // company name.
        parseQuery.whereEqualTo("Products", "City");
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null)
                {
                    if(objects.size()>0)
                    {
                        ParseObject currentCity = objects.get(0);
                        String city = currentCity.getString("City1");
                        // The stock button shows only when City1 equals the company name, ignoring
                        // case. If no City record exists, the button keeps its layout visibility.
                        if(city.equalsIgnoreCase(company)){
                            stockButton.setVisibility(View.VISIBLE);
                        }
                        else{
                            stockButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        ParseQuery<ParseUser> serviceQuery = ParseUser.getQuery();
        serviceQuery.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        serviceQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                Date date = objects.get(0).getDate("Service");
                // The gap is absolute and counted in whole days, truncated: 14.9 days gives 14, so
                // the warning shows, while 15.2 gives 15 and it does not. Because the gap is
                // absolute, a date a few days in the past also yields a small count.
                long diff = Math.abs(date.getTime() - Calendar.getInstance().getTime().getTime());
                long diffDays = TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS);
                if(diffDays<15) {
                    Snackbar.make(layout, "Service Expire in "+diffDays, Snackbar.LENGTH_INDEFINITE).setAction("Action", null).show();
                }
                // Once the stored date is before now, the gated buttons are blocked and the
                // Service screen opens.
                if(date.before(Calendar.getInstance().getTime()))
                {
                    serviceExpired=true;
                    Toast.makeText(getApplicationContext(),"Service Expired!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), Service.class);
                    startActivity(intent);
                }
                else
                {
                    serviceExpired = false;
                }
            }
        });
    }
}
