/*
 * Shows product schedule events read-only, using the same prod_event_row layout as the editable
 * list but with its edit and delete icons hidden. The caller's list is shown as given. The adapter
 * never changes that list and handles no clicks, so after changing the list the caller has to
 * notify the adapter.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.ProductScheduleConfigModel;

import java.util.List;

public class ProductEventViewAdapter extends RecyclerView.Adapter<ProductEventViewAdapter.MyViewHolder> {

    private List<ProductScheduleConfigModel> data;
    private LayoutInflater inflater;
    private Context context;

    public ProductEventViewAdapter(Context ctx, List<ProductScheduleConfigModel> data) {
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.prod_event_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Empty-string concatenation renders the duration as text and a null message as the text
        // null.
        ProductScheduleConfigModel current = data.get(position);
        holder.durationInDaysTv.setText("" + current.getScheduleDuration());
        holder.eventMsgTv.setText("" + current.getMessage());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView durationInDaysTv, eventMsgTv;
        AppCompatImageView editEventIv, deleteEventIv;

        public MyViewHolder(View itemView) {
            super(itemView);

            durationInDaysTv = itemView.findViewById(R.id.durations_in_days_et);
            eventMsgTv = itemView.findViewById(R.id.event_message_et);
            editEventIv = itemView.findViewById(R.id.edit_iv);
            // GONE rather than INVISIBLE, so the hidden icons take no room in the row and leave it
            // with just the two texts.
            editEventIv.setVisibility(View.GONE);
            deleteEventIv = itemView.findViewById(R.id.delete_iv);
            deleteEventIv.setVisibility(View.GONE);
        }
    }
}
