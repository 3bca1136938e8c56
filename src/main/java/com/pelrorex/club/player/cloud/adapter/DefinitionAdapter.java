/*
 * RecyclerView adapter that lists playback definitions. setData supplies the list and the selected
 * title, each row binds through DefinitionViewHolder, and row clicks go to the listener given to
 * setListener. updateSelectedTitle changes only which title is highlighted and then rebinds every
 * row.
 */
package com.pelrorex.club.player.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.controller.IPlayController;

import java.util.ArrayList;

public final class DefinitionAdapter extends RecyclerView.Adapter {


    private ArrayList<DefinitionDisplay> definitions;
    private String selectedTitle;
    private IPlayController.OnControllerListener controllerListener;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DefinitionViewHolder)holder).bind(definitions.get(position), selectedTitle, controllerListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the item layout's root layout params are not resolved against the
        // RecyclerView.
        View view = inflater.inflate(R.layout.play_controller_definiton_item, null);
        return new DefinitionViewHolder(view);
    }

    public DefinitionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Reports no rows until setData has run.
        return definitions != null ? definitions.size() : 0;
    }

    public void setData(ArrayList<DefinitionDisplay> definitions, String selectedTitle) {
        this.definitions = definitions;
        this.selectedTitle = selectedTitle;
        // The list is kept by reference, so later edits by the caller need another notify before
        // they show.
        notifyDataSetChanged();
    }

    public void updateSelectedTitle(String selectedTitle) {
        this.selectedTitle = selectedTitle;
        notifyDataSetChanged();
    }


    public void setListener(IPlayController.OnControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }
}
