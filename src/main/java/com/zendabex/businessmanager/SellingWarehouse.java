package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * The company's warehouses, listed as WarehouseList lists them (started without "Fab", so no add
 * button); a tap opens that warehouse's orders in selling.
 */
public class SellingWarehouse extends WarehouseList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
