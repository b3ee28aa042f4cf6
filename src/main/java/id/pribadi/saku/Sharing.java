/*
 * Links the local book to Firebase: usernames sign in as synthetic e-mail accounts, a server read
 * of control/book decides ownership, and the owner's chosen source device publishes income and
 * expense rows into feed/income and feed/expense. One watcher's access runs through control/seat:
 * the owner issues a 15-minute code, the watcher sends it with their UID, the owner approves and
 * toggles each kind, and the watcher follows the seat and allowed feeds live. Each screen is one
 * AlertDialog held in screen, and async callbacks check epoch, the UID or the current dialog to
 * drop stale results.
 */
package id.pribadi.saku;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MemoryCacheSettings;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

final class Sharing {
    /**
     * Parallel arrays indexed by entry kind: index 0 is income and 1 is expense, and the strings
     * in kinds double as feed document ids and seat field names.
     */
    static final String[] kinds = {"income", "expense"},
            labels = {"Pemasukan", "Pengeluaran"};
    /**
     * Static so the Firestore settings are applied once per process even if several Sharing
     * objects call init.
     */
    static boolean configured;
    final Main activity;
    FirebaseAuth auth;
    FirebaseFirestore store;
    /**
     * The control/seat document holds the invite code, expiry, pending requester, approved viewer,
     * its name and one 0/1 switch per kind.
     */
    DocumentReference seat;
    AlertDialog screen;
    /**
     * previous is the last uploaded snapshot string, or null to force the next upload; status is
     * the sync text shown in syncLabel.
     */
    String previous, status = "Belum aktif";
    /**
     * While watching, index 0 is the seat listener and later entries are the feed listeners of the
     * current seat cycle.
     */
    List<ListenerRegistration> listeners = new ArrayList<>();
    TextView syncLabel;
    boolean active, publishing;
    /**
     * Bumped whenever pending async work must be ignored; callbacks capture the value and compare
     * it through valid.
     */
    int epoch;

    static String email(String name) {
        name = name.trim().toLowerCase(Locale.ROOT);
        return name.matches("[a-z0-9_]{3,28}") ? name + "@saku.invalid" : null;
    }
    /**
     * Serialises entries of one kind as a JSON array of [day, category, amount, author] rows, with
     * a missing author written as "" and any kind other than 0 or 1 giving "[]".
     */
    static String rows(List<Main.Entry> all, int kind) {
        JSONArray rows = new JSONArray();
        for (Main.Entry item : all) {
            if (item.kind == kind && (kind == 0 || kind == 1)) {
                rows.put(new JSONArray().put(item.day.toString())
                        .put(item.cat).put(item.amount)
                        .put(item.author == null ? "" : item.author));
            }
        }
        return rows.toString();
    }

    Sharing(Main activity) {
        this.activity = activity;
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences("sharing", Context.MODE_PRIVATE);
    }

    /**
     * Idempotent: once auth is set the later calls return at once, so every entry point can call
     * it freely.
     */
    void init() {
        if (auth != null) return;
        auth = FirebaseAuth.getInstance(); store = FirebaseFirestore.getInstance();
        synchronized (Sharing.class) {
            if (!configured) {
                // An in-memory cache means Firestore keeps no data on disk between launches.
                store.setFirestoreSettings(new FirebaseFirestoreSettings.Builder()
                        .setLocalCacheSettings(MemoryCacheSettings.newBuilder().build()).build());
                configured = true;
            }
        }
        seat = store.document("control/seat");
    }

    String uid() {
        // An empty string stands for "not signed in", which the other methods test with isEmpty.
        return auth != null && auth.getCurrentUser() != null ? auth.getCurrentUser().getUid() : "";
    }

    String author() {
        // Gives a display name only while this device publishes for a signed-in user, otherwise
        // null.
        return publishing && !uid().isEmpty() ? auth.getCurrentUser().getDisplayName() : null;
    }

    /**
     * Silently re-checks ownership only when sharing was used before and the signed-in user is the
     * one stored as this device's source, so publishing can resume without a dialog.
     */
    void resume() {
        active = true;
        if (prefs().getBoolean("used", false)) {
            init();
            if (!uid().isEmpty() && uid().equals(prefs().getString("source", "")) && !publishing)
                verify(false);
        }
    }

