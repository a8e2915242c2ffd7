/*
 * Shows campaign feedback reports in a RecyclerView as a flat list of date headers and report
 * rows, where each entry's getType() picks its layout. Pages of items are appended through
 * addFeedbackReports, which skips a date header whose date string is already in the list, so each
 * day keeps one header. onBindViewHolder shows a header as "today", "yesterday" or a short date,
 * and fills a report row with the campaign title, average rating and code. removeItem deletes a
 * row, also drops a header left with no rows under it, and then resets the delete flags held
 * statically on FeedbackReportsActivity.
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

public class SubscitptionReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = SubscitptionReportsAdapter.class.getName();

    private Context mContext;

    /**
     * Holds headers and rows in display order, so an index here is an adapter position. It starts
     * empty, the second constructor can replace it with the caller's list, and it is recreated if
     * found null.
     */
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public SubscitptionReportsAdapter(Context context, RecyclerView recyclerView) {
        super();
        mContext =  context;
        LOG.d(TAG, "DashBoardAdapter()");
        mRecyclerView = recyclerView;
    }

    public SubscitptionReportsAdapter(Context context, RecyclerView recyclerView, List<GroupDataListItem> feedbackReportsList) {
        super();
        mContext =  context;
        LOG.d(TAG, "DashBoardAdapter()");
        mRecyclerView = recyclerView;
        // Only the reference is stored, so the caller and the adapter share the same list.
        this.mConsolidatedList = feedbackReportsList;
    }

    /**
     * Appends one page of items in order. A DateItem is added only when checkDateContains finds no
     * header with the same date string, a CampaignGroupDataGeneralItem is always added, and items
     * of any other type are ignored. The final notifyDataSetChanged redraws the whole list
     * whatever the per-item notices did.
     */
    public void addFeedbackReports(List<GroupDataListItem> newList){
        if(mConsolidatedList == null){
            mConsolidatedList = new ArrayList<GroupDataListItem>();
        }
        for (int i=0; i < newList.size(); i++){
            GroupDataListItem groupDataListItem = newList.get(i);
            if(groupDataListItem instanceof DateItem) {
                if(!checkDateContains((DateItem) groupDataListItem)) {
                    mConsolidatedList.add(newList.get(i));
                    if(newList.size() == 0)
                        notifyItemChanged(0,newList.get(i));
                    else
                        notifyItemChanged(mConsolidatedList.size()-1,newList.get(i));
                }
            }
            if(groupDataListItem instanceof CampaignGroupDataGeneralItem) {
                mConsolidatedList.add(newList.get(i));
                if(newList.size() == 0)
                    notifyItemChanged(0,newList.get(i));
                else
                    notifyItemChanged(mConsolidatedList.size()-1,newList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the current list and compares header date strings case-insensitively. It returns false
     * for a null or empty list, so the first header of the first page is always added. Each
     * incoming header costs a pass over the whole list.
     */
    private boolean checkDateContains(DateItem dateItem) {
        if(mConsolidatedList == null || (mConsolidatedList != null && mConsolidatedList.size() == 0))
            return false;
        for (int i = 0; i < mConsolidatedList.size(); i++){
            GroupDataListItem groupDataListItem = mConsolidatedList.get(i);
            if(groupDataListItem instanceof  DateItem){
                if(((DateItem) groupDataListItem).getDate().equalsIgnoreCase(dateItem.getDate())){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code picks the layout, so it must be one of the two constants
        // handled in onCreateViewHolder.
        return mConsolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mConsolidatedList != null ? mConsolidatedList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Remains null for any view type other than the two handled below.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // 0 = date header, 1 = feedback report row
        switch (viewType) {
            case GroupDataListItem.TYPE_DATE:
                View v1 = inflater.inflate(R.layout.grouped_data_date, parent, false);
                viewHolder = new SubscitptionReportsAdapter.DateViewHolder(v1);
                break;
            case GroupDataListItem.TYPE_GENERAL:
                View v2 = inflater.inflate(R.layout.feedback_report_row, parent, false);
                viewHolder = new SubscitptionReportsAdapter.ViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case GroupDataListItem.TYPE_DATE:
                DateItem dateItem = (DateItem) mConsolidatedList.get(position);
                SubscitptionReportsAdapter.DateViewHolder viewHolder = (SubscitptionReportsAdapter.DateViewHolder) holder;
                // Header dates are held as strings in the "EEE, d MMM, yyyy" form and are parsed
                // to milliseconds so they can be compared with the calendar.
                long timeInMillis = DateUtil.getDateTimeInMillis(dateItem.getDate(), "EEE, d MMM, yyyy");
                Calendar headerCal = Calendar.getInstance();
                headerCal.setTimeInMillis(timeInMillis);

                Calendar today = Calendar.getInstance();
                Calendar yesterday = Calendar.getInstance();
                // Matching on both year and day-of-year against today and against a calendar moved
                // back one day handles year boundaries: a header on the last day of the previous
                // year still reads as yesterday on the first day of a new year.
                yesterday.add(Calendar.DATE, -1);
                if(today.get(Calendar.YEAR) == headerCal.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == headerCal.get(Calendar.DAY_OF_YEAR)) {
                    viewHolder.date_tv.setText(mContext.getResources().getString(R.string.today));
                } else if (yesterday.get(Calendar.YEAR) == headerCal.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == headerCal.get(Calendar.DAY_OF_YEAR)) {
                    viewHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
                } else {
                    // Older dates drop the year and keep the weekday, day and month, using the
                    // same input pattern as the parse above.
                    String shortDate = DateUtil.changeDateFormat(dateItem.getDate(), "EEE, d MMM, yyyy", "EEE, d MMM");
                    viewHolder.date_tv.setText(shortDate);
                }
                break;
            case GroupDataListItem.TYPE_GENERAL:
                CampaignGroupDataGeneralItem item = (CampaignGroupDataGeneralItem) mConsolidatedList.get(position);
                CampaignModel campaignModel = item.getCampaignReport();
                SubscitptionReportsAdapter.ViewHolder campaignViewHolder = (SubscitptionReportsAdapter.ViewHolder) holder;
                String campaignName = "";
                // A null or empty title is shown as an empty string, so a recycled row never keeps
                // the previous title.
                if (campaignModel.getCampaignTitle() != null && campaignModel.getCampaignTitle().length() > 0) {
                    campaignName = campaignModel.getCampaignTitle();
                }
                campaignViewHolder.campaignNameTv.setText(campaignName);
                if(campaignModel.getFeedbackAvg() != null){
                    // intValue() drops any fractional part, so an average of 4.7 is shown as 4.0
                    // and the bar is set to 4.0.
                    float avgRating = campaignModel.getFeedbackAvg().intValue();
                    campaignViewHolder.avgRatingTv.setText(mContext.getResources().getString(R.string.avg_rating_label) +" : "+ avgRating);
                    campaignViewHolder.avgRatingBar.setRating(avgRating);
                } else {
                    // With no average, the label and the bar are both reset, so recycled views
                    // don't show old values.
                    campaignViewHolder.avgRatingTv.setText("");
                    campaignViewHolder.avgRatingBar.setRating(0);
                }
                if(campaignModel.getCampaignCode() != null){
                    campaignViewHolder.campaignCodetv.setText(campaignModel.getCampaignCode());
                } else {
                    campaignViewHolder.campaignCodetv.setText("");
                }

                break;
        }

    }

    /**
     * Returns the live backing list and creates it first if it is null. Changes made through the
     * returned list are not reported to the RecyclerView.
     */
    public List<GroupDataListItem> getFeedbackReportsList(){
        if(mConsolidatedList == null){
            mConsolidatedList = new ArrayList<GroupDataListItem>();
        }
        return mConsolidatedList;
    }

    public interface OnItemClickListener {

        public void onItemClick(View view, int position);
    }

    /**
     * Optional. Only report rows pass clicks to it, because header rows have no click handler.
     */
    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {

        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView parentCV;
        public AppCompatTextView campaignNameTv;
        public AppCompatTextView avgRatingTv;
        public AppCompatRatingBar avgRatingBar;
        public AppCompatTextView campaignCodetv;
        public Context context;

        public ViewHolder(View view) {
            super(view);
            LOG.d(TAG, "ViewHolder(View itemView)");
            parentCV = (CardView) view.findViewById(R.id.item_card_lay);
            campaignNameTv = (AppCompatTextView) view.findViewById(R.id.campaign_name_tv);
            avgRatingTv = (AppCompatTextView) view.findViewById(R.id.avg_rating_tv);
            avgRatingBar = (AppCompatRatingBar) view.findViewById(R.id.rating_bar);
            campaignCodetv = (AppCompatTextView) view.findViewById(R.id.campaign_code_tv);
            context = view.getContext();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Reports the holder's current position. That position indexes the mixed list, so
                // it counts headers as well as rows.
                mItemClickListener.onItemClick(v, getPosition());

            }
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView date_tv;

        public DateViewHolder(View itemView) {
            super(itemView);
            date_tv = (AppCompatTextView) itemView.findViewById(R.id.date_tv);
        }
    }

    /**
     * Removes the entry at position and then checks the entry just above it. For example, with
     * [D1, A, D2, B], removing A at 1 leaves [D1, D2, B]; position 1 now holds the header D2, both
     * neighbours are headers, so D1 at 0 is also removed. With [D1, A], removing A makes position
     * equal to the size, so D1 is removed. When position is 0, no check is made.
     */
    public void removeItem(int position) {
        mConsolidatedList.remove(position);
        notifyItemRemoved(position);
        if(position > 0) {
            // drop a date header left without any items below it
            GroupDataListItem previousItem = mConsolidatedList.get(position - 1);
            if(position != mConsolidatedList.size()){
                // A null entry after the removed row is treated like the end of the list, so a
                // header above it is dropped.
                if (mConsolidatedList.get(position) != null) {
                    GroupDataListItem nextItem = mConsolidatedList.get(position);
                    if (previousItem instanceof DateItem && nextItem instanceof DateItem) {
                        mConsolidatedList.remove(position - 1);
                        notifyItemRemoved(position - 1);

                    }
                }
                else if(previousItem instanceof DateItem){
                    mConsolidatedList.remove(position-1);
                    notifyItemRemoved(position -1);
                }
            } else if(previousItem instanceof DateItem){
                mConsolidatedList.remove(position-1);
                notifyItemRemoved(position -1);
            }
        }
        // Resetting these static fields marks the pending delete in FeedbackReportsActivity as
        // finished.
        FeedbackReportsActivity.DELETE_ITEM = false;
        FeedbackReportsActivity.DELETE_ITEM_POSITION = -1;
    }

    public void clearAllItems() {
        // The size is read before clearing so the removal notice covers every former position.
        int size = getFeedbackReportsList().size();
        getFeedbackReportsList().clear();
        notifyItemRangeRemoved(0,size);

    }
}
