// Stand-in for androidx GridLayoutManager: the RecyclerView stand-in shows a grid as a vertical list.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    /**
     * spanCount is ignored, so items stack in one column.
     */
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
    }
}
