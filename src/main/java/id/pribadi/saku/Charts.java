/*
 * Shows one month of entries for the selected kind as tabs, a chart panel with page dots, and a
 * per-category breakdown. Series filters the entries and sums them per day and per category. Plot
 * draws that Series in one of three ways, chosen by main.slide: a donut by category, a donut by
 * date, or a daily line. Tabs, dots, swipes and clicks only change main.kind or main.slide and
 * then call main.refresh(). A Plot reads the page once, in its constructor, so it shows a new page
 * only when it is built again.
 */
package id.pribadi.saku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Swipeable chart surfaces: category composition with total, amounts per date
 * and a daily trend line for the selected month and kind.
 */
final class Charts {
  /**
   * Indexed by main.slide. Its length sets how many pages, dots and swipe targets there are.
   */
  private static final String[] TITLES = {
    "Komposisi kategori", "Per tanggal", "Tren harian"
  };
  /**
   * Colour of the empty ring, the meter background and the trend grid lines.
   */
  private static final int TRACK = 0xff41434c;

  static void show(Main main) {
    LinearLayout tabRow = main.box(true);
    main.head.addView(tabRow, -1, -2);
    // Builds kind 1's tab first, so it sits on the left. Only a tab that is not already active
    // acts on a click; it also resets the page to the first chart.
    for (int i : new int[] {1, 0}) {
      TextView tab = main.action(
        tabRow, main.names[i], main.names[i],
        () -> {
          if (main.kind != i) {
            main.kind = i;
            main.slide = 0;
            main.refresh();
          }
        });
      main.flex(tab);
      tab.setSelected(i == main.kind);
      tab.setTextColor(i == main.kind ? 0xff201c12 : main.muted);
      main.card(tab, i == main.kind ? main.gold : main.surface);
    }

    // Series.add drops every entry outside main.month or of another kind, so it is safe to pass
    // the whole entry list.
    Series series = new Series(main.month, main.kind);
    for (Main.Entry entry : main.entries) {
      series.add(entry.kind, entry.amount, entry.cat, entry.day);
    }
    // Copies the keys out of the TreeMap so they can be re-sorted by amount. This order decides
    // palette colours, so arcs, legend and detail rows line up by index.
    List<String> categories =
      new ArrayList<>(series.categories.keySet());
    // Largest category first
    categories.sort(
      (a, b) ->
        Long.compare(
          series.categories.get(b), series.categories.get(a)));

    LinearLayout visual = main.panel(TITLES[main.slide]);
    Plot plot = new Plot(main, series, categories);
    visual.addView(plot, -1, main.dp(196));
    // With nothing to show, the dots and the detail panel are skipped. The Plot then draws only
    // the empty ring and ignores touches.
    if (series.total == 0) {
      TextView empty =
        main.label(
          visual,
          "Belum ada " + main.names[main.kind].toLowerCase(main.indonesianLocale) +
            " bulan ini",
          14,
          main.muted);
      empty.setGravity(Gravity.CENTER);
      return;
    }
    LinearLayout dots = main.box(true);
    dots.setGravity(Gravity.CENTER);
    visual.addView(dots, -1, -2);
    // Each dot jumps straight to its page. The fixed main.dp(44) square gives each small glyph a
    // larger touch area.
    for (int i = 0; i < TITLES.length; i++) {
      final int target = i;
      TextView dot =
        main.label(
          dots,
          "●",
          11,
          i == main.slide ? main.gold : main.muted);
      dot.setGravity(Gravity.CENTER);
      dot.setLayoutParams(
        new LinearLayout.LayoutParams(
          main.dp(44), main.dp(44)));
      dot.setContentDescription(TITLES[i]);
      dot.setSelected(i == main.slide);
      dot.setOnClickListener(view -> go(main, target));
    }

    LinearLayout detail = main.panel("Rincian kategori");
    for (int i = 0; i < categories.size(); i++) {
      String name = categories.get(i);
      long amount = series.categories.get(name);
      // Same index-to-colour rule as the donut arcs, so the third-largest category has the same
      // colour in both places.
      int color = main.palette[i % main.palette.length];
      LinearLayout line = main.box(true);
      detail.addView(line, -1, -2);
      main.pad(line, 0, 8);
      main.label(line, "●  ", 12, color);
      main.flex(
        main.label(
          line,
          name + " · " + percent(amount, series.total),
          13,
          main.ink));
      TextView value =
        main.label(line, main.rp(amount), 15, main.ink);
      // Caps the amount at half the screen width and shrinks it between 9 and 15 in steps of 1, so
      // long amounts fit on one line.
      value.setMaxWidth(main.getResources().getDisplayMetrics().widthPixels / 2);
      value.setSingleLine();
      value.setAutoSizeTextTypeUniformWithConfiguration(9, 15, 1, TypedValue.COMPLEX_UNIT_SP);
      LinearLayout meter = main.box(true);
      main.card(meter, TRACK);
      detail.addView(meter, -1, main.dp(5));
      // With a weight sum of 1, the fill's weight amount/total sets its share of the bar. For
      // example, 250 of 1000 fills a quarter.
      meter.setWeightSum(1f);
      View fill = new View(main);
      main.card(fill, color);
      meter.addView(
        fill,
        new LinearLayout.LayoutParams(
          0, -1, (float) amount / series.total));
    }
  }

