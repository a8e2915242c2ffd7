/*
 * Lists product category and sub-category mappings, one card per PcPscMappingModel, and reports a
 * tapped card with its position through DataMappingListener. Rows are read from the list passed to
 * the constructor, and getDataMappingsList returns that same list.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.PcPscMappingModel;

import java.util.ArrayList;
import java.util.List;

public class MasterDataMappingsAdapter extends RecyclerView.Adapter<MasterDataMappingsAdapter.MyViewHolder>
{

	private static final String	TAG	= MasterDataMappingsAdapter.class.getName();
	private Context										mContext;
	private DataMappingListener dataMappingListener;

	private int lastSelectedPosition = -1;
	private int selectedPosition = -1;

	/**
	 * The caller's list is held as given; getItemCount replaces a null value with an empty list.
	 */
	private List<PcPscMappingModel> dataMappingsList;

	public List<PcPscMappingModel> getDataMappingsList()
	{
		return dataMappingsList;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		private CardView mainLayout;
		public AppCompatTextView categoryLabelTv;
		public AppCompatTextView categoryTv;
		public AppCompatTextView subCategoryLabelTv;
		public AppCompatTextView subCategoryTv;

		public MyViewHolder(View view)
		{
			super(view);
			mainLayout = (CardView) view.findViewById(R.id.item_card_lay);
			categoryLabelTv = (AppCompatTextView) view.findViewById(R.id.category_label_tv);
			categoryTv = (AppCompatTextView) view.findViewById(R.id.category_tv);
			subCategoryLabelTv = (AppCompatTextView) view.findViewById(R.id.sub_category_label_tv);
			subCategoryTv = (AppCompatTextView) view.findViewById(R.id.sub_category_tv);
		}
	}

	public MasterDataMappingsAdapter(Context mContext, List<PcPscMappingModel> dataMappingsList)
	{
		this.mContext = mContext;
		this.dataMappingsList = dataMappingsList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.master_data_mapping_row, parent, false);
		return new MyViewHolder(rootView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position)
	{
		final PcPscMappingModel dataMapping = dataMappingsList.get(position);
		if(dataMapping != null){
			// Text is set only when the value is non-empty; otherwise the view keeps what it
			// showed from an earlier bind or the layout's default.
			if(dataMapping.getProductCategory() != null && dataMapping.getProductCategory().length() > 0){
				holder.categoryTv.setText(dataMapping.getProductCategory());
			}
			if(dataMapping.getProductSubCategory() != null && dataMapping.getProductSubCategory().length() > 0){
				holder.subCategoryTv.setText(dataMapping.getProductSubCategory());
			}
			// The handler is set again on each bind and captures the position and mapping at bind
			// time.
			holder.mainLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					if(dataMappingListener != null){
						dataMappingListener.onMappingSelected(position, dataMapping);
					}
				}
			});
		}else{
			// A null entry removes the handler so that a recycled card cannot report the mapping
			// it showed before.
			holder.mainLayout.setOnClickListener(null);
		}
	}

	@Override
	public int getItemCount()
	{
		// Replacing a null list here makes the count 0, and getDataMappingsList then returns this
		// empty list instead of null.
		if (dataMappingsList == null)
			dataMappingsList = new ArrayList<PcPscMappingModel>();
		return dataMappingsList.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Delegates to the default, which gives every row the same type, so one row layout serves
		// all positions.
		return super.getItemViewType(position);
	}

	/**
	 * Listener for item clicks
	 */
	public interface DataMappingListener
	{
		public void onMappingSelected(int position, PcPscMappingModel dataMappingModel);

	}

	public void setDataMappingListener(DataMappingListener dataMappingListener)
	{
		this.dataMappingListener = dataMappingListener;
	}

}
