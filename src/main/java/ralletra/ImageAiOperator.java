/*
 * Marker interface adding nothing to IAiImageOperator beyond its own type name.
 */
package ralletra;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiImageOperator;

public interface ImageAiOperator extends IAiImageOperator {
}
