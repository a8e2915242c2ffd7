/*
 * Shows service-request reports in a RecyclerView, grouped under date headers, from one list that
 * mixes DateItem headers with ServiceRequestGroupDataGeneralItem rows. Each item's getType() picks
 * its layout in onCreateViewHolder, and onBindViewHolder casts the item at that position to the
 * matching class, so an item's type and its class must agree. Callers append batches with
 * addServiceRequestReports, replace a row with setServiceRequestReport, or remove rows by position
 * or all at once. Headers read as today, yesterday or a short date. Request rows show a colored
 * stage plus consumer, product and update details, and row taps go to the OnItemClickListener set
 * by the host.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.model.newapis.enums.ServiceRequestStageEnum;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceButton;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.ServiceRequestGroupDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ServiceRequestReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = ServiceRequestReportsAdapter.class.getName();
    /**
     * Backing list of headers and rows in display order. The first constructor keeps the caller's
     * list reference, not a copy, so later changes by either side are shared.
     */
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();
    private Context mContext;
    private RecyclerView mRecyclerView;

    // Store the listener (activity) that will have events fired once the view is clicked
    private OnItemClickListener mItemClickListener;

    /**
     * Starts with the caller's list. A null list is allowed here, since the add, set and get-list
     * methods create a new list when they find null.
     */
    public ServiceRequestReportsAdapter(Context context, RecyclerView recyclerView, List<GroupDataListItem> consolidatedList) {
        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        this.mRecyclerView = recyclerView;
        this.mConsolidatedList = consolidatedList;
    }

    /**
     * Starts with the empty ArrayList from the field initializer.
     */
    public ServiceRequestReportsAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        this.mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (mConsolidatedList != null) ? mConsolidatedList.size() : 0;
    }

    // Define the method that allows the parent activity or fragment to define the listener
    public void setOnItemClickListener(OnItemClickListener mListener) {
        mItemClickListener = mListener;
    }

    /**
     * Appends the batch in its order. A DateItem is added only when no header already in the list
     * has the same date string (compared ignoring case), while every general row is added, even a
     * repeated one. For example, with [A, row1] and the input [A, row2, B, row3], the list becomes
     * [A, row1, row2, B, row3]. A null batch throws NullPointerException at the size() call.
     */
    public void addServiceRequestReports(List<GroupDataListItem> groupDataListItem) {
        if (mConsolidatedList == null) {
            mConsolidatedList = new ArrayList<>();
        }

        for (int i = 0; i < groupDataListItem.size(); i++) {
            // Date headers are added only once per date
            if (groupDataListItem.get(i) instanceof DateItem) {
                if (!checkDateContains((DateItem) groupDataListItem.get(i))) {
                    mConsolidatedList.add(groupDataListItem.get(i));

                    if (groupDataListItem.size() == 0) {
                        notifyItemChanged(0, groupDataListItem.get(i));
                    } else {
                        notifyItemChanged(mConsolidatedList.size() - 1, groupDataListItem.get(i));
                    }

                }

            }
            // Add the new items to the data model and set
            if (groupDataListItem.get(i) instanceof ServiceRequestGroupDataGeneralItem) {
                mConsolidatedList.add(groupDataListItem.get(i));
                if (groupDataListItem.size() == 0) {
                    notifyItemChanged(0, groupDataListItem.get(i));
                } else {
                    notifyItemChanged(mConsolidatedList.size() - 1, groupDataListItem.get(i));
                }


            }
        }
        // After the per-item notifications, every row is refreshed once the whole batch is in.
        notifyDataSetChanged();
    }

    /**
     * Replaces the item at an existing index, so position must be below the list size or List.set
     * throws IndexOutOfBoundsException. On an empty list nothing is stored and only a full refresh
     * happens.
     */
    public void setServiceRequestReport(int position, ServiceRequestGroupDataGeneralItem serviceRequestGroupDataGeneralItem) {
        if (mConsolidatedList == null) {
            mConsolidatedList  = new ArrayList<>();
        }
        if (mConsolidatedList.size() > 0) {
            mConsolidatedList.set(position, serviceRequestGroupDataGeneralItem);
            notifyItemChanged(position, serviceRequestGroupDataGeneralItem);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Scans the whole list linearly for a header with the same date string, so each incoming
     * header costs one pass over the current items.
     */
    private boolean checkDateContains(DateItem dateItem) {
        if(mConsolidatedList == null ||(mConsolidatedList != null && mConsolidatedList.size() == 0)){
            return false;
        }
        for (int i = 0; i < mConsolidatedList.size(); i++) {
            if (mConsolidatedList.get(i) instanceof DateItem) {
                if (((DateItem) mConsolidatedList.get(i)).getDate().equalsIgnoreCase(dateItem.getDate())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the item, which is why onBindViewHolder can cast by
        // type.
        return mConsolidatedList.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type other than the date and general types.
        RecyclerView.ViewHolder vh = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case GroupDataListItem.TYPE_DATE:
                view = inflater.inflate(R.layout.grouped_data_date, parent, false);
                vh = new DateViewHolder(view);
                break;
            case GroupDataListItem.TYPE_GENERAL:
                view = inflater.inflate(R.layout.service_request_report_row, parent, false);
                vh = new ViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's type is the one getItemViewType gave when the holder was created, so it
        // selects the cast that fits the holder's layout.
        switch (holder.getItemViewType()) {
            case GroupDataListItem.TYPE_DATE:
                bindingDateView((DateItem) mConsolidatedList.get(position), (DateViewHolder) holder);
                break;
            case GroupDataListItem.TYPE_GENERAL:
                ServiceRequestGroupDataGeneralItem requestGroupDataGeneralItem = (ServiceRequestGroupDataGeneralItem) mConsolidatedList.get(position);
                ServiceRequestModel serviceRequestModel = requestGroupDataGeneralItem.getServiceRequestModel();
                bindServiceRequestView(serviceRequestModel, (ViewHolder) holder);
                break;
        }
    }

    private void bindingDateView(DateItem mDateItem, DateViewHolder dateViewHolder) {

        // The header's date string is parsed with the pattern "EEE, d MMM, yyyy", so headers must
        // be built in that format for the today and yesterday checks to match.
        long requestDate = DateUtil.getDateTimeInMillis(mDateItem.getDate(), "EEE, d MMM, yyyy");

        // Calendar holding the date of this group header.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(requestDate);

        // Both calendars use the current clock. Adding -1 to the day of the year lets Calendar
        // roll back across month and year boundaries.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(today, calendar)) {
            dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.today));

        } else if (isSameDay(yesterday, calendar)) {
            dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
        } else {
            // Dates that are neither today nor yesterday are shown without the year.
            String dateString = DateUtil.changeDateFormat(mDateItem.getDate(), "EEE, d MMM, yyyy", "EEE, d MMM");
            dateViewHolder.date_tv.setText(dateString);
        }


    }

    /**
     * Days match only when both the year and the day of the year are equal, so the same calendar
     * day in two different years does not count as the same day.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The stage label and its color come from srStatus. Closed and resolved share one color, while
     * new, in-progress and reopened share another. getSrStatus() is unboxed with intValue(), so a
     * null status throws NullPointerException.
     */
    private void bindServiceRequestView(ServiceRequestModel serviceRequestModel, final ViewHolder serviceRequestReportsHolder) {

        // Closed requests and open requests get different stage colors
        if ((serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.CLOSED.getCode().intValue())
                || (serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.RESOLVED.getCode().intValue())) {
            if (serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.CLOSED.getCode().intValue()) {
                serviceRequestReportsHolder.sr_stage.setText(ServiceRequestStageEnum.CLOSED.getText());
            } else if (serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.RESOLVED.getCode().intValue()) {
                serviceRequestReportsHolder.sr_stage.setText(ServiceRequestStageEnum.RESOLVED.getText());
            }
            serviceRequestReportsHolder.sr_stage.setTextColor(mContext.getResources().getColor(R.color.srn_landing_page_rc_closed_req_text_color));
        } else if ((serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.NEW.getCode().intValue())
                || (serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.UNDERPROGRESS.getCode().intValue())
                || (serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.REOPEN.getCode().intValue())) {
            if (serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.NEW.getCode().intValue()) {
                serviceRequestReportsHolder.sr_stage.setText(ServiceRequestStageEnum.NEW.getText());

            } else if (serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.UNDERPROGRESS.getCode().intValue()) {
                serviceRequestReportsHolder.sr_stage.setText(ServiceRequestStageEnum.UNDERPROGRESS.getText());

            } else if (serviceRequestModel.getSrStatus().intValue() == ServiceRequestStageEnum.REOPEN.getCode().intValue()) {
                serviceRequestReportsHolder.sr_stage.setText(ServiceRequestStageEnum.REOPEN.getText());

            }
            serviceRequestReportsHolder.sr_stage.setTextColor(mContext.getResources().getColor(R.color.srn_landing_page_rc_open_req_text_color));

        }


        // Every text field is set on every bind, with an empty string when the value is missing. A
        // recycled holder would otherwise keep the previous row's text.
        if (serviceRequestModel.getServiceTypeName() != null && serviceRequestModel.getServiceTypeName().length() > 0) {
            serviceRequestReportsHolder.sr_type_button.setText(serviceRequestModel.getServiceTypeName());
        } else {
            serviceRequestReportsHolder.sr_type_button.setText("");
        }


        if (serviceRequestModel.getUpdatedDate() != null) {
            // The update time is shown as the text DateUtil.printDifference builds from the
            // current time and the request's updated date.
            String date = DateUtil.printDifference(new Date(), serviceRequestModel.getUpdatedDate());
            serviceRequestReportsHolder.sr_updated_date_time_tv.setText(date);

        } else {
            serviceRequestReportsHolder.sr_updated_date_time_tv.setText("");
        }


        if (serviceRequestModel.getProductName() != null && serviceRequestModel.getProductName().length() > 0) {
            serviceRequestReportsHolder.product_category.setText(serviceRequestModel.getProductName());
        } else {
            serviceRequestReportsHolder.product_category.setText("");
        }


        if (serviceRequestModel.getConsumerMobileNumber() != null && serviceRequestModel.getConsumerMobileNumber().length() > 0) {
            serviceRequestReportsHolder.consumer_mobile_number.setText(serviceRequestModel.getConsumerMobileNumber());
        } else {
            serviceRequestReportsHolder.consumer_mobile_number.setText("");
        }

        if (serviceRequestModel.getConsumerName() != null && serviceRequestModel.getConsumerName().length() > 0) {
            serviceRequestReportsHolder.consumer_name.setText(serviceRequestModel.getConsumerName());
        } else {
            serviceRequestReportsHolder.consumer_name.setText("");
        }

        // Only null is replaced here. An empty message is set as it is.
        if (serviceRequestModel.getMessage() != null) {
            serviceRequestReportsHolder.sr_history_msg_tv.setText(serviceRequestModel.getMessage());
        } else {
            serviceRequestReportsHolder.sr_history_msg_tv.setText("");
        }


    }

    /**
     * Never returns null, because a missing list is created first. It returns the live list, so a
     * caller that changes it must notify the adapter itself.
     */
    public List<GroupDataListItem> getServiceRequestReportList() {
        if (mConsolidatedList == null) {
            mConsolidatedList = new ArrayList<>();
        }
        return mConsolidatedList;
    }

    /**
     * Holder for request rows. It listens for taps on the whole item view and passes them to the
     * adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView sr_stage;
        public AppCompatTextView sr_updated_date_time_tv;
        public TypefaceButton sr_type_button;
        public AppCompatTextView consumer_mobile_number;
        public AppCompatTextView consumer_name;
        public AppCompatTextView product_category;
        public CardView parentCV;
        public Context context;
        public AppCompatTextView sr_history_msg_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            LOG.d(TAG, "ViewHolder(View itemView)");
            parentCV = itemView.findViewById(R.id.item_card_lay);
            sr_stage = (AppCompatTextView) itemView.findViewById(R.id.sr_stage);
            sr_updated_date_time_tv = (AppCompatTextView) itemView.findViewById(R.id.sr_updated_date_time_tv);
            sr_type_button = (TypefaceButton) itemView.findViewById(R.id.sr_type_button);
            consumer_mobile_number = (AppCompatTextView) itemView.findViewById(R.id.consumer_mobile_number);
            consumer_name = (AppCompatTextView) itemView.findViewById(R.id.consumer_name);
            product_category = (AppCompatTextView) itemView.findViewById(R.id.product_category);
            sr_history_msg_tv = (AppCompatTextView) itemView.findViewById(R.id.sr_history_msg_tv);
            context = itemView.getContext();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Triggers click upwards to the adapter on click
            if (mItemClickListener != null) {
                // The position is the holder's adapter position, which counts date headers too.
                // The host has to index back into this same mixed list.
                mItemClickListener.onItemClick(v, getPosition());
            }

        }

    }

    /**
     * Interface definition for a callback to be invoked when an item in this
     * RecyclerView.Adapter has been clicked.
     */
    public interface OnItemClickListener {
        /**
         * Called when an item in the RecyclerView.Adapter has been clicked.
         *
         * @param view     The view that was clicked.
         * @param position The position of the view in the list.
         */
        void onItemClick(View view, int position);
    }


    /**
     * Holder for date headers. No click listener is attached, so header taps never reach
     * OnItemClickListener.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView date_tv;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            date_tv = (AppCompatTextView) itemView.findViewById(R.id.date_tv);
        }
    }


    /**
     * Removes by index and animates only that row. Positions after it shift down by one.
     */
    public void removeItem(int position) {
        mConsolidatedList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The size is read before clearing so that the removal notice covers every old row.
     * getServiceRequestReportList also makes sure the list is not null before clear().
     */
    public void clearAllItems(){
        int size = getServiceRequestReportList().size();
        getServiceRequestReportList().clear();
        notifyItemRangeRemoved(0,size);
    }
}
