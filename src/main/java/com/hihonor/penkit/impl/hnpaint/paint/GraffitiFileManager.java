/*
 * Reads handwriting stroke files from disk into lists of StrokeSegment and saves segment lists
 * back through a background writer. loadStrokes is the entry point: it picks the sectioned,
 * size-prefixed reader (loadEntFile, with readItemStrokes per item) or the flat cell-table reader
 * (loadGraffitiFile, with buildStrokes and computeScale). Header values found by the sectioned
 * reader are kept in instance fields, and saveGraffiti later passes them to the writer. So a save
 * after loading a sectioned file reuses that file's tag, version and size, while other saves use
 * the field defaults.
 */
package com.hihonor.penkit.impl.hnpaint.paint;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeFileWriter;
import com.hihonor.penkit.impl.hnpaint.handwriting.StrokeSegment;
import com.hihonor.penkit.impl.hnpaint.presentor.PointRange;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import note.util.NotesUtils;

import zenvoria.ThreadPoolManager;

import selmedor.PaletteColors;

import evretro.PathPoint;

import ralletra.PenEngine;

import veldalor.EntryList;
import veldalor.TimedRange;

public class GraffitiFileManager implements PenEngine {
    /**
     * Eight-byte tag of the flat format whose cell table has two ints per stroke.
     */
    private static final String FORMATE_HEADER = "GRAFFITI";

    /**
     * Eight-byte tag of the flat format that carries a version int, an extra header int and three
     * ints per stroke.
     */
    private static final String FORMATE_HEADER_BASE64 = "HWGRAFFI";

    /**
     * Default tag handed to the writer until a sectioned file has been loaded and its own tag
     * replaces it.
     */
    private static final String FORMATE_HEADER2 = "ASAPENKIT";

    /**
     * Numerator of the horizontal rescale factor applied in computeScale.
     */
    private static final float SCREEN_WIDTH = 1000.0F;

    private final Context context;

    /**
     * Width, height and version read from the last sectioned file's header; they stay 0, 0 and -1
     * until such a file is loaded.
     */
    private int headerWidth = 0;

    private int headerHeight = 0;

    private int headerVersion = -1;

    private String fileTag = FORMATE_HEADER2;

    public GraffitiFileManager(Context context) {
        this.context = context;
    }

