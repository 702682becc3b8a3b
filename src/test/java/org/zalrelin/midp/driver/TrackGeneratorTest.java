/*
 * JUnit tests of TrackGenerator's tick rules on a track of 20 rows and 30 columns, called directly
 * with no screen or thread. Each test seeds the arrays through clear and ahead, calls nextAction,
 * and checks its result code, the energy, the reserve and the car's centre and cursor. A result of
 * 0 means the race goes on, and 1, 2 or 3 are the endings for energy, obstacle and barrier.
 */
package org.zalrelin.midp.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The rules that the race rests on, set up through the track's live arrays. */
public class TrackGeneratorTest {
    private final TrackGenerator track = new TrackGenerator(20, 30);

    /** Empties the track, so that the next tick meets only what the test puts there. */
    private void clear() {
        Arrays.fill(track.getKinds(), 0);
        // Kind 0 marks an empty column, and Integer.MIN_VALUE a column with no barrier.
        Arrays.fill(track.getHeights(), Integer.MIN_VALUE);
    }

    /** Puts an entry where the next tick brings it to the car. */
    private void ahead(int kind, int lane) {
        clear();
        // An entry one column behind the cursor is moved onto the car's column by the next tick.
        track.getKinds()[track.getCursor() - 1] = kind;
        track.getPositions()[track.getCursor() - 1] = lane;
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            clear();
            // Every empty tick must let the race go on, but it still costs one energy.
            assertEquals(0, track.nextAction());
        }
    }

    @Test
    public void obstacleAtCarEndsRace() {
        // A kind-1 obstacle one lane off the car's centre still counts as a hit.
        ahead(1, track.getCentre() + 1);
        assertEquals(2, track.nextAction());
    }

    @Test
    public void barrierAtCarEndsRace() {
        clear();
        track.getHeights()[track.getCursor()] = track.getCentre();
        assertEquals(3, track.nextAction());
    }

    @Test
    public void runningOutOfEnergyComesBeforeCollision() {
        // After FULL_ENERGY - 1 empty ticks, the next tick uses up the last energy and returns 1,
        // even with an obstacle in the car's lane.
        ticks(TrackGenerator.FULL_ENERGY - 1);
        ahead(1, track.getCentre());
        assertEquals(1, track.nextAction());
    }

    @Test
    public void bonusAddsEnergyUpToFullAndReserve() {
        ticks(300);
        ahead(-1, track.getCentre());
        assertEquals(0, track.nextAction());
        // 300 empty ticks plus this one cost 301 energy, and the bonus adds 200; the bonus entry
        // is then cleared from the car's column.
        assertEquals(TrackGenerator.FULL_ENERGY - 301 + 200, track.getEnergy());
        assertEquals(10, track.getReserve());
        assertEquals(0, track.getKinds()[track.getCursor()]);

        ahead(-1, track.getCentre());
        track.nextAction();
        // FULL_ENERGY - 101 + 200 would exceed full, so energy is capped at FULL_ENERGY.
        assertEquals(TrackGenerator.FULL_ENERGY, track.getEnergy());
    }

    @Test
    public void nearHitOfKindTwoPushesCarAndLocksMoves() {
        int centre = track.getCentre();
        ahead(2, centre + 1);
        // A kind-2 obstacle beside the car does not end the race; instead, centre moves are
        // ignored and cursor moves are refused.
        assertEquals(0, track.nextAction());
        track.moveCentreLeft();
        assertFalse(track.moveCursorLeft());
        assertEquals(centre, track.getCentre());

        ticks(3);
        int push = Math.abs(track.getCentre() - centre);
        // Three ticks later the car has been pushed 3 or 6 rows, and moves work again.
        assertTrue(String.valueOf(push), push == 3 || push == 6);
        centre = track.getCentre();
        track.moveCentreLeft();
        assertTrue(track.moveCursorLeft());
        assertEquals(centre - 1, track.getCentre());
    }

    @Test
    public void offTrackCarIsClampedOnlyWithReserve() {
        // With a height of 20 this makes 20 moves left, after which one tick leaves centre at -10.
        for (int i = 0; i < 10 + track.height / 2; i++) {
            track.moveCentreLeft();
        }
        ticks(1);
        assertEquals(-10, track.getCentre());

        ahead(1, track.height - 1);
        // A far obstacle in lane 19 passes without ending the race and leaves centre at -10; the
        // tick after it leaves reserve at 4 and clamps centre to -PAD_SIZE.
        assertEquals(0, track.nextAction());
        assertEquals(-10, track.getCentre());
        ticks(1);
        assertEquals(4, track.getReserve());
        assertEquals(-TrackGenerator.PAD_SIZE, track.getCentre());
    }

    @Test
    public void cursorStaysWithinFourToWidthLessTwo() {
        // The cursor starts at its right limit, so moving right fails at once.
        assertFalse(track.moveCursorRight());
        while (track.moveCursorLeft()) {
        }
        assertEquals(4, track.getCursor());
        while (track.moveCursorRight()) {
        }
        // The limits are 4 and width - 2, which is 28 on this 30-column track.
        assertEquals(track.width - 2, track.getCursor());
    }
}
