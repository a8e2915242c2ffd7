/*
 * Displays one master data mapping from the JSON string that the list screen puts in the
 * MASTER_DATA_MAPPING_COMBINATION extra. onCreate parses that extra with Gson, binds the views
 * through initViews and fills the category, sub-category and manufacturers fields. It shows an
 * alert instead when no model could be read.
 */
package com.dorbevio.vendor.ui.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.PcPscMappingModel;
import com.dorbevio.vendor.ui.util.AlertUtil;

import java.util.List;

public class MasterDataMappingDetailsActivity extends BaseFragmentActivity {

    private LinearLayout bottomButtonsLayout, editButtonLayout, deleteButtonLayout, detailsLay;
    private final String TAG = MasterDataMappingDetailsActivity.class.getName();
    public static final String MASTER_DATA_MAPPING_COMBINATION = "MASTER_DATA_MAPPING_COMBINATION";
    private AppCompatTextView categoryTv, categoryLabelTv, subCategoryLabelTv, subCategoryTv, manufacturersLabelTv, manufacturersTv;
    private CardView mainCardLay;
    private PcPscMappingModel pcPscMappingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_data_mapping_details);
        setUpNavigationDrawer(getResources().getString(R.string.master_data_mapping_label),null,null,false);
        // Gson turns the extra back into a model. When the extra is missing, the model stays null
        // and the else branch below shows an alert instead of filling fields.
        if(getIntent() != null){
            if(getIntent().getStringExtra(MASTER_DATA_MAPPING_COMBINATION) != null ){
                Gson gson =  new Gson();
                String pcPscMappingModelJson = getIntent().getStringExtra(MASTER_DATA_MAPPING_COMBINATION);
                if(pcPscMappingModelJson != null){
                    pcPscMappingModel = gson.fromJson(pcPscMappingModelJson,PcPscMappingModel.class);
                }
            }
        }
        // initViews has to run before the binding below, because the text view fields stay null
        // until it looks them up.
        initViews();
        if(pcPscMappingModel != null){
            // Each field is set only when it has content, so a null or empty category or
            // sub-category leaves the text the layout already holds.
            if (pcPscMappingModel.getProductCategory() != null && pcPscMappingModel.getProductCategory().length() > 0){
                categoryTv.setText(pcPscMappingModel.getProductCategory());
            }
            if (pcPscMappingModel.getProductSubCategory() != null && pcPscMappingModel.getProductSubCategory().length() > 0){
                subCategoryTv.setText(pcPscMappingModel.getProductSubCategory());
            }
            if (pcPscMappingModel.getManufacturers() != null  && pcPscMappingModel.getManufacturers().size() > 0){
                // Manufacturers are joined with a comma and a space, so entries A and B show as A,
                // B. A single entry shows alone with no separator.
                String manufacturers = TextUtils.join(", ",pcPscMappingModel.getManufacturers());
                manufacturersTv.setText(manufacturers);
            }
        } else{
            AlertUtil.showAlert(this, getResources().getString(R.string.master_data_mappings_label),
                    getResources().getString(R.string.connection_socket_ssl_exception),
                    DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }


    private void initViews(){
        mainCardLay = findViewById(R.id.item_card_lay);
        detailsLay = findViewById(R.id.details_layout);
        categoryLabelTv = findViewById(R.id.category_label_tv);
        categoryTv = findViewById(R.id.category_tv);
        subCategoryLabelTv = findViewById(R.id.sub_category_label_tv);
        subCategoryTv = findViewById(R.id.sub_category_tv);
        manufacturersLabelTv = findViewById(R.id.manufacturer_label_tv);
        manufacturersTv = findViewById(R.id.manufacturer_tv);
        bottomButtonsLayout =  findViewById(R.id.buttons_layout);
        editButtonLayout = findViewById(R.id.edit_layout);
        deleteButtonLayout =  findViewById(R.id.delete_layout);
        // The bottom buttons layout is hidden, so this screen only displays the mapping.
        bottomButtonsLayout.setVisibility(View.GONE);
    }

    /**
     * Joins the list items with the given delimiter; returns an empty string for a null or empty list.
     */
    String listToCsv(List<String> stringList, char delimiter) {
        StringBuilder sb = new StringBuilder();

        if(stringList !=null && stringList.size() > 0){
            for(int i = 0; i < stringList.size()-1 ; i++){
                sb.append(stringList.get(i));
                sb.append(delimiter);
            }
            if (stringList.size()>0){
                sb.append(stringList.get(stringList.size()-1));
            }
        }else{
            sb.append("");
        }
        return sb.toString();
    }

}
