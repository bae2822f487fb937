/*
 * Static helpers for coordinate text, text marker bitmaps, letter labels and running AsyncTasks.
 * normalizeCoordinate turns colons in a degrees-minutes-seconds string into ° and ', and
 * isValidCoordinate maps those back to colons for Location.convert. parseCoordinate reads a
 * different form that uses ° < > as delimiters.
 */
package in.zenladex.maplocation.Utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Patterns;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class GeoUtils {

    private static float minutesToDegrees(float minutes) {
        if (minutes == 0) return 0;

        return (minutes / 60);
    }

    private static float secondsToDegrees(float seconds) {
        if (seconds == 0) return 0;

        return (seconds / 3600);
    }

    /**
     * Letter label in bijective base 26: 0 gives A, 25 gives Z, 26 gives AA (quotient 1 recurses
     * on 0), and 701 gives ZZ.
     */
    public static String toColumnLabel(int number)
    {
        try {
            if (number < 0) {
                return toColumnLabel(number - 1);
            }

            int quot = number / 26;
            int rem = number % 26;
            char letter = (char)('A' + rem);
            if (quot == 0) {
                return "" + letter;
            } else {
                return toColumnLabel(quot - 1) + letter;
            }
        }
        catch (Exception e)
        {
            return "A+";
        }
    }

    /**
     * Only colons at indices 0 to 5 change: the first becomes ° and any later one becomes '. So
     * "12:30:15" becomes 12°30'15. A null argument throws inside the try, and null is returned.
     */
    public static String normalizeCoordinate(String coordinate) {
        try {
            int colonCount = 0;
            for (int i = 0; i < coordinate.length(); i++) {
                if(i<6 && Character.toString(coordinate.charAt(i)).equals(":") ){


                    if(colonCount == 0) {

                        StringBuilder strBuild = new StringBuilder( coordinate );
                        strBuild.setCharAt( i, '°' );
                        colonCount = colonCount + 1;
                        coordinate = strBuild.toString();
                    }
                    else {
                        StringBuilder strBuild = new StringBuilder( coordinate );
                        strBuild.setCharAt( i, '\'' );
                        coordinate = strBuild.toString();

                    }
                }
            }
        }
        catch (Exception e)
        {

        }
        return coordinate;
    }

    /**
     * From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the thread
     * pool is used to let tasks run at the same time.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    /**
     * Returns true when the text is null or fails the platform email pattern, so true means not a
     * valid address.
     */
    public static boolean isNotEmail(CharSequence email) {
        return email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts whatever Location.convert parses after ° and ' become colons; 12°30'15 is tried as
     * 12:30:15, and any parse exception gives false.
     */
    public static boolean isValidCoordinate(String coordinate) {
        coordinate = coordinate.replace("°", ":");
        coordinate = coordinate.replace( "'", ":" );
        try {
            Location.convert(coordinate);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Expects degrees, °, minutes, <, seconds, >. For example, 12°30<36> gives 12 + 0.5 + 0.01 =
     * 12.51, summed as float. A missing delimiter makes indexOf return -1 and substring throw.
     */
    public static double parseCoordinate(String coordinate) {
        float degrees = Float.parseFloat( coordinate.substring( 0, coordinate.indexOf( "°") ) );

        float minute = Float.parseFloat( coordinate.substring( coordinate.indexOf( "°") + 1, coordinate.indexOf( "<" ) ) );
        float seconds = Float.parseFloat( coordinate.substring( coordinate.indexOf( "<") + 1, coordinate.indexOf( ">" ) ) );

        degrees += minutesToDegrees(minute);
        degrees += secondsToDegrees(seconds);
        return degrees;
    }

    /**
     * Draws the text at 60 px in blue on a transparent bitmap as wide as the measured text and as
     * tall as the text size. Empty text gives a width of 0, which createBitmap rejects.
     */
    public static BitmapDescriptor createTextMarker(String text)
    {
        Paint paint = new Paint();

        paint.setTextSize(60); // in px
        paint.setColor(Color.parseColor("#0101FF"));

        int width = (int) (paint.measureText(text) );
        int height = (int) paint.getTextSize();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The canvas is moved down by the full height so that drawText, which places the baseline
        // at y 0, puts the baseline on the bottom edge; descenders fall outside the bitmap.
        canvas.translate(0,height);

        canvas.drawColor(Color.parseColor("#00000000"));//Transparent color

        canvas.drawText(text,0, 0, paint); // baseline

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

}
