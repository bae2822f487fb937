/*
 * Feeds a list view with one row per RouteDetail, showing start, end, bearing, distance and
 * coordinates. The caller hands over the list once and may change the coordinate format with
 * setMode. getView reads that mode on every bind. Rows are inflated once and then recycled, with a
 * ViewHolder kept in each row's tag so the text views are looked up only once.
 */
package in.zenladex.maplocation.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.model.RouteDetail;

import java.util.ArrayList;

public class ItemDetailAdapter extends BaseAdapter {

    Context context;
    ArrayList<RouteDetail> items;
    LayoutInflater inflater;
    int mode;

    public ItemDetailAdapter(Context ctx, ArrayList<RouteDetail> array) {
        this.context = ctx;
        this.items = array;
        inflater = LayoutInflater.from(this.context);
        // 9843 is the default mode: coordinates shown in degrees, minutes and seconds
        this.mode = 9843;
    }

    /**
     * Any value but 9843 shows decimal degrees; rows already on screen keep the old format until
     * they are bound again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order, not the items themselves.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a newly inflated row gets a holder here; a recycled row already carries one, which
        // the tag read below returns.
        if(view == null) {
            view = inflater.inflate(R.layout.adptor_showitemdetail, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.start.setText(items.get(position).getStart());
        holder.end.setText(items.get(position).getEnd());
        // The stored bearing uses < and > where the row shows ' and ''; for example 45 30<15> is
        // shown as 45 30'15''.
        holder.bearing.setText(items.get(position).getBearing().replace("<", "'").replace(">", "''"));
        holder.distance.setText(items.get(position).getDistance());
        if (mode == 9843) {
            // Location.convert with FORMAT_SECONDS joins degrees, minutes and seconds with colons,
            // so 12.5 becomes 12:30:0; text that is not a number makes parseDouble throw.
            String lat = Location.convert(Double.parseDouble(items.get(position).getLatitude()), Location.FORMAT_SECONDS);
            String lon = Location.convert(Double.parseDouble(items.get(position).getLongitude()), Location.FORMAT_SECONDS);
            holder.latitude.setText(GeoUtils.normalizeCoordinate(lat) + "\"");
            holder.longitude.setText(GeoUtils.normalizeCoordinate(lon) + "\"");
        } else {
            // Six decimal places in the device locale's number format, so 12.3456789 shows as
            // 12.345679.
            holder.latitude.setText(String.format("%.6f", Double.parseDouble(items.get(position).getLatitude()))); 
            holder.longitude.setText(String.format("%.6f", Double.parseDouble(items.get(position).getLongitude())));
        }
        return view;
    }

    public class ViewHolder {
        TextView start, end, bearing, distance, latitude, longitude;
        public ViewHolder(View itemView) {
            start = (TextView) itemView.findViewById(R.id.txt_start);
            end = (TextView) itemView.findViewById(R.id.txt_end);
            bearing = (TextView) itemView.findViewById(R.id.txt_bearing);
            distance = (TextView) itemView.findViewById(R.id.txt_distance);
            latitude = (TextView) itemView.findViewById(R.id.txt_latitude);
            longitude = (TextView) itemView.findViewById(R.id.txt_longitude);
        }
    }
}
