/*
 * Tests the Match tab through MainActivity, stepping the month view with the previous and next
 * buttons until December 2024 and January 2025 are shown, then checking calendar cells, the match
 * card and the live-score poller. A month load is detected by registering a DataSetObserver on the
 * grid's adapter after the tap and waiting for onChanged, so every month step must be followed by
 * that wait before cells are read. Separate tests check CalendarMath and CalendarAdapter
 * arithmetic, and MatchStatusUtils.isMatchLive with hand-built MatchTeam objects.
 * ScoreRefreshManager is a singleton, so the tab test stops it at the end.
 */
package com.pelrorex.club.ui.match;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.calendar.CalendarAdapter;
import com.pelrorex.club.ui.calendar.CalendarMath;
import com.pelrorex.club.ui.error.MatchStatusUtils;
import com.pelrorex.club.ui.error.ScoreRefreshManager;
import com.pelrorex.club.ui.fragment.TabMatchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Calendar;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Match tab of the main screen loads each month's matches, shows the nearest match as a
 * card, a day tap shows that day's match, and the live match's score is polled onto the card.
 * The seeded matches are in December 2024 and January 2025.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabMatchTest {

    private static String text(View a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Both texts of the card's score switcher: Robolectric's ViewAnimator shadow keeps its own
     * shown index, so which child ViewSwitcher.getNextView fills does not follow the shown one.
     */
    private static String scores(View a) {
        ViewGroup s = (ViewGroup) a.findViewById(R.id.tv_vs);
        return ((TextView) s.getChildAt(0)).getText() + "|" + ((TextView) s.getChildAt(1)).getText();
    }

    private static GridView grid(View a) {
        // The month grid is taken as the flipper's first child, so this relies on the shown
        // month's GridView sitting at index 0.
        return (GridView) ((ViewGroup) a.findViewById(R.id.flipper)).getChildAt(0);
    }

    /** Taps a month button (0: none) and waits until the shown month's matches are set. */
    private static void month(View a, int button) throws Exception {
        if (button != 0) {
            a.findViewById(button).performClick();
        }
        // A one-element array lets the anonymous observer set a flag that the lambda can read,
        // since captured locals must be effectively final. The observer is registered after the
        // click, so the wait relies on the month's data arriving later than this registration.
        boolean[] loaded = {false};
        grid(a).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        waitFor("month loaded", () -> loaded[0]);
    }

    private static String cell(View a, int position, int id) {
        // Builds a fresh cell view from the adapter instead of reading a laid-out child, so any
        // position can be read without the grid being measured.
        View cell = grid(a).getAdapter().getView(position, null, grid(a));
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void matchTab() throws Exception {
        LocalBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        tabs.getChildAt(1).performClick();
        // The fragment is looked up by a tag equal to its class name.
        View tab = main.getSupportFragmentManager().findFragmentByTag(TabMatchFragment.class.getName()).getView();
        month(tab, 0);
        Calendar now = Calendar.getInstance();
        // Calendar months are 0-based, hence the +1; the tab opens on the current month, shown
        // without zero padding, e.g. "2025/3".
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1), text(tab, R.id.currentMonth));
        assertEquals(View.GONE, tab.findViewById(R.id.match_view).getVisibility());

        // Counts back from now to December 2024 as a single month index year*12+month; from March
        // 2025 that is 24302 - 24299 = 3 taps of prevMonth.
        for (int i = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (2024 * 12 + 11); i > 0; i--) {
            month(tab, R.id.prevMonth);
        }
        assertEquals("2024/12", text(tab, R.id.currentMonth));
        // 1 December 2024 is a Sunday: day d is cell d - 1; finished matches show home-away.
        assertEquals("0-3", cell(tab, 24, R.id.calendar_time));
        assertEquals("1-1", cell(tab, 17, R.id.calendar_time));
        assertEquals("3", cell(tab, 2, R.id.calendar_number));
        // The nearest match to now is the last one played (502, 25 December).
        assertEquals(View.VISIBLE, tab.findViewById(R.id.match_view).getVisibility());
        assertEquals("白队", text(tab, R.id.tv_left_name));
        // The score can be in either switcher child (see scores), so contains is used instead of
        // equality.
        assertTrue(scores(tab).contains("0 : 3"));

        Screens.save(main, "match-tab");

        // Position 17 selects 18 December; the card then shows that day's match instead of the
        // nearest one.
        grid(tab).performItemClick(null, 17, 17);
        assertEquals("红队", text(tab, R.id.tv_left_name));
        assertTrue(text(tab, R.id.tv_time).startsWith("12-18"));
        assertTrue(scores(tab).contains("1 : 1"));
        grid(tab).performItemClick(null, 1, 1);   // 2 December: no match, the card stays
        // Position 40 lies past the 31 December cell at index 30, among the trailing January
        // cells.
        grid(tab).performItemClick(null, 40, 40); // a January cell: ignored
        assertTrue(text(tab, R.id.tv_time).startsWith("12-18"));

        // Next month changes the year; the only match there is live, so its score is polled.
        month(tab, R.id.nextMonth);
        assertEquals("2025/1", text(tab, R.id.currentMonth));
        // 1 January 2025 is a Wednesday, so day 1 is cell 3; a live match shows "Live" there
        // instead of a score.
        assertEquals("Live", cell(tab, 3, R.id.calendar_time));
        assertTrue(scores(tab).contains("2 : 1"));
        // Both switcher texts are overwritten with 0 : 0, so 2 : 1 can only reappear through a
        // fresh poll.
        ViewGroup vs = (ViewGroup) tab.findViewById(R.id.tv_vs);
        ((TextView) vs.getChildAt(0)).setText("0 : 0");
        ((TextView) vs.getChildAt(1)).setText("0 : 0");
        // The poller asks every 10 s.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !scores(tab).contains("2 : 1"); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(scores(tab).contains("2 : 1"));

        // A month without matches hides the card, and the poller of the live one stops with it.
        month(tab, R.id.nextMonth);
        assertEquals(View.GONE, tab.findViewById(R.id.match_view).getVisibility());
        // Runs about 11 s, longer than one poll interval, so a poller still running would fire
        // during this time; the loop only has to finish without error before the poller is
        // stopped.
        for (long end = System.currentTimeMillis() + 11000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // ScoreRefreshManager is a process-wide singleton, so it is stopped explicitly to keep it
        // from polling into other tests.
        ScoreRefreshManager.getInstance().stop();
    }

    /** Month lengths, leap years, first weekdays and the year change across months. */
    @Test
    public void calendarMath() {
        CalendarMath math = new CalendarMath();
        // getDaysInMonth takes a leap flag and a 1-based month: 1 is January, 11 is November, and
        // 2 is February with 29 or 28 days.
        assertEquals(31, math.getDaysInMonth(false, 1));
        assertEquals(30, math.getDaysInMonth(false, 11));
        assertEquals(29, math.getDaysInMonth(true, 2));
        assertEquals(28, math.getDaysInMonth(false, 2));
        // getFirstWeekday counts from Sunday as 0, so Wednesday, 1 January 2025, gives 3.
        assertEquals(0, math.getFirstWeekday(2024, 12));
        assertEquals(3, math.getFirstWeekday(2025, 1));

        Context c = RuntimeEnvironment.getApplication();
        // Each row is {month offset, start year, start month, expected year, expected month}; e.g.
        // -13 from January 2025 goes back a year and a month to December 2023, and 12 from
        // December 2024 lands on December 2025.
        int[][] cases = {{1, 2024, 12, 2025, 1}, {-1, 2025, 1, 2024, 12}, {-13, 2025, 1, 2023, 12}, {12, 2024, 12, 2025, 12}};
        for (int[] k : cases) {
            CalendarAdapter a = new CalendarAdapter(c, c.getResources(), k[0], k[1], k[2], 1);
            assertEquals(k[3] + "/" + k[4], a.getYear() + "/" + a.getMonth());
        }
        // February 2024 (leap, starts Thursday) has 29 days, 1900 (century) 28, 2000 29.
        assertEquals(29, new CalendarAdapter(c, c.getResources(), 0, 2024, 2, 1).positionToDay(4 + 28));
        assertEquals(-1, new CalendarAdapter(c, c.getResources(), 0, 1900, 2, 1).positionToDay(4 + 28));
        assertEquals(29, new CalendarAdapter(c, c.getResources(), 0, 2000, 2, 1).positionToDay(2 + 28));
        // January 2025 starts Wednesday: the cells before it are 29-31 December.
        CalendarAdapter jan = new CalendarAdapter(c, c.getResources(), 0, 2025, 1, 1);
        // Cell 0 of January 2025 is filled with a day of the previous month, so it reads 29, while
        // positionToDay gives -1 for those leading cells, as for cell 2 (31 December).
        View first = jan.getView(0, null, null);
        assertEquals("29", ((TextView) first.findViewById(R.id.calendar_number)).getText().toString());
        assertEquals(-1, jan.positionToDay(2));
        assertEquals(1, jan.positionToDay(3));
    }

    /** Live: "ongoing", or "notstarted" once start_tm (seconds) has passed. */
    @Test
    public void matchStatus() {
        // start_tm is in seconds, so the current millis are divided by 1000 before the offsets of
        // an hour or a minute are added.
        long now = System.currentTimeMillis() / 1000L;
        assertTrue(MatchStatusUtils.isMatchLive(match("ongoing", now + 3600)));
        assertTrue(MatchStatusUtils.isMatchLive(match("notstarted", now - 60)));
        assertFalse(MatchStatusUtils.isMatchLive(match("notstarted", now + 3600)));
        assertFalse(MatchStatusUtils.isMatchLive(match("finished", now - 3600)));
        // A null match counts as not live instead of throwing.
        assertFalse(MatchStatusUtils.isMatchLive(null));
    }

    /**
     * Sets only the two fields that the isMatchLive checks above vary.
     */
    private static MatchTeam match(String status, long startTm) {
        MatchTeam m = new MatchTeam();
        m.setStatus(status);
        m.setStartTm(startTm);
        return m;
    }
}
