package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the company's warehouses; a tap opens that warehouse's orders in selling.
 */
public class SellingWarehouse extends AppCompatActivity {

    ListView cityListView;
    ArrayList<String> cities;
    ArrayAdapter cityAdapter;
    FloatingActionButton addCityButton;
    LinearLayout popupPanel;
    ProgressBar progressBar;
    TextView infoText;
    Memory memory;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(getApplicationContext(), AdminChooser.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        memory = new Memory();

        popupPanel = (LinearLayout)findViewById(R.id.popup);
        popupPanel.setVisibility(View.INVISIBLE);
        addCityButton = (FloatingActionButton)findViewById(R.id.fab);
        addCityButton.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);
        progressBar.setVisibility(View.VISIBLE);
        infoText = (TextView)findViewById(R.id.info);
        cityListView = (ListView)findViewById(R.id.cityname);
        cities = new ArrayList<String>();
        cityAdapter = new ArrayAdapter(this, R.layout.warehouselist, R.id.ProductViewer, cities);

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", ParseUser.getCurrentUser().getUsername());
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null) {
                    ParseQuery<ParseObject> cityQuery = ParseQuery.getQuery(objects.get(0).getString("Company"));
                    cityQuery.whereEqualTo("Products", "City");
                    cityQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            progressBar.setVisibility(View.INVISIBLE);
                            if (e == null) {
                                if (objects.size() > 0) {
                                    ParseObject object = objects.get(0);
                                    int i = 1;
                                    while (object.get("City" + i) != null) {
                                        String x = object.getString("City" + i).substring(1);
                                        String y = object.getString("City" + i).substring(0, 1).toUpperCase();
                                        cities.add(y + x);
                                        i++;
                                    }
                                    infoText.setVisibility(View.GONE);
                                    cityListView.setAdapter(cityAdapter);
                                } else {
                                    infoText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Snackbar.make(cityListView, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    });
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    Snackbar.make(cityListView, "Check your Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), selling.class);
                intent.putExtra("warehouse", cities.get(position).toLowerCase());
                startActivity(intent);
            }
        });
    }
}
