/*
 * Shows a list of Address results, each row giving the feature name and first address line, a
 * phone number and a distance from a current point. Taps and long presses on a row are passed to
 * an ItemClickListener together with the row's current adapter position and its Address. Whenever
 * a current point is set, every bind starts a MapsActivity.GetDistanceFromCurrentLocation run that
 * is handed that row's distance view.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.util.MapsActivity;

import java.util.List;

public class ServiceLocationsAdapter extends RecyclerView.Adapter<ServiceLocationsAdapter.MyViewHolder> {
    /**
     * The caller's list is kept and read directly, so it must not be null; getItemCount calls
     * size() on it.
     */
    private List<Address> locationList;
    private int selectedPosition = -1;
    private Context mContext;
    private ItemClickListener mItemClickListener;
    /**
     * Origin for the distance lookup; when it is null, binding starts no lookup at all.
     */
    private LatLng currentLatLng;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public LinearLayout lay1, lay2,lay3;
        public AppCompatTextView addressTv, distanceTv,phoneTv;
        public AppCompatImageView locationIv, distanceIv,phoneIv;
        /**
         * Looks up each row view once, so binding does not need to search the layout again.
         */
        public MyViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            lay1 = (LinearLayout)view.findViewById(R.id.lay1);
            lay2 = (LinearLayout)view.findViewById(R.id.lay2);
            lay3 = (LinearLayout)view.findViewById(R.id.lay3);
            addressTv = (AppCompatTextView) view.findViewById(R.id.address_tv);
            distanceTv = (AppCompatTextView) view.findViewById(R.id.distance_tv);
            phoneTv = (AppCompatTextView) view.findViewById(R.id.phone_tv);
            locationIv = (AppCompatImageView) view.findViewById(R.id.location_iv);
            distanceIv = (AppCompatImageView)view.findViewById(R.id.distance_iv);
            phoneIv = (AppCompatImageView)view.findViewById(R.id.phone_iv);

        }
    }
    public interface ItemClickListener {
        public void onItemClick(View view, int position,Address location);
        public void onItemLongClick(View view, int position,Address location);
    }

    public void setOnItemClickListener(final ServiceLocationsAdapter.ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * The listener may also be supplied or replaced later through setOnItemClickListener, and both
     * click handlers check it for null.
     */
    public ServiceLocationsAdapter(Context context, List<Address> locationList, ServiceLocationsAdapter.ItemClickListener itemClickListener,LatLng currentLatLng) {
        this.locationList = locationList;
        this.mContext = context;
        this.mItemClickListener = itemClickListener;
        this.currentLatLng = currentLatLng;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public ServiceLocationsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_location_row, parent, false);

        return new ServiceLocationsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ServiceLocationsAdapter.MyViewHolder holder, final int position) {
        // The feature name, when present, goes on a line of its own above the first address line,
        // e.g. "Clinic" and "12 Main St" give "Clinic\n12 Main St".
        final Address location = locationList.get(position);
        StringBuilder address = new StringBuilder();
        if(location.getFeatureName() !=null && location.getFeatureName().length()>0)
            address.append(location.getFeatureName()+"\n");

        address.append(location.getAddressLine(0));

        holder.addressTv.setText(address.toString());

        // An empty default clears any phone text left from a row bound earlier to the same holder.
        String contact = "";

        if(location.getPhone() != null && location.getPhone().length() > 0){
            contact = location.getPhone();
        }

        holder.phoneTv.setText(contact);

        // Listeners are set again on every bind so that each captures this row's Address; the
        // position is read at click time through getAdapterPosition so it reflects the row's
        // current place in the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, holder.getAdapterPosition(),location);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mItemClickListener != null){
                    mItemClickListener.onItemLongClick(view,holder.getAdapterPosition(),location);
                }
                // Returning true consumes the long press, so the ordinary click listener
                // does not also fire when the touch is released.
                return true;
            }
        });


        if(currentLatLng != null) {
            // Hands the lookup both coordinate pairs, the row position and the holder's distance
            // view, so the result is written to that view by the task rather than by this adapter.
            new MapsActivity.GetDistanceFromCurrentLocation(currentLatLng.latitude,currentLatLng.longitude,location.getLatitude(),location.getLongitude(),position,holder.distanceTv).execute();
        }
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }
}
