/*
 * Converts between in-memory drawing elements and serializable sticker records, and saves or loads
 * whole notes as UTF-8 JSON through Gson. The static toData and fromData pick one converter per
 * element. toNoteData and fromNoteData apply them across lists, and saveNote and loadNote add file
 * I/O around the template. Only loadNote uses the stored Context, which it attaches to each loaded
 * element's frame.
 */
package com.hihonor.penkit.impl.note.element.core;

import android.content.Context;
import android.text.TextUtils;

import app.draw.DraftElement;
import app.draw.Element;
import app.draw.ElementContent;
import app.draw.ImageElement;
import app.draw.MathElement;
import app.draw.TextElement;

import com.google.gson.Gson;
import com.hihonor.penkit.impl.utils.ReporterTool;

import converter.ImageConverter;
import converter.MathConverter;
import converter.ShapeConverter;
import converter.StrokeConverter;
import converter.TextConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sticker.model.StickerElement;
import sticker.model.StickerHelper;
import sticker.model.StickerTemplate;

public class ElementStorage {
    /**
     * Context handed to the frame of every element built in loadNote; no other method here reads
     * it.
     */
    private Context context;

    public ElementStorage(Context context) {
        this.context = context;
    }

    /**
     * Picks a converter by runtime type, testing in the order shown, so an element matching
     * several checks uses the first match; null yields null and a type matching none of them
     * throws.
     */
    public static StickerElement toData(Element element) {
        if (element == null) {
            return null;
        }

        if (element instanceof TextElement) {
            return new TextConverter().toSticker(element);
        } else if (element instanceof ImageElement) {
            return new ImageConverter().toSticker(element);
        } else if (element instanceof MathElement) {
            return new MathConverter().toSticker(element);
        } else if (element instanceof DraftElement) {
            return new StrokeConverter().toSticker(element);
        } else if (element instanceof ElementContent) {
            return new ShapeConverter().toSticker(element);
        } else {
            throw new RuntimeException("Unrecognized type:" + element.getClass().getSimpleName());
        }
    }

    /**
     * Dispatches on the stored type code: 1 to TextConverter, 2 to ImageConverter, 3 to
     * MathConverter, 4 to StrokeConverter. Every other code, including unknown ones, falls through
     * to ShapeConverter.
     */
    public static Element fromData(StickerElement stickerElement) {
        if (stickerElement == null) {
            return null;
        }

        switch (stickerElement.getType()) {
            case 1:
                return new TextConverter().toElement(stickerElement);
            case 2:
                return new ImageConverter().toElement(stickerElement);
            case 3:
                return new MathConverter().toElement(stickerElement);
            case 4:
                return new StrokeConverter().toElement(stickerElement);
            default:
                return new ShapeConverter().toElement(stickerElement);
        }
    }

    public boolean saveNote(String filePath, StickerHelper stickerHelper) {
        File notePath = new File(filePath);
        // Only overwrites a file that already exists; a missing path returns false without
        // creating anything.
        if (!notePath.exists()) {
            return false;
        }

        // Opening FileOutputStream truncates the existing content before Gson writes the template
        // into it.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
            StickerTemplate stickerTemplate = stickerHelper.getTemplate();
            // The version is stamped on the template just before serialization, so each saved file
            // carries it.
            stickerTemplate.setVersion("1.0.0");
            Gson gson = new Gson();
            gson.toJson(stickerTemplate, outputStreamWriter);
        } catch (IOException e) {
            // An IOException is reported and turned into false; try-with-resources still closes
            // the writer.
            ReporterTool.reportHandWritingNoteSaveError(2);
            return false;
        }
        return true;
    }

    /**
     * Returns an empty list for an empty path, a missing file, or a file whose template or element
     * list is null, but returns null when reading throws an IOException, so callers must handle
     * both results.
     */
    public List<Element> loadNote(String pathName, String imageRoot) {
        List<Element> elements = new ArrayList<>();
        if (TextUtils.isEmpty(pathName)) {
            return elements;
        }

        File notePath = new File(pathName);
        if (!notePath.exists()) {
            return elements;
        }

        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(pathName), StandardCharsets.UTF_8)) {
            Gson gson = new Gson();
            StickerTemplate stickerTemplate = gson.fromJson(inputStreamReader, StickerTemplate.class);
            if (stickerTemplate == null || stickerTemplate.getElements() == null) {
                return elements;
            }

            for (StickerElement stickerElement : stickerTemplate.getElements()) {
                // Each record gets the image root before conversion, and the resulting element's
                // frame then receives this instance's Context.
                stickerElement.setAttachmentsData(imageRoot);
                Element element = fromData(stickerElement);
                element.getFrame().setContext(context);
                elements.add(element);
            }
        } catch (IOException e) {
            return null;
        }
        return elements;
    }

    /**
     * Preserves input order; a null entry in the list becomes a null record, because toData
     * returns null for it.
     */
    public StickerTemplate toNoteData(List<Element> elements) {
        List<StickerElement> stickerElements = new ArrayList<>();
        for (Element element : elements) {
            StickerElement stickerElement = toData(element);
            stickerElements.add(stickerElement);
        }
        return new StickerTemplate(stickerElements);
    }

    /**
     * A null template gives an empty list; records are converted in order through fromData,
     * without the image root or Context that loadNote sets.
     */
    public List<Element> fromNoteData(StickerTemplate stickerTemplate) {
        List<Element> elements = new ArrayList<>();
        if (stickerTemplate == null) {
            return elements;
        }

        for (StickerElement stickerElement : stickerTemplate.getElements()) {
            elements.add(fromData(stickerElement));
        }
        return elements;
    }
}
