/*
 * Feeds a RecyclerView with the history entries of a service request, showing each entry as a
 * chat-style row. getItemViewType compares the entry's creator with the signed-in user's id to
 * pick one of two row layouts. onBindViewHolder then sends each entry to one of three loaders,
 * depending on whether it has an engineer picture, an image attachment or a PDF attachment. Each
 * loader sets the visibility of every view group it touches, because recycled holders keep
 * whatever the previous entry left behind. The adapter owns a private copy of the entries, which
 * is changed only through the constructor, clearData and the two updateList overloads.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.ServiceRequestHistory;
import com.dorbevio.vendor.model.newapis.enums.DocumentSupportTypeEnum;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.ui.fragments.TrackStatusHistoryAttachmentFullView;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.URLFileInfo;
import com.dorbevio.vendor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row has the same holder type. The layout depends on the view type, and the loaders switch
 * between the image and document sub-layouts inside one row.
 */
public class TrackStatusAdapter extends RecyclerView.Adapter<TrackStatusAdapter.MyViewHolder> {

    /**
     * These two constants are compile-time constants, which is what lets onCreateViewHolder use
     * them as switch case labels. getItemViewType returns only these two values.
     */
    private final int viewTypeOwnEntry = 1;
    private final int viewTypeOtherEntry = 2;
    /**
     * This is the adapter's own list, copied from the caller's list. Positions in it are the
     * adapter positions used in every notify call.
     */
    private List<ServiceRequestHistory> conversationList;
    private BaseFragmentActivity mContext;
    /**
     * The brand logo stays null when the constructor gets a null URL. A null value sends own
     * entries to the business-name initial instead of a logo.
     */
    private String brandLogo;
    private final SparseBooleanArray mCollapsedStatus;

    /**
     * Holds the image-row views and the document-row views together. A single holder can therefore
     * be rebound to either kind of entry by switching top_layout_with_image and
     * top_layout_with_doc.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout top_layout_with_image;
        private AppCompatImageView thumbnail,service_request_track_history_indicator_with_image_iv,servEnggIicIv;
        private AppCompatTextView sr_track_message_tv, sr_track_msg_date_time_tv,service_request_track_history_indicator_with_image_tv;
        private LinearLayout service_request_track_history_indicator_with_image_ll;

        private RelativeLayout top_layout_with_doc;
        private LinearLayout top_ll_with_doc;
        private AppCompatImageView thumbnail_doc,service_request_track_history_indicator_with_doc_iv;
        private View view_sep;
        private AppCompatTextView sr_track_message_with_doc_tv, sr_track_msg_date_time_with_doc_tv,service_request_track_history_indicator_with_doc_tv;
        private LinearLayout service_request_track_history_indicator_with_doc_ll;

        public MyViewHolder(View view) {
            super(view);
            top_layout_with_image = view.findViewById(R.id.top_layout_with_image);
            thumbnail = view.findViewById(R.id.thumbnail);
            sr_track_message_tv = (AppCompatTextView) view.findViewById(R.id.sr_track_message_tv);
            sr_track_msg_date_time_tv = (AppCompatTextView) view.findViewById(R.id.sr_track_msg_date_time_tv);
            service_request_track_history_indicator_with_image_ll = (LinearLayout) view.findViewById(R.id.service_request_track_history_indicator_with_image_ll);
            service_request_track_history_indicator_with_image_iv = (AppCompatImageView) view.findViewById(R.id.service_request_track_history_indicator_with_image_iv);
            service_request_track_history_indicator_with_image_tv = (AppCompatTextView) view.findViewById(R.id.service_request_track_history_indicator_with_image_tv);

            top_layout_with_doc = view.findViewById(R.id.top_layout_with_doc);
            top_ll_with_doc = view.findViewById(R.id.top_ll_with_doc);
            thumbnail_doc = view.findViewById(R.id.thumbnail_doc);
            view_sep = view.findViewById(R.id.view_sep);
            sr_track_message_with_doc_tv = (AppCompatTextView) view.findViewById(R.id.sr_track_message_with_doc_tv);
            sr_track_msg_date_time_with_doc_tv = (AppCompatTextView) view.findViewById(R.id.sr_track_msg_date_time_with_doc_tv);
            service_request_track_history_indicator_with_doc_ll = (LinearLayout) view.findViewById(R.id.service_request_track_history_indicator_with_doc_ll);
            service_request_track_history_indicator_with_doc_iv = (AppCompatImageView) view.findViewById(R.id.service_request_track_history_indicator_with_doc_iv);
            service_request_track_history_indicator_with_doc_tv = (AppCompatTextView) view.findViewById(R.id.service_request_track_history_indicator_with_doc_tv);
            servEnggIicIv = (AppCompatImageView) view.findViewById(R.id.serv_engg_pic_iv);
        }
    }


    /**
     * Copies the entries into a new ArrayList, so later changes to the caller's list do not reach
     * the adapter until updateList is called. A null or empty argument leaves an empty list, so
     * getItemCount returns 0.
     */
    public TrackStatusAdapter(BaseFragmentActivity mContext, List<ServiceRequestHistory> conversationList,String brandLogoURL) {
        if (conversationList != null && conversationList.size() > 0) {
            this.conversationList = new ArrayList<>();
            this.conversationList.addAll(conversationList);
        } else {
            this.conversationList = new ArrayList<>();
        }
        if (brandLogoURL != null) {
            this.brandLogo = brandLogoURL;
        }
        this.mContext = mContext;
        this.mCollapsedStatus = new SparseBooleanArray();
    }

