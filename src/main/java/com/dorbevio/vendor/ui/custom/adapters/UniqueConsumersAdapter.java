/*
 * Shows a flat list of date header items and consumer rows in a RecyclerView, with each consumer
 * row appearing after the header it belongs to. Callers fill the list through addConsumers, which
 * skips any date header already present. Each item's own type then picks the layout in
 * onCreateViewHolder and the binding branch in onBindViewHolder. removeItem deletes a row plus a
 * header left with no rows beneath it, and clears the delete flags held as statics on
 * UniqueConsumersReportsActivity. Row clicks reach the screen through the OnItemClickListener set
 * with setOnItemClickListener.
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
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.ui.screens.UniqueConsumersReportsActivity;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.UniqueConsumerDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UniqueConsumersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // private
    private static final String TAG = UniqueConsumersAdapter.class.getName();

    // private
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();
    /**
     * Stored by both constructors but not read anywhere in this class.
     */
    private RecyclerView mRecyclerView;

    // Click Listener
    private OnItemClickListener mItemClickListener;

    private Context mContext;

    public UniqueConsumersAdapter(Context context, RecyclerView recyclerView) {
        mContext =  context;
        LOG.d(TAG, "DashBoardAdapter()");
        mRecyclerView = recyclerView;
    }

    /**
     * Keeps the caller's list object itself, so later adds and removes here change that list too;
     * a null list is tolerated because every other access creates or null-checks it.
     */
    public UniqueConsumersAdapter(Context context, RecyclerView recyclerView, List<GroupDataListItem> mConsolidatedList) {
        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        mRecyclerView = recyclerView;
        this.mConsolidatedList = mConsolidatedList;
    }

    /**
     * Items are appended in the given order, so each consumer row should follow its own date
     * header in the input. Headers are checked against everything added so far, including earlier
     * items of the same batch: adding [Mon, c1, Mon, c2] stores [Mon, c1, c2].
     */
    public void addConsumers(List<GroupDataListItem> consumers) {
        GroupDataListItem dataListItem;
        if (mConsolidatedList == null) mConsolidatedList = new ArrayList<>();

        for (int i = 0;i < consumers.size(); i++) {
            dataListItem = consumers.get(i);

            // Not chained with else, but one item cannot be both a DateItem and a
            // UniqueConsumerDataGeneralItem unless one type extends the other, so at most one
            // branch normally runs.
            if (dataListItem instanceof DateItem) {
                if (!checkDateContains((DateItem) dataListItem)) {
                    mConsolidatedList.add(consumers.get(i));
                    if (consumers.size() == 0)
                        notifyItemChanged(0, consumers.get(i));
                    else
                        notifyItemChanged(mConsolidatedList.size() - 1, consumers.get(i));
                }
            } if (dataListItem instanceof UniqueConsumerDataGeneralItem) {
                // Add daily data
                mConsolidatedList.add(consumers.get(i));
                if (consumers.size() == 0)
                    notifyItemChanged(0, consumers.get(i));
                else
                    notifyItemChanged(mConsolidatedList.size() - 1, consumers.get(i));
            }
        }
        // A full refresh after the loop redraws every row whatever the per-item notifications
        // covered.
        notifyDataSetChanged();
    }

    /**
     * Matches dates as strings, ignoring case, so two dates only count as the same header when
     * their text is identical apart from letter case.
     */
    private boolean checkDateContains(DateItem dateItem) {
        if (mConsolidatedList == null || mConsolidatedList.size() == 0)
            return false;

        GroupDataListItem dataListItem;
        for (int i = 0; i < mConsolidatedList.size(); i++) {
            dataListItem = mConsolidatedList.get(i);
            if ((dataListItem instanceof DateItem) && ((DateItem) dataListItem).getDate().equalsIgnoreCase(dateItem.getDate()))
                return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code is what onCreateViewHolder switches on, so every item must
        // report one of the two handled types.
        return mConsolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mConsolidatedList != null ? mConsolidatedList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        RecyclerView.ViewHolder vh = null;

        // 0 = date header, 1 = consumer row
        switch ((viewType)) {
            case GroupDataListItem.TYPE_DATE:
                v = inflater.inflate(R.layout.grouped_data_date, parent, false);
                vh = new DateViewHolder(v);
                break;

            case GroupDataListItem.TYPE_GENERAL:
                v = inflater.inflate(R.layout.unique_consumer_row, parent, false);
                vh = new ViewHolder(v);
                break;
            default:
                // Do nothing
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LOG.d(TAG, "onBindViewHolder : i : " + position);
        DateItem dateItem;
        switch (holder.getItemViewType()) {
            case GroupDataListItem.TYPE_DATE:
                dateItem = (DateItem) mConsolidatedList.get(position);
                DateViewHolder dateViewHolder = (DateViewHolder) holder;

                // The stored date text must follow the "EEE, d MMM, yyyy" pattern for both the
                // parse here and the reformat below.
                long date_ms = DateUtil.getDateTimeInMillis(dateItem.getDate(), "EEE, d MMM, yyyy");
                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTimeInMillis(date_ms);
                Calendar today = Calendar.getInstance();
                Calendar yesterday = Calendar.getInstance();
                // Moving back one day rolls the year as well, so on January 1 a header for
                // December 31 of the previous year still matches both YEAR and DAY_OF_YEAR and
                // shows as yesterday.
                yesterday.add(Calendar.DAY_OF_YEAR, -1);
                if (today.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR)
                        && today.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR)) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.today));
                } else if (yesterday.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR)
                        && yesterday.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR)) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
                } else {
                    // Dates older than yesterday keep the weekday and day but drop the year, for
                    // example "Tue, 4 Mar, 2025" becomes "Tue, 4 Mar".
                    String simpleDateStr = DateUtil.changeDateFormat(dateItem.getDate(), "EEE, d MMM, yyyy", "EEE, d MMM");
                    dateViewHolder.date_tv.setText(simpleDateStr);
                }
                break;
            case GroupDataListItem.TYPE_GENERAL:
                UserModel consumerReport = ((UniqueConsumerDataGeneralItem) mConsolidatedList.get(position)).getConsumerReport();
                ViewHolder viewHolder = (ViewHolder) holder;
                // Each field is set every time, using an empty string when the value is null or
                // blank, so a recycled row never keeps text left over from the consumer it last
                // showed.
                String email = "";
                if (consumerReport.getEmail() != null && consumerReport.getEmail().length() > 0)
                    email =consumerReport.getEmail();
                viewHolder.consumerEmailTv.setText(email);
                String phone = "";
                if (consumerReport.getMobile() != null && consumerReport.getMobile().length() > 0)
                    phone =consumerReport.getMobile();
                viewHolder.mobileNumTv.setText(phone);
                String userName = "";
                if (consumerReport.getFirstName() != null && consumerReport.getFirstName().length() > 0)
                    userName =consumerReport.getFirstName();
                viewHolder.consumerNameTv.setText(userName);

            // The consumer case has no break and falls into this no-op branch, which changes
            // nothing.
            default:
                //NO OP.
                break;
        }
    }

    /**
     * Creates the list if it is null, so callers always get a non-null list and can change it
     * directly.
     */
    public List<GroupDataListItem> getConsumersList() {
        if (mConsolidatedList == null)
            mConsolidatedList = new ArrayList<>();
        return mConsolidatedList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView parentCV;
        public AppCompatTextView consumerNameTv, consumerEmailTv;
        public AppCompatTextView mobileNumTv;
        public Context context;

        public ViewHolder(View v) {
            super(v);
            LOG.d(TAG, "ViewHolder(View itemView)");
            parentCV = v.findViewById(R.id.item_card_lay);
            consumerNameTv = v.findViewById(R.id.consumer_name_tv);
            consumerEmailTv = v.findViewById(R.id.consumer_email_tv);
            mobileNumTv = v.findViewById(R.id.mobile_num_tv);
            context = v.getContext();
            v.setOnClickListener(this);
        }

        /**
         * Reports the holder's position to the listener; a click does nothing when no listener has
         * been set.
         */
        public void onClick(View view) {
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(view, getPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView date_tv;
        public DateViewHolder(View itemView) {
            super(itemView);
            date_tv = itemView.findViewById(R.id.date_tv);
        }
    }

    /**
     * After the row is removed, a header is dropped too when it is left with no rows under it.
     * With [A, c1, B, c2], removeItem(1) leaves [A, B, c2]; A is now directly followed by header
     * B, so A is removed, giving [B, c2]. With [A, c1], removeItem(1) leaves [A]; the position now
     * equals the size, so the trailing header A is removed. At position 0 no neighbour check is
     * made.
     */
    public void removeItem(int position) {
        mConsolidatedList.remove(position);
        notifyItemRemoved(position);
        if (position > 0) {
            GroupDataListItem previousItem = mConsolidatedList.get(position - 1);
            if (position != mConsolidatedList.size()) {
                if (mConsolidatedList.get(position) != null) {
                    GroupDataListItem nextItem = mConsolidatedList.get(position);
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
        // Clears the activity's pending-delete state, which also happens when no header was
        // removed.
        UniqueConsumersReportsActivity.DELETE_ITEM = false;
        UniqueConsumersReportsActivity.DELETE_ITEM_POSITION = -1;
    }

    public void clearAllItems() {
        // The size is read before the list is cleared, because afterwards it would be zero and the
        // range notification would cover no rows.
        int size = getConsumersList().size();
        getConsumersList().clear();
        notifyItemRangeRemoved(0, size);
    }
}
