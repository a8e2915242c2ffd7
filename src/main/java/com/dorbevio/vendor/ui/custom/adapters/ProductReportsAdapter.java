/*
 * Shows product reports grouped by day in one list that mixes DateItem header rows with
 * ProductGroupDataGeneralItem product rows. Each item's getType picks the layout and view holder.
 * addProductReports appends batches of items and skips a date header whose date text is already
 * present, so a day spread over several batches keeps one header. removeItem deletes a product row
 * and drops any date header it leaves empty. It also resets the pending-delete state held in
 * static fields of ProductManagementReportsActivity.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.ui.screens.ProductManagementReportsActivity;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.ProductGroupDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = ProductReportsAdapter.class.getName() ;
	/**
	 * Starts empty. The three-argument constructor replaces it with the caller's list, which may
	 * be null, so getItemCount and several other methods guard against null.
	 */
	private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();
	private Context mContext;
	private RecyclerView mRecyclerView;
	private OnItemClickListener mItemClickListener;

	public ProductReportsAdapter(Context context, RecyclerView recyclerView ) {
		this.mContext = context;
		LOG.d(TAG, "DashBoardAdapter()" );
		mRecyclerView = recyclerView;

	}

	/**
	 * Keeps the caller's list itself, so later additions and removals also change that list.
	 */
	public ProductReportsAdapter(Context context, RecyclerView recyclerView,
							 List<GroupDataListItem> consolidatedList) {
		this.mContext = context;
		LOG.d(TAG, "DashBoardAdapter()" );
		mRecyclerView = recyclerView;
		mConsolidatedList = consolidatedList;
	}

	/**
	 * Appends items in the order given. A date header is added only if checkDateContains finds no
	 * header with the same date text, ignoring case, while product items are always added. For
	 * example, adding [Mon, p1] and then [Mon, p2] leaves Mon, p1, p2. The call ends with a full
	 * notifyDataSetChanged.
	 */
	public void addProductReports(List<GroupDataListItem> groupDataList) {
		if(mConsolidatedList == null){
			mConsolidatedList = new ArrayList<>();
		}
		for (int i = 0 ; i< groupDataList.size() ; i++){
			GroupDataListItem groupDataListItem = groupDataList.get(i);
			if(groupDataListItem instanceof DateItem  ){
				if(! checkDateContains((DateItem) groupDataListItem )) {
					mConsolidatedList.add(groupDataList.get(i));
					if (groupDataList.size() == 0)
						notifyItemChanged(0, groupDataList.get(i));
					else
						notifyItemChanged(mConsolidatedList.size() - 1, groupDataList.get(i));
				}

			}
			if(groupDataListItem instanceof ProductGroupDataGeneralItem){
				mConsolidatedList.add(groupDataList.get(i));
				if (groupDataList.size() == 0)
					notifyItemChanged(  0 , groupDataList.get(i));
				else
					notifyItemChanged(  mConsolidatedList.size() - 1 , groupDataList.get(i));
			}

		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true at the first existing DateItem whose date equals the given one, ignoring case,
	 * and false for an empty list.
	 */
	private boolean checkDateContains(DateItem item) {

		boolean status = false;
		if (mConsolidatedList != null &&( mConsolidatedList == null || mConsolidatedList.size() != 0)) {
			for (int i = 0; i < mConsolidatedList.size(); i++) {
				GroupDataListItem groupDataListItem = mConsolidatedList.get(i);
				if (groupDataListItem instanceof DateItem) {
					DateItem dt = (DateItem) groupDataListItem ;
					if (dt.getDate().equalsIgnoreCase(item.getDate()))
						return true;
				}
			}
		}


		return status;
	}

	/**
	 * The item's own getType value becomes the view type, and onCreateViewHolder builds a holder
	 * only for TYPE_DATE and TYPE_GENERAL.
	 */
	public int getItemViewType(int position) {
		return mConsolidatedList.get(position).getType();
	}

	@Override
	public int getItemCount()
	{
		return mConsolidatedList != null ? mConsolidatedList.size() : 0;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = null ;
		switch (viewType){
			case GroupDataListItem.TYPE_DATE :
				view =  inflater.inflate(R.layout.grouped_data_date, parent, false);
				viewHolder = new DateViewHolder(view);
				break;
			case GroupDataListItem.TYPE_GENERAL :
				view = inflater.inflate(R.layout.product_report_row, parent, false);
				viewHolder = new ViewHolder(view);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder's view type came from getItemViewType for this position, so the casts in each
		// case match the item.
		switch (holder.getItemViewType()){

			case GroupDataListItem.TYPE_DATE :
				DateItem dateItem = ( DateItem) mConsolidatedList.get(position);
				DateViewHolder dhv = (DateViewHolder) holder;
				// The stored date text is parsed with the pattern EEE, d MMM, yyyy, so DateItem
				// dates must be kept in that form.
				long ms = DateUtil.getDateTimeInMillis(dateItem.getDate(), "EEE, d MMM, yyyy");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(ms);
				// Dates are compared by year plus day of year, so the time of day doesn't matter.
				// Yesterday is today stepped back one day, and Calendar.add carries that across
				// month and year boundaries.
				Calendar today = Calendar.getInstance();
				Calendar yesterday = Calendar.getInstance();
				yesterday.add(Calendar.DAY_OF_MONTH, -1);
				if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
						&& today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
					dhv.date_tv.setText(mContext.getResources().getString(R.string.today));
				} else if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
						&& yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
					dhv.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
				} else {
					// Older dates lose the year and show only weekday, day and month.
					String date= DateUtil.changeDateFormat(dateItem.getDate(), 
							"EEE, d MMM, yyyy" , "EEE, d MMM") ; 
					dhv.date_tv.setText(date);
				}
				break;
			case GroupDataListItem.TYPE_GENERAL :
				ProductGroupDataGeneralItem item = 	( ProductGroupDataGeneralItem) mConsolidatedList.get(position);
				ProductModel productModel = item.getProductReport();
				ViewHolder vh = (ViewHolder)holder;
				// A null or empty model name or manufacturer name shows as empty text.
				String name = productModel.getModel() != null && productModel.getModel().length() > 0 ? productModel.getModel() :
				 "" ;
				vh.modelNameTv.setText(name);
				name = productModel.getManufacturerName() != null && productModel.getManufacturerName().length() > 0 ? productModel.getManufacturerName() :
						"" ;
				vh.manufacturerTv.setText(name);
				// With a URL, Glide loads the bitmap untransformed and caches it on disk. It shows
				// the default product image while loading, or when the loaded model turns out to
				// be null.
				if (productModel.getProductImageUrl() != null) {
					Glide.with(mContext)
							.asBitmap()
							.load(productModel.getProductImageUrl())
							.apply(RequestOptions.noTransformation()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.placeholder(R.drawable.prod_default_image)
									.fallback(R.drawable.prod_default_image))
							.into(vh.productIv);
				} else {
					// Without a URL, any Glide request still attached to this recycled image view
					// is cleared first, so a late load cannot replace the default image.
					Glide.with(mContext).clear(vh.productIv);
					vh.productIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.prod_default_image));
				}
				break;
		}
	}

	/**
	 * Never returns null. A null list is replaced by a new empty one, which the adapter then
	 * keeps.
	 */
	public List<GroupDataListItem> getProductReportList() {
		if(mConsolidatedList == null)
			mConsolidatedList = new ArrayList<GroupDataListItem>() ;
		return mConsolidatedList;
	}

	class DateViewHolder extends RecyclerView.ViewHolder {
		private AppCompatTextView date_tv;

		public DateViewHolder(View itemView) {
			super(itemView);
			date_tv = itemView.findViewById(R.id.date_tv);
		}
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public CardView parentCV;
		public AppCompatTextView modelNameTv;
		public AppCompatTextView manufacturerTv;
		public AppCompatImageView productIv;
		public Context context;

		/**
		 * Each product row takes clicks on its whole item view and reports them through the
		 * adapter's listener.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			LOG.d(TAG, "ViewHolder(View itemView)" );
			//Link the holders with the resources
			parentCV = (CardView) itemView.findViewById(R.id.item_card_lay);
			modelNameTv = (AppCompatTextView) itemView.findViewById(R.id.model_name_tv);
			manufacturerTv = (AppCompatTextView) itemView.findViewById(R.id.manufacturer_tv);
			productIv = (AppCompatImageView) itemView.findViewById(R.id.product_iv);

			context = itemView.getContext();
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// getPosition gives the holder's position at the moment of the tap, not the
				// position it was bound at.
				mItemClickListener.onItemClick(v, getPosition());
			}
		}
	}

	// method to assign the item click listener to the rows
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}

	//method to allow row item click
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}


	//method to remove the item(complete row - with all the data views) from the recyclerview
	public void removeItem(int position) {
		// Position must be a valid index, or List.remove throws.
		mConsolidatedList.remove(position);
		notifyItemRemoved(position);

		//Check if the item deleted was the only item of the date and remove the date if so!
		if (position > 0) {
			// After the removal, the item now just before the gap is a date header left empty if
			// the item now at position is another DateItem or null, or if position has reached the
			// end of the list. For example, removing p1 at 1 from [Mon, p1, Tue, p2] puts Mon
			// right before Tue, so Mon is removed too. Removing p2 at 3 makes position equal the
			// size, so Tue is removed.
			GroupDataListItem previousItem = mConsolidatedList.get(position - 1);
			if (position != mConsolidatedList.size()) {
				if (mConsolidatedList.get(position) != null) {
					GroupDataListItem currentItem = mConsolidatedList.get(position);
					if (previousItem instanceof DateItem && currentItem instanceof DateItem) {
						mConsolidatedList.remove(position - 1);
						notifyItemRemoved(position - 1);
					}
				} else if (previousItem instanceof DateItem) {
					mConsolidatedList.remove(position - 1);
					notifyItemRemoved(position - 1);
				}
			} else if (previousItem instanceof DateItem) {
				mConsolidatedList.remove(position - 1);
				notifyItemRemoved(position - 1);
			}
		}
		//Reset the pending delete state in the reports activity
		ProductManagementReportsActivity.DELETE_ITEM = false;
		// The reset runs on every call, whether or not a date header was also removed.
		ProductManagementReportsActivity.DELETE_ITEM_POSITION = -1;
	}

	//method to clear all the rows
	public void clearAllItems() {
		// The size is read before clearing, so the range notification covers every row that was
		// shown.
		final int size = getProductReportList().size();
		getProductReportList().clear();
		notifyItemRangeRemoved(0, size);
	}
}
