/*
 * ListView that grows to show all its rows instead of scrolling by itself. onMeasure passes a very
 * large AT_MOST height so that ListView measures every row. When the item count changes, onDraw
 * sets the height to the count times the first child's height.
 */
package in.zenladex.maplocation.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class expendable_listview extends ListView {
    private android.view.ViewGroup.LayoutParams lParams;
    private int previousCount = 0;

    public expendable_listview(Context context, AttributeSet atts){
        super(context, atts);
    }

    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if(count != previousCount){
            previousCount = count;
            lParams = getLayoutParams();
            // Assumes every row is as tall as the first child; a count of 0 sets the height to 0.
            lParams.height = getCount() *
                    ((previousCount>0)? getChildAt(0).getHeight():0);
            setLayoutParams(lParams);
        }
        super.onDraw(canvas);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
    }
}
