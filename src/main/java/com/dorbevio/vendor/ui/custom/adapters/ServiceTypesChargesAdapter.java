/*
 * Lists a product's service types as single text rows, each showing the type name and, when an
 * amount is set, " / " followed by the formatted amount. The list passed to the constructor is
 * held by reference and bound position by position.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.ProductServiceConfigModel;
import com.dorbevio.vendor.util.Util;

import java.util.List;

public class ServiceTypesChargesAdapter extends RecyclerView. Adapter<ServiceTypesChargesAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and never null-checked, so a null list throws in getItemCount.
     */
    private List<ProductServiceConfigModel> data;

    public ServiceTypesChargesAdapter(Context ctx, List<ProductServiceConfigModel> data){
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.serv_type_charges_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // For example, name "Repair" with an amount gives "Repair / " plus the formatted amount.
        // With no name but an amount, the text starts with " / ". With neither, the row is empty.
        ProductServiceConfigModel current=data.get(position);
        String text = "";
        if(current.getServiceTypeName() != null && current.getServiceTypeName().length() > 0){
            text+= current.getServiceTypeName();
        }
        if(current.getAmount() != null){
            text+= " / " + Util.getFormattedAmountWithCurrencySymbol(current.getAmount());
        }
        holder.title.setText(text);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        AppCompatTextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            title= (AppCompatTextView) itemView.findViewById(R.id.title);
        }

    }
}