    void clear() { for (ListenerRegistration item : listeners) item.remove(); listeners.clear(); }
    /**
     * Bumping epoch makes every pending auth, read and profile callback return without touching
     * the UI.
     */
    void stop() {
        active = false;
        epoch++;
        clear();
        if (screen != null) screen.dismiss();
    }
    /**
     * True only for callbacks started in the current epoch while the activity is active and not
     * finishing.
     */
    boolean valid(int owner) { return owner == epoch && active && !activity.isFinishing(); }

    /**
     * Builds a dark card whose first child is a title row with a 48dp close button, so callers add
     * their own content from index 1 on.
     */
    LinearLayout panel(String title) {
        LinearLayout layout = activity.box(false); activity.card(layout, 0xff111315); activity.pad(layout, 20, 18);
        LinearLayout head = activity.box(true); layout.addView(head, -1, -2);
        TextView name = text(head, title, 21, 0xffffffff); name.setTypeface(null, Typeface.BOLD);
        name.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        TextView close = text(head, "×", 24, 0xffcacdd2); close.setGravity(Gravity.CENTER);
        close.setContentDescription("Tutup");
        close.setLayoutParams(new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
        close.setOnClickListener(view -> screen.dismiss());
        return layout;
    }

    TextView text(LinearLayout layout, String value, int size, int color) {
        TextView view = new TextView(activity); view.setText(value); view.setTextSize(size);
        view.setTextColor(color); activity.pad(view, 0, 8);
        layout.addView(view, new LinearLayout.LayoutParams(-1, -2)); return view;
    }

    /**
     * Labels in the fixed list get the yellow primary style, labels starting with "Keluar" get red
     * text, and the rest are plain grey buttons.
     */
    void action(LinearLayout layout, String label, Runnable work) {
        boolean primary = Arrays.asList("Masuk", "Daftar",
                "Siapkan sinkronisasi", "Aktifkan sinkronisasi",
                "Kelola pemantau", "Simpan").contains(label);
        TextView button = text(layout, label, 15, primary ? 0xff161616
                : label.startsWith("Keluar") ? 0xffff9999 : 0xffeeeeee);
        button.setMinHeight(activity.dp(48)); button.setGravity(Gravity.CENTER);
        activity.pad(button, 12, 8); button.setTypeface(null, Typeface.BOLD);
        activity.card(button, primary ? 0xffffce42 : 0xff222529);
        ((LinearLayout.LayoutParams) button.getLayoutParams()).topMargin = activity.dp(9);
        // The current dialog is dismissed before the work runs, so work that opens a new panel
        // replaces it instead of stacking on it.
        button.setOnClickListener(view -> { screen.dismiss(); work.run(); });
    }

    void show(LinearLayout layout) { show(layout, false); }
    /**
     * exact fills the window for the full-screen viewer; otherwise the width is the smaller of
     * 400dp and 92% of the screen, e.g. 993px on a 1080px-wide screen whose 400dp is 1100px.
     */
    void show(LinearLayout layout, boolean exact) {
        if (screen != null) screen.dismiss();
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(0xff111315); scroll.addView(layout);
        screen = new AlertDialog.Builder(activity).create();
        // Clears listeners only if the dismissed dialog is still the current one, so a replaced
        // dialog cannot drop the listeners of its successor.
        screen.setOnDismissListener(item -> { if (screen == item) clear(); });
        screen.setCanceledOnTouchOutside(true);
        Window window = screen.getWindow(); window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.SakuDrawer);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(exact ? -1 : Math.min(activity.dp(400),
                (int) (activity.getResources().getDisplayMetrics().widthPixels * .92f)),
                exact ? -1 : -2);
        window.setDimAmount(.55f);
        screen.show(); window.setContentView(scroll);
        // AlertDialog sets this flag when its content has no text field at creation; clearing it
        // lets the soft keyboard open for the EditText fields added later.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        scroll.setClipToPadding(false);
    }
    EditText field(LinearLayout layout, String hint, int type) {
        EditText field = new EditText(activity); field.setHint(hint); field.setSingleLine();
        field.setInputType(type); layout.addView(field); return field;
    }

