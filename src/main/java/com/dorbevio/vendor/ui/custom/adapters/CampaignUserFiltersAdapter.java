/*
 * Shows the filters of a campaign as numbered rows reading "name / operator / value", with edit
 * and delete icons whose taps reach the owner through CampaignFilterListener. The list in data is
 * both what the rows render and what getFilters returns. addFilter skips a filter already present
 * by equals. Tapping edit removes the filter and then tells the listener, while tapping delete
 * tells the listener and then removes it. An edited filter comes back only if the owner calls
 * addFilter again.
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
import com.dorbevio.vendor.model.newapis.CampaignFilterModel;

import java.util.ArrayList;
import java.util.List;

/**
 *  Adapter for showing the filters added in campaignCreate page.
 */
public class CampaignUserFiltersAdapter extends RecyclerView.Adapter<CampaignUserFiltersAdapter.MyViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * The rendered list; the second constructor stores the caller's list itself rather than a
     * copy.
     */
    List<CampaignFilterModel> data;
    private CampaignFilterListener mCampaignFilterListener;

    /**
     * Callbacks get the tapped filter and the position it had when its row was bound.
     */
    public interface CampaignFilterListener{
        public void onFilterEdit(CampaignFilterModel filter, int index);
        public void onFilterRemoved(CampaignFilterModel filter, int index);
    }

    public CampaignUserFiltersAdapter(Context context, CampaignFilterListener filterListener){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mCampaignFilterListener = filterListener;
        data = new ArrayList<>();
    }

    public CampaignUserFiltersAdapter(Context ctx, List<CampaignFilterModel> filterModelList, CampaignFilterListener filterListener){
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        this.data = filterModelList;
        this.mCampaignFilterListener = filterListener;
    }

    public List<CampaignFilterModel> getFilters(){
        return data;
    }
    /**
     * A null filter changes nothing; a duplicate (by equals) is not added again, but the whole
     * list is still redrawn.
     */
    public void addFilter(CampaignFilterModel filter){
        if(data == null){
            data =  new ArrayList<>();
        }
        if(filter!=null) {
            if (!data.contains(filter)) {
                data.add(filter);
            }
            notifyItemChanged(data.size(), filter);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes by object (the first equal element); the index is used only for the removal
     * notification before the full redraw.
     */
    public void delete(int index, CampaignFilterModel filter){
        if(data.contains(filter)){
            data.remove(filter);
        }
        notifyItemRemoved(index);
        notifyItemChanged(data.size(), filter);
        notifyDataSetChanged();
    }

    @Override
    public CampaignUserFiltersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
        final CampaignFilterModel filter = data.get(position);

        // The label is 1-based, so position 0 reads "Filter 1 : ".
        holder.indexTv.setText("Filter "+(position+1) + " : ");
        // Parts are joined with " / ", so name "age", operator ">" and value "30" read "age / > /
        // 30". A null part prints as "null".
        holder.detailsTv.setText(filter.getFilterName()+" / "+filter.getOperator()+" / "+filter.getFilterValue());



        holder.editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter leaves the list before the listener runs, so the owner edits a filter
                // the list no longer holds.
                data.remove(filter);
                notifyItemRemoved(position);
                notifyDataSetChanged();
                if(mCampaignFilterListener!=null){
                    mCampaignFilterListener.onFilterEdit(filter, position);
                }
            }
        });

        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before removal, so during the callback getFilters still
                // contains the filter.
                if(mCampaignFilterListener!=null){
                    mCampaignFilterListener.onFilterRemoved(filter, position);
                }
                delete( position, filter);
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
