/*
 * Shows purchase log orders in a RecyclerView as a grouped list, with date header rows between
 * order rows, all held in one list of GroupDataListItem. Each item's type chooses the layout and
 * the binding branch. Date headers read today, yesterday or the stored date text. Order rows show
 * the transaction reference, the plan name and a localized status, coloured by that status. A tap
 * on an order row calls the onOrderClickListener given at construction, passing the order model
 * and two of the row's views. Rows are added in batches with addProductReports and removed with
 * clearAllItems.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.PurchaseLogModel;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.ProductGroupDataGeneralItem;
import com.dorbevio.vendor.ui.util.groupdata.PurchaseLogDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PurchaseLogsAdapter.class.getName();
    private Context mContext;
    /**
     * Starts empty, but the second constructor can replace it with the caller's list, even null,
     * so the readers check for null.
     */
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();
    /**
     * Set only through a constructor, so the click target stays fixed for the adapter's life.
     */
    private onOrderClickListener mItemClickListener;


    public interface onOrderClickListener {
        /**
         * Receives the tapped row, its order model, and the row's image and title views.
         */
        void onOrderClick(View view, PurchaseLogModel model, AppCompatImageView icon, AppCompatTextView title);
    }

    public PurchaseLogsAdapter(Context context, onOrderClickListener callback) {
        mContext = context;
        mItemClickListener = callback;
    }

    public PurchaseLogsAdapter(Context context, List<GroupDataListItem> items, onOrderClickListener callback) {
        mContext = context;
        LOG.d(TAG, TAG);

        // Keeps the caller's list object itself, not a copy.
        mConsolidatedList = items;
        mItemClickListener = callback;
    }


    @Override
    public int getItemViewType(int position) {
        // The item's own type value picks the layout in onCreateViewHolder and the branch in
        // onBindViewHolder.
        return mConsolidatedList.get(position).getType();
    }


    @Override
    public int getItemCount() {
        return mConsolidatedList != null ? mConsolidatedList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        // Only TYPE_DATE and TYPE_GENERAL have a layout here.
        switch (type) {
            case GroupDataListItem.TYPE_DATE:
                view =
                        inflater.inflate(R.layout.grouped_data_date, viewGroup, false);
                viewHolder = new DateViewHolder(view);
                break;
            case GroupDataListItem.TYPE_GENERAL:
                view =
                        inflater.inflate(R.layout.purchase_log_row, viewGroup, false);
                viewHolder = new ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        int type = viewHolder.getItemViewType();
        switch (type) {
            case GroupDataListItem.TYPE_DATE:
                DateItem dateItem = (DateItem) mConsolidatedList.get(i);
                DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
                // The header text is parsed with the fixed pattern, so headers must keep that
                // format.
                long millis = DateUtil.getDateTimeInMillis(dateItem.getDate(), "EEE, d MMM, yyyy");

                Calendar itemCalendarDate = Calendar.getInstance();
                itemCalendarDate.setTimeInMillis(millis);

                // Both calendars are set to midnight, so that whole days can be compared by their
                // raw millisecond values.
                itemCalendarDate.set(Calendar.HOUR_OF_DAY, 0);
                itemCalendarDate.set(Calendar.MINUTE, 0);
                itemCalendarDate.set(Calendar.SECOND, 0);
                itemCalendarDate.set(Calendar.MILLISECOND, 0);

                Calendar currentCalendarDate = Calendar.getInstance();
                currentCalendarDate.add(Calendar.DATE, 0);

                currentCalendarDate.set(Calendar.HOUR_OF_DAY, 0);
                currentCalendarDate.set(Calendar.MINUTE, 0);
                currentCalendarDate.set(Calendar.SECOND, 0);
                currentCalendarDate.set(Calendar.MILLISECOND, 0);

                if (currentCalendarDate.getTime().getTime() == itemCalendarDate.getTime().getTime()) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.today));
                } else if (currentCalendarDate.getTime().getTime() - itemCalendarDate.getTime().getTime() == DateUtils.DAY_IN_MILLIS) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
                } else {
                    // Older dates show the stored header text unchanged, with the year included.
                    dateViewHolder.date_tv.setText(dateItem.getDate());
                }

                break;
            case GroupDataListItem.TYPE_GENERAL:
                PurchaseLogDataGeneralItem generalItem = (PurchaseLogDataGeneralItem) mConsolidatedList.get(i);
                PurchaseLogModel purchaseOrder = generalItem.getPurchaseLogModel();

                ViewHolder holder = (ViewHolder) viewHolder;

                // txn reference number
                if (purchaseOrder.getTxnReferenceNumber() != null && purchaseOrder.getTxnReferenceNumber().length() > 0) {
                    // A non-empty reference is shown after a hash sign. When it is empty, the view
                    // keeps the text it already holds.
                    holder.orderIdTv.setText(" # " + purchaseOrder.getTxnReferenceNumber());
                }

                // order name / name of the accessory / or plan
                if (purchaseOrder.getPurchaseType() != null && purchaseOrder.getPurchaseType().length() > 0) {
                    holder.accessoryTv.setText(purchaseOrder.getPlanName());
                    holder.accessoryTv.setVisibility(View.VISIBLE);
                } else {
                    holder.accessoryTv.setVisibility(View.GONE);
                }

                // order current order status
                if (purchaseOrder.getCurrentStatus() != null && purchaseOrder.getCurrentStatus().length() > 0) {
                    String currentOrderStatus = purchaseOrder.getCurrentStatus();
                    holder.orderStatusTv.setText(getOrderStatus(currentOrderStatus));
                    // The colour is chosen by comparing the raw status with the localized label
                    // text, ignoring case. When neither matches one of these four labels, the
                    // colour stays as the view already has it.
                    if (currentOrderStatus.equalsIgnoreCase(mContext.getResources().getString(R.string.status_label_pending))) {
                        holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_A400));
                    } else if (currentOrderStatus.equalsIgnoreCase(mContext.getResources().getString(R.string.status_label_dispatched))) {
                        holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.md_amber_500));
                    } else if (currentOrderStatus.equalsIgnoreCase(mContext.getResources().getString(R.string.status_label_out_for_delivery))) {
                        holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.md_light_blue_A400));
                    } else if (currentOrderStatus.equalsIgnoreCase(mContext.getResources().getString(R.string.status_label_delivered))) {
                        holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.md_light_green_A700));
                    }
                } else {
                    // With no status, the colour turns red and the status text is left unchanged.
                    holder.orderStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_A400));
                }

                // A new listener is attached on every bind, so each tap reports the order that was
                // bound most recently.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onOrderClick(view, purchaseOrder, holder.productIv, holder.orderTitleTv);
                        }
                    }
                });
                break;
        }
    }

    /**
     * provides current order status
     */
    private String getOrderStatus(String orderStatus) {

        if (orderStatus.equalsIgnoreCase("Pending")) {
            return mContext.getResources().getString(R.string.status_label_pending);
        } else if (orderStatus.equalsIgnoreCase("Dispatched")) {
            return mContext.getResources().getString(R.string.status_label_dispatched);
        } else if (orderStatus.equalsIgnoreCase("Out for delivery")) {
            return mContext.getResources().getString(R.string.status_label_out_for_delivery);
        } else if (orderStatus.equalsIgnoreCase("Delivered")) {
            return mContext.getResources().getString(R.string.status_label_delivered);
        } else if (orderStatus.equalsIgnoreCase("Ordered")) {
            return mContext.getResources().getString(R.string.status_label_unknown);
        }

        return mContext.getResources().getString(R.string.status_label_unknown);
    }

    public List<GroupDataListItem> getOrdersList() {
        // Returns the live backing list, which can be null after the second constructor.
        return mConsolidatedList;
    }

    /**
     * Appends a batch in order. A date header is added only if no header with the same text,
     * ignoring case, is already present. ProductGroupDataGeneralItem entries are always added, and
     * any other item type is skipped. The duplicate check scans the list as it grows, so a date
     * repeated in one batch is added once. A full refresh at the end rebinds every row.
     */
    public void addProductReports(List<GroupDataListItem> plannerReports) {

        if (mConsolidatedList == null) {
            mConsolidatedList = new ArrayList<GroupDataListItem>();
        }

        for (int i = 0; i < plannerReports.size(); i++) {

            if (plannerReports.get(i) instanceof DateItem && !checkDateContains((DateItem) plannerReports.get(i))) {
                mConsolidatedList.add(plannerReports.get(i));
                if (plannerReports.size() == 0) {
                    notifyItemChanged(0, plannerReports.get(i));
                } else {
                    notifyItemChanged(mConsolidatedList.size() - 1, plannerReports.get(i));
                }
            }

            if (plannerReports.get(i) instanceof ProductGroupDataGeneralItem) {
                mConsolidatedList.add(plannerReports.get(i));
                if (plannerReports.size() == 0) {
                    notifyItemChanged(0, plannerReports.get(i));
                } else {
                    notifyItemChanged(mConsolidatedList.size() - 1, plannerReports.get(i));
                }
            }
        }

        notifyDataSetChanged();
    }

    public void clearAllItems() {

        // The size is read before clearing, because notifyItemRangeRemoved needs the old count.
        // Going through the getter first replaces a null list.
        int size = getPurchaseReportList().size();
        getPurchaseReportList().clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Replaces a null list with a new empty one before returning the live backing list.
     */
    public List<GroupDataListItem> getPurchaseReportList() {

        if (mConsolidatedList == null) {
            mConsolidatedList = new ArrayList<GroupDataListItem>();
        }

        return mConsolidatedList;


    }

    /**
     * Linear scan over the date headers only, comparing date text without regard to case. It
     * returns false for a null or empty list.
     */
    private boolean checkDateContains(DateItem item) {

        boolean flag = false;

        if ((mConsolidatedList != null)
                && !(mConsolidatedList != null && mConsolidatedList.size() == 0)) {

            for (int i = 0; i < mConsolidatedList.size(); i++) {

                GroupDataListItem dataListItem = mConsolidatedList.get(i);

                if (dataListItem instanceof DateItem) {
                    if (((DateItem) dataListItem).getDate().equalsIgnoreCase(item.getDate())) {
                        flag = true;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    /**
     * Looks up the order row's text views once when the row is created. onBindViewHolder fills
     * them and attaches the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView orderIdTv;
        public AppCompatTextView orderTitleTv;
        public AppCompatTextView accessoryTv;
        public AppCompatTextView accessoryLabel;
        public AppCompatTextView orderStatusTv;
        public AppCompatImageView productIv;

        public ViewHolder(View view) {
            super(view);
            orderIdTv = (AppCompatTextView) view.findViewById(R.id.order_id_tv);
            orderTitleTv = (AppCompatTextView) view.findViewById(R.id.order_id_label);
            accessoryTv = (AppCompatTextView) view.findViewById(R.id.accessory_tv);
            accessoryLabel = (AppCompatTextView) view.findViewById(R.id.accessory_label_tv);
            orderStatusTv = (AppCompatTextView) view.findViewById(R.id.order_status_tv);
        }
    }


    /**
     * Holds the text view that shows today, yesterday or the stored date.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView date_tv;

        public DateViewHolder(View itemView) {
            super(itemView);
            date_tv = (AppCompatTextView) itemView.findViewById(R.id.date_tv);
        }
    }
}