  /**
   * Ignores targets outside the pages and the page already shown. Swiping therefore stops at the
   * first and last page rather than wrapping.
   */
  private static void go(Main main, int target) {
    if (target < 0 || target >= TITLES.length || target == main.slide) {
      return;
    }
    main.slide = target;
    main.refresh();
  }

  private static String percent(long part, long total) {
    // Works in double so part * 100 cannot overflow a long. For example, 3 of 1000 rounds to 0 and
    // shows "<1%".
    long value = Math.round(part * 100.0 / total);
    if (value == 0) {
      return "<1%";
    }
    // Stops a share that is not the whole from showing 100%. For example, 999 of 1000 rounds to
    // 100 but shows ">99%".
    if (value == 100 && part < total) {
      return ">99%";
    }
    return value + "%";
  }

  /**
   * Totals for one month and one kind. The days array has one slot per calendar day, index 0 for
   * the 1st.
   */
  static final class Series {
    final YearMonth month;
    final int kind;
    final long[] days;
    /**
     * The TreeMap keeps categories in name order. Charts re-sorts them by amount before use.
     */
    final Map<String, Long> categories = new TreeMap<>();
    long total;

    Series(YearMonth month, int kind) {
      this.month = month;
      this.kind = kind;
      days = new long[month.lengthOfMonth()];
    }

    void add(int type, long amount, String category, LocalDate day) {
      if (
        type != kind ||
          type < 0 ||
          type > 1 ||
          amount <= 0 ||
          !month.equals(YearMonth.from(day))
      ) {
        return;
      }
      String name = category == null || category.trim().isEmpty()
        ? "Lain-lain"
        : category.trim();
      // Throws ArithmeticException on overflow before any field changes. Every per-day and
      // per-category sum is at most total, so those additions cannot overflow.
      total = Math.addExact(total, amount);
      // Always in range, because the month check above ensures the day belongs to this month.
      int index = day.getDayOfMonth() - 1;
      days[index] += amount;
      categories.put(name, categories.getOrDefault(name, 0L) + amount);
    }

    /**
     * Divides by every day of the month, including days with nothing, and truncates. For example,
     * 310000 over 31 days gives 10000.
     */
    long average() {
      return total / days.length;
    }
  }

  private static final class Plot extends View {
    final Main main;
    final Series series;
    final List<String> labels = new ArrayList<>();
    final List<Long> values = new ArrayList<>();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed for this view's lifetime. Swipes and clicks go to page ± 1 from this value.
     */
    final int page;
    float downX;
    float downY;