    @Override
    public int getItemViewType(int position) {
        // If there is no application instance or no user id, the id stays "". In that case every
        // entry with a non-null creator is compared against the empty string.
        String userId = "";
        if (Application.getInstance() != null && Application.getInstance().getUserProfileUserIdOrGuid() != null) {
            userId = Application.getInstance().getUserProfileUserIdOrGuid();
        }
        // An entry with no creator, or an empty list, falls back to the other-party layout. The
        // row is never drawn as the user's own.
        if (this.conversationList != null && this.conversationList.size() > 0) {
          if (this.conversationList.get(position).getCreatedBy() != null){
              return (this.conversationList.get(position).getCreatedBy().equals(userId))
                      ? viewTypeOwnEntry
                      : viewTypeOtherEntry;
          }else{
              return  viewTypeOtherEntry;
          }

        } else {
            return viewTypeOtherEntry;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType returns only 1 or 2, so one of the cases always runs and the holder
        // returned below is not null.
        MyViewHolder myViewHolder = null;

        switch (viewType) {
            // Rows of the signed-in user use the customer row layout, and rows of others use the
            // consumer row layout.
            case viewTypeOwnEntry: {
                View view = inflater.inflate(R.layout.track_service_request_history_customer_row, parent, false);
                myViewHolder = new MyViewHolder(view);
                break;
            }
            case viewTypeOtherEntry: {
                View view = inflater.inflate(R.layout.track_service_request_history_consumer_row, parent, false);
                myViewHolder = new MyViewHolder(view);
                break;
            }
        }

        return myViewHolder;
    }

    /**
     * Repeats the creator test from getItemViewType, so the loaders' isCustomer flag always agrees
     * with the layout that was inflated for this position. Inside each side, the order of checks
     * is: engineer picture first, then a non-empty document location, then the attachment format.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final ServiceRequestHistory issue = conversationList.get(position);
        String userId = "";
        if (Application.getInstance() != null && Application.getInstance().getUserProfileUserIdOrGuid() != null) {
            userId = Application.getInstance().getUserProfileUserIdOrGuid();
        }
        if (issue.getCreatedBy() != null && issue.getCreatedBy().equals(userId)) {
            // A row carrying a service engineer picture is always drawn as a text row with that
            // picture, whatever attachment it also has.
            if (issue.getServiceEngineerPic()!=null && issue.getServiceEngineerPic().length()>0){
                loadWithoutAttachment(holder, issue, true);
            }else {
                String documentURL = issue.getDocumentLocation();
                if (documentURL != null && documentURL.length() > 0) {
                    // Attachments without a format are treated as images
                    if (issue.getAttachedDocumentFormat() == null) {
                        // This writes back into the shared model object, so the entry keeps the
                        // "jpg" format on every later bind and for any other code that holds it.
                        issue.setAttachedDocumentFormat("jpg");
                    }
                    // The image formats are tested before PDF, so a format string that contains
                    // both an image and a PDF marker is shown as an image. A format that matches
                    // neither is shown as a text row.
                    if (issue.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.JPG.getText()) ||
                            issue.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.JPEG.getText()) ||
                            issue.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.PNG.getText())) {
                        loadWithImageAttachment(holder, issue, true);
                    } else if (issue.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {
                        loadWithDocAttachment(holder, issue, true);
                    } else {
                        loadWithoutAttachment(holder, issue, true);
                    }
                } else {
                    loadWithoutAttachment(holder, issue, true);
                }
            }

        } else {
            // This mirrors the branch above for entries made by someone else. The same picture,
            // location and format rules apply, with isCustomer set to false.
            if (issue.getServiceEngineerPic()!=null && issue.getServiceEngineerPic().length()>0){
                loadWithoutAttachment(holder, issue, false);
            }else {
                String documentURL = issue.getDocumentLocation();
                if (documentURL != null && documentURL.length() > 0) {
                    if (issue.getAttachedDocumentFormat() == null) {
                        issue.setAttachedDocumentFormat("jpg");
                    }
                    if (issue.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.JPG.getText()) ||
                            issue.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.JPEG.getText()) ||
                            issue.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.PNG.getText())) {
                        loadWithImageAttachment(holder, issue, false);
                    } else if (issue.getAttachedDocumentFormat().toLowerCase().contains(DocumentSupportTypeEnum.PDF.getText())) {
                        loadWithDocAttachment(holder, issue, false);
                    } else {
                        loadWithoutAttachment(holder, issue, false);
                    }
                } else {
                    loadWithoutAttachment(holder, issue, false);
                }
            }
        }
    }

    /**
     * Draws a text-only row inside the document sub-layout. It hides the attachment container and
     * separator, then fills in the message, the optional engineer picture, the date and the sender
     * indicator.
     */
    private void loadWithoutAttachment(MyViewHolder holder, ServiceRequestHistory issue, boolean isCustomer) {

        holder.top_layout_with_doc.setVisibility(View.VISIBLE);
        holder.top_layout_with_image.setVisibility(View.GONE);

        // These are hidden explicitly because a holder last used by loadWithDocAttachment would
        // still show its attachment container and separator.
        holder.top_ll_with_doc.setVisibility(View.GONE);
        holder.view_sep.setVisibility(View.GONE);

        holder.sr_track_message_with_doc_tv.setText(issue.getMessage());
        // The picture is hidden first and shown again only when a URL is present. A reused holder
        // therefore never shows the previous entry's engineer.
        holder.servEnggIicIv.setVisibility(View.GONE);
        if (issue.getServiceEngineerPic()!=null && issue.getServiceEngineerPic().length()>0){
            holder.servEnggIicIv.setVisibility(View.VISIBLE);
            // The picture URL is wrapped by RestCall.getUrlWithHeaders before loading. usericon is
            // the placeholder while loading and the fallback when the model is null, and
            // circleCrop makes it round.
            Glide.with(mContext)
                    .load(RestCall.getUrlWithHeaders(issue.getServiceEngineerPic()))
                    .apply(RequestOptions.noTransformation()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .circleCrop().fallback(R.mipmap.usericon)
                            .placeholder(R.mipmap.usericon))
                    .into(holder.servEnggIicIv);
        }
        // The date is cleared before formatting, so a null date or an empty conversion result
        // leaves the field blank rather than showing a recycled value.
        holder.sr_track_msg_date_time_with_doc_tv.setText("");
        if (issue != null && issue.getCreatedDate() != null) {
            // The pattern gives an abbreviated weekday, the day number, a short month name, two
            // spaces, the literal word at, then a 12-hour time with an AM/PM marker.
            String date = DateUtil.convertDateToDateStr(issue.getCreatedDate(), "EEE, d MMM  'at' hh:mm a");
            if (date != null && date.length() > 0) {
                holder.sr_track_msg_date_time_with_doc_tv.setText(date);
            }
        }
        // For the user's own entries, the indicator uses the brand logo if one was given.
        // Otherwise it uses the first character of the business name, and if neither exists the
        // indicator is hidden.
        if (isCustomer) {
            if (brandLogo != null) {
                holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.VISIBLE);
                holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
                RequestOptions options;
                // DiskCacheStrategy.ALL keeps both the source and the transformed logo on disk,
                // and skipMemoryCache(false) keeps it in memory too. The same logo is reused on
                // every own row.
                options = RequestOptions.noTransformation()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .circleCrop()
                        .placeholder(R.drawable.ic_dorbevio_logo_icon);
                Glide.with(mContext).load(brandLogo).apply(options).into(holder.service_request_track_history_indicator_with_doc_iv);
            } else if (Application.getInstance().getBusinessName() != null) {
                // With no logo, the image container is hidden and the text indicator is shown in
                // its place.
                holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
                holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.VISIBLE);
                String text = Application.getInstance().getBusinessName();
                if (text != null && text.length() > 0) {
                    // Both branches of this ternary give the first character. For example, "Acme"
                    // gives "A". Unlike the creator-name initial below, the business initial is
                    // not uppercased.
                    text = (text.length() == 1 ? text : text.substring(0, 1));
                    holder.service_request_track_history_indicator_with_doc_tv.setText(text);
                }
            } else {
                holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
                holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
            }
        } else if (issue.getCreatedByImage() != null && issue.getCreatedByImage().length() > 0) {
            // The creator's picture is drawn only when URLFileInfo reports that the URL exists.
            // Otherwise the code falls back to the creator's initial.
            boolean imageExisting = URLFileInfo.doesFileExistsAtURL(issue.getCreatedByImage());
            if (imageExisting) {
                holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.VISIBLE);
                holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
                RequestOptions options;
                // The signature is the current time in milliseconds, so each bind gets a new cache
                // key and the picture is fetched again rather than served from cache. This call
                // passes the plain URL string, not RestCall.getUrlWithHeaders.
                options = RequestOptions.noTransformation()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .skipMemoryCache(false)
                        .circleCrop()
                        .placeholder(R.drawable.ic_dorbevio_logo_icon);
                Glide.with(mContext).load(issue.getCreatedByImage()).apply(options).into(holder.service_request_track_history_indicator_with_doc_iv);
            } else {
                // The creator's name is the fallback when the picture URL does not exist. For
                // example, "delta" becomes "D", and an empty name hides both indicator views.
                if (issue.getCreatedByName() != null && issue.getCreatedByName().length() > 0) {
                    holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
                    holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.VISIBLE);
                    String text = issue.getCreatedByName();
                    text = (text.length() == 1 ? text : text.substring(0, 1)).toUpperCase();
                    holder.service_request_track_history_indicator_with_doc_tv.setText(text);
                } else {
                    holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
                    holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
                }
            }
        } else if (issue.getCreatedByName() != null && issue.getCreatedByName().length() > 0) {
            // This branch is reached when the creator has no picture URL at all. It goes straight
            // to the uppercased first letter of the creator's name.
            holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
            holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.VISIBLE);
            String text = issue.getCreatedByName();
            text = (text.length() == 1 ? text : text.substring(0, 1)).toUpperCase();
            holder.service_request_track_history_indicator_with_doc_tv.setText(text);
        } else {
            // With no picture and no name, both indicator views are hidden, so the row carries no
            // sender mark.
            holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
            holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a PDF entry in the document sub-layout with the attachment container and separator
     * visible. Message, date and indicator follow the same rules as loadWithoutAttachment.
     */
    private void loadWithDocAttachment(MyViewHolder holder, ServiceRequestHistory issue, boolean isCustomer) {

        holder.top_layout_with_doc.setVisibility(View.VISIBLE);
        holder.top_layout_with_image.setVisibility(View.GONE);

        holder.top_ll_with_doc.setVisibility(View.VISIBLE);
        holder.view_sep.setVisibility(View.VISIBLE);
        // The engineer picture is hidden here because only text-only rows show it, and the holder
        // may have come from one.
        holder.servEnggIicIv.setVisibility(View.GONE);
        // Passes the context, the attachment container and the entry to
        // TrackStatusHistoryAttachmentFullView. The new instance is not kept by the adapter.
        new TrackStatusHistoryAttachmentFullView(mContext, holder.top_ll_with_doc, issue);

        // The message is set even when null or empty, and the text view stays visible. The image
        // variant hides the view in that case.
        holder.sr_track_message_with_doc_tv.setText(issue.getMessage());

        holder.sr_track_msg_date_time_with_doc_tv.setText("");
        if (issue != null && issue.getCreatedDate() != null) {
            String date = DateUtil.convertDateToDateStr(issue.getCreatedDate(), "EEE, d MMM  'at' hh:mm a");
            if (date != null && date.length() > 0) {
                holder.sr_track_msg_date_time_with_doc_tv.setText(date);
            }
        }
        // The own-entry indicator logic is the same as in loadWithoutAttachment: brand logo, then
        // business initial, then nothing.
        if (isCustomer) {
            if (brandLogo != null) {
                holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.VISIBLE);
                holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
                RequestOptions options;
                options = RequestOptions.noTransformation()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .circleCrop()
                        .placeholder(R.drawable.ic_dorbevio_logo_icon);
                Glide.with(mContext).load(brandLogo).apply(options).into(holder.service_request_track_history_indicator_with_doc_iv);
            } else if (Application.getInstance().getBusinessName() != null) {
                holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
                holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.VISIBLE);
                String text = Application.getInstance().getBusinessName();
                if (text != null && text.length() > 0) {
                    text = (text.length() == 1 ? text : text.substring(0, 1));
                    holder.service_request_track_history_indicator_with_doc_tv.setText(text);
                }
            } else {
                holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
                holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
            }
        } else if (issue.getCreatedByImage() != null && issue.getCreatedByImage().length() > 0) {
            boolean imageExisting = URLFileInfo.doesFileExistsAtURL(issue.getCreatedByImage());
            if (imageExisting) {
                holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.VISIBLE);
                holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
                RequestOptions options;
                options = RequestOptions.noTransformation()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .skipMemoryCache(false)
                        .circleCrop()
                        .placeholder(R.drawable.ic_dorbevio_logo_icon);
                // Unlike the text-only row, this creator picture goes through
                // RestCall.getUrlWithHeaders. It still uses a time-based signature, so it is
                // reloaded on each bind.
                Glide.with(mContext).load(RestCall.getUrlWithHeaders(issue.getCreatedByImage())).apply(options).into(holder.service_request_track_history_indicator_with_doc_iv);
            } else {
                if (issue.getCreatedByName() != null && issue.getCreatedByName().length() > 0) {
                    holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
                    holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.VISIBLE);
                    String text = issue.getCreatedByName();
                    text = (text.length() == 1 ? text : text.substring(0, 1)).toUpperCase();
                    holder.service_request_track_history_indicator_with_doc_tv.setText(text);
                } else {
                    holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
                    holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
                }
            }
        } else if (issue.getCreatedByName() != null && issue.getCreatedByName().length() > 0) {
            holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
            holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.VISIBLE);
            String text = issue.getCreatedByName();
            text = (text.length() == 1 ? text : text.substring(0, 1)).toUpperCase();
            holder.service_request_track_history_indicator_with_doc_tv.setText(text);
        } else {
            holder.service_request_track_history_indicator_with_doc_ll.setVisibility(View.GONE);
            holder.service_request_track_history_indicator_with_doc_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Draws an image entry in the image sub-layout. The attachment thumbnail is loaded later on
     * the main message queue, while the message, date and indicator are set at once.
     */
    private void loadWithImageAttachment(final MyViewHolder holder, final ServiceRequestHistory issue, boolean isCustomer) {

        holder.top_layout_with_doc.setVisibility(View.GONE);
        holder.top_layout_with_image.setVisibility(View.VISIBLE);
        // Hidden for the same reason as in loadWithDocAttachment: a recycled text-only row could
        // still show an engineer picture.
        holder.servEnggIicIv.setVisibility(View.GONE);

        final String attachmentPath = issue.getDocumentLocation();
        if (attachmentPath != null && attachmentPath.length() > 0) {
            // The no-argument Handler posts to the calling thread's looper, which is the main
            // thread during binding. The Glide load and full-view setup therefore run after
            // onBindViewHolder returns, against whatever holder state exists at that time.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    GlideUrl url = RestCall.getUrlWithHeaders(attachmentPath);
                    // asBitmap loads the attachment as a bitmap. thumbnail(0.1f) shows a version
                    // at ten percent of the size first, and the time-based signature forces a
                    // fresh fetch on every bind.
                    Glide.with(mContext)
                            .asBitmap()
                            .load(url)
                            .apply(RequestOptions.noTransformation()
                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).skipMemoryCache(false))
                            .thumbnail(0.1f)
                            .into(holder.thumbnail);
                    // Built after the Glide load is started, with the thumbnail view and the
                    // entry. The instance is not kept by the adapter.
                    new TrackStatusHistoryAttachmentFullView(mContext, holder.thumbnail, issue);
                }
            });
        }

        // An empty or null message hides the text view, so an image-only entry shows just the
        // picture, date and indicator.
        if (issue.getMessage() != null && issue.getMessage().length() > 0) {
            holder.sr_track_message_tv.setText(issue.getMessage());
            holder.sr_track_message_tv.setVisibility(View.VISIBLE);
        } else {
            holder.sr_track_message_tv.setVisibility(View.GONE);
        }

        holder.sr_track_msg_date_time_tv.setText("");
        if (issue != null && issue.getCreatedDate() != null) {
            String date = DateUtil.convertDateToDateStr(issue.getCreatedDate(), "EEE, d MMM  'at' hh:mm a");
            if (date != null && date.length() > 0) {
                holder.sr_track_msg_date_time_tv.setText(date);
            }
        }
        // The indicator rules match the other loaders, but they target the image sub-layout's
        // indicator views instead of the document ones.
        if (isCustomer) {
            if (brandLogo != null) {
                holder.service_request_track_history_indicator_with_image_ll.setVisibility(View.VISIBLE);
                holder.service_request_track_history_indicator_with_image_tv.setVisibility(View.GONE);
                RequestOptions options;
                options = RequestOptions.noTransformation()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .circleCrop()
                        .placeholder(R.drawable.ic_dorbevio_logo_icon);
                Glide.with(mContext).load(brandLogo).apply(options).into(holder.service_request_track_history_indicator_with_image_iv);
            } else if (Application.getInstance().getBusinessName() != null) {
                holder.service_request_track_history_indicator_with_image_ll.setVisibility(View.GONE);
                holder.service_request_track_history_indicator_with_image_tv.setVisibility(View.VISIBLE);
                String text = Application.getInstance().getBusinessName();
                if (text != null && text.length() > 0) {
                    text = (text.length() == 1 ? text : text.substring(0, 1));
                    holder.service_request_track_history_indicator_with_image_tv.setText(text);
                }
            } else {
                holder.service_request_track_history_indicator_with_image_ll.setVisibility(View.GONE);
                holder.service_request_track_history_indicator_with_image_tv.setVisibility(View.GONE);
            }
        } else if (issue.getCreatedByImage() != null && issue.getCreatedByImage().length() > 0) {
            boolean imageExisting = URLFileInfo.doesFileExistsAtURL(issue.getCreatedByImage());
            if (imageExisting) {
                holder.service_request_track_history_indicator_with_image_ll.setVisibility(View.VISIBLE);
                holder.service_request_track_history_indicator_with_image_tv.setVisibility(View.GONE);
                RequestOptions options;
                // Here the creator picture is cached on disk with DiskCacheStrategy.ALL and has no
                // time-based signature. It can therefore be served from cache, unlike in the two
                // document-layout loaders.
                options = RequestOptions.noTransformation()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .circleCrop()
                        .placeholder(R.drawable.ic_dorbevio_logo_icon);
                Glide.with(mContext).load(RestCall.getUrlWithHeaders(issue.getCreatedByImage())).apply(options).into(holder.service_request_track_history_indicator_with_image_iv);
            } else {
                if (issue.getCreatedByName() != null && issue.getCreatedByName().length() > 0) {
                    holder.service_request_track_history_indicator_with_image_ll.setVisibility(View.GONE);
                    holder.service_request_track_history_indicator_with_image_tv.setVisibility(View.VISIBLE);
                    String text = issue.getCreatedByName();
                    // For example, a creator name of "x" stays "x" through the ternary and becomes
                    // "X" after toUpperCase.
                    text = (text.length() == 1 ? text : text.substring(0, 1)).toUpperCase();
                    holder.service_request_track_history_indicator_with_image_tv.setText(text);
                } else {
                    holder.service_request_track_history_indicator_with_image_ll.setVisibility(View.GONE);
                    holder.service_request_track_history_indicator_with_image_tv.setVisibility(View.GONE);
                }
            }
        } else if (issue.getCreatedByName() != null && issue.getCreatedByName().length() > 0) {
            holder.service_request_track_history_indicator_with_image_ll.setVisibility(View.GONE);
            holder.service_request_track_history_indicator_with_image_tv.setVisibility(View.VISIBLE);
            String text = issue.getCreatedByName();
            text = (text.length() == 1 ? text : text.substring(0, 1)).toUpperCase();
            holder.service_request_track_history_indicator_with_image_tv.setText(text);
        } else {
            holder.service_request_track_history_indicator_with_image_ll.setVisibility(View.GONE);
            holder.service_request_track_history_indicator_with_image_tv.setVisibility(View.GONE);
        }
    }

    /**
     * The null guard keeps the count at 0 even though every path in this class assigns a non-null
     * list.
     */
    @Override
    public int getItemCount() {
        return conversationList != null ? conversationList.size() : 0;
    }

    /**
     * Empties the list in place and sends one range-removal event, so RecyclerView can animate the
     * rows out instead of doing a full refresh. An empty list sends no event at all.
     */
    public void clearData() {
        if (this.conversationList != null && this.conversationList.size() > 0) {
            int size = this.conversationList.size();
            if (size > 0) {
                // Removing index 0 once for each original element empties the list. For example,
                // with size 3 the loop runs three times, leaving 0 elements, and then positions 0
                // to 2 are reported removed.
                for (int i = 0; i < size; i++) {
                    this.conversationList.remove(0);
                }
                notifyItemRangeRemoved(0, size);
            }
        }
    }

    /**
     * Replaces the contents with a new copy of the argument and redraws every row. The argument
     * must not be null, because addAll needs a collection to copy.
     */
    public void updateList(List<ServiceRequestHistory> conversationList) {
        this.conversationList = null;
        this.conversationList = new ArrayList<>();
        this.conversationList.addAll(conversationList);
        notifyDataSetChanged();
    }

    /**
     * Inserts a single entry at the top of the list, then redraws every row. A null list is
     * replaced with an empty one first.
     */
    public void updateList(ServiceRequestHistory customerConversation) {
        if (this.conversationList == null) {
            this.conversationList = new ArrayList<>();
        }
        // Index 0 puts the new entry first, ahead of all existing entries, and the full refresh
        // rebinds every position, which has shifted by one.
        this.conversationList.add(0, customerConversation);
        notifyDataSetChanged();
    }

}
