/*
 * Shows a list of ready-made Views in a RecyclerView. Each row is an empty FrameLayout shell, and
 * binding moves the stored view for that position into it. Callers change the list only through
 * addView, removeView or removeAllDepartures, and each call sends the matching notifyItem event so
 * the RecyclerView stays in step with mViewList.
 */
package com.zendetec.reskollen_gotland;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BusStopRecyclerAdapter extends RecyclerView.Adapter<BusStopRecyclerAdapter.ViewHolder> {

    private List<View> mViewList;


    public BusStopRecyclerAdapter() {
        super();
        mViewList = new ArrayList<View>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        FrameLayout v = new FrameLayout(parent.getContext());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        v.setLayoutParams(layoutParams);


        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        View v = mViewList.get(pos);
        // A View can have only one parent. After recycling, the stored view may still sit inside
        // another holder's frame, so it is detached before being added here; otherwise addView
        // would throw. Each frame only ever holds this single child, so removeAllViews on the old
        // parent detaches just that view.
        ViewParent parent = v.getParent();
        if (parent!=null)
        {
        	ViewGroup parentView = (ViewGroup) parent;
        	parentView.removeAllViews();
        }
        holder.mFrame.removeAllViews();
        holder.mView = mViewList.get(pos);
        holder.mFrame.addView(mViewList.get(pos));
    }

    @Override
    public int getItemCount() {

        return mViewList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public FrameLayout mFrame;
        public ViewHolder(FrameLayout v) {
            super(v);
            mFrame = v;
        }
    }

    public void addView(View v, int position) {


    	// Bad input is reported through analytics rather than thrown. A position equal to the size
    	// appends at the end, so for a list of 3 the valid positions are 0 to 3.
    	if(mViewList == null) {
    		MainActivity.sendAnalyticsException(new NullPointerException("err1 BusStopRecyclerAdapter: mViewList=null"));
    	} else if(!(position>=0 && position<=mViewList.size())) {
    		MainActivity.sendAnalyticsException(new NullPointerException("err3 BusStopRecyclerAdapter: position = " + position + " and mViewList.size() = " + mViewList.size()));
    	} else {

    		mViewList.add(position, v);

    		notifyItemInserted(position);
    	}
    }
    public void removeView(int position) {
    	if(mViewList == null) {
    		MainActivity.sendAnalyticsException(new NullPointerException("err2 BusStopRecyclerAdapter: mViewList=null"));
    	} else {

    		mViewList.remove(position);

    		notifyItemRemoved(position);
    	}
    }

    /**
     * Uses indexOf, which for Views compares by identity. A view that is not in the list is
     * ignored and no event is sent.
     */
    public void removeView(View v) {
        int position = mViewList.indexOf(v);
        if(position!=-1) {
            mViewList.remove(position);

            notifyItemRemoved(position);
        }

    }

    /**
     * Removes null entries and views tagged "Dep", keeping all others. After each removal the
     * later items shift down, so i is stepped back to look at the same slot again. For example,
     * with [A, Dep, Dep, B], i=1 removes one entry, then i=1 again removes the next, leaving [A,
     * B].
     */
    public void removeAllDepartures() {
        for(int i = 0; i<mViewList.size(); i++) {
            View v = mViewList.get(i);
            if(v==null || "Dep".equals(v.getTag())) {
                mViewList.remove(i);
                notifyItemRemoved(i);
                i--;
            }
        }
    }
}
