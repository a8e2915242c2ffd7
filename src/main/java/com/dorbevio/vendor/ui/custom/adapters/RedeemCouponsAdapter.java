/*
 * Lists coupons for a single choice kept in two places: each CouponModel's selected flag, which
 * sets the radio button on bind, and selectedPosition, the index last chosen. A tap on a row's
 * card clears the flag at the old selectedPosition, sets it on the tapped row, refreshes both rows
 * and then calls the CouponClickListener. setSelectedPosition lets the host restore the index, and
 * makeRadioButtonUnSelected clears the flag at the current index.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.CouponModel;
import com.dorbevio.vendor.util.DateUtil;

import java.util.Date;
import java.util.List;

public class RedeemCouponsAdapter extends RecyclerView.Adapter<RedeemCouponsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Selection flags are written into these models, so the caller's objects carry the current
     * selection.
     */
    private List<CouponModel> couponModels;
    private CouponClickListener mCouponClickListener;
    /**
     * Holds the index being cleared while a new selection is made.
     */
    private int lastSelectedCoupon = -1;

    public final static String TAG = RedeemCouponsAdapter.class.getName();

    /**
     * -1 means no selection; any higher value is used directly as an index into couponModels.
     */
    private int selectedPosition = -1; // no selection by default

    /**
     * Instantiates a new Redeem coupons adapter.
     *
     * @param context          the context
     * @param couponModels     the model
     * @param clickListener the click listener
     */
    public RedeemCouponsAdapter(Context context, List<CouponModel> couponModels, CouponClickListener clickListener) {
        mContext = context;
        this.couponModels = couponModels;
        this.mCouponClickListener = clickListener;

    }

    /**
     * Only stores the index. It changes no model flag and refreshes no row, so the caller must
     * keep it consistent with the models' selected flags.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RedeemCouponsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_row, parent, false);
        return new RedeemCouponsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RedeemCouponsAdapter.ViewHolder holder, final int position) {

        final CouponModel couponModel = couponModels.get(position);

        // The radio state comes from the model flag rather than selectedPosition, so the rebind
        // after notifyItemChanged shows the new state.
        holder.radioButton.setChecked(couponModel.isSelected());
        // The tag records the position this row was bound at.
        holder.radioButton.setTag(new Integer(position));

        if (couponModel.getCouponCode() != null && couponModel.getCouponCode().length() > 0) {
            holder.couponCodeTv.setText(couponModel.getCouponCode());
        } else {
            holder.couponCodeTv.setText("");
        }

        // Expiry is epoch milliseconds shown as "dd/MM/yyyy"; null or 0 clears the text.
        if (couponModel.getCouponExpiry() != null && couponModel.getCouponExpiry() > 0) {
            final String date = DateUtil.convertDateToDateStr(new Date(couponModel.getCouponExpiry()), "dd/MM/yyyy");
            holder.couponExpiryTv.setText(date);
        } else {
            holder.couponExpiryTv.setText("");
        }

        if (couponModel.getCouponDescription() != null && couponModel.getCouponDescription().length() > 0) {
            holder.descTv.setText(couponModel.getCouponDescription());
        } else {
            holder.descTv.setText("");
        }

        holder.parentCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A holder no longer attached to the adapter reports NO_POSITION, and such clicks
                // are ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // Example: index 2 selected, tap index 5. Index 2 is unflagged and rebound, then
                // selectedPosition becomes 5 and index 5 is flagged and rebound. Tapping the
                // selected row clears and then re-sets the same index, so it stays selected.
                if (selectedPosition > -1) {
                    lastSelectedCoupon = selectedPosition;
                    couponModels.get(lastSelectedCoupon).setSelected(false);
                    notifyItemChanged(lastSelectedCoupon, couponModels);
                }

                // The live adapter position is used for the new selection, not the position
                // captured at bind time.
                selectedPosition = holder.getAdapterPosition();
                couponModels.get(selectedPosition).setSelected(true);
                notifyItemChanged(selectedPosition, couponModels);

                if (mCouponClickListener != null) {
                    // The listener gets the position and model captured when this row was last
                    // bound.
                    mCouponClickListener.onCouponClick(view, position, couponModel);
                }
            }
        });
    }

    /**
     * Clears the model flag and refreshes that row but leaves selectedPosition as it was, so the
     * next tap clears that index again before selecting.
     */
    public void makeRadioButtonUnSelected() {
        if (selectedPosition > -1) {
            lastSelectedCoupon = selectedPosition;
            couponModels.get(lastSelectedCoupon).setSelected(false);
            notifyItemChanged(lastSelectedCoupon, couponModels);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return couponModels != null ? couponModels.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The interface Coupon click listener.
     */
    public interface CouponClickListener {
        /**
         * On coupon click.
         *
         * @param view the view
         * @param pos  the pos
         * @param couponModel the couponModel
         */
        void onCouponClick(View view, int pos, CouponModel couponModel);
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatRadioButton radioButton;
        public AppCompatTextView couponCodeTv;
        public AppCompatTextView validTillLabelTv;
        public AppCompatTextView couponExpiryTv;
        public AppCompatTextView descTv;
        public CardView parentCardView;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            LOG.d(TAG, "ViewHolder(View itemView)");

            this.parentCardView = (CardView) itemView.findViewById(R.id.parent_card_view);

            this.radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.radio_bttn);
            this.couponCodeTv = (AppCompatTextView) itemView.findViewById(R.id.coupon_code_tv);
            this.validTillLabelTv = (AppCompatTextView) itemView.findViewById(R.id.valid_till_label_tv);
            this.couponExpiryTv = (AppCompatTextView) itemView.findViewById(R.id.valid_till_tv);
            this.descTv = (AppCompatTextView) itemView.findViewById(R.id.desc_tv);
        }
    }
}
