/*
 * Builds the app's binary data from text and XML sources: translate lines go to
 * OUTPUT_DIR/translate, everything else into OUTPUT_DIR/data. XML trees from three folders share
 * one sorted string dictionary, and its order decides the keys that every tree and index uses, so
 * it is built and written before any tree. Templates become one set file with a tag table and
 * offsets into a shared block of trees. Pages become an index plus one data file, and each doc
 * becomes its own pack with a local string table. Images are written as PNG pieces around one
 * shared palette, and fonts as bitmap strips with width tables.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes the app's data files from the readable sources beside it:
 * Pack.java SOURCE_DIR OUTPUT_DIR. Each file takes the format its reader in the app expects.
 */
public class Pack {
    /**
     * Source folder read by lines and trees, and output data folder used by write; main sets both
     * before anything else runs.
     */
    static File src;
    static File data;

    public static void main(String[] args) throws Exception {
        src = new File(args[0]);
        File out = new File(args[1]);
        data = new File(out, "data");
        data.mkdirs();

        // Each non-comment line is stored with writeUTF, so the file is a run of length-prefixed
        // strings with no count in front; it lies beside the data folder, not inside it.
        ByteArrayOutputStream translate = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(translate);
        for (String line : lines("translate.txt")) {
            t.writeUTF(line);
        }
        Files.write(new File(out, "translate").toPath(), translate.toByteArray());

        Map<String, Element> templates = trees("templates");
        Map<String, Element> pages = trees("pages");
        Map<String, Element> docs = trees("docs");

        // The shared dictionary holds every template string but the template names, which form
        // the tag table, and every attribute name, so that keys match in any tree.
        TreeSet<String> dictSet = new TreeSet<>();
        // The empty string sorts first, as its encoded form is just the two-byte length, so it
        // takes index 0 and key 0; elements with no text point at it.
        dictSet.add("");
        for (Element e : templates.values()) {
            // Templates give every tag name, attribute name, attribute value and text; pages and
            // docs give attribute names only, so their other strings end up in each document's
            // local table.
            collect(e, dictSet, true);
        }
        for (Element e : pages.values()) {
            collect(e, dictSet, false);
        }
        for (Element e : docs.values()) {
            collect(e, dictSet, false);
        }
        // Removing template names after collecting means a template name met as a value or text is
        // keyed through the tag table instead.
        dictSet.removeAll(templates.keySet());
        List<String> dict = sorted(dictSet);
        List<String> tags = sorted(templates.keySet());
        List<String> pageNames = sorted(pages.keySet());
        write("dict.pack", table(dict));

        int shared = dict.size();
        // Shared strings map to zero or below by dictionary index, and tag names continue the
        // range below it: with 40 shared strings, dictionary entry 5 gives -5 and tag 3 gives -43.
        Function<String, Integer> templateIndex = s -> dict.contains(s) ? -dict.indexOf(s) : -tags.indexOf(s) - shared;
        ByteArrayOutputStream indexData = new ByteArrayOutputStream();
        DataOutputStream index = new DataOutputStream(indexData);
        ByteArrayOutputStream treeData = new ByteArrayOutputStream();
        // Per tag, in tag table order: its key, then the byte offset where its tree starts in the
        // shared block, taken before the tree is appended.
        for (String name : tags) {
            index.writeShort(templateIndex.apply(name));
            index.writeShort(treeData.size());
            node(new DataOutputStream(treeData), templates.get(name), templateIndex);
        }
        ByteArrayOutputStream set = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(set);
        // templates.set holds the tag table, the tag count, the key and offset pairs, the block's
        // size, then the block.
        o.write(table(tags));
        o.writeShort(tags.size());
        o.write(indexData.toByteArray());
        o.writeShort(treeData.size());
        o.write(treeData.toByteArray());
        write("templates.set", set.toByteArray());

        // Index entries are sorted by key, -(page name index) - shared, so the last page name
        // comes first. Every page lies in category 1, the file offline.set1.
        ByteArrayOutputStream pageData = new ByteArrayOutputStream();
        set = new ByteArrayOutputStream();
        o = new DataOutputStream(set);
        o.write(table(pageNames));
        // One more entry than there are pages, for the closing entry written after the loop.
        o.writeShort(pageNames.size() + 1);
        // Counting i down makes the keys rise: with 3 pages and 40 shared strings they come out as
        // -42, -41, -40.
        for (int i = pageNames.size() - 1; i >= 0; i--) {
            o.writeShort(-i - shared);
            o.writeShort(1);
            // Each offset is where the page starts in offline.set1, read before the page is
            // appended.
            o.writeInt(pageData.size());
            pageData.write(document(pages.get(pageNames.get(i)), dict));
        }
        // The closing entry has the largest key and the end offset of all page data, so the last
        // page's length is the next entry's offset minus its own.
        o.writeShort(Short.MAX_VALUE);
        o.writeShort(1);
        o.writeInt(pageData.size());
        write("offline.set", set.toByteArray());
        write("offline.set1", pageData.toByteArray());

        // Docs come out in name order, as trees returns a TreeMap.
        for (Map.Entry<String, Element> doc : docs.entrySet()) {
            write(doc.getKey() + ".pack", document(doc.getValue(), dict));
        }

        // Three bitmap fonts from two faces at two sizes, each built from the same fonts.txt rows.
        images();
        font("fT", "DejaVuSans-Bold.ttf", 11);
        font("fN", "DejaVuSans.ttf", 11);
        font("fH", "DejaVuSans-Bold.ttf", 13);
    }

