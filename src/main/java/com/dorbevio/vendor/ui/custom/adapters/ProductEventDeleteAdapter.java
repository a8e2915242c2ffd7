/*
 * Shows an editable list of product schedule events, each row giving a duration and a message with
 * edit and delete icons. The adapter owns its list, which starts empty, and callers change it
 * through addEvent, editEvent and removeEvent, each ending with a full notifyDataSetChanged
 * redraw. Icon taps change no data here: they go to the ProductEventListener with the row's
 * position and event, so any change must come back through those public methods.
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

import java.util.ArrayList;
import java.util.List;

public class ProductEventDeleteAdapter extends RecyclerView.Adapter<ProductEventDeleteAdapter.MyViewHolder> {

	private List<ProductScheduleConfigModel> data;
	private LayoutInflater inflater;
	private ProductEventListener listener;
	private Context context;

	public ProductEventDeleteAdapter(Context ctx, ProductEventListener listener) {
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
		this.data = new ArrayList<>();
		this.listener = listener;
	}

	/**
	 * Removal matches the event by equals, not by index, so position only feeds the notifications.
	 * An event not in the list leaves the data unchanged but still causes a redraw.
	 */
	public void removeEvent(int position, ProductScheduleConfigModel event) {
		if (data.contains(event))
			data.remove(event);

		notifyItemRemoved(position);
		notifyItemChanged(data.size(), event);
		notifyDataSetChanged();
	}

	/**
	 * Events equal to one already present are skipped, so adding the same event twice keeps one
	 * copy. New events always go at the end.
	 */
	public void addEvent(ProductScheduleConfigModel event) {
		if (!data.contains(event))
			data.add(data.size(), event);

		notifyItemChanged(data.size(), event);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the event in place. Position must be from 0 to size minus one, or List.set throws
	 * IndexOutOfBoundsException.
	 */
	public void editEvent(int position, ProductScheduleConfigModel event) {
		data.set(position, event);
		notifyItemChanged(position, event);
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.prod_event_row, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		ProductScheduleConfigModel current = data.get(position);
		// Concatenating with an empty string turns the duration into text, and a null message into
		// the text null instead of passing null to setText.
		holder.durationInDaysTv.setText("" + current.getScheduleDuration());
		holder.eventMsgTv.setText("" + current.getMessage());

		// Both click handlers capture the position and event as they were when this row was bound,
		// and pass that pair to the listener.
		holder.deleteEventIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onEventDelete(position, current);
				}
			}
		});

		holder.editEventIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onEventEdit(position, current);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	/**
	 * Holds the four row views from prod_event_row, looked up once for each inflated row.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		AppCompatTextView durationInDaysTv, eventMsgTv;
		AppCompatImageView editEventIv, deleteEventIv;

		public MyViewHolder(View itemView) {
			super(itemView);

			durationInDaysTv = itemView.findViewById(R.id.durations_in_days_et);
			eventMsgTv = itemView.findViewById(R.id.event_message_et);
			editEventIv = itemView.findViewById(R.id.edit_iv);
			deleteEventIv = itemView.findViewById(R.id.delete_iv);
		}
	}

	public interface ProductEventListener {
		void onEventDelete(int position, ProductScheduleConfigModel event);

		void onEventEdit(int position, ProductScheduleConfigModel event);
	}

}
