/*
 * Binds a two-level expandable list in which each parent row shows a purchase slab's price range
 * and each child row under it shows one quotation's duration, price, optional description,
 * document link and image. Parent rows come from the list given to the constructor. That same list
 * is kept so that child click handlers can look up their slab by parent position. No edit, delete
 * or add action is carried out here: each tap is forwarded to the listener set through
 * setOnExtendedWarrantyAdapterListener, and taps made before a listener is set are ignored.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.PurchaseQuotationModel;
import com.dorbevio.vendor.model.newapis.PurchaseSlabModel;
import com.dorbevio.vendor.util.Util;

import java.util.List;

/**
 * The type arguments make the slab model and its holder the parent level, and the quotation model
 * and its holder the child level; which quotations appear under a slab is decided by the library
 * from the slab model, not by this class.
 */
public class ExtendedWarrantyExpandableAdapter extends ExpandableRecyclerAdapter<PurchaseSlabModel, PurchaseQuotationModel, PurchaseSlabViewHolder, PurchaseQuotationViewHolder>
{
	private static final String TAG = ExtendedWarrantyExpandableAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private Activity mContext;
	private ExtendedWarrantyAdapterListener mExtendedWarrantyAdapterListener;
	/**
	 * This is the same list handed to the superclass; child click handlers index it by
	 * parentPosition, so it must stay in the same order as the adapter's parent rows.
	 */
	private List<PurchaseSlabModel> purchaseSlabModelList ;
	private String purchasePlanGuid;




