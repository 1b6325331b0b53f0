/*
 * Hosts child views, exposes its root View and is told when detached.
 */
package ralletra;

import android.view.View;
import android.view.ViewGroup;

public interface ViewHost {
    void addView(View view, ViewGroup.LayoutParams layoutParams);

    View getView();

    void onHostDetached();
}