    /**
     * On page 0 the slices are categories, in the given order. On other pages they are the days
     * with a non-zero amount, in date order. The accessibility description lists those days.
     */
    Plot(Main main, Series series, List<String> names) {
      super(main);
      this.main = main;
      this.series = series;
      page = main.slide;
      setTag("pie" + series.kind);
      StringBuilder summary =
        new StringBuilder(TITLES[page])
          .append(", ")
          .append(main.rp(series.total));
      if (page == 0) {
        labels.addAll(names);
        for (String name : names) {
          values.add(series.categories.get(name));
        }
      } else {
        DateTimeFormatter format =
          DateTimeFormatter.ofPattern("d MMM", main.indonesianLocale);
        for (int i = 0; i < series.days.length; i++) {
          if (series.days[i] > 0) {
            String label = series.month.atDay(i + 1).format(format);
            labels.add(label);
            values.add(series.days[i]);
            summary
              .append(", ")
              .append(label)
              .append(' ')
              .append(main.rp(series.days[i]));
          }
        }
      }
      setContentDescription(summary);
      // A tap cycles through the pages with wrap-around, unlike a swipe. This happens only when
      // there is data.
      if (series.total > 0) {
        setOnClickListener(view -> go(main, (page + 1) % TITLES.length));
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      if (series.total == 0) {
        return false;
      }
      // Both deltas are measured from the last ACTION_DOWN. For a down event they are stale but
      // unused.
      float deltaX = event.getX() - downX;
      float deltaY = event.getY() - downY;
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          downX = event.getX();
          downY = event.getY();
          return true;
        // Once the motion is clearly sideways (more than main.dp(8) and mostly horizontal), asks
        // the parent not to take over the gesture. This keeps a scrolling parent from stealing the
        // swipe.
        case MotionEvent.ACTION_MOVE:
          if (
            Math.abs(deltaX) > main.dp(8) &&
              Math.abs(deltaX) > Math.abs(deltaY)
          ) {
            getParent().requestDisallowInterceptTouchEvent(true);
          }
          return true;
        // A swipe needs more than main.dp(32) of mostly horizontal travel; leftward moves forward.
        // A lift within main.dp(8) of the start counts as a tap. Any move in between does nothing.
        case MotionEvent.ACTION_UP:
          if (
            Math.abs(deltaX) > main.dp(32) &&
              Math.abs(deltaX) > Math.abs(deltaY)
          ) {
            go(main, page + (deltaX < 0 ? 1 : -1));
          } else if (Math.hypot(deltaX, deltaY) < main.dp(8)) {
            performClick();
          }
          return true;
        default:
          return true;
      }
    }

