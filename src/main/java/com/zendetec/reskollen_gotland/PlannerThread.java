/*
 * Runs one journey search on a background thread, repeatedly asking a PlannerManager for the next
 * trip between two targets (optionally through a via target with a stay) and inserting each result
 * into a departure-ordered list that it publishes to MainThread. The start time depends on the
 * query mode: a normal search (moved back by an upper-bound travel time for arrival-time
 * searches), an earlier-trips search bounded by a stop time, or a later-trips search continuing
 * after the last trip. A volatile termination flag is checked after each long planner call, and
 * every exit from run sets isDone and calls hasTerminated. A new instance terminates the thread
 * MainThread currently holds.
 */
package com.zendetec.reskollen_gotland;

import android.text.format.Time;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * A thread responsible for running the PlannerManager, 
 * searching for a path.
 *
 */
public class PlannerThread extends Thread{

	private Target from;
	private Target to;
	private Target via;
	private PlannerManager plannerManager = null;
	public Time time;
	private ArrayList<Trip> tripList = new ArrayList<Trip> ();
	private Time stopTime = null;
	/**
	 * Set from other threads through terminate or SLPlannerSucceeded and polled between planner
	 * calls in run, hence volatile.
	 */
	private volatile boolean isTerminated = false;
	private MainThread mainThread = null;
	private MainActivity mainActivity;
	/**
	 * Trips still to add. Normal and later searches start at 5 and earlier searches at 2, and each
	 * added trip decrements it.
	 */
	public int numberOfTripsLeft;
	/**
	 * Widest span of start times searched so far, widened from the planner after each findPath; an
	 * earlier search starts 30 minutes before earliestSearchedTime.
	 */
	public Time earliestSearchedTime = null;
	public Time latestSearchedTime = null;
	public boolean isDone = true;
	private boolean terminateAfterNextTrip = false;
	public boolean doneFirstTrip;
	private boolean arrivalTime;
	private boolean plannerSearchSimpleMode;
	/**
	 * Static, so shared by all instances: once a walk-only trip is in the list, no further
	 * walk-only trip is added.
	 */
	public static boolean hasAddedOnlyWalk;
	private ProgressBar progressBar;
	private ProgressBar mapProgressBar;
	private ProgressBarHandler progressHandler;

	//useQuery = 0:		ignoera tripList
	//useQuery = 1:		använd searched time från tripList, starttid = searched time - 30min
	//useQuery = 2: 	använd searched time
	private int useQuery;
	
	/**
	 * Assigns references, so the trip list and Time object are shared with p and changes made by
	 * either thread affect both.
	 */
	public PlannerThread(PlannerThread p) {
		this.from = p.from;
		this.to = p.to;
		this.via = p.via;
		this.time = p.time;
		this.plannerManager = p.plannerManager;
		this.mainThread = p.mainThread;
		this.mainActivity = p.mainActivity;
		this.numberOfTripsLeft = p.numberOfTripsLeft;
		this.doneFirstTrip = p.doneFirstTrip;
		this.tripList = p.tripList;
		this.arrivalTime = p.arrivalTime;
		this.plannerSearchSimpleMode = p.plannerSearchSimpleMode;
	}
	
	/**
	 * Terminates MainThread's current planner thread before taking over, and copies time so that
	 * shifts made in run leave the caller's Time unchanged. If the static activity is missing it
	 * returns without building the progress handler, which run then creates.
	 */
	public PlannerThread (Target from, Target to, Target via, Time time, PlannerManager plannerManager, MainThread mainThread, MainActivity mainActivity, boolean arrivalTime, int useQuery, boolean plannerSearchSimpleMode) {
		
		if (mainThread.plannerThread != null) {
			mainThread.plannerThread.terminate();
		}
		
		this.from = from;
		this.to = to;
		this.via = via;
		this.time = new Time(time);
		this.plannerManager = plannerManager;
		this.mainThread = mainThread;
		this.mainActivity = mainActivity;
		this.arrivalTime = arrivalTime;
		this.useQuery = useQuery;
		this.plannerSearchSimpleMode = plannerSearchSimpleMode;
		numberOfTripsLeft = 5;
		doneFirstTrip = false;
		
		if (MainActivity.mainActivity == null) {
			MainActivity.sendAnalyticsException(new NullPointerException());
			return;
		}
		
		try {
			progressBar = (ProgressBar) MainActivity.mainActivity.findViewById(R.id.planner_result_progress_bar);
			mapProgressBar = (ProgressBar) MainActivity.mainActivity.findViewById(R.id.map_progress_bar);
			progressHandler = new ProgressBarHandler(progressBar, mainActivity);
			progressHandler.addProgressBar(mapProgressBar);
		} catch (NullPointerException e) {
			MainActivity.sendAnalyticsException(e);
		}
	}
	
