/*
 * Pairs a Trip with its result row and two icons. updateChildren collapses or expands the entry:
 * it swaps which icon is shown and sets the visibility of the sibling views that follow the row in
 * its parent, one per route plus routeViewOffset.
 */
package com.zendetec.reskollen_gotland;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PlannerResultTripEntry {
    Trip trip;
    RelativeLayout resultItem;
    ImageView imageOverflow;
    ImageView imageEndPoint;
    int routeViewOffset;

    PlannerResultTripEntry(Trip trip, RelativeLayout resultItem, ImageView imageOverflow, ImageView imageEndPoint, int routeViewOffset) {
        this.trip = trip;
        this.resultItem = resultItem;
        this.imageOverflow = imageOverflow;
        this.imageEndPoint = imageEndPoint;
        this.routeViewOffset = routeViewOffset;
    }

    void updateChildren(boolean expanded) {
        // Any exception is swallowed, for example a row without a parent or too few following
        // siblings; views changed before the failure stay changed.
        try {
            ViewGroup parent = (ViewGroup)resultItem.getParent();
            int ownIndex = parent.indexOfChild(resultItem);
            int visibility;
            if (!expanded) {
                imageOverflow.setVisibility(View.VISIBLE);
                imageEndPoint.setVisibility(View.INVISIBLE);
                visibility = View.GONE;
            } else {
                imageOverflow.setVisibility(View.GONE);
                imageEndPoint.setVisibility(View.VISIBLE);
                visibility = View.VISIBLE;
            }
            // The views owned by this entry are the children directly after the row; with 3 routes
            // and offset 1, the next four siblings are shown or hidden.
            for (int i = 0; i < trip.routes.size() + routeViewOffset; i++) {
                View child = parent.getChildAt(ownIndex + 1 + i);
                child.setVisibility(visibility);
            }
        } catch (Exception e) {

        }
    }
}
