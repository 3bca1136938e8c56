/*
 * Renders a match card: team names and badges, a TextSwitcher showing the score or "VS", a time
 * line, a round line and an optional status label. initView binds the views, records a CardView
 * root and gives the switcher a view factory and animations. refreshView reads a MatchTeam from
 * data. The live check comes first, then the status strings "finished", "postponed" and
 * "cancelled", and anything else counts as not started. That choice sets the score text, state
 * text and colour, while style decides which line shows what. A click opens MatchCenterActivity
 * unless disableClick was called.
 */
package com.pelrorex.club.ui.holder;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.bean.TeamInfo;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.utils.FontUtils;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MatchCenterActivity;
import com.pelrorex.club.ui.error.MatchStatusUtils;

public class MatchHolder extends BaseHolder implements View.OnClickListener {
    @BindView(R.id.iv_left_term)
    ImageView ivLeftTerm;
    @BindView(R.id.tv_left_name)
    TextView tvLeftName;
    @BindView(R.id.tv_vs)
    TextSwitcher tvVs;
    @BindView(R.id.iv_right_term)
    ImageView ivRightTerm;
    @BindView(R.id.tv_right_name)
    TextView tvRightName;
    @BindView(R.id.tv_match_round)
    TextView tvMatchRound;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    /**
     * Set only when the root view is a CardView; the string lookups below read their context from
     * it.
     */
    CardView cardView;
    /**
     * This is the last bound match, read by onClick. It stays null until refreshView runs.
     */
    private MatchTeam matchTeam;
    /**
     * Starts true, and only disableClick changes it, to false.
     */
    private boolean clickable = true;

    public MatchHolder(View itemView) {
        super(itemView);
    }

    /**
     * The default is 1, and only the two-argument constructor changes it. A value such as 2 takes
     * every else branch: the time line shows the date, the round line is 16sp white, and the
     * status label is hidden.
     */
    private int style = 1;

    /**
     * @param style display style; 1 shows the match state in the time line,
     *              3 also shows the status label
     */
    public MatchHolder(View itemView, int style) {
        super(itemView);
        this.style = style;
    }

