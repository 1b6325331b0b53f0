/*
 * Saves a list of strokes as one binary file that is built in memory and then written to the file
 * in a single write. call first keeps the strokes from firstStrokeIndex onward that are non-null,
 * drawable and have a path header. It then builds a 64-byte file header, an index block of record
 * offsets, and the records themselves, each a length-prefixed run of bytes filled by writeStroke.
 * Offsets are absolute file positions, so the index block is sized from the stroke count before
 * any record is built. All values are big-endian, as DataOutputStream writes them.
 */
package com.hihonor.penkit.impl.hnpaint.handwriting;

import android.graphics.Color;
import android.util.Log;

import com.hihonor.penkit.impl.hnpaint.presentor.PointRange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import selmedor.PaletteColors;
import evretro.PathPoint;
import veldalor.EntryList;
import veldalor.TimedRange;

/**
 * class StrokeFileWriter, for write stroke to file
 */
public class StrokeFileWriter implements Callable<Boolean> {
    /**
     * File version from which a stroke carries its alpha and parent id
     */
    public static int VERSION_ALPHA_AND_PARENT = 8;
    /**
     * File version from which a stroke carries its rank
     */
    public static int VERSION_RANK = 9;
    /**
     * File version from which a stroke carries its colour value
     */
    public static int VERSION_COLOR = 11;
    /**
     * File version that this writer writes
     */
    public static int CURRENT_VERSION = 11;
    /**
     * File version from which the colour is no longer a palette index
     */
    public static int VERSION_COLOR_NOT_INDEXED = 7;
    /**
     * File version from which a stroke carries its flags and each point its length
     */
    public static int VERSION_FLAGS_AND_POINT_LENGTH = 7;
    /**
     * Supplies the tag, version, width and height written into the file header.
     */
    private PointRange fileHeader;
    private File outputFile;
    /**
     * call replaces this with the filtered list of strokes that actually get saved.
     */
    private ArrayList<StrokeSegment> strokes;

    /**
     * Strokes at lower indices are not saved.
     */
    private int firstStrokeIndex;

    /**
     * Creates a writer for the given strokes.
     *
     * @param fileHeader source of the file header values
     * @param outputFile file to write
     * @param strokes strokes to save
     * @param firstStrokeIndex index of the first stroke to save
     */
    public StrokeFileWriter(PointRange fileHeader, File outputFile, ArrayList<StrokeSegment> strokes, int firstStrokeIndex) {
        // The arguments are stored by reference, so call sees the list as it is when call runs.
        this.fileHeader = fileHeader;
        this.outputFile = outputFile;
        this.strokes = strokes;
        this.firstStrokeIndex = firstStrokeIndex;
    }

