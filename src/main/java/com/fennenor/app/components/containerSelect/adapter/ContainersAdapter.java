/*
 * Backs a grid of containers: it holds a list of Container items and turns each one into a row
 * showing its name and a remote photo. Callers replace or change the list through setContainers,
 * addAll, clear and removeItem, and none of these refreshes the view, so notifyDataSetChanged must
 * follow any change. getView reuses recycled rows through a ViewHolder stored as the row's tag and
 * loads each image with a Picasso instance that this adapter owns.
 */
package com.fennenor.app.components.containerSelect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.api.model.Container;
import com.fennenor.app.manager.ImageManager;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContainersAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<Container> containers;

    private final Picasso picasso;

    //region Constructor

    public ContainersAdapter(Context context){
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containers = new ArrayList<>();

        // Builds one Picasso per adapter that fetches images through an OkHttp-based downloader,
        // rather than using the shared default instance.
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttpDownloader(context));
        picasso = builder.build();
    }

    //endregion

    //region Methods

    public void setContainers(ArrayList<Container> containers) {
        // Keeps the caller's list itself rather than a copy, so later addAll, clear and removeItem
        // calls change that same list.
        this.containers = containers;
    }

    public void addAll(ArrayList<Container> containers) {
        this.containers.addAll(containers);
    }

    public void clear() {
        this.containers.clear();
    }

    //endregion

    //region BaseAdapter Methods

    @Override
    public int getCount() {
        return containers.size();
    }

    @Override
    public Container getItem(int position) {
        return containers.get(position);
    }

    public Container removeItem(int position) {
        return containers.remove(position);
    }

    @Override
    public long getItemId(int position){
        // The id is just the position, so an item's id shifts when items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        View rowView = convertView;
        // A null convertView means no recycled row is available; the new row stores its holder as
        // a tag so that later reuse skips findViewById.
        if (convertView == null){
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.grid_item_container, null);
            holder.title = rowView.findViewById(R.id.tv_name);
            holder.thumb = rowView.findViewById(R.id.iv_pic);

            rowView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        Container item = getItem(position);
        holder.title.setText(item.getName());

        // Shows icon_profile while the image loads and the no-image drawable if the load fails;
        // loading into a reused ImageView replaces any earlier request for that view.
        picasso
                .load(ImageManager.getAbsolutePhotoUrl(item.getPhotoUrl()))
                .placeholder(R.drawable.icon_profile)
                .error(R.drawable.ic_gamelet_no_image)
                .into(holder.thumb);

        return rowView;
    }

    static class ViewHolder{
        TextView title;
        ImageView thumb;
    }

    //endregion
}
