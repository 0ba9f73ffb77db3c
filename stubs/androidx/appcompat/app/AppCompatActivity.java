// Stand-in for androidx AppCompatActivity: a ComponentActivity on the framework theme.
package androidx.appcompat.app;

import androidx.activity.ComponentActivity;

/**
 * No AppCompat delegate, action bar or theming; only ComponentActivity.
 */
public class AppCompatActivity extends ComponentActivity {
}
