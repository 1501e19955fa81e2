/*
 * Detects when scrolling has stopped by polling the scroll position every newCheck milliseconds
 * after startScrollerTask is called, then notifies an optional listener.
 */
package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MapGuidanceScrollView extends ScrollView {

    private OnScrollStoppedListener onScrollStoppedListener;

    private static final String TAG = "MapGuidanceScrollView";

    public interface OnScrollStoppedListener{

        void onScrollStopped();
    }

    public MapGuidanceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener){
        onScrollStoppedListener = listener;
    }

    private int initialPosition;

    /**
     * Polling interval in milliseconds for posting scrollerTask.
     */
    private int newCheck = 100;

    private Runnable scrollerTask = new Runnable() {

        public void run() {

            int newPosition = getScrollY();

            // Two equal readings 100 ms apart count as stopped: the listener fires once and
            // polling ends until startScrollerTask is called again.
            if(initialPosition - newPosition == 0) {//has stopped

                if(onScrollStoppedListener!=null){

                    onScrollStoppedListener.onScrollStopped();
                }
            }
            else
            {
                initialPosition = getScrollY();
                MapGuidanceScrollView.this.postDelayed(scrollerTask, newCheck);
            }
        }
    };

    public void startScrollerTask(){

        initialPosition = getScrollY();
        if(scrollerTask != null)
        {
            MapGuidanceScrollView.this.postDelayed(scrollerTask, newCheck);
        }
    }

    public void freeMemory()
    {
        // Drops the listener, so later checks find no listener and call nothing.
        this.onScrollStoppedListener = null;
    }
}
