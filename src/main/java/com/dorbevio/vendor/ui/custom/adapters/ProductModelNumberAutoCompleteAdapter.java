/*
 * Supplies model-number suggestions to a filtering dropdown, each row showing the combined model
 * number and brand text. The Filter passes the text typed so far to findModelNumbers, and
 * publishResults swaps the returned list in as resultList, which getCount, getItem and getView
 * then read. Each query makes a new MasterDataAction to search the local master data.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.ModelNumberWithBrand;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class ProductModelNumberAutoCompleteAdapter extends BaseAdapter implements Filterable {

	private static final int MAX_RESULTS = 10;
	private Context mContext;
	private List<ModelNumberWithBrand> resultList = new ArrayList<ModelNumberWithBrand>();

	public ProductModelNumberAutoCompleteAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public ModelNumberWithBrand getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever resultList is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the row view handed back by the list when there is one, inflating
		// autocomplete_list_view_row only for new rows.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.autocomplete_list_view_row, parent, false);
		}
		String modelNumberWithBrand = getItem(position).getModelNumber_brandName();
		TypefaceTextView modelNumberWithBrandTv = (TypefaceTextView) convertView
				.findViewById(R.id.autocomplete_drop_down_item);
		modelNumberWithBrandTv.setText(modelNumberWithBrand);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint != null) {
					List<ModelNumberWithBrand> modelNumbers = findModelNumbers(constraint.toString());

					// Assign the data to the FilterResults
					filterResults.values = modelNumbers;
					filterResults.count = modelNumbers.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Only a non-empty result replaces resultList. With zero matches the previous list
				// stays in place and the adapter is marked invalidated instead.
				if (results != null && results.count > 0) {
					// The unchecked cast holds because performFiltering only ever stores the
					// List<ModelNumberWithBrand> from findModelNumbers in values.
					resultList = (List<ModelNumberWithBrand>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	/**
	 * Looks up the product model numbers matching the given text in the local master data.
	 */
	public List<ModelNumberWithBrand> findModelNumbers(String modelNumber) {
		// A fresh MasterDataAction is created for every query rather than kept in a field.
		MasterDataAction masterDataAction = new MasterDataAction();
		return masterDataAction.getProductModelNumbersFromDB(modelNumber);
	}

	/**
	 * for testing small data
	 */
	private List<String> addedForTesting(String modelNumber) {
		List<String> names = new ArrayList<>();
		names.add("KD-55XD9305");
		names.add("KD-55XD9405");
		names.add("KD-55XD9505");
		names.add("KD-55XD9605");
		names.add("KL-55XD9305");
		names.add("KL-55XD9405");
		names.add("KL-55XD9505");
		names.add("KL-55XD9605");

		List<String> modelNumberList = new ArrayList<>();
		for (String name: names
				) {
			if (name.contains(modelNumber))
				modelNumberList.add(name);
		}

		return modelNumberList;
	}

}
