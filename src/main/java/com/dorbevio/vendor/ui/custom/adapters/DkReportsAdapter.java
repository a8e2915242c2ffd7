/*
 * Shows a RecyclerView list that mixes date header rows with digital-kit report rows, both kept in
 * one flat list (mConsolidatedList). Callers fill the list through the constructor or
 * addDkReports, which skips a date header whose text is already present. It can empty the list
 * with clearAllItems or shrink it with removeItem, which also drops a header left with no rows.
 * Each item's getType() picks the row layout in onCreateViewHolder and the binding branch in
 * onBindViewHolder. Clicks on report rows go to an optional OnItemClickListener.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.screens.DkReportsActivity;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.DkGroupDataGeneralItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DkReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = DkReportsAdapter.class.getName();
    /**
     * These two values must match what GroupDataListItem.getType() returns for date items and
     * general items, because getItemViewType passes that value straight through.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_GENERAL = 1;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();

    public DkReportsAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        mRecyclerView = recyclerView;
    }

    /**
     * The given list is stored as is, not copied, so the caller and the adapter share one list.
     */
    public DkReportsAdapter(Context context, RecyclerView recyclerView, List<GroupDataListItem> groupDataList) {
        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        mRecyclerView = recyclerView;
        mConsolidatedList = groupDataList;
    }

    /**
     * Date headers are appended only when no header with the same text, ignoring case, is already
     * in the list. Report items are always appended. Because headers added earlier in this same
     * loop are already in the list, a header repeated within one batch is added once. A header
     * that already exists is not added again, so new items for that date go at the end of the list
     * rather than under the old header.
     */
    public void addDkReports(List<GroupDataListItem> dkReportList) {
        if(mConsolidatedList == null)
            mConsolidatedList = new ArrayList<>();

        for (int i  = 0; i < dkReportList.size(); i ++) {
            GroupDataListItem groupItem = dkReportList.get(i);

            if(groupItem instanceof DateItem) {
                if (!checkDateContains((DateItem) groupItem)) {
                    mConsolidatedList.add(dkReportList.get(i));
                    if (dkReportList.size() == 0) {
                        notifyItemChanged(0, dkReportList.get(i));
                    } else {
                        notifyItemChanged(mConsolidatedList.size() - 1, dkReportList.get(i));
                    }
                }
            }

            if(groupItem instanceof DkGroupDataGeneralItem) {
                mConsolidatedList.add(dkReportList.get(i));
                if(dkReportList.size()==0) {
                    notifyItemChanged(0, dkReportList.get(i));
                }else {
                    notifyItemChanged(mConsolidatedList.size() -1 , dkReportList.get(i));
                }

            }
        }
        // A full refresh follows the per-item notifications, so every row is rebound whatever
        // those single notifications covered.
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list without stopping early and returns true if any existing DateItem has
     * the same date text, ignoring case. A null or empty list gives false.
     */
    private boolean checkDateContains(DateItem groupDataDate){
        boolean containDate = false;

        if(mConsolidatedList==null || mConsolidatedList.size()==0){
            return containDate;
        }

        for(int i = 0;i < mConsolidatedList.size();i++){
            GroupDataListItem dateItem = mConsolidatedList.get(i);
            if(dateItem instanceof DateItem){
                if(((DateItem) dateItem).getDate().equalsIgnoreCase(groupDataDate.getDate() ))
                    containDate = true;
            }
        }

        return containDate;
    }

    @Override
    public int getItemViewType(int position){
        return mConsolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {

        int count = 0;
        if (mConsolidatedList != null)
            count = mConsolidatedList.size();

        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {

        // For a view type other than TYPE_DATE or TYPE_GENERAL, no case matches and the holder
        // stays null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(
                parent.getContext());
        View view;

        switch (viewType) {

            case TYPE_DATE:
                view = inflater.inflate(R.layout.grouped_data_date, parent, false);
                viewHolder = new DateViewHolder(view);
                break;

            case TYPE_GENERAL:
                view = inflater.inflate(R.layout.dk_report_row, parent, false);
                viewHolder = new ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {

        LOG.d(TAG, "onBindViewHolder : i : "+i);
        switch (holder.getItemViewType()){

            case TYPE_DATE:
                DateItem dateItem = (DateItem) mConsolidatedList.get(i);
                DateViewHolder dateHolder = (DateViewHolder)holder;

                // The header text must parse with the pattern "EEE, d MMM, yyyy". The parsed
                // instant is then compared by calendar day with now and with the same time one day
                // earlier.
                long dateTime = DateUtil.getDateTimeInMillis(dateItem.getDate(), "EEE, d MMM, yyyy");

                Calendar calendarGroupItem = Calendar.getInstance();
                calendarGroupItem.setTimeInMillis(dateTime);

                Calendar calendar = Calendar.getInstance();
                Calendar calendarYesterday = Calendar.getInstance();
                calendarYesterday.add(Calendar.DATE, -1);
                if (isSameDay(calendar, calendarGroupItem)) {
                    dateHolder.date_tv.setText(mContext.getResources().getString(R.string.today));

                } else if (isSameDay(calendarYesterday, calendarGroupItem)) {
                    dateHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));

                }else {
                    // For other days the year part is dropped, so the header shows only the
                    // weekday, day and month.
                    String date_textstr = DateUtil.changeDateFormat(dateItem.getDate(), "EEE, d MMM, yyyy", "EEE, d MMM");
                    dateHolder.date_tv.setText(date_textstr);
                }

                break;

            case TYPE_GENERAL:

                DkGroupDataGeneralItem groupData = (DkGroupDataGeneralItem) mConsolidatedList.get(i);
                DigitalKitModel dkModel = groupData.getDKReport();

                ViewHolder genHolder = (ViewHolder)holder;

                // A null or empty model number becomes "". Every text field is always set, so a
                // recycled row never keeps text from an earlier item.
                String modelNumber = "";
                if(dkModel.getProductModelNumber()!= null && dkModel.getProductModelNumber().length() > 0){
                    modelNumber = dkModel.getProductModelNumber();
                }
                genHolder.modelNameTv.setText(modelNumber);

                String consumerMobile = "";
                if(dkModel.getConsumerMobileNumber()!= null && dkModel.getConsumerMobileNumber().length() > 0){
                    consumerMobile = dkModel.getConsumerMobileNumber();
                }
                genHolder.mobileNumTv.setText(consumerMobile);

                String consumerName = "";
                if(dkModel.getConsumerName()!= null && dkModel.getConsumerName().length() > 0){
                    consumerName = dkModel.getConsumerName();
                }

                genHolder.consumerNameTv.setText(consumerName);

                // ACTIVE and GENERATED both show the "created" string in green. REJECTED shows its
                // enum text in red, and PENDING shows its enum text in green. Any other code, or a
                // null status, gives empty text and does not change the text colour.
                String status = "";
                if(dkModel.getDkStatus() != null){
                    Integer statusCode = dkModel.getDkStatus();
                    if(statusCode.intValue() == Status.ACTIVE.getCode().intValue()){
                        status = mContext.getString(R.string.created);
                        genHolder.dkStatusTv.setTextColor(Color.GREEN);
                    } else if(statusCode.intValue() == Status.REJECTED.getCode().intValue()){
                        status = Status.REJECTED.getText();
                        genHolder.dkStatusTv.setTextColor(Color.RED);
                    } else if(statusCode.intValue() == Status.GENERATED.getCode().intValue()){
                        status = mContext.getString(R.string.created);
                        genHolder.dkStatusTv.setTextColor(Color.GREEN);
                    } else if(statusCode.intValue() == Status.PENDING.getCode().intValue()){
                        status = Status.PENDING.getText();
                        genHolder.dkStatusTv.setTextColor(Color.GREEN);
                    }
                }
                // Set for a null status too, so a recycled row does not keep the status it showed
                // before.
                genHolder.dkStatusTv.setText(status);

                break;
        }
    }

    /**
     * Two instants count as the same day when year and day-of-year match, each read in its own
     * Calendar's time zone.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Holds the views of one report row. The whole row is the click target.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public AppCompatTextView consumerNameTv;
        public AppCompatTextView mobileNumTv;
        public AppCompatTextView modelNameTv;
        public CardView parentCV;
        public Context context;
        public LinearLayout invoiceLayout;
        public AppCompatTextView dkStatusTv;

        public ViewHolder(View itemView) {
            super(itemView);
            LOG.d(TAG, "ViewHolder(View itemView)");
            parentCV = (CardView) itemView.findViewById(R.id.item_card_lay);
            consumerNameTv = (AppCompatTextView) itemView.findViewById(R.id.consumer_name_tv);
            modelNameTv = (AppCompatTextView) itemView.findViewById(R.id.model_name_tv);
            mobileNumTv = (AppCompatTextView) itemView.findViewById(R.id.mobile_num_tv);
            invoiceLayout = (LinearLayout) itemView.findViewById(R.id.invoice_layout);
            dkStatusTv = (AppCompatTextView) itemView.findViewById(R.id.status);
            context = itemView.getContext();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing until setOnItemClickListener has been called. The listener
            // receives the clicked view and the holder's position.
            if(mItemClickListener != null){
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder{

        private AppCompatTextView date_tv;

        public DateViewHolder(View itemView) {
            super(itemView);
            date_tv = (AppCompatTextView) itemView.findViewById(R.id.date_tv);

        }
    }

    /**
     * Returns the adapter's own list, not a copy, creating it first if it is null. Changes made
     * through this list reach the screen only when the caller also notifies the adapter.
     */
    public List<GroupDataListItem> getDkReportList() {
        if(mConsolidatedList == null)
            mConsolidatedList = new ArrayList<>();
        return mConsolidatedList;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * After the item is removed, the element now at position - 1 is the one that came before it,
     * and the element now at position is the one that came after it. For example, [Date A, item1,
     * Date B, item2] with removeItem(1) becomes [Date A, Date B, item2]. Date A is then followed
     * by another header, so it is removed as well, leaving [Date B, item2].
     */
    public void removeItem(int position) {
        mConsolidatedList.remove(position);
        notifyItemRemoved(position);
        // Drop the preceding date header if it no longer has any items under it
        if (position > 0) {
            int prePos = position - 1;
            GroupDataListItem prePosItem = mConsolidatedList.get(prePos);
            // When the removed item was the last element, a header just before it now ends the
            // list and is removed.
            if ((prePos + 1) != mConsolidatedList.size()) {
                if (mConsolidatedList.get(prePos + 1) != null) {
                    GroupDataListItem nextPosItem = mConsolidatedList.get(prePos + 1);
                    if (prePosItem instanceof DateItem && nextPosItem instanceof DateItem) {
                        mConsolidatedList.remove(prePos);
                        notifyItemRemoved(prePos);
                    }
                } else if (prePosItem instanceof DateItem) {
                    mConsolidatedList.remove(prePos);
                    notifyItemRemoved(prePos);
                }
            } else {
                if (prePosItem instanceof DateItem) {
                    mConsolidatedList.remove(prePos);
                    notifyItemRemoved(prePos);
                }
            }
        }
        // Resets the shared delete state held as static fields on DkReportsActivity, whichever
        // branch ran above.
        DkReportsActivity.DELETE_ITEM = false;
        DkReportsActivity.DELETE_ITEM_POSITION = -1;
    }

    public void clearAllItems(){
        // The size is read before clearing, because notifyItemRangeRemoved needs the old count of
        // rows.
        int size = getDkReportList().size();
        getDkReportList().clear();
        notifyItemRangeRemoved(0,size);
    }
}
