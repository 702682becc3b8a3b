/*
 * Runs a MIDlet whose list menu opens a DriverScreen, a help form or an information alert. The
 * constructor fills the help form from formLines and wires the commands. On first start, startApp
 * puts a SplashScreen in front of the menu. commandAction dispatches on command identity: exit,
 * back, enable, disable and dismiss act directly, while open or an implicit list selection acts on
 * the selected menu index. The static suppressed flag, set from SplashScreen.bypass during
 * construction, switches startApp and commandAction to a separate set of rules.
 */
package org.zalrelin.midp.driver;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.zalrelin.midp.common.SplashScreen;

public final class
Driver
    extends MIDlet
    implements CommandListener
{
    /**
     * Built during class initialisation through the static decode, in the index order
     * commandAction uses: 0 opens the driver screen, 1 the help form, 2 the alert.
     */
    private static final String[] menuItems =
    {
        decode(""),
        decode(""),
        decode("")
    };

    private static final String[] formLines =
    {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    private static final String blank = "";

    private DriverScreen driverScreen;
    private Command exitCommand =
        new Command(decode(""),
                    Command.EXIT, 1);
    private Command okCommand =
        new Command(decode(""),
                    Command.OK, 1);
    private Command backCommand =
        new Command(decode(""),
                    Command.STOP, 1);
    private Command confirmCommand =
        new Command(decode(""),
                    Command.OK, 1);
    private Command enableCommand =
        new Command(decode(""), Command.CANCEL, 1);
    private Command disableCommand =
        new Command(decode(""), Command.CANCEL, 1);
    private Command dismissCommand =
        new Command(decode(""),
                    Command.STOP, 1);
    private Command openCommand =
        new Command(decode(""),
                    Command.OK, 1);
    
    private Form     helpForm = new Form(decode(""));
    private Display  display;
    private List     menu =
        new List(decode(""),
                 List.IMPLICIT, menuItems, null);
    public static boolean suppressed = false;

    public Driver() {
        int i = 0;
        // With suppressed false, go alternates: a true pass checks the bound and clears go, and a
        // false pass appends formLines[i] and advances, so entries 0 to 4 are appended in order
        // before the commands are added.
        boolean go = !suppressed;
        while (true) {
            if (go) {
                if (i < formLines.length) {
                    go = false;
                    continue;
                }
                helpForm.addCommand(backCommand);
                helpForm.setCommandListener(this);
                menu.addCommand(exitCommand);
                menu.addCommand(openCommand);
                menu.setCommandListener(this);
                if (!suppressed) {
                    // This ties the two flags together: once bypass is seen here, suppressed stays
                    // true and changes startApp and commandAction from then on.
                    if (SplashScreen.bypass) {
                        suppressed = true;
                    }
                    return;
                }
            } else {
                helpForm.append(formLines[i]);
            }
            i++;
            go = true;
        }
    }
    
    public void startApp() {
        // display is null only on the first call, so the splash is built once; later calls, such
        // as a resume after pauseApp, show the menu directly.
        if (!suppressed && display == null) {
            display = Display.getDisplay(this);
            // The SplashScreen constructor makes itself current and later switches to menu, so
            // nothing else is shown here.
            new SplashScreen(display, menu);
            return;
        }
        display.setCurrent(menu);
    }

    public void commandAction(Command cmd, Displayable displayable) {
        if (!suppressed) {
            if (cmd == exitCommand) {
                // destroyApp is called explicitly because the platform does not call it after a
                // MIDlet reports its own destruction with notifyDestroyed.
                destroyApp(false);
                notifyDestroyed();
                return;
            }
            if (cmd == backCommand) {
                display.setCurrent(menu);
                return;
            }
            if (cmd == enableCommand) {
                // Enable and disable replace each other on the driver screen, so after opening it
                // offers one of the pair at a time.
                driverScreen.setEnabled(true);
                driverScreen.removeCommand(enableCommand);
                driverScreen.addCommand(disableCommand);
                return;
            }
            if (cmd == disableCommand) {
                driverScreen.setEnabled(false);
                driverScreen.removeCommand(disableCommand);
                driverScreen.addCommand(enableCommand);
                return;
            }
            if (cmd == dismissCommand) {
                // The screen is stopped before the menu returns; opening again builds a new
                // DriverScreen rather than reusing this one.
                driverScreen.stop();
                display.setCurrent(menu);
                return;
            }
            // An IMPLICIT list sends SELECT_COMMAND when an item is chosen directly, so it is
            // handled like openCommand; any other command is ignored.
            if (cmd != openCommand && cmd != List.SELECT_COMMAND) {
                return;
            }
            int i = menu.getSelectedIndex();
            
            // getSelectedIndex gives -1 when nothing is selected, which the default case ignores;
            // index 2 breaks out to the alert below.
            switch (i) {
            case 0:
                // A fresh instance is built on each open, and its commands and listener are
                // attached before it is made current and started.
                driverScreen = new DriverScreen(Display.getDisplay(this));
                driverScreen.addCommand(dismissCommand);
                driverScreen.addCommand(enableCommand);
                driverScreen.setCommandListener(this);
                display.setCurrent(driverScreen);
                driverScreen.start();
                return;
            case 1:
                display.setCurrent(helpForm);
                return;
            case 2:
                break;
            default:
                return;
            }
        } else {
            if (cmd == exitCommand) {
                display.setCurrent(menu);
            }
            if (cmd == enableCommand) {
                driverScreen.setEnabled(false);
                driverScreen.removeCommand(disableCommand);
                driverScreen.addCommand(enableCommand);
            }
            if (cmd != dismissCommand && cmd != List.SELECT_COMMAND) {
                return;
            }
            driverScreen.start();
            display.setCurrent(helpForm);
        }
        Alert alert = new Alert(decode(""),
				decode(""),
				null, AlertType.INFO);
        // Alert.FOREVER keeps the alert up until the user dismisses it; with no next screen given,
        // the display then returns to the screen that was current before.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    public void pauseApp() {
        // A null current screen asks the device to move the MIDlet to the background; startApp
        // shows the menu again on resume.
        display.setCurrent(null);
    }

    /**
     * Nothing to release; the exit command calls this before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {

    }

    // XORs each character with a repeating five-value key.
    private static String decode(String value) {
        char[] c = value.toCharArray();
        int i = 0;
        int limit = c.length;
        // go starts true only for input with no characters; otherwise index 0, which exists, is
        // XORed before the first bound check, and every later pass checks the bound first.
        boolean go = (limit < 1);
        while (true) {
            if (go && i >= limit) {
                return new String(c);
            }
            int key;
            // Index 6 gives 6 % 5 = 1 and uses the second key, so the keys repeat every five
            // characters.
            switch (i % 5) {
            case 0:
                key = 'R';
                break;
            case 1:
                key = '?';
                break;
            case 2:
                key = 4;
                break;
            case 3:
                key = 'S';
                break;
            default:
                key = 'N';
            }
            c[i] = ((char) (c[i] ^ key));
            i++;
            go = true;
        }
    }
}
