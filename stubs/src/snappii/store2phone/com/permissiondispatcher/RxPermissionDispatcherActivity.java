package snappii.store2phone.com.permissiondispatcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.subjects.PublishSubject;

/**
 * Replacement for the permission library's activity: it hands the user's answers to the pending
 * RxPermissionDispatcher requests.
 */
public class RxPermissionDispatcherActivity extends AppCompatActivity {
    final PublishSubject<String[]> granted = PublishSubject.create();
    int nextRequestCode = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            // PERMISSION_GRANTED (0) publishes "true"; denied or missing results publish "false".
            granted.onNext(new String[]{permissions[i], String.valueOf(grantResults.length > i && grantResults[i] == 0)});
        }
    }
}
