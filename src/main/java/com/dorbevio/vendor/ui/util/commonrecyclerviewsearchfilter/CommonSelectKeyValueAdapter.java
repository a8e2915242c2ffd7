/*
 * Shows the given strings one per row in the platform's simple_list_item_1 layout and hands the
 * tapped string to the callback. It keeps two lists: allValues, fixed at construction, and
 * shownValues, which getItemCount and onBindViewHolder read. The Filter builds a new match list
 * from allValues, and publishResults swaps it into shownValues and redraws every row, so typing
 * never changes allValues and clearing the text brings back the whole list.
 */
package com.dorbevio.vendor.ui.util.commonrecyclerviewsearchfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row per value, for picking a value from a list that can be narrowed by typing. A tap
 * reports the row's value.
 */
public class CommonSelectKeyValueAdapter extends RecyclerView.Adapter<CommonSelectKeyValueAdapter.MyViewHolder> implements Filterable {

    public interface CommonKeyValueSelectedCallBack {
        void onCommonKeyValueSelected(String keyValue);
    }

    private final Context mContext;
    /**
     * Fixed-size list backed by the caller's array; every filter pass scans it from the start.
     */
    private final List<String> allValues;
    /**
     * Starts as the same list as allValues; publishResults replaces it rather than editing it.
     */
    private List<String> shownValues;
    private final CommonKeyValueSelectedCallBack mCallBack;

    public CommonSelectKeyValueAdapter(Context context, String[] values, CommonKeyValueSelectedCallBack callBack) {
        mContext = context;
        allValues = Arrays.asList(values);
        shownValues = allValues;
        mCallBack = callBack;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The value is captured at bind time, so a tap reports what this row showed even after a
        // later filter changes positions.
        final String value = shownValues.get(position);
        holder.valueTv.setText(value);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBack.onCommonKeyValueSelected(value);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownValues.size();
    }

    /**
     * Keeps the values that contain the typed text, ignoring case; empty text shows them all.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> matches = new ArrayList<>();
                // A null constraint becomes the empty string, which every value contains, so all
                // values match; "ab" matches "Cab" and "ABC" but not "a-b".
                String query = constraint == null ? "" : constraint.toString().toLowerCase();
                for (String value : allValues) {
                    if (value.toLowerCase().contains(query)) {
                        matches.add(value);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter runs performFiltering off the main thread and this method on
                // it, so the swap and redraw happen on the thread where the RecyclerView reads the
                // list.
                shownValues = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView valueTv;

        public MyViewHolder(View view) {
            super(view);
            valueTv = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
