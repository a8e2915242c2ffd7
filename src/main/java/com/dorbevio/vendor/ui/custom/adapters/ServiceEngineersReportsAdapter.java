/*
 * Shows a flat list that mixes date header rows and service-engineer rows in one RecyclerView,
 * where each item's getType() picks both the layout built in onCreateViewHolder and the binding
 * done in onBindViewHolder. Items arrive through addServiceEngineers, which skips a date header
 * when one with the same date text is already present, so adding later batches does not repeat
 * headers. editItem and removeItem change the shared list in place and then reset static edit or
 * delete state held on ServiceEngineersReportsActivity. removeItem also takes out a date header
 * that is left with no rows under it, and taps on engineer rows go to an optional
 * OnItemClickListener with the row's position.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.ui.screens.ServiceEngineersReportsActivity;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.ui.util.groupdata.UniqueConsumerDataGeneralItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceEngineersReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ServiceEngineersReportsAdapter.class.getName();

    private Context mContext;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;
    /**
     * Headers and engineer rows in display order; every adapter method reads this one list, and
     * the three-argument constructor makes it the caller's own list object, so changes made on
     * either side are shared.
     */
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();

    public ServiceEngineersReportsAdapter(Context context, RecyclerView view) {
        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        mRecyclerView = view;

    }

    /**
     * A null list is accepted: getItemCount reports 0, and addServiceEngineers and
     * getServiceEngineersList create a new list before using it.
     */
    public ServiceEngineersReportsAdapter(Context context, RecyclerView view,List<GroupDataListItem> consolidatedList) {
        mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");
        mRecyclerView = view;
        mConsolidatedList = consolidatedList;

    }

    /**
     * Appends in input order: a DateItem is added only when checkDateContains finds no stored
     * header with the same date, each UniqueConsumerDataGeneralItem is always added, and items of
     * any other type are dropped. Example with dates D1 and D2: stored [D1, E1] plus incoming [D1,
     * E2, D2, E3] gives [D1, E1, E2, D2, E3]. The argument must not be null, because size() is
     * called on it.
     */
    public void addServiceEngineers(List<GroupDataListItem> serviceEngineersList) {


        if(mConsolidatedList==null){
            mConsolidatedList = new ArrayList<>();
        }

        for(int i = 0;i<serviceEngineersList.size();i++){
            GroupDataListItem groupDataListItem = serviceEngineersList.get(i);
            if(groupDataListItem instanceof DateItem){
                DateItem dateItem = (DateItem)groupDataListItem;

                if(!checkDateContains(dateItem)) {
                    mConsolidatedList.add(serviceEngineersList.get(i));
                    if (serviceEngineersList.size() == 0)
                        notifyItemChanged(0, serviceEngineersList.get(i));
                    else
                        notifyItemChanged(mConsolidatedList.size() - 1, serviceEngineersList.get(i));
                }
            }

            if(groupDataListItem instanceof UniqueConsumerDataGeneralItem){
                mConsolidatedList.add(serviceEngineersList.get(i));
                if (serviceEngineersList.size() == 0)
                    notifyItemChanged(0, serviceEngineersList.get(i));
                else
                    notifyItemChanged(mConsolidatedList.size() - 1, serviceEngineersList.get(i));
            }
        }
        // Full refresh after the per-item notifications, so every visible row is bound again
        // against the grown list.
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns true at the first stored DateItem whose date equals the given one
     * ignoring case, and false for a null or empty list. Each call walks the whole list, so adding
     * k headers to n stored items costs up to k times n comparisons. Stored headers are expected
     * to have non-null dates, since equalsIgnoreCase is called on them.
     */
    private boolean checkDateContains(DateItem dateItem) {

        boolean result = false;

        if(mConsolidatedList == null || (mConsolidatedList!=null && mConsolidatedList.size() ==0))
            return result;

        for(int i=0;i<mConsolidatedList.size();i++){

            GroupDataListItem groupDataListItem = mConsolidatedList.get(i);
            if(groupDataListItem instanceof DateItem){

                if(((DateItem) groupDataListItem).getDate().equalsIgnoreCase(dateItem.getDate())){
                    return true;
                }

            }
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // The type returned here is the viewType later passed to onCreateViewHolder, so it has to
        // be TYPE_DATE or TYPE_GENERAL for a holder to be built.
        return mConsolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mConsolidatedList != null ? mConsolidatedList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case GroupDataListItem.TYPE_DATE:
                View v1 = inflater.inflate(R.layout.grouped_data_date, parent, false);
                viewHolder = new DateViewHolder(v1);
                break;
            case GroupDataListItem.TYPE_GENERAL:
                View v2 = inflater.inflate(R.layout.serv_engr_report_row, parent, false);
                viewHolder = new ServiceEngineersReportsAdapter.ViewHolder(v2);
                break;
            // Any other view type leaves viewHolder as null, and that null is what gets returned.
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

        LOG.d(TAG, "onBindViewHolder : i : " + i);

        // The casts below rely on the item at i having the same type as the holder, which holds
        // because getItemViewType reads that same list.
        switch (holder.getItemViewType()) {

            case GroupDataListItem.TYPE_DATE:
                DateItem dateItem = (DateItem)mConsolidatedList.get(i);
                DateViewHolder dateViewHolder = (DateViewHolder)holder;
                // Two patterns are handed to DateUtil, a longer one with the year and a shorter
                // one without it; which one applies is decided inside DateUtil.
                String date = DateUtil.getDateHeaders(mContext,dateItem.getDate(),"EEE, d MMM, yyyy","EEE, d MMM");
                dateViewHolder.date_tv.setText(date);
                break;

            case GroupDataListItem.TYPE_GENERAL:

                UniqueConsumerDataGeneralItem genItem = (UniqueConsumerDataGeneralItem) mConsolidatedList.get(i);
                UserModel serviceEngineer = genItem.getConsumerReport();
                ViewHolder oViewHolder = (ViewHolder) holder;

                // Every field is set on each bind, falling back to an empty string, so a recycled
                // row never keeps the previous engineer's text.
                String serviceEngineerEmail = "";
                if(serviceEngineer.getEmail() != null && serviceEngineer.getEmail().length() > 0){
                    serviceEngineerEmail = serviceEngineer.getEmail();
                }

                oViewHolder.serviceEngineerEmailTv.setText(serviceEngineerEmail);

                String mobileTxt = "";

                if(serviceEngineer.getMobile() != null && serviceEngineer.getMobile().length() > 0){
                    mobileTxt = serviceEngineer.getMobile();
                }

                oViewHolder.mobileNumTv.setText(mobileTxt);

                String name = "";
                if (serviceEngineer.getFirstName() != null && serviceEngineer.getFirstName().length() > 0)
                    name = serviceEngineer.getFirstName();

                oViewHolder.serviceEngineerNameTv.setText(name);

                break;

            default:
                break;
        }
    }

    /**
     * Creates the list if needed so callers never receive null; the live list is returned, so
     * changes made through it bypass adapter notifications.
     */
    public List<GroupDataListItem> getServiceEngineersList() {

        if (mConsolidatedList == null)
            mConsolidatedList = new ArrayList<>();

        return mConsolidatedList;
    }


    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Caches the row's views once and makes the whole row clickable; the listener field is read
     * when the tap happens, so a listener set after binding still receives taps.
     */
    public class ViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener  {

        public AppCompatTextView serviceEngineerNameTv, serviceEngineerEmailTv, mobileNumTv;
        public LinearLayout profilePicLayout;
        public CardView parentCV, profilePicCv;
        public AppCompatImageView profilePicIv;
        public Context context;

        public ViewHolder(View itemView) {
            super(itemView);

            LOG.d(TAG, "ViewHolder(View itemView)");

            parentCV = itemView.findViewById(R.id.item_card_lay);
            serviceEngineerNameTv = itemView.findViewById(R.id.service_engineer_name_tv);
            serviceEngineerEmailTv = itemView.findViewById(R.id.service_engineer_email_tv);
            mobileNumTv = itemView.findViewById(R.id.mobile_num_tv);
            profilePicLayout = itemView.findViewById(R.id.profile_pic_layout);
            profilePicCv = itemView.findViewById(R.id.profile_pic_cv);
            profilePicIv = itemView.findViewById(R.id.profile_pic_iv);

            context = itemView.getContext();
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The position is read at tap time rather than captured at bind time, so it
                // follows the row after earlier inserts or removals.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder  {

        private AppCompatTextView date_tv;

        public DateViewHolder(View v) {
            super(v);
            date_tv = (AppCompatTextView)v.findViewById(R.id.date_tv);
        }

    }

    /**
     * Swaps in a new general item wrapping the given model at pos, leaving the surrounding headers
     * as they are; pos must refer to an engineer row. Redraw notifications run 500 ms later
     * through a Handler on the calling thread's Looper, while the activity's edit state below is
     * cleared straight away, before that redraw runs.
     */
    public void editItem(final int pos,UserModel item){

        UniqueConsumerDataGeneralItem generalItem = new UniqueConsumerDataGeneralItem();
        generalItem.setConsumerReport(item);
        mConsolidatedList.set(pos, generalItem);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                notifyItemChanged(pos,generalItem);
                notifyDataSetChanged();
            }
        }, 500);
        ServiceEngineersReportsActivity.EDIT_ITEM_POSITION = -1;
        ServiceEngineersReportsActivity.IS_EDIT_ITEM = false;
        ServiceEngineersReportsActivity.EDITED_SERVICE_ENGINEER = null;
    }

    /**
     * The row at position must be a UniqueConsumerDataGeneralItem, because of the cast below.
     * After the removal, position points at the item that used to follow the removed row, and
     * position - 1 points at the one before it.
     */
    public UserModel removeItem(int position){
        UserModel userModel = null;
         UniqueConsumerDataGeneralItem dataGeneralItem = (UniqueConsumerDataGeneralItem) mConsolidatedList.get(position);
        userModel = dataGeneralItem.getConsumerReport();

        mConsolidatedList.remove(position);
        notifyItemRemoved(position);

        // Drop the preceding date header if it no longer has any entries under it
        if(position > 0) {
            // Example: [D1, E1, D2, E2] minus index 1 becomes [D1, D2, E2], which has a date on
            // both sides, so D1 is removed and [D2, E2] remains. Removing index 3 leaves [D1, E1,
            // D2]; position 3 now equals the size, so the trailing D2 is removed.
            GroupDataListItem previousListItem = mConsolidatedList.get(position - 1);
            if (position != mConsolidatedList.size()) {
                if (mConsolidatedList.get(position) != null) {
                    GroupDataListItem nextListItem = mConsolidatedList.get(position);
                    if (previousListItem instanceof DateItem && nextListItem instanceof DateItem) {
                        mConsolidatedList.remove(position-1);
                        notifyItemRemoved(position-1);
                    }
                } else {
                    // A null entry after the removed row is handled the same way as reaching the
                    // end of the list.
                    if (previousListItem instanceof DateItem) {
                        mConsolidatedList.remove(position-1);
                        notifyItemRemoved(position-1);
                    }
                }
            } else {

                if (previousListItem instanceof DateItem) {
                    mConsolidatedList.remove(position-1);
                    notifyItemRemoved(position-1);
                }
            }
        }
        // Clears the activity's pending-delete state once the row is gone.
        ServiceEngineersReportsActivity.DELETE_ITEM = false;
        ServiceEngineersReportsActivity.DELETE_ITEM_POSITION = -1;

        return userModel;
    }

    /**
     * The size is taken before clearing because notifyItemRangeRemoved needs the number of rows
     * that existed before the clear.
     */
    public void clearAllItems(){

        int size = getServiceEngineersList().size();
        getServiceEngineersList().clear();
        notifyItemRangeRemoved(0, size);
    }
}
