/*
 * Reads compact binary page trees, whose names, texts and attributes are short indexes into a
 * per-tree string list or into shared tables, expands them against named templates, and turns the
 * result into screens and actions. navigate is the hub: it first lets handleCommand run built-in
 * commands, then applies a matching template, builds a screen through createScreen, or treats the
 * node as a control node such as file, template, ifsms, sms or wap and recurses on a chosen child.
 * Templates come from loadTemplates, and offline pages come from the index that initApp loads
 * through loadOfflineIndex. The static fields are shared state: params holds the key-value data
 * that substitution, commands and the phone and template lists read and write, while navigator,
 * canvas and midlet are used without null checks. Images are looked up in a cache, an image pack,
 * a packed palette file and plain resource files, in that order.
 */
package unnamed;

import client.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Each instance is one node of a page or template tree; the static members hold the loading,
 * expansion, navigation and screen-building code that works on those trees.
 */
public final class TemplateNode {
    /**
     * Passed to StringTable.getString when a zero or negative index is resolved; templates and the
     * nodes built here use 1, and offline pages read by loadOfflinePage use 2.
     */
    public int kind;
    /**
     * Set by readNode for each child, and substituteVars walks this chain to find a variable in an
     * ancestor's attributes; nodes created in expandNode's default case get no parent.
     */
    public TemplateNode parent;
    /**
     * Copied from the data node onto an expanded tree by expandTemplate, and down to every
     * descendant by propagateContext.
     */
    public String templateName;
    /**
     * Encoded as resolveString expects: a positive value selects strings[value - 1], and zero or a
     * negative value is looked up in StringTable.
     */
    public short nameIndex;
    public short textIndex;
    /**
     * Null on nodes from the create*Node helpers; getChildCount and the foreach and child cases of
     * expandNode read it without a null check.
     */
    public TemplateNode[] children;
    /**
     * Parallel to attrValueIndexes: entry i of each forms one key-value pair, and both use
     * resolveString's encoding.
     */
    public short[] attrKeyIndexes;
    public short[] attrValueIndexes;
    /**
     * Local string list shared by a whole tree: readNode hands the same array to every node, and
     * expandTemplate with propagateContext installs one merged array on every node of an expanded
     * tree.
     */
    public String[] strings;
    /**
     * Searched together with pageNameOffsets by findOfflinePage to turn a page name into the key
     * stored in offlineIndex.
     */
    public static byte[] pageNameData;
    /**
     * Parallel lists, in which entry i of contactNames pairs with entry i of contactNumbers, shown
     * by buildSmsScreen as contacts.
     */
    public static Vector contactNames;
    public static Vector contactNumbers;
    /**
     * midlet, canvas and navigator are dereferenced throughout without checks, so they must be
     * assigned before initApp or navigate runs.
     */
    public static Main midlet;
    public static GameCanvas canvas;
    public static GameLoop navigator;
    public static int screenWidth;
    public static int screenHeight;
    public static int headerMargin;
    /**
     * -1 means initApp uses the canvas height; any other value replaces it.
     */
    public static int forcedHeight = -1;
    /**
     * Filled by translate on its first call. Once the table exists it is not loaded again, even if
     * reading the resource failed part way.
     */
    public static Hashtable translations;
    /**
     * Shared key-value store. It holds page variables reached through resolveParam and
     * substituteVars with a leading *, values loaded from and saved through RecordStorage, the
     * phone history keys h<n>, hn and hi, the template list keys t<n>, tn and te, and the arrow
     * flags l and r.
     */
    public static Hashtable params = new Hashtable();
    public static boolean busy = false;
    public static boolean cacheEnabled = false;
    public static int lastCode = -1;
    public static ImageBank imagePack = null;
    /**
     * Becomes false after one failed attempt to open the pack, so loadImages stops retrying it on
     * every call.
     */
    public static boolean imagePackOk = true;
    /**
     * Counts navigations started by navigateInThread with waiting set that have not finished yet.
     */
    public static int busyCount = 0;
    public static short[] pageNameOffsets;
    /**
     * Sequence of 8-byte entries read by loadOfflineIndex: a short key compared by
     * searchOfflinePage, a short category that picks the offline.set resource, and an int data
     * offset. searchOfflinePage uses a binary search, so the keys must be in ascending order.
     */
    public static byte[] offlineIndex;
    /**
     * Substituted for %login% by substituteVars.
     */
    public static String loginName = null;
    /**
     * templateIndex holds 4-byte entries, each a short name index and a short offset into
     * templateData; a template's bytes run up to the next entry's offset.
     */
    public static byte[] templateData;
    public static byte[] templateIndex;
    /**
     * Second name table, consulted by encodeName and addIfNeeded after the StringTable table. Its
     * hits are shifted down by StringTable.stringCount so that both tables share one negative
     * index range.
     */
    public static byte[] tagData;
    public static short[] tagOffsets;
    /**
     * Only nodes still at -1 are treated as pages by handleCommand and navigate; nodes with any
     * other value are passed over by both.
     */
    public int pageIndex = -1;
    /**
     * Wait screen built once from the wait template in initApp, and shown by handleCommand while
     * template pages are being built.
     */
    public static Screen pendingScreen = null;
    /**
     * Maps an image name as the caller gave it, including any .png suffix, to the loaded Image.
     */
    public static Hashtable imageCache = new Hashtable();
    /**
     * Text of the exception from the last failed sendSms, or null after a successful send.
     */
    public static String smsError;
    /**
     * Read by buildSmsScreen to choose and extend the error message shown when contacts fail to
     * load.
     */
    public static String lastError;
    /**
     * Lookup tables for transliterate: the character at index k of cyrillicChars is replaced by
     * the string at index k of latinNames, so the two arrays must keep the same length and order.
     */
    public static char[] cyrillicChars = {1072, 1073, 1074, 1075, 1040, 1041, 1042, 1043, 1076, 1077, 1105, 1078, 1079, 1044, 1045, 1025, 1046, 1047, 1080, 1081, 1082, 1083, 1048, 1049, 1050, 1051, 1084, 1085, 1086, 1087, 1052, 1053, 1054, 1055, 1088, 1089, 1090, 1091, 1056, 1057, 1058, 1059, 1092, 1093, 1094, 1095, 1060, 1061, 1062, 1063, 1096, 1097, 1098, 1099, 1064, 1065, 1066, 1067, 1100, 1101, 1102, 1103, 1068, 1069, 1070, 1071};
    public static String[] latinNames = {"a", "b", "v", "g", "A", "B", "V", "G", "d", "e", "je", "dz", "z", "D", "E", "JE", "DZ", "Z", "i", "j", "k", "l", "I", "J", "K", "L", "m", "n", "o", "p", "M", "N", "O", "P", "r", "s", "t", "u", "R", "S", "T", "U", "f", "h", "t'", "ch", "F", "H", "T'", "CH", "sh", "sh'", "''", "j'", "SH", "SH'", "''", "J'", "'", "'a", "ju", "ja", "'", "'A", "JU", "JA"};

    /**
     * Creates an empty node of kind 1 with no children or attributes; the index fields stay 0 and
     * strings stays null.
     */
    public TemplateNode() {
        this.children = null;
        this.attrKeyIndexes = null;
        this.attrValueIndexes = null;
        this.kind = 1;
    }

    /**
     * Reads a signed short count followed by that many modified-UTF-8 strings, in the form
     * DataOutputStream.writeUTF produces; a count of 0 gives an empty table.
     */
    private static String[] readStringTable(DataInputStream in) throws Exception {
        short count = in.readShort();
        String[] table = new String[count];
        for (int i = 0; i < count; i++) {
            table[i] = readString(in);
        }
        return table;
    }

    public static TemplateNode readDocument(DataInputStream in) throws Exception {
        return readTree(in, 1);
    }

    /**
     * Expects the string table first and the root node straight after it; every node in the tree
     * receives the same table array.
     */
    public static TemplateNode readTree(DataInputStream in, int kind) throws Exception {
        String[] table = readStringTable(in);
        TemplateNode root = readNode(in, table, kind);
        return root;
    }

    /**
     * Reads one node depth-first: a short name index, a byte attribute count, that many pairs of
     * short key and value indexes, a short text index, a byte child count, and then each child's
     * whole subtree before the next sibling. The counts are signed bytes, so values above 127 read
     * as negative. Example: a root with no attributes and two plain leaf children takes 6 bytes
     * for itself, followed by 6 bytes for each leaf.
     */
    public static TemplateNode readNode(DataInputStream in, String[] stringTable, int kind) throws Exception {
        TemplateNode node = new TemplateNode(kind);
        node.strings = stringTable;
        node.nameIndex = in.readShort();
        byte attrCount = in.readByte();
        node.attrKeyIndexes = new short[attrCount];
        node.attrValueIndexes = new short[attrCount];
        for (int i = 0; i < attrCount; i++) {
            node.attrKeyIndexes[i] = in.readShort();
            node.attrValueIndexes[i] = in.readShort();
        }
        node.textIndex = in.readShort();
        byte childCount = in.readByte();
        node.children = new TemplateNode[childCount];
        for (int i2 = 0; i2 < childCount; i2++) {
            node.children[i2] = readNode(in, stringTable, kind);
            // Each child points back to this node so that substituteVars can search its ancestors.
            node.children[i2].parent = node;
        }
        return node;
    }

    public static String readString(DataInputStream in) throws Exception {
        return readUtf(in);
    }

    private static String readUtf(DataInputStream in) throws Exception {
        return in.readUTF();
    }

    /**
     * Writes in the same modified-UTF-8 form that readString reads.
     */
    public static void writeString(DataOutputStream out, String s) throws Exception {
        writeUtf(out, s);
    }

    private static void writeUtf(DataOutputStream out, String s) throws Exception {
        out.writeUTF(s);
    }

    /**
     * kind selects the StringTable index space in which zero and negative indexes are resolved.
     */
    public TemplateNode(int kind) {
        this.children = null;
        this.attrKeyIndexes = null;
        this.attrValueIndexes = null;
        this.kind = kind;
    }

    public final String getName() {
        return resolveString(this.nameIndex);
    }

    /**
     * Throws when children is null, as it is on nodes from the create*Node helpers.
     */
    public final int getChildCount() {
        return this.children.length;
    }

    /**
     * Returns null past the last child, so navigate and expandNode pass a missing branch on as
     * null instead of failing here.
     */
    public final TemplateNode getChild(int i) {
        if (i >= this.children.length) {
            return null;
        }
        return this.children[i];
    }

    /**
     * A node that was never given text keeps index 0, which is resolved through StringTable.
     */
    public final String getText() {
        return resolveString(this.textIndex);
    }

    /**
     * Linear search that resolves each key index to text and compares it; the first match wins,
     * and null means the key is absent. attrKeyIndexes must be non-null, which does not hold for
     * nodes from createTextNode.
     */
    public final String getAttr(String str) {
        for (int i = 0; i < this.attrKeyIndexes.length; i++) {
            if (resolveString(this.attrKeyIndexes[i]).equals(str)) {
                return resolveString(this.attrValueIndexes[i]);
            }
        }
        return null;
    }

    /**
     * Encodes a name the way nodes store their indexes. A hit at index 5 of the StringTable table
     * gives -5. A miss there but a hit at index 3 of the tag table gives -3 - stringCount, which
     * is -103 when stringCount is 100. A miss in both tables gives Integer.MIN_VALUE, which no
     * stored short can equal.
     */
    public static int encodeName(String str) {
        int encoded;
        int idx = StringTable.findString(str, StringTable.stringData, StringTable.stringOffsets);
        if (idx != -1) {
            encoded = -idx;
        } else {
            int idx2 = StringTable.findString(str, tagData, tagOffsets);
            if (idx2 != -1) {
                encoded = (-idx2) - StringTable.stringCount;
            } else {
                encoded = Integer.MIN_VALUE;
            }
        }
        return encoded;
    }

    /**
     * Compares the stored key indexes with a key that is already encoded, for example by
     * encodeName, so a string is resolved only after a match is found.
     */
    public final String getAttrByKey(int keyIdx) {
        int len = this.attrKeyIndexes.length;
        for (int i = 0; i < len; i++) {
            if (this.attrKeyIndexes[i] == keyIdx) {
                return resolveString(this.attrValueIndexes[i]);
            }
        }
        return null;
    }

    /**
     * Needed after expandTemplate because nodes built there start with no strings array; every
     * child reached by this walk has its own table and templateName overwritten.
     */
    public final void propagateContext() {
        if (this.children == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            this.children[i].strings = this.strings;
            this.children[i].templateName = this.templateName;
            this.children[i].propagateContext();
        }
    }

    /** Positive indexes point into the node's own strings, others into the shared string table. */
    public final String resolveString(int i) {
        if (i > 0) {
            if (this.strings == null) {
                return null;
            }
            return this.strings[i - 1];
        }
        // Zero and negative indexes are passed on unchanged, together with this node's kind.
        return StringTable.getString(i, this.kind);
    }

