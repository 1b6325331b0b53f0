/*
 * Receives PageParams changes, kept separate for global scope and single-page scope.
 */
package ralletra;

import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;

public interface PageParamsListener {
    void changeGlobalParams(PageParams pageParams);

    void changePageParams(PageParams pageParams);
}
