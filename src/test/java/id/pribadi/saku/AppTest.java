/*
 * An abstract Robolectric base for the app's tests: before each test it starts Main through the
 * whole launch lifecycle and lets the main looper settle, and after each test it pauses, stops and
 * destroys it. The helpers look for what a person would see, by view tag, by shown text or by
 * hint, and they look in the newest dialog that is still showing before Main's own window. Every
 * helper that clicks runs the main looper afterwards, so posted UI work and task listeners have
 * finished before the test asserts. add saves an entry straight through Main.save and skips the
 * editor.
 */
package id.pribadi.saku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Starts Main as the launcher does and drives it by the tags, hints and buttons a person sees. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept so that subclasses can call recreate on it; after a recreate the test has to read main
     * again from controller.get().
     */
    ActivityController<Main> controller;
    Main main;

    @Before
    public void launch() {
        // setup() runs create, start and resume and makes the activity visible, so the views exist
        // before the first find.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Runs every task queued on the main looper, including dialog work that was posted and Task
     * listeners.
     */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static Dialog dialog() {
        // Dialogs that were dismissed stay in this list in the order they were shown, so the loop
        // walks from the newest one and skips any that no longer show.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The newest dialog that shows, else Main's window. */
    View screen() {
        // A toast is not a Dialog, so this falls back to Main's window whenever no dialog is open.
        return dialog() != null ? dialog().getWindow().getDecorView() : main.getWindow().getDecorView();
    }

    /** Looks in the showing dialogs, newest first, then in Main's window. */
    View find(String tag) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).getWindow().getDecorView().findViewWithTag(tag);
            // A dialog that was dismissed can still hold a view with the tag, so a match counts
            // only when its dialog is showing. If nothing matches, the search of Main's window can
            // give null, which tests such as assertNull(find("entry2")) rely on.
            if (shown.get(i).isShowing() && view != null) return view;
        }
        return main.getWindow().getDecorView().findViewWithTag(tag);
    }

    void click(String tag) {
        // A tag that no view carries makes this throw NullPointerException.
        find(tag).performClick();
        idle();
    }

    String text(String tag) {
        return ((TextView) find(tag)).getText().toString();
    }

    /** The first view on screen whose text or hint is the given one. */
    static TextView view(View root, String text) {
        return view(root, text, TextView.class);
    }

    static <T extends TextView> T view(View root, String text, Class<T> type) {
        if (type.isInstance(root)) {
            T view = type.cast(root);
            // A TextView matches on its text or, failing that, on its hint, so an empty EditText
            // can be found by its placeholder. The search is depth-first and checks a view before
            // its children.
            if (text.contentEquals(view.getText()) || view.getHint() != null && text.contentEquals(view.getHint())) return view;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = view(((ViewGroup) root).getChildAt(i), text, type);
                if (found != null) return found;
            }
        return null;
    }

    void press(String text) {
        // Unlike find, this searches only one window: the newest showing dialog, or Main's window
        // when no dialog shows.
        view(screen(), text).performClick();
        idle();
    }

    void type(String hint, String value) {
        // Sets the text directly, without key events, on the first EditText whose text or hint
        // equals hint.
        view(screen(), hint, EditText.class).setText(value);
    }

    /** Picks a row of the newest dialog's list. */
    static void choose(int position) {
        ListView list = ((AlertDialog) dialog()).getListView();
        // Passes the position as the id too, which is how the dialog's list handles a row tap, so
        // a multi-choice row toggles its check.
        list.performItemClick(list, position, position);
        idle();
    }

    void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    static String toast() {
        // Null when the test has shown no toast.
        return ShadowToast.getTextOfLatestToast();
    }

    boolean add(int kind, long amount, String cat, String src, String dst) {
        // The null first argument, empty note and today's date go to save unchanged, and cat, src
        // and dst are passed on in that order. The boolean is save's own answer.
        return main.save(null, kind, amount, "", LocalDate.now(), cat, src, dst);
    }
}
