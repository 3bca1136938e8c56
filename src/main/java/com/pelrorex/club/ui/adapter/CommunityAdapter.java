/*
 * Feeds an expandable list of communities. setData stores a CommunityList and refreshes the list.
 * Group count comes from its body list and child count from each body's team list. Group views
 * show the community name in a reused row. Child views reuse a TeamHolder kept in the view's tag,
 * binding it with the whole body and the child index.
 */
package com.pelrorex.club.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CommunityList;
import com.pelrorex.club.ui.holder.CommunityHolder;

/**
 * The community list: a group per community (its name), a child row per team of it
 * (CommunityHolder.TeamHolder, which opens the team's posts).
 */
public class CommunityAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private CommunityList list;

    public CommunityAdapter(Context context) {
        this.context = context;
    }

    public void setData(CommunityList list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Before setData, or with a null body list, there are 0 groups, so the other getters are
        // not reached.
        return list == null || list.getBody() == null ? 0 : list.getBody().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        CommunityList.BodyBean body = getGroup(groupPosition);
        // A community whose team list is null shows no child rows.
        return body.getData() == null ? 0 : body.getData().size();
    }

    @Override
    public CommunityList.BodyBean getGroup(int groupPosition) {
        return list.getBody().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list does not treat them
        // as stable across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_community_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_community_name)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CommunityHolder.TeamHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_community_team, parent, false);
            holder = new CommunityHolder.TeamHolder(convertView);
            // The tag keeps the holder, so a recycled child row reuses it instead of building a
            // new one.
            convertView.setTag(holder);
        } else {
            holder = (CommunityHolder.TeamHolder) convertView.getTag();
        }
        // The holder gets the whole community plus the index, not the team alone.
        holder.bind(getGroup(groupPosition), childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns true so taps on team rows reach the list's child click handling.
        return true;
    }
}