    /**
     * Marks sharing as used, so resume will restore publishing on later launches, then asks for a
     * login or checks the signed-in account.
     */
    void open() {
        init(); prefs().edit().putBoolean("used", true).apply();
        if (uid().isEmpty()) login(false); else verify(true);
    }

    void login(boolean register) {
        LinearLayout layout = panel(register ? "Buat akun" : "Masuk ke Saku");
        EditText account = field(layout, "Username", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD), secret = field(layout, "Kata sandi", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText name = register ? field(layout, "Nama tampilan", InputType.TYPE_CLASS_TEXT) : null;
        if (register) text(layout, "Username 3–28 karakter: huruf, angka atau _. Simpan kata sandi, belum ada pemulihan otomatis.", 14, 0xffffffff);
        action(layout, register ? "Daftar" : "Masuk", () -> {
            String login = email(account.getText().toString()), password = secret.getText().toString(),
                    display = register ? name.getText().toString().trim() : "";
            // Rejects a bad username, a password under 8 characters or, when registering, a
            // display name that is empty or over 40 characters after trimming.
            if (login == null || password.length() < 8 || register && (display.isEmpty() || display.length() > 40)) {
                activity.toast("Cek username, sandi minimal 8 karakter dan nama maksimal 40 karakter");
                // The layout still sits inside the dismissed dialog's ScrollView, so it is
                // detached first and shown again with the typed text kept.
                show(detached(layout)); return;
            }
            // A new epoch makes this sign-in the only one whose result is acted on; a later stop
            // or sign-in makes it return early.
            int owner = ++epoch;
            Task<?> operation = register ? auth.createUserWithEmailAndPassword(login, password) :
                    auth.signInWithEmailAndPassword(login, password);
            operation.addOnCompleteListener(result -> {
                if (!valid(owner)) return;
                if (!result.isSuccessful()) {
                    // Any failure reopens a fresh form of the same kind, so the typed values are
                    // not kept.
                    activity.toast("Gagal. Cek koneksi, username dan kata sandi."); login(register); return;
                }
                // verify runs once the profile update completes, whether or not the name was
                // saved.
                if (register) auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder()
                                .setDisplayName(display).build())
                        .addOnCompleteListener(update -> { if (valid(owner)) verify(true); });
                else verify(true);
            });
        });
        action(layout, register ? "Sudah punya akun" : "Buat akun baru", () -> login(!register));
        show(layout);
    }

    /**
     * Removes the layout from its ScrollView parent so it can be added to a new one; the layout
     * must already be inside a ScrollView.
     */
    LinearLayout detached(LinearLayout layout) {
        ((ScrollView) layout.getParent()).removeView(layout); return layout;
    }

