/*
 * Builds and runs the full-screen dialog for adding or editing an entry: kind tabs, a category
 * grid or a pair of transfer wallets, a note, a date, and an amount typed on an on-screen keypad.
 * show builds the view tree in the constructor, then open wraps it in an AlertDialog and moves the
 * content and buttons into a custom window layout. Each tab, category or wallet change updates
 * kind, selected, src or dst and calls render, which rebuilds the tabs and the middle area from
 * that state. Saving checks the amount through EditorMath and then the wallets, passes everything
 * to main.save, and closes only when that call succeeds.
 */
package id.pribadi.saku;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;

final class Editor {
    private static final int DARK = 0xFF17181C;
    private static final int LIGHT = 0xFFF6F6F8;
    private static final int TILE = 0xFF292B31;
    private final Main main;
    private final Main.Entry old;
    /**
     * Chosen category for each non-transfer kind, indexed by kind 0 or 1, so each kind keeps its
     * own pick when tabs are switched.
     */
    private final String[] selected = new String[2];
    private final LinearLayout root, tabs, grid, accounts;
    private final EditText note, amount;
    private final TextView preview, error, dateButton;
    /**
     * 0 and 1 are category kinds; any value of 2 or more is a transfer, which uses src and dst
     * instead of a category.
     */
    private int kind;
    private LocalDate date;
    private String src, dst;
    private AlertDialog dialog;
    /**
     * Set while main.save runs so that repeated taps on either save control cannot store the entry
     * twice; it is cleared again only when that save fails.
     */
    private boolean saving;
    private Editor(Main m, int k, LocalDate d, Main.Entry entry) {
        main = m;
        old = entry;
        // An edited entry's own kind and day override the requested ones, so k and d matter only
        // for new entries.
        kind = entry == null ? k : entry.kind;
        date = entry == null ? d : entry.day;
        // Default wallets: kind 3 starts from Tabungan into Tunai, and every other kind from Tunai
        // into Tabungan.
        src = kind == 3 ? "Tabungan" : "Tunai";
        dst = kind == 3 ? "Tunai" : "Tabungan";
        // For kind 4, dst moves to the first wallet in main.wallets key order that is neither
        // default; if no such wallet exists it stays Tabungan.
        if (kind == 4)
            for (String wallet : m.wallets.keySet())
                if (!wallet.equals(src) && !wallet.equals(dst)) {
                    dst = wallet;
                    break;
                }
        // Editing restores the stored source, plus the category for kinds 0 and 1 or the
        // destination for transfers.
        if (old != null) {
            src = old.src;
            if (kind < 2) selected[kind] = old.cat;
            else dst = old.dst;
        }
        // Sections stack in root in the order they are added: tabs, the scrolling middle, the note
        // and date row, the amount row, the preview, four keypad rows, and last the error line.
        root = m.box(false);
        root.setBackgroundColor(DARK);
        root.setFocusableInTouchMode(true);
        m.pad(root, 10, 10);
        tabs = section(true);
        m.card(tabs, TILE);
        m.pad(tabs, 2, 2);
        ScrollView sv = new ScrollView(m);
        sv.setTag("editorMiddle");
        // Weight 1 lets the middle scroll area take whatever height the fixed rows leave, starting
        // from 96dp.
        root.addView(sv, new LinearLayout.LayoutParams(-1, m.dp(96), 1));
        grid = m.box(false);
        sv.addView(grid, -1, -2);
        m.pad(grid, 0, 10);
        // Created here, but render attaches it to grid only while a transfer kind is active.
        accounts = m.box(true);
        LinearLayout row = section(true);
        note = field(row, "note", "Catatan", 15);
        if (old != null) note.setText(old.note);
        dateButton = tile(row, "", false, 48, this::pickDate);
        updateDate();
        row = section(true);
        m.label(row, "Rp  ", 18, m.gold);
        amount = field(row, "amount", "0", 25);
        amount.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setKeyListener(DigitsKeyListener.getInstance("0123456789+-"));
        // The system keyboard stays hidden for the amount because input comes from the keypad
        // below; the key listener still limits hardware typing to digits and the two operators.
        amount.setShowSoftInputOnFocus(false);
        amount.setSelectAllOnFocus(true);
        preview = m.label(root, "", 14, m.gold);
        preview.setGravity(Gravity.END);
        // Live total: the preview shows the evaluated expression, or a dash while it is
        // incomplete, not positive or overflowing; for example 12+ leaves an empty last term and
        // shows the dash.
        amount.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                try { preview.setText(m.rp(EditorMath.amount(s.toString()))); }
                catch (IllegalArgumentException | ArithmeticException e) { preview.setText("—"); }
            }
        });
        // Set after the watcher is attached so that the preview starts in step with the initial
        // amount.
        amount.setText(old == null ? "" : Long.toString(old.amount));
        // Each string is one keypad row, split on spaces; 000 appends three zeros, and ✓ saves
        // like the dialog's Simpan button.
        String[] keys = {"7 8 9 ⌫", "4 5 6 +", "1 2 3 −", "C 0 000 ✓"};
        for (String line : keys) {
            row = section(true);
            for (String key : line.split(" ")) {
                boolean save = key.equals("✓");
                TextView b = tile(row, key, save, 48, () -> press(key));
                b.setTextSize(19);
                if ("+−⌫C".contains(key)) b.setTextColor(m.gold);
                if (save) b.setContentDescription("Simpan");
                if (key.equals("⌫")) b.setContentDescription("Hapus digit");
            }
        }
        error = m.label(root, "", 14, 0xFFFF9D93);
        error.setVisibility(View.GONE);
        render();
    }

    static void show(Main m, int k, LocalDate d, Main.Entry old) {
        new Editor(m, k, d, old).open();
    }

    private void open() {
        ScrollView sv = new ScrollView(main);
        sv.setFillViewport(true);
        sv.addView(root);
        // Both buttons get null listeners here; the positive one gets its own listener after show,
        // so a failed check leaves the dialog open instead of closing it.
        dialog = new AlertDialog.Builder(main, android.R.style.Theme_Material_Dialog_Alert)
                                 .setView(sv).setNegativeButton("Batal", null)
                                 .setPositiveButton("Simpan", null).create();
        // The bar's current visibility is captured before it is hidden, so dismissing the dialog
        // restores exactly that state.
        int nav = main.bar.getVisibility();
        dialog.setOnDismissListener(d -> main.bar.setVisibility(nav));
        // show must come first because the buttons only exist afterwards, and the next steps move
        // them.
        dialog.show();
        main.bar.setVisibility(View.INVISIBLE);
        Window w = dialog.getWindow();
        LinearLayout screen = main.box(false), foot = main.box(true);
        screen.setBackgroundColor(DARK);
        foot.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        main.pad(foot, 10, 4);
        ((ViewGroup) sv.getParent()).removeView(sv);
        screen.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        for (int id : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            View button = dialog.getButton(id);
            ((ViewGroup) button.getParent()).removeView(button);
            foot.addView(button, new LinearLayout.LayoutParams(-2, -2));
        }
        screen.addView(foot, -1, -2);
        w.setContentView(screen, new ViewGroup.LayoutParams(-1, -1));
        w.setBackgroundDrawable(new ColorDrawable(DARK));
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setDimAmount(1);
        w.setLayout(-1, -1);
        // Resize mode keeps the content above the keyboard while the note field is being typed in.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(main.gold);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> save());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFC4C6CD);
    }

    private LinearLayout section(boolean horizontal) {
        LinearLayout row = main.box(horizontal);
        root.addView(row, -1, -2);
        return row;
    }

    /**
     * Zero width with weight 1 gives every view in a row an equal share of its width, with 2dp
     * margins on each side.
     */
    private void fit(LinearLayout row, View v, int height) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, main.dp(height), 1);
        int margin = main.dp(2);
        p.setMargins(margin, margin, margin, margin);
        row.addView(v, p);
    }

    /**
     * on marks the highlighted variant (selected state, yellow card and dark text), used for the
     * active tab and the ✓ key.
     */
    private TextView tile(LinearLayout row, String text, boolean on, int height, Runnable action) {
        TextView t = new TextView(main);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setSelected(on);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setTextColor(on ? DARK : LIGHT);
        t.setMaxLines(2);
        t.setAutoSizeTextTypeUniformWithConfiguration(9, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        main.card(t, on ? main.gold : TILE);
        main.pad(t, 3, 2);
        t.setOnClickListener(v -> action.run());
        fit(row, t, height);
        return t;
    }

    private EditText field(LinearLayout row, String tag, String hint, int size) {
        EditText edit = new EditText(main);
        edit.setTag(tag);
        edit.setHint(hint);
        edit.setSingleLine();
        edit.setTextSize(size);
        edit.setTextColor(LIGHT);
        edit.setHintTextColor(0xFFB2B4BE);
        main.card(edit, TILE);
        main.pad(edit, 10, 2);
        fit(row, edit, 48);
        return edit;
    }

    /**
     * Rebuilds the tabs, the category grid and the account pickers from kind, selected, src and
     * dst; every handler that changes that state calls it again.
     */
    private void render() {
        error.setVisibility(View.GONE);
        tabs.removeAllViews();
        // Tabs appear in the order 1, 0, then a single Transfer tab that stands for every kind of
        // 2 or more.
        for (int type : new int[] {1, 0, 4}) {
            String label = type == 4 ? "Transfer" : main.names[type];
            boolean on = type == 4 ? kind >= 2 : type == kind;
            TextView tab = tile(tabs, label, on, 44, () -> {
                // Tapping Transfer while a transfer is already shown keeps the current kind, so an
                // edited kind 3 is not turned into 4.
                if (type == 4 && kind >= 2) return;
                kind = type;
                // Switching to a category kind restores the edited entry's source if that entry
                // was not a transfer, and otherwise uses Tunai.
                if (type < 2) src = old != null && old.kind < 2 ? old.src : "Tunai";
                if (kind >= 2 && src.equals(dst)) dst = "Tabungan";
                render();
            });
            tab.setTag(label);
            tab.setMaxLines(1);
            // Inactive tabs lose the card background and bold text, so only the active one stays
            // highlighted.
            if (!on) {
                tab.setBackground(null);
                tab.setTextColor(0xFFC3C5CE);
                tab.setTypeface(Typeface.DEFAULT);
            }
        }
        grid.removeAllViews();
        if (kind < 2) categories();
        accounts.removeAllViews();
        if (kind >= 2) {
            grid.addView(accounts, -1, -2);
            account(true);
            // The swap tile sits between the two wallet tiles as a fixed 48dp square and exchanges
            // src and dst.
            TextView swap = tile(accounts, "⇄", false, 48, () -> {
                String temp = src;
                src = dst;
                dst = temp;
                render();
            });
            swap.setContentDescription("Tukar rekening");
            swap.setLayoutParams(new LinearLayout.LayoutParams(main.dp(48), main.dp(48)));
            account(false);
        }
    }

    /**
     * One grid cell: an oval icon with a yellow ring when on, and a one-line shortened name below
     * it; the cell's tag and description both carry the name.
     */
    private void category(LinearLayout row, String icon, String name, boolean on, Runnable run) {
        LinearLayout cell = main.box(false);
        cell.setTag(name);
        cell.setSelected(on);
        cell.setGravity(Gravity.CENTER);
        cell.setContentDescription(name);
        cell.setOnClickListener(v -> run.run());
        TextView iconView = new TextView(main);
        iconView.setText(icon);
        iconView.setTextColor(LIGHT);
        iconView.setGravity(Gravity.CENTER);
        iconView.setIncludeFontPadding(false);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(on ? 0xFF443A21 : TILE);
        if (on) drawable.setStroke(main.dp(2), main.gold);
        iconView.setBackground(drawable);
        cell.addView(iconView, main.dp(36), main.dp(36));
        TextView label = new TextView(main);
        label.setText(name);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(1);
        label.setAutoSizeTextTypeUniformWithConfiguration(9, 12, 1, TypedValue.COMPLEX_UNIT_SP);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(on ? main.gold : LIGHT);
        if (on) label.setTypeface(Typeface.DEFAULT_BOLD);
        cell.addView(label, -1, main.dp(20));
        fit(row, cell, 61);
    }

    private void categories() {
        // k is captured so that the click handlers keep the kind this grid was built for.
        int k = kind;
        Front front = new Front(main, k);
        // An edited entry's own category is put first when it is currently hidden, so the entry
        // can still show it as chosen.
        if (old != null && old.kind == k && old.cat.equals(selected[k]) && !front.visible.contains(old.cat))
            front.visible.add(0, old.cat);
        // If the current choice is not visible, the first visible category becomes the choice.
        if (!front.visible.contains(selected[k])) selected[k] = front.visible.get(0);
        String[] groups = front.visible.toArray(new String[0]);
        LinearLayout row = null;
        // The loop runs one step past the last category to add the Atur kategori cell, which opens
        // Front and calls render when it returns. A new row starts at every fourth cell; for
        // example, five categories plus that cell give rows of 4 and 2.
        for (int i = 0; i <= groups.length; i++) {
            if (i % 4 == 0) {
                row = main.box(true);
                grid.addView(row, -1, -2);
            }
            if (i == groups.length)
                category(row, "⚙", "Atur kategori", false, () -> new Front(main, k).open(this::render));
            else {
                String group = groups[i];
                category(row, main.icon(group), group, group.equals(selected[k]),
                         () -> {
                    selected[k] = group;
                    render();
                });
            }
        }
        while (row.getChildCount() < 4) fit(row, new Space(main), 61);
    }

    /**
     * source chooses the Dari tile bound to src; otherwise it is the Ke tile bound to dst.
     */
    private void account(final boolean source) {
        String name = source ? "Dari" : "Ke";
        final String current = source ? src : dst;
        tile(accounts, name + "  ▾\n" + current, false, 55, () -> {
            // Lists every wallet with its formatted balance, with the current one pre-checked;
            // picking one stores it and calls render. A pick here can make src equal dst, and save
            // rejects that pair.
            ArrayList<String> wallets = new ArrayList<>(main.wallets.keySet());
            String[] items = new String[wallets.size()];
            for (int i = 0; i < wallets.size(); i++) {
                String wallet = wallets.get(i);
                items[i] = wallet + "   ·   " + main.rp(main.wallets.get(wallet));
            }
            new AlertDialog.Builder(main, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(name)
                    .setSingleChoiceItems(items, wallets.indexOf(current), (d, which) -> {
                if (source) src = wallets.get(which);
                else dst = wallets.get(which);
                d.dismiss();
                render();
            }).setNegativeButton("Batal", null).show();
        });
    }

    private void updateDate() {
        dateButton.setText(date.equals(LocalDate.now()) ? "Hari ini" : date.format(main.fmt));
    }

    private void pickDate() {
        new DatePickerDialog(main, android.R.style.Theme_Material_Dialog_Alert,
                                    (view, year, month, day) -> {
            // DatePickerDialog months start at zero, hence the +1 here and the -1 when the dialog
            // is opened.
            date = LocalDate.of(year, month + 1, day);
            updateDate();
        }, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth()).show();
    }

    /**
     * Edits the amount text as a plain string: C clears it, ⌫ drops the last character, and digits
     * and 000 are appended.
     */
    private void press(String key) {
        if (key.equals("✓") ) {
            save();
            return;
        }
        error.setVisibility(View.GONE);
        String value = amount.getText().toString();
        if (key.equals("C")) value = "";
        else if (key.equals("⌫")) value = value.substring(0, Math.max(0, value.length() - 1));
        else if (key.equals("+") || key.equals("−"))
        {
            // An operator needs a number before it, and a trailing operator is replaced rather
            // than doubled, so 12+ followed by − gives 12-. The minus key is stored as an ASCII
            // hyphen, the only minus EditorMath splits on.
            if (value.isEmpty()) return;
            value = (value.endsWith("+") || value.endsWith("-")) ? value.substring(0, value.length() - 1) : value;
            value += key.equals("+") ? "+" : "-";
        }
        else value += key;
        amount.setText(value);
        amount.setSelection(value.length());
    }

    private void warn(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
        error.announceForAccessibility(message);
        // Posted so the error line has been laid out and has a real size before the enclosing
        // scroll view is asked to bring it into view.
        error.post(() -> error.requestRectangleOnScreen(new Rect(0, 0, error.getWidth(), error.getHeight())));
    }

    /**
     * Checks run in order (amount, wallets, category), and each failure shows its message and
     * keeps the dialog open.
     */
    private void save() {
        if (saving) return;
        long value;
        try { value = EditorMath.amount(amount.getText().toString()); }
        catch (IllegalArgumentException | ArithmeticException e) {
            warn("Periksa hitungan. Nominal harus positif dan tidak melebihi batas.");
            return;
        }
        boolean transfer = kind >= 2;
        // For a transfer both wallets must also exist in main.wallets; other kinds only need src.
        if (!EditorMath.validPair(transfer, src, dst)
                || !main.wallets.containsKey(src)
                || transfer && !main.wallets.containsKey(dst)) {
            warn(transfer ? "Pilih dua rekening berbeda." : "Pilih rekening.");
            return;
        }
        // Transfers are stored under the category Transfer with their dst; other kinds get their
        // selected category and an empty dst.
        String category = transfer ? "Transfer" : selected[kind];
        if (category == null || category.isEmpty()) {
            warn("Pilih kategori.");
            return;
        }
        saving = true;
        // A true result from main.save closes the dialog; on false, saving is cleared so the user
        // can try again.
        if (main.save(old, kind, value, note.getText().toString().trim(), date,
                      category, src, transfer ? dst : "")) dialog.dismiss();
        else saving = false;
    }
}
