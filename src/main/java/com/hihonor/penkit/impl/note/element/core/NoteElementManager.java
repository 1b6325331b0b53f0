/*
 * Manages the floating text, image and math elements of a note page: inserting, pasting, copying,
 * deleting and recoloring them, and turning them into DragViews and back. Each change is applied
 * to the ElementManager store and then recorded in undoRedoTask as a replace command (one element)
 * or a group command (StickerTemplate before and after). attachElement builds a view and remembers
 * it in dragViewElements; detachDragView removes that entry and records what the view changed. The
 * recording listeners send action-type-3 tasks to the note-level UndoRedoManager, tagged with the
 * current page id, so setHnNoteUndoRedoTask and setGetPageIdListener should be called before any
 * recording.
 */
package com.hihonor.penkit.impl.note.element.core;

import android.content.Context;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hihonor.android.widget.EditText;
import com.hihonor.android.widget.ImageView;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnImageEditListener;
import com.hihonor.featurelayer.sharedfeature.note.editor.OnMathEditListener;
import com.hihonor.penkit.impl.note.NoteTask;
import com.hihonor.penkit.impl.note.UndoRedoManager;
import com.hihonor.penkit.impl.note.element.core.parser.OnImageExtractListener;
import com.hihonor.penkit.impl.note.element.view.DragView;
import com.hihonor.penkit.impl.note.element.view.edittext.DragEditTextView;
import com.hihonor.penkit.impl.note.element.view.image.DragImageView;
import com.hihonor.penkit.impl.note.element.view.math.DragMathView;
import com.hihonor.penkit.impl.note.manager.NotepadReportDispatcher;
import com.hihonor.penkit.impl.utils.Logger;
import com.hihonor.penkit.impl.utils.Utils;

import app.draw.Element;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

import note.element.command.ElementCommand;
import note.element.command.ElementGroupCommand;
import note.element.command.ElementReplaceCommand;

import note.errors.NoteStateException;

import note.command.DragVisibilityCommand;
import note.command.NoteCommand;

import sticker.model.ElementPosition;
import sticker.model.SizeUnit;
import sticker.model.StickerElement;
import sticker.model.StickerTemplate;

import note.undo.UndoRedoTaskManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * <p>
 * 笔记元素管理类： 提供插入、编辑、删除、粘贴等操作接口
 */
public class NoteElementManager {
    private static final String LOG_TAG = "this";
    private final Context context;
    private final ElementBounds pageConfig;
    private final ElementManager elementStore;
    /**
     * Maps each attached DragView to the element it was built from. Only attachElement adds
     * entries and only detachDragView removes them, so the keys are exactly the views currently on
     * screen.
     */
    private final Map<DragView, Element> dragViewElements = new HashMap<>();
    private String noteId;
    private OnImageEditListener imageEditListener;
    private OnImageExtractListener imageExtractListener;
    private OnMathEditListener mathEditListener;
    private PageIdProvider pageIdProvider;
    /**
     * Receives the replace and group commands recorded here. setUndoRedoTask can swap in a shared
     * instance, and each record method re-installs its change listener on whichever instance is
     * current at that moment.
     */
    private UndoRedoTaskManager<ElementCommand> undoRedoTask = new UndoRedoTaskManager<ElementCommand>(this, 50);

    /**
     * View-level history, passed to every DragView constructor and fed by attachElement. Each
     * record method clears it, so in-view edits do not outlive a committed element change.
     */
    private final UndoRedoTaskManager<NoteCommand> elementUndoRedoTask =
            new UndoRedoTaskManager<NoteCommand>(this, Integer.MAX_VALUE);

    /**
     * Stays null until setHnNoteUndoRedoTask is called. The listeners on both task managers write
     * into it.
     */
    private UndoRedoManager noteUndoRedoTask;

    public NoteElementManager(Context context, ElementBounds noteMetroConfig, ElementManager noteElementManager) {
        this.context = context;
        this.pageConfig = noteMetroConfig;
        this.elementStore = noteElementManager;
    }

