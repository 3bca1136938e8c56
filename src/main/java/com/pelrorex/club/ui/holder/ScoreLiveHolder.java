/*
 * Shows one entry of a live score feed in a RecyclerView row: a clock built from the item's
 * relative time in seconds, optionally headed by its phase, the event message, and the two team
 * scores. The constructor looks up the three text views once, and bind fills them on each call,
 * leaving the row untouched when given null.
 */
package com.pelrorex.club.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.common.utils.FontUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.ScoreLiveItem;

public final class ScoreLiveHolder extends RecyclerView.ViewHolder {

    private TextView timeText;
    private TextView detailText;
    private TextView scoreText;

    public ScoreLiveHolder(View view) {
        super(view);

        timeText  = (TextView) view.findViewById(R.id.tv_time_txt);
        detailText = (TextView) view.findViewById(R.id.tv_score_live_detail);
        scoreText = (TextView) view.findViewById(R.id.tv_live_score_realtime);
    }

    public final void bind(ScoreLiveItem item) {

        if (item != null) {

            // Relative time is split into whole minutes and leftover seconds. For example, 125
            // gives seconds 5 and minutes (125 - 5) / 60 = 2, shown as "02:05". Minutes are not
            // capped, so 3725 shows "62:05".
            int seconds = (int) (item.getRelative_tm() % 60L);
            int minutes = (int) ((item.getRelative_tm() - seconds) / 60L);
            String secondsText = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
            String minutesText = minutes < 10 ? "0" + minutes : String.valueOf(minutes);

            // A negative relative time shows only the phase with no clock. Otherwise an empty
            // phase gives just "mm:ss", and a non-empty phase sits on its own line above the
            // clock.
            timeText.setText(
                    new StringBuilder()
                            .append(
                                    (item.getRelative_tm() < 0)
                                            ? ""+item.getPhase()
                                            : TextUtils.isEmpty(item.getPhase())
                                            ? minutesText + ":" + secondsText
                                            : item.getPhase() + "\n" + minutesText + ":" + secondsText
                            )
                            .toString()

            );

            detailText.setText(item.getMessage());

            scoreText.setText(item.getTeam1_score() + " : " + item.getTeam2_score());
            // The score text is set before visibility is decided, so a hidden score view still
            // holds the latest score.
            if(item.isShowScore()){
                scoreText.setVisibility(View.VISIBLE);
            }else{
                scoreText.setVisibility(View.GONE);
            }
            FontUtils.applyFont(scoreText.getContext(), scoreText);
        }
    }

}
