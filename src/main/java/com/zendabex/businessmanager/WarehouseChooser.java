/*
 * Shows a menu of buttons that open the order, price list, permission, stock and warehouse list
 * screens, plus a logout and profile menu. On creation it asks for external storage access if
 * missing. It then looks up the signed-in user's company and that company's Admin users; an Admin
 * whose "Service" date lies in the past sets serviceExpired, which each button handler checks
 * before starting its screen. Until both background queries finish, serviceExpired stays false, so
 * the buttons open their screens.
 */
package com.zendabex.businessmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.List;

public class WarehouseChooser extends AppCompatActivity {
    Memory memory;
    private static  int permissionRequestCode = 101;
    /**
     * Written by the background query callback and read by every button handler; when several
     * Admins match, each one overwrites it in turn, so the last one in the result decides.
     */
    Boolean serviceExpired=false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled here; repeats and other keys go to
        // the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            // Moves the whole task behind other apps instead of finishing this activity, so the
            // chooser is still in place when the app comes back.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.logout_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.Logout_menu) {
            // Logout clears the Parse session before the login screen opens; both menu checks
            // still run, and the super call follows either way.
            ParseUser.logOut();
            startActivity(new Intent(getApplicationContext(), LoginHeader.class));
        }
        if(item.getItemId() == R.id.Profile_menu) {
            startActivity(new Intent(getApplicationContext(), EditForm.class));
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnOrder(View view){
        if(serviceExpired){
            Toast.makeText(getApplicationContext(),"Service Expired!",Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(getApplicationContext(), Order.class));
        }

    }
    public void btnPrice(View view){
        if(serviceExpired){
            Toast.makeText(getApplicationContext(),"Service Expired!",Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(getApplicationContext(), PriceList.class));
        }
    }
    public void btnPermission(View view){
        if(serviceExpired){
            Toast.makeText(getApplicationContext(),"Service Expired!",Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(getApplicationContext(), Permission.class));
        }
    }
    public void btnStock(View view){
        if(serviceExpired){
            Toast.makeText(getApplicationContext(),"Service Expired!",Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(getApplicationContext(), Warehouse.class));
        }
    }
    public void btnware(View view){
        if(serviceExpired){
            Toast.makeText(getApplicationContext(),"Service Expired!",Toast.LENGTH_LONG).show();
        } else {
            Intent iWarehouse = new Intent(getApplicationContext(), WarehouseList.class);
            // Passing false keeps the add-city button hidden in WarehouseList, so this path can
            // only list and open warehouses.
            iWarehouse.putExtra("Fab",false);
            startActivity(iWarehouse);
        }
    }
    /**
     * Returns whether write access is already granted; when it is not, it also fires the
     * permission request as a side effect.
     */
    private boolean hasStoragePermission(){
        int result =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(result==PackageManager.PERMISSION_GRANTED){
            return true;
        } else{
            requestStoragePermission();
            return false;
        }
    }

    private void requestStoragePermission(){
        // Asks for read and write together in one request, tagged with permissionRequestCode (101)
        // so the result can be matched to it.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE},
                permissionRequestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_chooser);
        memory = new Memory();
        setTitle("Qseven");
        // Called only for its request side effect; the returned flag is not used.
        hasStoragePermission();
        final ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Looks the current user up by username to read its "Company" field, so a signed-in user
        // is required here.
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null) {
                    // Only the first returned user supplies the company used for the Admin query
                    // below.
                    final String company = objects.get(0).getString("Company");
                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    query.whereEqualTo("Role", "Admin");
                    query.whereEqualTo("Company", company);
                    query.findInBackground(new FindCallback<ParseUser>() {
                        @Override
                        public void done(List<ParseUser> object, ParseException e) {
                            for(ParseUser o : object){
                                if(o.getString("Company").matches(company)){
                                    // A "Service" date earlier than now marks the service expired
                                    // and shows a toast; a later date clears the flag again.
                                    if(o.getDate("Service").before(Calendar.getInstance().getTime())){
                                        serviceExpired = true;
                                        Toast.makeText(getApplicationContext(),"Service Expired!",Toast.LENGTH_LONG).show();
                                    } else {
                                        serviceExpired = false;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
