/*
 * Timer task whose run, when the timer fires, passes its screen to SplashScreen.dismissFrom.
 */
package org.zalrelin.midp.common;

import java.util.TimerTask;

class DismissTask
    extends TimerTask
{
    private SplashScreen screen;

    DismissTask(SplashScreen screen) {
        this.screen = screen;
    }

    public void run() {
        SplashScreen.dismissFrom(screen);
    }
}
