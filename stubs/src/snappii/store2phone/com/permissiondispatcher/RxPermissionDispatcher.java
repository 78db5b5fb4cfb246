package snappii.store2phone.com.permissiondispatcher;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;

/**
 * Replacement for the permission library: request() emits whether the permission is granted,
 * asking the user through the activity when it is not yet.
 */
public class RxPermissionDispatcher {
    private final RxPermissionDispatcherActivity activity;

    public RxPermissionDispatcher(RxPermissionDispatcherActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true);
        }
        return Observable.defer(() -> {
            Observable<Boolean> answer = activity.granted
                    .filter(result -> result[0].equals(permission))
                    .map(result -> Boolean.parseBoolean(result[1]))
                    .take(1);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, activity.nextRequestCode++);
            return answer;
        });
    }
}