    void verify(boolean showPanel) {
        // The UID is captured so a reply arriving after a sign-out or account switch is ignored.
        int owner = ++epoch; String current = uid();
        LinearLayout layout = showPanel ? panel("Akun & berbagi") : null;
        // The placeholder text sits at index 1 under the title row and is removed once the server
        // answers.
        if (showPanel) { text(layout, "Memeriksa akses buku…", 15, 0xffbfc3c9); show(layout); }
        AlertDialog opened = screen;
        // Read from the server, not the cache, so the role reflects the current owner field.
        store.document("control/book").get(Source.SERVER).addOnCompleteListener(result -> {
            if (!valid(owner) || !current.equals(uid())) return;
            // role means the read succeeded and the book names an owner; owned means that owner is
            // this user, and a failed read gives neither.
            boolean role = result.isSuccessful() && result.getResult().getString("owner") != null,
                    owned = role && current.equals(result.getResult().getString("owner"));
            // A user who is not the owner never publishes, even if this device was earlier stored
            // as the source.
            if (role && !owned) publishing = false;
            if (owned && current.equals(prefs().getString("source", ""))) {
                publishing = true; sync(false);
            }
            // The panel is rebuilt only if the dialog opened above is still current and visible.
            if (showPanel && screen == opened && opened.isShowing()) {
                layout.removeViewAt(1);
                String display = auth.getCurrentUser().getDisplayName();
                LinearLayout card = activity.box(false); activity.card(card, 0xff222529);
                activity.pad(card, 16, 10); layout.addView(card, -1, -2);
                text(card, display == null ? "Nama belum diatur" : display, 19, 0xffffffff)
                        .setTypeface(null, Typeface.BOLD);
                TextView badge = text(card, owned ? "Pemilik buku" : role ? "Akun pribadi" : "Peran belum terverifikasi", 14, 0xffffce42);
                activity.pad(badge, 0, 2);
                // The UID stays hidden until tapped; after one tap the text becomes selectable and
                // the listener is removed.
                TextView copy = text(card, "Lihat UID", 13, 0xffbec5cc);
                copy.setMinHeight(activity.dp(44)); copy.setGravity(Gravity.CENTER_VERTICAL);
                copy.setOnClickListener(item -> {
                    copy.setText(current); copy.setOnClickListener(null); copy.setTextIsSelectable(true);
                });
                if (!role) text(layout, "Buku belum terhubung. Cek internet atau minta admin mendaftarkan UID pemilik.", 16, 0xffffffff);
                else if (owned) {
                    TextView section = text(layout, "SINKRONISASI", 12, 0xffb6bbc2);
                    section.setLetterSpacing(.10f); section.setPadding(0, activity.dp(23), 0, 0);
                    syncLabel = text(layout, publishing ? status : "Nonaktif", 18, 0xffffffff);
                    syncLabel.setTypeface(null, Typeface.BOLD);
                    if (!publishing) {
                        text(layout, "Transaksi di HP ini belum dikirim ke cloud. Aktifkan sinkronisasi untuk berbagi dengan pemantau.", 14, 0xffc1c5cc);
                        action(layout, "Siapkan sinkronisasi", this::confirm);
                    } else {
                        action(layout, "Sinkronkan ulang", () -> sync(true));
                        action(layout, "Kelola pemantau", this::manage);
                    }
                } else {
                    action(layout, "Lihat buku bersama", this::watch);
                    action(layout, "Masukkan kode undangan", this::join);
                }
                text(layout, "Pengaturan akun", 14, 0xffbec5cc).setPadding(0, activity.dp(22), 0, 0);
                action(layout, "Ubah nama tampilan", this::rename);
                action(layout, "Keluar dari akun online", () -> {
                    // Invalidating the epoch and resetting the sync state keeps late callbacks
                    // from the old account from changing anything; local entries stay untouched.
                    epoch++; clear(); publishing = false; previous = null;
                    status = "Belum aktif"; auth.signOut();
                    activity.toast("Keluar. Buku lokal tetap tersimpan di HP ini.");
                });
            }
        });
    }

