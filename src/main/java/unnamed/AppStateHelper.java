package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Tells Main where the MIDlet stands in its life cycle: first start or resume, and whether an exit
 * is already under way.
 */
public final class AppStateHelper {
    private static MIDlet started;
    private static boolean exiting;

    /** 0 on the first start, which records the MIDlet; 2 on every later start, a resume. */
    public static int startState(MIDlet midlet) {
        if (started == null) {
            started = midlet;
            return 0;
        }
        return 2;
    }

    /** No destroy is refused; it only marks the exit as under way. */
    public static boolean vetoDestroy(boolean unconditional) {
        exiting = true;
        return false;
    }

    /** false the first time the exit is announced, true once an exit or destroy is under way. */
    public static boolean exitHandled() {
        boolean handled = exiting;
        exiting = true;
        return handled;
    }
}
