/*
 * Shows the current panel's event list in a pull-to-refresh ListView and opens a picture viewer
 * over it for alarm events that carry pictures. Loading runs through LoadEventsThread, which calls
 * back into onLoadEventsComplete or onLoadEventsFailed; the fragment then reads the events from
 * UserSession's current panel and hands them to LoadEventsToUI, which orders picture lists off the
 * UI thread and fills or updates the EventsAdapter. Paging state lives in the static Event.myPage
 * and Event.isNext, shared with the loader thread. The viewer shares urlArr, currentIdxPicture and
 * moveState between the navigation buttons, the slideshow runnable and the image loaders, and each
 * displayed picture can be shared through a send chooser.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.LoadEventsThread;
import com.galvinix.gatewaymobile.adapters.EventsAdapter;
import com.galvinix.gatewaymobile.classes.Event;
import com.galvinix.gatewaymobile.classes.EventAlarmPicture;
import com.galvinix.gatewaymobile.classes.FilesManage;
import com.galvinix.gatewaymobile.classes.Picture;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToEventsInterface;
import com.galvinix.gatewaymobile.touchImage.TouchImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.ListIterator;

public class FragmentEvents extends FragmentParent implements CallToEventsInterface {
    public static final String TAG = "FragmentEvents";
    private EventsAdapter adapter;
    private ListView lvEvent;
    private ProgressBar pbEvents;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set to true before each load request and to false in LoadEventsToUI when a batch has fewer
     * than 200 events.
     */
    private boolean canLoaded = true;
    private TextView tvShowCounter;
    private TouchImageView ivShowEventPicture;
    private FrameLayout flMainImage;
    /**
     * Zero-based position in urlArr of the picture the viewer is on; the buttons and the slideshow
     * wrap it around both ends.
     */
    private int currentIdxPicture;
    private Handler swipePhotoEventHandler;
    private SwipePhotoEventRun swipePictureEventRun;
    private AVLoadingIndicatorView aviPbLoadImg;
    /**
     * Viewer mode: 1 is manual stepping, where the loading spinner is shown; 2 is slideshow, where
     * each loaded picture schedules the next tick. SwipePhotoEventRun does nothing unless the
     * value is 2.
     */
    private int moveState = 1;
    private LinearLayout llNavPic;
    private boolean isEventsAdded;
    private ArrayList<Event> events;
    /**
     * Pictures of the event currently open in the viewer; replaced each time showPictures opens an
     * EventAlarmPicture.
     */
    private ArrayList<Picture> urlArr;
    private static int skipItemEvents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshCurrentScreen() {
        // A screen refresh reloads the page already held in Event.myPage and replaces the list
        // rather than appending to it.
        loadEvents(false);
    }

    @Override
    protected void getActionError() {
        // Callbacks can arrive after the fragment is detached, so the toast is skipped when there
        // is no activity to show it on.
        if (getMyActivity() == null) {
            return;
        }
        GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getResources().getString(R.string.action_error));
    }

    @Override
    protected void refreshSession() {
        if (mListener != null) {
            mListener.refreshSession();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * addEvents tells LoadEventsThread whether this page extends the list (true) or replaces it
     * (false). Nothing is started while the fragment has no listener, so no completion callback
     * arrives in that case.
     */
    public void loadEvents(boolean addEvents) {
        if (getMyActivity() == null) {
            return;
        }
        if (mListener != null) {
            new LoadEventsThread(getMyActivity(), this, Event.myPage, addEvents).executeOnThreadPool();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.redState, R.color.my_app_color, R.color.greenState);
        // Pull-to-refresh goes through refreshEvents, which resets paging to page 1 before
        // loading.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshEvents);

        lvEvent = view.findViewById(R.id.listview_event);
        pbEvents = view.findViewById(R.id.pbEvents);
        aviPbLoadImg = view.findViewById(R.id.aviPbLoadImg);
        // The picture spinner stays hidden until a remote load in manual mode starts it.
        stopAnim(aviPbLoadImg);
        tvShowCounter = view.findViewById(R.id.tvShowCounter);
        ivShowEventPicture = view.findViewById(R.id.ivShowEventPicture);
        flMainImage = view.findViewById(R.id.flMainImage);
        llNavPic = view.findViewById(R.id.llNavPic);
        ImageButton ibSkipLeft = view.findViewById(R.id.ibSkipLeft);
        ibSkipLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping by hand ends any slideshow, and a pending tick does nothing once
                // moveState is 1. The index wraps: with 3 pictures, going left from 0 lands on 2.
                moveState = 1;
                if (currentIdxPicture > 0) {
                    currentIdxPicture--;
                } else {
                    currentIdxPicture = urlArr.size() - 1;
                }

                showImage(urlArr.get(currentIdxPicture).getPath(),
                        "" + urlArr.get(currentIdxPicture).getId(), ivShowEventPicture);
            }
        });

        ImageButton ibPause = view.findViewById(R.id.ibPause);
        ibPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only leaves slideshow mode and shows the current picture again.
                // currentIdxPicture is not changed here, so the picture redrawn is the one the
                // runnable has already advanced to.
                moveState = 1;
                showImage(urlArr.get(currentIdxPicture).getPath(),
                        "" + urlArr.get(currentIdxPicture).getId(), ivShowEventPicture);
            }
        });

        ImageButton ibPlay = view.findViewById(R.id.ibPlay);
        ibPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 must be set before the tick runs, because SwipePhotoEventRun returns
                // early in any other mode. Clearing pending callbacks first keeps repeated taps
                // from stacking up parallel slideshow chains.
                moveState = 2;
                stopSwipePhoto();
                swipePhotoEventHandler.postDelayed(swipePictureEventRun, 500);
            }
        });

        ImageButton ibSkipRight = view.findViewById(R.id.ibSkipRight);
        ibSkipRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveState = 1;
                // Wraps forward: with 3 pictures, going right from index 2 lands on 0.
                if (currentIdxPicture + 1 < urlArr.size()) {
                    currentIdxPicture++;
                } else {
                    currentIdxPicture = 0;
                }
                showImage(urlArr.get(currentIdxPicture).getPath(),
                        "" + urlArr.get(currentIdxPicture).getId(), ivShowEventPicture);
            }
        });

        ImageButton ibImageShare = view.findViewById(R.id.ibImageShare);
        ibImageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMyActivity() == null) {
                    return;
                }

                if (urlArr != null) {
                    if (currentIdxPicture < urlArr.size()) {
                        // A cached copy is named after the picture id. It is reused unless the
                        // downloadPicProcKey preference is true, which this code takes to mean a
                        // download is still in progress, so the file may be incomplete.
                        File picFile = new File(getMyActivity().getExternalCacheDir(), urlArr.get(currentIdxPicture).getId() + ".jpg");
                        boolean downloadPicProcKey = GlobalMethods.getBooleanInPreference(getMyActivity(), "downloadPicProcKey", false);
                        if (picFile.exists() && !downloadPicProcKey) {
                            sendViaEmail(picFile);
                        } else {
                            // Fresh downloads are written to a single fixed cache file, which
                            // SendImgViaEmail deletes and rewrites before sharing.
                            File file = new File(getMyActivity().getExternalCacheDir(), "alarm_picture.jpg");
                            new SendImgViaEmail(urlArr.get(currentIdxPicture).getPath(), file).executeOnThreadPool();
                        }
                    }
                }
            }
        });

        ImageButton ibImageClose = view.findViewById(R.id.ibImageClose);
        ibImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the image and removing the pending tick stops the slideshow from
                // showing pictures in a hidden viewer. moveState is left as it was.
                ivShowEventPicture.setImageResource(0);
                Log.d(TAG, "close pic");
                stopSwipePhoto();
                flMainImage.setVisibility(View.GONE);
                llNavPic.setVisibility(View.GONE);
            }
        });

        // Events already held by the session are shown right away in onActivityCreated, before the
        // network load started in onStart finishes.
        if (UserSession.getInstance().getCurrentPanel() != null) {
            if (UserSession.getInstance().getCurrentPanel().getEvents() != null &&
                    UserSession.getInstance().getCurrentPanel().getEvents().size() > 0) {
                events = UserSession.getInstance().getCurrentPanel().getEvents();
            }
        }

        // get bundle stuff
        Bundle bundle = this.getArguments();
        // Without arguments the list has nothing to show yet, so the progress bar stays up until
        // LoadEventsToUI hides it.
        if (bundle != null) {
            isEventsAdded = bundle.getBoolean("isEventsAdded", false);
        } else {
            pbEvents.setVisibility(View.VISIBLE);
        }
        // The Handler is created here, on the UI thread, so slideshow ticks run on the UI thread
        // and can touch views.
        initSwipePhoto();
        // Every new view starts paging from the first page.
        Event.myPage = 1;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getMyActivity() == null) {
            return;
        }
        if (mListener != null) {
            mListener.setEventsMode();
        }
        // Set width and height
        float widthOffset = GlobalMethods.getScreenWidth(getMyActivity()) - (2 * 32);
        float heightOffset = (4 * widthOffset) / 5;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) widthOffset, (int) heightOffset);
        ivShowEventPicture.setLayoutParams(layoutParams);
        if (events != null && events.size() > 0) {
            new LoadEventsToUI(events).executeOnThreadPool();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start requests fresh data, which replaces the list.
        loadEvents(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the adapter makes the next LoadEventsToUI build a new one and attach it to the
        // list view. Without this, it would only update an adapter the list may no longer be
        // using.
        adapter = null;
    }

    private void addEvents() {
        // Event.isNext is set by the loader after a page arrives. The page number advances only
        // while more pages exist, so reaching the end shows a toast and leaves myPage unchanged.
        if (Event.isNext) {
            Event.myPage++;
            canLoaded = true;
            loadEvents(true);
        } else {
            GlobalMethods.showShortTost(getMyActivity(), R.string.reach_end_list);
        }
    }

    private void refreshEvents() {
        Event.myPage = 1;
        canLoaded = true;
        loadEvents(false);
    }

    @Override
    public void showPictures(int position, Event event) {
        // Any running slideshow is cancelled and the viewer restarts in manual mode at the first
        // picture of the newly chosen event.
        stopSwipePhoto();
        moveState = 1;
        if (event instanceof EventAlarmPicture) {
            EventAlarmPicture eventAlarmPicture = (EventAlarmPicture) event;
            urlArr = eventAlarmPicture.getArrPic(); // for show next one
            currentIdxPicture = 0;

            int cid = event.getCid();
            // Only events with these cid values open the viewer. Other picture events still
            // replace urlArr and reset the index, but nothing is displayed.
            if (cid == 5200 || cid == 1133 || cid == 1131 || cid == 1130) {
                if (eventAlarmPicture.getArrPic().size() > 0) {
                    // View the image and close and stop
                    flMainImage.setVisibility(View.VISIBLE);
                    llNavPic.setVisibility(View.VISIBLE);
                    // The first picture is taken from the fragment's own events list at the tapped
                    // position, not from the event argument. The cache file name comes from that
                    // event's picture id.
                    showImage(((EventAlarmPicture) events.get(position)).getPathById(0),
                            "" + events.get(position).getPictureId(), ivShowEventPicture);
                } else {
                    flMainImage.setVisibility(View.GONE);
                    llNavPic.setVisibility(View.GONE);
                }
            }
        }
    }

    public void refreshEvents(ArrayList<Event> events, boolean isEventsAdded) {
        this.events = events;
        this.isEventsAdded = isEventsAdded;
        // The list handed to LoadEventsToUI is re-read from the session's current panel rather
        // than taken from the events parameter.
        if (UserSession.getInstance().getCurrentPanel().getEvents().size() > 0) {
            new LoadEventsToUI(UserSession.getInstance().getCurrentPanel().getEvents()).executeOnThreadPool();
        }
    }

    @Override
    public void onReconnectedComplete() {
        // A reconnect only triggers a reload while the fragment is on screen.
        if (isFragmentVisible) {
            if (mListener != null) {
                mListener.hideReconnectProgress();
                loadEvents(false);
            }
        }
    }

    @Override
    public void onLoadEventsComplete(boolean isEventsAdded) {
        if (isFragmentVisible) {
            if (mListener != null) {
                // The refresh spinner is stopped whether or not the session has events. An empty
                // result leaves the current list and progress bar as they are.
                mSwipeRefreshLayout.setRefreshing(false);
                if (UserSession.getInstance().getCurrentPanel() != null) {
                    if (UserSession.getInstance().getCurrentPanel().getEvents() != null &&
                            UserSession.getInstance().getCurrentPanel().getEvents().size() > 0) {
                        refreshEvents(UserSession.getInstance().getCurrentPanel().getEvents(), isEventsAdded);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadEventsFailed() {

        if (getMyActivity() == null) {
            return;
        }
        if (isFragmentVisible) {
            mSwipeRefreshLayout.setRefreshing(false);
            GlobalMethods.showShortTost(getMyActivity(), getResources().getString(R.string.get_events_failed));
        }
    }

    @Override
    public void addNextEvents() {
        // The pull-to-refresh spinner is shown only when another page exists; otherwise addEvents
        // just shows the end-of-list toast.
        mSwipeRefreshLayout.setRefreshing(Event.isNext);
        addEvents();
    }

    /**
     * Turns a touch release into paging: at the very top of the list it reloads page 1, and near
     * the bottom it fetches the next page.
     */
    public class ListViewScroll implements AbsListView.OnScrollListener {
        private static final String TAG = "ListViewScroll";

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A new touch listener is installed on every scroll-state change and replaces the
            // previous one. Returning false leaves the touch for the list to handle as usual.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            // The top counts only when the first row is position 0 and its top
                            // edge is exactly at the list's top.
                            if (lvEvent != null && lvEvent.getChildAt(0) != null
                                    && lvEvent.getChildAt(0).getTop() == 0 && lvEvent.getFirstVisiblePosition() == 0) {
                                Log.d("refreshUpProcess", "up");
                                Event.myPage = 1;
                                canLoaded = true;
                                pbEvents.setVisibility(View.VISIBLE);
                                loadEvents(false);
                            }
                            if (adapter != null) {
                                if (lvEvent != null) {
                                    // Triggers when the last visible row is one of the last two.
                                    // For example, with 20 rows, a last visible position of 19
                                    // passes the check (19 > 18), but 18 does not.
                                    if (lvEvent.getLastVisiblePosition() > (adapter.getCount() - 2)) {
                                        Log.d("refreshUpProcess", "down");
                                        if (Event.isNext) {
                                            Event.myPage++;
                                            canLoaded = true;
                                            pbEvents.setVisibility(View.VISIBLE);
                                            loadEvents(true);
                                        } else {
                                            GlobalMethods.showShortTost(getMyActivity(), R.string.reach_end_list);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    //************************************ Load Events To the UI ******************************************
    class LoadEventsToUI extends AsyncTask<String, Integer, String> {
        private ArrayList<Event> events;

        LoadEventsToUI(ArrayList<Event> events) {
            this.events = events;
        }

        /**
         * Failures to start the task are only printed, so no events are shown and the progress bar
         * stays as it was.
         */
        public void executeOnThreadPool() {
            try {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty or null batch changes nothing on screen, including the progress bar.
            if (events != null && events.size() >= 1) {
                if (getMyActivity() == null) {
                    return;
                }
                if (adapter == null) {
                    Log.d("refreshUpProcess", "new");
                    if (getMyActivity() != null) {
                        adapter = new EventsAdapter(getMyActivity(), R.layout.row_event,
                                createEventsToDeliver(events), FragmentEvents.this);
                        lvEvent.setAdapter(adapter);
                    }
                } else {
                    Log.d("refreshUpProcess", "change selection:" + lvEvent.getLastVisiblePosition());
                    // The first visible row is read before the data changes, so an appended page
                    // can put the user back where they were.
                    int currentIndex = lvEvent.getFirstVisiblePosition();
                    adapter.setEvents(createEventsToDeliver(events));
                    adapter.notifyDataSetChanged();

                    if (isEventsAdded) {
                        lvEvent.setSelection(currentIndex);
                        int itemH = GlobalMethods.calculateHeightItem(lvEvent) / 2;
                        // After an append, the list returns to the saved row and then scrolls on
                        // by 80 pixels, using half the item height from GlobalMethods as the
                        // scroll duration in milliseconds.
                        lvEvent.smoothScrollBy(80, itemH);
                    }
                }
                pbEvents.setVisibility(View.INVISIBLE);
            }
        }

        private ArrayList<Event> createEventsToDeliver(ArrayList<Event> arr) {
            // The adapter gets its own copy of the list, so later changes to the session's list do
            // not change what the adapter holds until the next update.
            return new ArrayList<>(arr);
        }

        @Override
        protected String doInBackground(String... strings) {
            // A batch of 200 or more events leaves canLoaded unchanged.
            if (events.size() < 200) {
                canLoaded = false;
            }
            // Sort picture events
            sortPicturesEvents(events);
            return null;
        }

        private void sortPicturesEvents(ArrayList<Event> eventArrayList) {
            // Only cid 1130 picture events are sorted, each one once. The isSorted flag on the
            // event keeps later loads of the same object from sorting it again.
            for (int i = 0; i < eventArrayList.size(); i++) {
                if (eventArrayList.get(i).getCid() == 1130 && eventArrayList.get(i) instanceof EventAlarmPicture) {
                    if (!((EventAlarmPicture) eventArrayList.get(i)).isSorted()) {
                        sortTheArray(((EventAlarmPicture) eventArrayList.get(i)).getArrPic());
                        ((EventAlarmPicture) eventArrayList.get(i)).setIsSorted(true);
                    }
                }
            }
        }

        // Crush the similar objects event with picture, in 5 capacity stage
        private void crushingArray(ArrayList<Event> eventArrayList) {
            // Helps me to crush all the same picture events
            ArrayList<Event> arrayListToRemove = new ArrayList<>();

            for (int i = 0; i < eventArrayList.size(); i++) {
                int j = i + 1;
                // Run first jumps in array
                if (j < eventArrayList.size()) {
                    Event tempEvent = (eventArrayList.get(i));
                    int limitJump = j + 4;
                    // Check that the array capacity
                    while (limitJump >= j && (limitJump >= eventArrayList.size())) {
                        limitJump--;
                    }

                    if (limitJump != j) {
                        // Run a scan jumps, to check if objects identical
                        for (int k = j; k < limitJump; k++) {
                            if (tempEvent != null && tempEvent.getCid() == 1130 &&
                                    tempEvent.getDateEpoch() == eventArrayList.get(k).getDateEpoch()) {
                                // Check CID, if both identical - then proceed
                                if (eventArrayList.get(k).getCid() == 1130) {
                                    try {
                                        Picture picture = (((EventAlarmPicture) eventArrayList.get(k)).getArrPic().get(0));
                                        // Add picture to the main event, don't delete
                                        if (tempEvent instanceof EventAlarmPicture) {
                                            ((EventAlarmPicture) tempEvent).addPicture(picture);
                                        }
                                    } catch (NumberFormatException e) {
                                        Log.d(TAG, e.getMessage());
                                    }

                                    arrayListToRemove.add(eventArrayList.get(k));
                                }
                            }
                        }
                        eventArrayList.removeAll(arrayListToRemove);
                    }
                }
            }
        }

        // Sort the array with bubble sort
        private void sortTheArray(ArrayList<Picture> pictureArrayList) {
            // Each pass moves the picture with the largest index up to position j, so after the
            // pass for j, the entries from j to the end are in order. Equal indexes are never
            // swapped, so they keep their order.
            for (int j = pictureArrayList.size() - 1; j >= 0; j--)
                for (int k = 0; k < j; k++)
                    if (getIndex(pictureArrayList.get(k).getPath()) > getIndex(pictureArrayList.get(k + 1).getPath())) {
                        // change the between url's
                        Picture temp = pictureArrayList.get(k);
                        pictureArrayList.set(k, pictureArrayList.get(k + 1));
                        pictureArrayList.set(k + 1, temp);                    }
        }

        // Get the real index of picture name
        private int getIndex(String pictureUrl) {
            // Only the single character just before the last dot is read. For "p_3.jpg" that is
            // "3", giving 3; for "p12.jpg" it is "2", giving 2.
            int lastIndex = pictureUrl.lastIndexOf(".");
            int secondToLast = lastIndex - 1;
            String lastNumber = pictureUrl.substring(secondToLast, lastIndex);
            // A non-digit there leaves -1, so such pictures sort ahead of the numbered ones.
            int convert = -1;
            try {
                convert = Integer.parseInt(lastNumber);
            } catch (NumberFormatException e) {
                Log.d(TAG, e.getMessage());
            }
            return convert;
        }
    }

    private void stopSwipePhoto() {
        if (swipePhotoEventHandler != null) {
            // Removes only ticks still waiting in the queue; a tick that is already running
            // finishes.
            swipePhotoEventHandler.removeCallbacks(swipePictureEventRun);
        }
    }

    private class SwipePhotoEventRun implements Runnable {
        @Override
        public void run() {
            if (moveState != 2) {
                return;
            }
            // Walks the whole list to pick the element at currentIdxPicture. If the index is
            // outside the list, temp stays null and nothing is shown, but the index still
            // advances.
            ListIterator<Picture> picIterator = urlArr.listIterator();
            Picture temp = null;
            while (picIterator.hasNext()) {
                if (currentIdxPicture == picIterator.nextIndex()) {
                    temp = picIterator.next();
                } else {
                    picIterator.next();
                }
            }

            // Shows the picture at the current index, then moves the index on with wraparound. The
            // next tick is posted once this picture is ready (by the Glide listener for remote
            // loads), so each picture stays at least 500 ms after it loads.
            if (temp != null) {
                showImage(temp.getPath(), "" + temp.getId(), ivShowEventPicture);
            }
            // Boost to next picture
            if (currentIdxPicture + 1 < urlArr.size()) {
                currentIdxPicture++;
            } else {
                currentIdxPicture = 0;
            }
        }
    }

    private void initSwipePhoto() {
        // Must run before any button or loader posts to the handler; onCreateView calls it before
        // the view is returned.
        swipePhotoEventHandler = new Handler();
        swipePictureEventRun = new SwipePhotoEventRun();
    }


    private void LoadImgByGlideWithSize(final String path, ImageView imgview) {
        try {
            if (getMyActivity() == null) {
                return;
            }
            // The spinner is shown only in manual mode, so the slideshow does not flash it on
            // every picture.
            if (moveState == 1) {
                startAnim(aviPbLoadImg);
            }
            // The current picture is used as the placeholder, so the old image stays visible until
            // the new one is ready.
            final Drawable drawable = imgview.getDrawable();
            // The index is captured now because the slideshow runnable advances currentIdxPicture
            // right after calling showImage, before Glide finishes. For example, showing index 1
            // of 4 writes "2/4" even though the field already holds 2.
            final int shownIdx = currentIdxPicture;
            Glide.with(getMyActivity()).load(path)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load posts no next tick, so a running slideshow stops at a
                            // picture that fails to load.
                            stopAnim(aviPbLoadImg);
                            Log.d(TAG, "exception:" + path);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            int realIdx = shownIdx + 1;
                            tvShowCounter.setText(realIdx + "/" + urlArr.size());
                            if (moveState == 2) {
                                // In slideshow mode the next tick is posted only once this picture
                                // has loaded, which spaces pictures by load time plus 500 ms.
                                swipePhotoEventHandler.postDelayed(swipePictureEventRun, 500);
                            } else {
                                stopAnim(aviPbLoadImg);
                            }
                            // Returning false lets Glide put the drawable into the view itself.
                            return false;
                        }
                    })
                    .apply(new RequestOptions().dontAnimate().dontTransform()
                            .placeholder(drawable)
                            .centerCrop()).into(imgview);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showImage(String url, String picid, ImageView imgview) {
        if (getMyActivity() == null) {
            return;
        }
        File file = new File(getMyActivity().getExternalCacheDir(), picid + ".jpg");
        boolean downloadPicProcKey = GlobalMethods.getBooleanInPreference(getMyActivity(), "downloadPicProcKey", false);
        // The cached file is used when it exists and no download is flagged in progress. Otherwise
        // Glide loads the picture from the URL.
        if (file.exists() && !downloadPicProcKey) {      //if file exist and not downloading
            Log.d(TAG, "loadFromLocal");
            imgview.setImageBitmap(FilesManage.getInstance(getMyActivity()).getImgLocally(file, imgview));
            // Here the counter is written before the runnable advances the index, so
            // currentIdxPicture still points at the picture just shown.
            tvShowCounter.setText((currentIdxPicture + 1) + "/" + urlArr.size());
            if (moveState == 2) {
                // Local pictures show at once, so the next slideshow tick is posted here rather
                // than from a Glide callback.
                swipePhotoEventHandler.postDelayed(swipePictureEventRun, 500);
            }
        } else {
            Log.d(TAG, "loadFromRemote");
            LoadImgByGlideWithSize(url, imgview);
        }

    }

    private void sendViaEmail(File picFile) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Picture from alarm");
            // The file is exposed through a FileProvider content URI under this authority. The
            // authority must match a provider declared for the app, and the file must be in a
            // directory that provider covers.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.galvinix.gatewaymobile.provider", picFile));
            startActivity(Intent.createChooser(sendIntent, "Share image using"));
        } catch (Throwable t) {
            Log.e(TAG, "failed to send event via Email", t);
            Toast.makeText(getContext(), "Failed to send via mail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the picture at requestUrl into a Bitmap off the UI thread, then saves it to the
     * given file and opens the share chooser.
     */
    private class SendImgViaEmail extends AsyncTask<String, Integer, Bitmap> {
        private String requestUrl;
        private Bitmap bitmap;
        private File file;

        private SendImgViaEmail(String requestUrl, File file) {
            this.requestUrl = requestUrl;
            this.file = file;
        }

        public void executeOnThreadPool() {
            try {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // The stream is closed by try-with-resources even if decoding throws. A decode
                // that fails quietly leaves bitmap null.
                try (InputStream in = new URL(requestUrl).openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                return bitmap;
            } catch (Exception e) {
                Log.d(TAG, "Download bitmap exception " + e.getMessage());
            }
            // A null result, or a null field left by a failed download, makes onPostExecute skip
            // saving and sharing.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (getMyActivity() == null) {
                return;
            }
            // The old file is deleted before the new bitmap is saved, so the shared file only ever
            // holds the picture just downloaded.
            if (file != null && this.bitmap != null) {
                FilesManage.getInstance(getMyActivity()).deletePic(file);
                FilesManage.getInstance(getMyActivity()).saveNormalPic(file, bitmap);
                sendViaEmail(file);
            }
        }
    }
}
