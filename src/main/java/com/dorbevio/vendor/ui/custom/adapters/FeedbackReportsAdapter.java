/*
 * Shows feedback reports as one flat list that mixes date header rows with campaign rows, and each
 * item supplies its own view type through getType. addFeedbackReports appends incoming items but
 * skips a date header whose date text is already in the list. removeItem deletes a row and then
 * drops a date header that is left with no rows under it. Header dates are parsed with the pattern
 * "EEE, d MMM, yyyy" and shown as today, yesterday or the date without its year. Row taps go to
 * the OnItemClickListener, and removeItem also resets two static flags on FeedbackReportsActivity.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.CampaignModel;
import com.dorbevio.vendor.ui.screens.FeedbackReportsActivity;
import com.dorbevio.vendor.ui.util.groupdata.CampaignGroupDataGeneralItem;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FeedbackReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	public static final String	TAG	= FeedbackReportsAdapter.class.getName();
	private Context										mContext;
	private OnItemClickListener mItemClickListener;
	/**
	 * The two-argument constructor leaves this empty; the three-argument one stores the caller's
	 * list object itself, so later changes the caller makes to it show up here without any notify
	 * call.
	 */
	private List<GroupDataListItem> mConsolidatedList = new ArrayList<GroupDataListItem>();
	private RecyclerView                mRecyclerView;


	public FeedbackReportsAdapter(Context context, RecyclerView recyclerView)
	{
		this.mContext = context;
		LOG.d(TAG, "DashBoardAdapter()");
		this.mRecyclerView = recyclerView;
	}

	public FeedbackReportsAdapter(Context context, RecyclerView recyclerView, List<GroupDataListItem> consolidatedList)
	{
		this.mContext = context;
		LOG.d(TAG, "DashBoardAdapter()");
		this.mRecyclerView = recyclerView;
		this.mConsolidatedList = consolidatedList;
	}

	/**
	 * Trace: with [date A, report 1] already held and [date A, report 2, date B, report 3] passed
	 * in, the list becomes [date A, report 1, report 2, date B, report 3]. Items that are neither
	 * dates nor general reports are dropped, and the final notifyDataSetChanged redraws every row.
	 */
	public void addFeedbackReports(List<GroupDataListItem> campaignReportDataList)
	{
		if(mConsolidatedList == null){
			mConsolidatedList = new ArrayList<GroupDataListItem>();
		}
		// A null argument throws NullPointerException at size(), after the adapter list has
		// already been ensured non-null.
		for(int i = 0;i < campaignReportDataList.size(); i++)
		{
			GroupDataListItem model = campaignReportDataList.get(i);
			if(model instanceof DateItem){
				if (!checkDateContains((DateItem) model))
				{
					mConsolidatedList.add(campaignReportDataList.get(i));
					if(campaignReportDataList.size() == 0){
						notifyItemChanged(0, campaignReportDataList.get(i));
					}else
					notifyItemChanged(mConsolidatedList.size() - 1, campaignReportDataList.get(i));
				}
			}
			if (model instanceof CampaignGroupDataGeneralItem)
			{
				mConsolidatedList.add(campaignReportDataList.get(i));
				if(campaignReportDataList.size() == 0){
					notifyItemChanged(0, campaignReportDataList.get(i));
				}else
					notifyItemChanged(mConsolidatedList.size() - 1, campaignReportDataList.get(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true at the first held date header whose date string matches, ignoring case; it
	 * returns false for a null or empty list.
	 */
	private boolean checkDateContains(DateItem model)
	{
		boolean isDateContains = false;
		if(mConsolidatedList != null){
			if(mConsolidatedList.size() == 0){
				isDateContains = false;
			}else
			for(int i=0; i<mConsolidatedList.size(); i++){
				GroupDataListItem listItem = mConsolidatedList.get(i);
				if(listItem instanceof DateItem){
					if(((DateItem) listItem).getDate().equalsIgnoreCase(model.getDate())){
						return true;
					}
				}
			}
		}
		return isDateContains;
	}

	/**
	 * Only year and day of year are compared, so two moments on the same calendar day match
	 * whatever their time of day.
	 */
	private static boolean isSameDay(Calendar first, Calendar second)
	{
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}


	@Override
	public int getItemViewType(int position)
	{

		return mConsolidatedList.get(position).getType();

	}

	@Override
	public int getItemCount()
	{
		int count = 0;
		if (mConsolidatedList != null)
			count = mConsolidatedList.size();
		return count;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		// Only the two known view types produce a holder; any other type returned by an item
		// leaves this null.
		RecyclerView.ViewHolder viewHolder = null;
		LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
		View view = null;
		switch (viewType)
		{
			// date section header
			case GroupDataListItem.TYPE_DATE:
				view = layoutInflater.inflate(R.layout.grouped_data_date, viewGroup, false);
				viewHolder = new DateViewHolder(view);
				break;
			// campaign report row
			case GroupDataListItem.TYPE_GENERAL:
				view = layoutInflater.inflate(R.layout.feedback_report_row, viewGroup, false);
				viewHolder = new ViewHolder(view);
				break;

		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final int itemViewType = holder.getItemViewType();
		switch (itemViewType)
		{
			case GroupDataListItem.TYPE_DATE:
				DateItem feedbackDateItem = (DateItem) mConsolidatedList.get(position);
				DateViewHolder dateItemViewHolder = (DateViewHolder) holder;
				// The stored date string must match this pattern to be parsed; the same pattern is
				// given again below as the source format when the year is dropped for older dates.
				long dateInMillis = DateUtil.getDateTimeInMillis(feedbackDateItem.getDate(), "EEE, d MMM, yyyy");
				Calendar feedBackCal = Calendar.getInstance();
				feedBackCal.setTimeInMillis(dateInMillis);
				Calendar currentCal = Calendar.getInstance();
				Calendar yesterdayCal = Calendar.getInstance();
				// Calendar.add rolls over month and year boundaries, so on the first day of a
				// month this still lands on the previous month's last day.
				yesterdayCal.add(Calendar.DATE, -1);
				if (isSameDay(currentCal, feedBackCal))
				{
					dateItemViewHolder.date_tv.setText(mContext.getResources().getString(R.string.today));
				} else if (isSameDay(yesterdayCal, feedBackCal))
				{
					dateItemViewHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
				} else
				{
					String feedbackDateStr = DateUtil.changeDateFormat(feedbackDateItem.getDate(), "EEE, d MMM, yyyy", "EEE, d MMM");
					dateItemViewHolder.date_tv.setText(feedbackDateStr);
				}
				break;
			case GroupDataListItem.TYPE_GENERAL:
				CampaignGroupDataGeneralItem dataObject = (CampaignGroupDataGeneralItem) mConsolidatedList.get(position);
				CampaignModel campaignModel = dataObject.getCampaignReport();
				String campaignName = "";
				if(campaignModel.getCampaignTitle() != null && campaignModel.getCampaignTitle().length()>0){
					campaignName = campaignModel.getCampaignTitle();
				}
				((ViewHolder) holder).campaignNameTv.setText(campaignName);
				// Without an average, the text is cleared and the bar is reset to zero, so a
				// recycled row never shows an earlier campaign's rating.
				if(campaignModel.getFeedbackAvg() != null){
					// intValue truncates toward zero, so an average of 3.7 shows as "3.0" and
					// fills three stars.
					int avgRatingInt = campaignModel.getFeedbackAvg().intValue();
					float avgRating = (float) avgRatingInt;
					((ViewHolder) holder).avgRatingTv.setText(mContext.getResources().getString(R.string.avg_rating_label)+" : "+avgRating);
					((ViewHolder) holder).avgRatingBar.setRating(avgRating);
				} else {
					((ViewHolder) holder).avgRatingTv.setText("");
					((ViewHolder) holder).avgRatingBar.setRating(0f);
				}
				if(campaignModel.getCampaignCode() != null){
					((ViewHolder) holder).campaignCodetv.setText(campaignModel.getCampaignCode());
				} else {
					((ViewHolder) holder).campaignCodetv.setText("");
				}
				break;
		}
	}

	/**
	 * The list is created lazily so callers never receive null; it is the adapter's own list, so
	 * clearing it clears the adapter's data.
	 */
	public List<GroupDataListItem> getFeedbackReportsList()
	{
		if(mConsolidatedList == null){
			mConsolidatedList = new ArrayList<GroupDataListItem>();
		}
		return mConsolidatedList;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener){
		this.mItemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public CardView parentCV;

		public AppCompatTextView avgRatingTv;

		public AppCompatTextView campaignNameTv;
		public AppCompatRatingBar avgRatingBar;
		public AppCompatTextView campaignCodetv;
		public Context context;


		public ViewHolder(View itemView)
		{
			super(itemView);
			LOG.d(TAG, "ViewHolder(View itemView)");
			parentCV = (CardView) itemView.findViewById(R.id.item_card_lay);
			campaignNameTv = (AppCompatTextView) itemView.findViewById(R.id.campaign_name_tv);

			avgRatingTv = (AppCompatTextView) itemView.findViewById(R.id.avg_rating_tv);
			avgRatingBar = (AppCompatRatingBar) itemView.findViewById(R.id.rating_bar);
			campaignCodetv = (AppCompatTextView) itemView.findViewById(R.id.campaign_code_tv);
			

			this.context = itemView.getContext();
			itemView.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			if(mItemClickListener != null){
				// The position is read when the tap happens, not when the row was bound.
				mItemClickListener.onItemClick(v, getPosition());
			}
		}
	}

	class DateViewHolder extends RecyclerView.ViewHolder
	{

		private AppCompatTextView date_tv;

		public DateViewHolder(View view)
		{
			super(view);
			date_tv = (AppCompatTextView) view.findViewById(R.id.date_tv);
		}
	}

	/**
	 * Trace: in [date A, report 1, date B, report 2], removing index 1 leaves date A directly
	 * before date B, so date A is removed too, giving [date B, report 2]. Removing the last row
	 * after a header also drops that header. Index 0 skips the header check.
	 */
	public void removeItem(int position) {
		mConsolidatedList.remove(position);
		// notify the item removed by position
		// to perform recycler view delete animations
		notifyItemRemoved(position);
		if(position > 0) {
			GroupDataListItem previousItem = mConsolidatedList.get(position - 1);
			if (position != mConsolidatedList.size()) {
				// The else branch handles a null entry at the removed position: the header before
				// it is then treated as empty and removed.
				if (mConsolidatedList.get(position) != null) {
					GroupDataListItem nextItem = mConsolidatedList.get(position);
					if (previousItem instanceof DateItem && nextItem instanceof DateItem) {
						mConsolidatedList.remove(position - 1);
						notifyItemRemoved(position - 1);

					}
				} else if (previousItem instanceof DateItem) {
					mConsolidatedList.remove(position - 1);
					notifyItemRemoved(position - 1);
				}
			} else if (previousItem instanceof DateItem) {
				mConsolidatedList.remove(position -1);
				notifyItemRemoved(position -1);
			}
		}
		// Both flags are reset after every removal, whether or not a header was also dropped.
		FeedbackReportsActivity.DELETE_ITEM = false;
		FeedbackReportsActivity.DELETE_ITEM_POSITION = -1;
	}

	public void clearAllItems() {
		// The count is taken before clearing so the removal notice covers every row that was
		// shown.
		int count = getFeedbackReportsList().size();
		getFeedbackReportsList().clear();
		notifyItemRangeRemoved(0, count);
	}
}
