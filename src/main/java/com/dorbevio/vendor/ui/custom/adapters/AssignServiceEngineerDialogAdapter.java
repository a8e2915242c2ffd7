/*
 * Lists UserModel entries in a selection dialog, each row showing the first name and a round
 * profile picture, and calls ServiceEngineerSelectedCallBack when a row is tapped. Two lists are
 * kept. shownUserModels is the caller's list, and it is what rows render and getItemCount counts.
 * allUserModels is a separate copy of the starting entries, handed together with this adapter to a
 * filter that is built once and then reused.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.UserModel;
import com.dorbevio.vendor.networking.RestCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Service engineer selection dialog.
 */
public class AssignServiceEngineerDialogAdapter extends RecyclerView.Adapter<AssignServiceEngineerDialogAdapter.MyViewHolder>
        implements Filterable {
    private Context c;
    /**
     * The caller's list by reference; binding and counting read it.
     */
    public List<UserModel> shownUserModels;
    /**
     * A list of its own filled once in the constructor, so later changes to the caller's list do
     * not reach it.
     */
    public List<UserModel> allUserModels;
    private ServiceEngineerSelectedCallBack mServiceEngineerSelectedCallBack;
    private ServiceEngineerDialogAdapterCustomFilter customFilter;


    public interface ServiceEngineerSelectedCallBack {
        public void onServiceEngineerSelected(UserModel userModel);
    }


    public AssignServiceEngineerDialogAdapter(Context context, List<UserModel> userModels,
                                              ServiceEngineerSelectedCallBack serviceEngineerSelectedCallBack) {
        c = context;
        this.shownUserModels = userModels;
        if (allUserModels == null) {
            allUserModels = new ArrayList<>();
        }
        // A null userModels list makes addAll throw NullPointerException here.
        allUserModels.addAll(shownUserModels);
        this.mServiceEngineerSelectedCallBack = serviceEngineerSelectedCallBack;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.serv_engg_row, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {

        final UserModel serviceEngineerModel = shownUserModels.get(position);

        // The text is set even when there is no name, so a recycled row does not keep the previous
        // user's name.
        if ((serviceEngineerModel.getFirstName() != null) && serviceEngineerModel.getFirstName().length() > 0) {
            myViewHolder.serviceEngineerNameTv.setText(serviceEngineerModel.getFirstName());
        } else {
            myViewHolder.serviceEngineerNameTv.setText("");
        }

        myViewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceEngineerSelectedCallBack.onServiceEngineerSelected(serviceEngineerModel);
            }
        });

        if ((serviceEngineerModel.getUserProfileImage() != null)
                && (serviceEngineerModel.getUserProfileImage().getDocumentPath() != null)
                && (serviceEngineerModel.getUserProfileImage().getDocumentPath().length() > 0)) {
            // The current time as signature gives every bind a new cache key, so results cached
            // earlier are not reused. The usericon image shows while loading and when the model is
            // null.
            Glide.with(c)
                    .load(RestCall.getUrlWithHeaders(serviceEngineerModel.getUserProfileImage().getDocumentPath()))
                    .apply(RequestOptions.noTransformation().signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .skipMemoryCache(false).circleCrop()
                            .fallback(R.mipmap.usericon).placeholder(R.mipmap.usericon))
                    .into(myViewHolder.serviceEngineerPicIv);
        } else {
            // Clearing cancels any load still pending for a recycled view, so a late result cannot
            // replace the default icon.
            Glide.with(c).clear(myViewHolder.serviceEngineerPicIv);
            myViewHolder.serviceEngineerPicIv.setImageResource(R.mipmap.usericon);
        }
    }

    @Override
    public int getItemCount() {
        return shownUserModels.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created once, bound to allUserModels, and reused on every later call.
        if (customFilter == null) {
            customFilter = new ServiceEngineerDialogAdapterCustomFilter(this, allUserModels);
        }
        return customFilter;
    }


    /**
     * Holds the picture, the name and the tappable row container.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public AppCompatTextView serviceEngineerNameTv;
        public AppCompatImageView serviceEngineerPicIv;
        public RelativeLayout itemLay;


        public MyViewHolder(View view) {
            super(view);

            serviceEngineerPicIv = view.findViewById(R.id.serv_engg_pic_iv);
            serviceEngineerNameTv = view.findViewById(R.id.serv_engg_name_tv);
            itemLay = view.findViewById(R.id.item_lay);
        }

    }



}
