/*
 * Shows DigitalKitSlab pricing tiers as rows with unit count, base price, discount and final
 * price, plus buy and contact-us buttons. A slab whose identifier is 1 is highlighted: its price
 * block is hidden and a contact-us block is shown in its place. Button taps are handled in the
 * view holder and passed to one OnItemClickListener with the row's current adapter position. The
 * slab list may be null. getItemCount treats that as empty and addDigitalKitSlabToList creates a
 * list on first use.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.DigitalKitSlab;
import com.dorbevio.vendor.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 *  Adapter for displaying digital kits slab.
 */
public class BuyCreditRecyclerViewAdapter extends RecyclerView.Adapter<BuyCreditRecyclerViewAdapter.ViewHolder>{

    public static final String TAG = BuyCreditRecyclerViewAdapter.class.getName();

    /**
     * May be null; getItemCount and onBindViewHolder check for that.
     */
    private List<DigitalKitSlab> digitalKitSlabList;
    private final Context mContext;
    /**
     * Null until setOnItemClickListener is called; button taps are ignored while it is null.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * An inner class, so onClick reads the adapter's listener as it stands at tap time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView units_tv, base_price_tv, perc_discount_tv, final_price_tv;
        public LinearLayout left_color_ll,need_more_ll, package_price_ll;
        /**
         * The layout's own background, captured when the holder is created so that rows which are
         * not highlighted can restore it after a recycled highlighted row was painted pink.
         */
        public Drawable left_color_default_bg;
        public Button contactUs_btn, buy_btn;
        public Context context;
        /**
         * Set on each bind; used only in log output.
         */
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            LOG.d(TAG, "ViewHolder(View itemView)");

            left_color_ll =  itemView.findViewById(R.id.left_color_ll);
            left_color_default_bg = left_color_ll.getBackground();
            need_more_ll = itemView.findViewById(R.id.need_more_ll);
            package_price_ll = itemView.findViewById(R.id.package_price_ll);
            units_tv = itemView.findViewById(R.id.units_tv);
            base_price_tv = itemView.findViewById(R.id.base_price_tv);
            perc_discount_tv = itemView.findViewById(R.id.perc_discount_tv);
            final_price_tv = itemView.findViewById(R.id.final_price_tv);
            contactUs_btn = itemView.findViewById(R.id.contact_us_btn);
            buy_btn = itemView.findViewById(R.id.buy_credit_btn);


            context = itemView.getContext();
            // The holder handles both buttons itself, and onClick tells them apart by identity.
            contactUs_btn.setOnClickListener(this);
            buy_btn.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if(mItemClickListener!=null){
                if(v == buy_btn){
                    LOG.d(TAG, "Viewholder.Postion : onBuyCreditClick: "+this.position);
                    LOG.d(TAG, "getAdapterPosition : onBuyCreditClick :"+getAdapterPosition());

                    // getAdapterPosition gives the row's position at tap time rather than at bind
                    // time, and it returns NO_POSITION (-1) while the item is being removed.
                    mItemClickListener.onBuyCreditClick(v, getAdapterPosition());
                }
                else if(v == contactUs_btn){
                    LOG.d(TAG, "Viewholder.Postion : onContactUsClick: "+this.position);
                    LOG.d(TAG, "getAdapterPosition : onContactUsClick :"+getAdapterPosition());
                    mItemClickListener.onContactUsClick(v, getAdapterPosition());
                }
            }



        }
    }


    public BuyCreditRecyclerViewAdapter(Context ctx, List<DigitalKitSlab> digitalKitSlabList) {
        this.mContext = ctx;
        this.digitalKitSlabList = digitalKitSlabList;
    }

    @Override
    public BuyCreditRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LOG.d(TAG, "onCreateViewHolder");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_purchase_dk_package, parent, false);

        ViewHolder v = new ViewHolder(view);


        return v;
    }

    @Override
    public void onBindViewHolder(BuyCreditRecyclerViewAdapter.ViewHolder holder, int i) {
        LOG.d(TAG, "onBindViewHolder : i : "+i);
        if ((digitalKitSlabList != null) && (digitalKitSlabList.size() > 0)) {
            DigitalKitSlab digitalKitSlab = digitalKitSlabList.get(i);

            if(digitalKitSlab!=null){
                // Base price is units times price per unit, and 0.0 when units is null. 100 units
                // at 2.5 give 250.0.
                double digKitPriceVal = digitalKitSlab.getUnits() != null ? ((Integer)digitalKitSlab.getUnits()*digitalKitSlab.getPricePerUnit()) : 0.0;
                // The discount is a percentage; null counts as 0.
                double discountVal = digitalKitSlab.getPercDiscount()!=null ? digitalKitSlab.getPercDiscount() : 0.0;

                // Final price is the base less its percentage discount: 250.0 at 10 gives 250 − 25
                // = 225.0.
                double final_price_with_discount =  (digKitPriceVal - (discountVal/100)*digKitPriceVal);
                boolean highlight = false;
                // An identifier of 1 marks the highlighted tier; any other value restores the
                // default left colour.
                if(digitalKitSlab.getSlabIdentifier() == 1){
                    holder.left_color_ll.setBackgroundResource(R.color.app_pink);
                    highlight = true;
                }
                else {
                    holder.left_color_ll.setBackground(holder.left_color_default_bg);
                }

                // A highlighted row gets "+" after its units, so 500 reads "500+". Null units show
                // empty text.
                holder.units_tv.setText(digitalKitSlab.getUnits() != null ? (String.valueOf(digitalKitSlab.getUnits())+(highlight? "+" : "")): "");
                holder.base_price_tv.setText(Util.getFormattedAmount(digKitPriceVal));
                holder.perc_discount_tv.setText(Util.getFormattedAmount(discountVal));
                holder.final_price_tv.setText(Util.getFormattedAmount(final_price_with_discount));
                holder.position = i;
                // Both branches set all three visibilities, so a recycled row never keeps the
                // previous slab's layout.
                if(highlight){
                    holder.package_price_ll.setVisibility(View.GONE);
                    holder.need_more_ll.setVisibility(View.VISIBLE);
                    holder.contactUs_btn.setVisibility(View.VISIBLE);
                }
                else {
                    holder.package_price_ll.setVisibility(View.VISIBLE);
                    holder.need_more_ll.setVisibility(View.GONE);
                    holder.contactUs_btn.setVisibility(View.GONE);
                }

            }
        }

    }




    /**
     * Appends with no duplicate check and redraws the whole list.
     */
    public void addDigitalKitSlabToList(DigitalKitSlab digitalKitSlab){
        if(digitalKitSlabList == null){
            digitalKitSlabList = new ArrayList<>();
        }
        digitalKitSlabList.add(digitalKitSlab);
        notifyDataSetChanged();
    }

    public List<DigitalKitSlab> getDigitalKitSlabList() {
        return digitalKitSlabList;
    }


    public interface OnItemClickListener{
        public void onContactUsClick(View view, int adapterPosition);
        public void onBuyCreditClick(View view, int adapterPosition);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {

        int count = 0;
        if(digitalKitSlabList != null){
            count = digitalKitSlabList.size();
        }
        LOG.d(TAG,"getItemCount : "+count);
        return count;
    }

    /**
     * Returns the slab at a position; it throws when the list is null or the position is out of
     * range.
     */
    public DigitalKitSlab getSelectedLocation( int position) {

        return digitalKitSlabList.get(position);
    }



}
