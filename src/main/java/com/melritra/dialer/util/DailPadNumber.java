/*
 * Callback that hands a number to the dial pad to display.
 */
package com.melritra.dialer.util;

public interface DailPadNumber {
    void dialPadNumber(String number);
}
