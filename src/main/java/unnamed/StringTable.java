package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds three tables of encoded strings. Entry i occupies bytes offsets[i] up to offsets[i+1], so
 * each offset array has count + 1 entries.
 */
public final class StringTable
{
    public static byte[] stringData;
    public static short[] stringOffsets;
    public static int stringCount;
    
    // Entry lengths are stored one after another and summed into an offset table.
    public static void readTable(final DataInputStream dataInputStream, final int n) throws Exception {
        final int short1;
        // A count of -1 is rejected with an exception.
        if ((short1 = dataInputStream.readShort()) == -1) {
            throw new Exception();
        }
        // Stored lengths 3, 5 and 2 become offsets 0, 3, 8 and 10, and the data is 10 bytes long.
        final short[] array = new short[short1 + 1];
        array[0] = 0;
        for (int i = 0; i < short1; ++i) {
            array[i + 1] = (short)(array[i] + dataInputStream.readShort());
        }
        final byte[] array2;
        // Sums above 32767 wrap to negative shorts, so offsets are read as unsigned.
        if ((array2 = new byte[array[short1] & 0xFFFF]).length > 0) {
            dataInputStream.readFully(array2);
        }
        // n selects the target table: 0 is the main table, 1 the tag table and 2 the page-name
        // table. Any other value discards what was read.
        if (n == 0) {
            StringTable.stringData = array2;
            StringTable.stringOffsets = array;
            StringTable.stringCount = short1;
            return;
        }
        if (n == 1) {
            TemplateNode.tagData = array2;
            TemplateNode.tagOffsets = array;
            return;
        }
        if (n == 2) {
            TemplateNode.pageNameData = array2;
            TemplateNode.pageNameOffsets = array;
        }
    }
    
    /**
     * The string is encoded the same way as the table entries. The table must be sorted by encoded
     * length first, then by byte. Returns the entry index, or -1.
     */
    public static int findString(final String s, final byte[] array, final short[] array2) {
        byte[] toByteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            TemplateNode.writeString(dataOutputStream, s);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            toByteArray = byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return binarySearch(0, array2.length - 2, s, toByteArray, array, array2);
    }
    
    // Compares the encoded string with the middle entry by length first, then byte by byte.
    private static int binarySearch(final int n, final int n2, final String s, final byte[] array, final byte[] array2, final short[] array3) {
        if (n > n2) {
            return -1;
        }
        final int n3 = n + n2 >> 1;
        // A positive difference means the query is longer and the search moves to the upper half.
        // Bytes are compared, as signed values, only when the lengths are equal.
        final int n4 = array.length - ((array3[n3 + 1] & 0xFFFF) - (array3[n3] & 0xFFFF));
        int n5 = 0;
        int n6;
        if ((n6 = n4) == 0) {
            final int length = array.length;
            while (true) {
                n6 = n4;
                if (n5 >= length) {
                    break;
                }
                if ((n6 = array[n5] - array2[(array3[n3] & 0xFFFF) + n5]) != 0) {
                    break;
                }
                ++n5;
            }
        }
        if (n6 == 0) {
            return n3;
        }
        int n7;
        int n8;
        if (n6 < 0) {
            n7 = n;
            n8 = n3 - 1;
        }
        else {
            n7 = n3 + 1;
            n8 = n2;
        }
        return binarySearch(n7, n8, s, array, array2, array3);
    }
    
    // Ids are negative; those past the main table index the tag or page-name table.
    public static String getString(final int n, final int n2) {
        byte[] array;
        short[] array3;
        int n3;
        // With 100 main entries, id -5 is main entry 5 and id -105 is entry 5 of the secondary
        // table. n2 == 1 selects tags; any other value selects page names.
        if ((n3 = -n) < StringTable.stringCount) {
            array = StringTable.stringData;
            array3 = StringTable.stringOffsets;
        }
        else {
            if (n2 == 1) {
                array = TemplateNode.tagData;
                array3 = TemplateNode.tagOffsets;
            }
            else {
                array = TemplateNode.pageNameData;
                array3 = TemplateNode.pageNameOffsets;
            }
            n3 -= StringTable.stringCount;
        }
        final int n4 = array3[n3] & 0xFFFF;
        final int n5 = array3[n3 + 1] & 0xFFFF;
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array, n4, n5 - n4);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        String string = null;
        try {
            // A decoding failure is printed and null is returned.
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
     * Joins two bytes big-endian as unsigned values. 0x12 and 0x34 give 0x1234; 0xFF and 0x00 give
     * (short)0xFF00, which is -256.
     */
    public static short combineShort(final byte b, final byte b2) {
        short n;
        if (b < 0) {
            n = (short)(256 + b);
        }
        else {
            n = b;
        }
        short n2;
        if (b2 < 0) {
            n2 = (short)(256 + b2);
        }
        else {
            n2 = b2;
        }
        return (short)(n << 8 | n2);
    }
    
    /**
     * Joins four bytes big-endian. A first byte of 0x80 or above gives a negative int.
     */
    public static int combineInt(final byte b, final byte b2, final byte b3, final byte b4) {
        int n;
        if (b < 0) {
            n = 256 + b;
        }
        else {
            n = b;
        }
        int n2;
        if (b2 < 0) {
            n2 = 256 + b2;
        }
        else {
            n2 = b2;
        }
        int n3;
        if (b3 < 0) {
            n3 = 256 + b3;
        }
        else {
            n3 = b3;
        }
        int n4;
        if (b4 < 0) {
            n4 = 256 + b4;
        }
        else {
            n4 = b4;
        }
        return n << 24 | n2 << 16 | n3 << 8 | n4;
    }
    
    /**
     * Loads /data/<s>.pack. Any exception while reading, including an absent resource, yields
     * null.
     */
    public static TemplateNode loadPack(final String s) {
        try {
            return TemplateNode.readDocument(new DataInputStream(TemplateNode.midlet.getClass().getResourceAsStream("/data/" + s + ".pack")));
        }
        catch (Exception ex) {
            return null;
        }
    }
}
