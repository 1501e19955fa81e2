/*
 * Gives each widget list its own factory, bound to the application context and the "appWidgetId"
 * extra, which is 0 when missing.
 */
package com.zendetec.reskollen_gotland;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class DepartureWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new DepartureWidgetRemoteViewsFactory(getApplicationContext(), intent.getIntExtra("appWidgetId", 0));
	}
}
