package com.dorbevio.vendor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.ui.fragments.MenuMoreDialogFragment;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;
import com.dorbevio.vendor.util.AccessPreferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import server.BackendServer;
import server.Store;

/**
 * Test support shared by the job tests: the backend stand-in started in-process on a free port,
 * the app pointed at it through its own settings (the custom server URL that SwitchServerActivity
 * stores), waiting for the app's answers, an outlet account and its kits made through the
 * stand-in's own calls, and the taps every area's tests make (the dashboard's bar and More menu,
 * a shown text, a spinner's item, the search box). Use it as a rule:
 * {@code @Rule public final Backend backend = new Backend();}
 */
public class Backend extends ExternalResource {

    public static final int ISD = 91;
    /** The screens started by {@link #launch} and {@link #next}, ended after the test. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();
    public BackendServer server;
    public String url;
    /** The access token of the outlet last made, for the test's own calls to the stand-in. */
    public String token;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0);
        url = "http://localhost:" + server.port() + BackendServer.API;
        DorbevioApplication app = DorbevioApplication.getApplication();
        AccessPreferences.put(app, "is_custom_server_url", true);
        AccessPreferences.put(app, "custom_server_url", url);
        AccessPreferences.put(app, "nhancenow_server_url", url);
        app.initializeBackendURL();
    }

    @Override
    protected void after() {
        // The user leaves the app: its screens end as the phone ends them, and what they keep in
        // static fields (a list's paging) is reset by their onDestroy, as on a phone.
        while (!STARTED.isEmpty()) {
            STARTED.remove(STARTED.size() - 1).close();
        }
        // The host's part: each test here has new storage folders, while FileProvider keeps the
        // folders it first found; it forgets them, as a new process of the app would.
        try {
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        server.stop();
    }

    /**
     * Runs the app's main thread until the condition holds (the app's calls answer on other
     * threads); the phone's clock moves 100 ms a round, so the app's own delays pass too.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a value to appear and returns it. */
    public static <T> T await(Supplier<T> value) {
        List<T> found = new ArrayList<>(1);
        await(() -> {
            T v = value.get();
            return v != null && found.add(v);
        });
        return found.get(0);
    }

    /** Starts an activity as the phone would and brings it to the resumed state. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /**
     * Waits until the activity (or the app, for a new task) starts the next screen of the app, and
     * starts it; the system's own screens (a permission request) are passed over.
     */
    public static Activity next(Activity from) {
        Intent intent = await(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            started = started != null ? started : shadowOf(from.getApplication()).getNextStartedActivity();
            return started == null || started.getComponent() != null ? started : null;
        });
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen is in front again (the one opened from it has closed): paused and resumed, as the phone does. */
    public static <T extends Activity> T back(T screen) {
        controller(screen).pause().resume();
        return screen;
    }

    /** The phone turns: the screen is destroyed and made again from its saved state, and the new one is returned. */
    public static Activity rotate(Activity screen) {
        return controller(screen).recreate().get();
    }

    /** The user leaves the screen: it ends as the phone ends it, and its onDestroy resets what it keeps in static fields. */
    public static void close(Activity screen) {
        ActivityController<?> controller = controller(screen);
        STARTED.remove(controller);
        controller.close();
    }

    private static ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == screen) {
                return controller;
            }
        }
        throw new AssertionError(screen + " was not started by the test");
    }

    /** The texts the screen shows (its views, its dialogs' views), each once. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** True when some shown text of the screen contains the given text. */
    public static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the screen's alert and presses its positive button (OK, Yes). */
    public static void ok(Activity activity) {
        await(() -> {
            View button = activity.findViewById(R.id.positive_btn);
            return button != null && button.isShown() && button.performClick();
        });
    }

    /** Waits until a shown view of the screen or of its dialogs passes the test and returns it, the topmost first. */
    public static View view(Activity activity, Predicate<View> test) {
        return await(() -> {
            View found = find(activity.getWindow().getDecorView(), test);
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                View inDialog = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), test) : null;
                found = inDialog != null ? inDialog : found;
            }
            return found;
        });
    }

    private static View find(View view, Predicate<View> test) {
        if (!view.isShown()) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return test.test(view) ? view : null;
    }

    /** Waits for a shown text that equals the given one and taps it, or the clickable view holding it. */
    public static void click(Activity activity, String text) {
        View view = view(activity, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into the screen's field, once it shows. */
    public static void type(Activity activity, int id, String text) {
        await(() -> {
            View field = activity.findViewById(id);
            return field != null && field.isShown();
        });
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * A finger's tap (down, then up) on the view at its right end, where a field's icon sits, a
     * moment after it shows: for the views that act on the touch rather than on a click.
     */
    public static void touch(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 100000, 1, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text the screen's view shows. */
    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** A picture on the phone: a small JPEG of one colour, written to the file. */
    public static File picture(File file, int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Picks the spinner's item with that text, as a user does a moment after the spinner shows it. */
    public static void pick(Spinner spinner, String item) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int position = await(() -> {
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                    return i;
                }
            }
            return null;
        });
        // as the spinner's list does; Robolectric's setSelection(int) would tell the listener twice
        spinner.setSelection(position, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Types the query into the action bar's search box and submits it. */
    public static void search(BaseFragmentActivity activity, String query) {
        await(() -> activity.getToolbar() != null && activity.getToolbar().getMenu().findItem(R.id.ab_search) != null);
        activity.getToolbar().getMenu().performIdentifierAction(R.id.ab_search, 0);
        ((SearchView) activity.getToolbar().getMenu().findItem(R.id.ab_search).getActionView()).setQuery(query, true);
    }

    /** The phone's screen the app started for a result (a picker, the camera) answers OK with the data. */
    public static void answer(Activity activity, Intent data) {
        ShadowActivity.IntentForResult asked = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    /** Waits for the screen the app started for a result to finish, and hands its result back to the caller. */
    public static void returns(Activity screen, Activity caller) {
        await(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    // ---- the stand-in's own calls, for what a test needs to exist before its job ----

    /** Posts a JSON body to the stand-in (path under the API root, or /oauth/token) and returns its answer. */
    public JsonObject post(String path, String token, String json) {
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + server.port()
                    + (path.startsWith("/oauth") ? "" : BackendServer.API) + path))
                    .POST(HttpRequest.BodyPublishers.ofString(json));
            if (token != null) {
                request.header("nhanceat", "Bearer " + token);
            }
            String body = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An outlet signed up at the stand-in as a new user does it (mobile, OTP, onboarding, password),
     * with the given business name; returns its access token (also kept in {@link #token}).
     */
    public String outlet(String mobile, String businessName, String password) {
        post("/customer/signUpForOutletMgr", null, "{\"isdCode\":" + ISD + ",\"mobile\":\"" + mobile + "\"}");
        String token = post("/auth/validateOtpR1", null, "{\"loginPrincipal\":\"" + mobile + "\",\"otp\":\""
                + server.otp(mobile) + "\"}").get("access_token").getAsString();
        post("/customer/selfOnboardOutletCustomer", token, "{\"organizationName\":\"" + businessName
                + "\",\"contactPerson\":\"Manager\",\"userEmailId\":\"" + mobile + "@outlet.example\"}");
        post("/auth/resetpassword", token, "{\"newPassword\":\"" + password + "\"}");
        this.token = token;
        return token;
    }

    /**
     * The outlet's subscription paid: the test plays the payment gateway, for a transaction made as
     * the app's payment call makes it.
     */
    public void paid(String mobile, String planCode) {
        JsonObject payment = new JsonObject();
        payment.addProperty("tenantId", tenant(mobile));
        payment.addProperty("refDesc", planCode);
        payment.addProperty("txnDorbevioId", "TXN" + server.store.next());
        payment.addProperty("txnPGStatus", "PENDING");
        server.store.insert(Store.PAYMENTS, payment);
        server.markPaid(payment.get("txnDorbevioId").getAsString());
    }

    /** The outlet (tenant) of the manager with the mobile number, as the stand-in keeps it. */
    public String tenant(String mobile) {
        return Store.str(server.store.first(Store.USERS, u -> mobile.equals(Store.str(u, "mobile"))), "tenantId");
    }

    /** A kit issued by the outlet to the consumer, for the product model: the stored kit. */
    public JsonObject kit(String consumer, String mobile, String model) {
        JsonObject kit = new JsonObject();
        kit.addProperty("consumerName", consumer);
        kit.addProperty("consumerMobileNumber", mobile);
        kit.addProperty("isdCode", ISD);
        kit.addProperty("productModelNumber", model);
        return post("/digitalKit", token, kit.toString()).getAsJsonObject("message");
    }

    // ---- from the launcher to the dashboard and its menus ----

    /** The launcher's sign-in screen, with the user and password typed and sign-in tapped. */
    public static Activity login(String user, String password) {
        Activity login = next(launch(SplashActivity.class, null));
        ((TextView) login.findViewById(R.id.input_login_user)).setText(user);
        ((TextView) login.findViewById(R.id.input_login_password)).setText(password);
        View signIn = login.findViewById(R.id.sign_in_btn);
        assertNotNull(signIn);
        signIn.performClick();
        return login;
    }

    /** Signs in through the app's sign-in screen, from the launcher, and returns the screen it leads to. */
    public static Activity signIn(String user, String password) {
        return next(login(user, password));
    }

    /** An outlet (password secret12) signed in from the launcher, its terms accepted on the terms page: its dashboard. */
    public static DashboardActivity signedIn(String mobile) {
        Activity terms = signIn(mobile, "secret12");
        shadowOf(terms).clickMenuItem(R.id.accept_terms_menu);
        return (DashboardActivity) next(terms);
    }

    /** A new outlet with a paid plan, signed in through the sign-in screen and the terms page: the dashboard it reaches. */
    public DashboardActivity dashboard(String mobile, String businessName) {
        outlet(mobile, businessName, "secret12");
        paid(mobile, "BASIC_MONTHLY");
        return signedIn(mobile);
    }

    /** Taps the dashboard's bottom bar item (0 quick actions, 1 campaign, 2 requests, 3 More). */
    public static void tab(DashboardActivity dashboard, int item) {
        dashboard.findViewById(R.id.bottom_navigation_container).findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dashboard's More menu, opened from its bottom bar, once it shows. */
    public static Dialog moreMenu(DashboardActivity dashboard) {
        tab(dashboard, 3);
        return await(() -> {
            DialogFragment menu = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(MenuMoreDialogFragment.TAG);
            return menu != null && menu.getDialog() != null && menu.getDialog().isShowing() ? menu.getDialog() : null;
        });
    }

    /** Taps the More menu's option at the position (0 add product ... 11 logout, 12 redeem coupons): the screen it opens. */
    public static Activity more(DashboardActivity dashboard, int position) {
        ((ListView) moreMenu(dashboard).findViewById(R.id.menu_more_lv)).performItemClick(null, position, position);
        return next(dashboard);
    }
}
