/*
 * Runs the app inside MicroEmulator once per test JVM and gives tests helpers to press keys, build
 * command nodes, navigate, and read labels and console output. start copies everything printed
 * into a buffer while still passing it to the console, and returns only after the main menu is
 * showing; key and type then feed the canvas and wait on app state.
 */
package client;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.microemu.app.Headless;

import unnamed.RootScreen;
import unnamed.TemplateNode;
import unnamed.TextLabel;
import unnamed.Widget;

/** Starts the app once in MicroEmulator's headless mode and drives it as a user does. */
public final class App {
    /**
     * Game and soft keys use these negative codes; keypad keys are passed as their character
     * codes, such as 50 for 2.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    public static synchronized void start() throws Exception {
        // A navigator means the app already runs, so later calls return at once and every test
        // shares one app.
        if (TemplateNode.navigator != null) {
            return;
        }
        final PrintStream console = System.out;
        // Each byte goes to the real console and, under OUT's lock, to the buffer that out reads.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (OUT) {
                    OUT.write(b);
                }
            }
        }, true, "UTF-8"));
        // In-memory record store, the system class loader and properties from the JAD, with
        // client.Main as the MIDlet.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "src/main/data/sms.jad", "client.Main"});
        // Polls every 50 ms for up to 400 rounds, about 20 seconds, until the current screen has
        // priority 1, then lets it settle.
        for (int i = 0; i < 400 && (TemplateNode.navigator == null || TemplateNode.navigator.current == null
                || TemplateNode.navigator.current.priority != 1); i++) {
            sleep(50);
        }
        sleep(300);
    }

    /** Presses and releases each key, then waits until the app is idle again. */
    public static void key(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            type(codes[i]);
            sleep(200);
            // Waits while a modal is open or the navigator still shows the pending screen.
            while (RootScreen.modalDepth > 0 || TemplateNode.navigator.current == TemplateNode.pendingScreen) {
                sleep(50);
            }
        }
    }

    /** Presses and releases keypad keys a short time apart, so that repeated presses of one key cycle. */
    public static void type(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            TemplateNode.canvas.keyPressed(codes[i]);
            TemplateNode.canvas.keyReleased(codes[i]);
            sleep(50);
        }
    }

    public static void home() {
        TemplateNode.navigate(TemplateNode.findTemplate("main"), -1);
    }

    /** A command node as the templates write it: a name and attribute pairs. */
    public static TemplateNode node(String name, String... attrs) {
        // Attribute i goes to strings[i + 1] and its stored index is i + 2, one past its position:
        // node("a", "k", "v") gives strings a, k, v with key index 2 and value index 3. attrs
        // alternate key and value; an odd count throws, as the last key's slot lies past the
        // arrays' end.
        TemplateNode node = TemplateNode.createTextNode(name);
        node.strings = new String[attrs.length + 1];
        node.strings[0] = name;
        node.attrKeyIndexes = new short[attrs.length / 2];
        node.attrValueIndexes = new short[attrs.length / 2];
        for (int i = 0; i < attrs.length; i++) {
            node.strings[i + 1] = attrs[i];
            if (i % 2 == 0) {
                node.attrKeyIndexes[i / 2] = (short) (i + 2);
            } else {
                node.attrValueIndexes[i / 2] = (short) (i + 2);
            }
        }
        node.children = new TemplateNode[0];
        return node;
    }

    public static RootScreen current() {
        return (RootScreen) TemplateNode.navigator.current;
    }

    public static String label(int key) {
        return ((TextLabel) Widget.findByKey(current().rootPart, key)).text;
    }

    /** The texts of every label on the current screen. */
    public static Vector texts() {
        Vector texts = new Vector();
        collect(current().rootPart, texts);
        return texts;
    }

    /**
     * Depth first, so label texts come in tree order, nested ones included.
     */
    private static void collect(Widget widget, Vector texts) {
        if (widget instanceof TextLabel) {
            texts.addElement(((TextLabel) widget).text);
        }
        for (int i = 0; i < widget.getChildCount(); i++) {
            collect(widget.getChild(i), texts);
        }
    }

    /** What the app has printed so far. */
    public static String out() throws UnsupportedEncodingException {
        // Same lock as the writer, so a read never sees half a write.
        synchronized (OUT) {
            return OUT.toString("UTF-8");
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
