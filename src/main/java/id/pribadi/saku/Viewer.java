/*
 * Shows a read-only monthly view of up to two shared transaction feeds, keyed by kind 0 (shown
 * with "+") and kind 1 (shown with "−"). update parses a feed's JSON rows into entries and stores
 * them in feeds. draw then filters all stored entries to the selected month and rebuilds the body
 * with a summary card, per-kind totals and a list grouped by day. Navigation only changes month
 * and redraws, so loaded feeds persist across months until reset clears them.
 */
package id.pribadi.saku;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

// Read-only view of a shared book, one month at a time -- never edits
final class Viewer {
    final Main host;
    final LinearLayout root;
    final TextView prev;
    final TextView title;
    final TextView state;
    final LinearLayout body;
    YearMonth month = YearMonth.now();
    /**
     * Holds parsed entries per kind; draw indexes arrays of length 2 by kind, so only keys 0 and 1
     * fit.
     */
    final Map<Integer, List<Main.Entry>> feeds = new HashMap<>();

    Viewer(Main host) {
        this.host = host;
        root = host.box(false);
        host.pad(root, 14, 14);
        LinearLayout bar = host.row(root);
        // The back arrow closes the host's sharing screen rather than moving within this view.
        host.action(bar, "‹", "back", () -> host.sharing.screen.dismiss())
            .setTextSize(24);
        host.flex(host.label(bar, "Buku bersama", 21, host.ink));
        host.label(bar, "Hanya baca", 12, host.muted);

        LinearLayout nav = host.row(root);
        prev = host.action(nav, "‹", "prev", () -> move(-1));
        prev.setTextSize(24);
        // Tapping the month title jumps back to the current month via move(0).
        title = host.action(nav, "", "today", () -> move(0));
        title.setTextSize(18);
        host.flex(title);
        host.action(nav, "›", "next", () -> move(1)).setTextSize(24);

        state = host.label(root, "Memeriksa akses…", 14, host.muted);
        body = host.box(false);
        root.addView(body, -1, -2);
        // Sets the title at once; the body stays empty until a feed arrives.
        draw();
    }

    void move(int direction) {
        // Zero means the current month; any other value shifts from the shown month, e.g. March
        // with -1 gives February.
        month = direction == 0 ? YearMonth.now() : month.plusMonths(direction);
        draw();
    }

    void reset() {
        feeds.clear();
        body.removeAllViews();
    }

    void update(int kind, String json) throws JSONException {
        // Removing and redrawing first clears stale rows at once; if parsing later throws, this
        // kind stays absent rather than half-filled.
        feeds.remove(kind);
        draw();
        // A null payload means the feed is withdrawn, so it stays removed.
        if (json == null) {
            return;
        }
        JSONArray rows = new JSONArray(json);
        List<Main.Entry> entries = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            Main.Entry entry = new Main.Entry();
            entry.kind = kind;
            // Each row is an array of date (ISO form, as LocalDate.parse expects by default),
            // category, non-negative amount and optional author.
            entry.day = LocalDate.parse(row.getString(0));
            entry.cat = row.getString(1);
            entry.amount = row.getLong(2);
            if (entry.amount < 0) {
                throw new JSONException("amount");
            }
            // Rejects feeds whose total would overflow
            total = Math.addExact(total, entry.amount);
            entry.author = row.optString(3, "");
            // Entries without an author get an empty note.
            entry.note = entry.author.isEmpty() ? "" : "Dicatat oleh " + entry.author;
            entries.add(entry);
        }
        feeds.put(kind, entries);
        draw();
    }

    void draw() {
        title.setText(month.format(DateTimeFormatter.ofPattern(
            "MMMM yyyy", host.indonesianLocale)));
        body.removeAllViews();
        // With no feed loaded, only the title is shown.
        if (feeds.isEmpty()) {
            return;
        }
        long[] totals = new long[2];
        // Indexed first by day of month (1 to 31, so index 0 is unused), then by kind.
        long[][] days = new long[32][2];
        List<Main.Entry> visible = new ArrayList<>();
        for (List<Main.Entry> feed : feeds.values()) {
            for (Main.Entry entry : feed) {
                if (month.equals(YearMonth.from(entry.day))) {
                    visible.add(entry);
                    totals[entry.kind] += entry.amount;
                    days[entry.day.getDayOfMonth()][entry.kind] += entry.amount;
                }
            }
        }
        // Newest day first; entries of the same day end up adjacent, which the header grouping
        // below relies on.
        visible.sort((a, b) -> b.day.compareTo(a.day));

        LinearLayout summary = host.box(false);
        body.addView(summary, -1, -2);
        host.card(summary, host.surface);
        host.pad(summary, 18, 16);
        // The balance needs both feeds: kind 0 totalling 500000 and kind 1 totalling 200000 shows
        // 300000.
        if (feeds.size() == 2) {
            host.metric(
                summary,
                "Saldo bulan ini",
                "balance",
                totals[0] - totals[1],
                host.ink,
                32
            );
        }
        LinearLayout cards = host.row(summary);
        // Counts down so the kind 1 card is added before kind 0; the font is 17 when two cards
        // share the row and 26 when one is alone.
        for (int kind = 1; kind >= 0; kind--) {
            if (!feeds.containsKey(kind)) {
                continue;
            }
            LinearLayout card = host.box(false);
            cards.addView(card);
            host.flex(card);
            host.metric(
                card,
                Sharing.labels[kind],
                "month" + kind,
                totals[kind],
                kind == 0 ? host.green : host.red,
                feeds.size() == 2 ? 17 : 26
            );
        }
        if (visible.isEmpty()) {
            host.label(body, "Belum ada transaksi bulan ini", 15, host.muted);
        }
        LocalDate lastDay = null;
        for (Main.Entry entry : visible) {
            // A header is added only when the date differs from the previous entry, giving one
            // header per day.
            if (!entry.day.equals(lastDay)) {
                lastDay = entry.day;
                LinearLayout header = host.row(body);
                host.pad(header, 3, 12);
                host.flex(host.label(
                    header,
                    lastDay.format(DateTimeFormatter.ofPattern(
                        "EEE, d MMM", host.indonesianLocale)),
                    14,
                    host.muted
                ));
                for (int kind = 0; kind < 2; kind++) {
                    long amount = days[lastDay.getDayOfMonth()][kind];
                    // A kind whose day total is zero shows no figure in that header.
                    if (amount > 0) {
                        TextView value = host.label(
                            header,
                            (kind == 0 ? "  +" : "  −") + host.rp(amount),
                            12,
                            kind == 0 ? host.green : host.red
                        );
                        // Caps each daily figure at a third of the screen width so the date label
                        // keeps room.
                        value.setMaxWidth(host.getResources().getDisplayMetrics().widthPixels / 3);
                    }
                }
            }
            // Each visible entry follows its day's header.
            host.entryLine(body, entry, true);
        }
    }
}
