/*
 * Exposes a page view together with its element layer, edit-mode layer and page position, and
 * accepts the background adapter's view holder for it.
 */
package ralletra;

import com.hihonor.featurelayer.sharedfeature.note.view.adapter.IBackgroundAdapter;
import com.hihonor.penkit.impl.note.element.layer.EditModeLayer;
import com.hihonor.penkit.impl.note.element.layer.ElementLayer;
import com.hihonor.penkit.impl.note.view.HnPageView;

public interface LayerProvider {
    ElementLayer getElementLayer();

    HnPageView getPageView();

    int getPagePosition();

    EditModeLayer getEditModeLayer();

    void setBackgroundViewHolder(IBackgroundAdapter.ViewHolder viewHolder);
}
