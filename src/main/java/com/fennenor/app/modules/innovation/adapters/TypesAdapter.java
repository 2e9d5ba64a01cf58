/*
 * Binds innovation types to list rows. Each row shows the type name over a position-based color
 * from the given ColorUtil, plus an icon loaded asynchronously with Picasso. Views are recycled
 * through a ViewHolder stored as the row tag on first inflation. The item count at construction is
 * kept separately and reported by getTotalResults, while getCount reads the live list size.
 */
package com.fennenor.app.modules.innovation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.modules.innovation.model.InnovationHome;
import com.fennenor.app.util.ColorUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TypesAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<InnovationHome.Type> mTypes;
    private final LayoutInflater inflater;
    private final ColorUtil mColorUtil;
    /**
     * Captured once in the constructor, so later changes to the list do not update it.
     */
    private final int mTotal;

    public TypesAdapter(Context context, ColorUtil colorUtil, List<InnovationHome.Type> types) {
        super();
        mTypes = types;
        this.mContext = context;
        mTotal = mTypes.size();
        mColorUtil = colorUtil;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mTypes.size();
    }

    public InnovationHome.Type getItem(int position) {
        // Returns null past the end; with two types, position 2 gives 2 < 3.
        if (mTypes.size() < position + 1) {
            return null;
        }

        return mTypes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TypesAdapter.ViewHolder holder;

        if (convertView == null) {
            holder = new TypesAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_innovation_type, null);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.description = convertView.findViewById(R.id.tv_description);
            // The description view is hidden once at inflation and never filled, so every row
            // shows only its title and icon.
            holder.description.setVisibility(View.GONE);
            holder.thumbnail = convertView.findViewById(R.id.iv_thumb);
            holder.container = convertView.findViewById(R.id.container);

            convertView.setTag(holder);
        } else {
            holder = (TypesAdapter.ViewHolder) convertView.getTag();
        }

        holder.position = position;
        InnovationHome.Type item = getItem(position);

        if(item == null) {
            return convertView;
        }

        holder.title.setText(item.getName());
        holder.container.setBackgroundColor(mColorUtil.getRandomColor(position));
        // ImageManager turns the icon URL into an absolute one. The no-image drawable shows while
        // the icon loads and stays if the load fails.
        Picasso.with(mContext).load(ImageManager.getAbsolutePhotoUrl(item.getIconUrl())).placeholder(R.drawable.ic_gamelet_no_image).error(R.drawable.ic_gamelet_no_image).into(holder.thumbnail);


        return convertView;
    }

    static class ViewHolder {
        int position;
        TextView title;
        TextView description;
        ImageView thumbnail;
        View container;
    }

    public int getTotalResults() {
        return mTotal;
    }
}
