/*
 * Binds a list of Experiment objects to adapter-view rows, showing each experiment's title over a
 * background color that the application-wide ColorUtil picks from the row position. Rows are
 * recycled: a ViewHolder is built and stored as the view tag only when a row is first inflated,
 * and reused views read it back from that tag.
 */
package com.fennenor.app.modules.hotornot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.modules.hotornot.model.Experiment;
import com.fennenor.app.util.ColorUtil;

import java.util.ArrayList;

public class ExperimentsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so the count and the rows follow whatever the caller's list contains when
     * the view asks for them.
     */
    private ArrayList<Experiment> data;
    private final LayoutInflater inflater;
    private ColorUtil mColorUtil;

    public ExperimentsAdapter(Context context, ArrayList<Experiment> dataCollection) {
        super();
        this.data    = dataCollection;
        this.context = context;

        mColorUtil = SeiMaisApplication.getInstance().getColorUtil();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Experiment getItem(int position) {
        // Out-of-range positions give null instead of throwing; with three items, position 3 gives
        // 3 < 4 and returns null.
        if (data.size() < position + 1) {
            return null;
        }

        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_experiment, null);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.container = convertView.findViewById(R.id.container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        Experiment item = getItem(position);
        // A null item leaves a recycled row showing whatever it last displayed.
        if(item == null)
            return convertView;

        holder.title.setText(item.title);
        holder.container.setBackgroundColor(mColorUtil.getRandomColor(position));
        return convertView;
    }

    private static class ViewHolder {
        int position;
        TextView title;
        View container;
    }
}