	public ExtendedWarrantyExpandableAdapter(Activity mContext, List<PurchaseSlabModel> purchaseSlabModelList , String purchasePlanGuid)
	{
		super(purchaseSlabModelList);
		this.mContext = mContext;
		this.purchaseSlabModelList = purchaseSlabModelList;
		this.purchasePlanGuid = purchasePlanGuid;


		mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public PurchaseSlabViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType)
	{
		// Inflating with attachToRoot false lets RecyclerView attach the row itself, while passing
		// the parent still applies the layout parameters of the row's root element.
		View row = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.slabs_item_row,
				parentViewGroup, false);
		return new PurchaseSlabViewHolder(row);
	}

	@Override
	public PurchaseQuotationViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType)
	{
		View row = LayoutInflater.from(childViewGroup.getContext()).inflate(R.layout.quotation_item_row,
				childViewGroup, false);
		return new PurchaseQuotationViewHolder(row);
	}

	@Override
	public void onBindParentViewHolder(final PurchaseSlabViewHolder parentViewHolder, final int parentPosition,
			final PurchaseSlabModel parent)
	{
		// A null slab skips binding altogether, so the holder keeps the text and click handlers
		// from whatever it showed before.
		if(parent != null)
		{
			// The name fields are hidden on every bind. The range is written when both bounds are
			// present, for example min 100 and max 500 gives "100 to 500", and cleared otherwise.
			parentViewHolder.nameLabelTv.setVisibility(View.GONE);
			parentViewHolder.nameTv.setVisibility(View.GONE);
			if(parent.getMinValue() != null && parent.getMaxValue() != null){
				parentViewHolder.priceRangeTv.setText(parent.getMinValue() + " to " + parent.getMaxValue());
			} else {
				parentViewHolder.priceRangeTv.setText("");
			}
			// Handlers are set again on every bind, so a recycled holder reports the slab bound
			// now; parentPosition is fixed at bind time and goes stale if slabs are inserted or
			// removed without rebinding.
			parentViewHolder.slabEditLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					if(mExtendedWarrantyAdapterListener != null){
						mExtendedWarrantyAdapterListener.onEditSlab(parent, parentPosition);
					}
				}
			});
			parentViewHolder.slabDeleteLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					if(mExtendedWarrantyAdapterListener != null){
						mExtendedWarrantyAdapterListener.onDeleteSlab(parent, parentPosition);
					}
				}
			});
			parentViewHolder.quotationAddLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					if(mExtendedWarrantyAdapterListener != null){
						mExtendedWarrantyAdapterListener.onAddQuotation(parent, parentPosition);
					}
				}
			});

		}
	}

	@Override
	public void onBindChildViewHolder(final PurchaseQuotationViewHolder childViewHolder, final int parentPosition, final int childPosition,
			final PurchaseQuotationModel child)
	{
		if(child != null)
		{
			// The optional fields are hidden first and shown again only when this child has text
			// for them, so a recycled row never keeps an earlier child's description or link.
			childViewHolder.documentUrlLabelTv.setVisibility(View.GONE);
			childViewHolder.documentUrlTv.setVisibility(View.GONE);
			childViewHolder.descriptionLabelTv.setVisibility(View.GONE);
			childViewHolder.descriptionTv.setVisibility(View.GONE);
			// Tracing the duration: year 2 and month 3 give "2 Years, 3 Months"; year 1 and month
			// 0 give "1 Year"; a null year with month 1 gives "1 Month"; if both are null or zero
			// the text stays empty.
			String planDurationStr = "";
			if(child.getYear() != null && child.getYear() > 0){
				if(child.getYear() == 1){
					planDurationStr = child.getYear() +" Year";
				} else if (child.getYear() > 1){
					planDurationStr = child.getYear() +" Years";
				}
				// The comma is added only when a month part will follow, so text with only a year
				// has no trailing separator.
				if(child.getMonth() != null && child.getMonth() > 0){
					planDurationStr = planDurationStr + ", ";
				}
			}
			if(child.getMonth() != null && child.getMonth() > 0){
				if(child.getMonth() == 1){
					planDurationStr = planDurationStr + child.getMonth() +" Month";
				} else if (child.getMonth() > 1){
					planDurationStr = planDurationStr + child.getMonth() +" Months";
				}
			}
			childViewHolder.planDurationTv.setText(planDurationStr);
			if(child.getPrice() != null)
			{
				childViewHolder.priceTv.setText(Util.getFormattedAmountWithCurrencySymbol(child.getPrice()));
			}
			else
			{
				childViewHolder.priceTv.setText("");
			}
			if(child.getDescription() != null && child.getDescription().length() > 0){
				childViewHolder.descriptionTv.setText(child.getDescription());
				childViewHolder.descriptionLabelTv.setVisibility(View.VISIBLE);
				childViewHolder.descriptionTv.setVisibility(View.VISIBLE);
			}
			if(child.getDocumentUrl() != null && child.getDocumentUrl().length() > 0){
				childViewHolder.documentUrlTv.setText(child.getDocumentUrl());
				childViewHolder.documentUrlLabelTv.setVisibility(View.VISIBLE);
				childViewHolder.documentUrlTv.setVisibility(View.VISIBLE);
			}
			// Any non-null URL takes this branch, including an empty one; the default product
			// image is shown as the placeholder until Glide finishes loading.
			if(child.getImageUrl() != null)
			{
				childViewHolder.imageLayout.setVisibility(View.VISIBLE);
				childViewHolder.purchaseImageIv.setVisibility(View.VISIBLE);
				Glide.with(mContext).load(child.getImageUrl()).apply(RequestOptions.noTransformation()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.prod_default_image)
						.fallback(R.drawable.prod_default_image)).into(childViewHolder.purchaseImageIv);
			}else{
				// Clearing cancels any load still pending for this recycled view, so a late result
				// for an earlier child cannot replace the default image set next.
				Glide.with(mContext).clear(childViewHolder.purchaseImageIv);
				childViewHolder.purchaseImageIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.prod_default_image));
				childViewHolder.purchaseImageIv.setVisibility(View.INVISIBLE);
				childViewHolder.imageLayout.setVisibility(View.INVISIBLE);
			}
			childViewHolder.quotationEditLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					if(mExtendedWarrantyAdapterListener != null){
						// The slab is read from purchaseSlabModelList at tap time using the
						// position captured at bind time, so the list must still hold that slab at
						// that index.
						mExtendedWarrantyAdapterListener.onEditQuotation(purchaseSlabModelList.get(parentPosition),parentPosition,
								child, childPosition);
					}
				}
			});
			childViewHolder.quotationDeleteLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					if(mExtendedWarrantyAdapterListener != null){
						mExtendedWarrantyAdapterListener.onDeleteQuotation(purchaseSlabModelList.get(parentPosition),parentPosition,
								child, childPosition);
					}
				}
			});
		}
	}

	/**
	 * Listener for item clicks
	 */
	public interface ExtendedWarrantyAdapterListener {
		public void onEditSlab(PurchaseSlabModel purchaseSlabModel, int position);
		public void onDeleteSlab(PurchaseSlabModel purchaseSlabModel, int position);
		public void onAddQuotation(PurchaseSlabModel purchaseSlabModel, int slabPosition);
		public void onEditQuotation(PurchaseSlabModel purchaseSlabModel, int slabPosition, PurchaseQuotationModel quotation, int quotationPosition);
		public void onDeleteQuotation(PurchaseSlabModel purchaseSlabModel, int slabPosition,PurchaseQuotationModel quotation, int quotationPosition);

	}

	public void setOnExtendedWarrantyAdapterListener(ExtendedWarrantyAdapterListener extendedWarrantyAdapterListener){
		this.mExtendedWarrantyAdapterListener = extendedWarrantyAdapterListener;
	}


}
