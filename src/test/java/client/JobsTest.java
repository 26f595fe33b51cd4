/*
 * Acceptance tests that walk the app through its features with key presses on the one shared app:
 * main menu, lists, message pages, the send screen and its popups, the native text editor, keypad
 * input modes, transliteration, sending, saved texts, control nodes and the MIDlet life cycle.
 * State carries over between tests, such as the text saved in job12 and changed in job13, so each
 * test returns home first and order matters. Native editor screens are answered by calling
 * commandAction directly and waiting for the display to change.
 */
package client;

import static client.App.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AnimatedWidget;
import unnamed.GameCanvas;
import unnamed.GridPanel;
import unnamed.InputScreen;
import unnamed.RecordStorage;
import unnamed.ScrollPane;
import unnamed.TemplateNode;
import unnamed.Widget;

/** One test a job, run in order on the one app; the last one ends it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * The send screen's starting text in these runs; its length shows in the send screen's label.
     */
    private static final String FIRST_TEXT = "Ты — лучшее, что случилось со мной. Люблю тебя!";

    /**
     * Names sort ascending, so the zero-padded job numbers fix the order.
     */
    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    /**
     * From home, four presses of FIRE reach the send screen, mode 4; the assert stops later steps
     * from running on another screen.
     */
    private static void openSendScreen() {
        home();
        key(FIRE, FIRE, FIRE, FIRE);
        assertEquals(4, ((InputScreen) current()).mode);
    }

    /**
     * The screen must be in mode 7 and its textBox must become the display's current item before
     * the test writes into it.
     */
    private static InputScreen textBoxScreen() {
        InputScreen editor = (InputScreen) current();
        assertEquals(7, editor.mode);
        shown(Display.getDisplay(TemplateNode.midlet), editor.textBox);
        return editor;
    }

    /**
     * Sends a Command of the given type with an empty label straight to the screen, with the
     * TextBox as source, then waits for the app to react.
     */
    private static void answer(InputScreen editor, int commandType) {
        editor.commandAction(new Command("", commandType, 1), editor.textBox);
        sleep(300);
    }

    /** On a new send screen: the phone popup's first item opens the number editor. */
    private static void enterPhone(String number) {
        key(FIRE, FIRE);
        InputScreen editor = textBoxScreen();
        editor.textBox.setString(number);
        answer(editor, Command.OK);
    }

    @Test
    public void job01StartShowsTheAnimatedMainMenu() {
        home();
        assertEquals(1, current().priority);
        assertNull(current().next);
        // The grid sits inside the ScrollPane that is the root part's fifth child; its first
        // cell's first child must animate.
        GridPanel grid = (GridPanel) ((ScrollPane) current().rootPart.getChild(4)).getChild(0);
        assertTrue(grid.getChild(0).getChild(0) instanceof AnimatedWidget);
        assertEquals("Любовные SMS", label(100));
    }

    @Test
    public void job02ArrowsMoveFireOpensBackReturnsListsScroll() {
        home();
        key(RIGHT);
        assertEquals("Мои SMS", label(100));
        key(LEFT, FIRE);
        assertEquals(2, current().priority);
        key(RIGHT_SOFT);
        assertEquals(1, current().priority);
        // Five DOWN presses on a list taller than its pane must scroll it.
        key(FIRE, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN);
        ScrollPane list = (ScrollPane) Widget.findByKey(current().rootPart, 700);
        assertTrue(list.contentHeight > list.height);
        assertTrue(list.scrollOffset > 0);
    }

    @Test
    public void job03LoveSmsPagesAndTheNotFoundPage() {
        home();
        key(FIRE);
        assertTrue(texts().contains("Любовные SMS (3)"));
        key(FIRE);
        assertEquals(6, ((InputScreen) current()).mode);
        assertTrue(texts().contains("Признания"));
        key(RIGHT);
        assertTrue(texts().contains("Нежности"));
        key(RIGHT_SOFT);
        assertTrue(texts().contains("Любовные SMS (3)"));
        key(DOWN, DOWN, FIRE);
        assertTrue(texts().contains("Страница не найдена"));
    }

    @Test
    public void job04ReadAMessageAndStepAcrossPages() {
        home();
        key(FIRE, FIRE, DOWN, FIRE);
        assertEquals(5, ((InputScreen) current()).mode);
        assertEquals("Признание 2", label(104));
        assertEquals("Каждый день с тобой — праздник. Скучаю!", label(102));
        key(LEFT);
        assertEquals("Признание 1", label(104));
        // Six RIGHT presses cross into the next group's first message; the sleeps give the page
        // change time before labels are read.
        key(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        sleep(500);
        assertEquals("Нежность 1", label(104));
        key(LEFT);
        sleep(500);
        // LEFT from a group's first message goes back to the previous group's last one.
        assertEquals("Признание 6", label(104));
        key(FIRE);
        assertEquals(4, ((InputScreen) current()).mode);
        // FIRE passes the message's text and title on as the params pass and title.
        assertEquals("Ты делаешь меня счастливым.", TemplateNode.params.get("pass"));
        assertEquals("Признание 6", TemplateNode.params.get("title"));
    }

    @Test
    public void job05SendScreenOpensItsTwoPopups() {
        openSendScreen();
        InputScreen send = (InputScreen) current();
        assertEquals("Текст(" + FIRST_TEXT.length() + ")", label(600));
        key(FIRE);
        assertSame(send.popupPhone, current());
        key(RIGHT_SOFT, DOWN, FIRE);
        assertSame(send.popupMenu, current());
    }

    @Test
    public void job06PhoneNumberFromTheNativeEditor() {
        openSendScreen();
        enterPhone("+79160000001");
        assertEquals("+79160000001", label(101));
        assertEquals("+79160000001", TemplateNode.params.get("phone"));
        key(FIRE, FIRE);
        InputScreen editor = textBoxScreen();
        editor.textBox.setString("123");
        // BACK leaves the number as it was, on the label and in params.
        answer(editor, Command.BACK);
        assertEquals("+79160000001", label(101));
        assertEquals("+79160000001", TemplateNode.params.get("phone"));
    }

    @Test
    public void job07PhoneHistoryReopensTheSendScreen() {
        openSendScreen();
        enterPhone("+79160000007");
        key(FIRE, DOWN, DOWN, DOWN, FIRE, RIGHT_SOFT, FIRE, UP, UP, FIRE);
        assertTrue(texts().contains("+79160000007"));
        // Clearing phone makes the checks below prove that the history row filled it in. Rows are
        // stepped through params h0, h1 and so on until the entered number's row is selected.
        TemplateNode.params.put("phone", "");
        for (int row = 0; !"+79160000007".equals(TemplateNode.params.get("h" + row)); row++) {
            key(DOWN);
        }
        key(FIRE);
        assertEquals(4, ((InputScreen) current()).mode);
        assertEquals("+79160000007", TemplateNode.params.get("phone"));
        assertEquals("+79160000007", label(101));
    }

    @Test
    public void job08ContactsShowTheUnsupportedMessage() {
        openSendScreen();
        key(FIRE, DOWN, DOWN, FIRE);
        assertTrue(texts().contains(TemplateNode.translate("msg9")));
    }

    @Test
    public void job09EditTheTextWithTheKeypadInEveryMode() {
        openSendScreen();
        key(DOWN, FIRE, FIRE);
        InputScreen editor = (InputScreen) current();
        assertEquals(1, editor.mode);
        assertEquals(FIRST_TEXT, editor.inputField.content);
        // Each 42 is the * key, which erases one character, so the loop empties the field.
        for (int i = 0; i < FIRST_TEXT.length(); i++) {
            type(42);
        }
        // Two quick presses of key 2 in Russian mode cycle from а to б, as type waits only 50 ms
        // between presses, well under TextInput's one-second cycle time.
        type(50, 50);
        // After the menu switches to Latin, 3 gives d; after it switches to numeric, 5 types the
        // digit itself. Each key call waits 200 ms, and the mode steps in between, so these
        // presses do not cycle.
        key(FIRE, DOWN, DOWN, FIRE, 51, FIRE, DOWN, FIRE, 53);
        assertEquals("бd5", editor.inputField.content);
        assertEquals("3", label(500));
        key(FIRE, UP, UP, UP, FIRE);
        assertEquals(4, ((InputScreen) current()).mode);
        assertEquals("бd5", TemplateNode.params.get("pass"));
        assertEquals("Текст(3)", label(600));

        key(DOWN, FIRE, FIRE, FIRE, DOWN, FIRE);
        InputScreen textBox = textBoxScreen();
        assertEquals("бd5", textBox.textBox.getString());
        String longText = "Длинный текст SMS, который не помещается на экране целиком. ";
        longText = longText + longText + longText + longText;
        textBox.textBox.setString(longText);
        answer(textBox, Command.OK);
        // The long text comes back into the keypad editor, which scrolls to its end, so the pane's
        // offset is above zero.
        editor = (InputScreen) current();
        assertEquals(longText, editor.inputField.content);
        assertTrue(((ScrollPane) editor.rootPart.getChild(4)).scrollOffset > 0);

        openSendScreen();
        // A screen built from a command node alone must start in Russian input mode, the TextInput
        // default.
        TemplateNode.navigate(node("inputscreen", "screen", "edittext", "popupmenu", "editmenu", "id", "600", "data", "pass"), -1);
        assertEquals(InputScreen.INPUT_MODE_RUSSIAN, ((InputScreen) current()).inputField.inputMode);
    }

    @Test
    public void job10TransliterateTheText() {
        openSendScreen();
        key(DOWN, FIRE, DOWN, FIRE);
        assertEquals(4, ((InputScreen) current()).mode);
        assertEquals("Tj' — luchshee, chto sluchilos' so mnoj. Ljublju tebja!", TemplateNode.params.get("pass"));
    }

    @Test
    public void job11SendThroughSms2AndTheSmsNode() throws Exception {
        openSendScreen();
        enterPhone("+79160000011");
        key(FIRE, DOWN, DOWN, DOWN, FIRE);
        assertTrue(out().contains("SMS to +79160000011: " + FIRST_TEXT));
        assertTrue(texts().contains(TemplateNode.translate("msg1")));
        // Each send prints a line with this prefix, so counting the pieces split on it gives the
        // sends so far, and the second send must add one.
        int sent = out().split("SMS to ").length;
        key(RIGHT_SOFT, DOWN, FIRE, DOWN, DOWN, FIRE);
        assertEquals(sent + 1, out().split("SMS to ").length);
        assertTrue(texts().contains("Сообщение отправлено"));
    }

    @Test
    public void job12MySmsWriteSaveAndSend() {
        home();
        key(RIGHT, FIRE);
        assertEquals(3, ((InputScreen) current()).mode);
        key(FIRE, FIRE);
        assertEquals(2, ((InputScreen) current()).mode);
        // Two quick presses of key 5 give н, the second letter of мноп.
        type(53, 53);
        key(FIRE, FIRE);
        assertEquals(3, ((InputScreen) current()).mode);
        assertEquals("1", TemplateNode.params.get("tn"));
        assertEquals("н", TemplateNode.params.get("t0"));
        // Loads the record store to check the text was stored there, not only put in params.
        Hashtable stored = new Hashtable();
        RecordStorage.loadEntries(stored);
        assertEquals("н", stored.get("t0"));
        key(FIRE, DOWN, DOWN, FIRE);
        assertEquals(5, ((InputScreen) current()).mode);
        assertEquals("н", label(102));
        key(FIRE);
        assertEquals(4, ((InputScreen) current()).mode);
        assertEquals("н", TemplateNode.params.get("pass"));
    }

    @Test
    public void job13ChangeAndDeleteASavedText() {
        home();
        key(RIGHT, FIRE, FIRE, DOWN, FIRE);
        InputScreen editor = (InputScreen) current();
        assertEquals(2, editor.mode);
        // Key 6 appends р to the н saved in job12.
        type(54);
        key(FIRE, FIRE);
        assertEquals("нр", TemplateNode.params.get("t0"));
        key(FIRE, DOWN, DOWN, DOWN, FIRE);
        // Deleting the only saved text sets the count tn back to 0.
        assertEquals("0", TemplateNode.params.get("tn"));

        // An editsms node without a popupmenu attribute gives a screen where FIRE opens nothing,
        // so the same screen stays current.
        TemplateNode.navigate(node("editsms", "op", "new", "screen", "edittext"), -1);
        InputScreen withoutPopup = (InputScreen) current();
        key(FIRE);
        assertSame(withoutPopup, current());
    }

    @Test
    public void job14ControlNodesFileIfdatetimeAndWap() throws Exception {
        home();
        key(DOWN, FIRE);
        assertTrue(texts().contains("Выпуск 18-12-2026 10:00"));
        key(FIRE);
        assertEquals(1, current().priority);
        key(RIGHT, FIRE);
        assertTrue(out().contains("http://localhost/"));
        assertEquals(1, current().priority);
    }

    @Test
    public void job16LifecycleCommandsAndExit() throws Exception {
        Main midlet = TemplateNode.midlet;
        Display display = Display.getDisplay(midlet);
        Form form = new Form("");
        // Pausing and showing another Form, then calling startApp, must bring the canvas back.
        midlet.pauseApp();
        display.setCurrent(form);
        shown(display, form);
        midlet.startApp();
        shown(display, TemplateNode.canvas);
        home();
        key(FIRE);
        TemplateNode.canvas.addCommands();
        // The screen command sent to the canvas must lead back to the main screen.
        TemplateNode.canvas.commandAction(GameCanvas.screenCommand, TemplateNode.canvas);
        sleep(300);
        assertEquals(1, current().priority);
        key(RIGHT_SOFT);
        // RIGHT_SOFT on the main screen exits, and the printed output must show notifyDestroyed.
        assertTrue(out().contains("notifyDestroyed"));
        midlet.destroyApp(true);
    }

    /** MicroEmulator shows a displayable through its event queue, so wait for it to become current. */
    private static void shown(Display display, Object displayable) {
        for (int i = 0; i < 100 && display.getCurrent() != displayable; i++) {
            sleep(50);
        }
        assertSame(displayable, display.getCurrent());
    }
}