    /**
     * Writes the header and the points of one stroke.
     *
     * @param stroke stroke to write
     * @param out target stream
     * @throws IOException
     */
    private void writeStroke(StrokeSegment stroke, DataOutputStream out) throws IOException {
        // A null stroke, or one without a path header, writes no bytes.
        if (stroke == null) {
            return;
        }
        TimedRange header = stroke.getPath().getHeader();
        if (header == null) {
            return;
        }
        // writeByte keeps only the low 8 bits of offset and of scale.
        out.writeByte(header.offset);
        out.writeByte(header.scale);
        // An anchor of -1 is replaced by the palette index nearest to length and is stored back in
        // the header, so a later save writes the stored index.
        if (header.anchor == -1) {
            header.anchor = PaletteColors.nearestPaletteIndex(header.length);
        }
        out.writeInt(header.anchor);
        out.writeFloat(stroke.getPath().getHeader().ratio);
        out.writeShort(header.flags);
        out.writeFloat(header.alpha);
        if (header.parentId == -1) {
            // A parentId of -1 is written as the alpha byte of length read as an ARGB colour; for
            // example, 0x80FF0000 gives 128.
            out.writeInt(Color.alpha(header.length));
        } else {
            out.writeInt(header.parentId);
        }
        out.writeInt(header.rank);
        out.writeInt(header.length);
        EntryList entryList = stroke.getPath();
        ArrayList<PathPoint> pointArrayList = new ArrayList<>(entryList.entries);
        // Each point takes 28 bytes: five floats and one long.
        for (PathPoint p : pointArrayList) {
            out.writeFloat(p.posX);
            out.writeFloat(p.posY);
            if (p.angle == -1) {
                // Without an angle, pressure divided by the header ratio is written; for example,
                // pressure 2.0 with ratio 4.0 gives 0.5.
                float w = p.pressure / header.ratio;
                out.writeFloat(w);
            } else {
                out.writeFloat(p.angle);
            }
            out.writeFloat(p.velocity);
            // A point timestamp of -1 falls back to the header's timestamp.
            if (p.timestamp == -1) {
                out.writeLong(header.getTimeStamp());
            } else {
                out.writeLong(p.timestamp);
            }
            out.writeFloat(p.length);
        }
        // Six more bytes, group id and depth, follow only when groupId is not -1.
        if (header.groupId != -1) {
            out.writeInt(header.groupId);
            out.writeShort(header.depth);
        }
    }
    /**
     * Keeps the drawable strokes and writes them to the output file.
     */
    @Override
    public Boolean call() {
        boolean success = false;
        DataOutputStream out = null;
        OutputStream fos = null;
        try {
            // The filtered count fixes the index block size, so it must be known before any offset
            // is written.
            ArrayList<StrokeSegment> clones = new ArrayList<>();
            for (int i = firstStrokeIndex; i < strokes.size(); i++) {
                StrokeSegment stroke = strokes.get(i);
                if (stroke != null && stroke.isDrawable() && stroke.getPath().getHeader() != null) {
                    clones.add(stroke);
                }
            }
            strokes = clones;
            fos = new FileOutputStream(outputFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            out = new DataOutputStream(bos);
            // The tag takes exactly 12 bytes: a shorter tag is zero-padded and a longer one
            // truncated; for example, a 2-byte tag is followed by 10 zero bytes.
            byte[] padBuffer = new byte[12];
            // getBytes uses the platform default charset.
            byte[] byteArray = fileHeader.getTag().getBytes();
            System.arraycopy(byteArray, 0, padBuffer, 0, Math.min(byteArray.length, 12));
            out.write(padBuffer);
            // The tag plus these values come to 64 bytes: 12 + 4 + 4 + 8 + 4 + 4 + 7 × 4.
            out.writeInt(24);
            // A version of -1 writes CURRENT_VERSION instead.
            if (fileHeader.getVersion() != -1) {
                out.writeInt(fileHeader.getVersion());
            } else {
                out.writeInt(CURRENT_VERSION);
            }
            out.writeLong(System.currentTimeMillis());
            out.writeInt(fileHeader.getWidth());
            out.writeInt(fileHeader.getHeight());
            out.writeInt(16);
            out.writeInt(28);
            out.writeInt(28);
            out.writeInt(6);
            out.writeInt(12);
            out.writeInt(1);
            out.writeInt(64);
            ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
            DataOutputStream entry = new DataOutputStream(entryBytes);
            int elements = strokes.size();
            // The index block holds this length, the count and one offset per stroke; for example,
            // 3 strokes give 20 and put the first record at 84.
            entry.writeInt(elements * 4 + 8);
            entry.writeInt(elements);
            ByteArrayOutputStream dataBytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(dataBytes);
            // stroke records start after the 64-byte file header and the index block
            int base = elements * 4 + 72;
            for (int i = 0; i < strokes.size(); i++) {
                StrokeSegment stroke = strokes.get(i);
                // These checks repeat the filter, so for an unchanged list every stroke gets
                // exactly one offset.
                if (stroke != null && stroke.isDrawable()) {
                    TimedRange header = stroke.getPath().getHeader();
                    if (header == null) {
                        continue;
                    }
                    entry.writeInt(base);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream(bytes);
                    // Two shorts precede the bytes from writeStroke in each record.
                    os.writeShort(header.priority);
                    os.writeShort(header.shortStart);
                    writeStroke(stroke, os);
                    byte[] byteArray2 = bytes.toByteArray();
                    int size = byteArray2.length;
                    os.close();
                    // The stored length is 2 less than the record's byte count; for example, a
                    // 2-point stroke without a group gives 4 + 28 + 56 = 88 bytes, stored as 86.
                    data.writeInt(size - 2);
                    data.write(byteArray2);
                    // The next offset skips the 4-byte length field and the record.
                    base += 4;
                    base += size;
                }
            }
            // The index block must come before the records, because the offsets were computed for
            // that order.
            entryBytes.writeTo(out);
            entry.close();
            dataBytes.writeTo(out);
            data.close();
            // All the bytes reach the file in this one write.
            bos.writeTo(fos);
            bos.close();
            out.close();
            success = true;
            fos.close();
        } catch (ClosedChannelException e) {
            Log.e("DealFileThreadForEnt", "ClosedChannelException");
        } catch (IllegalArgumentException e2) {
            Log.e("DealFileThreadForEnt", "IllegalArgumentException");
        } catch (FileNotFoundException e3) {
            Log.e("DealFileThreadForEnt", "FileNotFoundException");
        } catch (IOException e4) {
            Log.e("DealFileThreadForEnt", "IOException");
        } finally {
            // The streams may already be closed on the success path; closing them again has no
            // effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e5) {
                    Log.e("DealFileThreadForEnt", "finally -> IOException");
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e6) {
                    Log.e("DealFileThreadForEnt", "finally -> IOException");
                }
            }
        }
        return success;
    }
}