    /**
     * Walks the file's sections in order: tag, file header, public properties, group header, item
     * table, then each item body. Every section starts with an int size that counts its own four
     * bytes, so size - 4 bytes follow. Running offsets track the absolute file position so that
     * gaps before a recorded start offset can be skipped. Only IOException is caught; on it the
     * segments built so far are still returned, sorted or not. A short read of any block counts as
     * an error.
     */
    private ArrayList<StrokeSegment> loadEntFile(File file) {
        Log.i("EmptyPenEngine", "start:" + System.currentTimeMillis());
        ArrayList<StrokeSegment> strokeList = new ArrayList<>();
        InputStream inputStream = null;
        try {
            DataInputStream inStream = new DataInputStream(new FileInputStream(file));
            inputStream = inStream;
            // The tag is stored trimmed, so padding at the end of the twelve bytes does not reach
            // the writer.
            byte[] fileHeader = new byte[12];
            int length = inStream.read(fileHeader);
            if (length != fileHeader.length) {
                throw new IOException("read FORMATE_HEARDER err, read len = " + length);
            } else {
                fileTag = new String(fileHeader, StandardCharsets.UTF_8).trim();
            }
            int fileHeaderSize = inStream.readInt();
            // A size below 4 gives a negative length here, which is not an IOException and leaves
            // this method.
            byte[] fileHeadData = new byte[fileHeaderSize - 4];
            length = inStream.read(fileHeadData);
            // Absolute position after the file header: 12 tag bytes plus the block size, whose
            // prefix is already counted.
            int offset = fileHeader.length + fileHeaderSize;
            int version;
            if (length != fileHeadData.length) {
                throw new IOException("read HEARD_SIZE err, read len = " + length);
            } else {
                DataInputStream fileHeadStream = new DataInputStream(
                        new ByteArrayInputStream(fileHeadData));
                try {
                    version = fileHeadStream.readInt();
                    headerVersion = version;
                    // The long between version and width is read only to move past it.
                    fileHeadStream.readLong();
                    headerWidth = fileHeadStream.readInt();
                    headerHeight = fileHeadStream.readInt();
                } finally {
                    fileHeadStream.close();
                }
            }

            // public properties: point record size, item property size, item table size
            int publicProSize = inStream.readInt();
            // The three ints are used as, in order, the per-point record size, the item property
            // block size and the item table block size passed into readItemStrokes.
            byte[] publicData = new byte[publicProSize - 4];
            length = inStream.read(publicData);
            int pro_offset = offset + publicProSize;
            int stroke_end;
            int depth_end;
            int item_end;
            if (length != publicData.length) {
                throw new IOException("read PUBLIC_PRO_SIZE err, read len = " + length);
            } else {
                DataInputStream publicProStream = new DataInputStream(new ByteArrayInputStream(publicData));
                try {
                    stroke_end = publicProStream.readInt();
                    depth_end = publicProStream.readInt();
                    item_end = publicProStream.readInt();
                } finally {
                    publicProStream.close();
                }
            }

            // Only the second int of the group header is used, as the absolute offset where the
            // group data ends.
            int groupHead_size = inStream.readInt();
            byte[] groupHeadData = new byte[groupHead_size - 4];
            length = inStream.read(groupHeadData);
            int group_offset = pro_offset + groupHead_size;
            int group_end;
            if (length != groupHeadData.length) {
                throw new IOException("read GROUP_HEARD_SIZE err, read len = " + length);
            } else {
                DataInputStream groupStream = new DataInputStream(new ByteArrayInputStream(groupHeadData));
                try {
                    groupStream.readInt();
                    group_end = groupStream.readInt();
                } finally {
                    groupStream.close();
                }
            }

            // Group data is not parsed; the stream jumps to its recorded end, but only forward,
            // never back.
            if (group_end > group_offset) {
                inStream.skipBytes(group_end - group_offset);
                group_offset = group_end;
            }

            // This block holds the item count followed by one absolute start offset per item.
            int temItem_size = inStream.readInt();
            byte[] temItemData = new byte[temItem_size - 4];
            length = inStream.read(temItemData);
            int temItem_offset = group_offset + temItem_size;
            if (length != temItemData.length) {
                throw new IOException("read TEM_HEAD_SIZE err, read len = " + length);
            }
            DataInputStream temItemStream = new DataInputStream(new ByteArrayInputStream(temItemData));
            int itemCount;
            int temItemBodySize;
            int index;
            TimedRange timeRange;
            try {
                itemCount = temItemStream.readInt();
                for (index = 0; index < itemCount; index++) {
                    // Despite its name, this value is the item's absolute start offset, used to
                    // skip forward and to compute the item end.
                    temItemBodySize = temItemStream.readInt();
                    timeRange = new TimedRange(0, 0, 0);
                    // skip any gap up to the item's start offset
                    if (temItemBodySize > temItem_offset) {
                        inStream.skipBytes(temItemBodySize - temItem_offset);
                        temItem_offset = temItemBodySize;
                    }
                    // Each item begins with an int size and two shorts, which is why eight bytes
                    // are added to the running offset.
                    int itemSize = inStream.readInt();
                    timeRange.priority = inStream.readShort();
                    timeRange.shortStart = inStream.readShort();
                    timeRange.start = timeRange.shortStart;
                    temItem_offset += 8;
                    ArrayList<PathPoint> pathPoints = new ArrayList<>();
                    // Only items whose first short is 1 are parsed into points. Others are
                    // skipped, and the running offset grows by what skip actually consumed.
                    if (timeRange.priority == 1) {
                        int temItemEnd = temItemBodySize + itemSize;
                        // Item end is start offset plus item size. readItemStrokes returns the
                        // bytes it consumed, which keeps temItem_offset aligned with the stream.
                        temItem_offset += readItemStrokes(version, pathPoints, timeRange, temItem_offset,
                                temItemEnd, stroke_end, depth_end, item_end, inStream);
                    } else {
                        temItem_offset += inStream.skip(itemSize);
                    }
                    // Items that yield no points produce no segment, so the set index keeps the
                    // item's table position and may have gaps.
                    if (pathPoints.size() > 0) {
                        EntryList entryList = new EntryList(pathPoints, timeRange);
                        StrokeSegment strokeSegment = new StrokeSegment(true, null, false, entryList);
                        strokeSegment.setIndex(index);
                        strokeList.add(strokeSegment);
                    }
                }
                // Segments end up ordered by the rank read into each item's header. Items without
                // a rank field keep the value TimedRange was constructed with.
                Collections.sort(strokeList, new Comparator<StrokeSegment>() {
                    @Override
                    public int compare(StrokeSegment o1, StrokeSegment o2) {
                        return Integer.compare(o1.getPath().getHeader().rank, o2.getPath().getHeader().rank);
                    }
                });

            } catch (Throwable throwable) {
                try {
                    temItemStream.close();
                } catch (Throwable throwable1) {
                    throwable.addSuppressed(throwable1);
                }
                throw throwable;
            }

            temItemStream.close();
        } catch (IOException ioException) {
            Log.i("EmptyPenEngine", "loadGraffitiTaskForEnt IOException");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    Log.i("EmptyPenEngine", "loadGraffitiTaskForEnt IOException");
                }
            }
        }
        return strokeList;
    }

    /**
     * Turns the flat point array into segments. The first loopCount ints of array are start
     * indices into fPoints. The next loopCount are palette indices, and a third block, present
     * when cells is 3, holds weights. Each stroke span begins with one float time value followed
     * by x, y, pressure triples.
     */
    private ArrayList<StrokeSegment> buildStrokes(float[] fPoints, int[] array, int cells,
            int[] intArray, int version, boolean isthreeHalt) {
        ArrayList<StrokeSegment> strokeSegmentList = new ArrayList<>();
        if (fPoints == null || array == null) {
            return strokeSegmentList;
        }
        Log.i("EmptyPenEngine", "findPoints version = " + version);
        // With cells 3 and 12 ints, loopCount is 4 strokes.
        int loopCount = array.length / cells;
        float factor = 1.0f;
        // A single scale factor is computed for the whole file and applied to x and y, not to
        // pressure.
        factor = computeScale(fPoints, factor, array, loopCount, isthreeHalt);
        for (int j = 0; j < loopCount; j++) {
            int startValue = array[j];
            // Each stroke ends where the next begins, and the last runs to the end of fPoints.
            int endValue = j + 1 < loopCount ? array[j + 1] : fPoints.length;
            int areaSize = endValue - startValue;
            if (areaSize >= 1) {
                ArrayList<PathPoint> pathPoints = new ArrayList<>(areaSize);
                int weight = 1;
                // True only when a third block exists (cells 3 and loopCount > 0); otherwise
                // weight stays 1.
                if (loopCount + loopCount < loopCount * cells) {
                    weight = array[(loopCount + loopCount) + j];
                }
                int color = 0;
                int index = startValue + 1;
                float timeRange = fPoints[startValue];
                // Trailing floats that do not complete a triple are dropped. For a span from 0 to
                // 7, fPoints[0] is the time, triples at 1 and 4 are read, and index 7 stops the
                // loop.
                while (index + 2 < endValue) {
                    PathPoint pathPoint = new PathPoint();
                    pathPoint.posX = fPoints[index] * factor;
                    pathPoint.posY = fPoints[index + 1] * factor;
                    pathPoint.pressure = fPoints[index + 2];
                    index += 3;
                    pathPoints.add(pathPoint);
                }
                // Version 6 takes an ARGB value from intArray at j + 1. Other versions map the
                // palette index from the second block, so a missing intArray entry leaves color 0.
                if (version == 6) {
                    if (intArray.length > j + 1) {
                        color = intArray[j + 1];
                    }
                } else {
                    color = PaletteColors.getColor(array[loopCount + j]);
                }
                EntryList entryList = new EntryList(pathPoints, new TimedRange(weight, color, timeRange));
                StrokeSegment strokeSegment = new StrokeSegment(true, null, false, entryList);
                strokeSegment.setIndex(j);
                strokeSegmentList.add(strokeSegment);
            }
        }
        return strokeSegmentList;
    }

    /**
     * Reads one item's property block and its point records from the shared stream, advancing it.
     * The sixth, seventh and eighth parameters receive, in order, the point record size, the
     * property block size and the table block size. Fields are read only when the version is high
     * enough. The value returned is the number of bytes consumed from offset.
     */
    private int readItemStrokes(int version, ArrayList<PathPoint> pathList, TimedRange timeRange,
            int offset, int item_end, int proSize, int temItemBodySize, int depth_end, DataInputStream inStream)
            throws IOException {
        byte[] itemData = new byte[temItemBodySize];
        int length = inStream.read(itemData);
        if (length != itemData.length) {
            throw new IOException("read ITEM_PRO_SIZE err, read len = " + length);
        }
        // Points start right after the property block, at this absolute position.
        int temItem_offset = offset + temItemBodySize;
        DataInputStream itemStream = new DataInputStream(new ByteArrayInputStream(itemData));
        timeRange.offset = itemStream.readByte();
        timeRange.scale = itemStream.readByte();
        timeRange.anchor = itemStream.readInt();
        // Older versions store a palette index in the int just read, and the palette color goes
        // into the range's length field. Newer versions later overwrite that field from
        // VERSION_COLOR on.
        if (version < StrokeFileWriter.VERSION_COLOR_NOT_INDEXED) {
            timeRange.length = PaletteColors.getColor(timeRange.anchor);
        }
        timeRange.ratio = itemStream.readFloat();
        // Flags are read only if the version allows them and at least two bytes remain, so a
        // shorter property block leaves flags unset.
        if (itemStream.available() >= 2 && version >= StrokeFileWriter.VERSION_FLAGS_AND_POINT_LENGTH) {
            timeRange.flags = itemStream.readShort();
        }
        if (version >= StrokeFileWriter.VERSION_ALPHA_AND_PARENT) {
            timeRange.alpha = itemStream.readFloat();
            timeRange.parentId = itemStream.readInt();
        }
        if (version >= StrokeFileWriter.VERSION_RANK) {
            timeRange.rank = itemStream.readInt();
        }
        if (version >= StrokeFileWriter.VERSION_COLOR) {
            timeRange.length = itemStream.readInt();
        }

        // Points are read until the running position reaches the item end. With start 130, record
        // size 28 and end 186, points at 130 and 158 are read.
        int index = temItem_offset;
        while (index < item_end) {
            // The whole record is read even when only some fields are parsed, so extra bytes in a
            // longer record are skipped.
            byte[] eachPointData = new byte[proSize];
            length = inStream.read(eachPointData);
            if (length != eachPointData.length) {
                throw new IOException("read EACH POINT err, read len = " + length);
            }
            DataInputStream pointStream = new DataInputStream(new ByteArrayInputStream(eachPointData));
            float posX = pointStream.readFloat();
            float posY = pointStream.readFloat();
            float orientation = pointStream.readFloat();
            float velocity = pointStream.readFloat();
            long timestamp = pointStream.readLong();
            // Default used when the version predates the stored per-point value.
            float length1 = 1.5707964f;
            if (version >= StrokeFileWriter.VERSION_FLAGS_AND_POINT_LENGTH) {
                length1 = pointStream.readFloat();
            }
            // Only the first point's timestamp is copied to the range.
            if (temItem_offset == index) {
                timeRange.setTimeStamp(timestamp);
            }
            PathPoint poi = new PathPoint(posX, posY);
            poi.angle = orientation;
            // Pressure is derived from the orientation value scaled by the item's ratio, while the
            // raw value is kept as the angle.
            poi.pressure = orientation * timeRange.ratio;
            poi.velocity = velocity;
            poi.timestamp = timestamp;
            poi.length = length1;
            pathList.add(poi);
            index += proSize;
            pointStream.close();
        }
        // Flag value 1 means a table block follows the points, giving group id and depth; its size
        // is counted in the consumed bytes.
        if (timeRange.flags == 1) {
            index += depth_end;
            byte[] pointTableData = new byte[depth_end];
            length = inStream.read(pointTableData);
            if (length != pointTableData.length) {
                throw new IOException("read ITEM_TABLE_SIZE err, read len = " + length);
            }
            DataInputStream strokeTableStream = new DataInputStream(new ByteArrayInputStream(pointTableData));
            timeRange.groupId = strokeTableStream.readInt();
            timeRange.depth = strokeTableStream.readShort();
            strokeTableStream.close();
        }
        itemStream.close();
        // Example: offset 100, properties 30, two 28-byte points and no table gives 186 - 100 =
        // 86.
        return index - offset;
    }

    /**
     * The test is on the file name only, and any name containing the substring qualifies.
     */
    private boolean isEntFile(String path) {
        return new File(path).getName().contains("ent");

    }

    /**
     * Used only for files marked by version 1 of the base64-tagged format. The display is taken as
     * portrait, with the shorter side as width. If any stored x exceeds that width, every
     * coordinate is scaled by 1000 divided by the longer side. For example, on a 1080 by 2340
     * display an x of 1200 gives 1000 / 2340, about 0.427.
     */
    private float computeScale(float[] fPoints, float factor, int[] array, int loopCount,
            boolean isthreeHalt) {
        if (isthreeHalt) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int display_width = wm.getDefaultDisplay().getWidth();
            int display_height = wm.getDefaultDisplay().getHeight();
            if (display_width > display_height) {
                int ex = display_width;
                display_width = display_height;
                display_height = ex;
            }
            int end = fPoints.length;
            for (int j = 0; j < loopCount; j++) {
                int begin = array[j];
                int last = j + 1 < loopCount ? array[j + 1] : end;
                for (int index = begin + 1; index < last; index += 3) {
                    if (fPoints[index] > display_width) {
                        // The break ends only the inner scan; later strokes can only set the same
                        // value again.
                        factor = SCREEN_WIDTH / display_height;
                        break;
                    }
                }
            }
        }
        return factor;
    }

    /**
     * Reads a flat file. It has an eight-byte tag and a small int header, then a cell table of
     * count × cellLen ints. The rest of the file is a block of big-endian values read in one pass.
     * offset counts header bytes so that the remaining length is known before allocation.
     */
    private ArrayList<StrokeSegment> loadGraffitiFile(File file) {
        Log.i("LoadGraffiti", "start:" + System.currentTimeMillis());
        FileChannel inChannel = null;
        ArrayList<StrokeSegment> strokeList = new ArrayList<>();
        int ptVersionCode = 0;
        boolean isthreeHalt = false;
        int offset = 8;
        RandomAccessFile file_local = null;
        try {
            file_local = new RandomAccessFile(file, "rw");
            // Files above 1 GiB are refused, which keeps the int casts of the remaining size from
            // overflowing.
            if (file_local.length() > 1024 * 1024 * 1024) {
                Log.e("EmptyPenEngine", "graffiti file is too large");
                return strokeList;
            }
            byte[] buffHeader = new byte[8];
            int header_len = file_local.read(buffHeader, 0, buffHeader.length);
            if (header_len != buffHeader.length) {
                return strokeList;
            }
            String tag = new String(buffHeader, StandardCharsets.UTF_8);
            int formatCode;
            if (tag.equals(FORMATE_HEADER_BASE64)) {
                formatCode = 0;
            } else if (tag.equals(FORMATE_HEADER)) {
                formatCode = 1;
            } else {
                Log.e("EmptyPenEngine", "invalid graffiti file");
                return strokeList;
            }
            // The base64 tag adds a version int before the count, and version 1 turns on screen
            // rescaling.
            if (formatCode == 0) {
                ptVersionCode = file_local.readInt();
                if (ptVersionCode == 1) {
                    isthreeHalt = true;
                }
                offset = 8 + 4;
            }
            int pt_wordCount = file_local.readInt();
            offset += 4;

            // The base64 format has one more header int after the count, which is read only to
            // skip it.
            if (formatCode == 0) {
                file_local.readInt();
                offset += 4;
            }
            // The channel shares the file's position, so channel reads continue right after the
            // header ints.
            inChannel = file_local.getChannel();
            if (inChannel == null) {
                Log.e("EmptyPenEngine", "inChannel is null");
                return strokeList;
            }
            // Example: the plain tag with a count of 2 gives offset 12 plus 16 table bytes, so a
            // 100-byte file leaves 72 bytes, or 18 floats.
            int cellLen = formatCode != 0 ? 2 : 3;
            ByteBuffer cellBuff = ByteBuffer.allocate(4 * pt_wordCount * cellLen);
            int[] cellsArray = new int[cellLen * pt_wordCount];
            offset += 4 * pt_wordCount * cellLen;
            cellBuff.clear();
            inChannel.read(cellBuff);
            cellBuff.rewind();
            cellBuff.asIntBuffer().get(cellsArray);
            ByteBuffer pointBuff = ByteBuffer.allocate((int) inChannel.size() - offset);
            float[] fPoints = new float[(int) (inChannel.size() - offset) / 4];
            pointBuff.clear();
            inChannel.read(pointBuff);
            pointBuff.rewind();
            int[] argbColors = new int[pt_wordCount + 1];
            Log.i("EmptyPenEngine", "loadGraffitiTask version = " + ptVersionCode);
            // For version 6, colors are read as ints from the start of the point block, through a
            // view that does not move the buffer's position, before the floats are read from the
            // same start.
            if (ptVersionCode == 6) {
                pointBuff.asIntBuffer().get(argbColors);
            }
            pointBuff.asFloatBuffer().get(fPoints);
            strokeList = buildStrokes(fPoints, cellsArray, cellLen, argbColors,
                  ptVersionCode, isthreeHalt);
        } catch (FileNotFoundException fe) {
            Log.e("EmptyPenEngine", "FileNotFoundException");
        } catch (IOException ie) {
            Log.e("EmptyPenEngine", "IOException");
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    Log.e("EmptyPenEngine", "close inChannel occur error");
                }
            }
            try {
                if (file_local != null) {
                    file_local.close();
                }
            } catch (IOException e) {
                Log.e("EmptyPenEngine", "close raf occur error");
            }
        }
        return strokeList;
    }

    /**
     * Creates the file if missing and passes the segment list, with the header values kept from
     * the last sectioned load, to a writer task on the shared pool. It waits at most one second
     * for the result. Creation failure, no future, interruption, task failure or timeout all
     * report false; a timeout only ends the wait.
     */
    @Override
    public boolean saveGraffiti(String path, Object data) {
        boolean bResult = false;
        File file_local = new File(path);
        if (!file_local.exists()) {
            try {
                bResult = file_local.createNewFile();
            } catch (IOException ie) {
                Log.e("EmptyPenEngine", "saveGraffiti -> IOException");
            }
        } else {
            bResult = true;
        }
        boolean ret = false;
        if (bResult) {
            PointRange pointRange = new PointRange(fileTag, headerVersion, headerWidth, headerHeight);
            StrokeFileWriter fileWriteTask = new StrokeFileWriter(pointRange, file_local, (ArrayList<StrokeSegment>) data
                  , 0);
            Optional<Future<Boolean>> optional = ThreadPoolManager.getInstance().submitForResult(fileWriteTask);
            try {
                if (optional.isPresent()) {
                    ret = optional.get().get(1000L, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException exception) {
                Log.e("EmptyPenEngine", "InterruptedException");
            } catch (ExecutionException executionException) {
                Log.e("EmptyPenEngine", "ExecutionException");
            } catch (TimeoutException timeoutException) {
                Log.e("EmptyPenEngine", "TimeoutException");
            }
        }
        Log.i("EmptyPenEngine", "saveGraffiti isSuccess:" + ret);
        return ret;
    }

    /**
     * Returns an empty list for an empty path, a missing file, or a name for which
     * NotesUtils.parseDimensions returns null. Otherwise the name decides which reader runs.
     */
    @Override
    public ArrayList<StrokeSegment> loadStrokes(String filePath) {
        ArrayList<StrokeSegment> strokeList = new ArrayList<>();
        if (TextUtils.isEmpty(filePath)) {
            Log.e("EmptyPenEngine", "The data is not expected ,data = " + filePath);
            return strokeList;
        }
        File file_local = new File(filePath);
        if (!file_local.exists()) {
            return strokeList;
        }
        if (NotesUtils.parseDimensions(file_local.getName()) != null) {
            if (isEntFile(file_local.getPath())) {
                strokeList = loadEntFile(file_local);
            } else {
                strokeList = loadGraffitiFile(file_local);
            }
        }
        return strokeList;
    }
}
