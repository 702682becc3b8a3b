/*
 * Offers a logging call that ignores its message, with enabled fixed to false.
 */
package org.zalrelin.midp.driver;

class
Log
{
    static final boolean enabled = false;

    public static void
    log(String message) {
    }
}
