// Stand-in for the launcher that androidx ComponentActivity registers: it starts the intent with its
// own request code and passes the parsed result to its callback.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;
import androidx.activity.result.contract.ActivityResultContract;

public final class RequestCodeLauncher<I> extends ActivityResultLauncher<I> {
    private final Activity activity;
    private final int requestCode;
    private final ActivityResultContract<I, ?> contract;
    private final ActivityResultCallback callback;

    public <O> RequestCodeLauncher(Activity activity, int requestCode, ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    @Override
    public void launch(I input) {
        // Starts the intent at once; androidx first asks the contract for a synchronous result and
        // delivers that without starting anything.
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }

    /** Hands the result to the callback when it answers this launcher's request. */
    @SuppressWarnings("unchecked")
    public boolean dispatch(int code, int resultCode, Intent data) {
        if (code != requestCode) return false;
        callback.onActivityResult(contract.parseResult(resultCode, data));
        return true;
    }
}
