/*
 * ListView adapter over a mission list that the caller owns and mutates. getView inflates
 * list_item_mission once per row view and caches its child views in a ViewHolder tag for reuse.
 * Each row is filled with the mission's title and description, a background color chosen from its
 * position, and a Picasso-loaded thumbnail. getTotalResults reports a count fixed at construction,
 * not the list's current size.
 */
package com.fennenor.app.components.missions.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.components.missions.model.Mission;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.ui.adapter.PaginatableAdapter;
import com.fennenor.app.util.ColorUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MissionsAdapter extends PaginatableAdapter {

    private final List<Mission> missions;
    private final LayoutInflater inflater;
    private final Context mContext;
    /**
     * Set once in a constructor and never updated, even though getCount follows the live list.
     */
    private final int mTotal;
    private final ColorUtil mColorUtil;

    public MissionsAdapter(Context context, ColorUtil colorUtil, List<Mission> missions) {
        this.missions = missions;
        mContext = context;
        // MissionsActivity passes an empty list, so mTotal is 0 there, however many missions are
        // added later.
        mTotal = missions.size();
        mColorUtil = colorUtil;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MissionsAdapter(Context context, ColorUtil colorUtil, List<Mission> missions, int total) {
        this.missions = missions;
        mContext = context;
        mTotal = total;
        mColorUtil = colorUtil;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Mission getItem(int position) {
        // Bounds check, for example: size 3, position 3 gives 3 < 4, so it returns null instead of
        // throwing.
        if (missions.size() < position + 1) {
            return null;
        }
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

    static class ViewHolder {
        TextView title;
        ImageView thumbnail;
        TextView description;
        View container;
        int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item_mission, null);
            holder.title = convertView
                    .findViewById(R.id.tv_title);
            holder.thumbnail = convertView.findViewById(R.id.iv_thumb);

            holder.description = convertView
                    .findViewById(R.id.tv_description);

            holder.container = convertView.findViewById(R.id.container);

            // The holder is stored in the tag, so a recycled view skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;

        Mission mission = getItem(position);

        // A position without a mission returns the row as it is, without binding any fields.
        if (mission == null) {
            return convertView;
        }

        holder.title.setText(mission.getTitle());
        holder.description.setText(mission.getDescription());

        // The color comes from the row position passed to getRandomColor, not from the mission.
        holder.container.setBackgroundColor(mColorUtil.getRandomColor(position));

        // ImageManager turns the mission's photo URL into an absolute URL. The same drawable is
        // shown while loading and if loading fails.
        Picasso
                .with(mContext)
                .load(ImageManager.getAbsolutePhotoUrl(mission.getPhotoUrl()))
                .placeholder(R.drawable.ic_gamelet_no_image)
                .error(R.drawable.ic_gamelet_no_image)
                .into(holder.thumbnail);

        return convertView;
    }

    @Override
    public int getTotalResults() {
        return mTotal;
    }
}
