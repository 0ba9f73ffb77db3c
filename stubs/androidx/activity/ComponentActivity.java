// Stand-in for androidx ComponentActivity: an Activity whose activity-result launchers start
// intents with their own request codes and hand results back to their callbacks.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.RequestCodeLauncher;
import java.util.ArrayList;

public class ComponentActivity extends Activity {
    // Above the 16-bit range, so it never meets app codes or IntentIntegrator's 0xc0de.
    private static final int FIRST_REQUEST_CODE = 0x10000;
    private final ArrayList<RequestCodeLauncher<?>> launchers = new ArrayList<>();

    // Works from field initialisers: nothing here needs onCreate.
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Request codes here count up from 0x10000 and registering works at any lifecycle state,
        // whereas androidx picks random codes and throws once the activity is started.
        RequestCodeLauncher<I> launcher = new RequestCodeLauncher<>(this, FIRST_REQUEST_CODE + launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (RequestCodeLauncher<?> launcher : launchers) {
            if (launcher.dispatch(requestCode, resultCode, data)) return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
