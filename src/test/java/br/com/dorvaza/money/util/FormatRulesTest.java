/*
 * Checks the number, text, phone, date, required-field and countdown helpers against fixed inputs
 * whose expected outputs trace each rule. The Robolectric runner supplies the context, views and
 * resources that the EditText, layout and color checks need. Each test stands alone and shares no
 * state.
 */
package br.com.dorvaza.money.util;

import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.dorvaza.money.R;
import br.com.dorvaza.money.helpers.UtilsKt;
import br.com.dorvaza.money.view.CountDownTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The number, text, date and form rules that the screens use. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void castsTruncateAndFallBackToTheDefault() {
        // Decimals truncate toward zero: 2.9 gives 2, and -2.9f gives -2.
        assertEquals(2, UtilsKt.castToInt(2.9, 0));
        assertEquals(-2, UtilsKt.castToInt(-2.9f, 0));
        assertEquals(7, UtilsKt.castToInt(7, 0));
        // A Long is not taken as an Int here, so the default 3 comes back instead of 7.
        assertEquals(3, UtilsKt.castToInt(7L, 3));
        assertEquals(4.0, UtilsKt.castToDouble(4, 0.0), 0);
        // A null value yields the given default, 1.5.
        assertEquals(1.5, UtilsKt.castToDouble(null, 1.5), 0);
    }

    @Test
    public void digitsAndAccentsAreStripped() {
        assertEquals("39053344705", UtilsKt.onlyNumbers("390.533.447-05"));
        assertEquals("19991234567", UtilKt.numbers("(19) 99123-4567"));
        // Only digits are kept, so both the thousands dot and the decimal comma vanish: "1.234,56"
        // becomes "123456".
        assertEquals("123456", UtilKt.numbers("1.234,56"));
        assertEquals("Sao Joao Piaui", UtilsKt.stripAccents("São João Piauí"));
        assertEquals("Sao Joao Piaui", UtilKt.stripAccents("São João Piauí"));
    }

    @Test
    public void phonesAreMaskedWithoutTheLeadingZero() {
        // A leading 0 is dropped before masking, so "019991234567" leaves 11 digits and gets the
        // 5-4 mask, while 10 digits get the 4-4 mask.
        assertEquals("(19) 99123-4567", UtilKt.formattingPhone("019991234567"));
        assertEquals("(19) 3234-5678", UtilKt.formattingPhone("1932345678"));
        // Left unmasked when too short for a phone: "012345" loses its 0 and stays "12345"; empty
        // and null both give "".
        assertEquals("12345", UtilKt.formattingPhone("012345"));
        assertEquals("", UtilKt.formattingPhone(""));
        assertEquals("", UtilKt.formattingPhone(null));
    }

    @Test
    public void datesAndMonthBounds() {
        // The string is read year-month-day, so the day is the last part and the month the middle
        // one.
        DateTime day = UtilKt.formattingDate("2026-03-05");
        assertEquals(5, day.getDayOfMonth());
        assertEquals(3, day.getMonthOfYear());
        assertEquals("14:30", UtilKt.formattingDateHour(new DateTime(2026, 3, 5, 14, 30).getMillis()));
        // Millis format as 24-hour "HH:mm" and as a two-digit day with a short month name.
        assertEquals("05 Mar", UtilKt.formattingDate(new DateTime(2026, 3, 5, 14, 30).getMillis()));

        // The month's last day ends at its last millisecond, with February in a leap year ending
        // on the 29th.
        assertEquals(new DateTime(2024, 2, 29, 23, 59, 59, 999),
                DateUtil.INSTANCE.getDayLastOfMonth(new DateTime(2024, 2, 1, 0, 0)));
        // Based on the current month, so only day 1 and midnight can be asserted.
        DateTime first = DateUtil.INSTANCE.getDayFirstOfMonth();
        assertEquals(1, first.getDayOfMonth());
        assertEquals(0, first.getMillisOfDay());
        // Only the year is asserted; with a mid-day time, the -02:00 offset cannot move it.
        assertEquals(2017, DateUtil.INSTANCE.convertToDateTime("2017-01-01T16:17:24.900-02:00").getYear());
    }

    @Test
    public void requiredMarksOnlyTheEmptyFields() {
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        name.setText("Ana");
        // required is false while any field is empty, and it puts an empty-string error on each
        // empty field only, leaving filled ones with no error.
        assertFalse(UtilKt.required(name, phone));
        assertNull(name.getError());
        assertEquals("", phone.getError().toString());
        phone.setText("1932345678");
        assertTrue(UtilKt.required(name, phone));
    }

    @Test
    public void countDownShowsMinutesAndSecondsThenHides() {
        ConstraintLayout container = new ConstraintLayout(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // A total of 180000 ms is counted down in 1000 ms ticks.
        CountDownTimer timer = new CountDownTimer(container, text, 180000, 1000);
        // 125000 ms left is 125 s, or 2 min 5 s, shown as "02:05"; while counting, the container
        // is dark gray.
        timer.onTick(125000);
        assertEquals("02:05", text.getText().toString());
        assertEquals(color(R.color.background_gray_dark), ((ColorDrawable) container.getBackground()).getColor());
        // When finished, the text is hidden and the container turns blue.
        timer.onFinish();
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(color(R.color.blue_app), ((ColorDrawable) container.getBackground()).getColor());
    }

    /**
     * Resolves the resource color to the int that ColorDrawable.getColor returns, so the two can
     * be compared.
     */
    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }
}
