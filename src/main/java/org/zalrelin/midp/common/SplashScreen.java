/*
 * Shows a full-screen splash and then hands the display to a given next screen. The constructor
 * makes the canvas current, which triggers showNotify to schedule a DismissTask after five seconds
 * and start a thread running run. While shown is true and bypass is false, that thread repaints
 * every 500 ms and flips frame, so paint alternates between an image built from imageData and two
 * centred text lines. A key press, a pointer press or dismissFrom ends the splash through dismiss.
 */
package org.zalrelin.midp.common;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen
    extends Canvas
    implements Runnable
{
    private Display     display;
    private Displayable nextDisplayable;
    private Timer       timer               = new Timer();
    private Image       splashImage         = null;
    /**
     * Volatile because showNotify and dismiss write it from their callers' threads while the
     * animation thread reads it.
     */
    private volatile boolean shown          = false;
    private boolean     ready               = true;
    private int         frame               = 0;
    private byte[]      imageData           = {};

    private void dismiss() {
        shown = false;
        // Timer.cancel discards the still-pending scheduled task, so it no longer runs after an
        // early key or pointer dismissal.
        timer.cancel();
        display.setCurrent(nextDisplayable);
    }

    public void run() {
        try {
            boolean checkShown = !bypass;
            // With bypass false, each cycle checks shown: if set, it sleeps 500 ms, repaints and
            // flips frame, then checks again; once dismiss clears shown, the method returns.
            while (true) {
                if (checkShown) {
                    if (shown) {
                        checkShown = false;
                        // Goes straight to the sleep branch without flipping frame, so each flip
                        // follows exactly one sleep and repaint.
                        continue;
                    }
                    if (!bypass) {
                        return;
                    }
                } else {
                    Thread.sleep(500);
                    repaint();
                }
                frame = (frame + 1) % 2;
                checkShown = true;
            }
        }
        catch (InterruptedException ie) {
        }
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String value) {
        char[] c = value.toCharArray();
        int i = 0;
        int limit = c.length;
        boolean go = (limit > 1);
        while (true) {
            if (go && i >= limit) {
                return new String(c);
            }
            int key;
            // The key cycles with position: index 7 gives 7 % 5 = 2 and uses the third key.
            switch (i % 5) {
            case 0:
                key = 's';
                break;
            case 1:
                key = 't';
                break;
            case 2:
                key = 14;
                break;
            case 3:
                key = 'h';
                break;
            default:
                key = '\r';
            }
            // Works on the array copy from toCharArray; XOR is its own inverse, so the same key
            // applied again restores the input.
            c[i] = ((char) (c[i] ^ key));
            i++;
            go = true;
        }
    }
    public static boolean bypass = false;

    public SplashScreen(Display display, Displayable nextDisplayable) {
        this.display = display;
        this.nextDisplayable = nextDisplayable;
        display.setCurrent(this);
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (!bypass) {
            // The image is built once and cached; if creation fails, the error is printed, the
            // screen stays white and the next paint tries again.
            if (splashImage == null) {
                try {
                    splashImage =
                        Image.createImage(imageData, 0, imageData.length);
                }
                catch (Exception e) {
                    System.out.println(e.getMessage());
                    System.out.println(e);
                    return;
                }
            }
        }
        // Without bypass, frame 0 shows only the centred image and frame 1 falls through to the
        // text.
        if (frame == 0) {
            g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            if (!bypass) {
                return;
            }
        }
        g.setColor(0x000000);
        Font f = Font.getDefaultFont();

        // Both lines use a TOP anchor, one font height above centre and at centre, so they stack
        // without overlapping.
        g.drawString(decode(""), getWidth() / 2,
                     getHeight() / 2 - f.getHeight(),
                     Graphics.TOP | Graphics.HCENTER);
        g.drawString(decode(""), getWidth() / 2,
                     getHeight() / 2, 
                     Graphics.TOP | Graphics.HCENTER);
    }

    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    protected void showNotify() {
        // shown is set before the thread starts so that the first check in run sees true instead
        // of returning at once.
        timer.schedule(new DismissTask(this), 5000);
        shown = true;
        new Thread(this).start();
    }

    /**
     * Lets code elsewhere in the package run the private dismiss on a given instance.
     */
    static void dismissFrom(SplashScreen screen) {
        screen.dismiss();
    }
}
