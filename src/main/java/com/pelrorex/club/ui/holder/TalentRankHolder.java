/*
 * Fills a container with up to seven user avatars from a TalenUsers item, marking the first three
 * places with medal icons and rebuilding the row on each refresh.
 */
package com.pelrorex.club.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.TalenItem;
import com.pelrorex.club.ui.bean.TalenUsers;

public class TalentRankHolder extends BaseHolder {

    @BindView(R.id.talent_container)
    LinearLayout layout_container;

    public TalentRankHolder(View convertView) {
        super(convertView);
    }

    @Override
    public final void initView(View convertView) {
        ButterKnife.bind(this, convertView);
    }

    @Override
    protected final void refreshView() {
        TalenUsers item = (TalenUsers) data;
        // Old head views are removed first, because a recycled holder would otherwise add more
        // heads on every refresh.
        layout_container.removeAllViewsInLayout();
        // The loop stops at seven or at the list size, whichever is smaller: five users give five
        // heads, ten users give seven.
        for (int i = 0; i < 7&&item.getUsers().size()>i; i++) {
            View layout = LayoutInflater.from(itemView.getContext()).inflate(R.layout.talent_head_view, null);
            layout_container.addView(layout);
            ImageView rankImage = (ImageView)layout.findViewById(R.id.talent_rank_iv);
            // Indexes 0, 1 and 2 get the gold, silver and icon_cu drawables; from index 3 on,
            // resource 0 leaves the rank image empty.
            if (i>2)
                rankImage.setImageResource(0);
            else
                if (i==0)
                    rankImage.setImageResource(R.drawable.icon_gold);
                else if (i==1)
                    rankImage.setImageResource(R.drawable.icon_silver);
                else if (i==2)
                    rankImage.setImageResource(R.drawable.icon_cu);

            ImageView headImage = (ImageView)layout.findViewById(R.id.talent_head_iv);
            // Each user entry is cast to TalenItem to read its avatar URL; avata_default is the
            // fallback drawable.
            String icon_url = ((TalenItem) item.getUsers().get(i)).getAvatar();
            ImageLoaderManager.getInstance().loadAvatar(icon_url, R.drawable.avata_default, headImage);
        }
    }
}
