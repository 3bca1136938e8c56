/*
 * Builds each reply line in a SpannableStringBuilder: the owner name in a coloured span, then
 * either ": " or the formatted replay_to string, then the content, and sets the result as the
 * view's text. Size and colour are fixed once in the constructor, so a pooled widget only needs
 * another setCommentText call to show a different item.
 */
package com.pelrorex.club.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;

/**
 * One reply under a comment in a comment list: "name: text", or "name To other: text" for a
 * reply to someone, the names coloured. The list keeps these in a pool and reuses them.
 */
public class CommentWidget extends TextView {

    public CommentWidget(Context context) {
        super(context);
        // 13 is in sp, so the text follows the user's font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(ContextCompat.getColor(context, R.color.reply_text));
    }

    public void setCommentText(PostCommentItem item) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        appendName(text, item.getOwner_name());
        // A non-empty reply_id picks the reply form. In that form only the owner name is coloured,
        // the reply name enters as plain text inside the replay_to string, and this code adds no
        // ": ". Example: owner "Ann", no reply_id, content "hi" gives "Ann: hi" with "Ann"
        // coloured.
        if (!TextUtils.isEmpty(item.getReply_id())) {
            text.append(' ');
            text.append(getContext().getString(R.string.replay_to, item.getReply_name() == null ? "" : item.getReply_name()));
        } else {
            text.append(": ");
        }
        // A null name, reply name or content is replaced by empty text before it is appended.
        text.append(item.getContent() == null ? "" : item.getContent());
        setText(text);
    }

    private void appendName(SpannableStringBuilder text, String name) {
        int start = text.length();
        text.append(name == null ? "" : name);
        // The span covers exactly the name just appended; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // appended afterwards out of the colour.
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.dc2814)), start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
