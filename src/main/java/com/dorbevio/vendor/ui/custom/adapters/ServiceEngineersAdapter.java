/*
 * Lists service engineers with a tick on the selected one. Each user's first name is split into a
 * name and a mobile number, and a circular profile picture is loaded with Glide. Selection lives
 * in each UserModel's selected flag and in selectedPosition and lastSelectedPosition; binding a
 * selected row makes it selectedPosition again. A tap moves the selection to that row and clears
 * the previous one, or on the selected row clears it, then reports the user or null to the
 * ItemClickListener.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.networking.RestCall;

import java.util.List;

public class ServiceEngineersAdapter extends RecyclerView.Adapter<ServiceEngineersAdapter.ViewHolder> {

    private List<UserModel> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * The previous selection that must be unflagged on the next change; -1 when there is none.
     */
    private int lastSelectedPosition = -1;
    private int selectedPosition = -1; // no selection by default
    private Context mContext;

    /**
     * Instantiates a new Service engineers adapter.
     *
     * @param context          the context
     * @param mUserModels     the model
     * @param clickListener the click listener
     */
    public ServiceEngineersAdapter(Context context, List<UserModel> mUserModels, ItemClickListener clickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mClickListener = clickListener;
        this.mData = mUserModels;
        this.mContext = context;
    }

    /**
     * Example: with index 2 selected, setSelectionPosition(4) sets lastSelectedPosition to 2 and
     * selectedPosition to 4. With no selection, lastSelectedPosition keeps its old value.
     */
    public void setSelectionPosition(int selectedPosition) {
        if (this.selectedPosition > -1) {
            lastSelectedPosition = this.selectedPosition;
        }
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.serv_eng_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final UserModel servEng = mData.get(position);

        String name = "";
        String mobile = "";

        // first name holds "name(mobile)"
        String fullName = " ";
        // Example: "abc(123)" gives name "abc" and mobile "123". Without "(", name and mobile stay
        // empty, and the row shows only the ISD prefix.
        if (servEng.getFirstName().contains("(")) {
            fullName = servEng.getFirstName();
            int startIndex = fullName.indexOf("(");
            // Everything after the first "(" is taken as the mobile number, with every ")"
            // removed.
            mobile = fullName.substring(startIndex + 1);
            if (mobile.contains(")")) {
                mobile = mobile.replace(")", "");
            }
            name = fullName.substring(0, startIndex);
        }

        holder.nameTv.setText(name);

        String isdCode = Application.getInstance().getIsdCode();

        // The mobile number is shown as "+", the app-wide ISD code, a space, then the number.
        holder.mobileTv.setText("+" + isdCode + " " + mobile);

        // Loads only when a non-empty document path exists. The URL comes from
        // RestCall.getUrlWithHeaders, and the user icon is both placeholder and fallback.
        if (servEng.getUserProfileImage() != null && servEng.getUserProfileImage().getDocumentPath() != null && servEng.getUserProfileImage().getDocumentPath().length() > 0) {
            Glide.with(mContext)
                    .load(RestCall.getUrlWithHeaders(servEng.getUserProfileImage().getDocumentPath()))
                    .apply(RequestOptions.noTransformation()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontTransform()
                            .circleCrop()
                            .fallback(R.mipmap.usericon)
                            .placeholder(R.mipmap.usericon))
                    .into(holder.servEnggPicIv);
        } else {
            // Clearing the view cancels any Glide load started for a recycled row, so it cannot
            // overwrite the default icon set next.
            Glide.with(mContext).clear(holder.servEnggPicIv);
            holder.servEnggPicIv.setImageResource(R.mipmap.usericon);
        }

        if (servEng.isSelected()) {
            holder.tickView.setVisibility(View.VISIBLE);
            // A row bound as selected becomes the current selection and the previous one is
            // forgotten, so after a rebind the model flags decide the selection.
            selectedPosition = position;
            lastSelectedPosition = -1;
        } else {
            holder.tickView.setVisibility(View.GONE);
        }

        holder.mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An unselected row takes the selection: the previous index is unflagged and
                // rebound, and this row is ticked, flagged and rebound with servEng as the
                // payload.
                if (!servEng.isSelected()) {
                    setSelectionPosition(position);
                    if (lastSelectedPosition != -1) {
                        mData.get(lastSelectedPosition).setSelected(false);
                        notifyItemChanged(lastSelectedPosition, servEng);
                    }
                    if (selectedPosition == position) {
                        holder.tickView.setVisibility(View.VISIBLE);
                        mData.get(position).setSelected(true);
                        notifyItemChanged(position, servEng);
                    } else {
                        holder.tickView.setVisibility(View.GONE);
                        mData.get(position).setSelected(false);
                        notifyItemChanged(position, servEng);
                    }
                    if (mClickListener != null) mClickListener.onItemClick(view, position, servEng);
                } else {
                    // Tapping the selected row clears the selection entirely, and the listener
                    // gets null as the user so the host knows nothing is chosen.
                    lastSelectedPosition = -1;
                    selectedPosition = -1;
                    holder.tickView.setVisibility(View.GONE);
                    mData.get(position).setSelected(false);
                    notifyItemChanged(position, servEng);
                    if (mClickListener != null) mClickListener.onItemClick(view, position, null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // mData must be non-null; unlike the other adapters there is no null check here.
        return mData.size();
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * the rel layout
         */
        RelativeLayout mainLay;

        /**
         * The Name tv.
         */
        AppCompatTextView nameTv;
        /**
         * The Mobile tv.
         */
        AppCompatTextView mobileTv;
        /**
         * The Tick view.
         */
        AppCompatImageView tickView;
        /**
         * The Serv engg pic iv.
         */
        AppCompatImageView servEnggPicIv;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        ViewHolder(View itemView) {
            super(itemView);
            this.mainLay = (RelativeLayout) itemView.findViewById(R.id.main_lay);
            this.nameTv = (AppCompatTextView) itemView.findViewById(R.id.name_tv);
            this.mobileTv = (AppCompatTextView) itemView.findViewById(R.id.mobile_tv);
            this.tickView = (AppCompatImageView) itemView.findViewById(R.id.tick_mark_iv);
            this.servEnggPicIv = (AppCompatImageView) itemView.findViewById(R.id.serv_engg_pic_iv);
        }
    }

    /**
     * Gets item.
     *
     * @param id the position
     * @return the item
     */
    // convenience method for getting data at click position
    public UserModel getItem(int id) {
        // There is no bounds check, so id must be a valid index into mData.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * The interface Item click listener.
     */
    public interface ItemClickListener {
        /**
         * On item click.
         *
         * @param view     the view
         * @param position the position
         * @param userModel     the model
         */
        void onItemClick(View view, int position, UserModel userModel);
    }
}
