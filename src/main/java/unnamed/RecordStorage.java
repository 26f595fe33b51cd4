/*
 * Keeps string key/value pairs in a record store named "STORE", which is opened and closed around
 * each call. saveEntry overwrites the record whose key matches or appends a new one, and
 * loadEntries reads every record back into a Hashtable. Errors are printed and swallowed, so
 * callers get no signal of failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

// Each record holds a key and a value, both written with writeUTF
public final class RecordStorage {
    private static RecordStore openStore() {
        try {
            // The true argument creates the store on first use; a null result is passed on, and
            // later calls on it fail inside their own try blocks.
            return RecordStore.openRecordStore("STORE", true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Compares length bytes of expected with data starting at offset; an index past either array
     * throws and is caught as a mismatch.
     */
    private static boolean matchBytes(byte[] expected, byte[] data, int offset, int length) {
        try {
            int index = 0;

            int pos;
            for (pos = offset; index < length; ++pos) {
                if (expected[index] != data[pos])
                    return false;

                ++index;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * writeUTF starts with a big-endian two-byte length, so this reads the stored key's byte
     * count; null or one-byte records give 0.
     */
    private static int readKeyLength(byte[] record) {
        return record != null && record.length > 1 ? ((record[0] & 0xFF) << 8) + (record[1] & 0xFF) : 0;
    }

    /**
     * Returns the id of the first record, from 1 up, whose key matches, or 0 when none does or on
     * error. Example: key "ab" has UTF-8 bytes 61 62 and its record starts 00 02 61 62, so the
     * length 2 matches and the bytes from offset 2 compare equal.
     */
    private static int findRecordIndex(RecordStore store, String key) {
        try {
            byte[] keyBytes;
            int keyLength = (keyBytes = key.getBytes("UTF-8")).length;
            for (int id = 1; id <= store.getNumRecords(); ++id) {
                byte[] record;
                if (keyLength == readKeyLength((record = store.getRecord(id)))
                        && matchBytes(keyBytes, record, 2, keyLength))
                    return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static byte[] encodeEntry(String key, String value) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(key);
            dos.writeUTF(value);
            dos.close();
            baos.close();

            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void saveEntry(String key, String value) {
        RecordStore store = openStore();

        try {
            byte[] data = encodeEntry(key, value);
            int id;
            // Updating in place keeps one record per key as long as every write goes through here.
            if ((id = findRecordIndex(store, key)) == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeStore(store);
    }

    public static void loadEntries(Hashtable entries) {
        RecordStore store = openStore();

        try {
            int count = store.getNumRecords();

            // Reading stops at the first failing record; pairs already read stay in entries, and a
            // repeated key keeps the later value.
            for (int id = 1; id <= count; ++id) {
                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(id));
                DataInputStream dis = new DataInputStream(bais);
                String key = dis.readUTF();
                String value = dis.readUTF();
                dis.close();
                bais.close();
                entries.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeStore(store);
    }
}
