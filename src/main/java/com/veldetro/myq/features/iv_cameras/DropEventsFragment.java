/*
 * Lists camera events for CameraMainFragment, which acts as controller. loadEvents asks the
 * session manager for a page, and handleEventsResult either shows it or reports that there are no
 * more events. The first page creates the adapter, installs the click, long-click and scroll
 * listeners after the first layout, and schedules a delayed refresh while an early event lacks
 * ready video; later pages are merged into the same list. REFRESH_TIME messages reach onMessage
 * through the WeakHandler, and selection moves through selectEvent, which also tells the
 * controller which event to play. setController must be called before any result arrives, since
 * every path uses controller.
 */
package com.veldetro.myq.features.iv_cameras;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.HttpRequest;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.features.iv_cameras.model.CameraEvent;
import com.veldetro.myq.network.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class DropEventsFragment extends Fragment implements WeakHandler.MessageListener {

	private List<CameraEvent> events;
	/**
	 * Index last passed to selectEvent; it starts at 0.
	 */
	private int selectedIndex;
	private WeakHandler<DropEventsFragment> handler;
	private CameraMainFragment controller;
	/**
	 * Row count at the last load-more request, so each list end triggers loadNextPage only once
	 * until more rows arrive.
	 */
	private int lastScrollEnd;
	private int pullAttempts;
	private CameraEventAdapter adapter;

	private ListView listView = null;

	private static final int REFRESH_TIME = 1;
	/**
	 * 20 seconds, in milliseconds.
	 */
	private static final int REFRESH_DELAY = 20000;
	private static final int PULL_ATTEMPTS = 4;

	private void handleEventsResult(HttpRequest.ApiResponse response, List<CameraEvent> result) {
		// A failed call and an empty page are handled alike: loading ends and the no-more-events
		// toast is shown.
		if(response.isSuccess() && !result.isEmpty()) {
			showEvents(result);
		}else {
			controller.hideLoading();
			Toast.makeText(getActivity(), R.string.NoMoreEvents, Toast.LENGTH_LONG).show();
		}
	}

    private void showEvents(List<CameraEvent> result){
        if(adapter == null) {
            events = result;
            // The cast requires the session manager to return an ArrayList; the adapter then
            // shares this list, so edits made in mergeEvents show after notifyDataSetChanged.
            adapter = new CameraEventAdapter(getActivity(), (ArrayList<CameraEvent>) events);
            listView.setAdapter(adapter);
            scheduleRefresh();

            // Bottom padding is 30% of the parent height, so the last rows can scroll up; for
            // example, a 1000-pixel parent gives 300 pixels.
            int padding = (int) (((RelativeLayout)listView.getParent()).getHeight() * .3);
            listView.setPadding(listView.getListPaddingLeft(), listView.getListPaddingTop(), listView.getListPaddingRight(), padding);
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself, so the listeners are installed and
                    // showEventDetails is called only once, after the list has laid out with its
                    // adapter.
                    listView.removeOnLayoutChangeListener(this);
					setupListeners();
					controller.showEventDetails(events.isEmpty());

                }
            });
        } else {
            mergeEvents(result);
            controller.hideLoading();
        }
    }

	private boolean onEventLongClick(AdapterView<?> parent, View view, int position, long id){
		selectEvent(position);
		return true;
	}

	private void setupListeners() {
		listView.setOnItemClickListener(this::onEventClick);
		listView.setOnItemLongClickListener(this::onEventLongClick);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with first visible row 40, 10 visible rows and 50 in total, the end is
				// reached and lastScrollEnd becomes 50, so later callbacks at that same end skip
				// the request until the total grows.
				if(firstVisibleItem+visibleItemCount == totalItemCount && lastScrollEnd!=firstVisibleItem+visibleItemCount) {
					controller.loadNextPage();
					lastScrollEnd = firstVisibleItem+visibleItemCount;
				}
				// The day label follows the top visible row.
				CameraEvent event = adapter.getItem(firstVisibleItem);
				controller.setDayLabel(event);


			}
		});
	}

	private void onEventClick(AdapterView<?> parent, View view, int position, long id) {
        selectEvent(position);
    }

    private void mergeEvents(List<CameraEvent> dataEvents) {
        // Same first event: a reloaded page, so only the first entry whose video state changed is replaced
        if(events.get(0).getEventId().equals(dataEvents.get(0).getEventId()))
            for (int i = 0; ; i++) {
                if (i >= dataEvents.size())
                    return;
                // Each unchanged or null entry requeues the one refresh message, so a single pull
                // is pending. onMessage caps the pulls at PULL_ATTEMPTS.
                if(events.get(i) == null || events.get(i).isVideoReady() == dataEvents.get(i).isVideoReady()){
                    handler.removeMessages(REFRESH_TIME);
                    handler.sendEmptyMessageDelayed(REFRESH_TIME, REFRESH_DELAY);
                    continue;
                }
                // Only the first entry whose video readiness differs is replaced; any later change
                // waits for the next refresh.
                events.set(i, dataEvents.get(i));
                break;
            }
        else {
            // A different first event means a further page, which is appended after the current
            // rows.
            events.addAll(dataEvents);
        }
        adapter.notifyDataSetChanged();
    }

	private void selectEvent(int position) {
		selectedIndex = position;
		listView.setSelection(position);
		CameraEvent selectedEvent = adapter.getItem(position);
		controller.onVideoLoaded(selectedEvent);
	}

	public static DropEventsFragment newInstance(){
		return new DropEventsFragment();
	}

	/**
	 * Scans from the top; for example, a not-ready event at index 3 queues one refresh in 20
	 * seconds. If indices 0 to 10 are all ready or null, the scan stops at index 10 without
	 * scheduling anything.
	 */
	private void scheduleRefresh(){
		for (int i = 0; i < events.size(); i++) {
			if(events.get(i) == null || events.get(i).isVideoReady()){
				if(i >= 10)
					break;
				continue;
			}
			handler.sendEmptyMessageDelayed(REFRESH_TIME, REFRESH_DELAY);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.drop_events_list, container, false);
		listView = (ListView) view.findViewById(R.id.drops_view);
		handler = new WeakHandler<>(this);
		return view;
	}

	@Override
	public void onMessage(Message msg) {
		// pullAttempts only ever grows, so once PULL_ATTEMPTS pulls have run, later refresh
		// messages are ignored for the rest of this fragment's life.
		if(msg.what == REFRESH_TIME && pullAttempts < PULL_ATTEMPTS) {
			AppLogger.debug(this, "pulling events... "+pullAttempts+" attempt");
			controller.refreshEvents();
			pullAttempts++;
		}
	}

	public void setController(CameraMainFragment controller) {
		this.controller = controller;
	}

	/**
	 * startEvent and numEvents select the page; the result is delivered to handleEventsResult.
	 */
	public void loadEvents(final String deviceId, final String dates, final int startEvent, final int numEvents) {
		AppServices
				.getSessionManager()
				.loadMivEvents(deviceId, dates, startEvent, numEvents, this::handleEventsResult);
	}

	/**
	 * Moving up from the first row switches to the live view, and moving down from the last row
	 * shows a toast instead; focus is requested only after an actual move.
	 */
	public void moveSelection(boolean up) {
        if(up) {
            if(selectedIndex == 0){
                controller.showLive();
                return;
            }
            selectEvent(selectedIndex - 1);
        } else {
            if (selectedIndex == events.size()-1) {
                Toast.makeText(getActivity(),com.veldetro.myq.veldetro.R.string.no_video_available,Toast.LENGTH_SHORT).show();
                return;
            }
            selectEvent(selectedIndex + 1);
        }

		listView.requestFocusFromTouch();
	}

	/**
	 * A matching event without ready video leaves the selection unchanged; an id not in the list
	 * shows the expired message.
	 */
	public void selectEventById(String eventId) {
		for(int i = 0; i<events.size(); i++){
			CameraEvent event = events.get(i);
			if(event.getEventId().equals(eventId)){
				if(!event.isVideoReady()){
					return;
				}
				listView.requestFocusFromTouch();
				selectEvent(i);
				return;
			}
		}

		Toast.makeText(controller.getActivity(),com.veldetro.myq.veldetro.R.string.video_expired_message,Toast.LENGTH_SHORT).show();
	}
}