    static List<String> lines(String name) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(new File(src, name).toPath(), StandardCharsets.UTF_8)) {
            // Only fully empty lines and lines starting with # are dropped; a line of spaces is
            // kept.
            if (!line.isEmpty() && !line.startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    static void write(String name, byte[] bytes) throws IOException {
        Files.write(new File(data, name).toPath(), bytes);
    }

    /** Each XML file of the folder is one tree, named by the file. */
    static Map<String, Element> trees(String folder) throws Exception {
        Map<String, Element> result = new TreeMap<>();
        // Every file in the folder is parsed; the key drops each ".xml" in the file name, and the
        // TreeMap keeps names in String order.
        for (File f : new File(src, folder).listFiles()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
            result.put(f.getName().replace(".xml", ""), root);
        }
        return result;
    }

    static List<Element> children(Element e) {
        List<Element> result = new ArrayList<>();
        // Only direct element children, in document order; text and comment nodes are skipped.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /** The node's own text, with "\n" standing for a line break. */
    static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        // Only direct text nodes count, so text inside child elements stays with those children.
        // Trimming comes before the escape is replaced, so an escaped break at either end
        // survives.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString().trim().replace("\\n", "\n");
    }

    static void collect(Element e, TreeSet<String> set, boolean all) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            set.add(attrs.item(i).getNodeName());
            // With all set, attribute values, the tag name and the text are gathered too,
            // recursively for every descendant.
            if (all) {
                set.add(attrs.item(i).getNodeValue());
            }
        }
        if (all) {
            set.add(e.getTagName());
            set.add(text(e));
        }
        for (Element c : children(e)) {
            collect(c, set, all);
        }
    }

    /**
     * Bytes as writeUTF writes them: a two-byte length, then the modified UTF-8 form, so "ab"
     * gives 4 bytes.
     */
    static byte[] utf(String s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(s);
        return b.toByteArray();
    }

    /** Sorted as StringTable.findString searches: by encoded length, then by signed bytes. */
    static List<String> sorted(java.util.Collection<String> strings) {
        List<String> list = new ArrayList<>(strings);
        list.sort((a, b) -> {
            try {
                byte[] x = utf(a);
                byte[] y = utf(b);
                // Lengths include the prefix, so shorter strings come first: "b" (3 bytes)
                // precedes "ab" (4). Equal lengths compare byte by byte as signed values, so bytes
                // of 0x80 and above sort before ASCII.
                return x.length != y.length ? x.length - y.length : Arrays.compare(x, y);
            } catch (IOException e) {
                // Comparator cannot throw the checked IOException, so it is rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
        return list;
    }

    /** A string table: count, the entry lengths, then the entries as writeUTF wrote them. */
    static byte[] table(List<String> strings) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(strings.size());
        for (String s : strings) {
            // Each length includes the entry's two-byte prefix, so it equals the bytes that entry
            // takes below.
            o.writeShort(utf(s).length);
        }
        for (String s : strings) {
            o.write(utf(s));
        }
        return b.toByteArray();
    }

    /**
     * Writes the element in preorder: tag key, attribute count as one byte, a key pair for each
     * attribute name and value, text key, child count as one byte, then each child the same way.
     * The index function picks the numbering, so one writer serves templates and documents.
     */
    static void node(DataOutputStream o, Element e, Function<String, Integer> index) throws IOException {
        o.writeShort(index.apply(e.getTagName()));
        NamedNodeMap attrs = e.getAttributes();
        o.writeByte(attrs.getLength());
        for (int i = 0; i < attrs.getLength(); i++) {
            o.writeShort(index.apply(attrs.item(i).getNodeName()));
            o.writeShort(index.apply(attrs.item(i).getNodeValue()));
        }
        o.writeShort(index.apply(text(e)));
        List<Element> children = children(e);
        o.writeByte(children.size());
        for (Element c : children) {
            node(o, c, index);
        }
    }

    /** A tree with its own string table; dictionary strings keep their shared index. */
    static byte[] document(Element root, List<String> dict) throws IOException {
        Map<String, Integer> local = new LinkedHashMap<>();
        ByteArrayOutputStream tree = new ByteArrayOutputStream();
        node(new DataOutputStream(tree), root,
                s -> dict.contains(s) ? -dict.indexOf(s) : local.computeIfAbsent(s, k -> local.size() + 1));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The local table comes first, as its count and each string by writeUTF, then the tree.
        o.writeShort(local.size());
        for (String s : local.keySet()) {
            o.writeUTF(s);
        }
        o.write(tree.toByteArray());
        return b.toByteArray();
    }

    /**
     * A PNG chunk: data length, type and data, then a CRC-32 over type and data. Decoding the body
     * as ISO-8859-1 maps each byte to one char and back, so the body bytes come out unchanged
     * after the type.
     */
    static byte[] chunk(String type, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(body.length);
        byte[] typed = (type + new String(body, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        o.write(typed);
        CRC32 crc = new CRC32();
        crc.update(typed);
        o.writeInt((int) crc.getValue());
        return b.toByteArray();
    }

    /**
     * images.pack: the names, one shared PLTE chunk, each image's size and IHDR checksum, then
     * each image's IDAT chunk. ImageBank puts the PNG together around them.
     */
    static void images() throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<Integer> palette = new ArrayList<>();
        for (String line : lines("images.txt")) {
            // Each line holds a name, width, height and hex RGB colour, split on runs of
            // whitespace. A colour enters the palette once, in first-seen order, so its palette
            // index is its position here.
            String[] row = line.trim().split("\\s+");
            rows.add(row);
            int colour = Integer.parseInt(row[3], 16);
            if (!palette.contains(colour)) {
                palette.add(colour);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(rows.size());
        for (String[] row : rows) {
            o.writeUTF(row[0]);
        }
        byte[] plte = new byte[palette.size() * 3];
        for (int i = 0; i < palette.size(); i++) {
            // Three bytes per colour, red, green and blue from the top, middle and low byte; the
            // byte cast keeps the low eight bits.
            plte[i * 3] = (byte) (palette.get(i) >> 16);
            plte[i * 3 + 1] = (byte) (palette.get(i) >> 8);
            plte[i * 3 + 2] = (byte) (int) palette.get(i);
        }
        byte[] plteChunk = chunk("PLTE", plte);
        o.writeShort(plteChunk.length);
        o.write(plteChunk);
        for (String[] row : rows) {
            int w = Integer.parseInt(row[1]);
            int h = Integer.parseInt(row[2]);
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            // Bit depth 8, colour type 3 for a palette image, then compression, filter and
            // interlace 0, as PNG defines IHDR.
            i.write(new byte[] {8, 3, 0, 0, 0});
            byte[] c = chunk("IHDR", ihdr.toByteArray());
            o.writeShort(w);
            o.writeShort(h);
            // Only the IHDR chunk's last four bytes, its CRC, are stored, after width and height
            // as shorts.
            o.write(c, c.length - 4, 4);
        }
        for (String[] row : rows) {
            int w = Integer.parseInt(row[1]);
            int h = Integer.parseInt(row[2]);
            // Each scanline is a filter byte of 0 then w palette indexes, and every pixel takes
            // the row's one colour: for w=2, h=2 and colour index 1 the raw data is 0,1,1,0,1,1.
            byte[] raw = new byte[(w + 1) * h];
            Arrays.fill(raw, (byte) palette.indexOf(Integer.parseInt(row[3], 16)));
            for (int y = 0; y < h; y++) {
                raw[y * (w + 1)] = 0;
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            byte[] buf = new byte[raw.length + 64];
            // A default Deflater writes the zlib stream IDAT holds; deflate returns the count of
            // compressed bytes, so only those are copied.
            byte[] idat = chunk("IDAT", Arrays.copyOf(buf, deflater.deflate(buf)));
            // Each IDAT chunk is written after its own length as a short.
            o.writeShort(idat.length);
            o.write(idat);
        }
        write("images.pack", b.toByteArray());
    }

    /** A bitmap font: one image row per line of fonts.txt, and the .bin that maps it. */
    static void font(String name, String file, int size) throws Exception {
        // The face is loaded from the system's font folder and scaled to size points.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu", file)).deriveFont((float) size);
        List<String> rows = lines("fonts.txt");
        // A 1×1 image only supplies a Graphics2D to measure with.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        int lineHeight = fm.getHeight();
        int width = 1;
        int count = 0;
        for (String row : rows) {
            // Each character takes its advance plus one pixel, so the strip is as wide as the
            // widest row plus one pixel per character.
            width = Math.max(width, fm.stringWidth(row) + row.length());
            count += row.length();
        }
        BufferedImage image = new BufferedImage(width, lineHeight * rows.size(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Antialiasing off keeps glyph pixels solid black on the transparent ARGB background.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(Color.BLACK);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The .bin holds line height as a byte, the total character count, the row count as a
        // byte, each row by writeUTF, then one width byte per character.
        o.writeByte(lineHeight);
        o.writeInt(count);
        o.writeByte(rows.size());
        ByteArrayOutputStream widths = new ByteArrayOutputStream();
        for (int r = 0; r < rows.size(); r++) {
            String row = rows.get(r);
            o.writeUTF(row);
            int x = 0;
            for (char ch : row.toCharArray()) {
                // The stored width matches the advance the drawing uses, so the n-th width byte
                // gives the n-th character's slot, counting through all rows in order.
                int w = fm.charWidth(ch) + 1;
                // Glyphs sit on row r's baseline, r line heights down plus the ascent, packed from
                // the left edge.
                g.drawString(String.valueOf(ch), x, r * lineHeight + fm.getAscent());
                widths.write(w);
                x += w;
            }
        }
        o.write(widths.toByteArray());
        write(name + ".bin", b.toByteArray());
        ImageIO.write(image, "png", new File(data, name + ".png"));
    }
}
