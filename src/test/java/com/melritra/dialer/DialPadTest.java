/*
 * Robolectric tests of the dial pad's status line, typing and deleting at the cursor, and the
 * length limit of its number field.
 */
package com.melritra.dialer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DialPadTest extends DialerCase {

    @Test
    public void opensFromSipHomeWithItsStatus() {
        launch();
        assertEquals("Registered", NumpadFragment.status.getText().toString());
        assertEquals("", number());
    }

    @Test
    public void keysTypeAtTheCursorAndDeleteBeforeIt() {
        launch();
        // A long press on zero types +.
        tap("one", "two", "star", "sharp", "long:zero");
        assertEquals("12*#+", number());
        NumpadFragment.etSipNum.setSelection(1);
        // Keys insert at the selection, so with the cursor after 1, zero and nine go in before 2.
        tap("zero", "nine");
        assertEquals("1092*#+", number());
        tap("ibEditdelete");
        assertEquals("102*#+", number());
        // Delete removes the character before the cursor and moves the cursor back: "1092*#+" with
        // the cursor at 3 becomes "102*#+" with the cursor at 2.
        assertEquals(2, NumpadFragment.etSipNum.getSelectionStart());
        // A long press on delete clears the field.
        tap("long:ibEditdelete");
        assertEquals("", number());
    }

    @Test
    public void numberStopsAtEighteenCharacters() {
        launch();
        NumpadFragment.etSipNum.setText("12345678901234567");
        NumpadFragment.etSipNum.setSelection(17);
        // Seventeen characters plus the first 8 reach the limit of 18, so the later keys are
        // ignored.
        tap("eight", "eight", "zero", "long:zero");
        assertEquals("123456789012345678", number());
    }
}
