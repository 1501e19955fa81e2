/*
 * Keeps a list of progress bars and sets all of them to one value on the UI thread. After
 * freeMemory drops the list and activity, updates are ignored.
 */
package com.zendetec.reskollen_gotland;

import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ProgressBarHandler {
	private List<ProgressBar> progressBarList = new ArrayList<ProgressBar>();
	private MainActivity mainActivity;
	private boolean memoryFreed = false;
	
	public ProgressBarHandler(ProgressBar progressBar, MainActivity mainActivity) {
		progressBarList.add(progressBar);
		this.mainActivity = mainActivity;
		if (mainActivity == null) throw new NullPointerException();
	}
	
	public void addProgressBar(ProgressBar progressBar) {
		progressBarList.add(progressBar);
	}
	
	/**
	 * Reads the list before posting because freeMemory sets the field to null. The runnable
	 * rechecks memoryFreed because it may run after release.
	 */
	public synchronized void updateProgressBar(final int progressStatus) {
		final List<ProgressBar> list = progressBarList;
		if (memoryFreed) return;
		
		mainActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	if (!memoryFreed)
		    	for (int k = 0, sz = list.size(); k < sz; k++) {
		    		ProgressBar progressBar = list.get(k);
		    		if (progressBar != null)
		    		progressBar.setProgress(progressStatus);
		    	}
		    }
		});
	}
	
	public synchronized void freeMemory() {
		memoryFreed = true;
		progressBarList = null;
		mainActivity = null;
	}
}
