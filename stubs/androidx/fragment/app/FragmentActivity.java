// Stand-in for androidx FragmentActivity: a type the zxing IntentIntegrator names, so it loads.
package androidx.fragment.app;

import android.app.Activity;

/**
 * Extends Activity directly; androidx FragmentActivity extends ComponentActivity.
 */
public class FragmentActivity extends Activity {
}
