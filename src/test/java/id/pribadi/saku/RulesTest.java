/*
 * Checks, each against one small rule, the rules that the jobs in JobsTest rest on: the editor's
 * keypad arithmetic and wallet pairs, the refusals inside Main.save, Viewer's parsing of a
 * published feed, the username rule behind Sharing.email, and the refusals of the shared seat in
 * Firestore. Most tests call these methods directly and read the toast or the returned value. The
 * last test also drives the invite-code form from the menu and writes seat documents between
 * attempts.
 */
package id.pribadi.saku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;

/** The rules the jobs rest on: keypad arithmetic, save's refusals, feed parsing and the seat. */
public class RulesTest extends AppTest {
    @Test
    public void keypadArithmeticAndItsErrors() {
        assertEquals(1000, EditorMath.amount("1200+300-500"));
        // An empty expression and a trailing operator both fail to parse.
        assertThrows(NumberFormatException.class, () -> EditorMath.amount(""));
        assertThrows(NumberFormatException.class, () -> EditorMath.amount("5+"));
        // 5 - 5 = 0 is refused because the amount must be positive.
        assertThrows(IllegalArgumentException.class, () -> EditorMath.amount("5-5"));
        // Long.MAX_VALUE + 1 overflows, and the overflow is raised instead of wrapping.
        assertThrows(ArithmeticException.class, () -> EditorMath.amount("9223372036854775807+1"));
        // With the flag true, the same wallet twice fails and two different wallets pass; with it
        // false, Tabungan with an empty second wallet fails.
        assertFalse(EditorMath.validPair(true, "Tunai", "Tunai"));
        assertFalse(EditorMath.validPair(false, "Tabungan", ""));
        assertTrue(EditorMath.validPair(true, "Tunai", "Tabungan"));
    }

    @Test
    public void saveRefusesBadAmountsSameWalletsAndNegativeBalancesButNotLiabilities() {
        assertFalse(add(0, 0, "Gaji", "Tunai", ""));
        // The upper bound lies between these two values: 10^15 is refused and 10^15 - 1 is
        // accepted.
        assertFalse(add(0, 1000000000000000L, "Gaji", "Tunai", ""));
        assertTrue(add(0, 999999999999999L, "Gaji", "Tunai", ""));
        // The toast has no full stop, unlike the message shown inside the editor.
        assertFalse(add(4, 100, "Transfer", "Tunai", "Tunai"));
        assertEquals("Pilih dua rekening berbeda", toast());
        // Tabungan holds 0 and cannot pay 100, and Dompet does not exist yet.
        assertFalse(add(1, 100, "Makanan", "Tabungan", ""));
        assertFalse(add(1, 100, "Makanan", "Dompet", ""));
        // Accounts are inserted with raw SQL inside commit, and refresh then reloads wallets from
        // the database.
        main.commit(() -> main.db.execSQL("INSERT INTO accounts VALUES('Kartu','Kartu kredit • Liabilitas',0,0,'')"));
        main.commit(() -> main.db.execSQL("INSERT INTO accounts VALUES('Dompet','E-Wallet',0,0,'')"));
        main.refresh();
        // The account typed as a liability may go below zero, to -500, while the E-Wallet Dompet
        // at 0 is refused and keeps its balance.
        assertTrue(add(1, 500, "Makanan", "Kartu", ""));
        assertEquals(-500L, (long) main.wallets.get("Kartu"));
        assertFalse(add(1, 500, "Makanan", "Dompet", ""));
        assertEquals("Saldo rekening tidak cukup atau nominal terlalu besar", toast());
        assertEquals(0L, (long) main.wallets.get("Dompet"));
    }

    @Test
    public void feedParsingRefusesBadJsonNegativeAmountsAndOverflow() throws JSONException {
        Viewer viewer = new Viewer(main);
        assertThrows(JSONException.class, () -> viewer.update(0, "not json"));
        // A negative amount is refused as bad JSON content.
        assertThrows(JSONException.class, () -> viewer.update(0, "[[\"2026-01-02\",\"Gaji\",-5,\"\"]]"));
        // The second row pushes the running sum past Long.MAX_VALUE, so totals are summed with an
        // overflow check.
        assertThrows(ArithmeticException.class, () -> viewer.update(0, "[[\"2026-01-02\",\"Gaji\",9223372036854775807,\"\"],[\"2026-01-03\",\"Gaji\",1,\"\"]]"));
        // A null feed leaves feeds empty instead of failing.
        viewer.update(1, null);
        assertTrue(viewer.feeds.isEmpty());
        // Each row is [date, category, amount, name], and the name becomes the note "Dicatat oleh
        // Ayu" in the feed kept under key 1.
        viewer.update(1, "[[\"" + LocalDate.now() + "\",\"Makanan\",700,\"Ayu\"]]");
        assertEquals("Dicatat oleh Ayu", viewer.feeds.get(1).get(0).note);
    }

    @Test
    public void usernameRule() {
        // The name is trimmed and lower-cased and gets the "@saku.invalid" domain; a name too
        // short, one with a space and one of 29 characters give null.
        assertEquals("budi_1@saku.invalid", Sharing.email(" Budi_1 "));
        assertNull(Sharing.email("ab"));
        assertNull(Sharing.email("budi santoso"));
        assertNull(Sharing.email("a234567890123456789012345678x"));
    }

    @Test
    public void joinIsRefusedForAnExpiredCodeOrATakenSeatAndAStaleChangeIsRefused() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A time-based suffix keeps this username apart from the accounts that other tests have
        // made.
        auth.createUserWithEmailAndPassword(Sharing.email("rules_" + System.nanoTime() % 100000), "rahasia123");
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Sari").build());
        Map<String, Object> book = new HashMap<>();
        // With "admin" as owner, the user signed in here is not the book's owner, so the menu
        // offers the invite code.
        book.put("owner", "admin");
        FirebaseFirestore.getInstance().document("control/book").set(book);
        Map<String, Object> seat = main.sharing.empty("abc");
        // An until in the past makes the code "abc" expired for the first attempt.
        seat.put("until", System.currentTimeMillis() - 1);
        FirebaseFirestore.getInstance().document("control/seat").set(seat);
        for (String pending : new String[]{"", "someone"}) {
            click("menu");
            press("Masukkan kode undangan");
            type("Kode undangan", "abc");
            press("Kirim permintaan");
            assertEquals("Kode salah, kedaluwarsa atau sudah terpakai", toast());
            seat = main.sharing.empty("abc");
            // The first pass leaves a pending request from someone, which the second attempt is
            // refused for. The second pass leaves a seat with a viewer, which the stale-change
            // check below reads.
            seat.put("pending", pending.isEmpty() ? "someone" : "");
            seat.put("viewer", pending);
            FirebaseFirestore.getInstance().document("control/seat").set(seat);
        }
        main.sharing.seat.get(com.google.firebase.firestore.Source.SERVER).addOnCompleteListener(result -> {
            FirebaseFirestore.getInstance().document("control/seat").set(main.sharing.empty("new"));
            // The seat is rewritten after the snapshot was read, so change with that old snapshot
            // is refused with the toast below.
            main.sharing.change(result.getResult(), main.sharing.empty(""));
        });
        // The read's listener runs only when the looper idles.
        idle();
        assertEquals("Status berubah atau offline. Buka ulang.", toast());
        // Signs out so that later tests start with no user.
        auth.signOut();
    }
}
