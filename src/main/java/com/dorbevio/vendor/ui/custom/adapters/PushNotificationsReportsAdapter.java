/*
 * Shows a grouped list of campaign reports in which date header rows and campaign rows share one
 * flat list, mConsolidatedList. Each item's getType picks its row layout, and onCreateViewHolder
 * and onBindViewHolder switch on the same two type constants. addPushNotificationReports appends
 * pages of items and skips any date header whose date text is already present, so a later page
 * that repeats a day continues under the existing header. removeItem drops a row, then also drops
 * a date header left with no rows under it, and resets two static fields on
 * PushNotificationsReportsActivity.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.CampaignModel;
import com.dorbevio.vendor.ui.screens.PushNotificationsReportsActivity;
import com.dorbevio.vendor.ui.util.groupdata.CampaignGroupDataGeneralItem;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PushNotificationsReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final public static String TAG = PushNotificationsReportsAdapter.class.getName();

    /**
     * Read only in onBindViewHolder, to fetch the today and yesterday strings for header rows.
     */
    private Context mContext;
    /**
     * Set through setOnItemClickListener and read by ViewHolder.onClick at click time, so it can
     * be set or replaced after rows already exist.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Starts empty, so the two-argument constructor gives an adapter with zero rows until items
     * are added.
     */
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();
    private RecyclerView mRecyclerView;

    /**
     * Instantiates a new Reports adapter.
     *
     * @param context      the context
     * @param recyclerView the recycler view
     */
    public PushNotificationsReportsAdapter(Context context, RecyclerView recyclerView) {
        this.mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        this.mRecyclerView = recyclerView;
    }

    /**
     * Instantiates a new Reports adapter.
     *
     * @param context           the context
     * @param recyclerView      the recycler view
     * @param consolidatedList the grouped report items
     */
    public PushNotificationsReportsAdapter(Context context, RecyclerView recyclerView, List<GroupDataListItem> consolidatedList) {
        this.mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        this.mRecyclerView = recyclerView;
        // The caller's list is kept rather than copied, so this adapter and the caller change the
        // same list.
        this.mConsolidatedList = consolidatedList;
    }

    /**
     * Add push notification reports.
     *
     * @param pushNotificationsReportsList the push notifications reports list
     */
    public void addPushNotificationReports(List<GroupDataListItem> pushNotificationsReportsList) {
        // A null list, possible through the three-argument constructor, becomes an empty list
        // before anything is appended.
        if (mConsolidatedList == null) {
            mConsolidatedList = new ArrayList<>();
        }

        for (int i = 0; i < pushNotificationsReportsList.size(); i++) {
            final GroupDataListItem groupDataListItem = pushNotificationsReportsList.get(i);
            // Date headers are added only when checkDateContains finds no header with the same
            // text, ignoring case, and campaign items are always appended. Items of any other
            // class are dropped. For example, if the list already holds a header for a day and the
            // new page begins with a header of the same text, only that page's campaign rows are
            // appended under the existing header.
            if (groupDataListItem instanceof DateItem) {
                if (!checkDateContains((DateItem) groupDataListItem)) {
                    mConsolidatedList.add(pushNotificationsReportsList.get(i));
                    if (pushNotificationsReportsList.size() == 0) {
                        notifyItemChanged(0, pushNotificationsReportsList.get(i));
                    } else {
                        // The item just appended sits at size - 1, so that is the index reported
                        // as changed.
                        notifyItemChanged(mConsolidatedList.size() - 1, pushNotificationsReportsList.get(i));
                    }
                }
            } else if (groupDataListItem instanceof CampaignGroupDataGeneralItem) {
                mConsolidatedList.add(pushNotificationsReportsList.get(i));
                if (pushNotificationsReportsList.size() == 0) {
                    notifyItemChanged(0, pushNotificationsReportsList.get(i));
                } else {
                    notifyItemChanged(mConsolidatedList.size() - 1, pushNotificationsReportsList.get(i));
                }
            }
        }
        // Rebinds every row after the loop, which covers all rows added in this call.
        notifyDataSetChanged();
    }


    /**
     * Scans the whole list and compares the date text of each DateItem with equalsIgnoreCase, so a
     * match anywhere counts, not just at the end. A null or empty list gives false, and the cost
     * grows with the list for every header checked.
     */
    private boolean checkDateContains(final DateItem dateItem) {
        boolean contains = false;
        if (mConsolidatedList != null && (mConsolidatedList == null || mConsolidatedList.size() != 0)) {
            for (int i = 0; i < mConsolidatedList.size(); i++) {
                final GroupDataListItem item = mConsolidatedList.get(i);
                if (item instanceof DateItem) {
                    DateItem tempDateItem = (DateItem) item;
                    if (tempDateItem.getDate().equalsIgnoreCase(dateItem.getDate())) {
                        return true;
                    }
                }
            }
        }
        return contains;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type becomes the view type passed to onCreateViewHolder, so it must be
        // TYPE_DATE or TYPE_GENERAL.
        return mConsolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mConsolidatedList != null ? mConsolidatedList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Only TYPE_DATE and TYPE_GENERAL are handled here. The holder stays null for any other
        // value.
        switch (viewType) {
            case GroupDataListItem.TYPE_DATE:
                final View dateView = layoutInflater.inflate(R.layout.grouped_data_date, parent, false);
                viewHolder = new DateViewHolder(dateView);
                break;
            case GroupDataListItem.TYPE_GENERAL:
                final View generalView = layoutInflater.inflate(R.layout.campaign_report_row, parent, false);
                viewHolder = new ViewHolder(generalView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        LOG.d(TAG, "onBindViewHolder : i : " + i);
        // The cast must match the type: a TYPE_DATE item must be a DateItem and a TYPE_GENERAL
        // item a CampaignGroupDataGeneralItem, or the cast throws ClassCastException.
        switch (holder.getItemViewType()) {
            case GroupDataListItem.TYPE_DATE:
                final DateItem dateItem = (DateItem) mConsolidatedList.get(i);
                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                // Header dates are strings in the pattern "EEE, d MMM, yyyy". They are parsed to
                // milliseconds so the calendar day can be compared with the current day.
                final long millis = DateUtil.getDateTimeInMillis(dateItem.getDate(), "EEE, d MMM, yyyy");
                Calendar headerCal = Calendar.getInstance();
                headerCal.setTimeInMillis(millis);

                Calendar cal = Calendar.getInstance();
                Calendar yesterdayCal = Calendar.getInstance();
                // Calendar.add on DAY_OF_YEAR also rolls the year, so on the first day of a year
                // this points to the last day of the previous year.
                yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);
                if (isSameDay(cal, headerCal)) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.today));
                } else if (isSameDay(yesterdayCal, headerCal)) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
                } else {
                    // Headers older than yesterday are shown with the year dropped, reformatted
                    // from "EEE, d MMM, yyyy" to "EEE, d MMM".
                    final String date = DateUtil.changeDateFormat(dateItem.getDate(), "EEE, d MMM, yyyy", "EEE, d MMM");
                    dateViewHolder.date_tv.setText(date);
                }
                break;
            case GroupDataListItem.TYPE_GENERAL:
                final CampaignGroupDataGeneralItem campaignGroupDataGeneralItem = (CampaignGroupDataGeneralItem) mConsolidatedList.get(i);
                CampaignModel campaignReport = campaignGroupDataGeneralItem.getCampaignReport();
                ViewHolder viewHolder = (ViewHolder) holder;
                // Missing title and code fall back to empty text, so a recycled row never keeps
                // the previous campaign's text.
                String pushNotificationTitle = "";
                if (campaignReport.getCampaignTitle() != null && campaignReport.getCampaignTitle().length() > 0) {
                    pushNotificationTitle = campaignReport.getCampaignTitle();
                }
                viewHolder.campaignNameTv.setText(pushNotificationTitle);

                if (campaignReport.getCampaignCode() != null && campaignReport.getCampaignCode().length() > 0) {
                    // The campaign code is shown in the view held as startDateTv.
                    viewHolder.startDateTv.setText(campaignReport.getCampaignCode());
                } else {
                    viewHolder.startDateTv.setText("");
                }

                // A null total sent is shown as 0.
                int totalSent = 0;
                if (campaignReport.getTotalSent() != null) {
                    totalSent = campaignReport.getTotalSent();
                }
                viewHolder.totalViewedCountTv.setText(totalSent + "");

                break;
        }
    }

    /**
     * Compares only year and day of year and ignores the time of day. Two calendars on the same
     * day of year but in different years do not match.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Gets reports list (collection).
     *
     * @return the reports list
     */
    public List<GroupDataListItem> getPushNotificationsReportList() {
        // Replaces a null list, so callers always get the live, non-null list. Changes made to it
        // directly send no notifications to the RecyclerView.
        if (mConsolidatedList == null) {
            mConsolidatedList = new ArrayList<>();
        }
        return mConsolidatedList;
    }

    /**
     * Sets on item click listener.
     *
     * @param itemClickListener the item click listener
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    /**
     * Holder for date header rows, inflated from grouped_data_date.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView date_tv;

        public DateViewHolder(View itemView) {
            super(itemView);
            date_tv = (AppCompatTextView) itemView.findViewById(R.id.date_tv);
        }
    }


    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The context.
         */
        public Context context;

        /**
         * The Parent cv.
         */
        public CardView parentCV;

        public AppCompatTextView campaignNameTv;
        public AppCompatTextView startDateTv;
        public AppCompatTextView totalViewedCountTv;
        public LinearLayout totalViewdLayout;

        /**
         * Instantiates a new Report view holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            LOG.d(TAG, "ViewHolder(View itemView)");
            this.parentCV = (CardView) itemView.findViewById(R.id.item_card_lay);

            this.campaignNameTv = (AppCompatTextView) itemView.findViewById(R.id.campaign_name_tv);
            this.startDateTv = (AppCompatTextView) itemView.findViewById(R.id.start_date_tv);
            this.totalViewedCountTv = (AppCompatTextView) itemView.findViewById(R.id.total_viewed_count_tv);
            this.totalViewdLayout = (LinearLayout) itemView.findViewById(R.id.total_viewed_layout);

            context = itemView.getContext();
            // The whole row is clickable, and the click goes to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // A null listener means clicks are ignored. Otherwise the listener gets the
                // clicked view and the holder's position.
                mItemClickListener.onItemClick(view, getPosition());
            }
        }
    }

    /**
     * Remove item.
     *
     * @param position the position
     */
    public void removeItem(int position) {
        // After the removal, the item before the removed one and the item that now sits at the
        // same index decide whether a header was left empty. Example: from [D1, C1, D2, C2],
        // removing 3 gives [D1, C1, D2]; the next index equals the size and D2 is a header, so it
        // also goes, leaving [D1, C1]. Removing 1 instead gives [D1, D2, C2]; D1 and D2 are both
        // headers, so D1 goes.
        mConsolidatedList.remove(position);
        notifyItemRemoved(position);

        // At position 0 there is no previous item, so no header check is made.
        if (position > 0) {
            GroupDataListItem previousObj = mConsolidatedList.get(position - 1);
            GroupDataListItem nextObj = null;
            int nextPos = position;
            if (nextPos == mConsolidatedList.size()) {
                if (previousObj instanceof DateItem) {
                    mConsolidatedList.remove(position - 1);
                    notifyItemRemoved(position - 1);
                }
            } else if (mConsolidatedList.get(nextPos) != null) {
                nextObj = mConsolidatedList.get(nextPos);
                if (previousObj instanceof DateItem && nextObj instanceof DateItem) {
                    mConsolidatedList.remove(position - 1);
                    notifyItemRemoved(position - 1);
                }
            } else if (previousObj instanceof DateItem) {
                mConsolidatedList.remove(position - 1);
                notifyItemRemoved(position - 1);
            }
        }

        // Clears the activity's static pending-delete flag and position after every removal
        // through this method.
        PushNotificationsReportsActivity.DELETE_ITEM = false;
        PushNotificationsReportsActivity.DELETE_ITEM_POSITION = -1;
    }

    public void clearAllItems() {

        // The size is read before clearing so that notifyItemRangeRemoved covers every row that
        // was shown.
        int size = getPushNotificationsReportList().size();
        getPushNotificationsReportList().clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * The Interface On item click listener.
     */
    public interface OnItemClickListener {
        /**
         * On item click.
         *
         * @param view     the view
         * @param position the position
         */
        void onItemClick(View view, int position);
    }
}
