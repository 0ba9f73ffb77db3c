// Stand-in for androidx Fragment: the members the zxing IntentIntegrator calls, starting
// activities through the host activity.
package androidx.fragment.app;

import android.content.Intent;

public class Fragment {
    FragmentActivity host;

    public final FragmentActivity getActivity() {
        return host;
    }

    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    /**
     * The result reaches the activity, never this fragment, which androidx would route it back to.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }
}
