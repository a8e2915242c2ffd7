/*
 * Holds the views of a quotation child row in an expandable list built on the expandable
 * RecyclerView library's ChildViewHolder. Every view is looked up by ID once, in the constructor,
 * and kept in a public field. Binding code outside this class can then set the duration, price,
 * image, document link, description and the edit and delete controls without searching the row
 * again.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.dorbevio.vendor.R;

public class PurchaseQuotationViewHolder extends ChildViewHolder {

    public CardView mainCardViewLayout;

    public AppCompatTextView planDurationLabelTv;
    public AppCompatTextView planDurationTv;
    public AppCompatTextView priceLabelTv;
    public AppCompatTextView priceTv;
    public RelativeLayout imageLayout;
    public AppCompatImageView purchaseImageIv;
    public AppCompatTextView documentUrlLabelTv;
    public AppCompatTextView documentUrlTv;
    public AppCompatTextView descriptionLabelTv;
    public AppCompatTextView descriptionTv;

    public LinearLayout quotationButtonsLayout;
    public LinearLayout quotationEditLayout;
    public LinearLayout quotationDeleteLayout;


    /**
     * Default constructor.
     *
     * @param itemView The {@link View} being hosted in this ViewHolder
     */
    public PurchaseQuotationViewHolder(View itemView) {
        super(itemView);

        // Each cast has to match the view type declared in the row layout, or the constructor
        // throws a ClassCastException. An ID missing from the layout leaves its field null.
        mainCardViewLayout = (CardView) itemView.findViewById(R.id.item_card_lay);

        planDurationLabelTv = (AppCompatTextView) itemView.findViewById(R.id.plan_duration_label_tv);
        planDurationTv = (AppCompatTextView) itemView.findViewById(R.id.plan_duration_tv);
        priceLabelTv = (AppCompatTextView) itemView.findViewById(R.id.price_label_tv);
        priceTv = (AppCompatTextView) itemView.findViewById(R.id.price_tv);

        // The image container and the image view are kept separately, so the whole image area can
        // be handled apart from the picture itself.
        imageLayout = (RelativeLayout) itemView.findViewById(R.id.purchase_item_image_layout);
        purchaseImageIv = (AppCompatImageView) itemView.findViewById(R.id.purchase_item_image_iv);

        documentUrlLabelTv = (AppCompatTextView) itemView.findViewById(R.id.document_url_label_tv);
        documentUrlTv = (AppCompatTextView) itemView.findViewById(R.id.document_url_tv);
        descriptionLabelTv = (AppCompatTextView) itemView.findViewById(R.id.description_label_tv);
        descriptionTv = (AppCompatTextView) itemView.findViewById(R.id.description_tv);

        // The edit and delete layouts sit inside the buttons group, which lets the group be
        // handled as one unit apart from the two actions.
        quotationButtonsLayout = (LinearLayout) itemView.findViewById(R.id.quotation_buttons_layout);
        quotationEditLayout = (LinearLayout) itemView.findViewById(R.id.quotation_edit_layout);
        quotationDeleteLayout = (LinearLayout) itemView.findViewById(R.id.quotation_delete_layout);


    }
}
