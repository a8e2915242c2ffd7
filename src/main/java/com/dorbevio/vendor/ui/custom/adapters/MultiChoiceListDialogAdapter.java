package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.MultiChoiceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for a checkable list dialog. Besides the items, it keeps `values`, a comma-joined string
 * of selected names, and passes it to the listener on every row click.
 */
public class MultiChoiceListDialogAdapter extends RecyclerView.Adapter<MultiChoiceListDialogAdapter.ViewHolder> {



	private List<MultiChoiceItem> mData;
	private LayoutInflater mInflater;
	private ItemClickListener mClickListener;
	private Context mContext;
	// data is passed into the constructor
	public MultiChoiceListDialogAdapter(Context context, List<MultiChoiceItem> data,ItemClickListener clickListener) {
		this.mInflater = LayoutInflater.from(context);
		this.mClickListener = clickListener;
		this.mData = data;
		this.mContext = context;
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.multi_choice_list_dialog_row, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	// binds the data to the TextView in each row
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		MultiChoiceItem item = mData.get(position);

		holder.nameTv.setText(item.getName()) ;
		if (item.isSelected() == true) {
			holder.tickView.setChecked(true);
			// Binding a selected row adds its name. The string therefore reflects selected items
			// once their rows have been bound. `addToCSVString` skips names already present, so
			// rebinding adds nothing twice.
			values = addToCSVString(values, item.getName() );
		} else {
			holder.tickView.setChecked(false);
		}
		// The checkbox takes no clicks of its own. Only the row layout toggles selection, so every
		// change goes through the listener below.
		holder.tickView.setOnClickListener(null);
		holder.tickView.setClickable(false);

		final int pos = position;
		final MultiChoiceItem multiChoiceItem = item;
		holder.mainLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (multiChoiceItem.isSelected() == true) {
					multiChoiceItem.setSelected(false);
					mData.get(pos).setSelected(false);
					values = deleteStringFromCSVString (values , multiChoiceItem.getName());
				} else {
					values = addToCSVString(values, multiChoiceItem.getName());
					multiChoiceItem.setSelected(true);
					mData.get(pos).setSelected(true);
					values = addToCSVString(values, multiChoiceItem.getName());
				}
				// Rebinding the row reapplies the checked state from the item's selected flag.
				notifyItemChanged(pos , multiChoiceItem);

				if (mClickListener != null)
					mClickListener.onItemClick(view, pos, multiChoiceItem, values);
			}
		});

	}

	// total number of rows
	@Override
	public int getItemCount() {
		return mData.size();
	}

	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder  {
		RelativeLayout mainLay ;
		AppCompatTextView nameTv;
		AppCompatCheckBox tickView;

		ViewHolder(View itemView) {
			super(itemView);
			// Colors pair with states by index: the first applies when unchecked, the second when
			// checked.
			int[][] states = new int[][]{
					new int[]{-android.R.attr.state_checked}, // unchecked
					new int[]{android.R.attr.state_checked},  // checked
			};

			// This reads the adapter's `mContext`, so `ViewHolder` has to stay an inner,
			// non-static class.
			int[] colors = new int[]{
					mContext.getResources().getColor(R.color.radio_button_not_selected),
					mContext.getResources().getColor(R.color.radio_button_selected)
			};

			ColorStateList tintList = new ColorStateList(states, colors);

			mainLay = itemView.findViewById(R.id.main_lay);
			nameTv = itemView.findViewById(R.id.name_tv);
			tickView = itemView.findViewById(R.id.cb);
			tickView.setSupportButtonTintList(tintList);
		}


	}

	// convenience method for getting data at click position
	public MultiChoiceItem getItem(int id) {
		return mData.get(id);
	}

	// allows clicks events to be caught
	public void setClickListener(ItemClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}

	// receives row click events together with the current selection
	public interface ItemClickListener {
		void onItemClick(View view, int position, MultiChoiceItem item, String selectedNames);
	}

	String values = "";


	/**
	 * Appends `name`, preceded by ", " unless the string is empty. For example, "" then "A" gives
	 * "A", and "A" then "B" gives "A, B". The presence test compares whole entries, so a name
	 * contained in an existing entry is still added.
	 */
	private String addToCSVString(String values, String name) {
		String prefix;
		if (values.isEmpty())
			prefix = "";
		else
			prefix = ", ";

		String val = prefix + name;
		if (!Arrays.asList(values.split(", ")).contains(name)) {
			values = values + val;
		}

		return values ;
	}


	/**
	 * Removes the first entry equal to `name`, whether it is the first, a middle, the last or the
	 * only entry. For example, "A, B, C" without "B" gives "A, C".
	 */
	private String deleteStringFromCSVString(String values, String name) {
		String val = "";
		List<String> entries = new ArrayList<>(Arrays.asList(values.split(", ")));
		if (entries.remove(name)) {
			val = TextUtils.join(", ", entries);
		}
		return val;
	}
}
