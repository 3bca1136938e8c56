/*
 * Shows a month calendar of matches and a card for one match, and keeps that card's score current
 * while the match is live. When the calendar reports a month change, the fragment requests that
 * month's data over HTTP. The success callback posts the data as message 100 through the handler,
 * and handlerCallback stores it and uses selectMatch to pick the match nearest to now for the
 * card. Score updates come in through onScoreRefresh as message 102 and are applied only to that
 * selected match. The shared ScoreRefreshManager poller is started on resume or show, and only
 * when the selected match is live, and it is stopped on pause or hide.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.Base64Encoder;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.EventDataActivity;
import com.pelrorex.club.ui.bean.CalendarItem;
import com.pelrorex.club.ui.bean.ScoreRefreshInfo;
import com.pelrorex.club.ui.calendar.CalendarView;
import com.pelrorex.club.ui.error.MatchStatusUtils;
import com.pelrorex.club.ui.error.ScoreRefreshManager;
import com.pelrorex.club.ui.holder.MatchHolder;

import java.lang.reflect.Type;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class TabMatchFragment extends BaseFragment
        implements IHandlerMessage, CalendarView.CalendarListener, ScoreRefreshManager.ScoreRefreshListener {

    private TextView currentMonthText;
    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private CalendarView calendarController;

    private View matchView;
    private MatchHolder matchHolder;
    private View matchDataView;

    /**
     * Created in onCreate. The network and score callbacks send what-coded messages through it, so
     * the fragment's fields are changed in handlerCallback rather than inside those callbacks.
     */
    Handler handler;

    /**
     * Latest month data; it stays null until the first response arrives, and onDaySelected ignores
     * taps until then.
     */
    private CalendarItem calendarItem;

    /**
     * The match chosen after each month load and the target of live score updates; null when the
     * loaded month has no match with both teams.
     */
    private MatchTeam selectedMatch;

    public TabMatchFragment() {
    }

    public static TabMatchFragment newInstance() {
        TabMatchFragment fragment = new TabMatchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        // Set here, before onViewCreated builds the calendar, so the field is ready before any
        // callback that posts to it can run.
        handler = new WeakMessageHandler<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tab_match, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentMonthText = (TextView) view.findViewById(R.id.currentMonth);
        prevMonthButton = (ImageView) view.findViewById(R.id.prevMonth);
        nextMonthButton = (ImageView) view.findViewById(R.id.nextMonth);

        View calendarView = view.findViewById(R.id.calendar_view);
        matchView = view.findViewById(R.id.match_view);
        matchDataView = view.findViewById(R.id.match_data);

        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        matchDataView.setOnClickListener(this);

        calendarController = new CalendarView(getActivity(), calendarView);
        calendarController.setListener(this);
        calendarController.show();

        matchHolder = new MatchHolder(matchView, 2);
        matchHolder.resetCardBackground();
    }

    @Override
    public final void onMonthChanged(String cYear, String cMonth) {
        // The label is the year, the localized year suffix, the month, then the localized month
        // suffix.
        currentMonthText.setText(cYear + getString(R.string.year) + cMonth + getString(R.string.month));

        // The year and month strings are joined with no separator, and the server receives that
        // joined string Base64-encoded in the "month" query parameter.
        final String cYearMonth = cYear + cMonth;

        HttpUrl.Builder builder = HttpUrl.parse("https://api.example/base/match/calendar")
                .newBuilder();
        builder.addQueryParameter("month", Base64Encoder.encode(cYearMonth.getBytes()));

        HttpClient.execute(new Request.Builder().url(builder.build()).get().build(), new NetCallback() {
            @Override
            public BaseNet<CalendarItem> onLoadFinish(String json) throws Exception {
                // The TypeToken keeps the generic BaseNet<CalendarItem> type, which erasure would
                // otherwise lose, so Gson can build the nested item.
                Type type = new TypeToken<BaseNet<CalendarItem>>() {
                }.getType();
                return new Gson().fromJson(json, type);
            }

            @Override
            public void onTaskError(NetError mLoadError) {

            }

            @Override
            public void onTaskSucc(Object result) {
                CalendarItem response = (CalendarItem) result;
                // Hands the item to handlerCallback as what 100 instead of touching fields from
                // inside the network callback.
                Message msg = Message.obtain();
                msg.what = 100;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public final void onDaySelected(int day) {
        // Taps before any month data has loaded, and a day value of -1, are ignored.
        if (matchHolder != null && calendarItem != null && day != -1) {
            MatchTeam team = calendarItem.getCalendar().getMatchInfoById(day);
            // Days without a match, or whose match lacks either team, keep the current card.
            if (team == null || team.getTeam1() == null || team.getTeam2() == null) {
                return;
            }
            matchHolder.setData(calendarItem.getCalendar().getMatchInfoById(day));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.nextMonth) {
            calendarController.showNextMonth();
        } else if (id == R.id.prevMonth) {
            calendarController.showPreviousMonth();
        } else if (id == R.id.match_data) {
            EventDataActivity.start(getActivity());
        }
    }

    @Override
    public void handlerCallback(Message msg) {
        // 100 carries a freshly loaded CalendarItem, and 102 carries a ScoreRefreshInfo from the
        // poller.
        switch (msg.what) {
            case 100:
                calendarItem = (CalendarItem) msg.obj;

                // The calendar receives the new data before the card is chosen, so day taps can
                // resolve matches against the current month.
                calendarController.setCalendarItem(calendarItem);

                selectedMatch = selectMatch(calendarItem);

                if (selectedMatch != null) {
                    matchView.setVisibility(View.VISIBLE);
                    matchHolder.setData(selectedMatch);

                    // 开启更新
                    startScoreRefresh();
                } else {
                    matchView.setVisibility(View.GONE);
                    // Hidden, the poller is another tab's (this one's stopped when it was hidden).
                    if (!isHidden()) {
                        ScoreRefreshManager.getInstance().stop();
                    }
                }
                break;
            case 102:
                ScoreRefreshInfo refreshInfo = (ScoreRefreshInfo) msg.obj;
                // The refresh is applied only when it names the selected match, so an update for a
                // match from a previously loaded month is dropped.
                if (refreshInfo != null && selectedMatch != null && refreshInfo.getMatchId() == selectedMatch.getId()) {
                    selectedMatch.getTeam1().setScore(refreshInfo.getTeam1().getScore());
                    selectedMatch.getTeam2().setScore(refreshInfo.getTeam2().getScore());

                    // The card is redrawn only if it still shows the selected match. If the user
                    // has tapped another day, the new scores are kept in selectedMatch but the
                    // card is left alone.
                    if (matchHolder.getMatchTeam().getId() == selectedMatch.getId()) {
                        matchHolder.setData(selectedMatch);
                    }
                }
                break;
        }
    }

    /**
     * Returns the complete match whose start is closest to now. It scans days in ascending order
     * and assumes start times rise with the day. Example: with now = 1000, a match started at 700
     * and the next one starting at 1200, the distances are 300 and 200, so the upcoming match is
     * chosen. When the distances are equal, the upcoming match wins because the comparison is
     * strict.
     */
    private MatchTeam selectMatch(CalendarItem calendarItem) {
        if (calendarItem == null) {
            return null;
        }

        MatchTeam close = null;
        long currentTm = TimeUtils.now();

        CalendarItem.CalendarInfo calendarInfo = calendarItem.getCalendar();
        MatchTeam next = null;
        // Each pass that finds a started match overwrites close, so close ends as the last started
        // match. The first future match ends the scan.
        for (int i = 1; i <= 31; i++) {
            MatchTeam team = calendarInfo.getMatchInfoById(i);
            if (team == null || team.getTeam1() == null || team.getTeam2() == null) {
                continue;
            }

            if (team.getStartTm() <= currentTm) {
                close = team;
            }

            if (team.getStartTm() > currentTm) {
                next = team;
                break;
            }
        }

        if (close == null && next == null) {
            return null;
        }

        // Close is returned when there is no upcoming match, or when it is strictly nearer to now
        // than the upcoming one.
        if ((close != null && next == null)
                || (close != null && (currentTm - close.getStartTm() < next.getStartTm() - currentTm))) {
            return close;
        }

        // Reached when only an upcoming match exists, or when it is no farther from now than the
        // last started match.
        return next;
    }

    private void startScoreRefresh() {
        // The poller runs only for a live match; for any other match this method does nothing and
        // leaves the poller as it is.
        if (MatchStatusUtils.isMatchLive(selectedMatch)) {
            ScoreRefreshManager.getInstance().start(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding the tab always stops the shared poller, and showing it again restarts the poller
        // only if the selected match is live.
        if (hidden) {
            ScoreRefreshManager.getInstance().stop();
        } else {
            startScoreRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopped unconditionally so the poller never outlives the visible screen.
        ScoreRefreshManager.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resume while the tab is hidden does not start polling; onHiddenChanged starts it once
        // the tab is shown.
        if (!isHidden()) {
            startScoreRefresh();
        }
    }

    @Override
    public void onFragmentPageShow() {
        super.onFragmentPageShow();
        // Records a "matchpage" statistics event each time the page is shown.
        BaofengStatistics.onUmengEvent(getContext(), "matchpage");
    }

    @Override
    public final void onScoreRefresh(final ScoreRefreshInfo scoreRefreshInfo) {
        // Routed through the handler as what 102, so the score is applied in handlerCallback.
        Message msg = Message.obtain();
        msg.what = 102;
        msg.obj = scoreRefreshInfo;
        handler.sendMessage(msg);
    }
}