    /**
     * Draws text centred on (x, y) both ways, since ascent is negative. Sizes of 14 and up are
     * bold.
     */
    void text(
      Canvas canvas,
      String value,
      float x,
      float y,
      float width,
      int size,
      int color) {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(color);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTypeface(size >= 14 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
      paint.setTextSize(main.dp(size));
      float measured = paint.measureText(value);
      // Shrink text that would not fit the available width
      if (measured > width) {
        // Scales the size by the ratio of widths. For example, 200px of text in a 150px slot drops
        // the size by a quarter.
        paint.setTextSize(paint.getTextSize() * width / measured);
      }
      canvas.drawText(
        value,
        x,
        y - (paint.ascent() + paint.descent()) / 2f,
        paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      float width = getWidth();
      float height = getHeight();
      // Only the trend page with data uses the line chart. Page 1, and any page without data,
      // draws the donut.
      if (series.total > 0 && page == 2) {
        line(canvas, width, height);
        return;
      }
      // Without data the ring is centred. Otherwise it sits left so the legend fits on the right.
      float x = series.total == 0 ? width / 2f : width * .265f;
      float y = height / 2f;
      float outer = Math.min(x * .82f, height * .39f);
      float stroke = outer * .22f;
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(stroke);
      paint.setColor(TRACK);
      canvas.drawCircle(x, y, outer, paint);
      // Arcs start at the top (-90°) and run clockwise. The track circle drawn first shows through
      // the gaps.
      float start = -90f;
      for (int i = 0; i < values.size(); i++) {
        float sweep = values.get(i) * 360f / series.total;
        // The gap is min(2°, 10% of sweep) and split on both sides. A 90° slice draws 88° starting
        // 1° in; a single slice has no gap.
        float gap = values.size() == 1 ? 0 : Math.min(2, sweep * .1f);
        paint.setColor(main.palette[i % main.palette.length]);
        canvas.drawArc(
          x - outer,
          y - outer,
          x + outer,
          y + outer,
          start + gap / 2,
          sweep - gap,
          false,
          paint);
        start += sweep;
      }
      text(canvas, "Total", x, y - main.dp(11), outer, 12, main.muted);
      text(
        canvas,
        main.rp(series.total),
        x,
        y + main.dp(10),
        outer * 1.6f,
        16,
        main.ink);
      // The legend dots are filled, not rings, only because text() earlier switched the paint to
      // FILL.
      int shown = Math.min(4, labels.size());
      for (int i = 0; i < shown; i++) {
        // Centres up to four rows, main.dp(42) apart. With four rows the offsets are -1.5, -0.5,
        // 0.5 and 1.5 steps from y.
        float rowY = y + (i - (shown - 1) / 2f) * main.dp(42);
        paint.setColor(main.palette[i % main.palette.length]);
        canvas.drawCircle(width * .58f, rowY, main.dp(4), paint);
        text(
          canvas,
          labels.get(i),
          width * .8f,
          rowY - main.dp(8),
          width * .38f,
          12,
          main.muted);
        String value = page == 0
          ? percent(values.get(i), series.total)
          : main.rp(values.get(i));
        text(
          canvas,
          value,
          width * .8f,
          rowY + main.dp(8),
          width * .38f,
          14,
          main.ink);
      }
      // Counts the slices that did not fit the legend; they still appear as arcs.
      if (labels.size() > shown) {
        text(
          canvas,
          "+" + (labels.size() - shown) + " lainnya",
          width * .8f,
          height - main.dp(8),
          width * .38f,
          11,
          main.muted);
      }
    }

    void line(Canvas canvas, float width, float height) {
      text(
        canvas,
        "Total",
        width * .25f,
        main.dp(16),
        width * .47f,
        12,
        main.muted);
      text(
        canvas,
        "Rata-rata / hari",
        width * .75f,
        main.dp(16),
        width * .47f,
        12,
        main.muted);
      text(
        canvas,
        main.rp(series.total),
        width * .25f,
        main.dp(36),
        width * .47f,
        16,
        main.ink);
      text(
        canvas,
        main.rp(series.average()),
        width * .75f,
        main.dp(36),
        width * .47f,
        16,
        main.gold);
      // Leaves main.dp(60) at the top for the header figures and main.dp(26) at the bottom for day
      // numbers.
      float left = main.dp(12);
      float right = width - left;
      float bottom = height - main.dp(26);
      float usable = bottom - main.dp(60);
      // Gives the number of intervals between the first and last day. For example, a 31-day month
      // has 30.
      int span = series.days.length - 1;
      // Never zero here: values holds only days with positive amounts, and this runs only when
      // total > 0.
      long peak = Collections.max(values);
      paint.setStrokeWidth(main.dp(1));
      paint.setColor(TRACK);
      // Draws four lines splitting the plot height into thirds, from the baseline up to the peak
      // level.
      for (int i = 0; i <= 3; i++) {
        float y = bottom - usable * i / 3f;
        canvas.drawLine(left, y, right, y, paint);
      }
      float prevX = left;
      float prevY = bottom;
      for (int day = 0; day <= span; day++) {
        float x = left + (right - left) * day / span;
        // Scales each day so the busiest day reaches the top line. Empty days sit on the baseline
        // with a small grey dot.
        float y = bottom - usable * series.days[day] / peak;
        paint.setStrokeWidth(main.dp(2));
        paint.setColor(main.gold);
        if (day > 0) {
          canvas.drawLine(prevX, prevY, x, y, paint);
        }
        paint.setColor(
          series.days[day] > 0
            ? main.palette[day % main.palette.length]
            : main.muted);
        canvas.drawCircle(
          x,
          y,
          main.dp(series.days[day] > 0 ? 4 : 2),
          paint);
        // Labels days 1, 7, 14, 21 and the last day of the month.
        if (day == 0 || day == 6 || day == 13 || day == 20 || day == span) {
          text(
            canvas,
            String.valueOf(day + 1),
            x,
            height - main.dp(9),
            left * 2,
            11,
            main.muted);
        }
        prevX = x;
        prevY = y;
      }
    }
  }
}
