/*
 * Robolectric tests of BaseActivity helpers: key validation by prefix, length and check digits,
 * rendering a digit string into one bitmap, and writing card records to a file and reading them
 * back.
 */
package it.nbf.applibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();

    @Test
    public void keysAreCheckedByPrefixLengthAndChecksums() {
        assertTrue(activity.isValidKey("18012345678901234890"));
        // Only the last digit differs from the valid key above, so that digit must take part in a
        // check.
        assertFalse(activity.isValidKey("18012345678901234891"));
        // Only the first digit differs, so the leading prefix is checked.
        assertFalse(activity.isValidKey("28012345678901234890"));
        // One digit short of the valid key, so the length is checked.
        assertFalse(activity.isValidKey("1801234567890123489"));
        assertTrue(activity.isType2Key("20000000000000000000"));
        assertFalse(activity.isType2Key("30000000000000000000"));
        assertTrue(activity.isType3Key("30000000000000000000"));
        assertFalse(activity.isType3Key("3000"));
    }

    @Test
    public void digitsAreDrawnSideBySideAndUnknownCharactersSkipped() {
        Bitmap digit = activity.renderDigits("7", true, "test");
        Bitmap balance = activity.renderDigits("12,5 €", true, "test");
        // "12,5 €" has six characters but spans five widths of "7", so one of them adds no width.
        assertEquals(digit.getWidth() * 5, balance.getWidth());
        assertEquals(digit.getHeight(), balance.getHeight());
        assertTrue(balance.getPixel(0, 0) != 0);
    }

    @Test
    public void menuRecordsReadBackFieldByField() {
        ArrayList<CardRecord> records = new ArrayList<>();
        records.add(new CardRecord("01", "Menu", "HOME", "Home", "La mia home", "", "ic_menu_home", "S", "", "", "", "", "", "", "N"));
        records.add(new CardRecord("01", "Menu", "URL", "Sito", "https://hostapp.example/a\nb", "", "", "N", "p1", "p2", "", "", "", "p6", "N"));
        activity.writeRecordsToFile("menu_data", records);

        // Records are split on ";_;" and fields on ";-;"; limit -1 keeps trailing empty fields, so
        // all 15 fields of a record count, the blank ones included.
        String[] read = activity.readFileAsText("menu_data").split(";_;", -1);
        String[] second = read[1].split(";-;", -1);
        assertEquals(15, second.length);
        assertEquals("URL", second[2]);
        // The newline inside a field survives the round trip, so line breaks are not used as
        // separators.
        assertEquals("https://hostapp.example/a\nb", second[4]);
        assertEquals("p6", second[13]);
        assertEquals("HOME", read[0].split(";-;", -1)[2]);
    }
}
