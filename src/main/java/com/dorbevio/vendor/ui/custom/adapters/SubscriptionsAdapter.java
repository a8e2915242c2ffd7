/*
 * Lists subscription plans as single-choice rows, each with a radio button, a formatted price and
 * a billing-period label. The selection is kept in each PlanModel's selected flag.
 * onBindViewHolder records the selected row in selectedPosition, and a row click clears that plan,
 * marks the clicked one, rebinds every row and reports the choice to the SubscriptionListener.
 * When a plan code is given, rows for other plans are disabled and lose their click handler, so
 * only the matching plan can be picked.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.PlanModel;
import com.dorbevio.vendor.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsAdapter extends RecyclerView.Adapter<SubscriptionsAdapter.MyViewHolder> {

    private List<PlanModel> subscriptionsList;
    private int mPurchaseOrderType;
    private Context mContext;
    private String currencyCodeToDisplay;
    private SubscriptionListener subscriptionListener;
    /**
     * Both positions use -1 to mean no selection. selectedPosition is updated during binding and
     * on each click, while lastSelectedPosition only keeps the row cleared by the latest click.
     */
    private int lastSelectedPosition = -1;
    private int selectedPosition = -1;

    /**
     * When not null, limits selection to the plan whose code equals this value.
     */
    String planCode;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView planTv;
        private LinearLayout mainLayout;
        private RadioButton radioButton;



        public MyViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.main_lay);
            planTv = (AppCompatTextView) view.findViewById(R.id.tv);
            radioButton = (RadioButton) view.findViewById(R.id.rb);
            // The radio button only displays state; clicks go to the row layout, so all selection
            // logic runs in one handler.
            radioButton.setClickable(false);
            new ColorStateList(
                    new int[][]{ new int[]{-android.R.attr.state_checked}, new int[]{ android.R.attr.state_checked} },
                    new int[]{ mContext.getResources().getColor(R.color.radio_button_text_not_selected), mContext.getResources().getColor(R.color.radio_button_text_selected)}
            );
        }
    }

    public SubscriptionsAdapter(Context mContext, List<PlanModel> subscriptionsList, String currencyCodeToDisplay,String planCode) {
        this.mContext = mContext;
        this.currencyCodeToDisplay = currencyCodeToDisplay;
        this.subscriptionsList = subscriptionsList;
        this.planCode = planCode;
    }

    public List<PlanModel> getSubscriptionsList() {
        return subscriptionsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final PlanModel subscription = subscriptionsList.get(position);
        // Null entries in the list leave the holder unbound.
        if(subscription == null)
            return;
        if(subscription.getPrice() !=null)
    {         String planText = Util.getFormattedAmountWithCurrencySymbol(subscription.getPrice());

              // Only month-based plans with an interval of "1", "3", "6" or "12" get a period
              // suffix. For example, unit "month" with interval "3" gives the price followed by "
              // (Quarterly)"; any other unit or count shows the price alone.
              if(subscription.getIntervalUnit().contains("month") && subscription.getInterval().equals("1")){
                 planText = planText+" (Monthly)" ;
              } else if(subscription.getIntervalUnit().contains("month") && subscription.getInterval().equals("3")){
                  planText = planText+" (Quarterly)" ;
              }else if(subscription.getIntervalUnit().contains("month") && subscription.getInterval().equals("6")){
                  planText = planText+" (Half Yearly)" ;
              }else if(subscription.getIntervalUnit().contains("month") && subscription.getInterval().equals("12")){
                  planText = planText+" (Yearly)" ;
              }
              holder.planTv.setText(planText);
                }

        Typeface typeface;
        // A selected plan gets the semi-bold font and a checked radio, and its position becomes
        // selectedPosition so the next click knows which plan to clear.
        if (subscription.isSelected()) {
             typeface = ResourcesCompat.getFont(mContext, R.font.opensans_semi_bold);

            holder.radioButton.setChecked(true);
            selectedPosition = position;


        } else {
           typeface = ResourcesCompat.getFont(mContext, R.font.opensans_regular);
            holder.radioButton.setChecked(false);
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a click changes nothing.
                if(subscriptionListener==null) {
                    return;
                }
                // Keeps one plan selected by clearing the previously selected model before the
                // clicked one is marked.
                if(selectedPosition != -1){
                    lastSelectedPosition = selectedPosition;
                    subscriptionsList.get(lastSelectedPosition).setSelected(false);
                }
                selectedPosition = position;
                subscription.setSelected(true);

                // A full rebind updates the radio state and font on every row, including the row
                // that was just cleared.
                notifyDataSetChanged();

                subscriptionListener.onSubscriptionSelected(position,subscription);
            }
        });

        holder.planTv.setTypeface(typeface);

        // only the current plan stays selectable when a plan code is given
        if(planCode != null ) {

            // This runs after the click listener was attached, so for a non-matching plan it
            // removes that listener again. Each plan's getPlanCode() must be non-null here.
            if (!subscription.getPlanCode().equals(planCode)) {
                holder.mainLayout.setEnabled(false);
                holder.radioButton.setFocusable(false);
                holder.mainLayout.setClickable(false);
                holder.mainLayout.setOnClickListener(null);
            } else {
                // Holders are recycled and may have been disabled for another plan, so the
                // matching row is enabled again explicitly.
                holder.mainLayout.setEnabled(true);
                holder.mainLayout.setClickable(true);
                holder.radioButton.setFocusable(true);

            }

        }
        }














    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, so the adapter shows no rows instead of
        // failing.
        if(subscriptionsList==null){
            subscriptionsList = new ArrayList<>();
        }
        return subscriptionsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use one layout, so every row gets the default view type of 0.
        return super.getItemViewType(position);
    }

    public interface SubscriptionListener {
        public void onSubscriptionSelected(int position,PlanModel subscription);
    }

    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }

}
