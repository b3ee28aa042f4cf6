/*
 * One test for each user job, driven through Main's real screens by tags, texts and dialog
 * buttons, with add used only to set up entries quickly. The tests count on the book starting
 * empty, so entryN tags follow the order in which entries were saved, while main.entries.get(0) is
 * the entry that was just saved. Money is shown as "Rp" with a dot between thousands, so the
 * arithmetic in each test can be read off the asserted strings. Two tests recreate the activity to
 * check that stored preferences and the page state survive.
 */
package id.pribadi.saku;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

/** One short test a job, driven through Main. */
public class JobsTest extends AppTest {
    @Test
    public void launchCreatesSchemaAndListsTheMonth() {
        // The empty history shows a single placeholder child before anything has been saved.
        assertEquals("Belum ada transaksi", ((TextView) ((android.view.ViewGroup) find("history")).getChildAt(0)).getText().toString());
        assertTrue(add(0, 5000, "Gaji", "Tunai", ""));
        assertEquals("Rp5.000", text("balance"));
        assertNotNull(find("entry1"));
    }

    @Test
    public void addIncomeThroughTheEditorKeypadAndRefuseABadAmount() {
        click("Tambah");
        // Picks the Pemasukan kind inside the editor, then the Gaji category on its grid.
        click("Pemasukan");
        click("Gaji");
        ((EditText) find("note")).setText("gaji bulan ini");
        ((EditText) find("amount")).setText("0");
        button(BUTTON_POSITIVE);
        // An amount of zero keeps the editor open and shows this message inside it, not as a
        // toast.
        assertNotNull(view(screen(), "Periksa hitungan. Nominal harus positif dan tidak melebihi batas."));
        ((EditText) find("amount")).setText("1200+300-500");
        button(BUTTON_POSITIVE);
        assertEquals("Rp1.000", text("balance"));
        Main.Entry entry = main.entries.get(0);
        assertEquals("Gaji", entry.cat);
        assertEquals("gaji bulan ini", entry.note);
    }