    /**
     * 根据图元动态创建DragView
     *
     * @param context 上下文
     * @param element 图元
     * @return 创建好DragView，位置等信息均已恢复
     */
    private DragView layoutDragView(Context context, Element element) {
        // Places the view so that its child's top-left lands on the element's translation, after
        // subtracting the child's offset inside the DragView frame.
        ElementPosition position = element.getFrame();
        DragView createView = createDragView(context, element);
        if (createView == null) {
            return null;
        }
        View createChildView = createView.getChildView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float dataLeftMargin;
        // For RTL pages, marginStart is measured from the right edge. With page width 1000, transX
        // 200, child left 20 and width 300, an element with a non-null uuid gets
        // 1000-200-20-300=480, a null-uuid one gets 780, and LTR would give 200-20=180.
        if (Utils.isArabicLanguage()) {
            if (element.getUuid() != null) {
                dataLeftMargin = pageConfig.getWidth() - position.getTransX(SizeUnit.PX)
                        - createView.getChildLeftInParent() - position.getWidth(SizeUnit.PX);
            } else {
                dataLeftMargin = pageConfig.getWidth() - position.getTransX(SizeUnit.PX)
                        - createView.getChildLeftInParent();
            }
        } else {
            dataLeftMargin = position.getTransX(SizeUnit.PX) - createView.getChildLeftInParent();
        }
        layoutParams.setMarginStart((int) dataLeftMargin);
        layoutParams.topMargin = (int) (position.getTransY(SizeUnit.PX) - createView.getChildTopInParent());
        // Rotation is applied to the whole DragView, not just the child, so the frame and any
        // handles rotate together.
        createView.setRotation(position.getRotate());
        ViewGroup.LayoutParams childLayoutParams = createChildView.getLayoutParams();
        childLayoutParams.width = position.getWidth(SizeUnit.PX);
        childLayoutParams.height = position.getHeight(SizeUnit.PX);
        // Text children take wrap_content height, so the EditText grows with its content and the
        // stored frame height is ignored for layout.
        if (element instanceof TextElement) {
            childLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        createView.setLayoutParams(layoutParams);
        createChildView.setLayoutParams(childLayoutParams);
        return createView;
    }

    /**
     * Records a single-element replacement. A before element with an empty uuid was never stored,
     * so it is treated as absent and the change becomes a plain insertion or nothing.
     */
    private void recordElementUpdate(Element beforeElement, Element newElement) {
        if (beforeElement != null && TextUtils.isEmpty(beforeElement.getUuid())) {
            beforeElement = null;
        }
        // Runs even when nothing ends up recorded below, so view-level history is dropped on every
        // call.
        elementUndoRedoTask.clear();
        if (beforeElement == null && newElement == null) {
            return;
        }
        // Differs from the listeners in recordElementChange and recordBeanUndoRedo: a type-3 task
        // becomes the note's ink restoration task instead of a new undo task.
        undoRedoTask.setOnChangeListener(new UndoRedoTaskManager.OnChangeListener() {
            @Override
            public void onRecord(int actionType, NoteTask task) {
                if (actionType == 3) {
                    if (pageIdProvider == null) {
                        return;
                    }
                    task.setPageId(pageIdProvider.getCurrentPageId());
                    noteUndoRedoTask.setInkRestorationTask(task);
                    noteUndoRedoTask.clearEditTasks();
                    noteUndoRedoTask.clearRedoTasks();
                }
            }
        });
        // Serialized snapshots are compared with equals. Identical before and after data add no
        // undo entry.
        if (Objects.equals(ElementStorage.toData(beforeElement), ElementStorage.toData(newElement))) {
            return;
        }
        undoRedoTask.addUndoRedo(new ElementReplaceCommand(
                ElementStorage.toData(beforeElement),
                ElementStorage.toData(newElement),
                elementStore
        ));
    }

    /**
     * 根据不同的Element类型创建对应的DragView
     *
     * @param context 上下文
     * @param element 图元
     * @return DragView
     */
    private DragView createDragView(Context context, Element element) {
        // Picks the view class from the element's runtime type and returns null for any other
        // type, which layoutDragView and attachElement pass on. Listeners are copied only if
        // already set, so views created before a setOn...Listener call never receive it.
        if (element instanceof TextElement) {
            TextElement textElement = (TextElement) element;
            DragEditTextView dragEditTextView = new DragEditTextView(context, elementUndoRedoTask);
            dragEditTextView.setUUID(textElement.getUuid());
            dragEditTextView.setIsTop(element.isTop());
            EditText editText = (EditText) (dragEditTextView.getChildView());
            Logger.d(LOG_TAG, "createDragView textsize:" + textElement.getTextSize());
            // The element's text size is taken as dip, so it scales with screen density.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textElement.getTextSize());
            editText.setText(textElement.getText());
            return dragEditTextView;
        } else if (element instanceof ImageElement) {
            ImageElement imageElement = (ImageElement) element;
            // Image views also get the note-level manager, unlike the text and math views.
            DragImageView dragImageView = new DragImageView(context, elementUndoRedoTask, noteUndoRedoTask);
            dragImageView.setPosition(imageElement.getFrame());
            ImageView imageView = (ImageView) (dragImageView.getChildView());
            imageView.setImageDrawable(imageElement.getDrawable());
            dragImageView.setImageData(imageElement.getAttachments());
            dragImageView.setIsTop(element.isTop());
            if (imageEditListener != null) {
                dragImageView.setOnImageEditListener(imageEditListener);
            }
            if (imageExtractListener != null) {
                dragImageView.setOnImageExtractListener(imageExtractListener);
            }
            return dragImageView;
        } else if (element instanceof MathElement) {
            MathElement mathElement = (MathElement) element;
            DragMathView dragMathView = new DragMathView(context, elementUndoRedoTask);
            dragMathView.setPosition(mathElement.getFrame());
            dragMathView.setIsTop(element.isTop());
            ImageView imageView = (ImageView) (dragMathView.getChildView());
            imageView.setImageDrawable(mathElement.getDrawable());
            dragMathView.setImageData(mathElement.getAttachments());
            if (mathEditListener != null) {
                dragMathView.setOnMathEditListener(mathEditListener);
            }
            return dragMathView;
        }

        return null;
    }

    /**
     * Like recordElementUpdate, but it copies the top and changed flags onto the snapshots, so a
     * flag-only change still compares unequal.
     */
    private void recordElementChange(Element beforeElement, final Element newElement, Boolean isChanged) {
        if (beforeElement != null && TextUtils.isEmpty(beforeElement.getUuid())) {
            beforeElement = null;
        }
        elementUndoRedoTask.clear();
        if (beforeElement == null && newElement == null) {
            return;
        }
        // Type-3 tasks are appended as normal note undo tasks, and the note's edit and redo lists
        // are cleared.
        undoRedoTask.setOnChangeListener(new UndoRedoTaskManager.OnChangeListener() {
            @Override
            public void onRecord(int actionType, NoteTask task) {
                if (actionType == 3) {
                    if (pageIdProvider == null) {
                        return;
                    }

                    task.setPageId(pageIdProvider.getCurrentPageId());
                    noteUndoRedoTask.addUndoTask(task);
                    noteUndoRedoTask.clearEditTasks();
                    noteUndoRedoTask.clearRedoTasks();
                }
            }
        });
        StickerElement beforeSticker = ElementStorage.toData(beforeElement);
        StickerElement newSticker = ElementStorage.toData(newElement);
        if (beforeSticker != null && beforeElement != null) {
            beforeSticker.setTop(beforeElement.isTop());
            beforeSticker.setChanged(beforeElement.isChanged());
        }
        if (newSticker != null && newElement != null) {
            newSticker.setTop(newElement.isTop());
            newSticker.setChanged(newElement.isChanged());
        }
        // A view reporting itself changed forces a record even when the snapshots are equal;
        // otherwise equal snapshots record nothing.
        if (isChanged || !Objects.equals(beforeSticker, newSticker)) {
            undoRedoTask.addUndoRedo(new ElementReplaceCommand(
                    beforeSticker,
                    newSticker,
                    elementStore
            ));
        }
    }

    /**
     * Records a multi-element command. A null before template means insertion and a null after
     * means deletion. No equality check is made, so every call with at least one side present adds
     * an entry.
     */
    private void recordBeanUndoRedo(StickerTemplate beforeBean, StickerTemplate newBean) {
        elementUndoRedoTask.clear();
        if (beforeBean == null && newBean == null) {
            return;
        }
        undoRedoTask.setOnChangeListener(new UndoRedoTaskManager.OnChangeListener() {
            @Override
            public void onRecord(int actionType, NoteTask task) {
                if (actionType == 3) {
                    if (pageIdProvider == null) {
                        return;
                    }

                    task.setPageId(pageIdProvider.getCurrentPageId());
                    noteUndoRedoTask.addUndoTask(task);
                    noteUndoRedoTask.clearEditTasks();
                    noteUndoRedoTask.clearRedoTasks();
                }
            }
        });
        undoRedoTask.addUndoRedo(new ElementGroupCommand(
                beforeBean,
                newBean,
                elementStore));
    }

    /**
     * 添加图片图元
     *
     * @param element 图片图元
     */
    public void addElement(ImageElement element) {
        // The element is stored first and then recorded as an insertion, with no before state.
        elementStore.addElement(element);
        recordElementUpdate(null, element);
    }

    /**
     * 获取笔记id
     *
     * @return NoteId
     */
    public String getNoteId() {
        return noteId;
    }

    /**
     * 添加文本图元
     *
     * @param rect     范围
     * @param text     文字
     * @param textSize 文字大小
     * @param color    文字颜色
     * @return 图元uuid
     */
    public String addTextElement(RectF rect, String text, float textSize, int color) {
        // Builds an edit-text element at the rect's top-left with the rect's width and a zero
        // height. The height is replaced by a measured value once the text is set.
        ElementBuilder elementBuilder = new ElementBuilder(context, ElementType.EDIT_TEXT, pageConfig.getWidth());
        elementBuilder.setPosition(rect.left, rect.top);
        elementBuilder.setSize((int) rect.width(), 0);
        Element element = elementBuilder.build();
        String uuid = UUID.randomUUID().toString();
        element.setUuid(uuid);
        if (element instanceof TextElement) {
            TextElement beanTextElement = (TextElement) element;
            SpannableString spanStr = new SpannableString(text);
            spanStr.setSpan(new ForegroundColorSpan(color), 0, spanStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The relative span scales the element's own default size to the requested one: a
            // default of 16 and a request of 24 gives 1.5.
            spanStr.setSpan(new RelativeSizeSpan(textSize / beanTextElement.getTextSize()), 0, spanStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            beanTextElement.setText(spanStr);

            // Measured only after the spans are applied, so the frame height fits the rendered,
            // scaled text.
            int measureHeight = beanTextElement.measureHeight(context);
            beanTextElement.getFrame().setHeight(measureHeight, SizeUnit.PX);
        }

        List<StickerElement> changed = new ArrayList<>();
        // The snapshot is taken before the element is stored and is recorded as a one-element
        // group insertion.
        changed.add(ElementStorage.toData(element));
        elementStore.addElement(element);
        if (!changed.isEmpty()) {
            recordBeanUndoRedo(null, new StickerTemplate(changed));
        }

        return uuid;
    }

    /**
     * 根据bean转化得到Element
     *
     * @param x    中心x
     * @param y    中心Y
     * @param bean 贴纸结构体
     * @return 图元。
     */
    public Element createElementFromBean(float x, float y, StickerElement bean) {
        // Builds an element centered at (x, y) from a copy of the bean. It does not add the
        // element to the store or record undo.
        if (bean == null) {
            return null;
        }
        StickerElement newBean = new StickerElement(bean);
        newBean.getPositionBean().setContext(context);
        // An empty uuid marks the element as not yet stored. Attach, detach and undo recording all
        // branch on that.
        newBean.setUuid("");
        newBean.setAttachmentsData(noteId);
        // 类型2为图片，类型3为数学公式
        if (bean.getType() == 2) {
            // Attachments are restored from cache index 0, the first slot written by
            // deleteElements.
            Utils.copyFromImageCache(newBean, context.getCacheDir(), 0);
        } else if (bean.getType() == 3) {
            Utils.copyFromMathCache(newBean, context.getCacheDir(), 0);
            NotepadReportDispatcher.getInstance().reportEvent(866, "{type:4}");
        }
        ElementPosition position = newBean.getPositionBean();
        RectF rectF = position.getRectF(SizeUnit.PX);
        // Centering example: a 100x60 rect with x=500 and y=300 moves to left 450 and top 270.
        rectF.offsetTo(x - rectF.width() / 2f, y - rectF.height() / 2f);
        // A fresh position built from the current page width replaces the copied one, so the
        // element is laid out against this page.
        ElementPosition newElementPosition = new ElementPosition(context, pageConfig.getWidth());
        newElementPosition.setRect(rectF, position.getRotate(), SizeUnit.PX);
        newBean.setPositionBean(newElementPosition);
        return ElementStorage.fromData(newBean);
    }

    /**
     * 粘贴图元
     *
     * @param x        中心x
     * @param y        中心y
     * @param beanList list
     * @return list 包含图元uuid
     */
    public List<String> pasteElements(float x, float y, StickerTemplate beanList) {
        // Unlike createElementFromBean, this shifts each rect by (x, y) instead of centering it. A
        // rect at (10, 20) with x=100 and y=50 moves to (110, 70).
        List<StickerElement> beans = beanList.getElements();
        // An empty template returns an immutable empty list and records nothing.
        if (beans.isEmpty()) {
            return Collections.emptyList();
        }
        List<StickerElement> newBeans = new ArrayList<>();
        List<String> uuidList = new ArrayList<>();
        // Image and math beans share one counter starting at -1, so the first gets cache index 0.
        // This matches the order in which deleteElements writes its cache.
        int imageNum = -1;
        for (StickerElement aBean : beans) {
            StickerElement newBean = new StickerElement(aBean);
            newBean.getPositionBean().setContext(context);
            String uuid = UUID.randomUUID().toString();
            // Every pasted copy gets a new random uuid, so pasting the same template twice never
            // duplicates ids.
            newBean.setUuid(uuid);
            uuidList.add(uuid);
            newBean.setAttachmentsData(noteId);
            ElementPosition position = newBean.getPositionBean();
            RectF rectF = position.getRectF(SizeUnit.PX);
            rectF.offset(x, y);
            ElementPosition newElementPosition = new ElementPosition(context, pageConfig.getWidth());
            newElementPosition.setRect(rectF, position.getRotate(), SizeUnit.PX);
            newBean.setPositionBean(newElementPosition);
            if (newBean.getType() == 2) {
                imageNum++;
                Utils.copyFromImageCache(newBean, context.getCacheDir(), imageNum);
            } else if (newBean.getType() == 3) {
                imageNum++;
                Utils.copyFromMathCache(newBean, context.getCacheDir(), imageNum);
                NotepadReportDispatcher.getInstance().reportEvent(866, "{type:4}");
            }
            newBeans.add(newBean);
            // Each bean is stored as it is processed. The whole paste is recorded afterwards as a
            // single group command, so one undo removes all of them.
            elementStore.addElement(ElementStorage.fromData(newBean));
        }
        if (!beans.isEmpty()) {
            recordBeanUndoRedo(null, new StickerTemplate(newBeans));
        }
        return uuidList;
    }

    /**
     * 恢复图元画板
     *
     * @param element 包含uuid的图元
     * @return view
     */
    public DragView attachElement(Element element) {
        // A null view (unsupported element type) is neither mapped nor recorded.
        DragView createView = layoutDragView(context, element);
        if (createView != null) {
            boolean isEmpty = TextUtils.isEmpty(element.getUuid());
            dragViewElements.put(createView, element);
            // The visibility command goes to view-level history and carries whether the element
            // had no uuid yet.
            elementUndoRedoTask.addUndoRedo(new DragVisibilityCommand(createView, isEmpty));
        }
        return createView;
    }

    /**
     * 获取当前页非空的贴纸元素
     *
     * @return list
     */
    public Collection<Element> getNonEmptyElements() {
        // Lists only attached elements whose uuid is non-empty, which leaves out views for
        // elements never stored. Order follows the HashMap and is unspecified.
        ArrayList<Element> stickerElements = new ArrayList<>();
        for (Element stickerElement : dragViewElements.values()) {
            if (!TextUtils.isEmpty(stickerElement.getUuid())) {
                stickerElements.add(stickerElement);
            }
        }
        return stickerElements;
    }

    /**
     * 改变选中文本元素的颜色
     *
     * @param ids   List
     * @param color int
     */
    public void applyTextColor(List<String> ids, int color) {
        // Before-snapshots are collected only for ids whose data exists and has type 1. Unknown
        // ids are skipped.
        List<StickerElement> beans = new ArrayList<>();
        for (String id : ids) {
            StickerElement data = elementStore.getData(id);
            if (data != null && data.getType() == 1) {
                beans.add(data);
            }
        }
        StickerTemplate oldBeans = null;
        if (!beans.isEmpty()) {
            oldBeans = new StickerTemplate(beans);
        }
        StickerTemplate newBeans = elementStore.applyTextColor(ids, color);
        // Either side may be null, but the call is skipped when both are, which recordBeanUndoRedo
        // would ignore anyway.
        if (oldBeans != null || newBeans != null) {
            recordBeanUndoRedo(oldBeans, newBeans);
        }
    }

    /**
     * 设置当前页对应的笔记ID
     *
     * @param id 笔记ID
     */
    public void setNoteId(String id) {
        noteId = id;
    }

    /**
     * 删除图元
     *
     * @param uuidList 包含图元的uuid
     * @return bean
     */
    public StickerTemplate deleteElements(List<String> uuidList) {
        // Collects a snapshot of each found element and removes it from the store. Ids with no
        // data are skipped silently.
        List<StickerElement> beanList = new ArrayList<>();
        List<StickerElement> delList = new ArrayList<>();
        for (String s : uuidList) {
            StickerElement bean = elementStore.getData(s);
            if (bean != null) {
                if (bean.getType() == 2 || bean.getType() == 3) {
                    delList.add(bean);
                }
                beanList.add(bean);
                elementStore.removeElement(elementStore.findElement(s));
            }
        }
        if (!delList.isEmpty()) {
            // The whole cache is cleared first, so only this deletion's image and math attachments
            // remain, at indexes 0..n-1 in delList order. That is the numbering pasteElements
            // reads back.
            Utils.clearImageCache(context.getCacheDir());
            for (int i = 0; i < delList.size(); i++) {
                if (delList.get(i).getType() == 2) {
                    Utils.copyToImageCache(delList.get(i), context.getCacheDir(), i);
                } else if (delList.get(i).getType() == 3) {
                    Utils.copyToMathCache(delList.get(i), context.getCacheDir(), i);
                }
            }
        }
        // Returns the deleted snapshots, also recorded as a group deletion, or null when no id
        // matched.
        if (!beanList.isEmpty()) {
            StickerTemplate oldBeans = new StickerTemplate(beanList);
            recordBeanUndoRedo(oldBeans, null);
            return oldBeans;
        }
        return null;
    }

    /**
     * 复制图元
     *
     * @param uuidList 图元uuid列表
     * @return StickerTemplate
     */
    public StickerTemplate copyElements(List<String> uuidList) {
        // Every id is passed through with whatever getData returns, keeping input order. Null is
        // returned only for an empty id list, and no attachments are cached, unlike
        // deleteElements.
        List<StickerElement> beanList = new ArrayList<>();
        for (String s : uuidList) {
            beanList.add(elementStore.getData(s));
        }
        if (!beanList.isEmpty()) {
            return new StickerTemplate(beanList);
        }

        return null;
    }

    /**
     * 恢复图元
     *
     * @param beforeBeanList beforelist
     * @param afterList      afterlist
     */
    public void restoreElements(StickerTemplate beforeBeanList, List<String> afterList) {
        // The store is left unchanged. This records the caller's before template against the
        // current data for afterList, and an empty afterList makes the after side null.
        List<StickerElement> afterBeanList = new ArrayList<>();
        for (String s : afterList) {
            afterBeanList.add(elementStore.getData(s));
        }
        recordBeanUndoRedo(beforeBeanList, !afterBeanList.isEmpty() ? new StickerTemplate(afterBeanList) : null);
    }

    /**
     * 设置当前页ID的提供者
     *
     * @param provider provider
     */
    public void setGetPageIdListener(PageIdProvider provider) {
        // The listener captures the provider argument rather than the field. Unlike the
        // record-method listeners, it clears only the note's redo tasks, leaving its edit tasks in
        // place.
        pageIdProvider = provider;
        elementUndoRedoTask.setOnChangeListener(new UndoRedoTaskManager.OnChangeListener() {
            @Override
            public void onRecord(int actionType, NoteTask task) {
                if (actionType == 3) {
                    if (provider == null) {
                        return;
                    }

                    task.setPageId(provider.getCurrentPageId());
                    noteUndoRedoTask.addUndoTask(task);
                    noteUndoRedoTask.clearRedoTasks();
                }
            }
        });
    }

    /**
     * 设置笔记的undoredo任务
     *
     * @param hnNoteUndoRedoTask task
     */
    public void setHnNoteUndoRedoTask(UndoRedoManager hnNoteUndoRedoTask) {
        // Null is ignored, so the previously set manager stays in use.
        if (hnNoteUndoRedoTask == null) {
            return;
        }
        noteUndoRedoTask = hnNoteUndoRedoTask;
    }

    /**
     * 设置图片编辑事件监听
     *
     * @param listener listener
     */
    public void setOnImageEditListener(OnImageEditListener listener) {
        imageEditListener = listener;
    }

    /**
     * 设置图片抠图事件监听
     *
     * @param listener listener
     */
    public void setOnImageExtractListener(OnImageExtractListener listener) {
        imageExtractListener = listener;
    }

    /**
     * 设置数学图片编辑事件监听
     *
     * @param listener listener
     */
    public void setOnMathEditListener(OnMathEditListener listener) {
        mathEditListener = listener;
    }

    /**
     * 设置图元的undoredo任务
     *
     * @param taskManager t
     */
    public void setUndoRedoTask(UndoRedoTaskManager<ElementCommand> taskManager) {
        // Null is ignored, so the existing task manager, and any listener set on it, stays active.
        if (taskManager == null) {
            return;
        }
        undoRedoTask = taskManager;
    }

    /**
     * 获取图元的undoredo任务
     *
     * @return undoRedoTask
     */
    public UndoRedoTaskManager<ElementCommand> getUndoRedoTask() {
        return undoRedoTask;
    }

    /**
     * 删除图元
     *
     * @param idList idList
     */
    public void deleteElementsRecorded(List<String> idList) {
        // The returned template is discarded. Recording still happens inside deleteElements.
        deleteElements(idList);
    }

    /**
     * 保存图元画板
     *
     * @param createView 包含图元的uuidview
     * @return ele
     * @throws NoteStateException 该view未关联图元时
     */
    public Element detachDragView(DragView createView) throws NoteStateException {
        // Throws if the view was never attached, has already been detached, or maps to null.
        // Otherwise the entry is removed before the result is built.
        if (!dragViewElements.containsKey(createView)) {
            throw new NoteStateException();
        }
        Element element = dragViewElements.remove(createView);
        if (element == null) {
            throw new NoteStateException();
        }
        // Builds the edited element from the view's current state, using the original frame's
        // canvas width.
        Element newElement = createView.createEditOperation(
                element.getFrame().getCanvasWidth(SizeUnit.PX));
        // Kept content gets a uuid: the view's own, else the original's, else a new random one.
        // Sort weight comes from the original, and the top and changed flags come from the view.
        if (!createView.isContentEmpty() && !createView.isRemoved()) {
            if (TextUtils.isEmpty(newElement.getUuid())) {
                String label = element.getUuid();
                newElement.setUuid(TextUtils.isEmpty(label) ? UUID.randomUUID().toString() : label);
            }
            newElement.setSortWeight(element.getSortWeight());
            newElement.setTop(createView.getIsTop());
            newElement.setChanged(createView.getIsChanged());
            recordElementChange(element, newElement, createView.getIsChanged());
            return newElement;

        }
        // Empty or removed content is recorded as a deletion. If the original had no uuid, nothing
        // is recorded, and null is returned either way.
        recordElementUpdate(element, null);

        return null;
    }

    /**
     * pageid
     */
    public interface PageIdProvider {
        /**
         * 返回当前页的PageId
         *
         * @return 当前pageid
         */
        String getCurrentPageId();
    }
}
