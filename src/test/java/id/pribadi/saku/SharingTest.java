/*
 * Tests the sharing features from Main's menu: an account's register, sign-in, rename and
 * sign-out; an owner who publishes feeds and hands an invite code to a watcher, who then sees the
 * shared book; and publishing that picks up again from stored preferences. Each test begins signed
 * out, with "admin" as the book's owner and an empty seat, and a test becomes the owner only by
 * calling owner with its own uid. The tests switch users by calling the auth API directly and then
 * reopen the menu, which is rebuilt for whoever is signed in. Documents are read back from the
 * server to check what was written.
 */
package id.pribadi.saku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Sharing from Main's menu, against the in-memory sign-in and document stand-ins. */
public class SharingTest extends AppTest {
    /**
     * Static, so that the counter keeps every username distinct across the tests of this class,
     * since accounts made earlier are not removed.
     */
    static int users;
    final FirebaseAuth auth = FirebaseAuth.getInstance();
    final FirebaseFirestore store = FirebaseFirestore.getInstance();

    /** The admin's part: names the book's owner and clears the seat. */
    @Before
    public void book() {
        auth.signOut();
        owner("admin");
        // An empty map clears any viewer, pending request or code left by an earlier test.
        store.document("control/seat").set(new HashMap<>());
    }

    void owner(String uid) {
        Map<String, Object> book = new HashMap<>();
        book.put("owner", uid);
        store.document("control/book").set(book);
    }

    /** A fresh account made as the app's register form does, signed in, with its display name. */
    String user(String name) {
        // The counter goes up before it is appended, so the first name is, for example, "Sari1".
        String login = Sharing.email(name + ++users);
        auth.createUserWithEmailAndPassword(login, "rahasia123");
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        idle();
        return login;
    }

    DocumentSnapshot read(String path) {
        // Source.SERVER reads the stored document rather than a cached copy.
        return store.document(path).get(Source.SERVER).getResult();
    }

    @Test
    public void registerSignInRenameAndSignOut() {
        String name = "budi_" + ++users;
        click("menu");
        press("Buat akun baru");
        type("Username", "ab");
        type("Kata sandi", "rahasia123");
        type("Nama tampilan", "Budi");
        press("Daftar");
        // "ab" breaks the username rule, so the form stays open with the other fields filled, and
        // only the username is typed again.
        assertEquals("Cek username, sandi minimal 8 karakter dan nama maksimal 40 karakter", toast());
        type("Username", name);
        press("Daftar");
        assertNotNull(view(screen(), "Budi"));
        // A new account is not the book's owner, so the menu shows it as a personal account.
        assertNotNull(view(screen(), "Akun pribadi"));
        press("Keluar dari akun online");
        // uid() is an empty string, not null, when no one is signed in.
        assertEquals("", main.sharing.uid());
        click("menu");
        type("Username", name);
        type("Kata sandi", "salah12345");
        press("Masuk");
        assertEquals("Gagal. Cek koneksi, username dan kata sandi.", toast());
        type("Username", name);
        type("Kata sandi", "rahasia123");
        press("Masuk");
        press("Ubah nama tampilan");
        type("Nama tampilan", "Budi Santoso");
        press("Simpan");
        assertNotNull(view(screen(), "Budi Santoso"));
        assertEquals("Budi Santoso", auth.getCurrentUser().getDisplayName());
    }

    @Test
    public void ownerSyncsAndManagesTheWatcherWhoWatchesTheBook() {
        String watcher = user("Sari");
        auth.signOut();
        String owner = user("Ayu");
        owner(auth.getCurrentUser().getUid());
        // This income is saved before sync is on, and enabling sync then reports "Tersinkron".
        add(0, 5000, "Gaji", "Tunai", "");
        click("menu");
        assertNotNull(view(screen(), "Pemilik buku"));
        press("Siapkan sinkronisasi");
        press("Aktifkan sinkronisasi");
        assertEquals("Tersinkron", toast());
        add(1, 1200, "Makanan", "Tunai", "");
        // Once sync is on, each save publishes; the expense feed holds the row in the [date,
        // category, amount, display name] shape that Viewer.update parses.
        assertTrue(read("feed/expense").getString("rows").contains("[\"" + java.time.LocalDate.now() + "\",\"Makanan\",1200,\"Ayu\"]"));
        click("menu");
        press("Sinkronkan ulang");
        assertEquals("Tersinkron", toast());
        click("menu");
        press("Kelola pemantau");
        press("Buat kode baru • 15 menit");
        press("Salin kode");
        // "Salin kode" puts the code on the clipboard, and the watcher's entry below reads it back
        // from there.
        String code = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();

        auth.signInWithEmailAndPassword(watcher, "rahasia123");
        click("menu");
        assertNotNull(view(screen(), "Akun pribadi"));
        press("Masukkan kode undangan");
        type("Kode undangan", "salah");
        press("Kirim permintaan");
        assertEquals("Kode salah, kedaluwarsa atau sudah terpakai", toast());
        click("menu");
        press("Masukkan kode undangan");
        type("Kode undangan", code);
        press("Kirim permintaan");
        // The right code does not grant access at once; it leaves a request for the owner to
        // approve.
        assertEquals("Tunggu persetujuan pemilik", toast());
        String watcherUid = auth.getCurrentUser().getUid();

        auth.signInWithEmailAndPassword(owner, "rahasia123");
        click("menu");
        press("Kelola pemantau");
        press("Izinkan lihat pemasukan & pengeluaran");
        // Approval writes the watcher's uid into the seat as its viewer.
        assertEquals(watcherUid, read("control/seat").getString("viewer"));
        // Turning income off means the watcher below sees the 1200 expense in month1 and no month0
        // total.
        press("Pemasukan • aktif");
        assertNotNull(view(screen(), "Pemasukan • nonaktif"));

        auth.signInWithEmailAndPassword(watcher, "rahasia123");
        click("menu");
        press("Lihat buku bersama");
        assertEquals("Rp1.200", text("month1"));
        assertNull(screen().findViewWithTag("month0"));
        click("prev");
        // The month before holds no shared entries.
        assertNotNull(view(screen(), "Belum ada transaksi bulan ini"));

        auth.signInWithEmailAndPassword(owner, "rahasia123");
        click("menu");
        press("Kelola pemantau");
        press("Cabut akses");
        // Revoking access clears the viewer to an empty string.
        assertEquals("", read("control/seat").getString("viewer"));
    }

    @Test
    public void publishingResumesForTheStoredSourceAndEachRefreshSyncs() {
        user("Ayu");
        String uid = auth.getCurrentUser().getUid();
        owner(uid);
        // Marks sync as used before with this user as the source, so resume starts publishing
        // without any menu step.
        main.getSharedPreferences("sharing", Context.MODE_PRIVATE).edit().putBoolean("used", true).putString("source", uid).apply();
        add(0, 7000, "Gaji", "Tunai", "");
        // The pause and resume publish the income that was saved before, which is why 7000 is
        // found in the feed.
        controller.pause().resume();
        idle();
        assertTrue(read("feed/income").getString("rows").contains("7000"));
        add(0, 3000, "Bonus", "Tunai", "");
        // After that, a plain add publishes at once, with the display name as the last field.
        assertTrue(read("feed/income").getString("rows").contains("\"Bonus\",3000,\"Ayu\""));
    }
}
