/*
 * Lets the user choose which backend URL the app talks to, either one of six servers defined in
 * string resources or a typed custom URL, and saves that choice to preferences. onCreate reads the
 * application's current URL, pre-selects the matching radio button, and only then attaches
 * listeners that keep the backendUrl field in step with the selection and the custom text box. The
 * switch button asks for confirmation, then stores the URL with a custom-server flag and finishes
 * the activity. The reset button, after confirmation, clears those preferences, calls the
 * application's initializeBackendURL and selects the matching server again.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.util.AccessPreferences;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

public class SwitchServerActivity extends AppCompatActivity {

    private static final String TAG = SwitchServerActivity.class.getName();

    private AppCompatTextView appInfoTv;
    private RadioGroup serverSelectionRG;
    private AppCompatRadioButton prodServerRB, aeProdServerRB, devServerRB, demoServerRB, qaServerRB, stagingServerRB, localServerRB;
    private AppCompatEditText localServerEt;
    private AppCompatButton switchServerButton, resetButton;
    /**
     * The URL that a confirmed switch will save; written by onCreate, the radio listener, the text
     * watcher, setDefaultServer and a confirmed reset.
     */
    private String backendUrl = "";

    /**
     * Must run after setContentView, because every lookup here searches the inflated layout. The
     * custom URL box starts hidden and is shown only when the custom button is checked.
     */
    private void initViews() {

        appInfoTv = (AppCompatTextView)findViewById(R.id.app_info_tv);
        serverSelectionRG = (RadioGroup)findViewById(R.id.server_selection_rg);

        prodServerRB = (AppCompatRadioButton)findViewById(R.id.rb_production_in);
        aeProdServerRB = (AppCompatRadioButton)findViewById(R.id.rb_production_ae);
        devServerRB = (AppCompatRadioButton)findViewById(R.id.rb_dev);
        demoServerRB = (AppCompatRadioButton)findViewById(R.id.rb_demo);
        qaServerRB = (AppCompatRadioButton)findViewById(R.id.rb_qa);
        stagingServerRB = (AppCompatRadioButton)findViewById(R.id.rb_staging);
        localServerRB = (AppCompatRadioButton)findViewById(R.id.rb_custom);

        localServerEt = (AppCompatEditText)findViewById(R.id.local_server_url_et);
        localServerEt.setVisibility(View.GONE);

        switchServerButton = (AppCompatButton)findViewById(R.id.switch_server_button);
        resetButton = (AppCompatButton)findViewById(R.id.reset_button);

        // Tinting has to come after all seven radio buttons have been looked up above, since each
        // one gets the tint.
        addColorStateListToRB();
    }

    private void addColorStateListToRB() {

        // States pair by index with the colours below, so the first colour applies when not
        // checked (negative attribute) and the second when checked.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };

        int[] colors = new int[] {
                getResources().getColor(R.color.radio_button_not_selected),
                getResources().getColor(R.color.radio_button_selected)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        prodServerRB.setSupportButtonTintList(colorStateList);
        aeProdServerRB.setSupportButtonTintList(colorStateList);
        devServerRB.setSupportButtonTintList(colorStateList);
        demoServerRB.setSupportButtonTintList(colorStateList);
        qaServerRB.setSupportButtonTintList(colorStateList);
        stagingServerRB.setSupportButtonTintList(colorStateList);
        localServerRB.setSupportButtonTintList(colorStateList);
    }

    /**
     * Clears the text on every call, whether showing or hiding, so returning to the custom option
     * starts with an empty box. Clearing the text fires the text watcher once it is attached,
     * which rewrites backendUrl only while the custom button is checked.
     */
    private void setLocalServerEtVisible(boolean isVisible){
        localServerEt.setText("");
        if(isVisible){
            localServerEt.setVisibility(View.VISIBLE);
        }else{
            localServerEt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_server);

        // Read here for completeness; setDefaultServer reads the same value again before choosing
        // a button.
        backendUrl = DorbevioApplication.getApplication().getBackendUrl();
        initViews();
        setAppInfo();
        // Runs before any listener is attached, so its check() calls do not reach the switch
        // below. In the custom case the box is filled with the current URL, which backendUrl
        // already holds.
        setDefaultServer();

        serverSelectionRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each fixed server sets backendUrl from its string resource before hiding the
                // box, so the watcher, which sees a non-custom button checked, leaves that value
                // alone. A cleared selection (id -1, from clearCheck) matches no case and changes
                // nothing.
                switch (checkedId) {
                    case R.id.rb_production_in: {
                        backendUrl = getResources().getString(R.string.in_production_backend_url);
                        setLocalServerEtVisible(false);
                        break;
                    }
                    case R.id.rb_production_ae: {
                        backendUrl = getResources().getString(R.string.ae_production_backend_url);
                        setLocalServerEtVisible(false);
                        break;
                    }
                    case R.id.rb_dev: {
                        backendUrl = getResources().getString(R.string.new_dev_server);
                        setLocalServerEtVisible(false);
                        break;
                    }
                    case R.id.rb_demo: {
                        backendUrl = getResources().getString(R.string.demo_backend_url);
                        setLocalServerEtVisible(false);
                        break;
                    }
                    case R.id.rb_qa: {
                        backendUrl = getResources().getString(R.string.qa_backend_url);
                        setLocalServerEtVisible(false);
                        break;
                    }
                    case R.id.rb_staging: {
                        backendUrl = getResources().getString(R.string.staging_backend_url);
                        setLocalServerEtVisible(false);
                        break;
                    }
                    // No URL is set here. Showing the box clears its text, and the watcher then
                    // sets backendUrl to the empty string until the user types, because custom is
                    // already the checked id.
                    case R.id.rb_custom: {
                        setLocalServerEtVisible(true);
                        break;
                    }
                }
            }
        });

        localServerEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Guarded so that clearing the box while a fixed server is selected cannot
                // overwrite the resource URL that was just stored.
                if(serverSelectionRG.getCheckedRadioButtonId() == R.id.rb_custom){
                    backendUrl = s.toString();
                }
            }
        });

        switchServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Yes dismisses the dialog before saving, because switchServerUrl finishes the
                // activity. No only dismisses, so backendUrl keeps the selection for a later
                // attempt.
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {

                            case R.id.positive_btn:
                                dialog.dismiss();
                                switchServerUrl();
                                break;

                            case R.id.negative_btn:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                // The confirmation alert carries yes and no labels and routes both buttons to the
                // listener above. Nothing is saved until yes is pressed.
                AlertUtil.showAlert(SwitchServerActivity.this,getResources().getString(R.string.switch_server),getResources().getString(R.string.do_you_wish_to_go_with_server_changes),
                        getResources().getString(R.string.yes_button),getResources().getString(R.string.no_button),onClickListener,DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetServerUrlChanges();

            }
        });
    }

    /**
     * Builds three lines of text: the package name, added only when non-empty, then the version
     * code and version name from the package manager's entry for this package. If that lookup
     * throws, the stack trace is printed and the text view is left unchanged.
     */
    private void setAppInfo(){
        try {
            String appInfo = "";
            if ((getApplicationContext().getPackageName() != null) && (getApplicationContext().getPackageName().length() > 0)) {
                appInfo = appInfo + "Package name: " + getApplicationContext().getPackageName();
            }

            appInfo = appInfo +  "\nVersion code: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            appInfo = appInfo + "\nVersion name: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            appInfoTv.setText(appInfo);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the application's URL, clears the selection, then compares it case-insensitively
     * against each resource URL in turn, and the first match is checked. For example, a URL that
     * differs from the QA resource only in letter case selects QA. Any other value checks the
     * custom button and puts the URL into the visible box.
     */
    private void setDefaultServer(){

        backendUrl = DorbevioApplication.getApplication().getBackendUrl();
        serverSelectionRG.clearCheck();

        if(backendUrl.equalsIgnoreCase(getResources().getString(R.string.in_production_backend_url))){
            serverSelectionRG.check(R.id.rb_production_in);
        }else if(backendUrl.equalsIgnoreCase(getResources().getString(R.string.ae_production_backend_url))){
            serverSelectionRG.check(R.id.rb_production_ae);
        }else if(backendUrl.equalsIgnoreCase(getResources().getString(R.string.new_dev_server))){
            serverSelectionRG.check(R.id.rb_dev);
        }else if(backendUrl.equalsIgnoreCase(getResources().getString(R.string.demo_backend_url))){
            serverSelectionRG.check(R.id.rb_demo);
        }else if(backendUrl.equalsIgnoreCase(getResources().getString(R.string.qa_backend_url))){
            serverSelectionRG.check(R.id.rb_qa);
        }else if(backendUrl.equalsIgnoreCase(getResources().getString(R.string.staging_backend_url))){
            serverSelectionRG.check(R.id.rb_staging);
        }else{
            serverSelectionRG.check(R.id.rb_custom);
            setLocalServerEtVisible(true);
            localServerEt.setText(DorbevioApplication.getApplication().getBackendUrl());
        }
    }

    /**
     * Stores the flag as true even when a fixed server was chosen, along with whatever backendUrl
     * holds. With custom selected and an empty box, that is an empty string. The application is
     * then told about the change, and the screen closes.
     */
    private void switchServerUrl(){
        AccessPreferences.put(DorbevioApplication.getContext(),"is_custom_server_url", true);
        AccessPreferences.put(DorbevioApplication.getContext(),"custom_server_url",backendUrl);
        DorbevioApplication.getApplication().setBackendUrlOnRequest("");
        finish();
    }

    /**
     * Asks for confirmation first. On yes, work is done only if the custom-server flag is set;
     * otherwise the dialog simply closes.
     */
    private void resetServerUrlChanges(){

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {

                    case R.id.positive_btn:
                        dialog.dismiss();
                        if (AccessPreferences.get(DorbevioApplication.getContext(),"is_custom_server_url",false)){
                            // Clears the field so that the stored custom URL becomes an empty
                            // string alongside the flag being turned off.
                            backendUrl = "";
                            AccessPreferences.put(DorbevioApplication.getContext(),"is_custom_server_url", false);
                            AccessPreferences.put(DorbevioApplication.getContext(),"custom_server_url",backendUrl);
                            DorbevioApplication.getApplication().initializeBackendURL();
                            // Unlike the call in onCreate, this one runs with the listeners
                            // attached. check() therefore refires the radio listener, which sets
                            // backendUrl to the same resource URL. In the custom case, it first
                            // clears the box, and the later setText puts the application URL back
                            // into backendUrl.
                            setDefaultServer();
                        }
                        break;
                    case R.id.negative_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertUtil.showAlert(SwitchServerActivity.this,getResources().getString(R.string.switch_server),getResources().getString(R.string.do_you_wish_reset_server_changes),
                getResources().getString(R.string.yes_button),getResources().getString(R.string.no_button),onClickListener,DialogIconCodes.DIALOG_SERVER_ERROR.getIconCode());
    }

}
