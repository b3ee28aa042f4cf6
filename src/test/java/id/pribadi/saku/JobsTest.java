package id.pribadi.saku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** One short test a job, driven through Main by the tags its views carry. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    ActivityController<Main> controller;
    Main main;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    View tag(String tag) {
        return main.getWindow().getDecorView().findViewWithTag(tag);
    }

    String text(String tag) {
        return ((TextView) tag(tag)).getText().toString();
    }

    @Test
    public void launchCreatesSchemaAndShowsMonthlyBalance() {
        assertNotNull(tag("history"));
        assertEquals("Rp0", text("balance"));
        main.db.execSQL("INSERT INTO ledger(k,n,note,category,iso,day) VALUES(0,5000,'','Gaji',?,'')",
                new Object[]{java.time.LocalDate.now().toString()});
        main.refresh();
        assertEquals("Rp5.000", text("balance"));
        assertNotNull(tag("entry1"));
    }
}