    @Test
    public void transferSavesIntoTabunganAndSwapTakesItBack() {
        add(0, 9000, "Gaji", "Tunai", "");
        click("Tambah");
        click("Transfer");
        ((EditText) find("amount")).setText("4000");
        button(BUTTON_POSITIVE);
        // The default transfer moves the 4000 into Tabungan, and the saved entry has kind 2.
        assertEquals(4000L, (long) main.wallets.get("Tabungan"));
        assertEquals(2, main.entries.get(0).kind);
        click("Tambah");
        click("Transfer");
        press("Dari  ▾\nTunai");
        // Row 1 makes "Dari" the same wallet as "Ke", as the refusal that follows shows.
        choose(1);
        ((EditText) find("amount")).setText("100");
        button(BUTTON_POSITIVE);
        assertNotNull(view(screen(), "Pilih dua rekening berbeda."));
        java.util.ArrayList<android.view.View> swap = new java.util.ArrayList<>();
        // The swap button has no text, so it is collected by its content description while the
        // editor is the screen, before the "Ke" picker dialog opens on top of it.
        screen().findViewsWithText(swap, "Tukar rekening", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        press("Ke  ▾\nTabungan");
        choose(0);
        // After "Ke" is set to row 0, swapping puts the two wallets the other way round, and the
        // 100 goes into Tabungan: 4000 + 100 = 4100.
        swap.get(0).performClick();
        button(BUTTON_POSITIVE);
        assertEquals(4100L, (long) main.wallets.get("Tabungan"));
        click("Tabungan");
        // Tarik on the Tabungan page saves kind 3 and takes 600 back: 4100 - 600 = 3500.
        click("Tarik");
        ((EditText) find("amount")).setText("600");
        button(BUTTON_POSITIVE);
        assertEquals(3, main.entries.get(0).kind);
        assertEquals(3500L, (long) main.wallets.get("Tabungan"));
    }

    @Test
    public void entryDetailEditsAndRefusesADeleteThatLeavesTunaiNegative() {
        add(0, 5000, "Gaji", "Tunai", "");
        add(1, 3000, "Makanan", "Tunai", "");
        click("entry1");
        button(BUTTON_NEUTRAL);
        // Tunai holds 5000 - 3000 = 2000, and deleting the 5000 income would leave -3000, so the
        // delete is refused with a toast and the entry stays.
        button(BUTTON_POSITIVE);
        assertEquals("Saldo rekening tidak cukup atau nominal terlalu besar", toast());
        assertNotNull(find("entry1"));
        click("entry2");
        // On entry2's detail the positive button opens the editor, and the second press saves 2000
        // in place of 3000, so the balance becomes 5000 - 2000 = 3000.
        button(BUTTON_POSITIVE);
        ((EditText) find("amount")).setText("2000");
        button(BUTTON_POSITIVE);
        assertEquals("Rp3.000", text("balance"));
        click("entry2");
        button(BUTTON_NEUTRAL);
        button(BUTTON_POSITIVE);
        assertNull(find("entry2"));
    }

    @Test
    public void monthNavigation() {
        // The tag "today" is both the month title and the button that jumps back to the current
        // month.
        DateTimeFormatter title = DateTimeFormatter.ofPattern("MMMM yyyy", main.indonesianLocale);
        click("prev");
        assertEquals(YearMonth.now().minusMonths(1).format(title), text("today"));
        click("next");
        // From the previous month, two steps forward land one month after now.
        click("next");
        assertEquals(YearMonth.now().plusMonths(1).format(title), text("today"));
        click("today");
        assertEquals(YearMonth.now().format(title), text("today"));
    }

    @Test
    public void searchFindsWithinTheMonth() {
        add(0, 5000, "Gaji", "Tunai", "");
        add(1, 1234, "Makanan", "Tunai", "");
        click("search");
        // The lower-case query "makan" finds the category "Makanan", so matching ignores case.
        type("Kategori, rekening, nominal, catatan", "makan");
        button(BUTTON_POSITIVE);
        assertNotNull(find("entry2"));
        assertNull(find("entry1"));
        click("clear");
        assertNotNull(find("entry1"));
    }

    @Test
    public void calendarShowsDayTotalsAndAddsOnTheChosenDay() {
        LocalDate first = YearMonth.now().atDay(1);
        // Saves directly on the first day of the current month so that the calendar cell day1
        // carries a total.
        main.save(null, 0, 1500000, "", first, "Gaji", "Tunai", "");
        click("calendar");
        // Child 1 of a day cell is its total, and 1500000 is shown as "1,5 jt", with a comma as
        // the decimal mark.
        assertEquals("1,5 jt", ((TextView) ((android.view.ViewGroup) find("day1")).getChildAt(1)).getText().toString());
        click("day1");
        assertNotNull(find("entry1"));
        // addDate opens the editor on the chosen day, and its Makanan category saves an expense,
        // kind 1, dated on that day.
        click("addDate");
        click("Makanan");
        ((EditText) find("amount")).setText("500");
        button(BUTTON_POSITIVE);
        assertEquals(first, main.entries.get(0).day);
        assertEquals(1, main.entries.get(0).kind);
    }

    @Test
    public void chartsSwitchKindsSlidesAndBreakDownCategories() {
        add(0, 5000, "Gaji", "Tunai", "");
        add(1, 1000, "Makanan", "Tunai", "");
        click("Grafik");
        // The expense pie is tagged pie1, and its only category takes the whole share.
        assertNotNull(find("pie1"));
        assertNotNull(view(screen(), "Makanan · 100%"));
        click("pie1");
        // Tapping the pie moves to slide 1, the per-date view.
        assertEquals(1, main.slide);
        assertNotNull(view(screen(), "Per tanggal"));
        // Switching to Pemasukan shows the income pie, tagged pie0.
        click("Pemasukan");
        assertNotNull(find("pie0"));
        assertNotNull(view(screen(), "Gaji · 100%"));
    }

    @Test
    public void reportsSetEditAndRemoveBudgetsAndFilterStatistics() {
        add(0, 5000, "Gaji", "Tunai", "");
        add(1, 1000, "Makanan", "Tunai", "");
        click("Laporan");
        click("budgetTotal");
        ((EditText) find("budgetAmount")).setText("0");
        button(BUTTON_POSITIVE);
        // A zero budget is refused with an error set on the field itself, and the dialog stays
        // open for a new value.
        assertEquals("Masukkan jumlah rupiah yang valid dan lebih dari nol", ((EditText) find("budgetAmount")).getError().toString());
        ((EditText) find("budgetAmount")).setText("4000");
        button(BUTTON_POSITIVE);
        assertNotNull(view(screen(), "Terpakai Rp1.000 dari Rp4.000"));
        click("budget");
        click("budget:Makanan");
        ((EditText) find("budgetAmount")).setText("800");
        button(BUTTON_POSITIVE);
        // A Makanan budget of 800 against 1000 spent is over by 1000 - 800 = 200.
        assertNotNull(view(screen(), "Terlampaui Rp200"));
        click("budget:Makanan");
        // The neutral button removes the Makanan budget, and the row goes back to showing only the
        // amount spent.
        button(BUTTON_NEUTRAL);
        assertNotNull(view(screen(), "Terpakai Rp1.000"));
        click("analysis");
        click("stats");
        click("statsFilter");
        // Row 1 of the statistics filter selects the current year, whose label ends in the same "
        // ▾" marker that the pickers use.
        choose(1);
        assertNotNull(view(screen(), String.valueOf(LocalDate.now().getYear()) + "  ▾"));
        assertNotNull(view(screen(), "Rp4.000"));
    }

    @Test
    public void accountsAddLiabilityAndRefuseBuiltIns() {
        click("Laporan");
        click("accounts");
        click("account:Tunai");
        // The built-in Tunai cannot be edited; tapping it only shows a toast with its balance.
        assertEquals("Rekening bawaan • Rp0", toast());
        click("addAccount");
        type("Nama rekening", "Kartu");
        ((android.widget.Spinner) ((android.view.ViewGroup) view(screen(), "Nama rekening").getParent()).getChildAt(1)).setSelection(6);
        type("0", "2500");
        button(BUTTON_POSITIVE);
        assertEquals(-2500L, (long) main.wallets.get("Kartu"));
        assertNotNull(view(screen(), "Rp-2.500"));
        click("account:Kartu");
        ((CheckBox) view(screen(), "Jangan masukkan ke total")).setChecked(true);
        button(BUTTON_POSITIVE);
        assertTrue(main.excluded.contains("Kartu"));
        // Once Kartu is excluded, the total counts only Tunai's 0.
        assertEquals(0, main.total);
    }

    @Test
    public void savingsShowBalancesFlowGoalsAndMemo() {
        add(0, 9000, "Gaji", "Tunai", "");
        add(2, 4000, "Tabung", "Tunai", "Tabungan");
        click("Tabungan");
        // 9000 earned and 4000 moved to savings leave 5000 in cash.
        assertEquals("Rp4.000", text("saved"));
        assertEquals("Rp5.000", text("cash"));
        assertEquals("Rp5.000", text("left"));
        click("addGoal");
        ((EditText) find("text")).setText("lunasi cicilan");
        button(BUTTON_POSITIVE);
        assertEquals("0%", text("progress"));
        ((CheckBox) find("goal0")).setChecked(true);
        // With a single goal, checking it takes progress from 0% to 100%.
        assertEquals("100%", text("progress"));
        click("memo");
        ((EditText) find("text")).setText("hemat");
        button(BUTTON_POSITIVE);
        assertEquals("hemat", text("memoText"));
    }

    @Test
    public void categoriesHideShowAndAddThroughAturKategori() {
        click("Tambah");
        // Opens Front's dialog from the editor; choose(0) unchecks the first category, Makanan,
        // and Simpan stores it as hidden.
        click("Atur kategori");
        choose(0);
        button(BUTTON_POSITIVE);
        assertNull(find("Makanan"));
        assertNotNull(find("Transportasi"));
        button(BUTTON_NEGATIVE);
        // The hidden set lives in preferences, so Makanan stays missing from the grid after the
        // activity is recreated.
        controller.recreate();
        main = controller.get();
        click("Tambah");
        assertNull(find("Makanan"));
        click("Atur kategori");
        // Tambah in Atur kategori asks for a name through Main.addCategory, and the new category
        // appears on the grid.
        button(BUTTON_NEUTRAL);
        type("Nama kategori", "Kopi");
        button(BUTTON_POSITIVE);
        assertNotNull(find("Kopi"));
        click("Kopi");
        // Income is added while the editor stays open, so that Tunai can cover the 700 expense
        // that follows.
        add(0, 5000, "Gaji", "Tunai", "");
        ((EditText) find("amount")).setText("700");
        button(BUTTON_POSITIVE);
        assertEquals("Kopi", main.entries.get(0).cat);
    }

    @Test
    public void backReturnsToHistoryAndStateSurvivesRecreation() {
        click("Laporan");
        click("stats");
        // Back from a report's sub-view stays on page 3 and resets report to 0.
        main.onBackPressed();
        assertEquals(3, main.page);
        assertEquals(0, main.report);
        click("prev");
        controller.recreate();
        main = controller.get();
        assertEquals(3, main.page);
        // Both the page and the month that was shown survive recreation.
        assertEquals(YearMonth.now().minusMonths(1), main.month);
        main.onBackPressed();
        assertEquals(0, main.page);
        main.onBackPressed();
        // Back from page 3 goes to the history page 0, and one more back finishes the activity.
        assertTrue(main.isFinishing());
    }
}
