/*
 * Shows a list of payments in which each row is a sentence naming who paid and when, plus the
 * amount prefixed by the currency symbol given at construction. Rows are built straight from the
 * PaymentPGModel list, and the rows have no click handling.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.PaymentPGModel;
import com.dorbevio.vendor.util.DateUtil;
import com.dorbevio.vendor.util.Util;

import java.util.List;

public class MerchantEarningsAdapter extends RecyclerView.Adapter<MerchantEarningsAdapter.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private List<PaymentPGModel> data;
    private String currencySymbol;


    public MerchantEarningsAdapter(Context context, List<PaymentPGModel> data, String currencySymbol) {
        this.context = context;
        // The inflater is created once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.currencySymbol = currencySymbol;

    }

    @Override
    public MerchantEarningsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.merchant_earning_adapter_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MerchantEarningsAdapter.MyViewHolder holder, int position) {
        PaymentPGModel item = data.get(position);
        // Trace: a missing or empty first name gives "Payment made by Customer"; with a created
        // date, " on " and that date formatted as "MMM dd, yyyy hh:mm a" are appended.
        String detailsStr = "Payment made by";

        if (item.getFirstName() != null && item.getFirstName().length() > 0) {
            detailsStr = detailsStr + " " + item.getFirstName();
        } else {
            detailsStr = detailsStr + " Customer";
        }
        if(item.getPurchaseType() != null && !item.getPurchaseType().equals(String.valueOf(1))){
            item.getPurchaseType().equals(String.valueOf(2));
        }
        if (item.getCreatedDate() != null) {
            detailsStr = detailsStr + " on " + DateUtil.convertTimeInMillisToDateStr(Long.valueOf(item.getCreatedDate().getTime()), "MMM dd, yyyy hh:mm a");
        }
        holder.detailsTv.setText(detailsStr);
        if (item.getAmount() != null) {
            // The symbol is joined directly to the formatted amount with no space between them; a
            // null amount shows "No info" instead.
            holder.amountTv.setText(currencySymbol + Util.getFormattedAmount(item.getAmount().doubleValue()));
        } else {
            holder.amountTv.setText("No info");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatTextView detailsTv;
        AppCompatTextView amountTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            detailsTv = (AppCompatTextView) itemView.findViewById(R.id.details_tv);
            amountTv = (AppCompatTextView) itemView.findViewById(R.id.amount_tv);

        }
    }

}
