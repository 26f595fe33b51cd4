/*
 * JUnit checks of the app's rules against its shipped data, with the app started once before any
 * test runs. The helpers texts, expand and pixels turn a template tree or an image into plain
 * lists that the assertions can search. Tests share the static TemplateNode.params map, so each
 * test first writes or removes the keys it reads. The SMS test relies on the sms stub connection,
 * which throws IllegalArgumentException for an address that is not a phone number.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import client.App;

/** The rules the jobs rest on, checked on the shipped data in the running app. */
public class RulesTest {
    /**
     * Runs once for the whole class, so every test works in one started app and sees its loaded
     * tables and templates.
     */
    @BeforeClass
    public static void startApp() throws Exception {
        App.start();
    }

    /** The text attributes of every node of the tree, depth first. */
    private static Vector texts(TemplateNode node, Vector texts) {
        // Only nodes that have a text attribute add an entry; the others are still walked.
        if (node.getAttr("text") != null) {
            texts.addElement(node.getAttr("text"));
        }
        // A null children array marks a leaf, so the recursion stops there without failing.
        for (int i = 0; node.children != null && i < node.children.length; i++) {
            texts(node.children[i], texts);
        }
        return texts;
    }

    private static Vector expand(TemplateNode data) {
        // Each call collects into a fresh Vector, so results from different expansions never mix.
        return texts(TemplateNode.applyTemplate(data), new Vector());
    }

