/*
 * Recycler adapter that shows order rows from a list of Model_Order. onBindViewHolder fills each
 * row, and orderMode, switched by permission() and orderP(), picks what two of the text views
 * show. Each holder forwards row taps to the OnClickListen it was created with, passing the row's
 * layout position. PPname returns the same list the adapter reads from.
 */
package com.zendabex.businessmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter_Order extends RecyclerView.Adapter<ListViewAdapter_Order.modelViewAdaper>{
  List<Model_Order> orders;
    LayoutInflater inflater;
    Context context;
    /**
     * False (the default) labels the quantity slot "Phone : " and the price slot "Permission : "
     * with no date; true shows the raw values and a "Date : " line.
     */
    boolean orderMode;
    OnClickListen clickListener;

    /**
     * Separate list filled with the constructor's items; later changes to orders do not reach it.
     */
    ArrayList<Model_Order> allOrders;

    /**
     * Holders capture the listener when they are created, so set it before the list is first laid
     * out.
     */
    public void setOnClickListen(OnClickListen onClickListen){
        this.clickListener = onClickListen;
    }
    public ListViewAdapter_Order(Context ctx, List<Model_Order> d){
        this.context = ctx;
        // Keeps the caller's list itself, so changes the caller makes show after the adapter is
        // notified.
        this.orders = d;
        inflater = LayoutInflater.from(this.context);
        allOrders = new ArrayList<Model_Order>();
        allOrders.addAll(d);
    }

    @Override
    public modelViewAdaper onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.orderrow, parent, false);

        modelViewAdaper vhAndroid = new modelViewAdaper(view, clickListener);

        return vhAndroid;
    }
    @Override
    public void onBindViewHolder(modelViewAdaper holder, int position) {

        if(orderMode==false){
            holder.quantityView.setText("Phone : "+orders.get(position).getQuantity());
            holder.priceView.setText("Permission : "+orders.get(position).getPrice());
            holder.dateView.setText("");
        }else{
            holder.quantityView.setText(orders.get(position).getQuantity());
            holder.priceView.setText(orders.get(position).getPrice());
            holder.dateView.setText("Date : "+orders.get(position).getDate());
        }



        holder.productNameView.setText(orders.get(position).getProductname());

         // Capitalizes the first letter of the name, e.g. "sara" becomes "Sara"; the name must be
         // non-empty.
         holder.usernameView.setText( orders.get(position).getName().substring(0,1).toUpperCase()+orders.get(position).getName().substring(1));
        holder.phoneView.setText(orders.get(position).getPhone());
        holder.addressView.setText(orders.get(position).getAddress());

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class modelViewAdaper extends RecyclerView.ViewHolder {
        TextView productNameView;
        TextView quantityView;
        TextView usernameView;
        TextView priceView;
        TextView addressView;
        TextView phoneView;
        TextView dateView;

        public modelViewAdaper(View itemView, final OnClickListen onClickListen) {
            super(itemView);
            productNameView = (TextView)itemView.findViewById(R.id.Productname);
            quantityView = (TextView)itemView.findViewById(R.id.Quantity);
            usernameView = (TextView)itemView.findViewById(R.id.Username);
            priceView = (TextView)itemView.findViewById(R.id.Price);
            addressView = (TextView)itemView.findViewById(R.id.address);
            phoneView = (TextView)itemView.findViewById(R.id.Phone);
            dateView = (TextView)itemView.findViewById(R.id.date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    // Position is read at click time, and clicks that land while the row has no
                    // position are ignored.
                    int position = getLayoutPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onClickListen.onClick(position );
                    }
                }
            });

        }
    }
    @Override
    public long getItemId(int position) {
        // Row position serves as the item id.
        return position;
    }
    /**
     * Mode switches do not refresh bound rows, so call them before binding or follow with a
     * data-set change notification.
     */
    public void permission(){
        orderMode = false;
    }
    public void orderP(){
        orderMode = true;
    }

    /**
     * Returns the live list the adapter binds from, not a copy.
     */
    public List<Model_Order> PPname() {
        return orders;
    }


}
