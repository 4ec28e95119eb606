/*
 * Feeds a ListView of navigation rows from two parallel arrays, where labels[i] is the text and
 * icons[i] the drawable resource for row i. getCount and getItem read only labels, so labels
 * decides the row count. getView inflates a row once and reuses it through a holder stored in the
 * view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenor.vpnturbo.R;

public class NavigationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] labels;
    private int[] icons;

    public NavigationAdapter(Activity activity, String[] labels, int[] icons) {
        this.labels = labels;
        this.icons = icons;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        return labels[position];
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the arrays are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationViewHolder holder;
        // A row is inflated only when the list has no recycled view to hand back. The holder is
        // then kept as the view's tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_navigation, null);
            holder = new NavigationViewHolder();
            holder.icon = convertView.findViewById(R.id.ivImg);
            holder.title = convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (NavigationViewHolder) convertView.getTag();
        }

        // The title is set before the icon, so if icons is shorter than labels the label still
        // shows. The index error from icons is caught and printed, and the row keeps its previous
        // image.
        try {
            holder.title.setText(labels[position]);
            holder.icon.setImageResource(icons[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class NavigationViewHolder {

        ImageView icon;
        TextView title;
    }
}
