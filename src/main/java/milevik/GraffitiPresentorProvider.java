package milevik;

import com.hihonor.penkit.impl.hnpaint.presentor.GraffitiPresenter;

/**
 * The interface Graffiti presentor provider.
 */
public interface GraffitiPresentorProvider {
    /**
     * Get graffiti presentor graffiti presenter.
     *
     * @return the graffiti presenter
     */
    default GraffitiPresenter getGraffitiPresentor() {
        return null;
    }
}
