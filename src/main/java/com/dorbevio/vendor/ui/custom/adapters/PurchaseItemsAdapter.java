/*
 * Shows purchase plans in a RecyclerView as a grouped list, with date header rows placed between
 * purchase-plan rows. Both kinds of row live in one list of GroupDataListItem. Each item's type
 * chooses the layout in onCreateViewHolder and the binding branch in onBindViewHolder. Callers add
 * rows in batches with addPurchaseItem, which skips date headers already present. They delete rows
 * with removeItem, which also drops a header left with no rows under it and resets the delete
 * flags on PurchaseItemsActivity. Taps on plan rows go, with their position, to an optional
 * OnItemClickListener.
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
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.PurchasePlanModel;
import com.dorbevio.vendor.ui.screens.PurchaseItemsActivity;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.PurchaseItemGroupDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PurchaseItemsAdapter.class.getName();

    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Starts empty, but the three-argument constructor can replace it with the caller's list, even
     * null. That is why the readers below check for null and rebuild it.
     */
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();

    private OnItemClickListener mItemClickListener;

    /**
     * Starts with no rows; they arrive later through addPurchaseItem.
     */
    public PurchaseItemsAdapter(Context context, RecyclerView rv) {

        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");

        this.mRecyclerView = rv;
    }

    public PurchaseItemsAdapter(Context context, RecyclerView rv, List<GroupDataListItem> items) {
        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");

        mRecyclerView = rv;
        // Keeps the caller's list object itself, not a copy, so changes made through the caller or
        // through this adapter show up in both.
        mConsolidatedList = items;
    }

    /**
     * Appends a batch in order. A date header is added only if no header with the same date text,
     * ignoring case, is already in the list. Plan items are always added, and items of any other
     * type are skipped. Example: existing [date X, plan 1] plus incoming [date X, plan 2, date Y,
     * plan 3] gives [date X, plan 1, plan 2, date Y, plan 3].
     */
    public void addPurchaseItem(List<GroupDataListItem> purchaseItems) {
        //stores and notifies the item of insertion
        if (mConsolidatedList == null) {
            mConsolidatedList = new ArrayList<GroupDataListItem>();
        }
        for (int i = 0; i < purchaseItems.size(); i++) {
            // The duplicate check scans the list as it grows, so a date repeated inside the same
            // batch is also added only once.
            if (purchaseItems.get(i) instanceof DateItem && !checkDateContains((DateItem) purchaseItems.get(i))) {
                mConsolidatedList.add(purchaseItems.get(i));
                if (purchaseItems.size() == 0) {
                    notifyItemChanged(0, purchaseItems.get(i));
                } else {
                    notifyItemChanged(mConsolidatedList.size() - 1, purchaseItems.get(i));
                }
            }
            if (purchaseItems.get(i) instanceof PurchaseItemGroupDataGeneralItem) {
                mConsolidatedList.add(purchaseItems.get(i));
                if (purchaseItems.size() == 0) {
                    notifyItemChanged(0, purchaseItems.get(i));
                } else {
                    notifyItemChanged(mConsolidatedList.size() - 1, purchaseItems.get(i));
                }
            }
        }
        // The full refresh at the end rebinds every row, whatever the per-item notifications above
        // did.
        notifyDataSetChanged();
    }

    /**
     * Scans every header in the backing list and compares its date text with the given item's
     * text, ignoring case. It returns false when the list is null or empty, so the first header of
     * a batch is always accepted.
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


    @Override
    public int getItemViewType(int position) {
        // The item's own type value drives both onCreateViewHolder and onBindViewHolder. Only
        // TYPE_DATE and TYPE_GENERAL have a layout and a binding branch.
        return mConsolidatedList.get(position).getType();
    }


    @Override
    public int getItemCount() {
        // A null backing list counts as zero rows rather than throwing.
        return mConsolidatedList != null ? mConsolidatedList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {


        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View view;
        // The layouts are inflated without attaching to the parent, because RecyclerView attaches
        // the row views itself.
        switch (type) {
            case GroupDataListItem.TYPE_DATE:
                view =
                        inflater.inflate(R.layout.grouped_data_date, viewGroup, false);
                viewHolder = new DateViewHolder(view);
                break;
            case GroupDataListItem.TYPE_GENERAL:

                view =
                        inflater.inflate(R.layout.purchase_item_row, viewGroup, false);

                viewHolder = new ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        LOG.d(TAG, "onBindViewHolder : i : " + i);

        int type = viewHolder.getItemViewType();
        switch (type) {
            case GroupDataListItem.TYPE_DATE:
                DateItem dateItem = (DateItem) mConsolidatedList.get(i);
                DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
                // The stored header text is parsed with the same pattern that changeDateFormat
                // reads below, so both methods rely on headers keeping that exact format.
                long millis = DateUtil.getDateTimeInMillis(dateItem.getDate(), "EEE, d MMM, yyyy");

                Calendar itemCalendarDate = Calendar.getInstance();
                itemCalendarDate.setTimeInMillis(millis);

                Calendar currentCalendarDate = Calendar.getInstance();

                Calendar yesterdayCalendarDate = Calendar.getInstance();
                // Calendar.add rolls across month and year boundaries. On the first day of a year,
                // yesterday falls in the previous year, and isSameDay still matches it.
                yesterdayCalendarDate.add(Calendar.DAY_OF_MONTH, -1);

                if (isSameDay(currentCalendarDate, itemCalendarDate)) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.today));
                } else if (isSameDay(yesterdayCalendarDate, itemCalendarDate)) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
                } else {
                    // Older dates are shown without the year: only the weekday, day and month are
                    // kept from the stored text.
                    String formattedDate =
                            DateUtil.changeDateFormat(dateItem.getDate(), "EEE, d MMM, yyyy", "EEE, d MMM");
                    dateViewHolder.date_tv.setText(formattedDate);
                }

                break;
            case GroupDataListItem.TYPE_GENERAL:
                PurchaseItemGroupDataGeneralItem generalItem = (PurchaseItemGroupDataGeneralItem) mConsolidatedList.get(i);
                PurchasePlanModel purchasePlanModel = generalItem.getPurchasePlanModel();

                ViewHolder holder = (ViewHolder) viewHolder;

                String notAvailable = mContext.getResources().getString(R.string.not_available);
                // The name label changes to the plan-type text only when the purchase type does
                // not contain the case-sensitive word "Accessory". Otherwise the label keeps the
                // text the view already holds.
                if (!purchasePlanModel.getPurchaseType().contains("Accessory")) {
                    holder.nameLabelTv.setText(mContext.getResources().getString(R.string.plan_type_label));
                }

                // Each field below falls back to the not-available text when its value is null or
                // empty, so a recycled row never shows the previous item's value.
                if (purchasePlanModel.getName() != null && purchasePlanModel.getName().length() > 0) {
                    holder.nameTv.setText(purchasePlanModel.getName());
                } else {
                    holder.nameTv.setText(notAvailable);
                }

                if (purchasePlanModel.getModel() != null && purchasePlanModel.getModel().length() > 0) {
                    holder.modelNameTv.setText(purchasePlanModel.getModel());
                } else {
                    holder.modelNameTv.setText(notAvailable);
                }

                // The PSC field prefers getPsc, then the product subcategory, and only then the
                // not-available text.
                if (purchasePlanModel.getPsc() != null && purchasePlanModel.getPsc().length() > 0) {
                    holder.pscTv.setText(purchasePlanModel.getPsc());
                } else if (purchasePlanModel.getProductSubCategory() != null
                        && purchasePlanModel.getProductSubCategory().length() > 0) {
                    holder.pscTv.setText(purchasePlanModel.getProductSubCategory());
                } else {
                    holder.pscTv.setText(notAvailable);
                }

                if (purchasePlanModel.getPurchaseTypeAlias() != null && purchasePlanModel.getPurchaseTypeAlias().length() > 0) {
                    holder.purchaseTypeTv.setText(purchasePlanModel.getPurchaseTypeAlias());
                } else {
                    holder.purchaseTypeTv.setText(notAvailable);
                }
                break;
        }
    }

    // true when both calendars fall on the same calendar day
    private static boolean isSameDay(Calendar first, Calendar second) {
        // Comparing the year as well as the day of the year stops the same day number in different
        // years from counting as a match.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Replaces a null list with a new empty one, so callers always get a list. The returned list
     * is the live backing list: changing it without a notify call leaves the screen out of step
     * with the data.
     */
    public List<GroupDataListItem> getPurchaseItemsList() {

        if (mConsolidatedList == null) {
            mConsolidatedList = new ArrayList<GroupDataListItem>();
        }

        return mConsolidatedList;
    }


    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mItemClickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the plan row's views once when the row is created, and listens for taps on the
     * whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView parentCV;
        public AppCompatTextView nameLabelTv;
        public AppCompatTextView nameTv;
        public AppCompatTextView modelNameLabelTv;
        public AppCompatTextView modelNameTv;
        public AppCompatTextView pscLabelTv;
        public AppCompatTextView pscTv;
        public AppCompatTextView purchaseTypeLabelTv;
        public AppCompatTextView purchaseTypeTv;

        public Context context;


        public ViewHolder(View view) {
            super(view);
            LOG.d(TAG, "ViewHolder(View itemView)");

            parentCV = (CardView) view.findViewById(R.id.item_card_lay);
            nameLabelTv = (AppCompatTextView) view.findViewById(R.id.name_label_tv);
            nameTv = (AppCompatTextView) view.findViewById(R.id.name_tv);
            modelNameLabelTv = (AppCompatTextView) view.findViewById(R.id.model_name_label_tv);
            modelNameTv = (AppCompatTextView) view.findViewById(R.id.model_name_tv);
            pscLabelTv = (AppCompatTextView) view.findViewById(R.id.psc_label_tv);
            pscTv = (AppCompatTextView) view.findViewById(R.id.psc_tv);
            purchaseTypeLabelTv = (AppCompatTextView) view.findViewById(R.id.purchase_type_label_tv);
            purchaseTypeTv = (AppCompatTextView) view.findViewById(R.id.purchase_type_tv);

            context = view.getContext();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Reports the position the holder had at its last layout, together with the tapped
                // view. Nothing happens if no listener is set.
                mItemClickListener.onItemClick(view, getPosition());
            }
        }
    }


    /**
     * Holds the single text view that onBindViewHolder fills with today, yesterday or a short
     * date.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView date_tv;

        public DateViewHolder(View itemView) {
            super(itemView);
            date_tv = (AppCompatTextView) itemView.findViewById(R.id.date_tv);
        }
    }

    /**
     * Removes the row at a valid index. If that leaves a date header with no rows under it, the
     * header is removed as well. Example: in [date A, plan 1, date B, plan 2], removing position 1
     * leaves date B at position 1 with date A just before it, so date A at 0 goes too. Removing
     * the last plan instead makes position equal to the size, so the header just before it is
     * removed. At position 0 there is no earlier row to check.
     */
    public void removeItem(int position) {
        mConsolidatedList.remove(position);
        notifyItemRemoved(position);
        if (position > 0) {
            GroupDataListItem previousItem = mConsolidatedList.get(position - 1);
            GroupDataListItem nextItem = null;
            // When position equals the new size, the removed row was the last one and nothing
            // follows the previous item.
            if (position != mConsolidatedList.size()) {
                if (mConsolidatedList.get(position) != null) {
                    nextItem = mConsolidatedList.get(position);
                    if (previousItem instanceof DateItem && nextItem instanceof DateItem) {
                        mConsolidatedList.remove(position - 1);
                        notifyItemRemoved(position - 1);
                    }
                } else {
                    if (previousItem instanceof DateItem) {
                        mConsolidatedList.remove(position - 1);
                        notifyItemRemoved(position - 1);
                    }

                }
            } else {
                if (previousItem instanceof DateItem) {
                    mConsolidatedList.remove(position - 1);
                    notifyItemRemoved(position - 1);
                }
            }

        }
        // Clears the shared delete flags on the activity, so any removal, with or without a
        // dropped header, ends with no pending delete.
        PurchaseItemsActivity.DELETE_ITEM = false;
        PurchaseItemsActivity.DELETE_ITEM_POSITION = -1;
    }

    public void clearAllItems() {

        // The size is read before clearing, because notifyItemRangeRemoved needs the old count and
        // the list is empty afterward. Going through the getter first replaces a null list.
        int size = getPurchaseItemsList().size();
        getPurchaseItemsList().clear();
        notifyItemRangeRemoved(0, size);
    }
}
