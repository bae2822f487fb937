/*
 * Provides the map's info window content: one centred TextView, built once in the constructor,
 * reused for every marker and filled with that marker's title.
 */
package in.zenladex.maplocation.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

    TextView infoView;

    public MarkerInfoAdapter(Context context)
    {
        infoView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        infoView.setLayoutParams(params);
        infoView.setGravity(Gravity.CENTER);
    }

    @Override
    public View getInfoContents(Marker marker) {
        infoView.setText(marker.getTitle());
        return infoView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, so the map then calls
        // getInfoContents for what goes inside it.
        return null;
    }
}
