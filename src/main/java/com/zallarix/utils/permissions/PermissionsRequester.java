/*
 * Lets an activity check and request runtime permissions by attaching one PermissionsFragment to
 * its fragment manager under the tag "VOICE_SDK". The constructor builds a lazy provider and calls
 * get right away, so the fragment is found or added, and the callback set, during construction.
 * Later calls reuse the cached fragment. A fragment already present under that tag is reused, so a
 * second requester on the same activity replaces the callback on the shared fragment.
 */
package com.zallarix.utils.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.util.Logger2;

public class PermissionsRequester {
    @VisibleForTesting
    Provider<PermissionsFragment> provider;

    public PermissionsRequester(@NonNull Activity activity, PermissionsCallback callback) {
        // Calling get here forces the fragment to be found or added now, before any permission
        // call.
        provider = createProvider(activity.getFragmentManager());
        provider.get().setCallback(callback);
    }

    private PermissionsFragment findExistingFragment(@NonNull FragmentManager fragmentManager) {
        return (PermissionsFragment) fragmentManager.findFragmentByTag("VOICE_SDK");
    }

    @NonNull
    private Provider<PermissionsFragment> createProvider(@NonNull final FragmentManager fragmentManager) {
        return new Provider<PermissionsFragment>() {
            // Cached after the first get; get is synchronized so concurrent first calls create
            // only one fragment.
            private PermissionsFragment fragment;
            @Override
            public synchronized PermissionsFragment get() {
                if (fragment == null) {
                        fragment = getPermissionsFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }

    private PermissionsFragment getPermissionsFragment(@NonNull FragmentManager fragmentManager) {
        // Reusing a tagged fragment avoids adding a second one, e.g. after the activity is
        // recreated and the retained fragment is still registered.
        PermissionsFragment fragment = findExistingFragment(fragmentManager);
        boolean isNewInstance = fragment == null;
        if (isNewInstance) {
            fragment = new PermissionsFragment();
            FragmentTransaction transaction = fragmentManager
                .beginTransaction()
                .add(fragment, "VOICE_SDK");
            // commitNow adds the fragment synchronously, so it is attached before hasPermission
            // calls getActivity(). commitNow needs N; below it, commit and
            // executePendingTransactions do the same.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                Logger2.info("VOICE_SDK", "[PermissionsRequester.java]getRxPermissionsFragment: Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N");
                transaction.commit();
                fragmentManager.executePendingTransactions();
            } else {
                transaction.commitNow();
            }
        }
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isPermissionGranted(String permission) {
        // Runs in the fragment against its host activity; needs API level M.
        return provider.get().hasPermission(permission);
    }

    /**
     * The outcome is not returned here; it arrives later at the callback passed to the
     * constructor.
     */
    public void requestPermissions(String...permissions){
        provider.get().askPermissions(permissions);
    }

    @FunctionalInterface
    public interface Provider<V> {
        V get();
    }
}
