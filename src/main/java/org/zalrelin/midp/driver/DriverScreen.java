/*
 * Race canvas: start() launches a worker thread that, every PERIOD milliseconds, advances the
 * shared TrackGenerator while the race is enabled and not over, then asks for a repaint. Key
 * presses steer the car through the same TrackGenerator. Both the tick and the key handler hold
 * the track's monitor, so a move never interleaves with a tick. Once a tick returns a result above
 * zero, over stays true for the life of this screen, and ticking and steering stop. paint() draws
 * the track's arrays as CELL-sized squares above a status line.
 */
package org.zalrelin.midp.driver;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class DriverScreen
    extends Canvas
    implements Runnable
{
    private static final int CELL   = 6;    //  size of one track cell in pixels
    private static final int PERIOD = 100;  //  length of one tick in milliseconds

    TrackGenerator           track;
    /**
     * Volatile because stop() is called on a different thread from the loop that reads it; the
     * loop ends at its next check, after the current sleep.
     */
    private volatile boolean running             = false;
    private boolean          enabled             = false;
    /**
     * Latched: set from nextAction here and never cleared.
     */
    private boolean          over                = false;
    private int              statusHeight        = Font.getDefaultFont().getHeight();

    public DriverScreen(Display display) {
        // Rows are what fits above the status line, less a pad above and below. For example, 180
        // pixels above the status line give 180 / 6 = 30 rows, minus 2 * PAD_SIZE. Columns are the
        // screen width divided by CELL.
        track = new TrackGenerator((getHeight() - statusHeight) / CELL
                                   - 2 * TrackGenerator.PAD_SIZE,
                                   getWidth() / CELL);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void run() {
        try {
            while (running) {
                // The sleep comes before the tick, so the first tick runs one PERIOD after
                // start().
                Thread.sleep(PERIOD);
                synchronized (track) {
                    if (enabled && !over) {
                        //  1 -- out of energy, 2 -- obstacle, 3 -- barrier
                        over = track.nextAction() > 0;
                    }
                }
                // Repaints every period, even when no tick ran.
                repaint();
            }
        }
        catch (InterruptedException ie) {
        }
    }

    protected void keyPressed(int keyCode) {
        synchronized (track) {
            // Keys are ignored before the race is enabled and after it is over, under the same
            // lock that a tick takes.
            if (!enabled || over) {
                return;
            }
            switch (getGameAction(keyCode)) {
            // UP and DOWN shift the car's row (centre) by one, and LEFT and RIGHT shift its column
            // (cursor); any other action returns without repainting.
            case UP:
                track.moveCentreLeft();
                break;
            case DOWN:
                track.moveCentreRight();
                break;
            case LEFT:
                track.moveCursorLeft();
                break;
            case RIGHT:
                track.moveCursorRight();
                break;
            default:
                return;
            }
        }
        repaint();
    }

    protected void paint(Graphics g) {
        int pad = TrackGenerator.PAD_SIZE;
        int[] kinds = track.getKinds();
        int[] positions = track.getPositions();
        int[] heights = track.getHeights();

        //  margins, then the track between them
        g.setColor(0x008000);
        // Green fills the whole screen first, so the pad rows above and below the grey track stay
        // green.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x808080);
        g.fillRect(0, pad * CELL, track.width * CELL, track.height * CELL);

        for (int i = 0; i < track.width; i++) {
            if (kinds[i] != 0) {
                // Negative kinds draw yellow, kind 1 black and any other positive kind blue, at
                // their track row shifted down by the pad.
                if (kinds[i] < 0) {
                    g.setColor(0xffff00);
                } else if (kinds[i] == 1) {
                    g.setColor(0x000000);
                } else {
                    g.setColor(0x0000ff);
                }
                g.fillRect(i * CELL, (positions[i] + pad) * CELL, CELL, CELL);
            }
            // Integer.MIN_VALUE marks a column with no barrier; otherwise the barrier is drawn
            // white at its row.
            if (heights[i] != Integer.MIN_VALUE) {
                g.setColor(0xffffff);
                g.fillRect(i * CELL, (heights[i] + pad) * CELL, CELL, CELL);
            }
        }

        g.setColor(0xff0000);
        g.fillRoundRect(track.getCursor() * CELL, (track.getCentre() + pad) * CELL,
                        CELL, CELL, CELL / 2, CELL / 2);

        //  energy bar and reserve below the track, on red once the race is over
        int y = getHeight() - statusHeight;
        g.setColor(over ? 0xff0000 : 0xffffff);
        g.fillRect(0, y, getWidth(), statusHeight);
        g.setColor(0x00c000);
        // Full energy fills half the width. width / 2 is taken first, so on a 240-pixel screen
        // half energy draws 120 * energy / FULL_ENERGY = 60 pixels.
        g.fillRect(0, y, getWidth() / 2 * track.getEnergy()
                   / TrackGenerator.FULL_ENERGY, statusHeight);
        g.setColor(0x000000);
        g.drawString(String.valueOf(track.getReserve()), getWidth(), y,
                     Graphics.TOP | Graphics.RIGHT);
    }
}
