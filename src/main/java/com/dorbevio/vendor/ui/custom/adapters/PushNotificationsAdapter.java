/*
 * Shows date header rows and notification rows from one shared list, inflating a layout per entry
 * type. A notification can be deleted with a delay. pendingRemoval marks the entry, redraws it
 * with undo and delete controls, and posts a runnable that removes it three seconds later. Undo
 * cancels that runnable through pendingRunnables and itemsPendingRemoval, while delete removes the
 * entry at once. remove casts the context to PushNotificationsActivity to delete the notification,
 * drops the row, and then tidies the headers. If only a header is left, the fragment is asked to
 * redraw; if a header is left with no rows under it, that header is dropped.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.newapis.NotificationModel;
import com.dorbevio.vendor.model.newapis.NotificationsGroupDataGeneralItem;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.fragments.PushNotificationsFrag;
import com.dorbevio.vendor.ui.screens.PushNotificationsActivity;
import com.dorbevio.vendor.ui.util.groupdata.DateItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PushNotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PushNotificationsAdapter.class.getName();

    private Context mContext;
    private OnItemClickListener mItemClickListener;

    private RecyclerView mRecyclerView;
    private boolean isExpanded = false;

    /**
     * Replaced in the constructor by the caller's own list, not a copy. The removals below
     * therefore change the caller's list in place.
     */
    private List<GroupDataListItem> mConsolidatedList = new ArrayList<>();
    private  PushNotificationsFrag mPushNotificationsFrag;

    public PushNotificationsAdapter(Context context, RecyclerView recyclerView, List<GroupDataListItem> consolidatedList, PushNotificationsFrag pushNotificationsFrag) {
        this.mContext = context;
        LOG.d(TAG, "DashBoardAdapter()");

        this.mRecyclerView = recyclerView;
        this.mConsolidatedList = consolidatedList;
        this.mPushNotificationsFrag = pushNotificationsFrag;
    }

    /**
     * The entry's own type is returned, so onCreateViewHolder and onBindViewHolder both switch on
     * TYPE_DATE or TYPE_GENERAL.
     */
    @Override
    public int getItemViewType(int position) {
        return mConsolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        int numItems = (mConsolidatedList != null ? mConsolidatedList.size() : 0);
        LOG.d(TAG, "getItemCount : " + numItems);
        return numItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LOG.d(TAG, "onCreateViewHolder");
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder = null;
        View view = null;

        // Only the two GroupDataListItem types are given a holder here.
        switch (type) {

            case GroupDataListItem.TYPE_DATE: { // date header
                view = inflater.inflate(R.layout.grouped_data_date, parent, false);
                holder = new DateViewHolder(view);
            }
            break;
            case GroupDataListItem.TYPE_GENERAL: { // notification item
                view = inflater.inflate(R.layout.mp_push_notification_recyclerview_adapter_view_item, parent, false);
                holder = new ViewHolder(view);
            }
            break;
        }
        return holder;
    }

    /**
     * The removal layout is hidden with INVISIBLE rather than GONE, so it keeps its space in the
     * row layout.
     */
    public void makeRemovalLayVisible(ViewHolder holder, boolean visible) {
        if(visible) {
            holder.clipBackground.setVisibility(View.VISIBLE);
        } else {
            holder.clipBackground.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        LOG.d(TAG, "onBindViewHolder : i : "+i);
        switch (viewHolder.getItemViewType()) {

            case GroupDataListItem.TYPE_DATE : {
                DateItem dateItem = (DateItem) mConsolidatedList.get(i);
                DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;

                // The header text is read back with the pattern "EEE, d MMM", for example "Mon, 3
                // Jun". Only its month and day are compared below.
                long dateInMillis = DateUtil.getDateTimeInMillis(dateItem.getDate(), "EEE, d MMM");

                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(dateInMillis);

                Calendar todayCal = Calendar.getInstance();
                Calendar yesterdayCal = Calendar.getInstance();
                // Yesterday is found by stepping today back one day, so month ends work. On 1
                // March it gives the last day of February, and the month comparison then uses
                // February.
                yesterdayCal.add(Calendar.DATE, -1);
                // Today and yesterday are decided by month and day of month, as the header text
                // has no year; any other date shows the header text as it is.
                if (todayCal.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH) && todayCal.get(Calendar.DATE) == mCalendar.get(Calendar.DATE)) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.today));
                } else if (yesterdayCal.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH) && yesterdayCal.get(Calendar.DATE) == mCalendar.get(Calendar.DATE)) {
                    dateViewHolder.date_tv.setText(mContext.getResources().getString(R.string.yesterday));
                } else {
                    dateViewHolder.date_tv.setText(dateItem.getDate());
                }
            }
            break;

            case GroupDataListItem.TYPE_GENERAL:

                // Every TYPE_GENERAL entry is cast to NotificationsGroupDataGeneralItem.
                final NotificationsGroupDataGeneralItem notificationItem = (NotificationsGroupDataGeneralItem)mConsolidatedList.get(i);

                final ViewHolder holder = (ViewHolder) viewHolder;
                // An entry marked by pendingRemoval is drawn in its undo state: the card is hidden
                // and the undo and delete controls show instead.
                if (itemsPendingRemoval.contains(notificationItem)) {
                    // we need to show the "undo" state of the List item
                    makeRemovalLayVisible(holder, true);
                    holder.clipForeground.setVisibility(View.INVISIBLE);

                    holder.deleteItemTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete skips the rest of the three-second wait and removes the entry
                            // now.
                            deleteItem(i);
                        }
                    });
                    holder.undoItemTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The key must match the one built in pendingRemoval: the notification
                            // code and the title joined as strings. For example, code 12 with
                            // title "Offer" gives "12Offer".
                            String key = notificationItem.getNotifications().getNotificationCode()+notificationItem.getNotifications().getTitle();
                            Runnable pendingRemovalRunnable = pendingRunnables.get(key);
                            pendingRunnables.remove(key);
                            if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                            itemsPendingRemoval.remove(notificationItem);
                            // this will rebind the row in "normal" state
                            notifyItemChanged(mConsolidatedList.indexOf(notificationItem));
                            notifyDataSetChanged();

                        }
                    });
                } else {
                    // we need to show the "normal" state of the List item
                    holder.clipForeground.setVisibility(View.VISIBLE);
                    makeRemovalLayVisible(holder, false);

                    // A recycled holder may still carry listeners from an earlier undo row, so
                    // they are cleared in the normal state.
                    holder.undoItemTv.setOnClickListener(null);
                    holder.deleteItemTv.setOnClickListener(null);


                    // A null or empty title is shown as an empty string, and the message below
                    // follows the same rule.
                    String title = "";
                    if (notificationItem.getNotifications().getTitle() != null && notificationItem.getNotifications().getTitle().length() > 0) {
                        title = notificationItem.getNotifications().getTitle();
                    }
                    holder.title_tv.setText(title);
                    // The time is set for a positive created time and cleared otherwise.
                    if (notificationItem.getNotifications().getNotificationCreatedDate() != null && notificationItem.getNotifications().getNotificationCreatedDate() > 0) {
                        DateUtil.printDifference(new Date(), new Date(notificationItem.getNotifications().getNotificationCreatedDate()));
                        // The created time is shown on a 12-hour clock, for example "02:05 PM".
                        String notificationCreatedDateStr = DateUtil.convertTimeInMillisToDateStr(notificationItem.getNotifications().getNotificationCreatedDate(),"hh:mm a");
                        holder.time_tv.setText(notificationCreatedDateStr);
                    } else {
                        holder.time_tv.setText("");
                    }
                    String message = "";
                    if (notificationItem.getNotifications().getMessage() != null && notificationItem.getNotifications().getMessage().length() > 0) {
                        message = notificationItem.getNotifications().getMessage();
                    }
                    holder.message_tv.setText(message);
                    // Any Glide load still pending on this recycled view is cleared before the
                    // default logo is set. This stops an image meant for an earlier row from
                    // landing here.
                    Glide.with(mContext).clear(holder.notification_icon);
                    holder.notification_icon.setImageResource(R.drawable.ic_dorbevio_logo_icon);
                    if (notificationItem.getNotifications().getImage() != null && notificationItem.getNotifications().getImage().length() > 0) {
                        // Only http and https addresses are loaded; any other image string leaves
                        // the logo showing.
                        if(notificationItem.getNotifications().getImage().startsWith("http://") || notificationItem.getNotifications().getImage().startsWith("https://")) {
                            // The signature is the current time, so each bind builds a new cache
                            // key and no cached copy is reused. Together with skipMemoryCache, the
                            // icon is fetched again on every bind and cropped to a circle.
                            Glide.with(mContext)
                                    .load(notificationItem.getNotifications().getImage())
                                    .apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(true).circleCrop())
                                    .into(holder.notification_icon);
                        }
                    }
                    // Unread shows the available indicator and read shows the transparent one. Any
                    // other status code leaves the image the recycled view already had.
                    if (notificationItem.getNotifications().getNotificationStatus() == Status.UNREAD.getCode()) {
                        holder.readStatusIndicatorIV.setImageResource(R.drawable.available_indicator);
                    } else if (notificationItem.getNotifications().getNotificationStatus() == Status.READ.getCode()) {
                        holder.readStatusIndicatorIV.setImageResource(R.drawable.trans_indicator);
                    }
                }

        }

    }
    /**
     * Holder for a date header row, holding just the header text view.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView date_tv;

        public DateViewHolder(View itemView) {
            super(itemView);
            date_tv = (AppCompatTextView) itemView.findViewById(R.id.date_tv);
        }
    }

    /**
     * The model argument is not used. The caller must already have changed the shared list; this
     * only redraws every row.
     */
    public void addNotificationToList(NotificationModel updatedNotificationModel) {
        notifyDataSetChanged();
    }


    /**
     * This returns the live list, so changes made through it appear in the adapter.
     */
    public List<GroupDataListItem> getGcmNotificationDTOList() {
        return mConsolidatedList;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Entries are removed from the front one at a time, each with its own removal notice, and then
     * every row is redrawn.
     */
    public void removeAllItems() {
        while (!getGcmNotificationDTOList().isEmpty()) {
            getGcmNotificationDTOList().remove(0);
            notifyItemRemoved(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stored and returned by the two methods below.
     */
    boolean undoOn;

    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    public boolean isUndoOn() {
        return undoOn;
    }


    /**
     * The delay, in milliseconds, before a runnable posted by pendingRemoval removes its entry.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 3000; // 3sec

    /**
     * A Handler created with no looper is bound to the thread that builds the adapter. The posted
     * removals therefore run on that thread, one after another with binding.
     */
    private Handler handler = new Handler(); // handler for running delayed runnables
    HashMap<String, Runnable> pendingRunnables = new HashMap<>(); // pending removal runnables keyed by notification code + title, so a removal can be cancelled


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holder for a notification row. It has a foreground card for the content and a background
     * layout with undo and delete controls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout clipBackground;
        public AppCompatTextView undoItemTv;
        public AppCompatTextView deleteItemTv;
        public CardView clipForeground;
        public AppCompatImageView notification_icon;
        public AppCompatTextView title_tv;
        public AppCompatTextView time_tv;
        public AppCompatTextView message_tv;
        public AppCompatImageView readStatusIndicatorIV;


        public Context context;


        public ViewHolder(View itemView) {
            super(itemView);
            LOG.d(TAG, "ViewHolder(View itemView)");

            clipBackground = (LinearLayout) itemView.findViewById(R.id.removal_lay);
            deleteItemTv = (AppCompatTextView) itemView.findViewById(R.id.txt_delete);
            undoItemTv = (AppCompatTextView) itemView.findViewById(R.id.txt_undo);
            clipForeground = (CardView) itemView.findViewById(R.id.item_card_lay);
            notification_icon = (AppCompatImageView) itemView.findViewById(R.id.notification_icon);
            title_tv = (AppCompatTextView) itemView.findViewById(R.id.title_tv);
            time_tv = (AppCompatTextView) itemView.findViewById(R.id.time_tv);
            message_tv = (AppCompatTextView) itemView.findViewById(R.id.message_tv);
            readStatusIndicatorIV = (AppCompatImageView) itemView.findViewById(R.id.read_status_indicator_iv);
            context = itemView.getContext();
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(final View view) {
            if (mItemClickListener != null) {
                // A click on the row reports the holder's current position to the listener, if one
                // is set.
                mItemClickListener.onItemClick(view, getPosition());
            }
        }
    }

   /**
    * Entries currently in the undo state. contains and remove match entries by the item class's
    * equals.
    */
   List<NotificationsGroupDataGeneralItem> itemsPendingRemoval = new ArrayList<>();


    /**
     * Marking an entry that is already pending posts no second runnable, but the rows are still
     * redrawn.
     */
    public void pendingRemoval(int position) {
        final NotificationsGroupDataGeneralItem notificationItem = (NotificationsGroupDataGeneralItem)mConsolidatedList.get(position);
        if (!itemsPendingRemoval.contains(notificationItem)) {
            itemsPendingRemoval.add(notificationItem);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the item
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                   // The runnable looks up the entry's index again when it runs, because rows may
                   // have been added or removed during the wait.
                   remove(mConsolidatedList.indexOf(notificationItem));

                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            String key = notificationItem.getNotifications().getNotificationCode()+notificationItem.getNotifications().getTitle();
            pendingRunnables.put(key, pendingRemovalRunnable);
        }
        notifyDataSetChanged();
    }

    /**
     * The pending runnable is cancelled first so it cannot remove the entry a second time later.
     * The entry is then removed at its current index.
     */
    private void deleteItem(int position) {

        final NotificationsGroupDataGeneralItem notificationItem = (NotificationsGroupDataGeneralItem)mConsolidatedList.get(position);

        String key = notificationItem.getNotifications().getNotificationCode()+notificationItem.getNotifications().getTitle();
        Runnable pendingRemovalRunnable = pendingRunnables.get(key);
        pendingRunnables.remove(key);
        if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
        itemsPendingRemoval.remove(notificationItem);
        remove(mConsolidatedList.indexOf(notificationItem));
    }

    public void remove(int position) {

        // Positions past the end are ignored. A position of -1, which indexOf returns for a
        // missing entry, passes this check but fails at get and ends in the catch below, as do
        // wrong casts.
        if (mConsolidatedList.size() > 0 && position <= mConsolidatedList.size() - 1) {
            try {
                final NotificationsGroupDataGeneralItem notificationItem = (NotificationsGroupDataGeneralItem) mConsolidatedList.get(position);
                if (itemsPendingRemoval.contains(notificationItem)) {
                    itemsPendingRemoval.remove(notificationItem);
                }
                if (mConsolidatedList.contains(notificationItem)) {
                    ArrayList<String> guidArray = new ArrayList<>();
                    // The notification's guid is passed to the activity twice: once to delete it
                    // from the database and once, in a one-element list, to deleteNotification.
                    guidArray.add(((NotificationsGroupDataGeneralItem) mConsolidatedList.get(position)).getNotifications().getGuid());

                    String guid = guidArray.get(0);
                    ((PushNotificationsActivity) mContext).deleteNotificationFromDB(guid);
                    ((PushNotificationsActivity) mContext).deleteNotification(guidArray, true, 0, false);

                    mConsolidatedList.remove( position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();

                    // only a date header is left
                    if (mConsolidatedList.size() == 1 && (mConsolidatedList.get(0).getType() == GroupDataListItem.TYPE_DATE)) {
                        List<NotificationModel> pushNotificationsList = mPushNotificationsFrag.getPushNotificationsList();
                        mPushNotificationsFrag.updateUI(pushNotificationsList);
                    } else if (position > 0 && mConsolidatedList.get(position - 1).getType() == GroupDataListItem.TYPE_DATE
                            && (position == mConsolidatedList.size() || mConsolidatedList.get(position).getType() == GroupDataListItem.TYPE_DATE)) {
                        mConsolidatedList.remove(position - 1);
                        notifyItemRemoved(position - 1);
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Meant only for notification positions; a header position fails the cast.
     */
    public boolean isPendingRemoval(int position) {
        NotificationsGroupDataGeneralItem notificationItem = (NotificationsGroupDataGeneralItem)mConsolidatedList.get(position);
        return itemsPendingRemoval.contains(notificationItem);
    }

    /**
     * The status is set to READ on the shared item and passed as the change payload. This adapter
     * has no payload-aware bind, so the row is fully rebound and shows the read indicator.
     */
    public void refreshItemView(int pos) {

            NotificationsGroupDataGeneralItem notification = (NotificationsGroupDataGeneralItem)mConsolidatedList.get(pos);
            notification.getNotifications().setNotificationStatus(Status.READ.getCode());
            notifyItemChanged(pos, notification);
    }
}
