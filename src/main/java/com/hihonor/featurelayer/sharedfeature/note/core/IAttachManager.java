/*
 * Declares three attachment operations, each returning a boolean: recording one AttachParams,
 * recording a batch under a page id, and deleting by uuid.
 */
package com.hihonor.featurelayer.sharedfeature.note.core;

import com.hihonor.featurelayer.sharedfeature.note.params.AttachParams;

import java.util.List;

public interface IAttachManager {
    boolean recordAttachPath(AttachParams attach);

    boolean recordBatchAttachPatch(String pageId, List<AttachParams> list);

    boolean deleteAttachByUuid(String uuid);
}
