/*
 * Shows a bottom-sheet DialogPlus dialog in which the user fills in consumer filters (name,
 * mobile, email, birth date, created-from and created-to dates) and turns the filled fields into a
 * list of SearchCriteria for a CommonSearchFilterSelectListener. show() inflates the view on the
 * first call, wires the touch and text listeners, and pre-fills fields from the criteria given to
 * the constructor; later calls re-show that same dialog. The three date fields register themselves
 * with the activity through setDateResultTo and open its dialog 1111. The to-date row stays
 * visible only while a from-date is filled. Submitting dismisses the dialog and reports the
 * criteria; the cancel button either just dismisses or, when criteria were passed in, also calls
 * clearFilter().
 */
package com.dorbevio.vendor.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.SearchCriteria;
import com.dorbevio.vendor.ui.custom.materialedittext.MaterialEditText;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.util.DateUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UniqueConsumersFilterDialog
{
  private static final String TAG = UniqueConsumersFilterDialog.class.getSimpleName();

  private BaseFragmentActivity mActivity;
  /**
   * Criteria currently in effect; read once on the first show() to pre-fill fields and to decide
   * whether the cancel button acts as "Clear".
   */
  private List<SearchCriteria> mSearchCriteriaList;
  private LinearLayout toDateLayout;
  private MaterialEditText consumerNameEt, consumerMobileEt, consumerEmailEt, consumerDOBEt, fromDateEt, toDateEt;
  private AppCompatTextView title_tv, submit_filter_tv, cancel_filter_tv;
  private CommonSearchFilterSelectListener mCommonSearchFilterSelectListener;
  private String mDialogTitle;
  /**
   * Created lazily by the first show() and null until then, which is why isShowing() and dismiss()
   * check it.
   */
  DialogPlus dialog;

  /**
   * Only stores the arguments; no views exist until show() is called.
   */
  public UniqueConsumersFilterDialog( BaseFragmentActivity activity,
                                CommonSearchFilterSelectListener mCommonSearchFilterSelectListener,
                                String dialogTitle, List<SearchCriteria> mSearchCriteriaList)
  {
    this.mActivity = activity;
    this.mCommonSearchFilterSelectListener = mCommonSearchFilterSelectListener;
    this.mDialogTitle = dialogTitle;
    this.mSearchCriteriaList = mSearchCriteriaList;
  }

  public void show()
  {
    // Building and wiring happen once; a second show() re-displays the same view, so text typed
    // earlier is still there and the constructor's criteria are not applied again.
    if (dialog == null )
    {
      LayoutInflater inflater = LayoutInflater.from(mActivity);
      View view = inflater.inflate(R.layout.unique_consumer_filter_dialog, null);

      consumerNameEt = (MaterialEditText) view.findViewById(R.id.consumer_name_et);
      consumerMobileEt = (MaterialEditText) view.findViewById(R.id.consumer_mobile_number_et);
      consumerEmailEt = (MaterialEditText) view.findViewById(R.id.consumer_email_et);
      consumerDOBEt = (MaterialEditText) view.findViewById(R.id.consumer_dob_et);
      fromDateEt = (MaterialEditText) view.findViewById(R.id.from_date_et);
      toDateEt = (MaterialEditText) view.findViewById(R.id.to_date_et);
      toDateLayout = (LinearLayout) view.findViewById(R.id.to_date_layout);
      // Hidden to start with; the fromDateEt watcher makes it visible when a from-date is set,
      // including by the pre-fill below, because the watchers are attached before the pre-fill
      // runs.
      toDateLayout.setVisibility(View.GONE);

      submit_filter_tv = (AppCompatTextView) view.findViewById(R.id.submit_filter_tv);
      submit_filter_tv.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          // Only ACTION_UP acts, and the handler returns true for every event so the view's
          // default touch handling never runs.
          if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mActivity.hideSoftKeyPad();
            dialog.dismiss();
            // Each filled field adds its own "isdCode" entry with the application's code, followed
            // by the field's criterion, so the list can repeat isdCode; name plus email gives four
            // entries: isdCode, firstName, isdCode, email.
            List<SearchCriteria> searchCriteria = new ArrayList<>();
            if (!EditTextUtils.isEmpty(consumerNameEt)) {
              SearchCriteria isdCodeSearchCriteria = new SearchCriteria();
              isdCodeSearchCriteria.setPropertyName("isdCode");
              isdCodeSearchCriteria.setPropertyValue(Application.getInstance().getIsdCode());
              searchCriteria.add(isdCodeSearchCriteria);
              SearchCriteria criteria = new SearchCriteria();
              criteria.setPropertyName("firstName");
              criteria.setPropertyValue(EditTextUtils.getText(consumerNameEt));
              searchCriteria.add(criteria);
            }
            if (!EditTextUtils.isEmpty(consumerMobileEt)) {
              // An invalid mobile number gets an error set on the field and is left out of the
              // list, while the other filled fields are still reported.
              if (!isMobileValid()) {
                LOG.d(TAG, "User data not valid so going to return from ValidateAndDoDirectTransfer");
              } else {
                SearchCriteria isdCodeSearchCriteria = new SearchCriteria();
                isdCodeSearchCriteria.setPropertyName("isdCode");
                isdCodeSearchCriteria.setPropertyValue(Application.getInstance().getIsdCode());
                searchCriteria.add(isdCodeSearchCriteria);
                SearchCriteria criteria = new SearchCriteria();
                criteria.setPropertyName("mobile");
                criteria.setPropertyValue(EditTextUtils.getText(consumerMobileEt));
                searchCriteria.add(criteria);
              }
            }
            if (!EditTextUtils.isEmpty(consumerEmailEt)) {
              if (!Validator.isValidEmail(EditTextUtils.getText(consumerEmailEt))) {
                // An empty message makes setConsumerEmailError fall back to its default text; the
                // email is not added to the list.
                setConsumerEmailError("");
              } else {
                SearchCriteria isdCodeSearchCriteria = new SearchCriteria();
                isdCodeSearchCriteria.setPropertyName("isdCode");
                isdCodeSearchCriteria.setPropertyValue(Application.getInstance().getIsdCode());
                searchCriteria.add(isdCodeSearchCriteria);
                SearchCriteria criteria = new SearchCriteria();
                criteria.setPropertyName("email");
                criteria.setPropertyValue(EditTextUtils.getText(consumerEmailEt));
                searchCriteria.add(criteria);
              }
            }
            if (!EditTextUtils.isEmpty(consumerDOBEt)) {
              SearchCriteria isdCodeSearchCriteria = new SearchCriteria();
              isdCodeSearchCriteria.setPropertyName("isdCode");
              isdCodeSearchCriteria.setPropertyValue(Application.getInstance().getIsdCode());
              searchCriteria.add(isdCodeSearchCriteria);
              SearchCriteria criteria = new SearchCriteria();
              criteria.setPropertyName("dob");
              // The dd-MM-yyyy text is parsed to a Date and stored as epoch milliseconds in a
              // Long; the pre-fill casts "dob" back to Long, so both sides must keep that type.
              criteria.setPropertyValue(Long.parseLong(""+DateUtil.convertDateStrToDate(EditTextUtils.getText(consumerDOBEt), "dd-MM-yyyy").getTime()));
              searchCriteria.add(criteria);
            }
            if (!EditTextUtils.isEmpty(fromDateEt)) {
              SearchCriteria isdCodeSearchCriteria = new SearchCriteria();
              isdCodeSearchCriteria.setPropertyName("isdCode");
              isdCodeSearchCriteria.setPropertyValue(Application.getInstance().getIsdCode());
              searchCriteria.add(isdCodeSearchCriteria);
              SearchCriteria criteria = new SearchCriteria();
              criteria.setPropertyName("createdFromDate");
              criteria.setPropertyValue(Long.parseLong(""+DateUtil.convertDateStrToDate(EditTextUtils.getText(fromDateEt), "dd-MM-yyyy").getTime()));
              searchCriteria.add(criteria);

              // The to-date is read only when a from-date exists and adds no isdCode entry of its
              // own.
              if (!EditTextUtils.isEmpty(toDateEt)) {
                SearchCriteria toDateCriteria = new SearchCriteria();
                toDateCriteria.setPropertyName("createdToDate");
                toDateCriteria.setPropertyValue(Long.parseLong(""+DateUtil.convertDateStrToDate(EditTextUtils.getText(toDateEt), "dd-MM-yyyy").getTime()));
                searchCriteria.add(toDateCriteria);
              }
            }
            // Called even when no field is filled, in which case the list is empty.
            mCommonSearchFilterSelectListener.onCommonDkManagementSearchFilter(searchCriteria);
          }
          return true;
        }
      });

      consumerDOBEt.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mActivity.hideSoftKeyPad();
            // touch on the right-hand drawable: clear when filled, otherwise pick a date
            if (motionEvent.getX() >= (UniqueConsumersFilterDialog.this.consumerDOBEt.getWidth() - UniqueConsumersFilterDialog.this.consumerDOBEt.getCompoundDrawables()[2].getBounds().width())) {
              if (EditTextUtils.isEmpty(consumerDOBEt)) {
                // The field is registered with the activity before dialog 1111 is shown; all three
                // date fields share that dialog id.
                mActivity.setDateResultTo(consumerDOBEt, null, false);
                mActivity.showDialog(1111);
              } else
                consumerDOBEt.setText("");

            } else {
              mActivity.setDateResultTo(consumerDOBEt, null, false);
              mActivity.showDialog(1111);
            }
          }
          return true;
        }
      });

      // Keeps the right-hand icon in step with the text, a calendar when empty and a clear icon
      // when filled, which matches the branch the touch handler takes.
      consumerDOBEt.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
          if (EditTextUtils.isEmpty(consumerDOBEt)) {
            consumerDOBEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
          } else
            consumerDOBEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
        }
      });

      // Same icon hit test and date-dialog handling as the birth-date field.
      toDateEt.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mActivity.hideSoftKeyPad();
            if (motionEvent.getX() >= (toDateEt.getWidth() - toDateEt.getCompoundDrawables()[2].getBounds().width())) {
              if (EditTextUtils.isEmpty(toDateEt)) {
                mActivity.setDateResultTo(toDateEt, null, false);
                mActivity.showDialog(1111);
              } else
                toDateEt.setText("");

            } else {
              mActivity.setDateResultTo(toDateEt, null, false);
              mActivity.showDialog(1111);
            }
          }
          return true;
        }
      });

      toDateEt.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
          if (EditTextUtils.isEmpty(toDateEt)) {
            toDateEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
          } else
            toDateEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
        }
      });

      fromDateEt.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mActivity.hideSoftKeyPad();
            if (motionEvent.getX() >= (fromDateEt.getWidth() - fromDateEt.getCompoundDrawables()[2].getBounds().width())) {
              if (EditTextUtils.isEmpty(fromDateEt)) {
                mActivity.setDateResultTo(fromDateEt, null, false);
                mActivity.showDialog(1111);
              } else
              {
                // Clearing the from-date also clears and hides the to-date, so an old to-date
                // cannot reappear when a new from-date is picked; isShown() is true only when the
                // row and its parents are visible.
                fromDateEt.setText("");
                if (toDateLayout.isShown()) {
                  toDateEt.setText("");
                  toDateLayout.setVisibility(View.GONE);
                }
              }

            } else {
              mActivity.setDateResultTo(fromDateEt, null, false);
              mActivity.showDialog(1111);
            }
          }
          return true;
        }
      });

      fromDateEt.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
          // Besides swapping the icon, this hides or reveals the to-date row, so the to-date is
          // only reachable while a from-date is set.
          if (EditTextUtils.isEmpty(fromDateEt)) {
            fromDateEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
            toDateLayout.setVisibility(View.GONE);
          } else {
            fromDateEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            toDateLayout.setVisibility(View.VISIBLE);
          }
        }
      });

      consumerMobileEt.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
          // Clears the error left by isMobileValid as soon as the user edits the number.
          if (UniqueConsumersFilterDialog.this.consumerMobileEt.getError() != null && UniqueConsumersFilterDialog.this.consumerMobileEt.getError().toString().length() > 0)

            UniqueConsumersFilterDialog.this.consumerMobileEt.setError(null);
        }
      });

      consumerEmailEt.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
          // Clears the error set on an invalid email as soon as the user edits it.
          if (UniqueConsumersFilterDialog.this.consumerEmailEt.getError() != null && UniqueConsumersFilterDialog.this.consumerEmailEt.getError().toString().length() > 0)

            UniqueConsumersFilterDialog.this.consumerEmailEt.setError(null);
        }
      });

      title_tv = (AppCompatTextView) view.findViewById(R.id.title_address_tv);
      // A null or empty title leaves the layout's own text in place.
      if (mDialogTitle != null && mDialogTitle.length() > 0)
        title_tv.setText(mDialogTitle);

      cancel_filter_tv = (AppCompatTextView) view.findViewById(R.id.cancel_filter_tv);
      // Property names match ignoring case and unknown names such as isdCode are skipped; name,
      // mobile and email values are cast to String and the three dates to Long milliseconds, so a
      // value of another type throws ClassCastException.
      if (mSearchCriteriaList != null && mSearchCriteriaList.size() > 0) {
        for (SearchCriteria criteria : mSearchCriteriaList) {
          if (criteria != null) {
            if (criteria.getPropertyName().equalsIgnoreCase("firstName"))
              consumerNameEt.setText((String) criteria.getPropertyValue());
            else if (criteria.getPropertyName().equalsIgnoreCase("mobile"))
              consumerMobileEt.setText((String) criteria.getPropertyValue());
            else if (criteria.getPropertyName().equalsIgnoreCase("email"))
              consumerEmailEt.setText((String) criteria.getPropertyValue());
            else if (criteria.getPropertyName().equalsIgnoreCase("dob")) {
              Long dobMillis = (Long) criteria.getPropertyValue();
              consumerDOBEt.setText(DateUtil.convertTimeInMillisToDateStr(dobMillis, "dd-MM-yyyy"));
            } else if (criteria.getPropertyName().equalsIgnoreCase("createdFromDate")) {
              Long createdDate = (Long) criteria.getPropertyValue();
              fromDateEt.setText(DateUtil.convertTimeInMillisToDateStr(createdDate, "dd-MM-yyyy"));
            } else if (criteria.getPropertyName().equalsIgnoreCase("createdToDate")) {
              Long createdDate = (Long) criteria.getPropertyValue();
              toDateEt.setText(DateUtil.convertTimeInMillisToDateStr(createdDate, "dd-MM-yyyy"));
            }
          }
        }
        // When filters were passed in, the cancel button reads "Clear" and, after dismissing,
        // tells the listener to drop the filter.
        cancel_filter_tv.setText(mActivity.getResources().getString(R.string.clear));
        cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
              dialog.dismiss();
              mCommonSearchFilterSelectListener.clearFilter();
            }
            return true;
          }
        });
      } else
        cancel_filter_tv.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
              dialog.dismiss();
            }
            return true;
          }
        });

      // Cancelling the dialog (it is cancelable) just dismisses it; no criteria are reported and
      // clearFilter() is not called.
      OnCancelListener cancelListener = new OnCancelListener()
      {
        @Override
        public void onCancel(DialogPlus dialog) {
          dialog.dismiss();
        }
      };

      // Anchored at the bottom with a transparent background and not expanded, so the inflated
      // view draws its own card.
      dialog = DialogPlus.newDialog(mActivity)
          .setContentHolder(new ViewHolder(view))
          .setGravity(Gravity.BOTTOM)
          .setOnCancelListener(cancelListener)
          .setContentBackgroundResource(android.R.color.transparent)
          .setCancelable(true)
          .setExpanded(false).create();
      dialog.show();
    }
    else
      dialog.show();
  }

  public boolean isShowing()
  {
    // False before the first show(), since the dialog does not exist yet.
    return  ( dialog != null && dialog.isShowing());
  }

  /**
   * Empty text counts as valid. Otherwise the checks run in order and only the first failing one
   * sets its message: non-numeric text or text containing '@' or '.', then shorter than
   * MIN_MOBILE_NO_LENGTH, then longer than MOBILE_NO_LENGTH, both read from integer resources.
   */
  private boolean isMobileValid()
  {
    boolean validMobile = true;

    if (EditTextUtils.getText(consumerMobileEt).length() > 0 ) {

      if (!EditTextUtils.isNumeric(EditTextUtils.getText(consumerMobileEt)) || ( EditTextUtils.getText(consumerMobileEt).contains("@") || (  EditTextUtils.getText(consumerMobileEt).contains("."))  )) {

        setConsumerMobileError(mActivity.getResources().getString(R.string.invalid_mobile_number));
        validMobile = false;

      } else if ( EditTextUtils.getText(consumerMobileEt).length() < mActivity.getResources().getInteger(R.integer.MIN_MOBILE_NO_LENGTH)) {
        setConsumerMobileError(mActivity.getResources().getString(R.string.mobile_number_min_count));
        validMobile = false;
      } else if ( EditTextUtils.getText(consumerMobileEt).length() > mActivity.getResources().getInteger(R.integer.MOBILE_NO_LENGTH)) {
        setConsumerMobileError(mActivity.getResources().getString(R.string.mobile_number_max_count));
        validMobile = false;
      }
    }
    return validMobile;
  }

  /**
   * A null or empty message falls back to the wrong_mobile_num string; otherwise the given text is
   * shown on the field.
   */
  private void setConsumerMobileError(String errorMsg)
  {
    String error = mActivity.getResources().getString(R.string.wrong_mobile_num);

    if ((errorMsg != null) && (errorMsg.length() > 0)) {
      error = errorMsg;
    }

    consumerMobileEt.setError(error);
  }

  /**
   * Same fallback rule as the mobile error, using please_enter_valid_email_id as the default.
   */
  private void setConsumerEmailError(String errorMsg)
  {
    String error = mActivity.getResources().getString(R.string.please_enter_valid_email_id);

    if ((errorMsg != null) && (errorMsg.length() > 0)) {
      error = errorMsg;
    }

    consumerEmailEt.setError(error);
  }

  public void dismiss()
  {
    // Does nothing before the first show().
    if ( dialog != null)
      dialog.dismiss();
  }
}
