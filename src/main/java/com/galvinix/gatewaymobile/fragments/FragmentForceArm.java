/*
 * Shows the troubles that could block arming one area and lets the user start a force-arm; when
 * opened from the left menu it shows a list of navigation entries instead. onCreateView wires
 * every view through initialize and then reads the "processType" and "currentAreaId" arguments.
 * onStart binds mListener to the activity and, for a known area, starts a status request whose
 * completion refills the trouble list from the shared UserSession panel. Navigation clicks and the
 * force-arm button go to mListener, which is only assigned in onStart, so the click handlers
 * depend on onStart having run.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.GetPanelAreaStatusThread;
import com.galvinix.gatewaymobile.adapters.ForceArmAdapter;
import com.galvinix.gatewaymobile.classes.TotalTrouble;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;
import java.util.ListIterator;

public class FragmentForceArm extends FragmentParent {

	/**
	 * Empty until the "processType" argument is read; "leftMenuProcess" selects the navigation
	 * layout and any other value selects the force-arm layout.
	 */
	private String processType = "";
	private TextView tvIsForceArmEnabled;
	private ListView lvAreaTroubles;
	private LinearLayout llForceArmView, llNavigate,llMore, llControl,llLockAccessRequestsItem;
	/**
	 * Together with counter, this gates the hidden debug gesture: it is set for four seconds after
	 * the first tap of a series.
	 */
	private boolean isInProcess = false;
	/**
	 * Taps counted inside that window; reset to zero when the debug screen opens or when the
	 * window ends.
	 */
	private int counter;
	/**
	 * Only fillAndShowStatus sets this, and only when currentAreaId is known, so in left-menu mode
	 * it stays null and is passed as null to startForceArm.
	 */
	private AreaModel currentArea;
	private ArrayList<String> arrZonesWithProblem;
	/**
	 * -1 means no area: no status request is made and zone troubles are skipped.
	 */
	private int currentAreaId = -1;
	private Button btnForceArm;
	private ProgressBar pbForceArm;

	@Override
	public void onStart() {
		super.onStart();
		mListener = (CallToMainInterface) getMyActivity();
		// Left-menu mode has no area to query, and -1 means the argument was absent.
		if (!processType.equals("leftMenuProcess")) {
			if(currentAreaId!=-1){
				getAreaStatusById();
			}
		}
		// && binds tighter than ||, so the item hides when a panel exists and either it has no
		// lock or the user is not registered in ASSA; with no current panel it stays visible.
		// Example: panel present, hasLock true, registered false gives GONE.
		if(UserSession.getInstance().getCurrentPanel()!=null&&!
				UserSession.getInstance().getCurrentPanel().hasLock()
				||UserSession.getInstance().getCurrentPanel()!=null&&!
				UserSession.getInstance().getCurrentPanel().isUserRegisteredInASSA()){
			llLockAccessRequestsItem.setVisibility(View.GONE);
		} else {
			llLockAccessRequestsItem.setVisibility(View.VISIBLE);
		}
	}

	private void getAreaStatusById() {
		// The button stays disabled with the spinner showing until onGetStatusComplete or
		// onGetStatusFailed re-enables it.
		btnForceArm.setEnabled(false);
		pbForceArm.setVisibility(View.VISIBLE);
		new GetPanelAreaStatusThread(getActivity(), this, currentAreaId).executeOnThreadPool();
	}

	@Override
	public void onGetStatusComplete(int areaId) {
		pbForceArm.setVisibility(View.GONE);
		btnForceArm.setEnabled(true);
		// Builds the list from UserSession panel data and the stored currentAreaId.
		fillAndShowStatus();
	}

	@Override
	public void onGetStatusFailed() {
		pbForceArm.setVisibility(View.GONE);
		btnForceArm.setEnabled(true);
		GlobalMethods.showShortTost(getActivity(),R.string.action_error);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_force_arm, container, false);
		// initialize must run first because the branch below sets visibility on llForceArmView and
		// llNavigate, which initialize looks up.
		initialize(v);
		Bundle bundle = getArguments();
		// With no arguments or no "processType" key, which reads as the default "-1", processType
		// stays empty, currentAreaId stays -1, and both layouts keep their inflated visibility.
		if(bundle!=null&&!bundle.getString("processType","-1").equals("-1")){
			processType = bundle.getString("processType","-1");
			if (processType.equals("leftMenuProcess")) {
				llForceArmView.setVisibility(View.GONE);
				llNavigate.setVisibility(View.VISIBLE);
			} else {
				llForceArmView.setVisibility(View.VISIBLE);
				llNavigate.setVisibility(View.GONE);
				currentAreaId = bundle.getInt("currentAreaId",-1);
			}
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getMyActivity() == null)
			return;

		// For panels where isPanelVerStartWithOne holds, the button reads "close" and its click
		// closes the drawer instead of force-arming.
		if (GlobalMethods.isPanelVerStartWithOne(UserSession.getInstance().getCurrentPanel())) {
			tvIsForceArmEnabled.setVisibility(View.VISIBLE);
			btnForceArm.setText(getMyActivity().getResources().getString(R.string.close));
		} else {
			tvIsForceArmEnabled.setVisibility(View.GONE);
			btnForceArm.setText(getMyActivity().getResources().getString(R.string.force_arm));
		}
	}

	@Override
	protected void getActionError() {

	}

	@Override
	public void refreshCurrentScreen() {

	}
	private void fillAndShowStatus() {
		if (getMyActivity() == null)
			return;

		// Panel troubles and the total troubles appended below are deduplicated together; zone
		// troubles are added after that step.
		ArrayList<String> areaTroubles = UserSession.getInstance().getCurrentPanel().getTroubles();
		final ArrayList<TotalTrouble> totalTroubles = UserSession.getInstance().getCurrentPanel().getTotalTroubles();
		if (totalTroubles != null && totalTroubles.size() > 0) {
			for (int index = 0; index < totalTroubles.size(); index++) {
				final String troubleTitle = totalTroubles.get(index).getTitle();
				// Total troubles of type 1 are left out of the list.
				if (totalTroubles.get(index).getType() == 1)
					continue;

				// Title and description are joined by a space, so title "Battery" and description
				// "low" give "Battery low"; without a title only the description is shown.
				if (troubleTitle!=null)
					areaTroubles.add(troubleTitle+" " + totalTroubles.get(index).getDesc());
				else
					areaTroubles.add(totalTroubles.get(index).getDesc());
			}
		}
		areaTroubles = GlobalMethods.removeDuplicate(areaTroubles);
		// Reset on each call so zone troubles from an earlier refresh are not appended again.
		arrZonesWithProblem = null;
		if(currentAreaId!=-1) {
			currentArea = getAreaById();
			if(currentArea!=null&&currentArea.getZones()!=null&&currentArea.getZones().size()>0) {
				arrZonesWithProblem = new ArrayList<>();
				if (currentArea != null && currentArea.getZones() != null && currentArea.getZones().size() > 0) {
					// Holds the zones list's monitor while iterating, so other code that
					// synchronizes on the same list cannot change it mid-loop.
					synchronized (currentArea.getZones()) {
						for (ListIterator<ZoneModel> objIterator = currentArea.getZones().listIterator(); objIterator.hasNext(); ) {
							ZoneModel zone = objIterator.next();
							if (zone != null) {
								// Each zone adds its troubles to the shared list; duplicates
								// across zones are removed after the loop.
								zone.getTroubleIfExist(arrZonesWithProblem);
							}
						}
						arrZonesWithProblem = GlobalMethods.removeDuplicate(arrZonesWithProblem);
					}
				}
			}
		}
		if(arrZonesWithProblem!=null&&arrZonesWithProblem.size()>0){
			areaTroubles.addAll(arrZonesWithProblem);
		}


		// A new adapter is built on every refresh over the combined list.
		ForceArmAdapter someListAdapter = new ForceArmAdapter(getMyActivity(), R.layout.row_force_arm, areaTroubles);
		lvAreaTroubles.setAdapter(someListAdapter);
	}

	private AreaModel getAreaById() {
		// Linear search over the current panel's areas; returns the first area with a matching id,
		// or null when none matches.
		for(AreaModel areaModel: UserSession.getInstance().getCurrentPanel().getAreas()){
			if(areaModel.getId()==currentAreaId){
				return areaModel;
			}
		}
		return null;
	}

	private void initialize(View v) {

		// show panels list
		((LinearLayout) v.findViewById(R.id.llGetPanelList)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each navigation entry asks the activity to load its screen and then closes the
				// force-arm popup.
				if (mListener != null) {
					mListener.getListPanels();
					mListener.closeForceArmPopup();
				}

			}
		});

		// log out - sign out from the panel
		((LinearLayout) v.findViewById(R.id.llLogout)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSignOutComplete();
					mListener.closeForceArmPopup();
				}

			}
		});
		
		// events option 
		((LinearLayout) v.findViewById(R.id.llEvents)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener!= null) {
					mListener.loadEvents();
					mListener.closeForceArmPopup();
				}

			}
		});
		
		// more option
		llMore = (LinearLayout) v.findViewById(R.id.llMore);
		llMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					mListener.loadMainMenuScreen();
					mListener.closeForceArmPopup();

			}
		});
		
		// control option 
		llControl = (LinearLayout) v.findViewById(R.id.llControl);
		llControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here the popup is closed before the area refresh is requested, the reverse order
				// of the entries above.
				mListener.closeForceArmPopup();
				mListener.refreshAreasFromSever();
			}
		});
		
		// photos option 
		((LinearLayout) v.findViewById(R.id.llCameraPir)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.loadPictures();
			}
		});

		//Navigate views
		llForceArmView = (LinearLayout) v.findViewById(R.id.llForceArmView);
		llNavigate = (LinearLayout) v.findViewById(R.id.llNavigate);

		//Devices items
		((LinearLayout) v.findViewById(R.id.llDevicesItem)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.loadDevicesScreen();
				}
			}
		});

		//Zones items
		((LinearLayout) v.findViewById(R.id.llZonesItem)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.loadZonesScreen();
				}
			}
		});

		//Outputs items
		((LinearLayout) v.findViewById(R.id.llOutputsItem)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.loadOutputsScreen();
				}
			}
		});

		//Keypads items
		LinearLayout llKeypads = (LinearLayout) v.findViewById(R.id.llKeypadsItem);
		// Same version check as onActivityCreated; such panels get no keypads entry.
		if (GlobalMethods.isPanelVerStartWithOne(UserSession.getInstance().getCurrentPanel())) {
			llKeypads.setVisibility(View.GONE);
		} else {
			llKeypads.setVisibility(View.VISIBLE);
		}
		llKeypads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.loadKeypadsScreen();
				}
			}
		});

		((LinearLayout) v.findViewById(R.id.llUsersItem)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.loadUsersOfPanelScreen();
				}
			}
		});


		LinearLayout llIpCamerasItem = (LinearLayout) v.findViewById(R.id.llIpCamerasItem);

		llIpCamerasItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.loadIpCamerasScreen();
				}
			}
		});
		llLockAccessRequestsItem = (LinearLayout) v.findViewById(R.id.llLockAccessRequestsItem);
		llLockAccessRequestsItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.loadAccessRequestsScreen();
				}
			}
		});

		// The IP cameras entry shows only when the current user has a permission object with
		// isIpCamerasOptionAvailable set; without a permission object it is hidden.
		if (UserSession.getInstance().getCurrentUser().userPermission != null) {
			if (UserSession.getInstance().getCurrentUser().userPermission.isIpCamerasOptionAvailable) {
				llIpCamerasItem.setVisibility(View.VISIBLE);
			} else {
				llIpCamerasItem.setVisibility(View.GONE);
			}
		} else {
			llIpCamerasItem.setVisibility(View.GONE);
		}
        //Debug more option
        ((LinearLayout) v.findViewById(R.id.llDebug)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Five quick taps open debug. The first tap opens a four-second window, taps 2 to
				// 5 raise counter to 5, and counter > 4 then calls loadDebug and resets it. When
				// the window closes, counter returns to 0, so slower taps start over.
				counter++;
				if (counter > 4) {
					mListener.loadDebug();
					counter = 0;
				}

				// Only the first tap of a series schedules the reset; later taps in the window
				// return here after counting.
				if (isInProcess)
					return;

				isInProcess = true;
				v.postDelayed(new Runnable() {
					public void run() {
						isInProcess = false;
						counter = 0;
					}
				}, 4000);
			}
		});
			tvIsForceArmEnabled = (TextView) v.findViewById(R.id.tvIsForceArmEnabled); 
			lvAreaTroubles = (ListView) v.findViewById(R.id.lvAreaTroubles);
			btnForceArm = (Button) v.findViewById(R.id.btnForceArm);
			btnForceArm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Evaluated at click time and matches the button label chosen in
					// onActivityCreated.
					if (GlobalMethods.isPanelVerStartWithOne(UserSession.getInstance().getCurrentPanel())) {
						mListener.closeLeftDrawer();
					} else {
						// Shows the spinner and disables the button before the force-arm starts;
						// within this fragment only a status callback or a new initialize
						// re-enables it.
						toggleUi(false);
						mListener.startForceArm(processType, currentArea);
					}
				}
			});

			pbForceArm = (ProgressBar) v.findViewById(R.id.pbForceArm);
		// Must follow the lookups of pbForceArm and btnForceArm above, because toggleUi uses both.
		toggleUi(true);
		// Needs llControl and llMore, which are assigned earlier in this method.
		setUpMenuByOnlineMode();
	}

    private void setUpMenuByOnlineMode(){
        // The Control and More entries appear only for a current panel in online mode; with no
        // panel they are hidden.
        if(UserSession.getInstance().getCurrentPanel()!=null&&UserSession.getInstance().getCurrentPanel().isOnlineMode()){
            llControl.setVisibility(View.VISIBLE);
            llMore.setVisibility(View.VISIBLE);
        } else {
            llControl.setVisibility(View.GONE);
            llMore.setVisibility(View.GONE);
        }
    }

	private void toggleUi(boolean isEnabled){
		if (isEnabled) {
			pbForceArm.setVisibility(View.GONE);
			btnForceArm.setEnabled(true);
		} else {
			pbForceArm.setVisibility(View.VISIBLE);
			btnForceArm.setEnabled(false);
		}
	}

}