    void rename() {
        LinearLayout layout = panel("Nama tampilan");
        EditText name = field(layout, "Nama tampilan", InputType.TYPE_CLASS_TEXT);
        action(layout, "Simpan", () -> {
            String display = name.getText().toString().trim();
            if (display.isEmpty() || display.length() > 40) { activity.toast("Nama 1–40 karakter"); return; }
            // The activity-scoped listener stops being called once the activity stops; on success
            // open rebuilds the account panel with the new name.
            auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder()
                    .setDisplayName(display).build()).addOnCompleteListener(activity, result -> {
                if (result.isSuccessful()) open(); else activity.toast("Gagal menyimpan nama");
            });
        }); show(layout);
    }

    void confirm() {
        LinearLayout layout = panel("Jadikan HP ini sumber utama?");
        text(layout, "Hanya aktifkan di HP utama. Seluruh riwayat pemasukan dan pengeluaran di cloud akan diganti dengan tanggal, kategori, nominal dan nama pencatat dari HP ini. Catatan, rekening, transfer dan saldo tidak dikirim. Ini bukan backup.", 16, 0xffffffff);
        action(layout, "Aktifkan sinkronisasi", () -> {
            // Storing the current UID as source is what lets sync and resume publish from this
            // device; sync(true) then uploads even if nothing changed.
            prefs().edit().putString("source", uid()).apply(); publishing = true; sync(true);
        }); action(layout, "Batal", () -> {}); show(layout);
    }

    void sync(boolean required) {
        // Publishes only from the device whose stored source matches the signed-in user.
        if (!publishing || uid().isEmpty() || !uid().equals(prefs().getString("source", ""))) return;
        String income = rows(activity.all, 0), expense = rows(activity.all, 1),
                snapshot = income + "\n" + expense;
        // previous holds the last uploaded pair of strings, so an unforced call with unchanged
        // entries does nothing.
        if (!required && snapshot.equals(previous)) return;
        int bytes = Math.max(income.getBytes(StandardCharsets.UTF_8).length,
                expense.getBytes(StandardCharsets.UTF_8).length);
        // Each feed is one Firestore document, so the larger of the two UTF-8 payloads must stay
        // below 950000 bytes, under the 1 MiB document limit.
        if (bytes > 950000) {
            previous = null; status = "Riwayat terlalu besar";
            activity.toast("Riwayat terlalu besar");
            return;
        }
        // previous is set before the commit so later calls both skip this snapshot and replace it,
        // which the reference check in the callback relies on.
        previous = snapshot; status = "Menunggu server"; String who = uid();
        WriteBatch batch = store.batch();
        batch.set(store.document("feed/income"), Collections.singletonMap("rows", income));
        batch.set(store.document("feed/expense"), Collections.singletonMap("rows", expense));
        batch.commit().addOnCompleteListener(result -> {
            // Only the latest upload (same instance) may report its result.
            if (!who.equals(uid()) || previous != snapshot) return;
            status = result.isSuccessful() ? "Tersinkron" : "Gagal sinkron";
            if (syncLabel != null && syncLabel.isAttachedToWindow()) syncLabel.setText(status);
            // Resetting previous lets the next unforced sync retry the same data.
            if (!result.isSuccessful()) previous = null;
            if (active && (required || !result.isSuccessful())) activity.toast(status);
        });
    }

    /**
     * Builds a reset seat: the given code valid for 15 minutes (900000 ms from now), no viewer,
     * request or name, and both kinds switched on.
     */
    Map<String, Object> empty(String code) {
        Map<String, Object> seat = new HashMap<>();
        seat.put("code", code); seat.put("until", System.currentTimeMillis() + 15 * 60000L);
        seat.put("viewer", ""); seat.put("pending", ""); seat.put("name", "");
        for (String key : kinds) seat.put(key, 1L);
        return seat;
    }

    /**
     * Writes next only if the seat still equals the snapshot the panel was built from, so a
     * request or change arriving meanwhile is not overwritten.
     */
    void change(DocumentSnapshot current, Map<String, Object> next) {
        store.runTransaction(change -> {
            if (!Objects.equals(change.get(seat).getData(), current.getData()))
                throw new FirebaseFirestoreException("stale", FirebaseFirestoreException.Code.ABORTED);
            change.set(seat, next); return true;
        }).addOnCompleteListener(activity, result -> {
            // On success the panel is rebuilt from a fresh server read.
            if (result.isSuccessful()) manage();
            else activity.toast("Status berubah atau offline. Buka ulang.");
        });
    }

    void manage() {
        seat.get(Source.SERVER).addOnCompleteListener(activity, result -> {
            if (!result.isSuccessful()) { activity.toast("Tidak dapat membaca akses"); return; }
            DocumentSnapshot current = result.getResult();
            LinearLayout layout = panel("Akses pemantau");
            String request = current.getString("pending"), viewer = current.getString("viewer"),
                    code = current.getString("code");
            // Three states: an approved viewer gets per-kind switches and revoke, a pending
            // request gets approve or reject, and otherwise the invite code is shown.
            if (viewer != null && !viewer.isEmpty()) {
                text(layout, current.getString("name") + " • hanya baca", 16, 0xffffffff);
                for (int item = 0; item < kinds.length; item++) {
                    String field = kinds[item];
                    boolean enabled = Long.valueOf(1L).equals(current.getLong(field));
                    action(layout, labels[item] + (enabled ? " • aktif" : " • nonaktif"), () -> {
                        // Copies the whole current seat and flips only this kind between 1 and 0.
                        Map<String, Object> next = current.getData(); next.put(field, enabled ? 0L : 1L); change(current, next);
                    });
                }
                action(layout, "Cabut akses", () -> change(current, empty("")));
            } else if (request != null && !request.isEmpty()) {
                text(layout, current.getString("name") + "\nCocokkan UID langsung dengan teman sebelum menyetujui:\n" + request, 16, 0xffffffff)
                        .setTextIsSelectable(true);
                action(layout, "Izinkan lihat pemasukan & pengeluaran", () -> {
                    // Approval starts from a reset seat, so the code is cleared and both kinds are
                    // on, then records the requester as viewer with their name.
                    Map<String, Object> next = empty(""); next.put("viewer", request); next.put("name", current.getString("name")); change(current, next);
                });
                action(layout, "Tolak", () -> change(current, empty("")));
            } else {
                // An invite is shown only while its code is non-empty and its until time lies in
                // the future.
                if (code != null && !code.isEmpty() && current.getLong("until") > System.currentTimeMillis()) {
                    text(layout, "Sekali pakai • berlaku sampai " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(current.getLong("until"))) + "\n" + code, 16, 0xffffffff)
                            .setTextIsSelectable(true);
                    action(layout, "Salin kode", () -> ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Saku", code)));
                    action(layout, "Batalkan undangan", () -> change(current, empty("")));
                } action(layout, "Buat kode baru • 15 menit", () -> change(current, empty(UUID.randomUUID().toString().replace("-", ""))));
                action(layout, "Cek permintaan", this::manage);
            } show(layout);
        });
    }

    void join() {
        LinearLayout layout = panel("Minta akses");
        EditText code = field(layout, "Kode undangan", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        action(layout, "Kirim permintaan", () -> {
            String display = auth.getCurrentUser().getDisplayName();
            // A request needs a display name for the owner to see, so without one the rename panel
            // opens instead.
            if (display == null) { rename(); return; }
            // Writes the code as proof together with this UID and name; the same failure message
            // is shown for any error.
            seat.update("proof", code.getText().toString().trim(), "pending", uid(), "name", display)
                    .addOnCompleteListener(activity, result -> activity.toast(result.isSuccessful() ? "Tunggu persetujuan pemilik" : "Kode salah, kedaluwarsa atau sudah terpakai"));
        }); show(layout);
    }

    void watch() {
        // Clearing first keeps the seat listener at index 0, which the loop below relies on when
        // trimming the feed listeners.
        clear();
        Viewer viewer = new Viewer(activity);
        show(viewer.root, true);
        // cycle is a one-element array so the lambdas can bump and read it; each seat snapshot
        // starts a new cycle.
        AlertDialog opened = screen; String who = uid(); int[] cycle = {0};
        listeners.add(seat.addSnapshotListener(MetadataChanges.INCLUDE, (result, error) -> {
            if (screen != opened || !opened.isShowing()) return;
            int wanted = ++cycle[0]; viewer.reset();
            while (listeners.size() > 1) listeners.remove(1).remove();
            // Cached snapshots are refused, so access is shown only once the server confirms this
            // user is still the approved viewer.
            if (error != null || result == null || result.getMetadata().isFromCache() || who.isEmpty()
                    || !who.equals(uid()) || !who.equals(result.getString("viewer"))) {
                viewer.state.setText("Belum disetujui, akses dicabut atau offline"); return;
            }
            Set<Integer> allowed = new HashSet<>();
            for (int item = 0; item < kinds.length; item++) {
                if (Long.valueOf(1L).equals(result.getLong(kinds[item]))) allowed.add(item);
            }
            viewer.state.setText(allowed.isEmpty() ? "Tidak ada transaksi yang diizinkan" : "Memuat riwayat…");
            for (int item : allowed) {
                listeners.add(store.document("feed/" + kinds[item])
                        .addSnapshotListener(MetadataChanges.INCLUDE, (feed, failure) -> {
                    // Events from a closed dialog or an older seat cycle are ignored.
                    if (screen != opened || !opened.isShowing() || wanted != cycle[0]) return;
                    if (!who.equals(uid())) { viewer.reset(); return; }
                    try {
                        // A failure, cached, or missing feed passes null for that kind instead of
                        // its rows.
                        viewer.update(item, failure == null && feed != null && !feed.getMetadata().isFromCache() && feed.exists() ? feed.getString("rows") : null);
                        // The status clears once every allowed kind has a feed recorded in
                        // viewer.feeds.
                        viewer.state.setText(viewer.feeds.size() == allowed.size() ? "" : "Sebagian data belum tersedia");
                    } catch (JSONException | DateTimeException | ArithmeticException invalid) { viewer.state.setText("Format data tidak didukung"); }
                }));
            }
        }));
    }
}