	/**
	 * Rebinds the thread and activity, for example on a copy made with the copy constructor, and
	 * creates any progress bar or handler still missing.
	 */
	public void setBasicReferences(MainThread mainThread, MainActivity mainActivity) {
		this.mainThread = mainThread;
		this.mainActivity = mainActivity;
		
		if (progressBar == null) {
			progressBar = (ProgressBar) mainActivity.findViewById(R.id.planner_result_progress_bar);
		}
		if (mapProgressBar == null) {
			mapProgressBar = (ProgressBar) mainActivity.findViewById(R.id.map_progress_bar);
		}
		
		if (progressHandler == null) {
			progressHandler = new ProgressBarHandler(progressBar, mainActivity);
			progressHandler.addProgressBar(mapProgressBar);
		}
	}
	
	/**
	 * Stores a copy so that inserting results leaves the caller's list unchanged; null becomes an
	 * empty list.
	 */
	public void setTripList(ArrayList<Trip> tripList) {
		if (tripList == null) {
			this.tripList = new ArrayList<Trip>();
		} else {
			this.tripList = new ArrayList<Trip>(tripList);
		}
	}
	
	@Override
	public void run () {
		 
		if (progressBar == null) {
			progressBar = (ProgressBar) MainActivity.mainActivity.findViewById(R.id.planner_result_progress_bar);
			mapProgressBar = (ProgressBar) MainActivity.mainActivity.findViewById(R.id.map_progress_bar);
			progressHandler = new ProgressBarHandler(progressBar, mainActivity);
			progressHandler.addProgressBar(mapProgressBar);
		}

		if (isTerminated) {
			isDone = true;
			hasTerminated();
			return;
		}
		isDone = false;
		// An existing list means results are already shown, so this run does not drive the
		// progress bars.
		doneFirstTrip = !tripList.isEmpty();
		
		Time tmpTime = new Time();
		Time tmpTime2;
		
		int viaStayMinutes = mainActivity.viaStayMinutes;
		
		// Recomputed from the incoming list because the static flag may still hold a value from
		// another search.
		hasAddedOnlyWalk = false;
		for (int i = 0; i < tripList.size(); i++ ) {
			if (tripList.get(i).isOnlyWalk()) hasAddedOnlyWalk = true;
		}
		
		// A search time outside the loaded timetable cannot give a trip, so failure is reported at
		// once.
		if (!checkHasTimetable()) {
			couldNotFindAnyPath();
			
			isDone = true;
			hasTerminated();
			return;
		}
		
		try {
		
			plannerManager.setOptions(mainActivity.getCanWalkAtMostDistance(), mainActivity.getUseVehicleTypeGTFS());
			stopTime = null;
			
			if (isTerminated) {
				isDone = true;
				hasTerminated();
				return;
			}

			switch (useQuery) {
			case Trip.NORMAL_QUERY:
				// Here time is the wanted arrival. The start is moved back by an upper bound on
				// the travel time, through via plus the stay when used, and by 20 more minutes.
				if (arrivalTime) {
					if (!isTerminated) plannerManager.setNotTerminated();
					Target tmpTo = to;
					if (via != null && !plannerSearchSimpleMode) tmpTo = via;
					
					int tripDuration = plannerManager.getDistanceUpperBound(from, tmpTo, time, mainActivity.getResources());
					if (isTerminated) {
						isDone = true;
						hasTerminated();
						return;
					}
					
					if (via != null && !plannerSearchSimpleMode && tripDuration <= 100000) {
						tripDuration += plannerManager.getDistanceUpperBound(via, to, time, mainActivity.getResources());
						tripDuration += 60 * viaStayMinutes;
					}
					
					if (isTerminated) {
						isDone = true;
						hasTerminated();
						return;
					}
					
					// Bounds above 100000 seconds are treated as unusable: the bound is recomputed
					// from two hours earlier, and the via leg is measured from the estimated
					// arrival at via.
					if (tripDuration > 100000) {
						tmpTime = new Time(time);
						tmpTime.set(tmpTime.toMillis(false) - 2*60*60*1000);
						tripDuration = plannerManager.getDistanceUpperBound(from, tmpTo, tmpTime, mainActivity.getResources());
						if (isTerminated) {
							isDone = true;
							hasTerminated();
							return;
						}
						if (via != null && !plannerSearchSimpleMode && tripDuration <= 100000) { // Redo
							tmpTime.set(tmpTime.toMillis(false) + tripDuration*1000);
							tripDuration += plannerManager.getDistanceUpperBound(via, to, tmpTime, mainActivity.getResources());
							tripDuration += 60 * viaStayMinutes;
						}
					}
					
					// Falls back to two hours. Example: an arrival of 12:00 with a 3600 s bound
					// gives a start of 12:00 - 60 min - 20 min = 10:40.
					if (tripDuration > 100000) tripDuration = 7200;
					
					time.set(time.toMillis(false) - tripDuration*1000 - 20 * 60 * 1000);	
				}
								
				// A fresh normal search resets both searched bounds, including the planner's, to
				// the start time.
				earliestSearchedTime = new Time(time);
				latestSearchedTime = new Time(time);
				plannerManager.resetSearchedTimes();
				break;
			case Trip.PREV_QUERY: //SL
				//	starttid = earliestSearchedTime - 30min
				//getNewTime till stoptid
				if (earliestSearchedTime != null) time.set(earliestSearchedTime.toMillis(false) - 30 * 60 * 1000);
				
				// Results must depart before the current first trip, so stopTime is set one minute
				// before it. Example: first trip 08:15 and earliest searched 08:00 give a start of
				// 07:30 and a stop at 08:14. Without an earliest searched time, the start is 30
				// minutes before the first trip.
				if (!tripList.isEmpty()) {
					Trip firstTrip = tripList.get(0);
					DateTime firstTripDepartureTime = firstTrip.getDepartureTime();
					
					if (firstTripDepartureTime == null) {
						MainActivity.sendAnalyticsException(new NullPointerException("In PlannerThread, the first trip has a null departure time"));
					} else if (firstTripDepartureTime.time == null) {
						MainActivity.sendAnalyticsException(new NullPointerException("In PlannerThread, the first trip has a null departure time.time"));
					} else {
						if (earliestSearchedTime == null) {
							time.set(firstTrip.getDepartureTime().time.toMillis(false) - 30 * 60 * 1000);
						}
						stopTime = new Time();
						stopTime.set(firstTrip.getDepartureTime().time.toMillis(false) - 60*1000);
					}
				}
				// Only two earlier trips are wanted, but the loop also keeps going while time is
				// before stopTime.
				numberOfTripsLeft = 2;
				break;
			case Trip.NEXT_QUERY:
				//getNewTime till stoptid = senaste resans avgångstid
				if (!tripList.isEmpty()) {
					Trip lastTrip = tripList.get(tripList.size()-1);
					long newTime = getNewTime(lastTrip);
					
					if (newTime != -1) time.set(newTime);
					
					if (latestSearchedTime != null && (latestSearchedTime == null || latestSearchedTime.after(time))) {
						time.set(latestSearchedTime);
					}
				}
				break;
			}
			
			// Keeps earliestSearchedTime as the minimum of all start times.
			if (earliestSearchedTime == null || time.before(earliestSearchedTime)) {
				earliestSearchedTime = new Time(time);
			}
			
	
			
			boolean foundAnyTrip = false;
			
			int timesTriedEarlierTime = 0;
			int timesTriedLaterTime = 0;
			
			// Each pass finds one trip from time and then advances or rewinds time. The loop ends
			// when enough trips are added or, in an earlier search, when time reaches stopTime.
			while (numberOfTripsLeft > 0 || (stopTime != null && time.before(stopTime))) {
				
				
				// Only the first trip of a search drives the progress bars, starting at 8 percent.
				if (progressHandler == null || doneFirstTrip) {
					plannerManager.setProgressBar(null);
				} else {
					progressHandler.updateProgressBar(8);
					plannerManager.setProgressBar(progressHandler);
				}
				
				if (!isTerminated) plannerManager.setNotTerminated();
				
					
					Trip trip;
					
					// If not only simple stop search
				if (via != null && !plannerSearchSimpleMode) {
					// Two searches: from to via, then via to to, starting viaStayMinutes after the
					// arrival at via. The spans 7-55 and 55-99 split the bar between them.
					plannerManager.setProgressBarSpan(7, 55);
					Trip toViaTrip = plannerManager.findPath(from, via, time, false, mainActivity);
					if (toViaTrip == null || isTerminated) {
						if (!isTerminated)
							couldNotFindAnyPath();
						isDone = true;
						hasTerminated();
						return;
					}
					tmpTime2 = new Time();
					tmpTime2.set(toViaTrip.getArrivalTime().time.toMillis(false) + 60000l * viaStayMinutes);
					plannerManager.setProgressBarSpan(55, 99);
					Trip fromViaTrip = plannerManager.findPath(via, to, tmpTime2, false, mainActivity);
					
						
					tmpTime = plannerManager.getLatestSearchedTime();
					if (tmpTime != null && (latestSearchedTime == null || tmpTime.after(latestSearchedTime))) {
						latestSearchedTime = tmpTime;
					}
					tmpTime = plannerManager.getEarliestSearchedTime();
					if (tmpTime != null && (earliestSearchedTime == null || tmpTime.before(earliestSearchedTime))) {
						earliestSearchedTime = tmpTime;
					}
					
					if (isTerminated) {
						isDone = true;
						hasTerminated();
						return;
					}
					
					if (fromViaTrip == null) {
						couldNotFindAnyPath();		
						
						isDone = true;
						hasTerminated();
						return;
					}
					
					// The merged trip departs as the first leg and arrives as the second, with the
					// routes of both legs in order.
					trip = new Trip();
					trip.setDepartureTime(toViaTrip.getDepartureTime(), false);
					trip.setFromTarget(toViaTrip.getFromTarget());
					trip.setArrivalTime(fromViaTrip.getArrivalTime(), false);
					trip.setToTarget(fromViaTrip.getToTarget());
					trip.hasIntermediateStops = true;
					
					for (int k = 0; k < toViaTrip.routes.size(); k++) trip.routes.add(toViaTrip.routes.get(k));
					for (int k = 0; k < fromViaTrip.routes.size(); k++) trip.routes.add(fromViaTrip.routes.get(k));
					
				} else {
					plannerManager.setProgressBarSpan(7, 99);
					trip = plannerManager.findPath(from, to, time, false, mainActivity);
					
					tmpTime = plannerManager.getLatestSearchedTime();
					if (tmpTime != null && (latestSearchedTime == null || tmpTime.after(latestSearchedTime))) {
						latestSearchedTime = tmpTime;
					}
					tmpTime = plannerManager.getEarliestSearchedTime();
					if (tmpTime != null && (earliestSearchedTime == null || tmpTime.before(earliestSearchedTime))) {
						earliestSearchedTime = tmpTime;
					}
				}
				if (isTerminated) {
					isDone = true;
					hasTerminated();
					return;
				}
				if (trip == null) {
					couldNotFindAnyPath();		
					
					isDone = true;
					hasTerminated();
					return;
				}
				
				// A result after stopTime is not wanted in an earlier search. The search rewinds
				// an hour and retries up to 5 times (3 once a trip was found) while trips remain,
				// and otherwise stops.
				if (stopTime != null && trip.getDepartureTime().time.after(stopTime)) {
					if (timesTriedEarlierTime < (foundAnyTrip ? 3 : 5) && numberOfTripsLeft > 0) {	
						timesTriedEarlierTime++;
						time.set(time.toMillis(false) - 60 * 60 * 1000);
						continue;
					}
					break;
				}
				
				foundAnyTrip = true;
				
				boolean alreadyExists = false;
				
				// An earlier search can return a trip already listed; equalSL detects it and the
				// search rewinds an hour, up to 5 times.
				if (useQuery == Trip.PREV_QUERY) {
					for (int addPos = 0; addPos < tripList.size(); addPos++) {
						if (tripList.get(addPos).equalSL(trip)) {
							alreadyExists = true;
							break;
						}
					}
				}
				
				if (alreadyExists) {
					if (timesTriedEarlierTime < 5 && numberOfTripsLeft > 0) {	
						timesTriedEarlierTime++;
						time.set(time.toMillis(false) - 60 * 60 * 1000);
						continue;
					}
					break;
				}
				
				// Scans from the end for the last trip departing before the new one and inserts
				// after it, keeping the list ordered by departure. Example: departures 08:00,
				// 08:30 and 09:00 with a new 08:45 stop at index 1, so the trip goes in at index
				// 2. Entries with missing times are reported and skipped.
				int addPos = tripList.size() - 1;
				while (addPos >= 0) {
					if (tripList.get(addPos) == null) {
						MainActivity.sendAnalyticsException(new NullPointerException("tripList.get(addPos) == null"));
						addPos--;
						continue;
					}
					if (tripList.get(addPos).getDepartureTime() == null) {
						MainActivity.sendAnalyticsException(new NullPointerException("tripList.get(addPos).getDepartureTime() == null"));
						addPos--;
						continue;
					}
					
					Time addPosTime = tripList.get(addPos).getDepartureTime().time;
					if (addPosTime == null) {
						MainActivity.sendAnalyticsException(new NullPointerException("addPosTime == null"));
						addPos--;
						continue;
					}
					Time newTime = trip.getDepartureTime().time;
					if (newTime == null) {
						MainActivity.sendAnalyticsException(new NullPointerException("newTime == null"));
						addPos--;
						continue;
					}
					if (addPosTime.before(newTime)) {
						if (!foundAnyTrip && timesTriedEarlierTime < 3) {	
							timesTriedEarlierTime++;
							time.set(time.toMillis(false) - 60 * 60 * 1000);
							addPos--;
							continue;
						}
						break;
					}
					
					addPos--;
				}
				
				// A walk-only trip is added only if none is in the list yet.
				if (!trip.isOnlyWalk() || !hasAddedOnlyWalk) {
					
					if (trip.isOnlyWalk()) {
						hasAddedOnlyWalk = true;
					}

					if (trip.getDepartureTime() == null) {
						MainActivity.sendAnalyticsException(new NullPointerException("In PlannerThread, adding trip get getDepartureTime() == null. Code 71823"));
					}
					
					tripList.add(addPos+1, trip);
					
				
					if (mainThread.usingPlannerTrip || !mainThread.SLPlannerSucceeded) { // Om den andra tråden är klar och SLPlanner har lyckats, lämna kvar SL:s resultat
						mainThread.plannerResultTripList = tripList;
					}
					// The first trip found becomes the current guided trip when none is set.
					if (mainThread.currentTrip == null) {
						mainThread.currentGuidanceIndex = 0;
						mainThread.currentGuidanceSubIndex = 0;
						mainThread.setCurrentTrip(trip);
						mainThread.setGuidanceIndex(0);
					}
					mainThread.hasCreatedPlannerResultList = false;
					doneFirstTrip = true;
					mainThread.updatePlannerResults(null);
					numberOfTripsLeft--;
				}
				// The next search starts just after this trip. Stepping stops after 30 forward
				// steps, when getNewTime returns -1, or after SLPlannerSucceeded asked to stop
				// after the next trip.
				timesTriedEarlierTime = 0;
				
				timesTriedLaterTime++;
				long newTime = getNewTime(trip);
					if (newTime != -1 && timesTriedLaterTime <= 30 && !terminateAfterNextTrip) {
						time.set(newTime);
					} else {
						break;
					}					
			}
			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			MainActivity.sendAnalyticsException(e);
		}
		
		isDone = true;
		hasTerminated();
	}
	
	
	
