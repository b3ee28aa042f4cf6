/*
 * Manages which categories of one entry kind Editor's grid shows ("Atur kategori"). The hidden
 * names are stored per kind in the "custom" preferences under "hidden" plus the kind, beside the
 * custom categories that Main.addCategory keeps there, so the choice lasts across launches.
 */
package id.pribadi.saku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Front {
    private final Main main;
    private final int kind;
    private final String[] all;
    /**
     * The kind's categories in Main.categories order without the hidden ones; open never lets the
     * last one be hidden, so it is never empty.
     */
    final List<String> visible = new ArrayList<>();

    Front(Main m, int k) {
        main = m;
        kind = k;
        all = m.categories(k);
        Set<String> hidden = prefs().getStringSet("hidden" + k, Collections.emptySet());
        for (String cat : all) if (!hidden.contains(cat)) visible.add(cat);
    }

    private SharedPreferences prefs() {
        return main.getSharedPreferences("custom", Main.MODE_PRIVATE);
    }

    /**
     * Lists every category with a check for shown; Simpan stores the unchecked ones as hidden and
     * calls done, and Tambah asks for a new category through Main.addCategory, which calls done.
     */
    void open(Runnable done) {
        boolean[] shown = new boolean[all.length];
        for (int i = 0; i < all.length; i++) shown[i] = visible.contains(all[i]);
        AlertDialog dialog = new AlertDialog.Builder(main, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Atur kategori")
                .setMultiChoiceItems(all, shown, (d, which, on) -> shown[which] = on)
                .setNegativeButton("Batal", null)
                .setNeutralButton("Tambah", (d, which) -> main.addCategory(kind, done))
                .setPositiveButton("Simpan", null).show();
        // Set after show, so a choice that hides everything keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            Set<String> hidden = new HashSet<>();
            for (int i = 0; i < all.length; i++) if (!shown[i]) hidden.add(all[i]);
            if (hidden.size() == all.length) {
                main.toast("Sisakan minimal satu kategori");
                return;
            }
            prefs().edit().putStringSet("hidden" + kind, hidden).apply();
            dialog.dismiss();
            done.run();
        });
    }
}
