/*
 * Shows an editable list of service types, each with a delete icon, starting empty and filled
 * through addServiceType. A tap on the icon only reports the position and model to
 * ServiceTypeDeleteListener. The item leaves the list only when removeServiceType is called. Row
 * text is built the same way as name plus " / " and the formatted amount.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.ProductServiceConfigModel;
import com.dorbevio.vendor.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypesDeleteAdapter extends RecyclerView. Adapter<ServiceTypesDeleteAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ProductServiceConfigModel> data;

    public interface ServiceTypeDeleteListener{
       public void onServiceTypeDelete(int position, ProductServiceConfigModel productServiceConfigModel);
    }

    /**
     * May be null, and then delete taps are ignored.
     */
    private ServiceTypeDeleteListener listener;

    public ServiceTypesDeleteAdapter(Context ctx, ServiceTypeDeleteListener listener){
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.service_type_with_delete_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final ProductServiceConfigModel current = data.get(position);
        String text = "";
        if(current.getServiceTypeName() != null && current.getServiceTypeName().length() > 0){
            text+= current.getServiceTypeName();
        }
        if(current.getAmount() != null){
            text+= " / " + Util.getFormattedAmountWithCurrencySymbol(current.getAmount());
        }
        holder.title.setText(text);

        // The delete icon shows only when the row has some text, meaning a name or an amount is
        // present. Empty rows hide it.
        if(text != null && text.length() != 0){
            holder.deleteIv.setVisibility(View.VISIBLE);
        }
        else {
            holder.deleteIv.setVisibility(View.GONE);
        }


        // A new listener is attached on every bind and captures the position and model of that
        // bind, so it reports whatever this holder was last bound to.
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onServiceTypeDelete(position,current);
                }
            }
        });


    }


    /**
     * Removes by equals() match on the model, not by index, and position is used only for the
     * notifications. If the model is not in the list, the data stays unchanged, but the
     * notifications still run and the final call refreshes every row.
     */
    public void removeServiceType(int position, ProductServiceConfigModel productServiceConfigModel){

        if(data.contains(productServiceConfigModel))
            data.remove(productServiceConfigModel);
        notifyItemRemoved(position);
        notifyItemChanged(data.size(),productServiceConfigModel);
        notifyDataSetChanged();
    }


    /**
     * Appends at the end only when no equal model is already present, so duplicates are ignored. A
     * full refresh follows in either case.
     */
    public void addServiceType( ProductServiceConfigModel productServiceConfigModel){

        if(!data.contains(productServiceConfigModel))
            data.add(data.size(),productServiceConfigModel);
        notifyItemChanged(data.size(),productServiceConfigModel);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        AppCompatTextView title;
        AppCompatImageView deleteIv;


        public MyViewHolder(View itemView) {
            super(itemView);
            title=  itemView.findViewById(R.id.serv_type_tv);
            deleteIv =  itemView.findViewById(R.id.delete_iv);
        }

    }
}
