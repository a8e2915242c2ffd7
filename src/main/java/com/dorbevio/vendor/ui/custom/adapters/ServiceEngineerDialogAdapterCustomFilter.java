/*
 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI thread.
 * The full source list stays here, while each publish replaces the adapter's shown list and
 * refreshes all rows. A null or empty query returns the source list object itself, so the adapter
 * then shows that same list.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.widget.Filter;

import com.dorbevio.vendor.model.newapis.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters users by a case-insensitive substring of their first name and pushes the result into the
 * adapter's shownUserModels.
 */
public class ServiceEngineerDialogAdapterCustomFilter extends Filter {

    private AssignServiceEngineerDialogAdapter mAssignServiceEngineerDialogAdapter;
    /**
     * Every query is matched against this full list rather than the currently shown list, so both
     * narrowing and widening a query work. It is never changed here.
     */
    private List<UserModel> filterList;

    public ServiceEngineerDialogAdapterCustomFilter(AssignServiceEngineerDialogAdapter assignServiceEngineerDialogAdapter, List<UserModel> filterList) {
        this.mAssignServiceEngineerDialogAdapter = assignServiceEngineerDialogAdapter;
        this.filterList = filterList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        //CHECK CONSTRAINT VALIDITY
        if (constraint != null && constraint.length() > 0) {
            //CHANGE TO LOWER
            constraint = constraint.toString().toLowerCase();
            //STORE OUR FILTERED USERS
            List<UserModel> filteredUsers = new ArrayList<>();

            for (int i = 0; i < filterList.size(); i++) {
                // The query is lowercased once above and again inside isEligibleForQuery, so the
                // match ignores case.
                if (isEligibleForQuery(filterList.get(i), constraint.toString())) {
                    //ADD USER TO FILTERED USERS
                    filteredUsers.add(filterList.get(i));
                }
            }
            results.count = filteredUsers.size();
            results.values = filteredUsers;
        } else {
            results.count = filterList.size();
            results.values = filterList;
        }
        return results;
    }

    /**
     * A null user, null first name or empty first name never matches a non-empty query. Example:
     * query "an" matches a first name "Anand" because "anand" contains "an".
     */
    private boolean isEligibleForQuery(final UserModel userModel, final String searchQuery) {
        return (userModel != null && userModel.getFirstName() != null)
                && userModel.getFirstName().length() > 0 && userModel.getFirstName()
                .toLowerCase().contains(searchQuery.toLowerCase());
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The cast holds because both branches of performFiltering store a List<UserModel> in
        // values.
        mAssignServiceEngineerDialogAdapter.shownUserModels = (List<UserModel>) results.values;
        mAssignServiceEngineerDialogAdapter.notifyDataSetChanged();
    }
}