	// Returnerar -1 om metoden ska stannas efter trip har lagts till.
	private long getNewTime(Trip trip) {
		// Uses the first vehicle route among the first two routes, minus any leading walk, plus
		// one minute, so the next result departs later. Example: a 5-minute walk and then a bus at
		// 09:10 give 09:05 + 1 min = 09:06. A trip with no such route gives its departure plus 10
		// minutes.
		Route route = null;
		int offset = 0;
		if (trip.routes.size() > 0 && trip.routes.get(0).getVehicleType() != Bus.VehicleType.WALK) route = trip.routes.get(0);
		else if (trip.routes.size() > 1 && trip.routes.get(1).getVehicleType() != Bus.VehicleType.WALK) {
			route = trip.routes.get(1);
			offset += trip.routes.get(0).getDurationMillis();
		}
		if (route == null) {
			return trip.getDepartureTime().time.toMillis(false) + 10 * 60 * 1000;
		} else if (mainThread.usingPlannerTrip || !mainThread.SLPlannerSucceeded) {
			// Om den andra tråden är klar och SLPlanner har lyckats, lämna kvar SL:s resultat
			return route.getStartTime().time.toMillis(false) - offset + 60 * 1000;
		} else {
			// -1 when MainThread is not using planner trips and the other planner succeeded; run
			// then stops searching.
			return -1;
		}
	}
	
