/*
 * Drives the MIDlet lifecycle: startApp asks AppStateHelper for a start state, and the first
 * showGame creates the canvas and GameLoop navigator held in TemplateNode, then starts a thread
 * that runs loadConfig. loadConfig reads the screen size and settings through
 * TemplateNode.translate and then calls TemplateNode.initApp. Pause, stop and destroy all act
 * through that navigator, so showGame must have run first.
 */
package client;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.StringTable;
import unnamed.AppStateHelper;
import unnamed.GameCanvas;
import unnamed.TemplateNode;
import unnamed.GameLoop;

public class Main extends MIDlet implements Runnable {
    public void pauseApp() {
        TemplateNode.navigator.requestRefresh(false);
    }

    public void showGame() {
        // A null canvas marks the first call, so the navigator and loader thread are made only
        // once; later calls only show the canvas again.
        if (TemplateNode.canvas == null) {
            TemplateNode.canvas = new GameCanvas();

            TemplateNode.screenWidth = TemplateNode.canvas.getWidth();

            TemplateNode.navigator = new GameLoop();
            new Thread(this).start();
        }

        Display.getDisplay(this).setCurrent(TemplateNode.canvas);
        TemplateNode.navigator.requestRefresh(true);
    }

    public void stopGame(boolean unconditional) throws MIDletStateChangeException {
        TemplateNode.navigator.stop();
    }

    public void run() {
        loadConfig();
    }

    public static void loadConfig() {
        TemplateNode.canvas.refresh();

        TemplateNode.screenWidth = TemplateNode.canvas.getWidth();

        // A forced height of -1 means no override; forcedHeight is read from "h" only further
        // down, so a value found there applies on the next call.
        if (TemplateNode.forcedHeight != -1)
            TemplateNode.screenHeight = TemplateNode.forcedHeight;
        else
            TemplateNode.screenHeight = TemplateNode.canvas.getHeight();

        String commands = TemplateNode.translate("commands");

        if ("1".equals(commands))
            TemplateNode.canvas.addCommands();

        // Missing or malformed key settings keep the defaults
        try {
            // These parse in order inside one try, so the first missing or bad value also skips
            // every later setting, including "h".
            GameCanvas.softKeyLeft = Integer.valueOf(TemplateNode.translate("KEY_LEFT_SOFT1")).intValue();
            GameCanvas.softKeyRight = Integer.valueOf(TemplateNode.translate("KEY_RIGHT_SOFT1")).intValue();
            GameCanvas.keyAlt1 = Integer.valueOf(TemplateNode.translate("KEY_LEFT_SOFT2")).intValue();
            GameCanvas.keyAlt2 = Integer.valueOf(TemplateNode.translate("KEY_RIGHT_SOFT2")).intValue();
            TemplateNode.forcedHeight = Integer.valueOf(TemplateNode.translate("h")).intValue();
        } catch (Exception e) { ; }

        TemplateNode.parseIntOr(TemplateNode.translate("gfx"), 0);

        TemplateNode.initApp();
    }

    public static void loadResources() {
        try {
            // A failed string table read is only printed, so the templates below still load;
            // TemplateNode.midlet must already be set, because resources are looked up through its
            // class.
            DataInputStream dis = new DataInputStream(TemplateNode.midlet.getClass().getResourceAsStream("/data/dict.pack"));
            StringTable.readTable(dis, 0);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        InputStream stream = TemplateNode.midlet.getClass().getResourceAsStream("/data/templates.set");

        TemplateNode.loadTemplates(stream);
    }

    public void setMidlet() {
        TemplateNode.midlet = this;
    }

    protected final void startApp() throws MIDletStateChangeException {
        // State 0 registers this MIDlet before showing, state 2 only shows again, and any other
        // value does nothing.
        int state = AppStateHelper.startState(this);
        if (state == 0) {
            setMidlet();
            showGame();
        } else if (state == 2) {
            showGame();
        }
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        stopGame(unconditional);

        // The game is stopped even when AppStateHelper then refuses the destroy.
        if (AppStateHelper.vetoDestroy(unconditional))
            throw new MIDletStateChangeException();
    }

    public final void pauseSafely(boolean unconditional) {
        try {
            stopGame(unconditional);
        } catch (MIDletStateChangeException e) { ; }

    }

    public final void exitIfAllowed() {
        if (!AppStateHelper.exitHandled())
            notifyDestroyed();

    }
}