    /** The colours of an image's pixels, row by row. */
    private static int[] pixels(Image image) {
        // The scan length is the width, so the pixel at (x, y) lands at index y * width + x.
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void stringTablesFindEveryEntryAndNothingElse() throws Exception {
        for (int i = 0; i < StringTable.stringCount; i++) {
            // Round trip: entry i is read through the index -i, and findString must return i
            // again.
            assertEquals(i, StringTable.findString(StringTable.getString(-i, 0), StringTable.stringData, StringTable.stringOffsets));
        }
        // Index 0 reads as the empty string.
        assertEquals("", StringTable.getString(0, 0));
        assertEquals(-1, StringTable.findString("нет такой строки", StringTable.stringData, StringTable.stringOffsets));
        // A name encoded by encodeName reads back unchanged from table 1.
        assertEquals("lovemenu", StringTable.getString(TemplateNode.encodeName("lovemenu"), 1));

        // Past 32767 bytes the offsets are stored as negative shorts.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 33000 ASCII characters give 33000 bytes in modified UTF-8, more than a positive short
        // can hold.
        String large = new String(new char[33000]).replace('\0', 'a');
        out.writeUTF("x");
        out.writeUTF(large);
        // writeUTF adds a two-byte length, so "x" fills bytes 0 to 2 and the large entry starts at
        // 3 and ends at 3 + 2 + 33000 = 33005, which wraps to the short -32531.
        assertEquals(1, StringTable.findString(large, bytes.toByteArray(), new short[] {0, 3, (short) 33005}));
    }

    @Test
    public void templateDirectivesAndSubstitution() {
        assertTrue(expand(TemplateNode.createTwoFieldNode("msg", "title", "Привет")).contains("Привет"));
        // This node has no title field, so the expansion must fall back to "SMS" as its title
        // while still showing the body and the send button.
        Vector untitled = expand(TemplateNode.createFourFieldNode("msg", "x", "y", "Текст письма"));
        assertTrue(untitled.contains("SMS"));
        assertTrue(untitled.contains("Текст письма"));
        assertTrue(untitled.contains("Отправить"));

        TemplateNode empty = TemplateNode.createTwoFieldNode("lovemenu", "title", "Пусто?");
        // An empty children array, not null, is what yields the "(0)" count and the empty-list
        // placeholder.
        empty.children = new TemplateNode[0];
        Vector nothing = expand(empty);
        assertTrue(nothing.contains("Пусто? (0)"));
        assertTrue(nothing.contains("Пусто"));
        // This child path depends on the layout of the shipped main template and must change if
        // that template changes.
        TemplateNode love = TemplateNode.findTemplate("main").getChild(4).getChild(0).getChild(0).getChild(0).getChild(0);
        TemplateNode menu = TemplateNode.applyTemplate(love);
        Vector items = texts(menu, new Vector());
        // With three entries the title carries the count 3 and the placeholder is left out.
        assertTrue(items.contains("Любовные SMS (3)"));
        assertTrue(items.contains("Нежности"));
        assertFalse(items.contains("Пусто"));
        TemplateNode item = menu.getChild(4).getChild(0).getChild(1);
        assertEquals("lovetempl2", item.getChild(0).getName());

        // A phone value of only dashes counts as no number, so the unset message appears instead.
        TemplateNode.params.put("phone", "----------");
        assertTrue(expand(TemplateNode.createTwoFieldNode("startsend", "title", "T")).contains("номер не задан"));
        TemplateNode.params.put("phone", "+79160000000");
        assertTrue(expand(TemplateNode.createTwoFieldNode("startsend", "title", "T")).contains("+79160000000"));

        Vector about = expand(StringTable.loadPack("about"));
        String first = "SMS для любимых: готовые тексты и свои сообщения.";
        String last = "Свои тексты хранятся в телефоне.";
        assertTrue(about.contains("О программе"));
        // One text sits between the first and last paragraphs, and the tip follows directly after
        // the last one.
        assertEquals(about.indexOf(first) + 2, about.indexOf(last));
        String tip = (String) about.elementAt(about.indexOf(last) + 1);
        assertTrue(tip.startsWith("Совет: "));
        // "Совет: " is 7 characters long, so the tip's body must also appear on its own, earlier
        // in the list.
        assertTrue(about.indexOf(tip.substring(7)) < about.indexOf(tip));
        assertTrue(about.contains("Сайт: localhost"));
        assertTrue(about.contains("Выпуск 18-12-2026 10:00"));

        TemplateNode.params.put("p", "P");
        // Trace: %title% takes the node's title T, the unknown %x% stays as written, %@text% takes
        // the body, %*p% reads P from params, and %\n% becomes a newline.
        assertEquals("T-%x%/body/P\n", TemplateNode.substituteVars("%title%-%x%/%@text%/%*p%%\\n%", TemplateNode.createFourFieldNode("n", "title", "T", "body")));
    }

    @Test
    public void offlinePagesAreFoundByNameAndUnknownNamesGiveNotf() {
        // Each offline page names its neighbour, lovetempl2 on the right and lovetempl1 on the
        // left.
        assertEquals("lovetempl2", TemplateNode.findOfflinePage("lovetempl1", TemplateNode.midlet).getAttr("right"));
        assertEquals("lovetempl1", TemplateNode.findOfflinePage("lovetempl2", TemplateNode.midlet).getAttr("left"));
        // An unknown page name still returns a screen: the one with the page-not-found text.
        TemplateNode notFound = TemplateNode.findOfflinePage("lovetempl9", TemplateNode.midlet);
        assertEquals("screen", notFound.getName());
        assertTrue(texts(notFound, new Vector()).contains("Страница не найдена"));

        // A page node named from the page-name table keeps that name when it is expanded.
        TemplateNode page = new TemplateNode(2);
        page.strings = new String[0];
        // The page-name index of notf is offset by stringCount and negated, which selects the
        // page-name table.
        page.nameIndex = (short) (-StringTable.findString("notf", TemplateNode.pageNameData, TemplateNode.pageNameOffsets) - StringTable.stringCount);
        assertEquals("notf", TemplateNode.expandTemplate(page, TemplateNode.createTextNode("lovetempl9")).getName());
    }

    @Test
    public void phoneHistoryKeepsFifteenNumbersAndWrapsAround() {
        // History keys h0 to h14, the count hn and the position hi are cleared so earlier runs
        // cannot change the counts checked below.
        for (int i = 0; i < 15; i++) {
            TemplateNode.params.remove("h" + i);
        }
        TemplateNode.params.remove("hn");
        TemplateNode.params.remove("hi");
        // Sixteen numbers into fifteen slots: hn is 3 after the third add and 15 after the fourth,
        // as asserted.
        for (int i = 0; i < 16; i++) {
            TemplateNode.params.put("phone", "+7900000" + (100 + i));
            TemplateNode.addPhoneHistory();
            if (i == 2) {
                assertEquals("3", TemplateNode.params.get("hn"));
            }
            if (i == 3) {
                assertEquals("15", TemplateNode.params.get("hn"));
            }
        }
        assertEquals("1", TemplateNode.params.get("hi"));
        // The sixteenth number wraps around into slot 0 and moves hi to 1.
        assertEquals("+7900000115", TemplateNode.params.get("h0"));
        TemplateNode.params.put("phone", "+7900000115");
        // Adding the newest number a second time leaves hi unchanged, so no duplicate is stored.
        TemplateNode.addPhoneHistory();
        assertEquals("1", TemplateNode.params.get("hi"));
    }

    @Test
    public void transliterationAndDateTimeFormat() {
        assertEquals("SH'uka jedz, Privet!", TemplateNode.transliterate("Щука ёж, Привет!"));
        assertTrue(TemplateNode.isDateTimeFormat("18-12-2026 10:00"));
        // Dots instead of dashes, or a missing time part, fail the format; null fails as well and
        // does not throw.
        assertFalse(TemplateNode.isDateTimeFormat("18.12.2026 10:00"));
        assertFalse(TemplateNode.isDateTimeFormat("18-12-2026"));
        assertFalse(TemplateNode.isDateTimeFormat(null));
    }

    @Test
    public void layoutAlignsRowsMovesFocusAndBuildsWithoutOptionalAttributes() {
        Style right = Style.derive();
        right.setValue(9, 8);
        MultilineLayout aligned = new MultilineLayout(right);
        aligned.addChild(new TextLabel(Style.derive(), "Да"));
        aligned.resize(176, 0);
        aligned.place(0, 0, 176, 40);
        // The layout ends up narrower than the 176 pixels it is given and sits flush right, with
        // its right edge at 176.
        assertTrue(aligned.width < 176);
        assertEquals(176, aligned.posX + aligned.width);

        // Up from below a label split over several rows, focus stops on that label.
        MultilineLayout rows = new MultilineLayout(Style.derive());
        TextLabel above = new TextLabel(Style.derive(), "А");
        MultilineLayout nested = new MultilineLayout(Style.derive());
        nested.addChild(new TextLabel(Style.derive(), "Б"));
        TextLabel split = new TextLabel(Style.derive(), "Длинный текст, который не помещается в одну строку экрана");
        nested.addChild(split);
        TextLabel below = new TextLabel(Style.derive(), "В");
        above.focusable = true;
        split.focusable = true;
        below.focusable = true;
        rows.addChild(above);
        rows.addChild(nested);
        rows.addChild(below);
        rows.resize(176, 0);
        rows.place(0, 0, 176, 200);
        // The label above is also focusable, yet focus stops on the split label, which is nearer.
        assertSame(split, rows.findInDirection(below, 1, false));

        // A menu built without its optional attributes is not rounded.
        assertFalse(((Panel) LayoutBuilder.buildWidget(App.node("hscrollmenu"))).round);
        TemplateNode cell = App.node("c");
        cell.children = new TemplateNode[] {App.node("stay"), App.node("label", "text", "A"), App.node("label", "text", "B")};
        TemplateNode table = App.node("tablemenu", "selector", "sel");
        table.children = new TemplateNode[] {cell};
        GridPanel grid = (GridPanel) LayoutBuilder.buildWidget(table);
        grid.resize(176, 0);
        grid.place(0, 0, 176, 60);
        grid.getChild(0).selected = true;
        // No assertion follows: building, placing and painting a selected cell with a stay child
        // must just not throw.
        grid.paint(Image.createImage(176, 60).getGraphics(), 0, 0);
    }

    @Test
    public void drawingCentresTextAndKeepsEachSelectedSkin() {
        Image text = Image.createImage(100, 20);
        Style.derive().getFont().drawAligned(text.getGraphics(), "ШШ", 50, 0, 0, Graphics.HCENTER);
        int[] rgb = pixels(text);
        boolean leftOfCentre = false;
        for (int i = 0; i < rgb.length; i++) {
            // i % 100 is the column, so any non-white pixel in columns 0 to 49 shows the text was
            // centred on x = 50 rather than starting there.
            leftOfCentre |= i % 100 < 50 && (rgb[i] & 0xFFFFFF) != 0xFFFFFF;
        }
        assertTrue(leftOfCentre);

        int[] centres = new int[2];
        String[] skins = {"but", "header"};
        for (int i = 0; i < 2; i++) {
            // Only the sel attribute differs between the two passes, either but or header.
            SkinnedRectangle2 skin = new SkinnedRectangle2(Style.derive().setSpacing(0, 0), LayoutBuilder.loadSkinImages("but"), "but", App.node("skin", "sel", skins[i]));
            skin.addChild(new Widget(Style.derive()));
            skin.place(0, 0, 20, 20);
            skin.selected = true;
            Image box = Image.createImage(20, 20);
            skin.drawRoundedBox(box.getGraphics(), 0, 0, false);
            // Index 10 * 20 + 10 = 210 is the centre pixel of the 20 by 20 box.
            centres[i] = pixels(box)[10 * 20 + 10];
        }
        assertTrue(centres[0] != centres[1]);
    }

    @Test
    public void sms2ShowsMsg4ForANumberThePhoneRefuses() {
        TemplateNode.params.put("phone", "12-ab");
        TemplateNode.params.put("pass", "текст");
        // The letters in the phone make the sms stub throw, and that exception is what the asserts
        // below expect.
        TemplateNode.navigate(TemplateNode.createTextNode("sms2"), -1);
        assertTrue(TemplateNode.smsError.startsWith("java.lang.IllegalArgumentException"));
        assertEquals(TemplateNode.smsError, TemplateNode.params.get("err"));
        assertTrue(App.texts().contains(TemplateNode.translate("msg4")));
        // Returns the app to its home screen so that later tests start from there.
        App.home();
    }

    @Test
    public void textInputMultiTapRules() {
        TextInput input = new TextInput(Style.derive());
        // A text of one space becomes empty content.
        input.setText(" ");
        assertEquals("", input.content);
        assertTrue(input.handleEvent(50));
        // Two quick presses of key 2 step to its second letter; after the 1100 ms pause the next
        // press starts a new letter.
        assertTrue(input.handleEvent(50));
        assertEquals("б", input.content);
        App.sleep(1100);
        input.handleEvent(50);
        input.handleEvent(51);
        assertEquals("бад", input.content);
        // The star key deletes the last character.
        input.handleEvent(42);
        assertEquals("ба", input.content);
        input.inputMode = InputScreen.INPUT_MODE_LATIN;
        for (int i = 0; i < 5; i++) {
            // Five presses of 7 in Latin mode cycle back to p, and key 0 then adds a space.
            input.handleEvent(55);
        }
        input.handleEvent(48);
        assertEquals("баp ", input.content);
        input.inputMode = InputScreen.INPUT_MODE_NUMERIC;
        // In numeric mode each press adds a digit and does not cycle.
        input.handleEvent(55);
        input.handleEvent(55);
        assertEquals("баp 77", input.content);
        // Soft keys -5 and -6 are not consumed, so the caller can handle them.
        assertFalse(input.handleEvent(-5));
        assertFalse(input.handleEvent(-6));
    }

    @Test
    public void setScreenStacksOnTheFirstScreenWithinItsLimit() {
        GameLoop loop = new GameLoop();
        // The loop is stopped, so setScreen only rearranges the screen chain here.
        loop.stop();
        RootScreen low = new RootScreen();
        low.priority = 50;
        RootScreen high = new RootScreen();
        high.priority = 200;
        RootScreen popup = new RootScreen();
        popup.skip = true;
        popup.priority = 10;
        loop.setScreen(low);
        loop.setScreen(high);
        loop.setScreen(popup);
        RootScreen next = new RootScreen();
        next.limit = 100;
        loop.setScreen(next);
        // Going by priority, skip and limit, next is chained onto low, which is the first screen
        // within its limit of 100.
        assertSame(low, next.next);
        RootScreen top = new RootScreen();
        top.priority = 0;
        loop.setScreen(top);
        // A screen with priority 0 becomes current with nothing chained behind it.
        assertNull(top.next);
        assertSame(top, loop.current);
    }
}
