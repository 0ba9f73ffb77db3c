// Stand-in for the view-tag keys TaskRunner kind 1 reads: only those two keys (View.NO_ID skips a step).
package view;

import android.view.View;

public class TagConfig {
    public int timestampKey = View.NO_ID;
    public int clearKey = View.NO_ID;
}
