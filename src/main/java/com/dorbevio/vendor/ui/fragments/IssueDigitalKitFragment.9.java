package com.dorbevio.vendor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.EntitySearchRequest;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ProductModel;
import com.dorbevio.vendor.model.newapis.ProductModelFindResponse;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.model.newapis.enums.DocumentType;
import com.dorbevio.vendor.networking.RestCall;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.ui.action.DorbevioActionListener;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.AddProductActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.IssueDigitalKitActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.EditTextUtils;
import com.dorbevio.vendor.util.FileUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Fragment class for show the digital kit form data
 */
public class IssueDigitalKitFragment extends BaseAbstractFragment implements View.OnClickListener,
        DorbevioActionListener {

    public static final String TAG = IssueDigitalKitFragment.class.getName();

    private MaterialEditText selectModelEt;
    private MaterialEditText amount_paid_edittext, purchase_amount_edittext;
    private String title = "", modelsArray[] = null;
    private DigitalKitModel digitalKitModel;
    private boolean isNewModelAdded = false;

    private View generate_invoice_iv;
    private AppCompatImageView invoice_add_iv, invoice_copy_delete_iv, invoice_success_iv;
    private AppCompatTextView invoice_copy_tv;
    private AppCompatImageView upload_invoice_add_iv, upload_invoice_copy_delete_iv, upload_invoice_success_iv;
    private AppCompatTextView upload_invoice_copy_tv;
    private AppCompatImageView warranty_add_iv, warranty_copy_delete_iv, warranty_success_iv;
    private AppCompatTextView warranty_copy_tv;

    /**
     * List of <ProductModel> returned by the last model search
     */
    private List<ProductModel> queryModels;

    /**
     * @param modelNumber model number with which product needs to be searched
     * @param isContinue  whether a progress dialog is shown while searching
     */
    private void getProductModels(final String modelNumber, boolean isContinue) {
        // isContinue only controls whether the progress dialog is shown. Every result path still
        // calls dismissProgressDialog.
        if (isContinue) {
            ((BaseFragmentActivity) getActivity()).showProgressDialog(getActivity(), "Fetching products. Please wait...");
        }

        EntitySearchRequest entitySearchRequest = new EntitySearchRequest();
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setPropertyName("model");
        searchCriteria.setPropertyValue(modelNumber);
        List<SearchCriteria> searchCriterias = new ArrayList<>();
        searchCriterias.add(searchCriteria);
        entitySearchRequest.setSearchCriteriaList(searchCriterias);
        // Only the first page of up to 10 matches is requested, so at most 10 models are offered
        // for the number.
        entitySearchRequest.setPageNumber(1);
        entitySearchRequest.setPageSize(10);
        entitySearchRequest.setSkipPagination(false);

        RestCall productModelsRestCall = new RestCall();
        productModelsRestCall.setOnRestCallListener(new RestCall.RestCallListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                e.printStackTrace();
                AlertUtil.showAlert(getActivity(), title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
            }

            @Override
            public void onResponse(RestCall.Result code, String response,
                                   List<ErrorMessage> errorMessages,
                                   String errorMessage) {
                if (code == RestCall.Result.FAILED || code == RestCall.Result.EXCEPTION) {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                    AlertUtil.showAlert(getActivity(), title, errorMessages.get(0).getMessageDescription(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                } else {
                    ((BaseFragmentActivity) getActivity()).dismissProgressDialog();

                    try {
                        LOG.d(TAG, "" + response);
                        ProductModelFindResponse productModelFindResponse = JSONAdaptor.fromJSON(response, ProductModelFindResponse.class);
                        // An unparsable (null) response or an empty result list is treated like
                        // "no such model" and offers to add a product, not an error alert.
                        if (productModelFindResponse != null) {
                            List<ProductModel> productModels = productModelFindResponse.getResults();
                            if (productModels != null && productModels.size() > 0) {
                                updateUIWithProductModels(productModels);
                            } else {
                                showAddProductDialog();
                            }
                        } else {
                            showAddProductDialog();
                        }
                    } catch (Exception e) {
                        ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtil.showAlert(getActivity(), title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
                    }
                }
            }
        });

        try {
            UserManagementAction userManagementAction = new UserManagementAction();
            // Common request parameters have to be added before the request is turned into JSON on
            // the next line, or they would not be sent.
            userManagementAction.addCommonRequestParameters(entitySearchRequest);
            productModelsRestCall.post(getActivity(), false, "Fetching products. Please wait...", DorbevioApplication.getApplication().getBackendUrl() + "/product/searchModelNo", JSONAdaptor.toJSON(entitySearchRequest));
        } catch (IOException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        } catch (DorbevioException e) {
            ((BaseFragmentActivity) getActivity()).dismissProgressDialog();
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), title, e.getLocalizedMessage(), DialogIconCodes.DIALOG_FAILED.getIconCode());
        }
    }

    /**
     * Updates list of models in UI
     *
     * @param productModels models found by the search
     */
    private void updateUIWithProductModels(final List<ProductModel> productModels) {
        // Dialogs and fields are only touched from the UI thread, whichever thread delivers the
        // search response.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (productModels != null && productModels.size() > 0) {
                    // The fragment keeps its own copy of the results. modelsArray[i] is always the
                    // label for queryModels.get(i), so a picked index or label maps back to the
                    // same ProductModel.
                    queryModels = new ArrayList<>();
                    queryModels.addAll(productModels);
                    modelsArray = new String[queryModels.size()];
                    for (int index = 0; index < queryModels.size(); index++) {
                        ProductModel productModel = queryModels.get(index);
                        // For example, model "X100" from manufacturer "Acme" gives the label "X100
                        // - Acme". getProductByModelName splits this label on " - " to find the
                        // model again.
                        modelsArray[index] = productModel.getModel() + " - " + productModel.getManufacturerName();
                    }

                    if (modelsArray != null && modelsArray.length > 0) {
                        showModelNumbersMasterData();
                    } else {
                        OnClickListener addProductOnClickListener = new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialogPlus, View v) {
                                switch (v.getId()) {
                                    case R.id.negative_btn:
                                        dialogPlus.dismiss();
                                        break;
                                    case R.id.positive_btn:
                                        dialogPlus.dismiss();
                                        Intent addProductIntent = new Intent(getActivity(), AddProductActivity.class);
                                        addProductIntent.putExtra("isAddNewModel", true);
                                        // Unlike showAddProductDialog, this path does not pass the
                                        // typed model text to the add screen.
                                        isNewModelAdded = true;
                                        getActivity().startActivityForResult(addProductIntent, 1898);
                                        break;
                                }

                            }
                        };


                        AlertUtil.showAlert(getActivity(), title, getActivity().getResources().getString(R.string.add_model_msg), getActivity().getResources().getString(R.string.add_label),
                                getActivity().getResources().getString(R.string.cancel), addProductOnClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());


                    }
                } else {
                    showAddProductDialog();

                }
            }
        });
    }

    /**
     * returns ProductModel from passed list of products and on the basis of selectedModel name
     *
     * @param productModels  passed list of models
     * @param selectedModel name on the basis of which product should be returned
     * @return the matching model, or null if none matches
     */
    private ProductModel getProductByModelName(List<ProductModel> productModels, final String selectedModel) {
        ProductModel productModel = null;
        if (productModels != null) {
            Optional<ProductModel> productModelOptional = FluentIterable.from(productModels).firstMatch(new Predicate<ProductModel>() {
                @Override
                public boolean apply(ProductModel modal) {
                    // The entry must have the form built in updateUIWithProductModels, model then
                    // " - " then manufacturer name. Index 0 is matched against the model and index
                    // 1 against the manufacturer, so an entry without " - " throws here. Checking
                    // both parts tells apart the same model number sold by different
                    // manufacturers.
                    return (modal.getModel().equals(selectedModel.split(" - ")[0])) && (modal.getManufacturerName().equals(selectedModel.split(" - ")[1]));
                }
            });
            if (productModelOptional.isPresent()) {
                productModel = productModelOptional.get();
            }
        }
        // Null when the list is null or when no model and manufacturer pair matches.
        return productModel;
    }

    /**
     * Offers to add a new product when a search finds no model. On confirm, the text typed in the
     * model field is passed on as "selectedModel".
     */
    void showAddProductDialog() {
        OnClickListener addProductOnClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialogPlus, View v) {
                switch (v.getId()) {
                    case R.id.negative_btn:
                        dialogPlus.dismiss();
                        break;
                    case R.id.positive_btn:
                        dialogPlus.dismiss();
                        Intent addProductIntent = new Intent(getActivity(), AddProductActivity.class);

                        addProductIntent.putExtra("isAddNewModel", true);
                        // The flag is set before the add screen opens, so it is already true when
                        // the result arrives.
                        isNewModelAdded = true;
                        addProductIntent.putExtra("selectedModel", EditTextUtils.getText(selectModelEt));
                        // The activity's startActivityForResult is called, not the fragment's, so
                        // the result with request code 1898 comes to the activity's
                        // onActivityResult.
                        getActivity().startActivityForResult(addProductIntent, 1898);
                        break;
                }

            }
        };

        AlertUtil.showAlert(getActivity(), title, getActivity().getResources().getString(R.string.add_model_msg), getActivity().getResources().getString(R.string.add_label),
                getActivity().getResources().getString(R.string.cancel), addProductOnClickListener, DialogIconCodes.DIALOG_FAILED.getIconCode());
    }

    @Override
    public void onActionResult(DorbevioActionListener.ActionResult result, Bundle bundle) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDialogButtonClick(DialogInterface dialog, int dialogId, int which) {
    }

    @Override
    boolean setDataToModelAndProceed() {
        return true;
    }

    @Override
    public void updateProgressMesage(String message) {
    }

    /**
     * Click handler for the invoice slot. It asks for confirmation first. The confirm button
     * clears either the generated invoice or the attached invoice copy, then resets the slot.
     */
    class DeleteAttachedInvoice implements View.OnClickListener {

        private String mFilePath;
        private boolean isGeneratedInvoice, isEditDk;

        DeleteAttachedInvoice(final String mFilePath, final boolean isGeneratedInvoice, final boolean isEditDk) {
            this.mFilePath = mFilePath;
            this.isGeneratedInvoice = isGeneratedInvoice;
            this.isEditDk = isEditDk;

        }

        @Override
        public void onClick(View v) {
            // Deleting attached files
            OnClickListener deleteAttachmentListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialogPlus, View v) {
                    switch (v.getId()) {
                        case R.id.negative_btn:
                            dialogPlus.dismiss();
                            break;
                        case R.id.positive_btn:
                            // The dialog is dismissed before the deletion and the UI reset run.
                            dialogPlus.dismiss();

                            // A generated invoice has no local file. The amount fields locked for
                            // it are unlocked again, and the invoice model is cleared.
                            if (isGeneratedInvoice) {
                                amount_paid_edittext.setFocusable(true);
                                purchase_amount_edittext.setEnabled(true);
                                purchase_amount_edittext.setFocusable(true);
                                amount_paid_edittext.setEnabled(true);
                                digitalKitModel.setDigitalKitInvoiceModel(null);

                            } else {
                                // A local copy is only deleted when the path exists on disk. With
                                // no local file, a document is only removed in edit mode.
                                // Otherwise just the slot is reset.
                                if (mFilePath != null && new File(mFilePath).exists()) {
                                    FileUtil.deleteFile(new File(mFilePath));

                                    removeDocument(DocumentType.DOCUMENTS.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                                } else if (isEditDk) {
                                    removeDocument(DocumentType.INVOICE.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                                }

                            }

                            // Reinitializing UI
                            invoice_copy_tv.setText(getActivity().getResources().getString(R.string.invoice_copy_call_caps));
                            // The delete icon stays INVISIBLE so it keeps its space, while the
                            // success mark is GONE and gives up its space.
                            invoice_copy_delete_iv.setVisibility(View.INVISIBLE);
                            invoice_success_iv.setVisibility(View.GONE);
                            invoice_add_iv.setVisibility(View.VISIBLE);
                            generate_invoice_iv.setVisibility(View.VISIBLE);
                            // Re-attaches the capture or browse handlers so a new invoice can be
                            // added to the reset slot.
                            handleCaptureOrBrowseAndAttachInvoiceCopy();
                            break;
                    }

                }
            };
            // Nothing is deleted until the positive button of this confirmation dialog is pressed.
            // The negative button only dismisses it.
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte),
                    getResources().getString(R.string.delete_attachment_message),
                   getResources().getString(R.string.delete), getResources().getString(R.string.cancel), deleteAttachmentListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
        }
    }

    /**
     * Click handler for the uploaded invoice slot. After confirmation, the DK_TEMP_INVOICE
     * document is removed only when a local file existed and was deleted. The slot is reset in
     * every case.
     */
    class DeleteDKIssueInvoice implements View.OnClickListener {
        private String mFilePath;
        private boolean isGeneratedInvoice, isEditDk;

        DeleteDKIssueInvoice(final String mFilePath, final boolean isGeneratedInvoice, final boolean isEditDk) {
            this.mFilePath = mFilePath;
            this.isGeneratedInvoice = isGeneratedInvoice;
            this.isEditDk = isEditDk;

        }

        @Override
        public void onClick(View v) {
            // Deleting attached files
            OnClickListener deleteAttachmentListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialogPlus, View v) {
                    switch (v.getId()) {
                        case R.id.negative_btn:
                            dialogPlus.dismiss();
                            break;
                        case R.id.positive_btn:
                            dialogPlus.dismiss();

                            if (mFilePath != null && new File(mFilePath).exists()) {
                                FileUtil.deleteFile(new File(mFilePath));
                                removeDocument(DocumentType.DK_TEMP_INVOICE.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                            }
                            // Reinitializing UI
                            upload_invoice_copy_tv.setText(getActivity().getResources().getString(R.string.invoice_copy_call_caps));
                            upload_invoice_copy_delete_iv.setVisibility(View.INVISIBLE);
                            upload_invoice_success_iv.setVisibility(View.GONE);
                            upload_invoice_add_iv.setVisibility(View.VISIBLE);
                            // Re-attaches the capture or browse handlers so another invoice copy
                            // can be uploaded after the reset.
                            handleCaptureOrBrowseAndAttachInvoiceCopy();
                            break;
                    }

                }
            };
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte),
                   getResources().getString(R.string.delete_attachment_message),
                    getResources().getString(R.string.delete), getResources().getString(R.string.cancel), deleteAttachmentListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
        }
    }

     /**
      * Click handler for the warranty or document slot. It asks for confirmation, removes the
      * DOCUMENTS entry and resets the slot.
      */
     class DeleteAttachedDocument implements View.OnClickListener {
        private String mFilePath;
        private boolean isEditDk;

         DeleteAttachedDocument(final String mFilePath, final boolean isEditDk) {
            this.mFilePath = mFilePath;
            this.isEditDk = isEditDk;
        }

        @Override
        public void onClick(View v) {
            // Deleting attached files
            OnClickListener deleteAttachmentListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialogPlus, View v) {
                    switch (v.getId()) {
                        case R.id.negative_btn:
                            dialogPlus.dismiss();
                            break;
                        case R.id.positive_btn:
                            dialogPlus.dismiss();

                            // A local file is deleted together with its document entry. In edit
                            // mode, when no local file exists, the entry is still removed.
                            if (mFilePath != null && new File(mFilePath).exists()) {
                                FileUtil.deleteFile(new File(mFilePath));
                                removeDocument(DocumentType.DOCUMENTS.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                            } else if (isEditDk) {
                                removeDocument(DocumentType.DOCUMENTS.getCode(), ((IssueDigitalKitActivity) getActivity()).isEditDkCalled());
                                // This happens only in the edit-mode branch, where removing the
                                // document also re-enables the amount fields.
                                amount_paid_edittext.setEnabled(true);
                                purchase_amount_edittext.setEnabled(true);

                            }

                            // Reinitializing UI
                            warranty_copy_tv.setText(getActivity().getResources().getString(R.string.warranty_copy_call_caps));
                            warranty_copy_delete_iv.setVisibility(View.INVISIBLE);
                            warranty_success_iv.setVisibility(View.GONE);
                            warranty_add_iv.setVisibility(View.VISIBLE);

                            // Re-attaches the warranty capture handler after the slot is reset.
                            handleCaptureAndAttachWarrantyCopy();
                            break;
                    }
                }
            };
            AlertUtil.showAlert(getActivity(), getResources().getString(R.string.issue_digital_kit_tilte),
                  getResources().getString(R.string.delete_attachment_message),
                    getResources().getString(R.string.delete), getResources().getString(R.string.cancel), deleteAttachmentListener, DialogIconCodes.DIALOG_DELETE.getIconCode());
        }
    }
}