    /**
     * Loads the /translate resource on the first call as a sequence of writeUTF strings of the
     * form key, colon, one separator character, value: "msg1: Sent" stores "Sent" under "msg1".
     * Strings without a colon are skipped. readUTF never returns null, so reading ends with the
     * exception at end of stream, which the empty catch absorbs while keeping the entries read so
     * far. A key with no entry is returned as it is.
     */
    public static String translate(String key) {
        if (translations == null) {
            translations = new Hashtable();
            try {
                DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream("/translate"));
                while (true) {
                    String s = in.readUTF();
                    if (s == null) {
                        break;
                    }
                    int idx = s.indexOf(58);
                    if (idx > -1) {
                        String k = s.substring(0, idx);
                        translations.put(k, s.substring(idx + 2, s.length()));
                    }
                }
                in.close();
            } catch (Exception e) {
            }
        }
        String s2 = (String) translations.get(key);
        if (s2 == null) {
            s2 = key;
        }
        return s2;
    }

    public static boolean isDigit(char c) {
        if (c < '0' || c > '9') {
            return false;
        }
        return true;
    }

    /**
     * Matches exactly the pattern NN-NN-NNNN NN:NN in the first 16 characters, and ignores
     * anything after them. A null or shorter string does not match.
     */
    public static boolean isDateTimeFormat(String s) {
        if (s != null && s.length() >= 16 && isDigit(s.charAt(0)) && isDigit(s.charAt(1)) && s.charAt(2) == '-' && isDigit(s.charAt(3)) && isDigit(s.charAt(4)) && s.charAt(5) == '-' && isDigit(s.charAt(6)) && isDigit(s.charAt(7)) && isDigit(s.charAt(8)) && isDigit(s.charAt(9)) && s.charAt(10) == ' ' && isDigit(s.charAt(11)) && isDigit(s.charAt(12)) && s.charAt(13) == ':' && isDigit(s.charAt(14)) && isDigit(s.charAt(15))) {
            return true;
        }
        return false;
    }

    /**
     * Wraps loadImages for a single name; the result is null when every source fails.
     */
    public static Image loadImage(String name, boolean cache) {
        Image[] imgs = new Image[1];
        loadImages(new String[]{name}, imgs, cache);
        return imgs[0];
    }

    /**
     * Fills imgs[i] for names[i] from four sources in turn: the cache, the image pack, the packed
     * resource /data/1.bin and a plain resource file. Names found in the cache are set to null in
     * the caller's names array so that later stages skip them, and imgs must be at least as long
     * as names.
     */
    public static void loadImages(String[] names, Image[] imgs, boolean cache) {
        try {
            // The pack is opened only while imagePack is null and imagePackOk is set; a failure
            // clears the flag so later calls skip the pack.
            if (imagePack == null && imagePackOk) {
                imagePack = new ImageBank("/data/images.pack");
            }
        } catch (Exception e) {
            imagePackOk = false;
            imagePack = null;
        }
        // imageCache starts non-null, so the branch that creates it runs only when the field has
        // been set to null.
        if (imageCache != null) {
            boolean all_cached = true;
            int i = 0;
            while (true) {
                if (i >= names.length) {
                    break;
                } else if (names[i] != null) {
                    imgs[i] = (Image) imageCache.get(names[i]);
                    if (imgs[i] != null) {
                        names[i] = null;
                    } else {
                        all_cached = false;
                    }
                    i++;
                } else {
                    i++;
                }
            }
            // When every requested name was cached, no other source is tried.
            if (all_cached) {
                return;
            }
        } else if (cache) {
            imageCache = new Hashtable();
        }
        if (imagePack != null) {
            for (int i2 = 0; i2 < names.length; i2++) {
                if (names[i2] != null) {
                    String end = names[i2];
                    // The pack is keyed without the .png suffix, while the cache keeps the name
                    // exactly as given.
                    if (end.endsWith(".png")) {
                        end = names[i2].substring(0, names[i2].length() - 4);
                    }
                    System.out.println(new StringBuffer().append("load pic:").append(end).toString());
                    // A name of %pic% stops the whole call, leaving this slot and all later slots
                    // as they are.
                    if (end.equals("%pic%")) {
                        return;
                    }
                    imgs[i2] = imagePack.createImage(end);
                    if (cache && names[i2] != null && imgs[i2] != null) {
                        System.out.println(new StringBuffer().append("add pic:").append(names[i2]).toString());
                        imageCache.put(names[i2], imgs[i2]);
                    }
                }
            }
        }
        // Only the first slot decides whether the packed file is tried: once it holds an image
        // from the cache or the pack, the remaining slots get no further attempts.
        if (imgs[0] != null) {
            return;
        }
        try {
            // Layout of /data/1.bin: a short record count and that many names; a short palette
            // length and the palette bytes shared by all records; a short width, a short height
            // and an int for each record; and finally one length-prefixed pixel block per record,
            // in record order.
            DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream("/data/1.bin"));
            short cnt = in.readShort();
            int[] nameIndices = new int[cnt];
            int lastIdx = -1;
            // Each record is mapped to the first position in names that holds the same text.
            // lastIdx keeps the highest matching record so that the block loop can stop there.
            for (int i3 = 0; i3 < cnt; i3++) {
                String nm = in.readUTF();
                nameIndices[i3] = -1;
                int j = 0;
                while (true) {
                    if (j < names.length) {
                        if (!nm.equals(names[j])) {
                            j++;
                        } else {
                            lastIdx = i3;
                            nameIndices[i3] = j;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // With no matching record, the rest of the file is not read.
            if (lastIdx != -1) {
                short paletteLen = in.readShort();
                byte[] paletteData = new byte[paletteLen];
                in.readFully(paletteData);
                short[] widths = new short[cnt];
                short[] heights = new short[cnt];
                int[] offsets = new int[cnt];
                for (int i4 = 0; i4 < cnt; i4++) {
                    widths[i4] = in.readShort();
                    heights[i4] = in.readShort();
                    offsets[i4] = in.readInt();
                }
                int i5 = 0;
                // Blocks are read in order up to lastIdx; blocks of records nobody asked for are
                // skipped by their length without being decoded.
                while (i5 <= lastIdx) {
                    short pixelLen = in.readShort();
                    if (nameIndices[i5] == -1) {
                        skipBytes(in, pixelLen);
                    } else {
                        byte[] pixelData = new byte[pixelLen];
                        in.readFully(pixelData);
                        // rebuild a complete PNG file around the packed image data
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        // The header fields are written in a fixed order around this record's
                        // width and height and its int from the table, followed by the shared
                        // palette, this record's pixel block and the closing fields, so
                        // Image.createImage can decode the buffer as a whole file.
                        dos.writeInt(-1991225785);
                        dos.writeInt(218765834);
                        dos.writeInt(13);
                        dos.writeInt(1229472850);
                        dos.writeInt(widths[i5]);
                        dos.writeInt(heights[i5]);
                        dos.writeInt(134414336);
                        dos.writeByte(0);
                        dos.writeInt(offsets[i5]);
                        dos.write(paletteData);
                        dos.write(pixelData);
                        dos.writeInt(0);
                        dos.writeInt(1229278788);
                        dos.writeInt(-1371381630);
                        dos.close();
                        byte[] imgData = baos.toByteArray();
                        imgs[nameIndices[i5]] = Image.createImage(imgData, 0, imgData.length);
                    }
                    i5++;
                }
            }
            in.close();
            // When the same name appears twice in names, the later slot gets the earlier slot's
            // image, because the matching above filled only the first position.
            for (int i6 = 0; i6 < names.length - 1; i6++) {
                for (int j2 = i6 + 1; j2 < names.length; j2++) {
                    if (names[i6] != null && names[i6].equals(names[j2])) {
                        imgs[j2] = imgs[i6];
                    }
                }
            }
            // Anything still missing is loaded as a plain resource under /data/: a name longer
            // than four characters that ends in .gif is used as it is, and any other name gets
            // .png appended, so imgFon becomes /data/imgFon.png. createImage throws when the
            // resource does not exist, which ends the loop in the catch below and leaves later
            // slots empty.
            for (int i7 = 0; i7 < names.length; i7++) {
                String filename = null;
                if (names[i7] != null && imgs[i7] == null) {
                    if (names[i7].length() <= 4 || !".gif".equals(names[i7].substring(names[i7].length() - 4))) {
                        filename = new StringBuffer().append("/data/").append(names[i7]).append(".png").toString();
                    } else {
                        filename = new StringBuffer().append("/data/").append(names[i7]).toString();
                    }
                    imgs[i7] = Image.createImage(filename);
                }
                if (cache && names[i7] != null && imgs[i7] != null) {
                    imageCache.put(names[i7], imgs[i7]);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Consumes exactly skipCount bytes by reading into a 100-byte scratch buffer, at most 100
     * bytes per call, and subtracting what each read reports. Example: 250 bytes take reads of up
     * to 100, 100 and 50.
     */
    public static void skipBytes(InputStream in, int skipCount) throws Exception {
        int count = skipCount;
        byte[] fillBuf = new byte[100];
        while (count != 0) {
            count -= in.read(fillBuf, 0, Math.min(count, 100));
        }
    }

    /**
     * Returns defaultVal for null or non-numeric text, because any exception from Integer.valueOf
     * is caught.
     */
    public static int parseIntOr(String str, int defaultVal) {
        try {
            return Integer.valueOf(str);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Dispatches a navigation target. A target that handleCommand consumes stops here; a page node
     * is expanded by its template, shown as a screen, or interpreted by name as a control node; a
     * plain string handles back and exit. param, when it is not -1, becomes the limit of a newly
     * built screen whose limit is still 255, and error pages always pass -1 instead.
     */
    public static void navigate(Object nav, int param) {
        if (nav == null) {
            return;
        }
        if (handleCommand(nav)) {
            return;
        }
        if ((nav instanceof TemplateNode) && ((TemplateNode) nav).pageIndex == -1) {
            TemplateNode page2 = (TemplateNode) nav;
            if ("error".equals(page2.getName())) {
                param = -1;
            }
            // applyTemplate returns the same object when no template matches. A different object
            // means the page was expanded, and that result goes through navigate again, where it
            // may be expanded once more or handled as a command.
            TemplateNode modifiedPage = applyTemplate(page2);
            if (page2 != modifiedPage) {
                navigate(modifiedPage, param);
                return;
            }
            TemplateNode page3 = unwrapNode(page2);
            // A null result means the node's name is not a screen kind, so the name is interpreted
            // as a control node below.
            Screen screen = createScreen(page3);
            if (screen != null) {
                if (param != -1 && screen.limit == 255) {
                    screen.limit = param;
                }
                navigator.setScreen(screen);
                System.gc();
                return;
            }
            String nodeName = page3.getName();
            // file loads the page pack named by the name attribute and navigates into the result.
            if (nodeName.equals("file")) {
                navigate(StringTable.loadPack(page3.getAttr("name")), param);
            } else if (nodeName.equals("template")) {
                String templateName = page3.getAttr("name");
                navigate(findTemplate(templateName), param);
            } else if (nodeName.equals("ifsms")) {
                if (isSmsSupported()) {
                    navigate(page3.getChild(0), param);
                } else {
                    navigate(page3.getChild(1), param);
                }
            } else if (nodeName.equals("ifdatetime")) {
                // ifdatetime tests the node's text attribute with isDateTimeFormat.
                if (isDateTimeFormat(page3.getAttr("text"))) {
                    navigate(page3.getChild(0), param);
                } else {
                    navigate(page3.getChild(1), param);
                }
            } else if (nodeName.equals("sms")) {
                // modalDepth stays raised while the message is sent and the follow-up page is
                // handled, and is lowered again on both paths.
                RootScreen.modalDepth++;
                // num and text may name params entries by starting with *.
                String to = resolveParam(page3.getAttr("num"));
                String msg = resolveParam(page3.getAttr("text"));
                if (sendSms(to, msg)) {
                    navigate(page3.getChild(0), param);
                } else {
                    if (smsError != null) {
                        System.out.println(new StringBuffer().append("SMS ERR:").append(smsError).toString());
                    }
                    navigate(page3.getChild(1), param);
                }
                RootScreen.modalDepth--;
            } else if (nodeName.equals("wap")) {
                // The result of platformRequest is used directly as a child index: 1 when the
                // platform reports that the MIDlet must exit before the request is served, 0 when
                // it need not, and 2 when there is no wap attribute or the request throws.
                navigate(page3.getChild(platformRequest(midlet, page3.getAttr("wap"))), param);
            } else if (nodeName.equals("back") && navigator.current.skip) {
                navigator.advance();
                navigator.advance();
            } else {
                // Any other name is retried as a string, so a back or exit page without a screen
                // still acts as the command.
                navigate(nodeName, -1);
            }
        } else if (nav instanceof String) {
            String code = (String) nav;
            // Strings other than back and exit that handleCommand did not consume do nothing.
            if (code.equals("back")) {
                navigator.advance();
            } else if (code.equals("exit")) {
                midlet.pauseSafely(false);
                midlet.exitIfAllowed();
            }
        }
    }

    /**
     * A leading * turns the rest into a params key, giving null when the key is absent; any other
     * value, null included, is returned unchanged.
     */
    public static String resolveParam(String s) {
        if (s != null && s.startsWith("*")) {
            return (String) params.get(s.substring(1));
        }
        return s;
    }

    /**
     * Runs navigate on a new thread without counting it in busyCount.
     */
    public static void navigateLater(Object nav, int param) {
        navigateInThread(nav, param, false);
    }

    /**
     * Starts one thread per call. With waiting set, busyCount is raised before navigate and
     * lowered after it, so a nonzero count means such a navigation is still running.
     */
    public static void navigateInThread(final Object nav, final int param, final boolean waiting) {
        new Thread() {
            public final void run() {
                if (waiting) {
                    TemplateNode.busyCount++;
                }
                TemplateNode.navigate(nav, param);
                if (waiting) {
                    TemplateNode.busyCount--;
                }
            }
        }.start();
    }

    /**
     * Always true, so the ifsms branches and sms2 always go on to try sending.
     */
    public static boolean isSmsSupported() {
        return true;
    }

    public static boolean sendSms(String number, String text) {
        MessageConnection conn = null;
        smsError = null;
        boolean success = false;
        try {
            try {
                conn = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(number).toString());
                TextMessage msg = (TextMessage) conn.newMessage("text");
                msg.setPayloadText(text);
                conn.send(msg);
                success = true;
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e2) {
                smsError = new String(e2.toString());
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception e3) {
                    }
                }
            }
            return success;
        } catch (Throwable th) {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e4) {
                }
            }
            throw th;
        }
    }

    public static boolean isWapSupported() {
        return true;
    }

    /**
     * Turns the outcome into 0, 1 or 2 so that navigate can use it as a child index.
     */
    public static int platformRequest(MIDlet midlet2, String url) {
        if (url == null) {
            return 2;
        }
        try {
            if (midlet2.platformRequest(url)) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Expects a string table of kind 2, followed by a short entry count and that many 8-byte
     * entries; errors are printed and not rethrown.
     */
    public static void loadOfflineIndex(InputStream in) {
        try {
            DataInputStream din = new DataInputStream(in);
            StringTable.readTable(din, 2);
            short cnt = din.readShort();
            offlineIndex = new byte[cnt * 8];
            din.readFully(offlineIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the name up in the page-name table, falling back to the entry named notf, and returns
     * null when neither exists. The hit is turned into the same negative key form as encodeName's
     * tag-table branch before the index is searched: hit 4 with stringCount 100 gives -104.
     */
    public static TemplateNode findOfflinePage(String name, Object midlet2) {
        int target = StringTable.findString(name, pageNameData, pageNameOffsets);
        if (target == -1 && (target = StringTable.findString("notf", pageNameData, pageNameOffsets)) == -1) {
            return null;
        }
        return searchOfflinePage((-target) - StringTable.stringCount, midlet2, 0, (offlineIndex.length / 8) - 1);
    }

    /** Binary search over the 8-byte entries of the offline index. */
    public static TemplateNode searchOfflinePage(int offset, Object midlet2, int low, int high) {
        // Example with ten entries: low 0 and high 9 give mid 4. If entry 4's key is smaller than
        // the target, the search continues in 5 to 9; if it is larger, in 0 to 3.
        int mid = (low + high) >> 1;
        short entry = StringTable.combineShort(offlineIndex[mid * 8], offlineIndex[(mid * 8) + 1]);
        if (entry == offset) {
            return loadOfflinePage(mid * 8, midlet2);
        }
        if (low >= high) {
            return null;
        }
        if (entry < offset) {
            return searchOfflinePage(offset, midlet2, mid + 1, high);
        }
        return searchOfflinePage(offset, midlet2, low, mid - 1);
    }

    /**
     * indexOffset is the byte offset of the matching entry. The data slice starts at this entry's
     * int when the previous entry has the same category, and at 0 otherwise, including for the
     * first entry; it ends at the int stored in the following entry. The bytes come from
     * /data/offline.set with the category number appended, so category 3 reads /data/offline.set3,
     * and are parsed as a kind 2 tree.
     */
    public static TemplateNode loadOfflinePage(int indexOffset, Object midlet2) {
        short prevCategory = indexOffset > 7 ? StringTable.combineShort(offlineIndex[indexOffset - 6], offlineIndex[indexOffset - 5]) : (short) -1;
        short category = StringTable.combineShort(offlineIndex[indexOffset + 2], offlineIndex[indexOffset + 3]);
        int dataOffset = prevCategory == category ? StringTable.combineInt(offlineIndex[indexOffset + 4], offlineIndex[indexOffset + 5], offlineIndex[indexOffset + 6], offlineIndex[indexOffset + 7]) : 0;
        int dataEnd = StringTable.combineInt(offlineIndex[indexOffset + 12], offlineIndex[indexOffset + 13], offlineIndex[indexOffset + 14], offlineIndex[indexOffset + 15]);
        try {
            DataInputStream din = new DataInputStream(midlet2.getClass().getResourceAsStream(new StringBuffer().append("/data/offline.set").append(Integer.toString(category)).toString()));
            skipBytes(din, dataOffset);
            byte[] buf = new byte[dataEnd - dataOffset];
            din.readFully(buf);
            din.close();
            ByteArrayInputStream bin = new ByteArrayInputStream(buf);
            DataInputStream din2 = new DataInputStream(bin);
            TemplateNode page = readTree(din2, 2);
            din2.close();
            bin.close();
            return page;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks for a template named after the node and expands it with the node as data. The node
     * itself comes back when no templates are loaded or none matches, and navigate relies on this
     * to detect a change by identity.
     */
    public static TemplateNode applyTemplate(TemplateNode node) {
        if (templateData == null) {
            return node;
        }
        String pageName = node.getName();
        TemplateNode template = findTemplate(pageName);
        if (template != null) {
            return expandTemplate(template, node);
        }
        return node;
    }

    /**
     * Node whose name is its only local string; attributes and children stay null and the text
     * index stays 0.
     */
    public static TemplateNode createTextNode(String text) {
        TemplateNode node = new TemplateNode(1);
        node.strings = new String[]{text};
        node.nameIndex = 1;
        return node;
    }

    /**
     * Node named tag with one attribute attr=value, all three held in its local strings at indexes
     * 1 to 3.
     */
    public static TemplateNode createTwoFieldNode(String tag, String attr, String value) {
        TemplateNode node = new TemplateNode(1);
        node.strings = new String[]{tag, attr, value};
        node.nameIndex = 1;
        node.attrKeyIndexes = new short[]{2};
        node.attrValueIndexes = new short[]{3};
        return node;
    }

    /**
     * Like createTwoFieldNode, with val2 added as the node's text at local index 4.
     */
    public static TemplateNode createFourFieldNode(String tag, String attr1, String val1, String val2) {
        TemplateNode node = new TemplateNode(1);
        node.strings = new String[]{tag, attr1, val1, val2};
        node.nameIndex = 1;
        node.attrKeyIndexes = new short[]{2};
        node.attrValueIndexes = new short[]{3};
        node.textIndex = 4;
        return node;
    }

    /**
     * Seeds strs with the template's own strings so that indexes copied from the template stay
     * valid, expands the tree, and keeps only the first node produced. The merged list then
     * becomes the strings array of every node in the result, and the data node's templateName is
     * carried over.
     */
    public static TemplateNode expandTemplate(TemplateNode template, TemplateNode data) {
        Vector strs = new Vector();
        for (int i = 0; i < template.strings.length; i++) {
            strs.addElement(template.strings[i]);
        }
        Vector nodes = expandNode(template, data, strs);
        Enumeration e = nodes.elements();
        TemplateNode result = e.hasMoreElements() ? (TemplateNode) e.nextElement() : null;
        String[] newStrings = new String[strs.size()];
        strs.copyInto(newStrings);
        result.strings = newStrings;
        result.templateName = data.templateName;
        result.propagateContext();
        return result;
    }

    /**
     * Returns an index in resolveString's encoding: hits in the shared tables as in encodeName,
     * otherwise a 1-based position in strs, appending the value when it is new. Example: with
     * three entries already in strs, a new value is stored at position 3 and 4 is returned, which
     * resolves to strings[3] once strs becomes the array. Equal values share one entry.
     */
    public static int addIfNeeded(String value, Vector strs) {
        int idx = StringTable.findString(value, StringTable.stringData, StringTable.stringOffsets);
        if (idx != -1) {
            return -idx;
        }
        int idx2 = StringTable.findString(value, tagData, tagOffsets);
        if (idx2 != -1) {
            return (-idx2) - StringTable.stringCount;
        }
        int idx3 = strs.indexOf(value);
        if (idx3 == -1) {
            idx3 = strs.size();
            strs.addElement(value);
        }
        return idx3 + 1;
    }

    /**
     * Rewrites a data subtree's indexes so that they point into strs instead of the subtree's own
     * table: each name, text and attribute is first resolved through the node's current strings
     * and then added again. The strings array itself stays in place until expandTemplate replaces
     * it, so every resolution here still sees the old table.
     */
    public static void collectStrings(TemplateNode node, Vector strs) {
        node.nameIndex = (short) addIfNeeded(node.getName(), strs);
        node.textIndex = (short) addIfNeeded(node.getText(), strs);
        for (int i = 0; i < node.attrKeyIndexes.length; i++) {
            node.attrKeyIndexes[i] = (short) addIfNeeded(node.resolveString(node.attrKeyIndexes[i]), strs);
            node.attrValueIndexes[i] = (short) addIfNeeded(node.resolveString(node.attrValueIndexes[i]), strs);
        }
        for (int i2 = 0; i2 < node.getChildCount(); i2++) {
            collectStrings(node.getChild(i2), strs);
        }
    }

    /**
     * Returns the list of nodes that a template node becomes for the given data node. The control
     * names condition, ifsms, ifwap, foreach, group, choose and child produce zero or more nodes,
     * and any other name produces exactly one copy.
     */
    public static Vector expandNode(TemplateNode template, TemplateNode data, Vector strs) {
        Vector result;
        int choice;
        TemplateNode child;
        if ("condition".equals(template.getName()) || "ifsms".equals(template.getName()) || "ifwap".equals(template.getName())) {
            System.out.println("Condition");
            int choice2 = 0;
            // choice2 of 0 selects the first template child, and 1 selects the second.
            if ("condition".equals(template.getName())) {
                String exists = template.getAttr("exists");
                if (exists != null) {
                    // exists gives 0 when the data node, or its first child when where is child,
                    // has the named attribute, and 1 when that attribute or that child is missing.
                    TemplateNode checkTarget = data;
                    if ("child".equals(template.getAttr("where"))) {
                        checkTarget = checkTarget.getChild(0);
                    }
                    choice2 = (checkTarget == null || checkTarget.getAttr(exists) == null) ? 1 : 0;
                } else {
                    String hasChildren = template.getAttr("hasChildren");
                    // hasChildren gives 0 when the data node has children, and hasChildren=false
                    // reverses the result.
                    if (hasChildren != null) {
                        choice2 = (data.children == null || data.children.length <= 0) ? 1 : 0;
                        if ("false".equals(hasChildren)) {
                            choice2 = 1 - choice2;
                        }
                    } else {
                        // Otherwise value and etalon are compared after substitution, and equal
                        // texts give 0. Both attributes must be present, because substituteVars
                        // needs non-null text.
                        String value = substituteVars(template.getAttr("value"), data);
                        String etalon = substituteVars(template.getAttr("etalon"), data);
                        System.out.println(new StringBuffer().append("Condition: value=").append(value).append(", etalon=").append(etalon).toString());
                        choice2 = value.equals(etalon) ? 0 : 1;
                    }
                }
                // type=ne reverses whichever test was made.
                if ("ne".equals(template.getAttr("type"))) {
                    choice2 = 1 - choice2;
                }
            } else if ("ifsms".equals(template.getName())) {
                choice2 = isSmsSupported() ? 0 : 1;
            } else if ("ifwap".equals(template.getName())) {
                choice2 = isWapSupported() ? 0 : 1;
            }
            // A choice with no matching child, such as 1 on a condition with only one child,
            // produces no node.
            if (choice2 < template.children.length && (child = template.children[choice2]) != null) {
                return expandNode(child, data, strs);
            }
            return new Vector();
        }
        // Goes through the data children in order and, for each one whose name equals the name
        // attribute (or for every child when the attribute is absent), expands every template
        // child with that data child as data. Example: two matching data children and three
        // template children give six nodes, ordered d0t0, d0t1, d0t2, d1t0, d1t1, d1t2.
        if ("foreach".equals(template.getName())) {
            Vector nodes = new Vector();
            String name = template.getAttr("name");
            TemplateNode source = data;
            TemplateNode[] insNodes = template.children;
            TemplateNode[] srcNodes = source.children;
            for (int i = 0; i < srcNodes.length; i++) {
                for (int j = 0; j < insNodes.length; j++) {
                    if (name == null || name.equals(srcNodes[i].getName())) {
                        Vector nn = expandNode(insNodes[j], srcNodes[i], strs);
                        Enumeration e = nn.elements();
                        while (e.hasMoreElements()) {
                            nodes.addElement(e.nextElement());
                        }
                    }
                }
            }
            return nodes;
        }
        // Expands each template child against the same data node and joins the results, so no node
        // for group itself remains.
        if ("group".equals(template.getName())) {
            Vector nodes2 = new Vector();
            TemplateNode[] insNodes2 = template.children;
            for (int i2 = 0; i2 < insNodes2.length; i2++) {
                Vector nn2 = expandNode(insNodes2[i2], data, strs);
                Enumeration e2 = nn2.elements();
                while (e2.hasMoreElements()) {
                    nodes2.addElement(e2.nextElement());
                }
            }
            return nodes2;
        }
        // num picks which data child becomes the data for the template's first child: rand picks a
        // random index below the child count, a number picks that index, and no attribute picks 0.
        // Example: nextInt giving -17 becomes 17, and with 3 children 17 % 3 gives 2.
        if ("choose".equals(template.getName())) {
            String str = template.getAttr("num");
            if (str != null) {
                if ("rand".equals(str)) {
                    Random rand = new Random();
                    rand.setSeed(System.currentTimeMillis());
                    int numVariants = data.children.length;
                    choice = rand.nextInt();
                    if (choice < 0) {
                        choice = -choice;
                    }
                    choice %= numVariants;
                } else {
                    choice = Integer.valueOf(str);
                }
            } else {
                choice = 0;
            }
            // An index past the last data child gives null as the data.
            return expandNode(template.getChild(0), data.getChild(choice), strs);
        } else if ("child".equals(template.getName())) {
            if (data.getChildCount() > 0) {
                TemplateNode child2 = data.getChild(0);
                collectStrings(child2, strs);
                result = new Vector();
                result.addElement(child2);
            } else {
                result = new Vector();
            }
            return result;
        } else {
            // The name, text and attribute keys keep the template's indexes and kind, which stay
            // valid because template strings occupy the first slots of strs.
            TemplateNode node = new TemplateNode(template.kind);
            node.nameIndex = template.nameIndex;
            if (template.attrKeyIndexes != null) {
                int cnt = template.attrKeyIndexes.length;
                node.attrKeyIndexes = new short[cnt];
                node.attrValueIndexes = new short[cnt];
                for (int i3 = 0; i3 < cnt; i3++) {
                    node.attrKeyIndexes[i3] = template.attrKeyIndexes[i3];
                    // Attribute values get variables substituted from data and are added to strs
                    // again, so a value that changed gets a new index while an unchanged one
                    // resolves to the same text.
                    if (data != null) {
                        String value2 = substituteVars(template.resolveString(template.attrValueIndexes[i3]), data);
                        node.attrValueIndexes[i3] = (short) addIfNeeded(value2, strs);
                    } else {
                        node.attrValueIndexes[i3] = template.attrValueIndexes[i3];
                    }
                }
            }
            node.textIndex = template.textIndex;
            // Children are expanded against the same data node and joined, so a control child can
            // contribute several nodes or none.
            if (template.children != null) {
                Vector nodes3 = new Vector();
                for (int i4 = 0; i4 < template.children.length; i4++) {
                    TemplateNode child3 = template.children[i4];
                    Vector nn3 = expandNode(child3, data, strs);
                    Enumeration e3 = nn3.elements();
                    while (e3.hasMoreElements()) {
                        nodes3.addElement(e3.nextElement());
                    }
                }
                node.children = new TemplateNode[nodes3.size()];
                nodes3.copyInto(node.children);
            }
            Vector vector = new Vector();
            vector.addElement(node);
            return vector;
        }
    }

    /** Replaces %name% references with attribute values, parameters or built-in values. */
    public static String substituteVars(String value, TemplateNode node) {
        // Returns value itself when it contains no percent sign; value must not be null.
        int idx = value.indexOf(37);
        if (idx == -1) {
            return value;
        }
        StringBuffer result = null;
        int appendPos = 0;
        // Each pass reads the text between the current percent sign and the next one as a variable
        // name.
        do {
            int endIdx = value.indexOf(37, idx + 1);
            if (endIdx == -1) {
                break;
            }
            String varName = value.substring(idx + 1, endIdx);
            String val = null;
            // Lookup order: a *name is taken from params; any other name is looked up as an
            // attribute on node, then on each ancestor through parent.
            if (varName.startsWith("*")) {
                val = (String) params.get(varName.substring(1));
            } else {
                TemplateNode curNode = node;
                while (true) {
                    if (curNode == null || (val = curNode.getAttr(varName)) != null) {
                        break;
                    }
                    curNode = curNode.parent;
                }
            }
            // Built-in names apply only when no attribute or parameter matched: size or
            // @childcount give node's child count, a backslash followed by n gives a line break,
            // login gives loginName, and @text gives node's text.
            if (val == null) {
                if ("size".equals(varName) || "@childcount".equals(varName)) {
                    val = Integer.toString(node.getChildCount());
                } else if ("\\n".equals(varName)) {
                    val = "\n";
                } else if ("login".equals(varName)) {
                    val = loginName;
                } else if ("@text".equals(varName)) {
                    val = node.getText();
                }
            }
            // An unresolved name leaves its percent signs and text in place, and nothing is copied
            // for it.
            if (val != null) {
                if (result == null) {
                    result = new StringBuffer(value.length());
                }
                if (idx > appendPos) {
                    result.append(value.substring(appendPos, idx));
                }
                result.append(val);
                appendPos = endIdx + 1;
            }
            // The closing percent sign becomes the opening candidate of the next pass. Example: in
            // 5%x%y% with only y defined, x fails and the sign after x opens the pair around y,
            // giving 5%x1.
            idx = endIdx;
        } while (idx < value.length());
        // Copies the text after the last replaced variable.
        if (result != null) {
            result.append(value.substring(appendPos));
            return result.toString();
        }
        return value;
    }

    /**
     * Reads a kind 1 string table, a short count of 4-byte index entries and a block of template
     * node data with a short length, so the data holds at most 32767 bytes; errors are printed and
     * not rethrown.
     */
    public static void loadTemplates(InputStream in) {
        try {
            DataInputStream din = new DataInputStream(in);
            StringTable.readTable(din, 1);
            short cnt = din.readShort();
            templateIndex = new byte[cnt * 4];
            din.readFully(templateIndex);
            short dataLen = din.readShort();
            templateData = new byte[dataLen];
            din.readFully(templateData);
            din.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the index in order, resolving each entry's name through StringTable with kind 1, and
     * parses only the matching template's byte range into a tree. The result is null when no entry
     * matches or parsing fails. Each call parses the bytes again, so every caller gets a tree of
     * its own. templateIndex must already be loaded.
     */
    public static TemplateNode findTemplate(String name) {
        for (int i = 0; i < templateIndex.length; i += 4) {
            short tmpIdx = StringTable.combineShort(templateIndex[i], templateIndex[i + 1]);
            String tmpName = StringTable.getString(tmpIdx, 1);
            if (name.equals(tmpName)) {
                TemplateNode template = null;
                int i2 = i + 2;
                short offset = StringTable.combineShort(templateIndex[i2], templateIndex[i2 + 1]);
                // the template ends where the next one begins, the last one at the end of the data
                int endOffset = i2 + 3 > templateIndex.length ? templateData.length : StringTable.combineShort(templateIndex[i2 + 4], templateIndex[i2 + 5]);
                // Example: entries with offsets 0 and 40 give the first template the bytes 0 to
                // 39.
                byte[] nodeData = new byte[endOffset - offset];
                for (int j = 0; j < nodeData.length; j++) {
                    nodeData[j] = templateData[offset + j];
                }
                try {
                    ByteArrayInputStream bin = new ByteArrayInputStream(nodeData);
                    DataInputStream din = new DataInputStream(bin);
                    template = readTemplate(din);
                    din.close();
                    bin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return template;
            }
        }
        return null;
    }

    /**
     * The template gets an empty local table and kind 1, so expandTemplate starts strs with no
     * template strings.
     */
    public static TemplateNode readTemplate(DataInputStream din) throws Exception {
        return readNode(din, new String[0], 1);
    }

    /**
     * Shows a splash screen first, then loads the fonts, the offline index, resources, style
     * defaults and stored params, builds the shared wait screen, and navigates to the main or
     * main2 template. Any exception ends the sequence silently.
     */
    public static void initApp() {
        try {
            headerMargin = 0;
            Style style = Style.derive().setSpacing(16, 16);
            Style boxStyle = Style.derive();
            Widget imgBack = new Widget(boxStyle, loadImage("imgFon", true));
            imgBack.setBounds(0, 0, 0, 0);
            screenWidth = canvas.getWidth();
            if (forcedHeight != -1) {
                screenHeight = forcedHeight;
            } else {
                screenHeight = canvas.getHeight();
            }
            Image splash = loadImage("imgSplash", false);
            Widget imgItem = new Widget(style, splash);
            imgItem.setBounds(0, 0, screenWidth, screenHeight);
            Widget content = new Widget(Style.derive());
            content.addChild(imgBack);
            content.addChild(imgItem);
            content.setBounds(0, 0, screenWidth, screenHeight);
            RootScreen screen = new RootScreen(content);
            // Priority 256 marks the splash screen, and buildStandardScreen checks for this value.
            screen.priority = 256;
            navigator.setScreen(screen);
            BitmapFont font = new BitmapFont();
            font.load("/data/fT.png", "/data/fT.bin");
            BitmapFont font2 = new BitmapFont();
            font2.load("/data/fN.png", "/data/fN.bin");
            BitmapFont font3 = new BitmapFont();
            font3.load("/data/fH.png", "/data/fH.bin");
            FontRegistry.setFont(font, true);
            FontRegistry.setFont(font2, false);
            loadOfflineIndex(midlet.getClass().getResourceAsStream("/data/offline.set"));
            Main.loadResources();
            Style.defaults.setValue(3, 16704256);
            Style.defaults.setValue(5, 16679680);
            // Stored entries are loaded first, so the five puts below replace any stored phone, l,
            // r, c and v.
            RecordStorage.loadEntries(params);
            params.put("phone", "----------");
            params.put("l", "1");
            params.put("r", "1");
            params.put("c", "0");
            params.put("v", "1");
            screenWidth = canvas.getWidth();
            if (forcedHeight != -1) {
                screenHeight = forcedHeight;
            } else {
                screenHeight = canvas.getHeight();
            }
            String strHeader = midlet.getAppProperty("X-Midlet-Header");
            String strAnim = midlet.getAppProperty("X-Midlet-Anim");
            if (strHeader != null) {
                // When X-Midlet-Header is set it must be an integer; any other value throws into
                // the silent catch and skips the rest of start-up.
                headerMargin = Integer.parseInt(strHeader);
            }
            // Built once here and reused by handleCommand for every template page.
            pendingScreen = createScreen(findTemplate("wait"));
            // An X-Midlet-Anim value starting with yes selects the main template; any other value,
            // or none, selects main2.
            if (strAnim != null && strAnim.startsWith("yes")) {
                navigate(findTemplate("main"), -1);
            } else {
                navigate(findTemplate("main2"), -1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records params phone in a ring of keys h0, h1 and so on, with hn as the number of keys to
     * scan and hi as the next slot, and saves all three through RecordStorage. A phone already
     * among the first hn keys is not added again.
     */
    public static void addPhoneHistory() {
        String phone = (String) params.get("phone");
        String sCnt = (String) params.get("hn");
        String sIdx = (String) params.get("hi");
        int cnt = 0;
        int idx = 0;
        if (sIdx != null) {
            idx = Integer.parseInt(sIdx);
        }
        if (sCnt == null) {
            params.put("hn", "0");
        } else {
            cnt = Integer.parseInt(sCnt);
        }
        int i = 0;
        while (true) {
            if (i >= cnt) {
                break;
            }
            String key = new StringBuffer().append("h").append(Integer.toString(i)).toString();
            String val = (String) params.get(key);
            if (val == null || !val.equals(phone)) {
                i++;
            } else {
                return;
            }
        }
        // hn grows through 1, 2 and 3 and then jumps to 15, after which hi wraps from 15 to 0.
        // Example: the fourth new number goes to h3 and sets hn to 15 and hi to 4; readers skip
        // the keys h4 to h14 while they are still absent.
        int cnt2 = cnt + 1;
        if (cnt2 > 3) {
            cnt2 = 15;
        }
        String key2 = new StringBuffer().append("h").append(Integer.toString(idx)).toString();
        int idx2 = idx + 1;
        if (cnt2 == 15 && idx2 >= cnt2) {
            idx2 = 0;
        }
        String sCnt2 = Integer.toString(cnt2);
        String sIdx2 = Integer.toString(idx2);
        params.put(key2, phone);
        params.put("hn", sCnt2);
        params.put("hi", sIdx2);
        RecordStorage.saveEntry(key2, phone);
        RecordStorage.saveEntry("hn", sCnt2);
        RecordStorage.saveEntry("hi", sIdx2);
    }

    /**
     * Replaces each character found in cyrillicChars with the string at the same index of
     * latinNames, scanning the table once per character, and copies other characters unchanged;
     * null gives null. Example: the character at index 0 becomes a, and the one at index 45
     * becomes the two letters ch, so the output can be longer than the input.
     */
    public static String transliterate(String src) {
        if (src == null) {
            return null;
        }
        StringBuffer res = new StringBuffer("");
        for (int i = 0; i < src.length(); i++) {
            char ch = src.charAt(i);
            int j = -1;
            for (int k = 0; k < cyrillicChars.length; k++) {
                if (cyrillicChars[k] == ch) {
                    j = k;
                    break;
                }
            }
            if (j == -1) {
                res.append(ch);
            } else {
                res.append(latinNames[j]);
            }
        }
        return res.toString();
    }

    /**
     * Runs built-in commands and returns true when navigation should stop there. A string starting
     * with a dot returns the result for a page named by the rest; any other string is acted on and
     * then gives false, so navigate still handles back and exit afterwards. Page nodes are matched
     * by name, and savetext, ger, eng and num fall through to false when there is no input screen
     * under the current one.
     */
    public static boolean handleCommand(Object nav) {
        if (nav instanceof String) {
            String com = (String) nav;
            if (com.startsWith(".")) {
                return handleCommand(createTextNode(com.substring(1, com.length())));
            }
            // Uses the flagged entry of the current list, which buildSmsScreen registers with this
            // command string: the title is the label at child 0 of child 1 of the screen below,
            // and the number is the third child of the flagged entry's first child. phone is set
            // before the startsend page is shown with param 3.
            if (com.equals("phone_contact")) {
                Screen sc = navigator.current;
                Screen pagerScreen = sc.next;
                if ((sc instanceof RootScreen) && (pagerScreen instanceof InputScreen)) {
                    Widget nameItem = ((RootScreen) pagerScreen).rootPart.getChild(1).getChild(0);
                    Widget focused = InputScreen.findFlaggedItem(((RootScreen) sc).rootPart);
                    Widget numberItem;
                    if ((focused instanceof Widget) && (numberItem = focused.getChild(0).getChild(2)) instanceof TextLabel
                            && (nameItem instanceof TextLabel)) {
                        TextLabel name = (TextLabel) nameItem;
                        TextLabel number = (TextLabel) numberItem;
                        TemplateNode node = createTwoFieldNode("startsend", "title", name.text);
                        params.put("phone", number.text);
                        navigate(node, 3);
                    }
                }
            }
            // Same as phone_contact, except that the number is the flagged entry's first child;
            // buildHistoryScreen registers its entries with this command string.
            if (com.equals("phone_init")) {
                Screen sc2 = navigator.current;
                Screen pagerScreen2 = sc2.next;
                if ((sc2 instanceof RootScreen) && (pagerScreen2 instanceof InputScreen)) {
                    Widget nameItem2 = ((RootScreen) pagerScreen2).rootPart.getChild(1).getChild(0);
                    Widget focused2 = InputScreen.findFlaggedItem(((RootScreen) sc2).rootPart);
                    Widget numberItem2;
                    if ((focused2 instanceof Widget) && (numberItem2 = focused2.getChild(0)) instanceof TextLabel
                            && (nameItem2 instanceof TextLabel)) {
                        TextLabel name2 = (TextLabel) nameItem2;
                        TextLabel number2 = (TextLabel) numberItem2;
                        TemplateNode node2 = createTwoFieldNode("startsend", "title", name2.text);
                        params.put("phone", number2.text);
                        navigate(node2, 3);
                    }
                }
            }
            System.out.println(com);
        }
        // From here on, only page nodes still at pageIndex -1 are handled.
        if (!(nav instanceof TemplateNode) || ((TemplateNode) nav).pageIndex != -1) {
            return false;
        }
        TemplateNode page = (TemplateNode) nav;
        String nodeName = page.getName();
        // Goes back first, and then submits the input screen that was under the current one.
        if (nodeName.equals("savetext")) {
            Screen sc3 = navigator.current;
            RootScreen page2 = (RootScreen) sc3.next;
            if (page2 instanceof InputScreen) {
                InputScreen screen = (InputScreen) page2;
                navigate("back", -1);
                screen.submitInput();
                return true;
            }
        }
        // Replaces the input screen below with a new simple-input screen one priority level above
        // it, whose limit is the old screen's priority; refreshEditor is called on the old screen
        // with the new one. Returns true even when no input screen is found.
        if (nodeName.equals("std")) {
            Screen sc4 = navigator.current;
            RootScreen page3 = (RootScreen) sc4.next;
            if (page3 instanceof InputScreen) {
                InputScreen screen2 = (InputScreen) page3;
                navigate("back", -1);
                Widget content = new Widget(Style.derive());
                InputScreen newScreen = new InputScreen(InputScreen.MODE_SIMPLE_INPUT2, content, page, false);
                newScreen.priority = screen2.priority + 1;
                newScreen.limit = screen2.priority;
                screen2.refreshEditor(newScreen);
                navigator.setScreen(newScreen);
                System.gc();
            }
            return true;
        }
        // Like std, but opens the editor on the new screen with the current phone parameter
        // instead of refreshing from the old screen.
        if (nodeName.equals("std2")) {
            Screen sc5 = navigator.current;
            RootScreen page4 = (RootScreen) sc5.next;
            if (page4 instanceof InputScreen) {
                InputScreen screen3 = (InputScreen) page4;
                navigate("back", -1);
                Widget content2 = new Widget(Style.derive());
                InputScreen newScreen2 = new InputScreen(InputScreen.MODE_SIMPLE_INPUT2, content2, page, false);
                newScreen2.priority = screen3.priority + 1;
                newScreen2.limit = screen3.priority;
                InputScreen.showEditor(newScreen2, (String) params.get("phone"));
                navigator.setScreen(newScreen2);
                System.gc();
            }
            return true;
        }
        // Only goes back; without an input screen below, the name matches nothing else and the
        // method ends with false.
        if (nodeName.equals("ger")) {
            Screen sc6 = navigator.current;
            RootScreen page5 = (RootScreen) sc6.next;
            if (page5 instanceof InputScreen) {
                navigate("back", -1);
                return true;
            }
        }
        // eng and num go back first and then switch the input screen's mode.
        if (nodeName.equals("eng")) {
            Screen sc7 = navigator.current;
            RootScreen page6 = (RootScreen) sc7.next;
            if (page6 instanceof InputScreen) {
                InputScreen screen6 = (InputScreen) page6;
                navigate("back", -1);
                screen6.setLatinMode();
                return true;
            }
        }
        if (nodeName.equals("num")) {
            Screen sc8 = navigator.current;
            RootScreen page7 = (RootScreen) sc8.next;
            if (page7 instanceof InputScreen) {
                InputScreen screen7 = (InputScreen) page7;
                navigate("back", -1);
                screen7.setNumericMode();
                return true;
            }
        }
        // Shows the wait screen one level above the current one, builds the real screen, and then
        // unlinks the wait screen, so that the new screen's next refers to what came before the
        // wait screen.
        if (nodeName.startsWith("lovetempl") || nodeName.startsWith("lovemenu") || nodeName.startsWith("txttempl") || nodeName.startsWith("htempl") || "texttempl".equals(nodeName) || "screenpage".equals(nodeName) || "holtempl".equals(nodeName) || "pictempl".equals(nodeName) || "selfmsg".equals(nodeName)) {
            RootScreen.modalDepth++;
            pendingScreen.limit = navigator.current.priority;
            pendingScreen.priority = navigator.current.priority + 1;
            navigator.setScreen(pendingScreen);
            // lovetempl, htempl and txttempl pages use an offline page as the template and the
            // page node as its data; the other names go through the ordinary template lookup.
            if (nodeName.startsWith("lovetempl") || nodeName.startsWith("htempl") || nodeName.startsWith("txttempl")) {
                TemplateNode page8 = findOfflinePage(nodeName, midlet);
                Screen screen4 = createScreen(expandTemplate(page8, page));
                navigator.setScreen(screen4);
                if (screen4.next == pendingScreen) {
                    screen4.next = pendingScreen.next;
                }
                System.gc();
            } else {
                Screen screen5 = createScreen(applyTemplate(page));
                navigator.setScreen(screen5);
                if (screen5.next == pendingScreen) {
                    screen5.next = pendingScreen.next;
                }
                System.gc();
            }
            RootScreen.modalDepth--;
            return true;
        }
        // Acts on the stored template list through the screen and op attributes; without a screen
        // attribute nothing happens, and op must be present whenever screen is.
        if ("editsms".equals(nodeName)) {
            boolean doEdit = false;
            String tmplName = page.getAttr("screen");
            if (tmplName != null) {
                String op = page.getAttr("op");
                if (op.equals("edit")) {
                    // For edit, the selected entry's tag is stored as te, the key of the template
                    // being edited.
                    Screen current = navigator.current;
                    Screen listScreen = current.next;
                    Widget selected;
                    if ((listScreen instanceof RootScreen) && (selected = InputScreen.findFlaggedItem(((RootScreen) listScreen).rootPart)) != null && (selected instanceof Widget)) {
                        String tmplID = (String) selected.tag;
                        params.put("te", tmplID);
                        doEdit = true;
                    }
                } else if (op.equals("sms")) {
                    // For sms, returns to the list screen and opens sendtempl2 with the stored
                    // template text as the page text and param 2.
                    Screen current = navigator.current;
                    Screen listScreen = current.next;
                    Widget selected;
                    if ((listScreen instanceof RootScreen) && (selected = InputScreen.findFlaggedItem(((RootScreen) listScreen).rootPart)) != null && (selected instanceof Widget)) {
                        String tmplID = (String) selected.tag;
                        String template = (String) params.get(tmplID);
                        navigator.setScreen(listScreen);
                        TemplateNode node3 = createFourFieldNode("sendtempl2", "title", translate("msg16"), template);
                        navigate(node3, 2);
                        return true;
                    }
                } else if (op.equals("delete")) {
                    // Entry keys have the form t<n>. Entries after the deleted one each move down
                    // one key, tn drops by one, and everything is saved. Example: with tn 4,
                    // deleting t1 copies t2 to t1 and t3 to t2 and sets tn to 3; the old t3 stays
                    // stored but lies past the count.
                    Screen current = navigator.current;
                    Screen listScreen = current.next;
                    Widget selected;
                    if ((listScreen instanceof RootScreen) && (selected = InputScreen.findFlaggedItem(((RootScreen) listScreen).rootPart)) != null && (selected instanceof Widget)) {
                        String tmplID = (String) selected.tag;
                        String tmplNum = tmplID.substring(1);
                        int cnt = Integer.parseInt((String) params.get("tn"));
                        int start = Integer.parseInt(tmplNum);
                        for (int i = start + 1; i < cnt; i++) {
                            String k1 = new StringBuffer().append("t").append(Integer.toString(i - 1)).toString();
                            String k2 = new StringBuffer().append("t").append(Integer.toString(i)).toString();
                            String v = (String) params.get(k2);
                            params.put(k1, v);
                            RecordStorage.saveEntry(k1, v);
                        }
                        int cnt2 = cnt - 1;
                        String sCnt = Integer.toString(cnt2);
                        params.put("tn", sCnt);
                        RecordStorage.saveEntry("tn", sCnt);
                        navigate(page.getChild(0), 2);
                        return true;
                    }
                } else if (op.equals("new")) {
                    params.put("te", "0");
                    doEdit = true;
                }
                // edit and new open the template named by screen in a short-text input screen
                // titled with msg16. sms and delete return earlier when an entry is flagged;
                // without one they reach here with doEdit false and open nothing.
                if (doEdit) {
                    TemplateNode tmpl = findTemplate(tmplName);
                    TemplateNode tmplData = createTwoFieldNode(tmplName, "titlename", translate("msg16"));
                    TemplateNode mergedTmpl = expandTemplate(tmpl, tmplData);
                    Widget screenContent = buildStandardScreen(mergedTmpl);
                    InputScreen newScreen = new InputScreen(InputScreen.MODE_SHORT_TEXT, screenContent, page, false);
                    applyPageParams(newScreen, page);
                    navigator.setScreen(newScreen);
                }
                return true;
            }
            return true;
        }
        if ("sms2".equals(nodeName)) {
            // Adds the number to the history before sending, so it is kept whether or not the send
            // succeeds.
            addPhoneHistory();
            RootScreen.modalDepth++;
            Screen screen7 = createScreen(findTemplate("smssend"));
            navigator.setScreen(screen7);
            System.gc();
            String phone = resolveParam("*phone");
            String text = resolveParam("*pass");
            // Each underscore in pass becomes two spaces, so a_b is sent as a, two spaces, b.
            StringBuffer buf = new StringBuffer("");
            for (int i2 = 0; i2 < text.length(); i2++) {
                if (text.charAt(i2) == '_') {
                    buf.append(' ');
                    buf.append(' ');
                } else {
                    buf.append(text.charAt(i2));
                }
            }
            text = buf.toString();
            boolean res = isSmsSupported();
            String errStr;
            // The message key depends on the outcome: msg1 on success, msg4 or msg5 for exception
            // texts starting with IllegalArgumentException or SecurityException, msg2 for any
            // other failure, and msg3 when sending is not supported. On failure err holds the
            // exception text, or None. when there is none.
            if (res) {
                res = sendSms(phone, text);
                if (res) {
                    errStr = new String(translate("msg1"));
                } else {
                    if (smsError != null) {
                        if (smsError.startsWith("java.lang.IllegalArgumentException")) {
                            errStr = new String(translate("msg4"));
                        } else if (smsError.startsWith("java.lang.SecurityException")) {
                            errStr = new String(translate("msg5"));
                        } else {
                            errStr = new String(translate("msg2"));
                        }
                    } else {
                        errStr = new String(translate("msg2"));
                    }
                    if (smsError == null) {
                        params.put("err", "None.");
                    } else {
                        params.put("err", smsError);
                    }
                }
            } else {
                errStr = new String(translate("msg3"));
            }
            // Success shows smssendresult and failure shows err, both with param 4.
            if (res) {
                TemplateNode node4 = createTwoFieldNode("smssendresult", "text", errStr);
                navigate(node4, 4);
            } else {
                TemplateNode node5 = createTwoFieldNode("err", "text", errStr);
                navigate(node5, 4);
            }
            RootScreen.modalDepth--;
            return true;
        }
        // Replaces pass with its transliteration, returns to the screen below, and opens startsend
        // again with the stored title.
        if ("translite".equals(nodeName)) {
            Screen sc9 = navigator.current;
            Screen pagerScreen3 = sc9.next;
            String pass = (String) params.get("pass");
            String res2 = transliterate(pass);
            navigator.setScreen(pagerScreen3);
            params.put("pass", res2);
            navigate(createTwoFieldNode("startsend", "title", (String) params.get("title")), 4);
            return true;
        }
        // Expands the template named by screen with a titlename taken from the page and shows it
        // as a simple-input screen; a page without screen does nothing but still returns true.
        if ("inputscreen".equals(nodeName)) {
            String tmplName2 = page.getAttr("screen");
            if (tmplName2 != null) {
                String strTitlename = page.getAttr("titlename");
                TemplateNode tmpl2 = findTemplate(tmplName2);
                TemplateNode tmplData2 = createTwoFieldNode(tmplName2, "titlename", strTitlename);
                TemplateNode mergedTmpl2 = expandTemplate(tmpl2, tmplData2);
                Widget screenContent2 = buildStandardScreen(mergedTmpl2);
                InputScreen newScreen2 = new InputScreen(InputScreen.MODE_SIMPLE_INPUT, screenContent2, page, false);
                applyPageParams(newScreen2, page);
                navigator.setScreen(newScreen2);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the node as it is.
     */
    public static TemplateNode unwrapNode(TemplateNode node) {
        return node;
    }

    /**
     * Builds the contact screen from page children 0 to 3 (top part, left and right key labels,
     * title) and child 4, whose attributes name the scroll-bar images. isContactListSupported
     * returns false, so the list shows the msg9 text and the left key is hidden; the contact and
     * error branches run only when that check returns true.
     */
    public static Widget buildSmsScreen(TemplateNode page) {
        boolean visLeft = true;
        Widget um = LayoutBuilder.buildWidget(page.getChild(0));
        Widget leftPart = LayoutBuilder.buildWidget(page.getChild(1));
        Widget rightPart = LayoutBuilder.buildWidget(page.getChild(2));
        Widget centerPart = LayoutBuilder.buildWidget(page.getChild(3));
        if (screenWidth <= 132) {
            centerPart.style.setValue(19, 0);
            leftPart.style.setValue(19, 0);
            rightPart.style.setValue(19, 0);
        }
        // An empty left label hides the whole left key panel.
        if ((leftPart instanceof TextLabel) && ((TextLabel) leftPart).text.length() == 0) {
            visLeft = false;
        }
        System.out.println("END READ COMPONENTS FROM XML");
        // Each soft-key panel takes two fifths of the width: a width of 176 gives 70.
        int size = (screenWidth * 2) / 5;
        Style parentStyle = Style.derive();
        Widget screen = new Widget(parentStyle);
        Image[] imgButton = LayoutBuilder.loadSkinImages("but");
        Image[] imgRect = LayoutBuilder.loadSkinImages("header");
        Widget imgBack = new Widget(new Style(parentStyle), loadImage("imgFon", true));
        Widget imgTemp = new Widget(new Style(parentStyle), loadImage("imgUp", true));
        Widget layButton = new SkinnedRectangle2(new Style(parentStyle), imgButton, "but");
        Widget panRight = new Widget(new Style(parentStyle), 3);
        Widget panLeft = null;
        Widget panHeader;
        // Screens taller than 130 with no header margin get the skinned header, 32 tall; others
        // get a plain panel, 20 tall and placed headerMargin lower.
        if (screenHeight > 130 && headerMargin == 0) {
            panHeader = new SkinnedRectangle2(new Style(parentStyle), imgRect, "header");
        } else {
            panHeader = new Widget(new Style(parentStyle), 3);
        }
        Widget panRoot = new Widget(new Style(parentStyle), 3);
        Widget listRoot = new MultilineLayout(new Style(parentStyle));
        TemplateNode st = page.getChild(4);
        panRoot.style.setValue(11, 3);
        panRoot.style.setSpacing(32, 32);
        panRoot.addChild(listRoot);
        if (isContactListSupported()) {
            boolean loaded = openContactList();
            if (loaded) {
                loaded = readContacts();
            }
            if (loaded) {
                Panel panel = new Panel(new Style(parentStyle), false, true, 20);
                listRoot.addChild(panel);
                listRoot.style.setSpacing(32, 32);
                panel.style.setValue(3, 1203227);
                panel.style.setValue(5, 14678428);
                // Each contact becomes an icon plus a name, a spacer and a number, registered with
                // the phone_contact command that handleCommand handles.
                for (int i = 0; i < contactNumbers.size(); i++) {
                    Image image = loadImage("imgContacts", true);
                    Widget icon = new Widget(new Style(panel.style), image);
                    Widget item = new MultilineLayout(new Style(panel.style));
                    TextLabel nameLabel = new TextLabel(new Style(panel.style), (String) contactNames.elementAt(i));
                    TextLabel numberLabel = new TextLabel(new Style(panel.style), (String) contactNumbers.elementAt(i));
                    Widget paddLabel = new Widget(new Style(panel.style), 0, 0);
                    paddLabel.style.setValue(10, 1);
                    item.addChild(nameLabel);
                    item.addChild(paddLabel);
                    item.addChild(numberLabel);
                    panel.build(new Style(panel.style), icon, item, "phone_contact");
                }
            } else {
                String message;
                // msg6 is used when lastError is null; otherwise msg7 prefixes lastError text that
                // starts with java, and msg8 prefixes any other text.
                if (lastError == null) {
                    message = new String(translate("msg6"));
                } else if (lastError.startsWith("java")) {
                    message = new String(new StringBuffer().append(translate("msg7")).append(lastError).toString());
                } else {
                    message = new String(new StringBuffer().append(translate("msg8")).append(lastError).toString());
                }
                listRoot.addChild(new TextLabel(new Style(parentStyle), message));
                visLeft = false;
            }
        } else {
            listRoot.addChild(new TextLabel(new Style(parentStyle), translate("msg9")));
            visLeft = false;
        }
        if (visLeft) {
            panLeft = new Widget(new Style(parentStyle), 3);
        }
        panHeader.addChild(centerPart);
        panRight.addChild(rightPart);
        if (visLeft) {
            panLeft.addChild(leftPart);
        }
        if (visLeft) {
            layButton.addChild(panLeft);
        }
        layButton.addChild(panRight);
        Style scrollStyle = new Style(parentStyle);
        ScrollPane panScrollPane = new ScrollPane(scrollStyle, panRoot);
        Image imgUp = loadImage(st.getAttr("up-arrow"), true);
        Image imgDown = loadImage(st.getAttr("down-arrow"), true);
        Image imgBar = loadImage(st.getAttr("scroller"), true);
        panScrollPane.setBarImages(loadImage(st.getAttr("background-image"), true), imgUp, imgDown, imgBar);
        leftPart.style.setSpacing(4, 16);
        rightPart.style.setSpacing(8, 16);
        if (visLeft) {
            panLeft.style.setValue(12, 5);
            panLeft.style.setSpacing(32, 32);
        }
        panRight.style.setValue(12, 5);
        panRight.style.setSpacing(32, 32);
        layButton.style.setSpacing(32, 32);
        panHeader.style.setSpacing(32, 32);
        um.style.setSpacing(16, 16);
        um.style.setValue(0, 16777215);
        imgBack.style.setSpacing(16, 16);
        imgTemp.style.setSpacing(16, 1);
        imgBack.setBounds(0, 0, screenWidth, screenHeight);
        imgTemp.setBounds(0, 0, screenWidth, 54);
        um.setBounds(0, 0, screenWidth, imgTemp.height);
        if (screenHeight > 130 && headerMargin == 0) {
            panHeader.setBounds(0, um.height, screenWidth, 32);
        } else {
            panHeader.setBounds(0, um.height + headerMargin, screenWidth, 20);
        }
        // The content fills the gap between the header and the 22-pixel key bar: on a 208-pixel
        // screen with a 54-pixel top part and a 32-pixel header it gets 208 - 54 - 32 - 22 = 100
        // pixels.
        panScrollPane.setBounds(0, um.height + panHeader.height, screenWidth, screenHeight - um.height - panHeader.height - 22);
        layButton.setBounds(0, screenHeight - 22, screenWidth, 22);
        if (visLeft) {
            panLeft.setBounds(0, screenHeight - 22, size, 22);
        }
        panRight.setBounds(screenWidth - size, screenHeight - 22, size, 22);
        screen.addChild(imgBack);
        screen.addChild(panHeader);
        screen.addChild(imgTemp);
        screen.addChild(um);
        screen.addChild(panScrollPane);
        screen.addChild(layButton);
        System.out.println("END CREATE SCREEN COMPONENTS");
        return screen;
    }

    /**
     * Builds the stored-template list: one entry for each non-null t<n> with n below tn, shown as
     * wrapped text with an info icon and registered under its key, in the t<n> form that editsms
     * parses. Without tn there is no list.
     */
    public static Widget buildSelfMessageScreen(TemplateNode page) {
        boolean visLeft = true;
        Widget um = LayoutBuilder.buildWidget(page.getChild(0));
        Widget leftPart = LayoutBuilder.buildWidget(page.getChild(1));
        Widget rightPart = LayoutBuilder.buildWidget(page.getChild(2));
        Widget centerPart = LayoutBuilder.buildWidget(page.getChild(3));
        if (screenWidth <= 132) {
            centerPart.style.setValue(19, 0);
            leftPart.style.setValue(19, 0);
            rightPart.style.setValue(19, 0);
        }
        if ((leftPart instanceof TextLabel) && ((TextLabel) leftPart).text.length() == 0) {
            visLeft = false;
        }
        System.out.println("END READ COMPONENTS FROM XML");
        int size = (screenWidth * 2) / 5;
        Style parentStyle = Style.derive();
        Widget screen = new Widget(parentStyle);
        Image[] imgButton = LayoutBuilder.loadSkinImages("but");
        Image[] imgRect = LayoutBuilder.loadSkinImages("header");
        Widget imgBack = new Widget(new Style(parentStyle), loadImage("imgFon", true));
        Widget imgTemp = new Widget(new Style(parentStyle), loadImage("imgUp", true));
        Widget layButton = new SkinnedRectangle2(new Style(parentStyle), imgButton, "but");
        Widget panRight = new Widget(new Style(parentStyle), 3);
        Widget panLeft = null;
        Widget panHeader;
        if (screenHeight > 130 && headerMargin == 0) {
            panHeader = new SkinnedRectangle2(new Style(parentStyle), imgRect, "header");
        } else {
            panHeader = new Widget(new Style(parentStyle), 3);
        }
        if (visLeft) {
            panLeft = new Widget(new Style(parentStyle), 3);
        }
        String tmp = translate("msg18");
        String tmp2 = translate("msg19");
        // When msg18 and msg19 translate to the same text, the header's style value 21 is set to
        // 0, and the header is laid out 12 pixels tall instead.
        if (tmp.equals(tmp2)) {
            panHeader.style.setValue(21, 0);
        }
        panHeader.addChild(centerPart);
        panRight.addChild(rightPart);
        if (visLeft) {
            panLeft.addChild(leftPart);
        }
        if (visLeft) {
            layButton.addChild(panLeft);
        }
        layButton.addChild(panRight);
        Widget panRoot = new Widget(new Style(parentStyle), 3);
        Widget listRoot = new MultilineLayout(new Style(parentStyle));
        TemplateNode st2 = page.getChild(4);
        panRoot.style.setValue(11, 3);
        panRoot.style.setSpacing(32, 32);
        panRoot.addChild(listRoot);
        String countText = (String) params.get("tn");
        if (countText != null) {
            Panel panel = new Panel(new Style(parentStyle), true, false, 20);
            listRoot.addChild(panel);
            listRoot.style.setSpacing(16, 32);
            panel.style.setValue(3, 1203227);
            panel.style.setValue(5, 14678428);
            int count = Integer.parseInt(countText);
            for (int i = 0; i < count; i++) {
                String key = new StringBuffer().append("t").append(Integer.toString(i)).toString();
                String val = (String) params.get(key);
                if (val != null) {
                    Image image = loadImage("imgInfo", true);
                    Widget icon = new Widget(new Style(panel.style), image);
                    Style labelStyle = new Style(panel.style);
                    labelStyle.setValue(16, 96);
                    TextLabel imgLabel = new TextLabel(labelStyle, val, true);
                    panel.build(new Style(panel.style), icon, imgLabel, key);
                }
            }
        }
        Style scrollStyle = new Style(parentStyle);
        ScrollPane scrollPane = new ScrollPane(scrollStyle, panRoot);
        Image imgUp = loadImage(st2.getAttr("up-arrow"), true);
        Image imgDown = loadImage(st2.getAttr("down-arrow"), true);
        Image imgBar = loadImage(st2.getAttr("scroller"), true);
        scrollPane.setBarImages(loadImage(st2.getAttr("background-image"), true), imgUp, imgDown, imgBar);
        leftPart.style.setSpacing(4, 16);
        rightPart.style.setSpacing(8, 16);
        if (visLeft) {
            panLeft.style.setValue(12, 5);
            panLeft.style.setSpacing(32, 32);
        }
        panRight.style.setValue(12, 5);
        panRight.style.setSpacing(32, 32);
        layButton.style.setSpacing(32, 32);
        panHeader.style.setSpacing(32, 32);
        um.style.setSpacing(16, 16);
        um.style.setValue(0, 16777215);
        imgBack.style.setSpacing(16, 16);
        imgTemp.style.setSpacing(16, 1);
        imgBack.setBounds(0, 0, screenWidth, screenHeight);
        imgTemp.setBounds(0, 0, screenWidth, 54);
        um.setBounds(0, 0, screenWidth, imgTemp.height);
        if (!tmp.equals(tmp2)) {
            if (screenHeight > 130 && headerMargin == 0) {
                panHeader.setBounds(0, um.height, screenWidth, 32);
            } else {
                panHeader.setBounds(0, um.height + headerMargin, screenWidth, 20);
            }
        } else {
            panHeader.setBounds(0, um.height, screenWidth, 12);
        }
        scrollPane.setBounds(0, um.height + panHeader.height, screenWidth, screenHeight - um.height - panHeader.height - 22);
        layButton.setBounds(0, screenHeight - 22, screenWidth, 22);
        if (visLeft) {
            panLeft.setBounds(0, screenHeight - 22, size, 22);
        }
        panRight.setBounds(screenWidth - size, screenHeight - 22, size, 22);
        screen.addChild(imgBack);
        screen.addChild(panHeader);
        screen.addChild(imgTemp);
        screen.addChild(um);
        screen.addChild(scrollPane);
        screen.addChild(layButton);
        System.out.println("END CREATE SCREEN COMPONENTS");
        return screen;
    }

    /**
     * Lists the phone history keys h0 to h(hn - 1), skipping absent ones, each registered with the
     * phone_init command; the left key is dropped when hn is missing or 0.
     */
    public static Widget buildHistoryScreen(TemplateNode page) {
        boolean visLeft = true;
        Widget um = LayoutBuilder.buildWidget(page.getChild(0));
        Widget leftPart = LayoutBuilder.buildWidget(page.getChild(1));
        Widget rightPart = LayoutBuilder.buildWidget(page.getChild(2));
        Widget centerPart = LayoutBuilder.buildWidget(page.getChild(3));
        if (screenWidth <= 132) {
            centerPart.style.setValue(19, 0);
            leftPart.style.setValue(19, 0);
            rightPart.style.setValue(19, 0);
        }
        if ((leftPart instanceof TextLabel) && ((TextLabel) leftPart).text.length() == 0) {
            visLeft = false;
        }
        System.out.println("END READ COMPONENTS FROM XML");
        int size = (screenWidth * 2) / 5;
        Style parentStyle = Style.derive();
        Widget screen = new Widget(parentStyle);
        Image[] imgButton = LayoutBuilder.loadSkinImages("but");
        Image[] imgRect = LayoutBuilder.loadSkinImages("header");
        Widget imgBack = new Widget(new Style(parentStyle), loadImage("imgFon", true));
        Widget imgTemp = new Widget(new Style(parentStyle), loadImage("imgUp", true));
        Widget layButton = new SkinnedRectangle2(new Style(parentStyle), imgButton, "but");
        Widget panRight = new Widget(new Style(parentStyle), 3);
        Widget panLeft = new Widget(new Style(parentStyle), 3);
        Widget panHeader;
        if (screenHeight > 130 && headerMargin == 0) {
            panHeader = new SkinnedRectangle2(new Style(parentStyle), imgRect, "header");
        } else {
            panHeader = new Widget(new Style(parentStyle), 3);
        }
        Widget panRoot = new Widget(new Style(parentStyle), 3);
        Widget listRoot = new MultilineLayout(new Style(parentStyle));
        TemplateNode st2 = page.getChild(4);
        panRoot.style.setValue(11, 3);
        panRoot.style.setSpacing(32, 32);
        panRoot.addChild(listRoot);
        String countText = (String) params.get("hn");
        if (countText != null) {
            Panel panel = new Panel(new Style(parentStyle), false, true, 20);
            listRoot.addChild(panel);
            listRoot.style.setSpacing(32, 32);
            panel.style.setValue(3, 1203227);
            panel.style.setValue(5, 14678428);
            int count = Integer.parseInt(countText);
            for (int i = 0; i < count; i++) {
                String key = new StringBuffer().append("h").append(Integer.toString(i)).toString();
                String val = (String) params.get(key);
                if (val != null) {
                    Image image = loadImage("imgPhone", true);
                    Widget icon = new Widget(new Style(panel.style), image);
                    TextLabel temp = new TextLabel(new Style(panel.style), val);
                    panel.build(new Style(panel.style), icon, temp, "phone_init");
                }
            }
            if (count == 0) {
                visLeft = false;
            }
        } else {
            visLeft = false;
        }
        if (!visLeft) {
            panLeft = null;
        }
        String tmp = translate("msg18");
        String tmp2 = translate("msg19");
        if (tmp.equals(tmp2)) {
            panHeader.style.setValue(21, 0);
        }
        panHeader.addChild(centerPart);
        if (panLeft != null) {
            panLeft.addChild(leftPart);
            layButton.addChild(panLeft);
        }
        panRight.addChild(rightPart);
        layButton.addChild(panRight);
        Style scrollStyle = new Style(parentStyle);
        ScrollPane scrollPane = new ScrollPane(scrollStyle, panRoot);
        Image imgUp = loadImage(st2.getAttr("up-arrow"), true);
        Image imgDown = loadImage(st2.getAttr("down-arrow"), true);
        Image imgBar = loadImage(st2.getAttr("scroller"), true);
        scrollPane.setBarImages(loadImage(st2.getAttr("background-image"), true), imgUp, imgDown, imgBar);
        leftPart.style.setSpacing(4, 16);
        rightPart.style.setSpacing(8, 16);
        if (panLeft != null) {
            panLeft.style.setValue(12, 5);
            panLeft.style.setSpacing(32, 32);
        }
        panRight.style.setValue(12, 5);
        panRight.style.setSpacing(32, 32);
        layButton.style.setSpacing(32, 32);
        panHeader.style.setSpacing(32, 32);
        um.style.setSpacing(16, 16);
        um.style.setValue(0, 16777215);
        imgBack.style.setSpacing(16, 16);
        imgTemp.style.setSpacing(16, 1);
        imgBack.setBounds(0, 0, screenWidth, screenHeight);
        imgTemp.setBounds(0, 0, screenWidth, 54);
        um.setBounds(0, 0, screenWidth, imgTemp.height);
        if (!tmp.equals(tmp2)) {
            if (screenHeight > 130 && headerMargin == 0) {
                panHeader.setBounds(0, um.height, screenWidth, 32);
            } else {
                panHeader.setBounds(0, um.height + headerMargin, screenWidth, 20);
            }
        } else {
            panHeader.setBounds(0, um.height, screenWidth, 12);
        }
        scrollPane.setBounds(0, um.height + panHeader.height, screenWidth, screenHeight - um.height - panHeader.height - 22);
        layButton.setBounds(0, screenHeight - 22, screenWidth, 22);
        if (panLeft != null) {
            panLeft.setBounds(0, screenHeight - 22, size, 22);
        }
        panRight.setBounds(screenWidth - size, screenHeight - 22, size, 22);
        screen.addChild(imgBack);
        screen.addChild(panHeader);
        screen.addChild(imgTemp);
        screen.addChild(um);
        screen.addChild(scrollPane);
        screen.addChild(layButton);
        System.out.println("END CREATE SCREEN COMPONENTS");
        return screen;
    }

    /**
     * Same as parseIntOr but through Integer.parseInt; null input gives defaultVal.
     */
    public static int parseIntOrDefault(String str, int defaultVal) {
        int res = defaultVal;
        try {
            res = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Numeric level and backto attributes set the screen's priority and limit. Then each widget
     * keyed 10 to 19 gets the widget keyed 100 as its sibling, or null when that widget is absent.
     */
    public static void applyPageParams(RootScreen screen, TemplateNode page) {
        int level = parseIntOrDefault(page.getAttr("level"), -1);
        if (level != -1) {
            screen.priority = level;
        }
        int backto = parseIntOrDefault(page.getAttr("backto"), -1);
        if (backto != -1) {
            screen.limit = backto;
        }
        Widget widget = Widget.findByKey(screen.rootPart, 100);
        for (int i = 0; i < 10; i++) {
            Widget dk = Widget.findByKey(screen.rootPart, i + 10);
            if (dk != null) {
                dk.sibling = widget;
            }
        }
    }

    /**
     * Page screen with six children: the four common parts, a navigation header whose left and
     * right attributes equal 1 when the previous and next arrows are active, and the page content;
     * both attributes must be present. The arrows sit in the key bar between the soft-key panels:
     * at width 176, size is 70 and minSize is (176 - 140) / 2 = 18, so the arrows span x 70 to 87
     * and 88 to 105.
     */
    public static Widget buildPagedScreen(TemplateNode page) {
        boolean visLeft = true;
        Widget um = LayoutBuilder.buildWidget(page.getChild(0));
        Widget leftPart = LayoutBuilder.buildWidget(page.getChild(1));
        Widget rightPart = LayoutBuilder.buildWidget(page.getChild(2));
        Widget centerPart = LayoutBuilder.buildWidget(page.getChild(3));
        Widget navHeader = LayoutBuilder.buildWidget(page.getChild(4));
        Widget pageContent = LayoutBuilder.buildWidget(page.getChild(5));
        String prev = page.getChild(4).getAttr("left");
        String next = page.getChild(4).getAttr("right");
        if (screenWidth <= 132) {
            centerPart.style.setValue(19, 0);
            navHeader.style.setValue(19, 0);
            leftPart.style.setValue(19, 0);
            rightPart.style.setValue(19, 0);
            Widget middle = Widget.findByKey(pageContent, 600);
            if (middle != null && (middle instanceof TextLabel)) {
                middle.style.setValue(19, 0);
            }
        }
        if ((leftPart instanceof TextLabel) && ((TextLabel) leftPart).text.length() == 0) {
            visLeft = false;
        }
        System.out.println("END READ COMPONENTS FROM XML");
        int size = (screenWidth * 2) / 5;
        int minSize = (screenWidth - (size * 2)) / 2;
        Style parentStyle = Style.derive();
        Widget screen = new Widget(parentStyle);
        Widget prevArrow;
        if (prev.equals("1")) {
            prevArrow = new Widget(new Style(parentStyle), loadImage("pagePrev_A", true));
        } else {
            prevArrow = new Widget(new Style(parentStyle), loadImage("pagePrev_P", true));
        }
        Widget nextArrow;
        if (next.equals("1")) {
            nextArrow = new Widget(new Style(parentStyle), loadImage("pageNext_A", true));
        } else {
            nextArrow = new Widget(new Style(parentStyle), loadImage("pageNext_P", true));
        }
        Image[] imgButton = LayoutBuilder.loadSkinImages("but");
        Image[] imgRect = LayoutBuilder.loadSkinImages("header");
        Widget listLeft = new Widget(new Style(parentStyle), 3);
        Widget listRight = new Widget(new Style(parentStyle), 3);
        Widget imgBack = new Widget(new Style(parentStyle), loadImage("imgFon", true));
        Widget imgTemp = new Widget(new Style(parentStyle), loadImage("imgUp", true));
        Widget layButton = new SkinnedRectangle2(new Style(parentStyle), imgButton, "but");
        Widget panRight = new Widget(new Style(parentStyle), 3);
        Widget panLeft = null;
        Widget panHeader;
        if (screenHeight > 130 && headerMargin == 0) {
            panHeader = new SkinnedRectangle2(new Style(parentStyle), imgRect, "header");
        } else {
            panHeader = new Widget(new Style(parentStyle), 3);
        }
        Widget panNav = new Widget(new Style(parentStyle), 3);
        if (visLeft) {
            panLeft = new Widget(new Style(parentStyle), 3);
        }
        if (translate("msg18").equals(translate("msg19"))) {
            panHeader.style.setValue(21, 0);
        }
        panHeader.addChild(centerPart);
        panNav.addChild(navHeader);
        listLeft.addChild(prevArrow);
        listRight.addChild(nextArrow);
        panRight.addChild(rightPart);
        // Here the key bar holds only an empty label, and the key panels and arrow panels are
        // added to screen directly, after the bar.
        layButton.addChild(new TextLabel(new Style(parentStyle), ""));
        if (visLeft) {
            panLeft.addChild(leftPart);
        }
        leftPart.style.setSpacing(4, 16);
        rightPart.style.setSpacing(8, 16);
        prevArrow.style.setSpacing(16, 16);
        nextArrow.style.setSpacing(16, 16);
        if (visLeft) {
            panLeft.style.setValue(12, 5);
            panLeft.style.setSpacing(32, 32);
        }
        panRight.style.setValue(12, 5);
        panRight.style.setSpacing(32, 32);
        layButton.style.setSpacing(32, 32);
        panHeader.style.setSpacing(32, 32);
        panNav.style.setSpacing(32, 32);
        listLeft.style.setSpacing(32, 32);
        listRight.style.setSpacing(32, 32);
        um.style.setSpacing(16, 16);
        um.style.setValue(0, 16777215);
        imgBack.style.setSpacing(16, 16);
        imgTemp.style.setSpacing(16, 1);
        imgBack.setBounds(0, 0, screenWidth, screenHeight);
        imgTemp.setBounds(0, 0, screenWidth, 54);
        um.setBounds(0, 0, screenWidth, imgTemp.height);
        if (screenHeight > 130 && headerMargin == 0) {
            panHeader.setBounds(0, um.height, screenWidth, 32);
            // The navigation header takes the same bounds as the title header and is added after
            // it.
            panNav.setBounds(0, um.height, screenWidth, 32);
        } else {
            panHeader.setBounds(0, um.height + headerMargin, screenWidth, 20);
            panNav.setBounds(0, um.height + headerMargin, screenWidth, 20);
        }
        pageContent.setBounds(0, um.height + panHeader.height, screenWidth, screenHeight - um.height - panHeader.height - 22);
        layButton.setBounds(0, screenHeight - 22, screenWidth, 22);
        listLeft.setBounds(size, screenHeight - 22, minSize, 22);
        listRight.setBounds(size + minSize, screenHeight - 22, minSize, 22);
        if (visLeft) {
            panLeft.setBounds(0, screenHeight - 22, size, 22);
        }
        panRight.setBounds(screenWidth - size, screenHeight - 22, size, 22);
        screen.addChild(imgBack);
        screen.addChild(panHeader);
        screen.addChild(panNav);
        screen.addChild(imgTemp);
        screen.addChild(um);
        screen.addChild(pageContent);
        screen.addChild(layButton);
        screen.addChild(listLeft);
        screen.addChild(listRight);
        if (visLeft) {
            screen.addChild(panLeft);
        }
        screen.addChild(panRight);
        System.out.println("END CREATE SCREEN COMPONENTS");
        return screen;
    }

    /**
     * Common screen made of the top part, the left and right key labels, the title, and child 4
     * built as the content panel.
     */
    public static Widget buildStandardScreen(TemplateNode page) {
        boolean visLeft = true;
        Widget um = LayoutBuilder.buildWidget(page.getChild(0));
        Widget leftPart = LayoutBuilder.buildWidget(page.getChild(1));
        Widget rightPart = LayoutBuilder.buildWidget(page.getChild(2));
        Widget centerPart = LayoutBuilder.buildWidget(page.getChild(3));
        Widget panRoot = LayoutBuilder.buildWidget(page.getChild(4));
        if (screenWidth <= 132) {
            centerPart.style.setValue(19, 0);
            leftPart.style.setValue(19, 0);
            rightPart.style.setValue(19, 0);
            Widget textLabel = Widget.findByKey(panRoot, 600);
            if (textLabel != null && (textLabel instanceof TextLabel)) {
                textLabel.style.setValue(19, 0);
            }
        }
        if ((leftPart instanceof TextLabel) && ((TextLabel) leftPart).text.length() == 0) {
            visLeft = false;
        }
        System.out.println("END READ COMPONENTS FROM XML");
        int size = (screenWidth * 2) / 5;
        Style parentStyle = Style.derive();
        Widget screen = new Widget(parentStyle);
        Image[] imgButton = LayoutBuilder.loadSkinImages("but");
        Image[] imgRect = LayoutBuilder.loadSkinImages("header");
        Widget imgBack = new Widget(new Style(parentStyle), loadImage("imgFon", true));
        Widget imgTemp = new Widget(new Style(parentStyle), loadImage("imgUp", true));
        Widget layButton = new SkinnedRectangle2(new Style(parentStyle), imgButton, "but");
        Widget panRight = new Widget(new Style(parentStyle), 3);
        Widget panLeft = null;
        // Keying the background 750 lets it be found later through Widget.findByKey.
        imgBack.key = 750;
        Widget panHeader;
        if (screenHeight > 130 && headerMargin == 0) {
            panHeader = new SkinnedRectangle2(new Style(parentStyle), imgRect, "header");
        } else {
            panHeader = new Widget(new Style(parentStyle), 3);
        }
        if (visLeft) {
            panLeft = new Widget(new Style(parentStyle), 3);
        }
        String tmp = translate("msg18");
        String tmp2 = translate("msg19");
        // When msg18 and msg19 translate alike, the header's style value 21 is cleared unless the
        // splash screen, priority 256, is current, and a translation with one particular prefix
        // clears it even then. The header keeps its normal height here: 20 with a header margin,
        // 32 otherwise.
        if (tmp.equals(tmp2)) {
            if (navigator.current.priority != 256) {
                panHeader.style.setValue(21, 0);
            }
            if (tmp.startsWith("siemens")) {
                panHeader.style.setValue(21, 0);
            }
        }
        panHeader.addChild(centerPart);
        panRight.addChild(rightPart);
        if (visLeft) {
            panLeft.addChild(leftPart);
        }
        if (visLeft) {
            layButton.addChild(panLeft);
        }
        layButton.addChild(panRight);
        leftPart.style.setSpacing(4, 16);
        rightPart.style.setSpacing(8, 16);
        if (visLeft) {
            panLeft.style.setValue(12, 5);
            panLeft.style.setSpacing(32, 32);
        }
        panRight.style.setValue(12, 5);
        panRight.style.setSpacing(32, 32);
        layButton.style.setSpacing(32, 32);
        panHeader.style.setSpacing(32, 32);
        um.style.setSpacing(16, 16);
        um.style.setValue(0, 16777215);
        imgBack.style.setSpacing(16, 16);
        imgTemp.style.setSpacing(16, 1);
        imgBack.setBounds(0, 0, screenWidth, screenHeight);
        imgTemp.setBounds(0, 0, screenWidth, 54);
        um.setBounds(0, 0, screenWidth, imgTemp.height);
        if (!tmp.equals(tmp2)) {
            if (screenHeight > 130 && headerMargin == 0) {
                panHeader.setBounds(0, um.height, screenWidth, 32);
            } else {
                panHeader.setBounds(0, um.height + headerMargin, screenWidth, 20);
            }
        } else if (headerMargin != 0) {
            panHeader.setBounds(0, um.height + headerMargin, screenWidth, 20);
        } else {
            panHeader.setBounds(0, um.height, screenWidth, 32);
        }
        panRoot.setBounds(0, um.height + panHeader.height, screenWidth, screenHeight - um.height - panHeader.height - 22);
        layButton.setBounds(0, screenHeight - 22, screenWidth, 22);
        if (visLeft) {
            panLeft.setBounds(0, screenHeight - 22, size, 22);
        }
        panRight.setBounds(screenWidth - size, screenHeight - 22, size, 22);
        screen.addChild(imgBack);
        screen.addChild(panHeader);
        screen.addChild(imgTemp);
        screen.addChild(um);
        screen.addChild(panRoot);
        screen.addChild(layButton);
        System.out.println("END CREATE SCREEN COMPONENTS");
        return screen;
    }

    /**
     * List screen laid out like buildPagedScreen, but with arrow images that follow params l and
     * r, which createScreen sets from the selected item's position just before calling this.
     * imgTemp gets no bounds here, so the top part takes imgTemp's current height.
     */
    public static Widget buildListScreen(TemplateNode page) {
        boolean visLeft = true;
        Widget um = LayoutBuilder.buildWidget(page.getChild(0));
        Widget leftPart = LayoutBuilder.buildWidget(page.getChild(1));
        Widget rightPart = LayoutBuilder.buildWidget(page.getChild(2));
        Widget centerPart = LayoutBuilder.buildWidget(page.getChild(3));
        Widget panRoot = LayoutBuilder.buildWidget(page.getChild(4));
        if (screenWidth <= 132) {
            centerPart.style.setValue(19, 0);
            leftPart.style.setValue(19, 0);
            rightPart.style.setValue(19, 0);
        }
        if ((leftPart instanceof TextLabel) && ((TextLabel) leftPart).text.length() == 0) {
            visLeft = false;
        }
        System.out.println("END READ COMPONENTS FROM XML");
        int size = (screenWidth * 2) / 5;
        int minSize = (screenWidth - (size * 2)) / 2;
        Style parentStyle = Style.derive();
        Widget screen = new Widget(parentStyle);
        Image[] imgButton = LayoutBuilder.loadSkinImages("but");
        Image[] imgRect = LayoutBuilder.loadSkinImages("header");
        // l and r must be present; initApp seeds both with 1.
        String l = (String) params.get("l");
        String r = (String) params.get("r");
        Widget imgBack = new Widget(new Style(parentStyle), loadImage("imgFon", true));
        Widget imgTemp = new Widget(new Style(parentStyle), loadImage("imgUp", true));
        Widget prevArrow;
        if (l.equals("1")) {
            prevArrow = new Widget(new Style(parentStyle), loadImage("pagePrev_A", true));
        } else {
            prevArrow = new Widget(new Style(parentStyle), loadImage("pagePrev_P", true));
        }
        Widget nextArrow;
        if (r.equals("1")) {
            nextArrow = new Widget(new Style(parentStyle), loadImage("pageNext_A", true));
        } else {
            nextArrow = new Widget(new Style(parentStyle), loadImage("pageNext_P", true));
        }
        Widget listLeft = new Widget(new Style(parentStyle), 3);
        Widget listRight = new Widget(new Style(parentStyle), 3);
        Widget layButton = new SkinnedRectangle2(new Style(parentStyle), imgButton, "but");
        Widget panRight = new Widget(new Style(parentStyle), 3);
        Widget panLeft = null;
        Widget panHeader;
        if (screenHeight > 130 && headerMargin == 0) {
            panHeader = new SkinnedRectangle2(new Style(parentStyle), imgRect, "header");
        } else {
            panHeader = new Widget(new Style(parentStyle), 3);
        }
        if (visLeft) {
            panLeft = new Widget(new Style(parentStyle), 3);
        }
        String tmp = translate("msg18");
        String tmp2 = translate("msg19");
        if (tmp.equals(tmp2)) {
            panHeader.style.setValue(21, 0);
        }
        listLeft.addChild(prevArrow);
        listRight.addChild(nextArrow);
        panHeader.addChild(centerPart);
        panRight.addChild(rightPart);
        layButton.addChild(new TextLabel(new Style(parentStyle), ""));
        if (visLeft) {
            panLeft.addChild(leftPart);
        }
        leftPart.style.setSpacing(4, 16);
        rightPart.style.setSpacing(8, 16);
        prevArrow.style.setSpacing(16, 16);
        nextArrow.style.setSpacing(16, 16);
        if (visLeft) {
            panLeft.style.setValue(12, 5);
            panLeft.style.setSpacing(32, 32);
        }
        panRight.style.setValue(12, 5);
        panRight.style.setSpacing(32, 32);
        layButton.style.setSpacing(32, 32);
        listLeft.style.setSpacing(32, 32);
        listRight.style.setSpacing(32, 32);
        panHeader.style.setSpacing(32, 32);
        um.style.setSpacing(16, 16);
        um.style.setValue(0, 16777215);
        imgBack.style.setSpacing(16, 16);
        imgBack.setBounds(0, 0, screenWidth, screenHeight);
        um.setBounds(0, 0, screenWidth, imgTemp.height);
        if (!tmp.equals(tmp2)) {
            if (screenHeight > 130 && headerMargin == 0) {
                panHeader.setBounds(0, um.height, screenWidth, 32);
            } else {
                panHeader.setBounds(0, um.height + headerMargin, screenWidth, 20);
            }
        } else {
            panHeader.setBounds(0, um.height, screenWidth, 12);
        }
        panRoot.setBounds(0, um.height + panHeader.height, screenWidth, screenHeight - um.height - 22 - panHeader.height);
        layButton.setBounds(0, screenHeight - 22, screenWidth, 22);
        listLeft.setBounds(size, screenHeight - 22, minSize, 22);
        listRight.setBounds(size + minSize, screenHeight - 22, minSize, 22);
        if (visLeft) {
            panLeft.setBounds(0, screenHeight - 22, size, 22);
        }
        panRight.setBounds(screenWidth - size, screenHeight - 22, size, 22);
        screen.addChild(imgBack);
        screen.addChild(panHeader);
        screen.addChild(imgTemp);
        screen.addChild(um);
        screen.addChild(panRoot);
        screen.addChild(layButton);
        screen.addChild(listLeft);
        screen.addChild(listRight);
        if (visLeft) {
            screen.addChild(panLeft);
        }
        screen.addChild(panRight);
        System.out.println("END CREATE SCREEN COMPONENTS");
        return screen;
    }

    /**
     * Maps the page name to a builder and a screen type: screen, hscr and clist become
     * RootScreens, while screenpage, scrstartsend, selfmessage, screen2 and screen3 become
     * InputScreens in different modes, and each then gets applyPageParams. Any other name returns
     * null, which navigate treats as a control node.
     */
    public static Screen createScreen(TemplateNode page) {
        if (page.getName().equals("screen")) {
            System.out.println("INIT SCREEN:");
            Widget screenContent = buildStandardScreen(page);
            RootScreen screen = new RootScreen(screenContent);
            applyPageParams(screen, page);
            return screen;
        }
        if (page.getName().equals("screenpage")) {
            System.out.println("INIT SCREEN PAGED:");
            Widget screenContent2 = buildPagedScreen(page);
            InputScreen screen2 = new InputScreen(InputScreen.MODE_TEXTBOX_CHOICE, screenContent2, page, false);
            applyPageParams(screen2, page);
            return screen2;
        }
        if (!page.getName().equals("screen2") && !page.getName().equals("screen3")) {
            if (page.getName().equals("scrstartsend")) {
                System.out.println("INIT SCREEN2:");
                Widget screenContent3 = buildStandardScreen(page);
                InputScreen screen3 = new InputScreen(InputScreen.MODE_PHONE_INPUT, screenContent3, page, false);
                applyPageParams(screen3, page);
                return screen3;
            }
            if (page.getName().equals("selfmessage")) {
                System.out.println("INIT SCREEN SELFMSG:");
                Widget screenContent4 = buildSelfMessageScreen(page);
                InputScreen screen4 = new InputScreen(InputScreen.MODE_POPUP_MENU, screenContent4, page, false);
                applyPageParams(screen4, page);
                return screen4;
            }
            if (page.getName().equals("hscr")) {
                System.out.println("HISTORY:");
                Widget screenContent5 = buildHistoryScreen(page);
                RootScreen screen5 = new RootScreen(screenContent5);
                applyPageParams(screen5, page);
                return screen5;
            }
            if (page.getName().equals("clist")) {
                System.out.println("CONTACT:");
                Widget screenContent6 = buildSmsScreen(page);
                RootScreen screen6 = new RootScreen(screenContent6);
                applyPageParams(screen6, page);
                return screen6;
            }
            return null;
        }
        // work out whether the paging arrows are active from the position of the selected item
        RootScreen root = (RootScreen) navigator.current;
        Screen rootScreen = root;
        Widget focused = InputScreen.findFlaggedItem(root.rootPart);
        // When nothing is flagged on the current screen, the screen below is searched instead;
        // both must be RootScreens.
        if (focused == null || !(focused instanceof Widget)) {
            RootScreen nextRoot = (RootScreen) rootScreen.next;
            rootScreen = nextRoot;
            focused = InputScreen.findFlaggedItem(nextRoot.rootPart);
        }
        Widget list;
        if (focused != null && (focused instanceof Widget) && (list = focused.parent).parent != null && (list.parent instanceof Panel)) {
            Widget panel = list.parent;
            int count = panel.getChildCount();
            int pos = panel.indexOfChild(list);
            // Example: a selected entry at position 2 of 3 sets l to 1 and r to 0, and a non-empty
            // left or right label on an input screen forces that side to 1. When the selection is
            // not inside a Panel, l and r keep their earlier values.
            if (pos == 0) {
                params.put("l", "0");
            }
            if (pos > 0) {
                params.put("l", "1");
            }
            if (pos == count - 1) {
                params.put("r", "0");
            } else {
                params.put("r", "1");
            }
            if (rootScreen instanceof InputScreen) {
                if (((InputScreen) rootScreen).leftLabel != null && ((InputScreen) rootScreen).leftLabel.length() > 0) {
                    params.put("l", "1");
                }
                if (((InputScreen) rootScreen).rightLabel != null && ((InputScreen) rootScreen).rightLabel.length() > 0) {
                    params.put("r", "1");
                }
            }
        }
        System.out.println("INIT SCREEN2:");
        Widget screenContent7 = buildListScreen(page);
        InputScreen screen7 = null;
        // screen2 and screen3 differ only in the last InputScreen argument.
        if (page.getName().equals("screen2")) {
            screen7 = new InputScreen(InputScreen.MODE_CHOICE_MENU, screenContent7, null, false);
        }
        if (page.getName().equals("screen3")) {
            screen7 = new InputScreen(InputScreen.MODE_CHOICE_MENU, screenContent7, null, true);
        }
        applyPageParams(screen7, page);
        return screen7;
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * Always false, so buildSmsScreen shows the msg9 text instead of contacts.
     */
    public static boolean isContactListSupported() {
        return false;
    }

    public static boolean openContactList() {
        return false;
    }

    public static boolean readContacts() {
        return false;
    }
}
