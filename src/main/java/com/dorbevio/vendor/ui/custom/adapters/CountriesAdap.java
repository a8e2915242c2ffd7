/*
 * Keeps two lists: the full list of entries it was given, and the shown list that filtering
 * rebuilds and that binding and clicks read. The constructor fills the shown list at once and, if
 * a search field is given, refilters on every edit. The rows are built in code and given fixed
 * ids, so the view holder finds its texts in them. Display names come from Locale, so both the
 * names shown and the names matched follow the device's default language.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country list for picking a dial code. Each entry is "dialCode,ISO" (e.g. "91,IN"); a row shows
 * the country's flag (R.id.flag_tv), name (R.id.country_name_tv) and "+dialCode"
 * (R.id.country_mobile_code_tv). Typing in the search field narrows the list by name, ISO code or
 * dial code, and the no-result view shows when nothing is left. A tap hands the row, its position
 * and the entry split at the comma to the listener.
 */
public class CountriesAdap extends RecyclerView.Adapter<CountriesAdap.CountryViewHolder> {

    public interface CountryClickListener {
        void onCountryClick(View view, int position, String[] countryDetails);
    }

    /**
     * Caches the three texts of a row and sends taps on the row to the adapter's listener.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView flagTv, countryNameTv, countryMobileCodeTv;

        CountryViewHolder(LinearLayout row) {
            super(row);
            flagTv = (AppCompatTextView) row.findViewById(R.id.flag_tv);
            countryNameTv = (AppCompatTextView) row.findViewById(R.id.country_name_tv);
            countryMobileCodeTv = (AppCompatTextView) row.findViewById(R.id.country_mobile_code_tv);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not at bind time, because a refilter can
                    // move the row. NO_POSITION means the row has no current adapter position, and
                    // such a tap is dropped.
                    int position = getBindingAdapterPosition();
                    if (mCountryClickListener != null && position != RecyclerView.NO_POSITION) {
                        // The entry is split without trimming, so "91,IN" gives {"91", "IN"} and
                        // any spaces around the comma reach the listener unchanged.
                        mCountryClickListener.onCountryClick(v, position, shownCountries.get(position).split(","));
                    }
                }
            });
        }
    }

    private final Activity mActivity;
    private final List<String> allCountries;
    /**
     * Always a subset of allCountries in the same order. Positions given to the listener index
     * this list, not the full one.
     */
    private final List<String> shownCountries = new ArrayList<>();
    private final TextView noResultTv;
    private CountryClickListener mCountryClickListener;

    public CountriesAdap(Activity activity, List<String> countryCodesList, EditText searchEt, TextView noResultTv, DialogPlus dialog) {
        mActivity = activity;
        allCountries = countryCodesList;
        this.noResultTv = noResultTv;
        // Runs before any text is typed, so every entry shows at first and the no-result view is
        // hidden unless the list is empty.
        filter("");
        if (searchEt != null) {
            searchEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    filter(s.toString());
                }
            });
        }
    }

    public void setOnItemClickListener(CountryClickListener countryClickListener) {
        mCountryClickListener = countryClickListener;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 12dp converted to pixels for the current screen density. It serves as the padding around
        // the row and as the start padding of the name and the code.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(mActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(newText(R.id.flag_tv, 0), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the name take the space the flag and the code leave, which
        // pushes the dial code to the row's end.
        row.addView(newText(R.id.country_name_tv, padding), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(newText(R.id.country_mobile_code_tv, padding), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CountryViewHolder(row);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        String[] country = shownCountries.get(position).split(",");
        // An entry with no comma has no ISO part, so it gets no flag.
        String iso = country.length > 1 ? country[1].trim() : "";
        holder.flagTv.setText(flagOf(iso));
        holder.countryNameTv.setText(new Locale("", iso).getDisplayCountry());
        holder.countryMobileCodeTv.setText("+" + country[0].trim());
    }

    @Override
    public int getItemCount() {
        return shownCountries.size();
    }

    private void filter(String query) {
        // Trimmed and lower-cased, so " IN " and "in" match the same entries.
        String wanted = query.trim().toLowerCase(Locale.getDefault());
        shownCountries.clear();
        for (String country : allCountries) {
            String[] parts = country.split(",");
            String iso = parts.length > 1 ? parts[1].trim() : "";
            // Each entry is matched against "name iso +code" in lower case, e.g. "india in +91"
            // for "91,IN" with an English default locale. "+91", "91" and "ind" all match it. A
            // short query such as "in" also matches any other name that contains those letters.
            String searchable = (new Locale("", iso).getDisplayCountry() + " " + iso + " +" + parts[0].trim()).toLowerCase(Locale.getDefault());
            if (wanted.isEmpty() || searchable.contains(wanted)) {
                shownCountries.add(country);
            }
        }
        if (noResultTv != null) {
            noResultTv.setVisibility(shownCountries.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // The whole list is redrawn, since any number of rows can come or go with one keystroke.
        notifyDataSetChanged();
    }

    private AppCompatTextView newText(int id, int startPadding) {
        AppCompatTextView textView = new AppCompatTextView(mActivity);
        textView.setId(id);
        textView.setPadding(startPadding, 0, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

    /**
     * The flag emoji of a two-letter ISO code, made of its regional indicator letters.
     */
    private static String flagOf(String iso) {
        // Codes of any other length give no flag and an empty text.
        if (iso.length() != 2) {
            return "";
        }
        String code = iso.toUpperCase(Locale.ROOT);
        // Each letter is offset from the regional indicator for A. For "in", which is upper-cased
        // to "IN", 'I' adds 8 and 'N' adds 13, and the two code points together form one flag.
        return new String(Character.toChars(0x1F1E6 + code.charAt(0) - 'A'))
                + new String(Character.toChars(0x1F1E6 + code.charAt(1) - 'A'));
    }
}
