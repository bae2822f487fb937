/*
 * Fills a list view with one row per PointInfo, showing its point name and two coordinates. In
 * mode 9843 each coordinate is the stored text after URL decoding. In any other mode it is the
 * separately stored decimal value, rounded to six places. Rows are recycled through a ViewHolder
 * kept in each row's tag, and the mode is read again on every bind.
 */
package in.zenladex.maplocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.zenladex.maplocation.R;
import in.zenladex.maplocation.model.PointInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class LocationItemAdapter extends BaseAdapter {

    Context context;
    ArrayList<PointInfo> items;
    LayoutInflater inflater;
    int mode;

    public LocationItemAdapter(Context ctx, ArrayList<PointInfo> list) {
        this.context = ctx;
        this.items = list;
        inflater = LayoutInflater.from(this.context);
        // 9843 is the default mode: the stored degree, minute and second text, as the DMS button says
        this.mode = 9843;
    }

    /**
     * Any value other than 9843 shows decimal numbers. Rows already drawn keep their format until
     * the list redraws them.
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
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null) {
            // Only a new row is inflated; the holder made here stays in its tag and is read back
            // below on every bind.
            view = inflater.inflate(R.layout.adptor_showlocationitemdetail, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.point.setText(items.get(position).getPoint());
        if (mode != 9843) {
            // Reads the doublelati and doublelongi text, not the degree text; 12.3456789 shows as
            // 12.345679 in the device locale's number format.
            holder.latitude.setText(String.format("%.6f", Double.parseDouble(items.get(position).getDoubleLatitude())));
            holder.longitude.setText(String.format("%.6f", Double.parseDouble(items.get(position).getDoubleLongitude())));
        } else {
            try {
                // URLDecoder turns each + into a space and each %xx escape into UTF-8 characters
                // before the text is shown.
                holder.latitude.setText(URLDecoder.decode(items.get(position).getLatitude(), "utf-8"));
                holder.longitude.setText(URLDecoder.decode(items.get(position).getLongitude(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch only logs; any view not yet set keeps
                // the text it had before.
                e.printStackTrace();
            }
        }
        return view;
    }

    public class ViewHolder {
        TextView point, latitude, longitude;
        public ViewHolder(View itemView) {
            point = (TextView) itemView.findViewById(R.id.txt_point);
            latitude = (TextView) itemView.findViewById(R.id.txt_latitude);
            longitude = (TextView) itemView.findViewById(R.id.txt_longitude);
        }
    }
}
