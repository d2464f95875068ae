// Stand-in for the RxPermissions library, which is not served: asks the system for the
// permissions and emits whether all of them were granted.
package com.tbruyelle.rxpermissions;

import android.content.pm.PackageManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import java.util.concurrent.atomic.AtomicInteger;
import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private static final AtomicInteger nextKey = new AtomicInteger();
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Unlike RxPermissions, which throws IllegalArgumentException when given no permissions, this
     * stub emits true for an empty list. It also launches the request at once rather than on
     * subscription.
     */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        launcher[0] = activity.getActivityResultRegistry().register("rxpermissions#" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    subject.onNext(!result.isEmpty() && !result.containsValue(false));
                    subject.onCompleted();
                });
        ((ActivityResultLauncher<String[]>) launcher[0]).launch(permissions);
        return subject;
    }
}
