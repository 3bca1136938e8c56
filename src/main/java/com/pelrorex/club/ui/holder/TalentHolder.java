/*
 * Fills one ranking row from a TalenItem with its like count, avatar and rank. Unlike those
 * values, the user name comes from LoginHelper under the key "user_name", not from the item. The
 * constructor looks up the views once from the given item view, and bind returns without change on
 * null.
 */
package com.pelrorex.club.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.TalenItem;
import com.pelrorex.club.ui.login.utils.LoginHelper;

public final class TalentHolder {

    private Context context;
    private TextView rankText;
    private TextView userNameText;
    private ImageView avatarImage;
    private TextView likeNumText;

    public TalentHolder(Context context, View itemView) {
        super();

        this.context = context;
        rankText = (TextView) itemView.findViewById(R.id.iv_ranking);
        userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
        avatarImage = (ImageView) itemView.findViewById(R.id.iv_user_image);
        likeNumText = (TextView) itemView.findViewById(R.id.tv_like_num);
    }

    public final void bind(TalenItem item) {

        if (item != null) {

            likeNumText.setText(String.valueOf(item.getSum_likes()));
            // The name is read through the stored context on every bind, not taken from the item.
            userNameText.setText(LoginHelper.getValue(context, "user_name"));
            ImageLoaderManager.getInstance().loadAvatar(item.getAvatar(), R.drawable.avata_default, avatarImage);
            // Any rank that is zero or negative is shown as "--" instead of a number.
            if(item.getUser_rank() > 0){
                rankText.setText(String.valueOf(item.getUser_rank()));
            } else {
                rankText.setText("--");
            }
        }


    }
}
