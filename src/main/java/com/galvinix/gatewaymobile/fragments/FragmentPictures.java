/*
 * Shows the current panel's camera pictures in a grid and opens a chosen one in a large view,
 * where the user can step through pictures by hand or run a timed slideshow. Background thread
 * classes load, take, delete and send pictures, then call back into the CallToPicturesInterface
 * methods here. Those callbacks rebuild or refill the PicturesAdapter from UserSession's current
 * panel, using either every picture or one camera zone's list. Static state on Picture (listMode,
 * selectedPage, selectedItemAdapter) and CameraZoneModel.currentCamera picks which loader runs and
 * where the grid lands. The large view allows rotation while it is open and forces portrait again
 * when it is closed or the fragment stops.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.DeletePictureThread;
import com.galvinix.gatewaymobile.Thread.LoadPicturesByZoneThread;
import com.galvinix.gatewaymobile.Thread.LoadPicturesThread;
import com.galvinix.gatewaymobile.Thread.SendImageViaEmail;
import com.galvinix.gatewaymobile.Thread.TakePicByZoneThread;
import com.galvinix.gatewaymobile.adapters.PicturesAdapter;
import com.galvinix.gatewaymobile.classes.Picture;
import com.galvinix.gatewaymobile.classes.PictureAlarm;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToPicturesInterface;
import com.galvinix.gatewaymobile.models.CameraZoneModel;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.galvinix.gatewaymobile.touchImage.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

public class FragmentPictures extends FragmentParent implements CallToPicturesInterface {

    private TextView tvNoPicture;
    private PicturesAdapter picturesAdapter = null;
    private ImageButton ibTakePic, ibImageDelete;
    private ProgressBar pbLoadPic, pbTakePic;
    private TouchImageView ivShowLargePicture;
    private FrameLayout flMainImage;
    private LinearLayout llHeaderNav, llNavPic;
    private SwipeRefreshLayout mPicSwipeRefreshLayout;
    private GridView gvPicturesList;
    /**
     * List that the large-view buttons and the slideshow walk through. setCamera(boolean) sets it
     * from the panel's pictures, and onLoadPicturesComplete(int, boolean) sets it from the
     * matching camera zone's pictures.
     */
    private ArrayList<Picture> myPictures;
    /**
     * Every navigation step recomputes this from myPictures.indexOf(currentPic), so currentPic is
     * the real position and this only holds a scratch value.
     */
    private int currentIdxPicture;
    /**
     * Picture shown in the large view. It is set before each image load, and delete, share and the
     * slideshow all read it.
     */
    private Picture currentPic;
    private ImageButton ibSkipLeft, ibSkipRight, ibPause, ibPlay;
    /**
     * Built in initSwipePhoto on the thread running onCreateView, so slideshow steps run on that
     * thread's looper.
     */
    private Handler swipePhotoAlarmHandler;
    private SwipePhotoEventRun swipePictureAlarmRun;

    // 1 = manual browsing, 2 = slideshow playing
    private int moveState = 1;

    private View myView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.fragment_pictures, container,
                false);

        llHeaderNav = (LinearLayout) myView.findViewById(R.id.llHeaderNav);
        ibImageDelete = (ImageButton) myView.findViewById(R.id.ibImageDelete);
        ibImageDelete.setOnClickListener(view -> showDeleteConfirm());
        mPicSwipeRefreshLayout = (SwipeRefreshLayout) myView.findViewById(R.id.mPicSwipeRefreshLayout);
        mPicSwipeRefreshLayout.setColorSchemeResources(R.color.redState, R.color.my_app_color, R.color.greenState);
        // A pull-to-refresh is a full reload: passing false resets paging to page 1 and the grid
        // selection to 0.
        mPicSwipeRefreshLayout.setOnRefreshListener(() -> loadPictures(false));

        gvPicturesList = (GridView) myView.findViewById(R.id.gridPicturesList);

        pbTakePic = (ProgressBar) myView.findViewById(R.id.pbTakePic);
        ibTakePic = (ImageButton) myView.findViewById(R.id.ibTakePic);

        ibTakePic.setOnClickListener(view -> {
            if (getMyActivity() == null)
                return;
            // process 1 means a picture is already being taken
            if (mListener == null || mListener.getCurrentPicProcess() == 1) {
                GlobalMethods.showShortTost(getMyActivity(), getResources().getString(R.string.action_allready_in_process));
                return;
            }

            mListener.setCurrentPicProcess(1);
            pbTakePic.setVisibility(View.VISIBLE);
            // Takes the picture with the static CameraZoneModel.currentCamera, which
            // setCamera(ZoneModel, int) sets and onStart resets to null. The button is only made
            // visible by that setCamera call.
            new TakePicByZoneThread(getMyActivity(),
                    FragmentPictures.this, CameraZoneModel.currentCamera)
                    .executeOnThreadPool();

        });

        pbLoadPic = (ProgressBar) myView.findViewById(R.id.pbLoadPic);
        pbLoadPic.setVisibility(View.VISIBLE);
        ArrayList<Picture> tmpPicturesList = new ArrayList<>();

        // 0 = all cameras, 1 = single camera
        Picture.listMode = 0;

        // initSwipePhoto must run before any large-view button can start the slideshow, because
        // the play listener posts to the handler it creates.
        initLargePic(myView);
        initSwipePhoto();
        // The take-picture button stays hidden until a single camera is chosen through
        // setCamera(ZoneModel, int).
        showTakePic(false);
        return myView;
    }


    /**
     * Needs a non-null currentPic for its id. The delete button only appears after openLargePic
     * set currentPic and Glide delivered the image, and it stays hidden for PictureAlarm pictures.
     */
    public void showDeleteConfirm() {
        if (getMyActivity() == null)
            return;
        GlobalMethods.getConfirmDialog(getMyActivity(),
                getMyActivity().getResources().getString(R.string.delete_picture),
                getMyActivity().getResources().getString(R.string.delete_confirm
                        , ""+currentPic.getId()),
                getMyActivity().getResources().getString(R.string.delete),
                getMyActivity().getResources().getString(R.string.cancel),
                R.drawable.ic_error_43px,
                false,
                success -> {
                    if (success) {
                            // The activity-level progress shown here is hidden again by
                            // OnDeletePictureComplete or OnDeletePictureFailed.
                            if (mListener != null)
                                mListener.toggleAvlPbState(true);
                            new DeletePictureThread(getActivity(),
                                    FragmentPictures.this, currentPic)
                                    .executeOnThreadPool();
                    }
                });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // do landscape stuff
            setLayoutLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // do Portrait stuff
            setLayoutPortrait();
        }
    }

    /**
     * Lays out the large view for portrait: the image sits above a horizontal row of four
     * equal-weight nav buttons, and the grid and action bar are shown again.
     */
    private void setLayoutPortrait() {
        if (getMyActivity()==null)
            return;


        if (gvPicturesList != null)
            gvPicturesList.setVisibility(View.VISIBLE);
        if (picturesAdapter != null) {
            picturesAdapter.notifyDataSetChanged();
        }
        if (mListener != null)
            mListener.toggleActionBar(View.VISIBLE);
        float iWidth, iHeight;
        // The image is 36 px narrower than the screen and keeps a 5:4 width-to-height ratio. For
        // example, a 1080 px wide screen gives 1044 × 835.2, cast to 1044 × 835.
        iWidth = GlobalMethods.getScreenWidth(getMyActivity()) - 36;
        iHeight = 4.0f * iWidth / 5.0f;
        FrameLayout.LayoutParams lpFl = new FrameLayout.LayoutParams((int) iWidth, (int) iHeight);
        ivShowLargePicture.setLayoutParams(lpFl);

        LinearLayout llSubNavPic = (LinearLayout) myView.findViewById(R.id.llSubNavPic);
        llSubNavPic.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParamss.setMargins(2, 0, 2, 2);
        llSubNavPic.setLayoutParams(layoutParamss);

        // Zero width with weight 0.25 splits the row evenly among the four buttons. One params
        // object is shared by all four, as each gets the same values.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT , 0.25f);
        ibSkipLeft.setLayoutParams(layoutParams);
        ibPause.setLayoutParams(layoutParams);
        ibPlay.setLayoutParams(layoutParams);
        ibSkipRight.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_START, R.id.flMainImage);
        rlParams.addRule(RelativeLayout.ALIGN_END, R.id.flMainImage);
        // Places the nav bar under the image frame, spanning the frame's width.
        rlParams.addRule(RelativeLayout.BELOW, R.id.flMainImage);
        llNavPic.setLayoutParams(rlParams);

    }

    /**
     * Mirror of setLayoutPortrait: the image fills the screen height, the nav buttons stack in a
     * vertical column to its right, and the grid and action bar are hidden.
     */
    private void setLayoutLandscape() {
        if (gvPicturesList != null)
            gvPicturesList.setVisibility(View.INVISIBLE);
        if (mListener != null)
            mListener.toggleActionBar(View.GONE);

        float iWidth, iHeight;
        iHeight = GlobalMethods.getScreenHeight(getMyActivity());
        // Keeps the same 5:4 ratio with float math. For example, a 720 px high screen gives 720 /
        // 4 × 5 = 900 px of width.
        iWidth = (iHeight / 4) * 5;
        FrameLayout.LayoutParams lpFl = new FrameLayout.LayoutParams((int) iWidth, (int) iHeight);
        ivShowLargePicture.setLayoutParams(lpFl);

        LinearLayout llSubNavPic = (LinearLayout) myView.findViewById(R.id.llSubNavPic);
        llSubNavPic.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParamss.setMargins(0, 2, 2, 2);
        llSubNavPic.setLayoutParams(layoutParamss);

        // Zero height with weight 0.25 shares the column's height evenly among the four buttons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0 , 0.25f);
        ibSkipLeft.setLayoutParams(layoutParams);
        ibPause.setLayoutParams(layoutParams);
        ibPlay.setLayoutParams(layoutParams);
        ibSkipRight.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rlParams.addRule(RelativeLayout.ALIGN_TOP, R.id.flMainImage);
        rlParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.flMainImage);
        rlParams.addRule(RelativeLayout.RIGHT_OF, R.id.flMainImage);
        llNavPic.setLayoutParams(rlParams);
    }

    /**
     * Paging callback, presumably from the adapter near the end of the list. The page number rises
     * by one per call up to a cap of 20: a call at page 19 moves it to 20, and later calls keep it
     * at 20.
     */
    @Override
    public void addNextEvents() {
        mPicSwipeRefreshLayout.setRefreshing(true);
        if (Picture.selectedPage < 20)
            Picture.selectedPage++;
        // set first item to show
        Picture.selectedItemAdapter = gvPicturesList.getFirstVisiblePosition();
        loadPictures(true);
    }

    /**
     * isReached true keeps the current page and saved position for an append-style load. false
     * resets both for a fresh load. A listMode other than 0 or 1 starts no loader.
     */
    public void loadPictures(boolean isReached) {
        if (getMyActivity() == null)
            return;
        if (!isReached) {
            Picture.selectedPage = 1;
            Picture.selectedItemAdapter = 0;
        }
        if (Picture.listMode == 0) {
            new LoadPicturesThread(getMyActivity(), this,
                        isReached)
                        .executeOnThreadPool();
        } else if (Picture.listMode == 1) {
            // Single-camera mode loads only the pictures of CameraZoneModel.currentCamera.
            new LoadPicturesByZoneThread(getMyActivity(), this,
                        CameraZoneModel.currentCamera, isReached)
                        .executeOnThreadPool();
        }
    }

    private void initLargePic(View v) {
        tvNoPicture = (TextView) v.findViewById(R.id.tvNoPicture);
        flMainImage = (FrameLayout) v.findViewById(R.id.flMainImage);
        ibSkipRight = (ImageButton) v.findViewById(R.id.ibSkipRight);
        ImageButton ibImageClose = (ImageButton) v.findViewById(R.id.ibImageClose);
        ivShowLargePicture = (TouchImageView) v.findViewById(R.id.ivShowLargePicture);
        llNavPic = (LinearLayout) v.findViewById(R.id.llNavPic);
        ibSkipLeft = (ImageButton) v.findViewById(R.id.ibSkipLeft);
        ibPause = (ImageButton) v.findViewById(R.id.ibPause);
        ibPlay = (ImageButton) v.findViewById(R.id.ibPlay);
        ImageButton ibImageShare = (ImageButton) v.findViewById(R.id.ibImageShare);

        ibImageShare.setOnClickListener(view -> {
            if (getMyActivity() == null)
                return;
            // Share always writes to the same file name in the external cache directory, so each
            // share reuses that one file.
            File picFile = new File(getMyActivity().getExternalCacheDir(), "alarm_picture.jpg");
            new SendImageViaEmail(currentPic.getPath(), picFile,
                    getMyActivity()).executeOnThreadPool();
        });

        flMainImage.setPadding(2, 2, 2, 2);

        // ibSkipLeft moves forward in the list, to index + 1, and wraps from the last picture to
        // index 0. For example, with 5 pictures, index 4 becomes 0. If currentPic is not in the
        // list, indexOf gives -1, so the first picture is shown.
        ibSkipLeft.setOnClickListener(view -> {
            try {
                // Any press of a nav button other than play sets manual mode. A slideshow step
                // that is already queued then returns early, and onResourceReady stops scheduling
                // new ones.
                moveState = 1;

                currentIdxPicture = myPictures.indexOf(currentPic);

                if ((currentIdxPicture + 1) < myPictures.size()) {
                    currentIdxPicture = currentIdxPicture + 1;
                } else {
                    currentIdxPicture = 0;
                }

                // On an empty list the index becomes 0 and get(0) throws; the catch below stops
                // that exception from leaving the click handler.
                currentPic = myPictures.get(currentIdxPicture);
                String path = currentPic.getPath();
                ShowImage(path, ivShowLargePicture);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        });

        // Pause stops the slideshow by switching moveState to 1, then reloads the current picture
        // if it is still in the list.
        ibPause.setOnClickListener(view -> {
            try {
                moveState = 1;

                currentIdxPicture = myPictures.indexOf(currentPic);

                if (currentIdxPicture != -1) {
                    String path = myPictures.get(currentIdxPicture).getPath();
                    ShowImage(path, ivShowLargePicture);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });

        ibPlay.setOnClickListener(view -> {
            try {

               // Ignores play while a slideshow is already running, so a second step chain is not
               // started.
               if (moveState == 2)
                   return;

               // Clears any queued step before the new one is posted, so only one pending step
               // exists.
               stopSwipePhoto();
               moveState = 2;
               // The first step runs after 500 ms. Each later step is posted from onResourceReady
               // once the previous image has loaded, so the pace depends on load time as well as
               // the 500 ms delay.
               swipePhotoAlarmHandler.postDelayed(swipePictureAlarmRun, 500L);


            } catch (Throwable t) {
                t.printStackTrace();
            }
        });

        // ibSkipRight moves backward, to index - 1, and wraps from index 0 to the last picture.
        // For example, with 5 pictures, index 0 becomes 4. An index of -1 also goes to the last
        // picture.
        ibSkipRight.setOnClickListener(view -> {
            try {
                moveState = 1;

                currentIdxPicture = myPictures.indexOf(currentPic);

                if (currentIdxPicture > 0) {
                    currentIdxPicture = currentIdxPicture - 1;
                } else {
                    currentIdxPicture = myPictures.size() - 1;
                }

                currentPic = myPictures.get(currentIdxPicture);
                String path = currentPic.getPath();
                ShowImage(path, ivShowLargePicture);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        });

        ibImageClose.setOnClickListener(view -> closeLargeImage());
    }

    /**
     * Undoes openLargePic. It hides the header and delete button, forces portrait, restores full
     * grid opacity, cancels any queued slideshow step and hides the image frame. onStart, both
     * setCamera methods and several callbacks call it to return to the grid.
     */
    private void closeLargeImage() {
        Log.d("testClose", "closeLargeImage");
        if (getMyActivity()==null)
            return;
        llHeaderNav.setVisibility(View.GONE);
        ibImageDelete.setVisibility(View.GONE);
        // disableOrientation also applies the portrait layout, so the grid is made visible again
        // before it is faded back in.
        disableOrientation();
        gvPicturesList.animate().alpha(1);
        stopSwipePhoto();
        llNavPic.setVisibility(View.GONE);
        flMainImage.setVisibility(View.GONE);
        flMainImage.setBackgroundColor(ContextCompat.getColor(getMyActivity(),
                R.color.transparent));
        ivShowLargePicture.setVisibility(View.GONE);
    }


    /**
     * Locks the activity to portrait and re-applies the portrait layout. It is used whenever the
     * large view closes or the fragment stops.
     */
    private void disableOrientation() {
        if (getMyActivity() == null)
            return;

        getMyActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setLayoutPortrait();
    }

    /**
     * Lets the activity rotate again. This is only called while a large picture is open.
     */
    private void enableOrientation() {
        if (getMyActivity() == null)
            return;
        getMyActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void refreshCurrentScreen() {
        loadPictures(false);
    }

    @Override
    public void onStop() {
        // Portrait is forced before super.onStop, so the activity is not left in a rotation that
        // only the large view allows.
        disableOrientation();
        super.onStop();
        if (mListener != null)
            mListener.closeSettings();
        stopSwipePhoto();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start returns to all-cameras mode with the large view closed. It clears the chosen
        // camera, so the take-picture button's camera is null until setCamera(ZoneModel, int) runs
        // again.
        closeLargeImage();
        if (mListener != null && getMyActivity()!=null) {
            mListener.setMainTitle(getMyActivity().getResources().getString(R.string.all_cameras));
            CameraZoneModel.currentCamera = null;
            mListener.setPicturesMode();
            loadPictures(false);
        }
    }

    @Override
    protected void getActionError() {
        if (getMyActivity() == null)
            return;
        GlobalMethods.showShortTost(getMyActivity(),
                getMyActivity().getResources().getString(R.string.action_error));
    }

    @Override
    protected void refreshSession() {
        if (mListener != null)
            mListener.refreshSession();
    }


    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * Switches to one camera. index is zero-based, so index 0 appears as 1 in the title. It resets
     * paging and sets the shared currentCamera before loading that zone's pictures, and its result
     * arrives in onLoadPicturesComplete(int, boolean).
     */
    public void setCamera(ZoneModel camera, int index) {

        if (mListener == null)
            return;

        if (getMyActivity()==null)
            return;

        closeLargeImage();
        showTakePic(true);
        Picture.selectedPage = 1;
        Picture.selectedItemAdapter = 0;
        pbLoadPic.setVisibility(View.GONE);
        pbTakePic.setVisibility(View.GONE);
        CameraZoneModel.currentCamera = camera;
        mListener.setMainTitle(getMyActivity().getResources()
                .getString(R.string.camera_upper) + " " +
                (index + 1) + " - " + camera.getName());


        new LoadPicturesByZoneThread(getMyActivity(),
                FragmentPictures.this,
                camera, false).executeOnThreadPool();
    }

    private void showTakePic(boolean isShow) {
        if (isShow)
            ibTakePic.setVisibility(View.VISIBLE);
        else
            ibTakePic.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies a finished all-cameras load. In this class it is only called from
     * onLoadPicturesComplete(boolean), after the panel was checked non-null and found holding at
     * least one picture.
     */
    public void setCamera(boolean isReached) {
        showTakePic(false);
        closeLargeImage();
        pbLoadPic.setVisibility(View.GONE);
        pbTakePic.setVisibility(View.GONE);
        myPictures = UserSession.getInstance().getCurrentPanel().getPictures();
        if (picturesAdapter != null) {
            // The adapter gets its own copy of the list, so myPictures, which the large-view
            // navigation walks, stays the panel's list.
            picturesAdapter.setPictures(createPicturesDeliver(myPictures));
            gvPicturesList.requestFocusFromTouch();
            if (isReached) {
                // After an append-style load the selection goes two rows past the saved first
                // visible item. For example, a saved position of 12 with 3 columns selects item
                // 18.
                gvPicturesList.setSelection(Picture.selectedItemAdapter + 2 * gvPicturesList.getNumColumns());
            } else {
                gvPicturesList.setSelection(Picture.selectedItemAdapter);
            }
            picturesAdapter.notifyDataSetChanged();
        }

        if (isReached) {
            int itemHeight = GlobalMethods.calculateHeightItem(gvPicturesList) / 2;
            // A short animated scroll follows the selection jump. AbsListView.smoothScrollBy takes
            // the distance first and the duration second.
            gvPicturesList.smoothScrollBy(200, itemHeight);
        }
    }

    /**
     * Called through CallToPicturesInterface when a grid item is picked. currentPic is set before
     * the load, because onResourceReady reads it to decide whether the delete button is shown.
     */
    @Override
    public void openLargePic(Picture pic) {
        enableOrientation();
        // The grid is dimmed to half opacity behind the large view. closeLargeImage restores it to
        // 1.
        gvPicturesList.animate().alpha(0.5f);
        stopSwipePhoto();

        moveState = 1;

        currentPic = pic;
        flMainImage.setVisibility(View.VISIBLE);
        ShowImage(pic.getPath(), ivShowLargePicture);
    }

    /**
     * Re-applies the layout for the current orientation before each load, so the image size and
     * nav placement match the screen whenever a picture changes.
     */
    private void ShowImage(String path, ImageView imageView) {
        if (getMyActivity() == null)
            return;
        if (getResources() == null)
            return;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLayoutLandscape();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setLayoutPortrait();
        }
        LoadImgByGlideWithSize(path, imageView);
    }

    private void LoadImgByGlideWithSize(final String path, ImageView imageView) {

        try {
            if (getMyActivity() == null)
                return;
            // The currently shown drawable becomes Glide's placeholder, so the previous picture
            // stays visible while the next one loads.
            Drawable d = imageView.getDrawable();

            Glide.with(getMyActivity()).load(path).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e,
                                            Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide. The nav and header views
                    // are not changed here, so they keep their previous state.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    if (getMyActivity() == null)
                        return false;

                    // keep the slideshow going once the image is shown
                    if (moveState == 2)
                        swipePhotoAlarmHandler.postDelayed(swipePictureAlarmRun, 500L);
                    llNavPic.setVisibility(View.VISIBLE);
                    llHeaderNav.setVisibility(View.VISIBLE);
                    // Alarm pictures (PictureAlarm) never show the delete button. Every other
                    // picture does.
                    if (!(currentPic instanceof PictureAlarm))
                        ibImageDelete.setVisibility(View.VISIBLE);
                    else
                        ibImageDelete.setVisibility(View.GONE);
                    flMainImage.setVisibility(View.VISIBLE);
                    flMainImage.setBackgroundColor(ContextCompat.getColor(getMyActivity(),
                            R.color.white));
                    ivShowLargePicture.setVisibility(View.VISIBLE);
                    ivShowLargePicture.setImageDrawable(resource);

                    // Returning false lets Glide also deliver the resource to the target as usual,
                    // after it was set directly above.
                    return false;
                }
            }).apply(new RequestOptions().dontAnimate().dontTransform().placeholder(d)
                    .centerCrop())
                    .into(imageView);

        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    /**
     * One slideshow step. It moves backward, to index - 1, and wraps from index 0 to the last
     * picture, the same direction as ibSkipRight. It does nothing unless moveState is 2.
     */
    private class SwipePhotoEventRun implements Runnable {

        @Override
        public void run() {

            if (moveState  != 2)
                return;


            // If currentPic is missing from the list, indexOf gives -1, which falls through to the
            // last index.
            currentIdxPicture = myPictures.indexOf(currentPic);

            if (currentIdxPicture > 0) {
                currentIdxPicture = currentIdxPicture - 1;
            } else {
                currentIdxPicture = myPictures.size() - 1;
            }

            // Walks the list to the computed index. On an empty list the index is -1, nothing
            // matches, and currentPic keeps its old value.
            ListIterator it = myPictures.listIterator();
            while (it.hasNext()){
                if(currentIdxPicture == it.nextIndex())
                    currentPic = (Picture)it.next();
                else
                    it.next();

            }



            // currentPic can still be null here only if it was null before the step.
            if (currentPic != null) {

                String path = currentPic.getPath();
                ShowImage(path, ivShowLargePicture);

            }


        }


    }


    /**
     * Removes only queued slideshow steps. moveState is left as it is, so the play button's check
     * still sees the previous mode.
     */
    private void stopSwipePhoto () {
        if (swipePhotoAlarmHandler != null)
            swipePhotoAlarmHandler.removeCallbacks(swipePictureAlarmRun);

    }

    private void initSwipePhoto() {

        swipePhotoAlarmHandler = new Handler();
        swipePictureAlarmRun = new SwipePhotoEventRun();

    }

    /**
     * After a delete the large view closes and the list is reloaded from page 1, so the deleted
     * picture leaves the grid and myPictures.
     */
    @Override
    public void OnDeletePictureComplete() {
        if (mListener != null)
            mListener.toggleAvlPbState(false);


        closeLargeImage();
        loadPictures(false);
    }

    @Override
    public void OnDeletePictureFailed() {
        if (mListener != null)
            mListener.toggleAvlPbState(false);
        // The failure toast is shown without the visibility check the other failure callbacks use.
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
    }

    /**
     * Only a visible fragment reacts to a reconnect. It hides the reconnect progress and does a
     * full reload.
     */
    @Override
    public void onReconnectedComplete() {
        if (!isFragmentVisible || mListener == null)
            return;

        mListener.hideReconnectProgress();
        pbTakePic.setVisibility(View.GONE);
        loadPictures(false);
    }


    @Override
    public void onTakePictureComplete(ZoneModel zone) {
        if (mListener == null)
            return;
        if (getMyActivity() == null)
            return;
        if (!isFragmentVisible)
            return;
        closeLargeImage();
        // In all-cameras mode, a finished take resets to the all-cameras view and reloads. In
        // single-camera mode, only a picture from the chosen camera triggers a reload, and a
        // picture from another camera produces a toast with that zone's name.
        if (Picture.listMode == 0) {
            mListener.setMainTitle(getMyActivity().getResources().getString(R.string.all_cameras));
            CameraZoneModel.currentCamera = null;
            mListener.setPicturesMode();
            loadPictures(false);
        } else {
            if (zone != null && CameraZoneModel.currentCamera != null
                    && CameraZoneModel.currentCamera.getId() == zone.getId())
                new LoadPicturesByZoneThread(getMyActivity(),
                        FragmentPictures.this, CameraZoneModel.currentCamera, false)
                        .executeOnThreadPool();
            else {
                if (getMyActivity() == null || zone == null)
                    return;
                String message = getMyActivity().getResources().getString(R.string.new_image_has_been_received) + " " + zone.getName();
                GlobalMethods.showLongTost(getMyActivity(), message);
            }
        }
    }

    @Override
    public void OnTakePictureFailed() {
        if (getMyActivity() == null)
            return;
        if (!isFragmentVisible)
            return;
        // Clearing the flag lets the take-picture button start another request.
        if (mListener != null)
            mListener.setCurrentPicProcess(0);
        if (pbLoadPic != null)
            pbLoadPic.setVisibility(View.GONE);
        if (pbTakePic != null)
            pbTakePic.setVisibility(View.GONE);
        try {
            GlobalMethods.showShortTost(getMyActivity(), R.string.photo_failed);
        } catch (Resources.NotFoundException e) {
            Log.e("exception", "in onLoadPicturesFailed");
        }
    }

    /**
     * Rebuilds the grid adapter from the panel's pictures even when the fragment is not visible.
     * Progress, the process flag and the empty-state text are only updated while it is visible.
     */
    @Override
    public void onLoadPicturesComplete(boolean isReached) {
        pbLoadPic.setVisibility(View.GONE);
        if (UserSession.getInstance().getCurrentPanel() != null)
            createPictureAdapter(UserSession.getInstance().getCurrentPanel().getPictures());
        if (isFragmentVisible && mListener != null) {
            mListener.setCurrentPicProcess(0);
            mPicSwipeRefreshLayout.setRefreshing(false);

            if (UserSession.getInstance().getCurrentPanel() != null
                    && UserSession.getInstance().getCurrentPanel().getPictures().size()>0) {

                tvNoPicture.setVisibility(View.GONE);
                // setCamera(boolean) then refills the new adapter and restores the grid position
                // for this load.
                setCamera(isReached);
            } else {

                tvNoPicture.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null input leaves the previous adapter, and so the grid, as they were.
     */
    private void createPictureAdapter(ArrayList<Picture> pictures) {
        if (pictures == null) {
            return;
        }
        // Each call creates a fresh adapter, so the grid's earlier scroll state is replaced. The
        // caller restores the position afterwards.
        picturesAdapter = new PicturesAdapter(getMyActivity(),
                        createPicturesDeliver(pictures),
                        R.layout.row_picture,
                        mListener,
                        FragmentPictures.this);
        gvPicturesList.setVisibility(View.VISIBLE);
        gvPicturesList.setAdapter(picturesAdapter);
    }

    /**
     * Returns a new list holding the same Picture objects. parcel must be non-null, because addAll
     * throws NullPointerException on null.
     */
    private ArrayList<Picture> createPicturesDeliver(ArrayList<Picture> parcel) {
        ArrayList<Picture> tmp = new ArrayList<>();
        tmp.addAll(parcel);
        return tmp;
    }

    @Override
    public void onLoadPicturesComplete(int zoneId, boolean isReached) {
        pbLoadPic.setVisibility(View.GONE);
        if (!isFragmentVisible || mListener == null)
            return;
        mListener.setCurrentPicProcess(0);
        mPicSwipeRefreshLayout.setRefreshing(false);
        pbTakePic.setVisibility(View.GONE);

        // No panel, or a panel without camera zones, shows the empty-state text instead of
        // touching the grid.
        if (UserSession.getInstance().getCurrentPanel() == null
                || UserSession.getInstance().getCurrentPanel().getMyCameraZones() == null
                || UserSession.getInstance().getCurrentPanel().getMyCameraZones().size() < 1) {
            tvNoPicture.setVisibility(View.VISIBLE);
            return;
        }
        // The empty-state text is hidden before the matching zone is found, so it stays hidden
        // even if that zone has no pictures.
        tvNoPicture.setVisibility(View.GONE);
        for (int i = 0; i < UserSession.getInstance().getCurrentPanel().
                getMyCameraZones().size(); i++) {
            if (((ZoneModel) UserSession.getInstance().getCurrentPanel().
                    getMyCameraZones().get(i)).getId() == zoneId) {
                // Matching zones are assumed to be CameraZoneModel; the cast throws if one is not.
                myPictures = ((CameraZoneModel) UserSession.getInstance().getCurrentPanel().
                        getMyCameraZones().get(i)).getMyPictures();
                if (picturesAdapter != null) {
                    picturesAdapter.setPictures(createPicturesDeliver(myPictures));
                    gvPicturesList.requestFocusFromTouch();
                    // Unlike setCamera(boolean), the large view is closed only when an adapter
                    // already exists.
                    closeLargeImage();
                    if (isReached) {
                        gvPicturesList.setSelection(Picture.selectedItemAdapter +
                                2 * gvPicturesList.getNumColumns());
                    } else {
                        gvPicturesList.setSelection(Picture.selectedItemAdapter);
                    }

                    picturesAdapter.notifyDataSetChanged();
                }

                if (isReached) {
                    int itemHeight = GlobalMethods.calculateHeightItem(gvPicturesList) / 2;
                    gvPicturesList.smoothScrollBy(200, itemHeight);
                }
                // Only the first zone with a matching id is used.
                break;
            }
        }
    }

    @Override
    public void onLoadPicturesFailed() {
        if (getMyActivity() == null)
            return;
        if (!isFragmentVisible || mListener == null)
            return;

        // Clears the shared process flag so a new take-picture request is allowed after a failed
        // load.
        mListener.setCurrentPicProcess(0);
        pbLoadPic.setVisibility(View.GONE);
        pbTakePic.setVisibility(View.GONE);

        try {
            GlobalMethods.showShortTost(getMyActivity(),
                    getMyActivity().getResources().getString(R.string.action_error));
        } catch (Resources.NotFoundException e) {
            Log.e("exception", "in onLoadPicturesFailed");
        }
    }


}
