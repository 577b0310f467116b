/*
 * Binds a list of Model rows to RecyclerView rows that show product name and quantity, and passes
 * taps and long presses to listeners that the owning screen sets, along with the row's position.
 * The constructor keeps the caller's list by reference, so filter narrows the caller's own list in
 * place. While a filter is active, allModels holds a snapshot of the full list, and each filter
 * call refills filterWorkingCopy from it. notifyDataSetChanged at the end of filter makes the view
 * redraw from the changed list.
 */
package com.zendabex.businessmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Adapter extends RecyclerView.Adapter<Adapter.modelViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * This is the caller's list itself, not a copy. getItemCount and onBindViewHolder read it, and
     * filter rewrites it.
     */
    List<Model> models;
    OnLongClick onLongClickListener;
    OnClickListen onClickListener;
    View lastView;
    /**
     * Stays 0 while no filter is active and becomes 1 once filter takes its snapshot. Later calls
     * then start from the full set instead of from the already narrowed list.
     */
    int filterCount;
    ArrayList<Model> filterWorkingCopy;
    ArrayList<Model> allModels;

    public Adapter(Context context, List<Model> models) {
        this.filterCount = 0;
        this.context = context;
        this.models = models;
        this.inflater = LayoutInflater.from(this.context);
        filterWorkingCopy = new ArrayList<Model>();
        filterWorkingCopy.addAll(models);
        allModels = new ArrayList<Model>();
        allModels.addAll(models);
    }

    public void setOnLongClick(OnLongClick click) {
        this.onLongClickListener = click;
    }

    public void setOnClickListen(OnClickListen onClick) {
        this.onClickListener = onClick;
    }

    @Override
    public Adapter.modelViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The row is inflated against the parent but not attached (false), because RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row,parent,false);
        lastView=view;
        return new modelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Adapter.modelViewHolder holder, int position) {
        holder.productNameView.setText(models.get(position).getProductName());
        holder.quantityView.setText(models.get(position).getQunatity());

    }

    @Override
    public int getItemCount() {
        return models.size();  // size of list
    }

    public List<Model> PPname() {
        return models;
    }

    public class modelViewHolder extends RecyclerView.ViewHolder{
        TextView productNameView, quantityView;


        public modelViewHolder(View itemView) {
            super(itemView);
            productNameView = (TextView)itemView.findViewById(R.id.ProductViewer);
            quantityView = (TextView)itemView.findViewById(R.id.QuantityViewer);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This is the position in the current, possibly filtered, models list, which
                    // is the index the listener needs. It is NO_POSITION while the row is being
                    // laid out or removed.
                    int position = getLayoutPosition();
                    Log.i("postion", position+"");
                    if(position != RecyclerView.NO_POSITION){
                        onClickListener.onClick(position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getLayoutPosition();
                    if(position != RecyclerView.NO_POSITION){
                        onLongClickListener.Long(position);
                    }

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });



        }
    }

    public void filter(String charText)
    {
        charText = charText.toLowerCase(Locale.getDefault());

        ArrayList<Model> oldWorkingCopy= new ArrayList<Model>();
        ArrayList<Model> newWorkingCopy=new ArrayList<Model>();

        // When filterCount is 0, allModels is set to the current models as the full set. An
        // empty query restores that set to models, then clears allModels and resets the count.
        if(filterCount == 0)
        {
            allModels.clear();
            allModels.addAll(models);
            filterCount = filterCount+1;
        }

        filterWorkingCopy.clear();
        filterWorkingCopy.addAll(allModels);

        oldWorkingCopy.clear();
        oldWorkingCopy.addAll(allModels);

        // models is reset to the full set before narrowing, so each query starts from every row
        // rather than from the previous result.
        models.clear();
        models.addAll(filterWorkingCopy);

        if (charText.length() == 0)
        {
            filterCount = 0;
            allModels.clear();
        }
        else
        {
            // Each space-separated word narrows the previous result. For names Red Pen, Blue Pen
            // and Red Cup with the query "red pen", the word "red" keeps Red Pen and Red Cup, then
            // "pen" keeps Red Pen. Matching is a substring test, case-insensitive in the default
            // locale.
            String[] query = charText.split(" ");

            for(String singleQuery : query)
            {
                for (Model model : oldWorkingCopy)
                {
                    if (model.getProductName().toLowerCase(Locale.getDefault()).contains(singleQuery))
                    {
                        newWorkingCopy.add(model);
                    }
                }

                // The survivors become both the input for the next word and the visible list, and
                // newWorkingCopy is emptied for reuse.
                oldWorkingCopy.clear();
                oldWorkingCopy.addAll(newWorkingCopy);
                models.clear();
                models.addAll(newWorkingCopy);
                newWorkingCopy.clear();
            }
        }
        notifyDataSetChanged();
    }
}
