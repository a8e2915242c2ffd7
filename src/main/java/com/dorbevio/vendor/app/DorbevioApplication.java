/*
 * Sets up process-wide state when the app process starts, then acts as a static hub for storage
 * folders, the backend URL and two single-slot model holders. onCreate runs in a fixed order: it
 * records the package and version, publishes itself in mContext, resolves the database path under
 * the external files folder and builds ApplicationDataBase, then picks the log level and backend
 * URL from the package name and registers the connectivity receiver, Intercom and the crash screen
 * setup. The storage helpers share mutable path fields that later helpers build on, so the order
 * of calls decides where files land. Other classes reach all of this through the static
 * getApplication and getContext, which return null until onCreate has run.
 */
package com.dorbevio.vendor.app;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.crashlog.ExceptionHandler;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.BaseModel;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.MessageModel;
import com.dorbevio.vendor.networking.json.JSONAdaptor;
import com.dorbevio.vendor.receiver.NetworkConnectivityReceiver;
import com.dorbevio.vendor.ui.action.UserManagementAction;
import com.dorbevio.vendor.ui.custom.typeface.HelveticaNeueTextStyleExtractor;
import com.dorbevio.vendor.ui.custom.typeface.TypefaceManager;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.util.AccessPreferences;
import com.dorbevio.vendor.util.Util;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class DorbevioApplication extends Application implements ApplicationConstants {


    public static final String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";
    public static final String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    public static String TAG = DorbevioApplication.class.getName();
    /**
     * Holds the single instance, assigned in onCreate; getApplication and getContext return it, so
     * both give null if used before onCreate runs.
     */
    public static DorbevioApplication mContext;
    public static InputStream is;
    public static ApplicationDataBase applicationDataBase;
    private static int versionCode;
    private static String locale = null;
    public static long TIME_OUT = 0;
    /**
     * Single-slot holder for a BaseModel under the key "ModelToTakeAction"; it is created in
     * onCreate, and the BaseModel setter and getter use it as is, so they need onCreate to have
     * run first.
     */
    private static Hashtable<String, BaseModel> modelToTakeAction = null;
    public static String lastNotificationCodeToDismiss = "";
    public static AddressModel tempAddedAddressBy = null;


    /**
     * Same single slot for MessageModel; its setter creates the table on demand, while
     * getModelToTakeActions reads it directly.
     */
    private static Hashtable<String, MessageModel> modelToTakeActionNewApis = null;


    /**
     * Filled from the real package name in onCreate and compared case-insensitively with the names
     * below to choose the log level and the default backend URL; a package matching none keeps
     * logging at 0 and gets no default URL.
     */
    public static String PACKAGE_NAME = "";
    public static String qaPackageName = "qa.com.dorbevio.vendor";
    public static String devPackageName = "dev.com.dorbevio.vendor";
    public static String demoPackageName = "demo.com.dorbevio.vendor";
    public static String prodPackageName = "com.dorbevio.vendor";
    public static String testPackageName = "test.com.dorbevio.b2c";
    public static String stagingPackageName = "staging.com.dorbevio.b2c";



    private boolean encryptionRequired = true;
    private String backendUrl = "";
    public static Resources resources;
    /**
     * Base folder for createFile and the crash log folder. It starts as the external files root,
     * and getStoragePath moves it to the DorbevioVendor folder inside that root, so its value
     * depends on which helpers have already run.
     */
    private String applicationFolderPath;
    private boolean isInternalStorageRequired = false;
    private String storageForSerReqFiles;
    /**
     * Null until onCreate sets it to the external files root; createAppDataBackUpFolder appends
     * the hidden temp folder to it, and createDorbevioDb resets it to the root.
     */
    private String appDataBackUpFolderPath;
    /**
     * Per-user base folder, starting at the shared external storage root; setAppUserFolderPath and
     * the two-argument getUserDKStoragePath replace it, and the temp, service-request and DK
     * folders are built under whatever it holds.
     */
    private String applicationUserFolderPath = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    private String storageForTempReqFiles;
    private String serviceRequestFolderPath;
    private String appID;
    private int applicationType;

    private ExceptionHandler exceptionHandler;

    private String versionName;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) { this.versionName = versionName; }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded by anything that runs later.
        MultiDex.install(this);
    }

    /**
     * Resources handed in by an activity through setActivityResources; while null,
     * getActivityResources uses the application's own.
     */
    private Resources mActivityResources;

    @Override
    public void onCreate() {
        super.onCreate();

        TypefaceManager.addTextStyleExtractor(HelveticaNeueTextStyleExtractor.getInstance());
        LOG.d(TAG, "Oncreate Called.");

        // Read first because initializeBackendURL and the log level choice both compare against
        // it.
        PACKAGE_NAME = getApplicationContext().getPackageName();

        try {
            // If the package lookup fails, versionCode keeps 0 and versionName stays null, and
            // that null name is still passed to the Application model below.
            versionCode = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionCode;
            versionName = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // mContext must be set before initDorbevioDb and createFileSystemToUse, because the storage
        // helpers read getExternalFilesDir through it, not through this.
        mContext = this;

        JSONAdaptor.register();

        // getExternalStoragePath builds its folder from applicationFolderPath the first time it
        // runs, so this must hold the bare external files root before initDorbevioDb. With root R,
        // the first call creates R/DorbevioVendor and leaves applicationFolderPath pointing at it.
        applicationFolderPath = mContext.getExternalFilesDir(null).getAbsolutePath();


        // Here getStoragePath moves applicationFolderPath to R/DorbevioVendor, so
        // createFileSystemToUse and the crash log folder later resolve inside that subfolder.
        initDorbevioDb();
        exceptionHandler = new ExceptionHandler();
        exceptionHandler.register(this);


        try {
            LOG.d(TAG, "Starting App");
            // The static resources field must be set before initializeBackendURL, which reads its
            // URL strings through it.
            resources = getResources();
            modelToTakeAction = new Hashtable<String, BaseModel>();

            modelToTakeActionNewApis = new Hashtable<String, MessageModel>();

            initializeBackendURL();

            // debug logging for every non-production build, logging off otherwise
            int logLevel = 0;


            // Example: dev.com.dorbevio.vendor, in any letter case, gets Log.DEBUG, while the
            // production package com.dorbevio.vendor keeps level 0.
            if (PACKAGE_NAME.equalsIgnoreCase(devPackageName)
                    || PACKAGE_NAME.equalsIgnoreCase(qaPackageName)
                    || PACKAGE_NAME.equalsIgnoreCase(testPackageName)
                    || PACKAGE_NAME.equalsIgnoreCase(stagingPackageName)
                    || PACKAGE_NAME.equalsIgnoreCase(demoPackageName)) {
                logLevel = Log.DEBUG;
            }

            LOG.setLogLevel(logLevel);


            // Read from the integer resource application_type and stored with the version name in
            // the Application model singleton below.
            applicationType = resources
                    .getInteger(R.integer.application_type);

            // The DorbevioVendor folder already exists after initDorbevioDb, so this call takes
            // the else branch of getExternalStoragePath and only adds DorbevioVendor.txt.
            createFileSystemToUse();
            // Only now does appDataBackUpFolderPath get a value, the bare external files root;
            // createAppDataBackUpFolder and createStorageForSerReqFiles build on it.
            appDataBackUpFolderPath = mContext.getExternalFilesDir(null).getAbsolutePath();

            com.dorbevio.vendor.model.Application application = com.dorbevio.vendor.model.Application.getInstance();
            application.setVersionNumber(versionName);
            application.setApplicationType(applicationType);

            // to get device inform
            MobileDeviceInfo.MobileDeviceInfoInit(this);

            // Connectivity changes reach the listener set through setConnectivityListener, and
            // crash logs an earlier run left behind go to the backend.
            registerReceiver(new NetworkConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            exceptionHandler.startServiceToUpload();



        } catch (Exception exception) {
            // An exception anywhere in this block is only logged, so the remaining steps in the
            // block are skipped, while Intercom and the crash screen setup below still run.
            LOG.d(TAG, "================== Exception ======================= :" + exception.getLocalizedMessage());
            exception.printStackTrace();
        }

        Intercom.initialize(this, INTERCOM_API_KEY, INTERCOM_APP_ID);

        // Configured last, after the app's own ExceptionHandler has been registered.
        initCaoc();
    }

    /**
     * Resolves the backend URL once and persists it: a non-blank value stored under
     * nhancenow_server_url wins, and only a blank one is replaced by the package default and
     * written back. Example: the first launch of the qa package finds "" and stores
     * qa_backend_url; every later launch reads that stored value, even if the resource changes.
     */
    public void initializeBackendURL() {
        backendUrl = AccessPreferences.get(getContext(), "nhancenow_server_url", "");

        if (backendUrl != null & backendUrl.trim().equalsIgnoreCase("")) {
            if (PACKAGE_NAME.equalsIgnoreCase(devPackageName)) {
                backendUrl = resources.getString(R.string.new_dev_server);
            } else if (PACKAGE_NAME.equalsIgnoreCase(qaPackageName)) {
                backendUrl = resources.getString(R.string.qa_backend_url);
            } else if (PACKAGE_NAME.equalsIgnoreCase(testPackageName)) {
                backendUrl = resources.getString(R.string.test_backend_url);
            } else if (PACKAGE_NAME.equalsIgnoreCase(stagingPackageName)) {
                backendUrl = resources.getString(R.string.staging_backend_url);
            } else if (PACKAGE_NAME.equalsIgnoreCase(demoPackageName)) {
                backendUrl = resources.getString(R.string.demo_backend_url);
            } else if (PACKAGE_NAME.equalsIgnoreCase(prodPackageName)) {
                backendUrl = resources.getString(R.string.in_production_backend_url);

                // For the production package only, the dial code from BaseFragmentActivity refines
                // the choice: "971" selects ae_production_backend_url, "1" or "52" selects
                // usa_production_backend_url, and anything else keeps in_production_backend_url.
                // The two checks cannot both match, so at most one override applies.
                if (BaseFragmentActivity.getCountryDialCode().trim().equalsIgnoreCase("971")) {
                    backendUrl = resources.getString(R.string.ae_production_backend_url);
                }

                if (BaseFragmentActivity.getCountryDialCode().trim().equalsIgnoreCase("1")
                        || BaseFragmentActivity.getCountryDialCode().trim().equalsIgnoreCase("52")) {
                    backendUrl = resources.getString(R.string.usa_production_backend_url);
                }
            }

            // Also written when no package matched; the blank value is then stored again and the
            // next launch repeats the lookup.
            AccessPreferences.put(getContext(), "nhancenow_server_url", backendUrl);
        }
    }

    /**
     * Re-resolves the backend URL for a given dial code and always rewrites the stored
     * nhancenow_server_url, unlike initializeBackendURL, which only fills a blank value. When
     * is_custom_server_url is set, a non-empty custom_server_url is used instead; an empty one
     * leaves both the field and the preference unchanged.
     */
    public void setBackendUrlOnRequest(String countryDialCode){
        boolean isCustomServerUrl = AccessPreferences.get(getContext(), "is_custom_server_url", false);


        if(!isCustomServerUrl){
            // getApplication() returns mContext, the same instance as this, so setting through it
            // here and assigning backendUrl directly in the qa, test and staging branches update
            // the same field.
            if (PACKAGE_NAME.equalsIgnoreCase(devPackageName)) {
                getApplication().setBackendUrl(resources.getString(R.string.new_dev_server));
            } else if (PACKAGE_NAME.equalsIgnoreCase(qaPackageName)) {
                backendUrl = resources.getString(R.string.qa_backend_url);
            } else if (PACKAGE_NAME.equalsIgnoreCase(testPackageName)) {
                backendUrl = resources.getString(R.string.test_backend_url);
            } else if (PACKAGE_NAME.equalsIgnoreCase(stagingPackageName)) {
                backendUrl = resources.getString(R.string.staging_backend_url);
            } else if (PACKAGE_NAME.equalsIgnoreCase(demoPackageName)) {
                getApplication().setBackendUrl(resources.getString(R.string.demo_backend_url));
            } else if (PACKAGE_NAME.equalsIgnoreCase(prodPackageName)) {
                getApplication().setBackendUrl(resources.getString(R.string.in_production_backend_url));
                // countryDialCode is trimmed here, so it must be non-null for the production
                // package. Example: "971" gives the ae URL, and " 52 " trims to "52" and gives the
                // usa URL.
                if (countryDialCode.trim().equalsIgnoreCase("971")) {
                    getApplication().setBackendUrl(resources.getString(R.string.ae_production_backend_url));

                }

                if (countryDialCode.trim().equalsIgnoreCase("1")
                        || countryDialCode.trim().equalsIgnoreCase("52")) {
                    getApplication().setBackendUrl(resources.getString(R.string.usa_production_backend_url));
                }
            }

            // If the package matched none of the names, the current backendUrl is kept and simply
            // saved again.
            AccessPreferences.put(getContext(), "nhancenow_server_url", getApplication().getBackendUrl());
        }else {
            String serverUrl = AccessPreferences.get(getContext(), "custom_server_url", "");

            if(serverUrl != null && serverUrl.length() > 0){
                getApplication().setBackendUrl(serverUrl);
                AccessPreferences.put(getContext(), "nhancenow_server_url", getApplication().getBackendUrl());
            }

        }

    }

    public String getAppID() {
        return appID;
    }


    /**
     * Routes a file name to internal or external storage; both branches also move
     * applicationFolderPath to the folder they use, which changes where createFile and
     * getAppCrashLogFolderPath resolve afterwards.
     */
    public String getStoragePath(String fileName) throws IOException {

        if (isInternalStorageRequired) {
            return getInternalStoragePath(fileName);
        } else {
            return getExternalStoragePath(fileName);
        }
    }

    /**
     * getDir creates app_DorbevioVendor in the app's private data area if it is missing; the file
     * itself is not created here, only its path is returned.
     */
    private String getInternalStoragePath(String fileName) throws IOException {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("DorbevioVendor", Context.MODE_PRIVATE);
        applicationFolderPath = directory.getAbsolutePath();
        LOG.d(TAG, "Internal Folder Path : " + applicationFolderPath);

        File file = new File(directory, fileName);
        LOG.d(TAG, "Internal File Path : " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Ensures R/DorbevioVendor exists, where R is the external files root, creates the named file
     * there if absent and returns its path; an IOException is logged and the result is null.
     * Example: NhancevendorDB.db gives R/DorbevioVendor/NhancevendorDB.db, created empty on the
     * first run.
     */
    public String getExternalStoragePath(String fileName) throws IOException {


        String fileAbsolutePath = null;
        try {
            File folderAbsolutePath = new File(mContext.getExternalFilesDir(null).getAbsolutePath(), "DorbevioVendor");
            if (!folderAbsolutePath.exists()) {

                // This branch appends to whatever applicationFolderPath holds, so it relies on
                // that field still being the external files root. Later calls take the else branch
                // and overwrite the field with the same R/DorbevioVendor path.
                Util.createPathIfNecessary(applicationFolderPath, "DorbevioVendor");
                applicationFolderPath = applicationFolderPath + "/" + "DorbevioVendor";

                LOG.d(TAG, "External Folder Path : "
                        + applicationFolderPath);
                fileAbsolutePath = createFile(fileName);
                LOG.d(TAG, "Files got created");
            } else {

                // Once the folder exists, the field is taken from the folder itself, so repeated
                // calls keep giving the same path and never nest deeper.
                applicationFolderPath = folderAbsolutePath.getAbsolutePath();
                fileAbsolutePath = createFile(fileName);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        LOG.d(TAG, "External File Path : " + fileAbsolutePath);
        return fileAbsolutePath;
    }


    /**
     * Resolves folderName under applicationFolderPath, so after onCreate it lands in
     * R/DorbevioVendor/folderName; the folder is made with mkdirs if it is missing, and any
     * exception gives null.
     */
    public String getAppCrashLogFolderPath(String folderName) throws IOException {
        String absolutePath = null;
        try {
            File file = new File(applicationFolderPath, folderName);
            if (!file.exists()) {
                file.mkdirs();
            }
            absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "Application Crash Log Folder Path : " + absolutePath);
        return absolutePath;
    }

    /**
     * Creates folderName under the current applicationUserFolderPath and returns its path, or null
     * if that fails; the parent depends on whether setAppUserFolderPath or the two-argument
     * overload has run.
     */
    public String getUserDKStoragePath(String folderName) {
        String absolutePath = null;
        try {
            Util.createPathIfNecessary(applicationUserFolderPath, folderName);
            File file = new File(applicationUserFolderPath, folderName);
            absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "Application User DK Folder Path : " + absolutePath);
        return absolutePath;
    }

    /**
     * Returns the ServiceRequestFiles folder under appDataBackUpFolderPath, creating it if needed.
     * With a null backup path it first builds the backup folder and calls itself again to use the
     * path that step stored. Example: right after onCreate the backup path is R, so this gives
     * R/ServiceRequestFiles.
     */
    public String createStorageForSerReqFiles() {
        try {
            if (appDataBackUpFolderPath != null) {
                Util.createPathIfNecessary(appDataBackUpFolderPath,
                        "ServiceRequestFiles");
                String fileAbsolutePath = appDataBackUpFolderPath + "/"
                        + "ServiceRequestFiles";
                LOG.d(TAG, "fileAbsolutePath : " + fileAbsolutePath);
                storageForSerReqFiles = new File(fileAbsolutePath)
                        .getAbsolutePath();
            } else {
                createAppDataBackUpFolder();
                return createStorageForSerReqFiles();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "storageForSerReqFiles : " + storageForSerReqFiles);
        return storageForSerReqFiles;

    }


    /**
     * Returns the hidden backup folder path and also stores it in appDataBackUpFolderPath;
     * exceptions are logged, and the field's current value is returned.
     */
    public String createAppDataBackUpFolder() {
        try {

            // The dotted name is checked first. Otherwise the folder is created as TempDorbevio and
            // then renamed. With root R this gives R/TempDorbevio, which is renamed to
            // R/.TempDorbevio, and the dotted path is stored.
            File file = new File(mContext.getExternalFilesDir(null).getAbsolutePath(), ".TempDorbevio");
            if (!file.exists()) {

                // This appends to the current field, so it gives R/TempDorbevio only while the
                // field still holds the root R, as it does after onCreate or createDorbevioDb.
                Util.createPathIfNecessary(appDataBackUpFolderPath, "TempDorbevio");
                appDataBackUpFolderPath = appDataBackUpFolderPath + "/" + "TempDorbevio";
                LOG.d(TAG, "appDataBackUpFolderPath : " + appDataBackUpFolderPath);
                File newTempFolderPath = new File(appDataBackUpFolderPath);

                if (newTempFolderPath.exists()) {
                    appDataBackUpFolderPath = hideFile(newTempFolderPath);
                }
            } else {
                appDataBackUpFolderPath = file.getAbsolutePath();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        LOG.d(TAG, "appDataBackUpFolderPath : " + appDataBackUpFolderPath);

        return appDataBackUpFolderPath;

    }

    /**
     * Renames oldFile to the same name with a leading dot in the same parent and returns the
     * dotted path. Example: R/TempDorbevio gives R/.TempDorbevio.
     */
    public String hideFile(File oldFile) {
        File newFile = new File(oldFile.getParent(), "." + oldFile.getName());
        String folderPath = newFile.getAbsolutePath();
        LOG.d(TAG, "hideFile()  folderPath: " + folderPath);
        oldFile.renameTo(newFile);
        return folderPath;
    }

    /**
     * Joins the name onto applicationFolderPath, so callers must point that field at the right
     * folder first; an existing file is left as it is, and a missing one is created empty.
     */
    private String createFile(String fileName) throws IOException {
        File file = new File(applicationFolderPath + "/" + fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }


    /**
     * Builds ApplicationDataBase on the NhancevendorDB.db path from getStoragePath. A failed path
     * lookup leaves the path null, and it is still passed on; a DorbevioException from the
     * constructor is only logged, which leaves applicationDataBase as it was.
     */
    public void initDorbevioDb() {
        String dbAbsolutePath = null;
        try {
            dbAbsolutePath = getStoragePath("NhancevendorDB.db");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            applicationDataBase = new ApplicationDataBase(dbAbsolutePath);
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "DB creation finished");

    }

    /**
     * Both paths are reset to the root so that getStoragePath rebuilds R/DorbevioVendor rather than
     * nesting under a previously stored path. Only the path is returned; no ApplicationDataBase is
     * opened here.
     */
    public String createDorbevioDb() {

        applicationFolderPath = mContext.getExternalFilesDir(null).getAbsolutePath();
        appDataBackUpFolderPath = mContext.getExternalFilesDir(null).getAbsolutePath();
        String dbAbsolutePath = null;
        try {
            // Example: with root R and R/DorbevioVendor already present, this returns
            // R/DorbevioVendor/NhancevendorDB.db and creates that file again if it was deleted.
            dbAbsolutePath = getStoragePath("NhancevendorDB.db");
        } catch (IOException e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "DB creation finished after db clear");
        return dbAbsolutePath;
    }


    /**
     * Static access to the instance set in onCreate, used by other classes and by this class's own
     * static helpers.
     */
    public static DorbevioApplication getApplication() {
        return mContext;
    }

    public static Context getContext() {
        return mContext;
    }


    public boolean isEncryptionRequired() {
        return encryptionRequired;
    }

    public void setEncryptionRequired(boolean encryptionRequired) {
        this.encryptionRequired = encryptionRequired;
    }


    public String getBackendUrl() {
        return backendUrl;
    }


    public void setBackendUrl(String addingUrl) {
        backendUrl = addingUrl;
    }

    private void createDBFile() throws IOException {
    }


    /**
     * This creates the DorbevioVendor.txt file inside the storage folder and, as a side effect,
     * repoints applicationFolderPath at that folder.
     */
    public boolean createFileSystemToUse() {
        try {
            getStoragePath("DorbevioVendor.txt");
            LOG.d(TAG, "Files got created");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the model under the single key and replaces any earlier one; the table exists only
     * after onCreate, and Hashtable rejects a null model with NullPointerException.
     */
    public static void setModelToTakeAction(BaseModel baseModel) {
        modelToTakeAction.put("ModelToTakeAction", baseModel);
    }

    /**
     * Creates the table on first use, so this works even before onCreate; a null model also throws
     * NullPointerException here.
     */
    public static void setModelToTakeAction(MessageModel baseModel) {
        if (modelToTakeActionNewApis == null) {
            modelToTakeActionNewApis = new Hashtable<>();
        }
        modelToTakeActionNewApis.put("ModelToTakeAction", baseModel);
    }

    /**
     * Clears only the BaseModel slot; a MessageModel stored through the other setter stays until
     * it is replaced.
     */
    public static void resetModelToTakeAction() {
        if (modelToTakeAction != null) {

            if (modelToTakeAction.containsKey("ModelToTakeAction")) {
                modelToTakeAction.remove("ModelToTakeAction");
            }
        }
    }

    /**
     * An empty slot is reported as DorbevioException rather than a null return, so callers must set
     * a model before reading it.
     */
    public static MessageModel getModelToTakeActions() throws DorbevioException {
        // Once the table exists, an unset slot comes back from get as null and becomes the
        // exception below.
        MessageModel model = modelToTakeActionNewApis.get("ModelToTakeAction");
        if (model == null) {
            throw new DorbevioException(
                    DorbevioException.BUSINESS_CONTROLLER_NOT_INITIALIZED,
                    "Model container not initialized");
        } else {
            return model;
        }
    }

    /**
     * Same rule as getModelToTakeActions, for the BaseModel slot; after resetModelToTakeAction
     * this throws until a new model is set.
     */
    public static BaseModel getModelToTakeAction() throws DorbevioException {
        BaseModel model = modelToTakeAction.get("ModelToTakeAction");
        if (model == null) {
            throw new DorbevioException(
                    DorbevioException.BUSINESS_CONTROLLER_NOT_INITIALIZED,
                    "Model container not initialized");
        } else {
            return model;
        }
    }

    /**
     * Zero if the package lookup in onCreate failed.
     */
    public static int getVersionCode() {
        return versionCode;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * The listener is kept in a static field of NetworkConnectivityReceiver, so only one is held
     * at a time, and each call replaces the last.
     */
    public void setConnectivityListener(
            NetworkConnectivityReceiver.ConnectivityReceiverListener listener) {
        NetworkConnectivityReceiver.connectivityReceiverListener = listener;
    }


    /**
     * Only builds the path under applicationUserFolderPath and creates nothing. It also records
     * that path as the logged-in user's profile picture path in the Application model singleton,
     * so calling it has that side effect.
     */
    public String getApplicationUserStoragePath(String fileName) {
        String fileAbsolutePath = null;
        try {
            File file = new File(applicationUserFolderPath, fileName);

            fileAbsolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "Application User File Path : " + fileAbsolutePath);
        com.dorbevio.vendor.model.Application.getInstance().setLoggedInUserProfilePicPath(fileAbsolutePath);
        return fileAbsolutePath;
    }

    /**
     * Sets the per-user base folder to folderName under applicationFolderPath and returns it. On
     * external storage after onCreate, folder name F gives R/DorbevioVendor/F; an IOException is
     * logged, and the previous value is kept and returned.
     */
    public String setAppUserFolderPath(String folderName) {
        try {
            if (isInternalStorageRequired) {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir(applicationFolderPath + "/"
                        + folderName, Context.MODE_PRIVATE);
                applicationUserFolderPath = directory.getAbsolutePath();
            } else {

                Util.createPathIfNecessary(applicationFolderPath, folderName);
                String fileAbsolutePath = applicationFolderPath + "/"
                        + folderName;
                applicationUserFolderPath = new File(fileAbsolutePath)
                        .getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (applicationUserFolderPath != null) {
            LOG.d(TAG, "App User Folder Path : " + applicationUserFolderPath);
        } else {
            LOG.d(TAG, "App User Folder Path not created.");
        }
        return applicationUserFolderPath;
    }


    /**
     * Returns the TemporaryFiles folder under the user folder, creating it as needed. With no user
     * folder, it loads the logged-in user's details from the stored LOGGED_IN_USER number, sets
     * the user folder and returns the temp path already stored, which may be null. With no
     * logged-in user it returns null.
     */
    public String createStorageForTempFiles() {
        try {
            if (applicationUserFolderPath != null) {
                Util.createPathIfNecessary(applicationUserFolderPath,
                        "TemporaryFiles");
                String fileAbsolutePath = applicationUserFolderPath + "/"
                        + "TemporaryFiles";
                LOG.d(TAG, "fileAbsolutePath : " + fileAbsolutePath);
                storageForTempReqFiles = new File(fileAbsolutePath)
                        .getAbsolutePath();
            } else {
                String MobileNo = AccessPreferences.get(getContext(), "LOGGED_IN_USER", "");
                if (MobileNo != null && MobileNo.length() > 0) {

                    final UserManagementAction userManagementAction = new UserManagementAction();
                    userManagementAction.loadBasicUserDetailsToApplicationModel(MobileNo);

                    setAppUserFolderPath(UserProfileTable.getColumnMobileNo());

                } else {
                    return null;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "storageForTempReqFiles : " + storageForTempReqFiles);
        return storageForTempReqFiles;

    }

    /**
     * Same lazy pattern as createStorageForTempFiles, for ServiceRequestFiles, but after setting
     * the user folder it calls itself so the folder is created in the same call; the result goes
     * into serviceRequestFolderPath instead of being returned.
     */
    public void createStorageForServiceRequestFiles() {
        try {
            if (applicationUserFolderPath != null) {
                Util.createPathIfNecessary(applicationUserFolderPath,
                        "ServiceRequestFiles");
                String fileAbsolutePath = applicationUserFolderPath + "/"
                        + "ServiceRequestFiles";
                LOG.d(TAG, "fileAbsolutePath : " + fileAbsolutePath);
                serviceRequestFolderPath = new File(fileAbsolutePath)
                        .getAbsolutePath();
            } else {
                String MobileNo = AccessPreferences.get(getContext(), "LOGGED_IN_USER", "");
                if (MobileNo != null && MobileNo.length() > 0) {

                    final UserManagementAction userManagementAction = new UserManagementAction();
                    userManagementAction.loadBasicUserDetailsToApplicationModel(MobileNo);

                    setAppUserFolderPath(UserProfileTable.getColumnMobileNo());

                    createStorageForServiceRequestFiles();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "serviceRequestFolderPath : " + serviceRequestFolderPath);

    }

    /**
     * Returns fileName inside the service request folder without creating the file. If the folder
     * is not known yet, it tries to create it: still null means FILE_CREATION_NOT_POSSIBLE,
     * otherwise the recursive call takes the first branch. Example: folder U/ServiceRequestFiles
     * and name a.pdf give U/ServiceRequestFiles/a.pdf.
     */
    public String getServiceRequestFilePath(String fileName)
            throws DorbevioException {
        String fileAbsolutePath = null;
        if (serviceRequestFolderPath != null) {
            String fileNameWithPath = serviceRequestFolderPath + "/" + fileName;

            LOG.d(TAG, "fileAbsolutePath : " + fileNameWithPath);
            fileAbsolutePath = new File(fileNameWithPath).getAbsolutePath();
        } else {

            createStorageForServiceRequestFiles();
            if (serviceRequestFolderPath == null) {
                throw new DorbevioException(
                        DorbevioException.FILE_CREATION_NOT_POSSIBLE);
            } else {
                fileAbsolutePath = getServiceRequestFilePath(fileName);
            }

        }
        LOG.d(TAG, "fileAbsolutePath : " + fileAbsolutePath);
        return fileAbsolutePath;
    }
    /**
     * Computes the same DorbevioVendor folder as getStoragePath and creates it if needed, but only
     * in a local variable, so applicationFolderPath is left untouched. If folder creation throws,
     * the bare external files root is returned.
     */
    public String defaultLocationToStore() {
        String folderAbsolutePath = null;
        folderAbsolutePath = mContext.getExternalFilesDir(null).getAbsolutePath();
        if (isInternalStorageRequired) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("DorbevioVendor", Context.MODE_PRIVATE);
            folderAbsolutePath = directory.getAbsolutePath();
            LOG.d(TAG, "Internal Folder Path : " + folderAbsolutePath);
        } else {


            try {
                File folderAbsolutePathFile = new File(folderAbsolutePath, "DorbevioVendor");
                if (!folderAbsolutePathFile.exists()) {

                    Util.createPathIfNecessary(folderAbsolutePath, "DorbevioVendor");
                    folderAbsolutePath = folderAbsolutePath + "/" + "DorbevioVendor";

                    LOG.d(TAG, "External Folder Path : "
                            + folderAbsolutePath);

                } else {

                    folderAbsolutePath = folderAbsolutePathFile.getAbsolutePath();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        return folderAbsolutePath;
    }



    /**
     * Creates childfolderName under parentFolder and returns the path, or null on IOException;
     * unlike setAppUserFolderPath it stores nothing in fields.
     */
    public String getAppUserFolderPath(String parentFolder, String childfolderName) {
        String folderAbsolutePath = null;
        try {
            if (isInternalStorageRequired) {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir(parentFolder
                        + "/" + childfolderName, Context.MODE_PRIVATE);
                folderAbsolutePath = directory.getAbsolutePath();
            } else {
                Util.createPathIfNecessary(parentFolder, childfolderName);
                String fileAbsolutePath = parentFolder + "/" + childfolderName;
                folderAbsolutePath = new File(fileAbsolutePath).getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (folderAbsolutePath != null) {
            LOG.d(TAG, "App User Folder Path : " + folderAbsolutePath);
        } else {
            LOG.d(TAG, "App User Folder Path not created.");
        }
        return folderAbsolutePath;
    }

    /**
     * Overwrites the per-user base folder with the given path before creating the DK folder, so
     * later single-argument calls and the temp and service-request helpers also use this parent.
     */
    public String getUserDKStoragePath(String applicationUserFolderPath, String folderName) {
        this.applicationUserFolderPath = applicationUserFolderPath;
        String absolutePath = null;
        try {
            Util.createPathIfNecessary(applicationUserFolderPath, folderName);
            File file = new File(applicationUserFolderPath, folderName);
            absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d(TAG, "Application User DK Folder Path : " + absolutePath);
        return absolutePath;
    }

    /**
     * Uses the shared external storage root, not the app's external files folder, and returns the
     * same path whether or not the folder already existed.
     */
    public String getSharedFolder() {
        String folderPath = null;
        File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "DorbevioSharedDocs");
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
            folderPath = fileFolder.getAbsolutePath();
        } else {
            folderPath = fileFolder.getAbsolutePath();
        }
        return folderPath;
    }

    /**
     * Always leaves the file empty: an existing file is deleted and created again. Returns null if
     * any step throws.
     */
    public String createSharedFile(String fileName) {
        String absolutePath = null;
        try {
            File file = new File(getSharedFolder() + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    /**
     * Static shortcut through mContext. Example: childfolderName Photos with root R gives
     * R/DorbevioVendor/Photos, created if it is missing; a null or empty parent is returned
     * unchanged.
     */
    public static String getDefaultApplicationUserFolderPath(String childfolderName) {
        String parentPath = getApplication().defaultLocationToStore();
        String result = "";
        if (parentPath != null && parentPath.length() > 0) {
            result = getApplication().getAppUserFolderPath(parentPath, childfolderName);
        } else {
            result = parentPath;
        }
        return result;

    }


    /**
     * Configures the crash screen library: crashes while in the background stay silent, and the
     * error screen hides details but offers a restart. A crash less than 1000 ms after the
     * previous one is treated as a crash loop and does not open the error screen.
     */
    private void initCaoc() {
            CaocConfig.Builder.create()
                    .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                    .enabled(true)
                    .showErrorDetails(false)
                    .showRestartButton(true)
                    .logErrorOnRestart(true)
                    .trackActivities(true)
                    .minTimeBetweenCrashesMs(1000)
                    .apply();

    }

    public void setActivityResources(Resources resources) {
        mActivityResources = resources;
    }

    /**
     * Falls back to the application's own resources until setActivityResources supplies non-null
     * ones; passing null restores the fallback.
     */
    public Resources getActivityResources(){
        return mActivityResources == null ? getResources() : mActivityResources;
    }

    private void createLogFile() throws IOException {

    }
}
