/*
 * Binds a ranking list to a ListView-style widget. setItems stores the list and triggers a redraw,
 * getCount sizes the widget from that list, and getView fills each row through a TopManHolder
 * cached in the row's tag. The first three rows show a rank image and later rows show their
 * 1-based rank as text. The last row hides its divider line.
 */
package com.pelrorex.club.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.TalenItem;

import java.util.List;

/**
 * 排行榜
 */
public final class TopManAdapter extends BaseAdapter {
    private Context context;
    private List<TalenItem> items;

    public TopManAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, not copied. If its contents change later, this method or
     * notifyDataSetChanged must be called again before the rows refresh.
     */
    public final void setItems(List<TalenItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Until setItems supplies a list, the adapter reports zero rows, so getView is not reached
        // with the null list.
        if (null == items) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Rows are not exposed as items. Callers read from their own list, using the position,
        // which is also returned as the id.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in the view tag, so findViewById runs only
        // when a row is first inflated.
        TopManHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_top_man, parent, false);
            holder = new TopManHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TopManHolder) convertView.getTag();
        }
        TalenItem item = items.get(position);
        boolean isLastItem = (position == getCount() - 1);
        // Both badge views are reset before the switch because a recycled row may still show the
        // state of a different rank.
        holder.badgeNumberView.setVisibility(View.INVISIBLE);
        holder.badgeView.setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                holder.badgeView.setImageResource(R.drawable.top_man_rank_one);
                break;
            case 1:
                holder.badgeView.setImageResource(R.drawable.top_man_rank_two);
                break;
            case 2:
                holder.badgeView.setImageResource(R.drawable.top_man_rank_three);
                break;
            // From position 3 on, the rank is printed as text, so position 3 shows "4".
            default:
                holder.badgeNumberView.setVisibility(View.VISIBLE);
                holder.badgeView.setVisibility(View.INVISIBLE);
                holder.badgeNumberView.setText(String.valueOf(position + 1));
                break;
        }
        ImageLoaderManager.getInstance().displayImage(item.getAvatar(), R.drawable.avata_default, holder.userImage);
        holder.nameView.setText(item.getNickname());
        holder.likesView.setText(String.valueOf(item.getSum_likes()));
        // Only the final row, at position getCount()-1, drops its divider line.
        holder.splitLine.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static final class TopManHolder {
        ImageView badgeView;
        ImageView userImage;
        TextView nameView;
        TextView badgeNumberView;
        TextView likesView;
        View splitLine;

        public TopManHolder(View root) {
            badgeView = (ImageView) root.findViewById(R.id.iv_badge);
            userImage = (ImageView) root.findViewById(R.id.iv_user_image);
            nameView = (TextView) root.findViewById(R.id.tv_user_name);
            badgeNumberView = (TextView) root.findViewById(R.id.iv_badge_number);
            likesView = (TextView) root.findViewById(R.id.tv_like_num);
            splitLine = root.findViewById(R.id.item_split_line);
        }
    }
}