    @Override
    public final void initView(View itemView) {
        ButterKnife.bind(this, itemView);
        // Any other root leaves cardView null. Yet refreshView and getReason read it for strings
        // whenever both teams are present, so the root must be a CardView in that case.
        if (itemView instanceof CardView) {
            cardView = (CardView) itemView;
        }
        // The switcher alternates between two views built here. Each is a 24sp white, single-line,
        // centred TextView with the app font.
        tvVs.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public final View makeView() {
                TextView textView = new TextView(tvVs.getContext());
                textView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                FontUtils.applyFont(tvVs.getContext().getApplicationContext(), textView);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                textView.setMaxLines(1);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                return textView;
            }
        });

        // in and out animations of the score switcher
        tvVs.setInAnimation(tvVs.getContext(), R.anim.anim_bottom_in);
        tvVs.setOutAnimation(tvVs.getContext(), R.anim.anim_up_out);
    }

    @Override
    protected final void refreshView() {
        matchTeam = (MatchTeam) data;
        MatchTeam matchTeam = this.matchTeam;
        TeamInfo leftTeamInfo, rightTeamInfo;
        leftTeamInfo = matchTeam.getTeam1();
        rightTeamInfo = matchTeam.getTeam2();
        String score, reason;
        // The colour stays the ffffff resource unless the match is live, which switches it to
        // dc2814.
        int color = R.color.ffffff;
        if(leftTeamInfo != null && rightTeamInfo != null){
            // Live is tested before any status string, so a live match never reaches the
            // "finished" check.
            if (MatchStatusUtils.isMatchLive(matchTeam)) {
                color = R.color.dc2814;
                // Scores of 2 and 1 give "2 : 1". Finished matches use the same format, while
                // every other state shows "VS".
                score = String.valueOf(leftTeamInfo.getScore()) + " : " + String.valueOf(rightTeamInfo.getScore());
                reason = cardView.getContext().getString(R.string.state_live);
            }
            // 已结束
            else if (TextUtils.equals(matchTeam.getStatus(), "finished")) {
                score = String.valueOf(leftTeamInfo.getScore()) + " : " + String.valueOf(rightTeamInfo.getScore());
                reason = cardView.getContext().getString(R.string.state_end);
            }
            // 延期
            else if (TextUtils.equals(matchTeam.getStatus(), "postponed")) {
                score = "VS";
                reason = cardView.getContext().getString(R.string.state_post_poned);
            }
            // 取消
            else if (TextUtils.equals(matchTeam.getStatus(), "cancelled")) {
                score = "VS";
                reason = cardView.getContext().getString(R.string.state_cancel);
            } else {
                score = "VS";
                reason = cardView.getContext().getString(R.string.state_no_start);
            }
            // Style 1 shows the state text in white. Other styles show the date and HH:mm of the
            // start time. getStartTm is multiplied by 1000L so the product is a long millisecond
            // value.
            if(1 == style){
                tvTime.setTextColor(Color.WHITE);
                tvTime.setText(reason);
            }else{
                tvTime.setTextColor(ContextCompat.getColor(tvTime.getContext(),R.color._99ffffff));
                String date = TimeUtils.formatDate(matchTeam.getStartTm() * 1000L);
                tvTime.setText(date + " " + TimeUtils.formatTime(matchTeam.getStartTm() * 1000L, "HH:mm"));
            }

            TextSwitcher textSwitcher = tvVs;
            // Both the current and next views get the colour, so whichever is visible after
            // setText shows it.
            TextView currentTextView = ((TextView) textSwitcher.getCurrentView()),
                    nextTextView = (TextView) textSwitcher.getNextView();
            if (null != currentTextView) {
                currentTextView.setTextColor(textSwitcher.getContext().getResources().getColor(color));
            }
            if (null != nextTextView) {
                nextTextView.setTextColor(textSwitcher.getContext().getResources().getColor(color));
            }

            currentTextView = (TextView) tvVs.getCurrentView();
            // Only a change from non-empty text animates. For example, "1 : 0" to "2 : 0" slides,
            // while a first bind or "VS" to "VS" sets the text without animation.
            if (!TextUtils.isEmpty(currentTextView.getText().toString()) && !TextUtils.equals(currentTextView.getText().toString(), score)) {
                tvVs.setText(score);
            } else {
                tvVs.setCurrentText(score);
            }
        }

        // This runs even when a team is missing, using the brief plus the formatted start date for
        // style 1, or the brief alone otherwise.
        if(1 == style){
            tvMatchRound.setTextColor(ContextCompat.getColor(tvMatchRound.getContext(), R.color._99ffffff));
            tvMatchRound.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            String date = TimeUtils.formatDate(this.matchTeam.getStartTm() * 1000L);
            tvMatchRound.setText(this.matchTeam.getBrief() + " " + date);
        }else{
            tvMatchRound.setTextColor(Color.WHITE);
            tvMatchRound.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvMatchRound.setText(this.matchTeam.getBrief());
        }

        // Only style 3 shows the label. getReason returns null when a team is missing.
        if(3 == style){
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(getReason(matchTeam));
        }else{
            tvStatus.setVisibility(View.GONE);
        }

        // Each side is filled on its own. A missing team leaves that side's name and badge as they
        // were.
        leftTeamInfo = this.matchTeam.getTeam1();
        rightTeamInfo = this.matchTeam.getTeam2();
        if (null != leftTeamInfo) {
            tvLeftName.setText(leftTeamInfo.getName());
            ImageLoaderManager.getInstance().displayImage(leftTeamInfo.getBadge(), R.drawable.common_roundrect_bg, ivLeftTerm);
        }
        if (null != rightTeamInfo) {
            tvRightName.setText(rightTeamInfo.getName());
            ImageLoaderManager.getInstance().displayImage(rightTeamInfo.getBadge(), R.drawable.common_roundrect_bg, ivRightTerm);
        }
    }

    // state text of the match, null when a team is missing
    private String getReason(MatchTeam matchTeam) {
        TeamInfo leftTeamInfo = matchTeam.getTeam1();
        TeamInfo rightTeamInfo = matchTeam.getTeam2();
        if (leftTeamInfo == null || rightTeamInfo == null) {
            return null;
        }
        // The order of checks matches refreshView, so the label and time line agree for the same
        // match.
        if (MatchStatusUtils.isMatchLive(matchTeam)) {
            return cardView.getContext().getString(R.string.state_live);
        } else if (TextUtils.equals(matchTeam.getStatus(), "finished")) {
            return cardView.getContext().getString(R.string.state_end);
        } else if (TextUtils.equals(matchTeam.getStatus(), "postponed")) {
            return cardView.getContext().getString(R.string.state_post_poned);
        } else if (TextUtils.equals(matchTeam.getStatus(), "cancelled")) {
            return cardView.getContext().getString(R.string.state_cancel);
        } else {
            return cardView.getContext().getString(R.string.state_no_start);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing after disableClick, and also do nothing before the first refreshView,
        // while matchTeam is null.
        if(!clickable)
            return;

        if(null != matchTeam){
            // The right name view's context is used to start the activity.
            MatchCenterActivity.start(tvRightName.getContext(),matchTeam);
        }
    }

    /**
     * This is a no-op when the root is not a CardView.
     */
    public final void resetCardBackground() {
        if (null != cardView) {
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reads data directly rather than the matchTeam field, so it reflects the current data even
     * before refreshView runs.
     */
    public final MatchTeam getMatchTeam() {
        return (MatchTeam) data;
    }
    /**
     * Nothing in the shown code re-enables clicks after this.
     */
    public final void disableClick(){
        clickable = false;
    }
}
