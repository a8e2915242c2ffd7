/*
 * Shows a list of PurchasePlanModel entries as numbered rows with edit and delete icons, and
 * passes those taps back to the owner through AccessoryEditListener. The list held in data is both
 * what the rows render and what getAccessories returns, so the owner and the adapter work on one
 * list. addAccessory skips an entry already present by equals. Tapping edit removes the entry and
 * then tells the listener, while tapping delete tells the listener and then removes it. An edited
 * entry comes back only if the owner calls addAccessory again.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.PurchasePlanModel;

import java.util.ArrayList;
import java.util.List;

/**
 *  Adapter for showing the added accessories.
 */
public class AccessoriesAdapter extends RecyclerView.Adapter<AccessoriesAdapter.MyViewHolder>{
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The rendered list; the second constructor stores the caller's list itself, so changes made
     * here show up in the caller's list.
     */
    List<PurchasePlanModel> data;
    private AccessoryEditListener mAccessoryEditListener;

    /**
     * Callbacks get the tapped entry and the position it had when its row was bound.
     */
    public interface AccessoryEditListener{
        public void onAccessoryEdit(PurchasePlanModel accessory, int index);
        public void onAccessoryRemoved(PurchasePlanModel accessory, int index);
    }

    public AccessoriesAdapter(Context context, AccessoryEditListener accessoryEditListener){
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mAccessoryEditListener = accessoryEditListener;
        data = new ArrayList<>();
    }

    /**
     * The given list is kept by reference, not copied.
     */
    public AccessoriesAdapter(Context context, List<PurchasePlanModel> accessories, AccessoryEditListener accessoryEditListener){
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.data = accessories;
        this.mAccessoryEditListener = accessoryEditListener;
    }

    public List<PurchasePlanModel> getAccessories(){
        return data;
    }
    /**
     * A null accessory changes nothing and sends no notification; a duplicate (by equals) is not
     * added again, but the whole list is still redrawn.
     */
    public void addAccessory(PurchasePlanModel accessory){
        if(data == null){
            data =  new ArrayList<>();
        }
        if(accessory!=null) {
            if (!data.contains(accessory)) {
                data.add(accessory);
            }
            notifyItemChanged(data.size(), accessory);
            notifyDataSetChanged();
        }
    }

    /**
     * Removal goes by object (the first equal element), not by index; the index is used only for
     * the removal notification before the full redraw.
     */
    public void deleteAccessory(int index, PurchasePlanModel accessory){
        if(data.contains(accessory)){
            data.remove(accessory);
        }
        notifyItemRemoved(index);
        notifyItemChanged(data.size(), accessory);
        notifyDataSetChanged();
    }

    @Override
    public AccessoriesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the same campaign_user_filter_row layout and view ids as the campaign filter
        // list.
        View v = inflater.inflate(R.layout.campaign_user_filter_row, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final PurchasePlanModel accessory = data.get(position);

        // The shown number is 1-based, so position 0 reads "1 : ".
        holder.indexTv.setText((position+1) + " : ");
        holder.detailsTv.setText(accessory.getName());
        // When the name is null or empty, the model text replaces it.
        if((accessory.getName() == null) || accessory.getName().isEmpty()){
            holder.detailsTv.setText(accessory.getModel());
        }



        holder.editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry leaves the list before the listener runs, so the row is gone while the
                // owner edits the entry and its former position.
                data.remove(accessory);
                notifyItemRemoved(position);
                notifyDataSetChanged();
                if(mAccessoryEditListener!=null){
                    mAccessoryEditListener.onAccessoryEdit(accessory, position);
                }
            }
        });

        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, so during the callback the entry is still in
                // getAccessories.
                if(mAccessoryEditListener!=null){
                    mAccessoryEditListener.onAccessoryRemoved(accessory, position);
                }
                deleteAccessory(position, accessory);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        AppCompatTextView detailsTv;
        AppCompatImageView editIv, deleteIv;
        AppCompatTextView indexTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            detailsTv = itemView.findViewById(R.id.filter_details_tv);
            editIv = itemView.findViewById(R.id.edit_filter_iv);
            deleteIv = itemView.findViewById(R.id.delete_filter_iv);
            indexTv = itemView.findViewById(R.id.index_tv);
        }
    }
}
