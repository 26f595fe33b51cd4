/*
 * Keeps string tables that the reader loads from a stream: each table is one byte array of encoded
 * entries plus an offset table. readTable fills the main table here or the tag and page-name
 * tables held by TemplateNode; getString decodes an entry from a negative id, and findString
 * encodes a String the same way and binary-searches a table for it. The remaining helpers assemble
 * big-endian integers from bytes and load a pack resource.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class StringTable
{
    /**
     * Encoded main-table entries back to back; entry i spans stringOffsets[i] up to
     * stringOffsets[i + 1].
     */
    public static byte[] stringData;
    /**
     * Offsets are read with & 0xFFFF, so they count as unsigned and a table can hold up to 65535
     * bytes.
     */
    public static short[] stringOffsets;
    /**
     * Also the boundary between main ids and secondary ids in getString.
     */
    public static int stringCount;
    
    // Entry lengths are stored one after another and summed into an offset table.
    public static void readTable(final DataInputStream in, final int target) throws Exception {
        final int count;
        // A count of -1 is rejected with an exception.
        if ((count = in.readShort()) == -1) {
            throw new Exception();
        }
        // One more offset than entries: lengths 3, 5 and 2 give offsets 0, 3, 8 and 10 and a
        // 10-byte data array.
        final short[] offsets = new short[count + 1];
        offsets[0] = 0;
        for (int i = 0; i < count; ++i) {
            offsets[i + 1] = (short)(offsets[i] + in.readShort());
        }
        final byte[] data;
        // readFully is skipped when all entries are empty.
        if ((data = new byte[offsets[count] & 0xFFFF]).length > 0) {
            in.readFully(data);
        }
        // target selects the table: 0 is the main table, 1 the tag table and 2 the page-name
        // table. Any other value discards what was read.
        if (target == 0) {
            StringTable.stringData = data;
            StringTable.stringOffsets = offsets;
            StringTable.stringCount = count;
            return;
        }
        if (target == 1) {
            TemplateNode.tagData = data;
            TemplateNode.tagOffsets = offsets;
            return;
        }
        if (target == 2) {
            TemplateNode.pageNameData = data;
            TemplateNode.pageNameOffsets = offsets;
        }
    }
    
    public static int findString(final String text, final byte[] data, final short[] offsets) {
        byte[] key = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The search key is encoded with the same writer as the stored entries, so bytes can
            // be compared directly.
            TemplateNode.writeString(dataOutputStream, text);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            key = byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Searches every entry index, 0 to count - 1, and returns the index found or -1.
        return binarySearch(0, offsets.length - 2, text, key, data, offsets);
    }
    
    // Compares the encoded string with the middle entry by length first, then byte by byte.
    private static int binarySearch(final int low, final int high, final String text, final byte[] key, final byte[] data, final short[] offsets) {
        if (low > high) {
            return -1;
        }
        // Parses as (low + high) >> 1.
        final int middle = low + high >> 1;
        final int lengthDiff = key.length - ((offsets[middle + 1] & 0xFFFF) - (offsets[middle] & 0xFFFF));
        int i = 0;
        int diff;
        if ((diff = lengthDiff) == 0) {
            while (true) {
                diff = lengthDiff;
                if (i >= key.length) {
                    break;
                }
                if ((diff = key[i] - data[(offsets[middle] & 0xFFFF) + i]) != 0) {
                    break;
                }
                ++i;
            }
        }
        if (diff == 0) {
            return middle;
        }
        int nextLow;
        int nextHigh;
        if (diff < 0) {
            nextLow = low;
            nextHigh = middle - 1;
        }
        else {
            nextLow = middle + 1;
            nextHigh = high;
        }
        return binarySearch(nextLow, nextHigh, text, key, data, offsets);
    }
    
    // Ids are negative; those past the main table index the tag or page-name table.
    public static String getString(final int id, final int kind) {
        byte[] data;
        short[] offsets;
        int index;
        // With 100 main entries, id -5 is main entry 5 and id -105 is entry 5 of the secondary
        // table. kind 1 selects tags; any other value selects page names.
        if ((index = -id) < StringTable.stringCount) {
            data = StringTable.stringData;
            offsets = StringTable.stringOffsets;
        }
        else {
            if (kind == 1) {
                data = TemplateNode.tagData;
                offsets = TemplateNode.tagOffsets;
            }
            else {
                data = TemplateNode.pageNameData;
                offsets = TemplateNode.pageNameOffsets;
            }
            index -= StringTable.stringCount;
        }
        // Each entry is decoded with TemplateNode.readString; a failure is printed and null
        // returned.
        final int start = offsets[index] & 0xFFFF;
        final int end = offsets[index + 1] & 0xFFFF;
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data, start, end - start);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        String string = null;
        try {
            string = TemplateNode.readString(dataInputStream);
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }
    
    /**
     * Joins two bytes big-endian, each taken as unsigned: 0x01 and (byte) 0xFF give 0x01FF, which
     * is 511. A high byte of 0x80 or more gives a negative short.
     */
    public static short combineShort(final byte high, final byte low) {
        short highValue;
        if (high < 0) {
            highValue = (short)(256 + high);
        }
        else {
            highValue = high;
        }
        short lowValue;
        if (low < 0) {
            lowValue = (short)(256 + low);
        }
        else {
            lowValue = low;
        }
        return (short)(highValue << 8 | lowValue);
    }
    
    /**
     * Same for four bytes: 0, 0, 1 and (byte) 0xFF give 511.
     */
    public static int combineInt(final byte b1, final byte b2, final byte b3, final byte b4) {
        int value1;
        if (b1 < 0) {
            value1 = 256 + b1;
        }
        else {
            value1 = b1;
        }
        int value2;
        if (b2 < 0) {
            value2 = 256 + b2;
        }
        else {
            value2 = b2;
        }
        int value3;
        if (b3 < 0) {
            value3 = 256 + b3;
        }
        else {
            value3 = b3;
        }
        int value4;
        if (b4 < 0) {
            value4 = 256 + b4;
        }
        else {
            value4 = b4;
        }
        return value1 << 24 | value2 << 16 | value3 << 8 | value4;
    }
    
    /**
     * Loads /data/<name>.pack. Any exception while reading, including an absent resource, yields
     * null.
     */
    public static TemplateNode loadPack(final String name) {
        try {
            return TemplateNode.readDocument(new DataInputStream(TemplateNode.midlet.getClass().getResourceAsStream("/data/" + name + ".pack")));
        }
        catch (Exception ex) {
            return null;
        }
    }
}
