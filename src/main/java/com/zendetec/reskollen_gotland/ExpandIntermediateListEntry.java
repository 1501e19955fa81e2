/*
 * Shows or hides a route's intermediate stops as a vertical list inside an existing row layout,
 * under the line info view, and moves the arrival view below whichever block is lowest. updateView
 * acts only when the requested flag shouldBeVisible differs from the applied flag isVisible. The
 * injected list is found again by a fixed tag, not by a stored reference.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ExpandIntermediateListEntry {

    Trip trip;
    Route route;
    TextView lineInfoView;
    TextView arrivalView;
    RelativeLayout relativeLayout;
    /**
     * Requested state, which updateView applies and copies into isVisible, so a repeat call with
     * no change does nothing.
     */
    boolean shouldBeVisible = true;
    boolean isVisible = false;
    /**
     * Marks the injected stop list; setTag boxes it to an Integer, which the equals checks in
     * updateView match.
     */
    final int intermediateTag = 7;

    public ExpandIntermediateListEntry(Trip trip, Route route)
    {
        this.trip = trip;
        this.route = route;
    }

    ExpandIntermediateListEntry(Trip trip, Route route, TextView lineInfoView, TextView arrivalView, RelativeLayout relativeLayout)
    {
        this.trip = trip;
        this.route = route;
        this.lineInfoView = lineInfoView;
        this.arrivalView = arrivalView;
        // This constructor requires a layout, since updateView does nothing without one.
        if(relativeLayout == null) throw new NullPointerException();
        this.relativeLayout = relativeLayout;
    }

    public void updateView(MainActivity ma, Resources r)
    {
        if(shouldBeVisible != isVisible && relativeLayout != null)
        {
            // Recorded before the duplicate check below, so finding an existing list still counts
            // as shown.
            isVisible = shouldBeVisible;
            if(shouldBeVisible)
            {
                //first check if it exists
                for(int i = 0; i < relativeLayout.getChildCount(); i++)
                {
                    View view = relativeLayout.getChildAt(i);
                    Object tagObject = view.getTag();
                    if(tagObject != null && tagObject.equals(intermediateTag))
                    {
                        return;
                    }
                }
                LinearLayout mainLayout = new LinearLayout(ma);
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(RelativeLayout.BELOW, lineInfoView.getId());
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, lineInfoView.getId());
                mainLayout.setLayoutParams(relativeLayoutParams);
                mainLayout.setOrientation(LinearLayout.VERTICAL);

                List<Stop> stopList = route.getIntermediateStops();
                // Skips the first and last stop: with five stops only indices 1 to 3 get rows, and
                // with two or fewer the list is added empty.
                for(int i = 1; i < stopList.size() - 1; i++)
                {
                    Stop intermediate = stopList.get(i);
                    TextView lineView = new TextView(ma);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.leftMargin = (int)r.getDimension(R.dimen.planner_sub_result_intermediate_left_margin);
                    lineView.setLayoutParams(linearLayoutParams);
                    lineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.planner_sub_result_line_info_size));
                    lineView.setTypeface(MainActivity.typefaceRobotoCondensedLight);
                    lineView.setTextColor(r.getColor(R.color.planner_sub_result_line_info_color));
                    lineView.setText(intermediate.getIntermediateStopString());
                    mainLayout.addView(lineView);

                }
                // A generated id is needed because the arrival view's BELOW rule refers to views
                // by id.
                mainLayout.setId((int)Math.round(Math.random() * 999999999));
                mainLayout.setTag(intermediateTag);
                relativeLayout.addView(mainLayout);

                // Reuses the arrival view's existing params object, so it must already hold
                // RelativeLayout params from this layout.
                RelativeLayout.LayoutParams relativeLayoutParamsArrival = (RelativeLayout.LayoutParams)arrivalView.getLayoutParams();
                relativeLayoutParamsArrival.addRule(RelativeLayout.BELOW, mainLayout.getId());
            }
            else
            {
                // Puts the arrival view back under the line info view before the list is removed.
                RelativeLayout.LayoutParams relativeLayoutParamsArrival = (RelativeLayout.LayoutParams)arrivalView.getLayoutParams();
                relativeLayoutParamsArrival.addRule(RelativeLayout.BELOW, lineInfoView.getId());
                for(int i = 0; i < relativeLayout.getChildCount(); i++)
                {
                    View view = relativeLayout.getChildAt(i);
                    Object tagObject = view.getTag();
                    if(tagObject != null && tagObject.equals(intermediateTag))
                    {
                        // Only the first tagged child is removed, then the method returns.
                        relativeLayout.removeViewAt(i);
                        return;
                    }
                }
            }
        }
    }
}
