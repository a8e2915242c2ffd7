/*
 * Stand-in for TedPermission, a runtime-permission helper library the registry doesn't serve.
 * check() asks Android for the permissions that aren't granted yet and reports to the listener:
 * granted once all of them are, otherwise denied with the ones still missing. Asking needs a
 * FragmentActivity behind the given context; without one the missing permissions are reported
 * denied at once.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Map;

public class TedPermission {

    private static final String REQUEST_FRAGMENT_TAG = "TedPermission";

    private final Context context;
    private PermissionListener permissionListener;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = missingPermissions(context);
        FragmentActivity activity = findActivity(context);
        // With no FragmentActivity behind the context, the missing permissions are reported denied
        // at once, while the library opens its own permission activity and can ask from any
        // context.
        if (missing.isEmpty() || activity == null) {
            report(missing);
        } else {
            RequestFragment requestFragment = new RequestFragment();
            requestFragment.request = this;
            activity.getSupportFragmentManager().beginTransaction()
                    .add(requestFragment, REQUEST_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    private ArrayList<String> missingPermissions(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void report(ArrayList<String> missing) {
        // A missing listener is ignored here, while the library's check() throws
        // IllegalArgumentException; the library also throws when no permissions were set, which
        // this stub reports as granted.
        if (permissionListener == null) {
            return;
        }
        if (missing.isEmpty()) {
            permissionListener.onPermissionGranted();
        } else {
            permissionListener.onPermissionDenied(missing);
        }
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Invisible fragment that makes the system request and removes itself when it is answered.
     */
    public static class RequestFragment extends Fragment {

        private TedPermission request;
        private boolean asked;

        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        finish();
                    }
                });

        @Override
        public void onStart() {
            super.onStart();
            if (request == null) {
                // Re-created by the system after the request was lost: nobody is waiting.
                remove();
            } else if (!asked) {
                asked = true;
                ArrayList<String> missing = request.missingPermissions(requireContext());
                launcher.launch(missing.toArray(new String[0]));
            }
        }

        private void finish() {
            if (request != null) {
                request.report(request.missingPermissions(requireContext()));
                request = null;
            }
            remove();
        }

        private void remove() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
