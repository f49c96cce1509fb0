/*
 * One-method channel that lets a fragment ask its host activity to act; the return value tells
 * whether the message was handled.
 */
package com.melritra.dialer.interfaces;

import android.os.Bundle;

public interface Messanger {
    boolean send(int what, Bundle data);
}
