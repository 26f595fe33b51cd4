package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Full-screen canvas; holds the soft key codes and forwards keys and painting to the screen loop.
public final class GameCanvas extends Canvas implements CommandListener {
    public static int softKeyLeft = -6;
    public static int keyAlt1 = 0;
    public static Command okCommand = new Command("", Command.OK, 1);
    public static int softKeyRight = -7;
    public static int keyAlt2 = 0;
    public static Command screenCommand = new Command("", Command.SCREEN, 2);

    // full screen mode is applied once more on the first refresh
    private boolean firstFrame = true;

    public GameCanvas() {
        // No listener is set until addCommands registers this canvas.
        this.setCommandListener(null);
        this.setFullScreenMode(true);
        this.repaint();
    }

    /** Repaints this canvas and waits for the paint to finish. */
    public final void refresh() {
        if (this.firstFrame) {
            this.firstFrame = false;
            this.setFullScreenMode(true);
        }

        this.repaint();
        // Blocks the calling loop thread until paint has run.
        this.serviceRepaints();
    }

    /** Called when the canvas is hidden. */
    public final void hideNotify() {
        // Passing false leaves the pending refresh count unchanged.
        TemplateNode.navigator.requestRefresh(false);
    }

    /** Called when the canvas is shown again; requests a full refresh. */
    public final void showNotify() {
        TemplateNode.navigator.requestRefresh(true);
    }

    public final void sizeChanged(int width, int height) {
        TemplateNode.navigator.requestRefresh(true);
    }

    /** Repaints the canvas. */
    public final void paint(Graphics g) {
        // paint can be called before a navigator exists.
        if (TemplateNode.navigator != null) {
            TemplateNode.navigator.paintScreen(g);
        }
    }

    /** Registers all the commands which will be used by the client, redirecting them to this canvas. */
    public final void addCommands() {
        this.addCommand(okCommand);
        this.addCommand(screenCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Commands are passed on as the same sentinel codes that keyPressed treats like the
            // soft keys.
            this.keyPressed('\uaaaa');
        } else if (command == screenCommand) {
            this.keyPressed('\ubbbb');
        }
    }

    /** Maps a key press, including the soft keys and commands, to a key code for the TemplateNode, then forwards the raw key to the loop. */
    public final void keyPressed(int keyCode) {
        // The left soft key, keyAlt1 and the OK command map to 0. The right soft key, keyAlt2 and
        // the screen command map to 1.
        if (keyCode != softKeyLeft && keyCode != keyAlt1 && keyCode != '\uaaaa') {
            if (keyCode != softKeyRight && keyCode != keyAlt2 && keyCode != '\ubbbb') {
                int gameAction = this.getGameAction(keyCode);
                if (gameAction == Canvas.LEFT) {
                    TemplateNode.lastCode = 2;
                } else if (gameAction == Canvas.RIGHT) {
                    TemplateNode.lastCode = 3;
                } else if (gameAction == Canvas.UP) {
                    TemplateNode.lastCode = 4;
                } else if (gameAction == Canvas.DOWN) {
                    TemplateNode.lastCode = 5;
                } else if (keyCode == Canvas.KEY_NUM0) {
                    TemplateNode.lastCode = 8;
                } else if (keyCode == Canvas.KEY_POUND) {
                    TemplateNode.lastCode = 6;
                } else if (keyCode == Canvas.KEY_STAR) {
                    TemplateNode.lastCode = 7;
                }

                // FIRE overrides whatever direction was set above.
                if (gameAction == Canvas.FIRE) {
                    TemplateNode.lastCode = 0;
                }

            } else {
                TemplateNode.lastCode = 1;
            }
        } else {
            TemplateNode.lastCode = 0;
        }

        // The raw code is forwarded, including the sentinel codes.
        TemplateNode.navigator.keyEvent(keyCode);
    }

    /** Clears the last key code when a key is released. */
    public final void keyReleased(int keyCode) {
        TemplateNode.lastCode = -1;
    }
}