	/**
	 * If a trip is already shown the search stops now; otherwise run stops after its next added
	 * trip. The progress bars are then filled and the handler released.
	 */
	public void SLPlannerSucceeded () {
		if (doneFirstTrip) terminate();
		terminateAfterNextTrip = true;
		
		try {
			progressHandler.updateProgressBar(100);
			progressHandler.freeMemory();
		} catch (Exception e) {			
		}
	}
	
	
	/**
	 * While run is still active, marks MainThread's old-thread flag false; hasTerminated sets it
	 * back to true when run exits. The planner is asked to abort its running search.
	 */
	public void terminate() {
		isTerminated = true;
		if (mainThread != null && !isDone) {
			mainThread.oldPlannerThreadHasTerminated = false;
		}
		if (plannerManager != null ) {
			plannerManager.abort();
		}
	}
	
	public boolean isTerminated() {
		return isTerminated;
	}
	
	private void freeMemory() {
		isTerminated = true;
		if (plannerManager != null ) {
			plannerManager.abort();
		}
		from = null;
		to = null;
		time = null;
		plannerManager = null;
		mainThread = null;
	}
	
	/**
	 * Final step of every exit from run: tells MainThread this thread has ended and drops the
	 * thread and activity references.
	 */
	private void hasTerminated() {
		if (mainThread != null) {
			mainThread.oldPlannerThreadHasTerminated = true;
			mainThread = null;
		}
		mainActivity = null;
		progressHandler.freeMemory();
	}
	
	/**
	 * Strict bounds, so a time equal to either end counts as outside the timetable.
	 */
	private boolean checkHasTimetable () {
		return time.before(mainThread.timetableEndTime) && time.after(mainThread.timetableStartTime);
	}
	
	/**
	 * Reports failure together with whether the current time lay inside the timetable.
	 */
	private void couldNotFindAnyPath() {
		boolean hasTimetable = checkHasTimetable();		
		mainActivity.couldNotFindAnyPath(hasTimetable, time);
	}

}
