/*
 * Binds each PanelModel to a swipeable row that shows its name, a selected marker with a progress
 * spinner, and a status dot and label worked out from the panel's full state and pair type. The
 * row's delete and edit buttons pass that panel to the CallToPanelsManageInterface given to the
 * constructor. Drawing the last row asks the same interface to add more panels, so the list can
 * grow as the user scrolls to its end. While binding, the adapter writes the online flag back onto
 * each model, so the model's online mode matches the status last drawn for it. Row views are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.interfaces.CallToPanelsManageInterface;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public class PanelsAdapter extends ParentAdapter<PanelModel> {

    private Context context;
    /**
     * Shared by all calls and reassigned on every getView, so it only refers to the row being
     * bound during one call.
     */
    private ViewHolder viewHolder;
    /**
     * Receives the delete, edit and load-more callbacks from every row.
     */
    private CallToPanelsManageInterface callToSettingsInterface;

    public PanelsAdapter(Context context, int textViewResourceId, List<PanelModel> objects, CallToPanelsManageInterface callToSettingsInterface) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.callToSettingsInterface = callToSettingsInterface;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Without a context the row can be neither inflated nor styled, so the list gets null for
        // this position.
        if (context == null) {
            return null;
        }

        final PanelModel panelModel = super.getItem(position);

        // A new row inflates row_panel once and caches its child views in a holder stored as the
        // view's tag. A recycled row reads that holder back, so findViewById runs only once per
        // row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_panel, parent, false);

            viewHolder.tvItem = convertView.findViewById(R.id.tvItem);
            viewHolder.ivBall = convertView.findViewById(R.id.ivBall);
            viewHolder.tvOnline = convertView.findViewById(R.id.tvOnline);
            viewHolder.rlPanelRow = convertView.findViewById(R.id.rlPanelRow);
            viewHolder.ivIsSelected = convertView.findViewById(R.id.ivIsSelected);
            viewHolder.btnDelete = convertView.findViewById(R.id.btnDelete);
            viewHolder.btnEdit = convertView.findViewById(R.id.btnEdit);
            viewHolder.swipe = convertView.findViewById(R.id.swipe);
            viewHolder.pbLoadPanel = convertView.findViewById(R.id.pbLoadPanel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item returns the row unchanged, so a recycled view keeps whatever the previous
        // item drew on it.
        if (panelModel == null) {
            return convertView;
        }

        // A selected panel shows both the check mark and the spinner. Otherwise the mark is GONE
        // and takes no space, while the spinner is INVISIBLE and keeps its space, so the row
        // layout does not shift.
        if (panelModel.isSelected()) {
            viewHolder.ivIsSelected.setVisibility(View.VISIBLE);
            viewHolder.pbLoadPanel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivIsSelected.setVisibility(View.GONE);
            viewHolder.pbLoadPanel.setVisibility(View.INVISIBLE);
        }

        viewHolder.tvItem.setText(panelModel.getName());

        // Both listeners are replaced on every bind, so a recycled row acts on the panel it now
        // shows and not on the one it held before.
        viewHolder.btnDelete.setOnClickListener(v -> callToSettingsInterface.deletePanel(panelModel));

        viewHolder.btnEdit.setOnClickListener(v -> callToSettingsInterface.editPanelName(panelModel));

        convertView.setClickable(false);

        // Offline states give a red dot with the offline label and set online mode to false. The
        // online state gives a green dot and online mode true. For the connected state, the pair
        // type decides the result. Any other state leaves the dot and label from the previous bind
        // and does not touch online mode.
        if (Consts.STATE_FULL_OFFLINE1.equals(panelModel.getStateFull()) || panelModel.getStateFull().equals(Consts.STATE_FULL_OFFLINE2)) {
            viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_offline));
            viewHolder.tvOnline.setTextColor(ContextCompat.getColor(context, R.color.redState));
            viewHolder.tvOnline.setText(context.getResources().getString(R.string.offline));
            panelModel.setOnlineMode(false);
        } else if (panelModel.getStateFull().equals(Consts.STATE_FULL_ONLINE)) {
            viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_online));
            viewHolder.tvOnline.setTextColor(ContextCompat.getColor(context, R.color.green));
            viewHolder.tvOnline.setText(context.getResources().getString(R.string.online));
            panelModel.setOnlineMode(true);

        } else if (Consts.STATE_FULL_CONNECTED.equals(panelModel.getStateFull())) {
            if (Consts.PAIR_TYPE_CONNECT_CLOUD.equals(panelModel.getPairType())) {
                viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_online));
                viewHolder.tvOnline.setTextColor(ContextCompat.getColor(context, R.color.green));
                viewHolder.tvOnline.setText(context.getResources().getString(R.string.connected_cloud));
                panelModel.setOnlineMode(true);
            } else if (Consts.PAIR_TYPE_CONNECT_PC.equals(panelModel.getPairType())) {
                viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_offline));
                viewHolder.tvOnline.setTextColor(ContextCompat.getColor(context, R.color.redState));
                viewHolder.tvOnline.setText(context.getResources().getString(R.string.connected_pc));
                panelModel.setOnlineMode(false);
            } else if (Consts.PAIR_TYPE_CONNECT_SAPI.equals(panelModel.getPairType())) {
                viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_offline));
                viewHolder.tvOnline.setTextColor(ContextCompat.getColor(context, R.color.redState));
                viewHolder.tvOnline.setText(context.getResources().getString(R.string.connected_sapi));
                panelModel.setOnlineMode(false);
            } else if (panelModel.getPairType().equals(Consts.PAIR_TYPE_CONNECT_NONE)) {
                viewHolder.ivBall.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_offline));
                viewHolder.tvOnline.setTextColor(ContextCompat.getColor(context, R.color.redState));
                viewHolder.tvOnline.setText(context.getResources().getString(R.string.offline));
                panelModel.setOnlineMode(false);
            }
        }

        // Only the last item matches, for example position 9 when the count is 10. The list may
        // draw that row more than once, so addPanels can be called several times for the same end
        // of the list.
        if (position + 1 == super.getCount()) {
            callToSettingsInterface.addPanels();
        }

        return convertView;
    }

    /**
     * Holds one row's child views, filled once at inflation and reused on every later bind of that
     * view.
     */
    public static class ViewHolder {
        TextView tvItem;
        ImageView ivBall;
        TextView tvOnline;
        RelativeLayout rlPanelRow;
        ProgressBar pbLoadPanel;
        ImageView ivIsSelected;
        Button btnDelete, btnEdit;
        SwipeLayout swipe;
    }

}
