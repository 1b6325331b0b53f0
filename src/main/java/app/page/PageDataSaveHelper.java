/*
 * Saves a page's handwriting strokes and sticker elements to files under a base directory, records
 * their paths with the note's attach manager, and then writes the page's metadata record.
 * saveChangedPageData runs the steps in order: stroke file, element file, then page params;
 * saveEntAndElementData runs only the first two. Each file step first writes or clears its data,
 * updates the note database only if that succeeded, and then deletes the file at the previous path
 * if the path changed. The element engine, pen engine, page data manager and base directory come
 * in through setters and must be set before any save, or the save paths throw
 * NullPointerException.
 */
package app.page;

import android.text.TextUtils;

import com.hihonor.featurelayer.sharedfeature.note.core.IAttachManager;
import com.hihonor.featurelayer.sharedfeature.note.core.IPageDataManager;
import com.hihonor.featurelayer.sharedfeature.note.params.AttachParams;
import com.hihonor.featurelayer.sharedfeature.note.params.PageParams;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeBuffer;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
import com.hihonor.penkit.impl.hnpaint.paint.GraffitiFileManager;
import com.hihonor.penkit.impl.note.element.core.ElementEngine;
import com.hihonor.penkit.impl.note.manager.AttachManagerRegistry;
import com.hihonor.penkit.impl.utils.Logger;
import beltanix.EntryData;
import beltanix.ElementData;
import ralletra.EngineHost;
import ralletra.PageData;
import ralletra.PenEngine;
import sticker.model.StickerHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageDataSaveHelper implements EngineHost {
    private ElementEngine elementEngine;

    /**
     * Directory prefix for new stroke and element files; each path is built as baseDir + "/" +
     * generated name, so with baseDir "/d" and a generated name "n" the path is "/d/n".
     */
    private String baseDir;

    private IPageDataManager pageDataManager;

    /**
     * Kept as GraffitiFileManager because saveGraffiti is called on it; setPenEngine casts, so
     * passing any other PenEngine type throws ClassCastException when set.
     */
    private GraffitiFileManager penEngine;

    /**
     * Builds an ENT_FILE attach record from the page's note id, stroke id, current stroke path and
     * page id. Returns false when the registry has no manager for the note, otherwise whatever
     * recordAttachPath returns.
     */
    public boolean updateEntInfoToNoteDB(PageData pageData) {
        AttachParams params = new AttachParams();
        params.setType(AttachParams.ENT_FILE);
        params.setNoteId(pageData.getNoteId());
        params.setAttachId(pageData.getEntId());
        params.setPath(pageData.getEntPath());
        params.setPageId(pageData.getPageId());
        Logger.i("PageDataSaveHelper",
            "updateEntInfoToNoteDB pageId:" + params.getPageId() + " entId:" + params.getAttachId() + " pathIsEmpty:"
                + TextUtils.isEmpty(params.getPath()));
        final IAttachManager attachManager = AttachManagerRegistry.getInstance().getAttachManager(pageData.getNoteId());
        if (null == attachManager) {
            return false;
        }
        return attachManager.recordAttachPath(params);
    }

    /**
     * The file steps run before savePageData so that getPageParams reads the ent and element data
     * as they were just updated, for example an EntryData reset after all strokes were erased.
     */
    public void saveChangedPageData(PageData pageData, String previousPageId) {
        if (pageData == null) {
            return;
        }
        Logger.i("PageDataSaveHelper",
            "saveChangedPageData pageId:" + pageData.getPageId() + " lastId:" + previousPageId);
        saveEntData(pageData);
        saveElementData(pageData);
        savePageData(pageData, previousPageId);
    }

    @Override
    public void saveEntAndElementData(PageData pageData) {
        if (pageData == null) {
            Logger.e("PageDataSaveHelper", "saveEntAndElementData pageData is null");
            return;
        }
        Logger.i("PageDataSaveHelper", "saveEntAndElementData pageId=" + pageData.getPageId());
        saveEntData(pageData);
        saveElementData(pageData);
    }

    /**
     * The path is read before saveEntFile because that call may replace it with a newly generated
     * one. If the save fails, the database is not updated and the old file is kept.
     */
    public void saveEntData(PageData pageData) {
        String entPathOld = pageData.getEntPath();
        Logger.d("PageDataSaveHelper", "saveEntData : start");
        final boolean saveFile = saveEntFile(pageData);
        if (!saveFile) {
            Logger.e("PageDataSaveHelper", "saveEntData saveEntFile failure");
            return;
        }
        // The result is not checked; a missing attach manager only means no record is written.
        updateEntInfoToNoteDB(pageData);

        // The old file is deleted only when its path was non-empty and differs from the current
        // one; when the new path equals the old one, the file was overwritten in place and must
        // stay.
        if (!TextUtils.isEmpty(entPathOld) && !entPathOld.equals(pageData.getEntPath())) {
            File entFileOld = new File(entPathOld);
            if (entFileOld.exists()) {
                Logger.i("PageDataSaveHelper", "saveEntData : delete oldEntFile : " + entFileOld.getName());
                entFileOld.delete();
            }
        }
        Logger.d("PageDataSaveHelper", "saveEntData : end");
    }

    @Override
    public void setElementEngine(ElementEngine elementEngine) {
        this.elementEngine = elementEngine;
    }

    @Override
    public void setPageDataManager(IPageDataManager pageDataManager) {
        this.pageDataManager = pageDataManager;
    }

    @Override
    public void setPenEngine(PenEngine penEngine) {
        this.penEngine = (GraffitiFileManager) penEngine;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * getPageParams returns null when lastPageId is null or empty, so in that case no page record
     * is written. pageDataManager must already be set.
     */
    private void savePageData(PageData pageData, String lastPageId) {
        Logger.d("PageDataSaveHelper", "savePageData : start");
        PageParams pageParams = getPageParams(pageData, lastPageId);
        if (pageParams == null) {
            Logger.e("PageDataSaveHelper", "Error: savePageData pageParams is null");
            return;
        }
        pageDataManager.savePageParams(pageParams);
        Logger.d("PageDataSaveHelper", "savePageData : end");
    }

    /**
     * True only when both the stroke id and the stored path are non-empty and a file exists at
     * that path.
     */
    private boolean entFileExists(PageData pageData) {
        String entId = pageData.getEntId();
        String entPathOld = pageData.getEntPath();
        if (TextUtils.isEmpty(entId) || TextUtils.isEmpty(entPathOld)) {
            return false;
        }
        File oldFile = new File(entPathOld);
        return oldFile.exists();
    }

    /**
     * With no drawable strokes, it needs an existing id, path, file and attach manager, deletes
     * the attachment by its id and resets the ent data, and returns true. With drawable strokes,
     * it needs a stroke id, points the page at a newly generated path under baseDir, creates the
     * file if absent and writes the strokes through the pen engine. The result is then the
     * writer's result. If createNewFile returns false, it logs and returns false.
     */
    public boolean saveEntFile(PageData pageData) {
        if (pageData == null) {
            return false;
        }
        boolean isEntEmpty;
        boolean saveFile = false;
        String entId = pageData.getEntId();
        String entPathOld = pageData.getEntPath();
        StrokeBuffer currentPathInfo = (StrokeBuffer) pageData.getStrokeBuffer();
        if (currentPathInfo == null) {
            Logger.e("PageDataSaveHelper", "saveEntFile pathInfo is null");
            return false;
        }
        isEntEmpty = areStrokesEmpty(currentPathInfo.strokes);
        Logger.i("PageDataSaveHelper", "saveEntFile : isEntEmpty:" + isEntEmpty);
        if (isEntEmpty) {
            if (TextUtils.isEmpty(entId) || TextUtils.isEmpty(entPathOld)) {
                Logger.e("PageDataSaveHelper", "saveEntFile entId or entPath is empty");
                return false;
            }
            if (!entFileExists(pageData)) {
                Logger.e("PageDataSaveHelper", "saveEntFile ent file not exist");
                return false;
            }
            final IAttachManager attachManager = AttachManagerRegistry.getInstance().getAttachManager(pageData.getNoteId());
            if (null == attachManager) {
                Logger.e("PageDataSaveHelper", "saveEntFile attachManager is null");
                return false;
            }
            attachManager.deleteAttachByUuid(pageData.getEntId());
            // Replaces the stroke data with a fresh EntryData, so later page params carry that
            // object's id rather than the deleted one.
            pageData.setEntData(new EntryData());
            saveFile = true;
        } else {
            if (TextUtils.isEmpty(entId)) {
                Logger.e("PageDataSaveHelper", "saveEntFile entId is empty");
                return false;
            }
            String generateFileName = pageData.generateEntFileName(entId);
            // Sets the new path before the file is created; saveEntData compares its saved old
            // path against this value to decide whether to delete the old file.
            pageData.setEntPath(baseDir + "/" + generateFileName);
            File entFileNew = new File(pageData.getEntPath());
            currentPathInfo = (StrokeBuffer) pageData.getStrokeBuffer();
            if (!entFileNew.exists()) {
                try {
                    if (entFileNew.createNewFile()) {
                        saveFile = penEngine.saveGraffiti(pageData.getEntPath(), currentPathInfo.strokes);
                        Logger.i("PageDataSaveHelper",
                            "saveEntFile saveSuccess:" + saveFile + " entName:" + generateFileName);
                    } else {
                        Logger.e("PageDataSaveHelper", "saveEntFile : create ent file error ");
                    }
                } catch (IOException e) {
                    Logger.e("PageDataSaveHelper", "ERROR: Ent file saved fail");
                    return false;
                }
            } else {
                saveFile = penEngine.saveGraffiti(pageData.getEntPath(), currentPathInfo.strokes);
            }
        }
        return saveFile;
    }

    /**
     * Returns true for an empty list or when every segment is null or not drawable; a single
     * drawable segment makes it false. The list itself must not be null, since isEmpty is called
     * on it.
     */
    public boolean areStrokesEmpty(ArrayList<StrokeSegment> strokes) {
        if (strokes.isEmpty()) {
            return true;
        }
        for (StrokeSegment stroke : strokes) {
            if (stroke == null) {
                continue;
            }
            if (stroke.isDrawable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value "start" as lastPageId marks the first page and gives TITLE type; any other
     * non-empty id, such as "p7", gives DEFAULT. The ent file id comes from EntryData.getId and
     * the element file id from ElementData.getName, and each is left unset when its data object is
     * null.
     */
    public PageParams getPageParams(PageData pageData, String lastPageId) {
        if (pageData == null || TextUtils.isEmpty(lastPageId)) {
            Logger.e("PageDataSaveHelper", "Error: getPageParams pageData or lastPageId is null");
            return null;
        }
        PageParams pageParams = new PageParams();
        pageParams.setId(pageData.getPageId());
        pageParams.setLastId(lastPageId);
        pageParams.setType("start".equals(lastPageId) ? PageParams.PAPER_TYPE_TITLE : PageParams.PAPER_TYPE_DEFAULT);
        pageParams.setWidth(pageData.getWidth());
        pageParams.setHeight(pageData.getHeight());
        pageParams.setDirection(pageData.getDirection());
        pageParams.setIsMark(pageData.getIsMark());
        if (pageData.getEntData() != null) {
            pageParams.setEntFileId(pageData.getEntData().getId());
        }
        if (pageData.getElementData() != null) {
            pageParams.setElementFileId(pageData.getElementData().getName());
        }
        pageParams.setBackgroundContent(pageData.getBackgroundContent());
        if ("start".equals(lastPageId)) {
            Logger.i("PageDataSaveHelper", "getPageParams pageId:" + pageData.getPageId());
        }
        if (TextUtils.isEmpty(pageParams.getEntFileId())) {
            Logger.i("PageDataSaveHelper", "getPageParams entId is null,pageId:" + pageData.getPageId());
        }
        return pageParams;
    }

    /**
     * Element counterpart of entFileExists: needs a non-empty element id and path, plus a file at
     * that path.
     */
    private boolean elementFileExists(PageData pageData) {
        String element = pageData.getElementId();
        String elementPathOld = pageData.getElementPath();
        if (TextUtils.isEmpty(element) || TextUtils.isEmpty(elementPathOld)) {
            return false;
        }
        File oldFile = new File(elementPathOld);
        return oldFile.exists();
    }

    /**
     * Mirrors saveEntFile for the sticker layer. When the layer is empty, it needs an existing id,
     * path and file, then resets the element data and returns true, without calling the attach
     * manager. When not empty, it sets a generated path, creates the file if absent and writes it
     * through the element engine, which saveElementData has just loaded with the current stickers.
     */
    private boolean saveElementFile(PageData pageData) {
        boolean saveFile = false;
        if (pageData == null) {
            return false;
        }
        String elementId = pageData.getElementId();
        String elementPathOld = pageData.getElementPath();
        boolean isEmpty;
        StickerHelper stickerHelper = pageData.getElementLayerInfo();
        if (stickerHelper == null) {
            return false;
        }
        isEmpty = stickerHelper.isEmpty();
        Logger.d("PageDataSaveHelper", "saveElementJsonFile : isEmpty = " + isEmpty);
        if (isEmpty) {
            if (TextUtils.isEmpty(elementId) || TextUtils.isEmpty(elementPathOld)) {
                return false;
            }
            boolean isExist = elementFileExists(pageData);
            if (!isExist) {
                return false;
            }
            pageData.setElementData(new ElementData());
            saveFile = true;
        } else {
            String generateFileName = pageData.generateElementFileName(elementId);
            pageData.setElementPath(baseDir + "/" + generateFileName);
            File fileNew = new File(pageData.getElementData().getPath());
            if (!fileNew.exists()) {
                try {
                    if (fileNew.createNewFile()) {
                        saveFile = elementEngine.writeToFile(fileNew.getPath());
                    } else {
                        Logger.e("PageDataSaveHelper", "saveElementJsonFile : create Json file error ");
                    }
                } catch (IOException e) {
                    Logger.e("PageDataSaveHelper", "ERROR: Element file saved fail");
                    return false;
                }
            } else {
                saveFile = elementEngine.writeToFile(fileNew.getPath());
            }
        }
        return saveFile;
    }

    /**
     * The old path is captured before saving, since saveElementFile may move the element data to a
     * new path. A null sticker layer ends the step before anything is written.
     */
    private void saveElementData(PageData pageData) {
        Logger.d("PageDataSaveHelper", "saveElementData : start");
        String elemPathOld = pageData.getElementData().getPath();
        StickerHelper stickerHelper = pageData.getElementLayerInfo();
        if (stickerHelper == null) {
            return;
        }
        // Loads the current stickers into the element engine before writing, because writeToFile
        // serialises the engine's contents rather than the sticker helper.
        elementEngine.replaceAllElement(stickerHelper);
        final boolean saveFile = saveElementFile(pageData);
        if (!saveFile) {
            return;
        }
        // Clears the page's stored element records before recording the new set, so stickers
        // removed since the last save do not stay behind.
        pageDataManager.deleteElementDataByPageId(pageData.getPageId());
        updateElementsInfoToNoteDB(pageData);
        if (!TextUtils.isEmpty(elemPathOld) && !elemPathOld.equals(pageData.getElementPath())) {
            File elementFileOld = new File(elemPathOld);
            if (elementFileOld.exists()) {
                Logger.i("PageDataSaveHelper",
                    "saveElementData : delete elementFileOld: " + elementFileOld.getName());
                elementFileOld.delete();
            }
        }
        Logger.d("PageDataSaveHelper", "saveElementData : end");
    }

    /**
     * Records the element file as ELEMENT_FILE, with the stickers' descriptions as remarks. It
     * then gathers each sticker attachment (id to path) as ELEMENT_ATTACH_FILE and sends them to
     * the manager in one batch call. With no attach manager, nothing is recorded and no error is
     * reported.
     */
    private void updateElementsInfoToNoteDB(PageData pageData) {
        if (pageData.getElementData() == null) {
            return;
        }
        AttachParams params = new AttachParams();
        params.setType(AttachParams.ELEMENT_FILE);
        params.setNoteId(pageData.getNoteId());
        params.setAttachId(pageData.getElementId());
        params.setPath(pageData.getElementPath());
        final StickerHelper stickerHelper = pageData.getElementLayerInfo();
        if (stickerHelper != null) {
            params.setRemarks(stickerHelper.getDescriptionsByUuid());
        }
        params.setPageId(pageData.getPageId());
        final IAttachManager attachManager = AttachManagerRegistry.getInstance().getAttachManager(pageData.getNoteId());
        if (attachManager != null) {
            attachManager.recordAttachPath(params);
        }
        // Without a sticker helper there are no attachments to collect, so the batch step is
        // skipped.
        if (stickerHelper == null) {
            return;
        }
        final Map<String, String> attachements = stickerHelper.collectAttachmentData();
        List<AttachParams> updateAttachParams = new ArrayList<>();
        if (null != attachements && !attachements.isEmpty()) {
            attachements.forEach((attachId, path) -> addAttachParams(pageData, updateAttachParams, attachId, path));
        }
        // The batch call is made only when at least one attachment had both an id and a path.
        if (null != attachManager && !updateAttachParams.isEmpty()) {
            attachManager.recordBatchAttachPatch(pageData.getPageId(), updateAttachParams);
        }
    }

    /**
     * Pairs with an empty id or path are skipped without logging; each kept pair becomes one
     * record tied to the page and note.
     */
    private static void addAttachParams(PageData pageData, List list, String attachId, String path) {
        if (!TextUtils.isEmpty(attachId) && !TextUtils.isEmpty(path)) {
            AttachParams attachParams = new AttachParams();
            attachParams.setType(AttachParams.ELEMENT_ATTACH_FILE);
            attachParams.setNoteId(pageData.getNoteId());
            attachParams.setAttachId(attachId);
            attachParams.setPath(path);
            attachParams.setPageId(pageData.getPageId());
            list.add(attachParams);
        }
    }
}
