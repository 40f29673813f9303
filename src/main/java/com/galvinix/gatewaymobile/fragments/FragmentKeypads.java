/*
 * Shows the current panel's keypads in a pull-to-refresh list. Loading runs through the inner
 * ControllerNetwork, which starts a keypads status thread and receives its complete or failed
 * callbacks. On completion the list is rebuilt from the keypads held on the UserSession panel.
 * Every resume and every swipe triggers a load, and mListener is told to show and then hide its
 * progress indicator around it.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.GetKeypadsStatusThread;
import com.galvinix.gatewaymobile.adapters.KeypadAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.models.KeypadModel;
import com.galvinix.gatewaymobile.sys_classes.ImplementsMethods;

import java.util.ArrayList;
import java.util.List;

public class FragmentKeypads extends FragmentParent {

	/**
	 * Created in the constructor, so it lives as long as the fragment and survives view
	 * recreation.
	 */
	private ControllerNetwork controllerNetwork;
	private ListView lvKeypadsList;
	private KeypadAdapter keypadsAdapter  = null;
	private SwipeRefreshLayout mSwipeKeypadsRefreshLayout;
	private TextView tvNoKeypads; // keypads
	

	
	public FragmentKeypads() {
		controllerNetwork = new ControllerNetwork();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_keypads, container, false);
		
		lvKeypadsList = (ListView) view.findViewById(R.id.lvKeypadsList);
		tvNoKeypads = (TextView) view.findViewById(R.id.tvNoKeypads);
		mSwipeKeypadsRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeKeypadsRefreshLayout);
		mSwipeKeypadsRefreshLayout.setColorSchemeResources(R.color.redState, R.color.my_app_color, R.color.greenState);
		mSwipeKeypadsRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				controllerNetwork.loadKeypads();
			}
		});
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		

		// Refresh keypads data
		if(mListener!=null){
			mListener.setKeypadMode();
		}
		// Loads on every resume, not only on first creation.
		controllerNetwork.loadKeypads();

	}

	@Override
	public void refreshCurrentScreen() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared together with the view, so showKeypads on a recreated view builds a new adapter
		// instead of referencing the destroyed list.
		keypadsAdapter = null;
		lvKeypadsList = null;
	}

	@Override
	protected void getActionError() {

	}

	/**
	 * Acts as the callback object handed to GetKeypadsStatusThread; its overrides run when the
	 * load ends.
	 */
	class ControllerNetwork extends ImplementsMethods {

		
		@Override
		public void OnGetKeypadsComplete() {
			if(mSwipeKeypadsRefreshLayout!=null){
				mSwipeKeypadsRefreshLayout.setRefreshing(false);
			}
			if(mListener!=null){
				mListener.toggleAvlPbState(false);
			}
			
			// The spinner and progress indicator are reset even when the fragment is detached;
			// only the list update needs the activity.
			if (getMyActivity() == null)
				return;
			
            // A load that finishes while the fragment is not visible leaves the list unchanged
            // until the next resume or swipe.
            if (isFragmentVisible) {
                showKeypads();
            }
			 

		}

		@Override
		public void OnGetKeypadsFailed() {
			if(mSwipeKeypadsRefreshLayout!=null){
				mSwipeKeypadsRefreshLayout.setRefreshing(false);
			}
			// Here the detached check comes before the indicator is hidden, so a detached fragment
			// leaves mListener's indicator as it was.
			if(getMyActivity()==null){
				return;
			}
			if(mListener!=null){
				mListener.toggleAvlPbState(false);
			}
			GlobalMethods.showShortTost(getMyActivity(),R.string.action_failed);
			
			
		}

		private void loadKeypads(){
			if(getMyActivity()==null){
				return;
			}
			if(mListener!=null){
				mListener.toggleAvlPbState(true);
			}
			// Passes this controller as the callback target.
			new GetKeypadsStatusThread(getMyActivity(), this).executeOnThreadPool();
		}
	}

	

	private void showKeypads(){
		// Returns when there is no panel or no keypad list, leaving the current rows and the
		// empty-state text unchanged.
		if(UserSession.getInstance().getCurrentPanel()==null||UserSession.getInstance().getCurrentPanel().getKeypads()==null){
            return;
        }
		final ArrayList<KeypadModel> arrKeypads = UserSession.getInstance().getCurrentPanel().getKeypads();
	 
		// Each load gives the list a new adapter holding a fresh copy of the keypads.
		if(keypadsAdapter == null && arrKeypads != null && arrKeypads.size() > 0) {
			keypadsAdapter = new KeypadAdapter(getMyActivity(), R.layout.row_keypad, createKeypadsDeliver(arrKeypads));
			lvKeypadsList.setAdapter(keypadsAdapter);
			tvNoKeypads.setVisibility(View.GONE);
		}else if(arrKeypads != null && arrKeypads.size() > 0) {
			tvNoKeypads.setVisibility(View.GONE);
			try{
			    keypadsAdapter = new KeypadAdapter(getMyActivity(), R.layout.row_keypad, createKeypadsDeliver(arrKeypads));
				lvKeypadsList.setAdapter(keypadsAdapter);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			
		}else {
			// An empty list drops the adapter, clears the ListView and shows the empty-state text.
			keypadsAdapter = null;
			lvKeypadsList.setAdapter(null);
			tvNoKeypads.setVisibility(View.VISIBLE);
		}
	}

    private List<KeypadModel> createKeypadsDeliver(ArrayList<KeypadModel> objList){
        // The adapter gets its own list: three panel keypads give a new list holding the same
        // three model objects, so later changes to the panel's list do not change the adapter's
        // rows.
        final ArrayList<KeypadModel> arrKeypads = new ArrayList<KeypadModel>();
        arrKeypads.addAll(objList);
        return arrKeypads;
    }
	


}
