/*
 * JUnit tests that start the Driver MIDlet in a headless MicroEmulator before each test, then read
 * the current screen through DisplayAccess and act on it. Commands are passed straight to
 * Driver.commandAction on the test thread. Keys go through the emulator's display, so key() sleeps
 * to let them arrive. Timing rests on sleeps: await polls for about eight seconds, and
 * energyAfterTick waits longer than one 100 ms tick of DriverScreen. The race tests read the
 * screen's own TrackGenerator and judge whether ticks ran by its energy.
 */
package org.zalrelin.midp.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.zalrelin.midp.common.SplashScreen;

/** Starts Driver in MicroEmulator and drives it as the host does. */
public class DriverTest {
    private Driver driver;
    private DisplayAccess display;

    @Before
    public void start() {
        // Keeps the record store in memory and loads Driver through the system class loader, from
        // the test classpath.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Driver.class.getName()});
        driver = (Driver) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(driver).getDisplayAccess();
    }

    private Displayable await(Class<?> type) throws InterruptedException {
        // Polls every 100 ms for at most 80 rounds, about eight seconds, before the assertion
        // below fails with the current screen's text as its message.
        for (int i = 0; i < 80 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(display.getCurrent()), type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    /** Chooses the command of this type that the current screen shows. */
    private void choose(int type) {
        // Takes the first command of this type in the order the UI lists them.
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getCommandType() == type) {
                // Calls the handler directly, with the current screen as the source, as a command
                // press would.
                driver.commandAction(command, display.getCurrent());
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    /** Presses the key, and gives the host's event thread time to deliver it. */
    private void key(int gameAction) throws InterruptedException {
        // Maps the game action to a key code of the current screen, which must be a Canvas, or the
        // cast throws.
        display.keyPressed(((Canvas) display.getCurrent()).getKeyCode(gameAction));
        Thread.sleep(150);
    }

    private List menu() throws InterruptedException {
        await(SplashScreen.class);
        key(Canvas.FIRE);
        return (List) await(List.class);
    }

    private void open(int item) throws InterruptedException {
        // Selects the item, then confirms it with the OK command.
        menu().setSelectedIndex(item, true);
        choose(Command.OK);
    }

    /** Waits for one tick more than the race takes, and returns the energy then. */
    private int energyAfterTick(TrackGenerator track) throws InterruptedException {
        // 150 ms is longer than the 100 ms tick, so at least one tick can run in between.
        Thread.sleep(150);
        return track.getEnergy();
    }

    /** Counts the threads that run a splash screen's loop. */
    private static int splashThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts when any frame on its stack is SplashScreen.run.
                if (frame.getClassName().equals(SplashScreen.class.getName()) && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void launchShowsSplashThenMenuOnKey() throws InterruptedException {
        List menu = menu();
        assertEquals(3, menu.size());
        assertEquals(2, display.getCurrentUI().getCommandsUI().size());
        // the splash's loop ends within one of its half-second frames
        Thread.sleep(600);
        assertEquals(0, splashThreads());
    }

    @Test
    public void splashDismissesItselfAfterFiveSeconds() throws InterruptedException {
        await(SplashScreen.class);
        // Four seconds in, the splash must still show; the second await then allows up to eight
        // more seconds for the list to appear.
        Thread.sleep(4000);
        await(SplashScreen.class);
        await(List.class);
    }

    @Test
    public void helpShowsFiveLinesAndBackReturnsToMenu() throws InterruptedException {
        open(1);
        assertEquals(5, ((Form) await(Form.class)).size());
        choose(Command.STOP);
        List menu = (List) await(List.class);
        // The list still has item 1 selected, so the implicit select command opens help again
        // without OK.
        driver.commandAction(List.SELECT_COMMAND, menu);
        await(Form.class);
    }

    @Test
    public void aboutShowsAlertUntilDismissed() throws InterruptedException {
        open(2);
        // An alert with a FOREVER timeout stays until it is dismissed.
        assertEquals(Alert.FOREVER, ((Alert) await(Alert.class)).getTimeout());
    }

    @Test
    public void exitReturnsToLauncher() throws InterruptedException {
        menu();
        choose(Command.EXIT);
        assertTrue(MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()).isLauncher());
    }

    @Test
    public void resumeShowsMenuAfterPause() throws Exception {
        open(1);
        await(Form.class);
        // Pausing on help and starting again lands on the menu, not on help.
        MIDletBridge.getMIDletAccess(driver).pauseApp();
        MIDletBridge.getMIDletAccess(driver).startApp();
        await(List.class);
    }

    @Test
    public void raceRunsWhenEnabledAndCarFollowsKeys() throws InterruptedException {
        open(0);
        TrackGenerator track = ((DriverScreen) await(DriverScreen.class)).track;
        // Before CANCEL the race is not enabled, so a tick leaves energy full.
        assertEquals(TrackGenerator.FULL_ENERGY, energyAfterTick(track));
        // CANCEL switches ticking on here, and the second CANCEL below switches it off again.
        choose(Command.CANCEL);
        int energy = energyAfterTick(track);
        assertTrue(energy < TrackGenerator.FULL_ENERGY);
        assertTrue(energyAfterTick(track) < energy);

        int centre = track.getCentre();
        key(Canvas.UP);
        // UP moves the car up one row, and LEFT moves it left one column.
        assertEquals(centre - 1, track.getCentre());
        int cursor = track.getCursor();
        key(Canvas.LEFT);
        assertEquals(cursor - 1, track.getCursor());

        choose(Command.CANCEL);
        // Energy drops by one per tick, so FULL_ENERGY - energy ticks have run; after five ticks,
        // the entry made at the first sits at index 4.
        energy = energyAfterTick(track);
        assertEquals(energy, energyAfterTick(track));
        // the first tick's obstacle has moved one entry a tick
        assertNotEquals(0, track.getKinds()[TrackGenerator.FULL_ENERGY - energy - 1]);
    }

    @Test
    public void hitEndsRaceForGood() throws InterruptedException {
        open(0);
        TrackGenerator track = ((DriverScreen) await(DriverScreen.class)).track;
        // Puts a kind-1 obstacle on the car's row in every column, so the first tick that runs
        // meets one.
        for (int i = 0; i < track.width; i++) {
            track.getKinds()[i] = 1;
            track.getPositions()[i] = track.getCentre();
        }
        choose(Command.CANCEL);
        // The first tick that runs ends the race on the hit; later reads find energy unchanged.
        energyAfterTick(track);
        int energy = energyAfterTick(track);
        assertEquals(energy, energyAfterTick(track));
        // Disabling and enabling again does not clear over, so energy stays where the hit left it.
        choose(Command.CANCEL);
        choose(Command.CANCEL);
        assertEquals(energy, energyAfterTick(track));
    }

    @Test
    public void dismissStopsRaceAndShowsMenu() throws InterruptedException {
        open(0);
        TrackGenerator track = ((DriverScreen) await(DriverScreen.class)).track;
        choose(Command.CANCEL);
        choose(Command.STOP);
        await(List.class);
        // Once STOP has returned to the menu, ticks no longer change energy.
        int energy = energyAfterTick(track);
        assertEquals(energy, energyAfterTick(track));
    }
}
