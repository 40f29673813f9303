/*
 * Shows a mixed list of panel devices in a RecyclerView, one row layout per device kind.
 * getItemViewType returns each item's deviceType code, onCreateViewHolder inflates the matching
 * layout and holder for that code, and onBindViewHolder casts the item to the model class for that
 * code and calls the holder's bind. Each item's deviceType must therefore agree with its model
 * class, or the casts fail. Zone callbacks and output switch toggles both go to the
 * CallToDevicesInterface listener, while taps on output rows go to the OnDeviceItemClickListener.
 * Keypad rows also depend on the panel version values passed to the constructor.
 */
package com.galvinix.gatewaymobile.adapters;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.dialogs.EditDeviceNameDialog;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.interfaces.CallToDevicesInterface;
import com.galvinix.gatewaymobile.interfaces.OnDeviceItemClickListener;
import com.galvinix.gatewaymobile.interfaces.ZoneClickListener;
import com.galvinix.gatewaymobile.models.AccessTagModel;
import com.galvinix.gatewaymobile.models.KeypadModel;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.PendantModel;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.galvinix.gatewaymobile.network.model.response.BaseDevice;
import com.galvinix.gatewaymobile.network.model.response.ExtenderModel;
import com.galvinix.gatewaymobile.network.model.response.RepeaterModel;
import com.galvinix.gatewaymobile.network.model.response.VoiceBoxModel;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DevicesAdapter";
    /**
     * Stays null until the first setItems call; getItemCount reports 0 until then.
     */
    private ArrayList<BaseDevice> deviceArrayList;
    private CallToDevicesInterface listener;
    private Context context;
    /**
     * Read only by the keypad binding, where it decides whether the details icon is shown.
     */
    private int panelSubVersion;
    /**
     * Also read only by the keypad binding, together with panelSubVersion.
     */
    private boolean isPanelVerStartsWithOne;

    private final OnDeviceItemClickListener deviceItemClickListener;

    public DevicesAdapter(Context context, CallToDevicesInterface listener, int panelSubVersion, boolean isPanelVerStartsWithOne, OnDeviceItemClickListener deviceItemClickListener) {
        this.context = context;
        this.listener = listener;
        this.panelSubVersion = panelSubVersion;
        this.isPanelVerStartsWithOne = isPanelVerStartsWithOne;
        this.deviceItemClickListener = deviceItemClickListener;
    }

    public Context getAdapterContext() {
        return this.context;
    }

    /**
     * Reuses the same list instance and copies the given items into it, so later changes to the
     * caller's list do not reach the adapter. Nothing is notified here, so the caller must notify
     * the adapter afterwards. A null argument makes addAll throw after the old contents are
     * already cleared.
     */
    public void setItems(final List<BaseDevice> items) {
        if(deviceArrayList != null)
            deviceArrayList.clear();
        else
            deviceArrayList = new ArrayList<>();

        deviceArrayList.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view;
        RecyclerView.ViewHolder vh = null;

        // view types: 0 output, 2 zone, 3 keypad, 4 repeater, 5 voicebox, 6 pendant, 9 extender, 7 access tag
        switch (type) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_output_dev, viewGroup, false);
                vh = new OutputViewHolder(view);
                break;

            case 2:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_zone_dev, viewGroup, false);

                // The zone callbacks receive a position and look up the ZoneModel in the current
                // list when they run, not when the holder is created.
                vh = new ZoneViewHolder(view, new ZoneClickListener() {
                    @Override
                    public void onSetBypass(int position) {
                        ZoneModel model = (ZoneModel) deviceArrayList.get(position);
                        // A bypass request goes to the same switchDeviceState call that output
                        // toggles use; the listener decides the actual change.
                        listener.switchDeviceState(model);
                    }

                    @Override
                    public void onEdit(int position) {
                        ZoneModel model = (ZoneModel) deviceArrayList.get(position);
                        // The rename only changes the local model's name, then refreshes the rows
                        // so the new name appears.
                        new EditDeviceNameDialog(context, model, null, null, string -> {
                            if (model != null) {
                                model.setName(string);
                                // This redraws every row, not only the renamed one.
                                notifyDataSetChanged();
                            }
                            return null;
                        }).show();
                    }
                });
                break;

            case 3:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_keypad_dev, viewGroup, false);
                vh = new KeypadViewHolder(view);
                break;

            case 4:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_repeater, viewGroup, false);
                vh = new RepeaterViewHolder(view);
                break;

            case 5:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_voicebox, viewGroup, false);
                vh = new VoiceBoxViewHolder(view);
                break;

            case 6:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_pendant, viewGroup, false);
                vh = new PendantViewHolder(view);
                break;

            case 9:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_extender, viewGroup, false);
                vh = new ExtenderViewHolder(view);
                break;

            case 7:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_access_tag, viewGroup, false);
                vh = new AccessTagViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int type = holder.getItemViewType();

        switch (type) {
            case 0:
                ((OutputViewHolder) holder).bind((OutputModel) deviceArrayList.get(position), deviceItemClickListener);

                ((OutputViewHolder) holder).switchOutput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reads the holder's current position at toggle time instead of the bound
                        // position, because rows can move after binding. NO_POSITION, for example
                        // a row that was removed, makes the toggle do nothing.
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION)
                            return;
                        // The listener receives the model rather than isChecked; the checked value
                        // is only logged.
                        listener.switchDeviceState((OutputModel) deviceArrayList.get(currentPosition));

                        if(isChecked)
                            Log.i(TAG, "switch checked");
                        else
                            Log.i(TAG, "switch unchecked");
                    }
                });

                break;

            case 2:
                ((ZoneViewHolder) holder).bind((ZoneModel) deviceArrayList.get(position));
                break;

            case 3:
                ((KeypadViewHolder) holder).bind((KeypadModel) deviceArrayList.get(position));
                break;

            case 4:
                ((RepeaterViewHolder) holder).bind((RepeaterModel) deviceArrayList.get(position));
                break;

            case 5:
                ((VoiceBoxViewHolder) holder).bind((VoiceBoxModel) deviceArrayList.get(position));
                break;

            case 6:
                ((PendantViewHolder) holder).bind((PendantModel) deviceArrayList.get(position));
                break;

            case 9:
                ((ExtenderViewHolder) holder).bind((ExtenderModel) deviceArrayList.get(position));
                break;

            case 7:
                ((AccessTagViewHolder) holder).bind((AccessTagModel) deviceArrayList.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The model's own deviceType is the view type, so it must be one of the codes handled in
        // onCreateViewHolder.
        return deviceArrayList.get(position).deviceType;
    }

    @Override
    public int getItemCount() {
        return deviceArrayList == null ? 0 : deviceArrayList.size();
    }

    /**
     * Holds the zone row's name, trouble icon and type icon, plus the click callbacks built in
     * onCreateViewHolder.
     */
    private class ZoneViewHolder extends RecyclerView.ViewHolder {
        private TextView tvZoneName;
        private ImageView ivTrouble;
        private ImageView ivIcon;
        private ZoneClickListener listener;

        public ZoneViewHolder(View itemView, ZoneClickListener listener) {
            super(itemView);
            this.listener = listener;
            tvZoneName = itemView.findViewById(R.id.tvZoneName);
            ivTrouble = itemView.findViewById(R.id.ivZoneTrouble);
            ivIcon = itemView.findViewById(R.id.ivZoneIcon);
        }

        /**
         * A null item only sets the placeholder name "Zone"; the icons keep whatever a previous
         * binding of this recycled row set.
         */
        private void bind(final ZoneModel item) {
            if (item == null) {
                tvZoneName.setText("Zone");
                return;
            } else {
                tvZoneName.setText(item.getName());
            }

            int type = item.getType();
            // The zone type code is looked up in Consts.deviceTypeCodeMap. If the first value of
            // the pair contains "CAM", the camera icon is shown. A missing entry or any other text
            // gives the sensor icon.
            Pair typeInfo = Consts.deviceTypeCodeMap.get(type);

            if (typeInfo != null && ((String) typeInfo.first).contains("CAM")) {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_sec_camera));
            } else {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_sensor));
            }

            // The trouble marker is shown when the zone reports either trouble or an open state.
            // INVISIBLE keeps the row's layout space when it is hidden.
            if (item.isTroubleExist() || item.isOpen()) {
                ivTrouble.setVisibility(View.VISIBLE);

                item.isTroubleExist();
            } else {
                ivTrouble.setVisibility(View.INVISIBLE);
            }

            item.getAreasNamesByIds();
        }
    }

    private class KeypadViewHolder extends RecyclerView.ViewHolder {
        private TextView tvKeypadName;
        private ImageView ivTrouble, ivDetails;

        public KeypadViewHolder(View itemView) {
            super(itemView);
            tvKeypadName = itemView.findViewById(R.id.tvKeypadName);
            ivTrouble = itemView.findViewById(R.id.ivKeypadTrouble);
            ivDetails = itemView.findViewById(R.id.ivKeypad);
        }

        /**
         * The details icon is first set from panelSubVersion >= 84. It can then be forced visible
         * by trouble, or by panelSubVersion >= 82 when isPanelVerStartsWithOne is false. Example:
         * sub-version 83 with the flag false starts INVISIBLE and ends VISIBLE. Sub-version 83
         * with the flag true and no trouble stays INVISIBLE.
         */
        private void bind(final KeypadModel item) {

            if (panelSubVersion >= 84)
                ivDetails.setVisibility(View.VISIBLE);
            else
                ivDetails.setVisibility(View.INVISIBLE);

            // On a null item the name and trouble icon keep their old values; only the first
            // details-icon setting applies.
            if (item == null)
                return;

            String name = item.getName();

            // A null, empty or literal "null" name falls back to the keypad_title template with a
            // 1-based number, so id 0 shows as "1".
            if (name == null || name.equals("null") || name.equals(""))
                name = context.getResources().getString(R.string.keypad_title, String.valueOf(item.getId() +1));

            tvKeypadName.setText(name);

            // Trouble forces the details icon visible even below sub-version 84. Without trouble,
            // the visibility set earlier is left unchanged.
            if (item.isTroubleExist()) {
                ivTrouble.setVisibility(View.VISIBLE);
                ivDetails.setVisibility(View.VISIBLE);
            } else {
                ivTrouble.setVisibility(View.INVISIBLE);
            }

            if (panelSubVersion >= 82 && !isPanelVerStartsWithOne) {
                ivDetails.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the output row's icon, name, trouble marker, on/off switch and progress bar; the
     * switch listener itself is set in onBindViewHolder.
     */
    private class OutputViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOutputName;
        private ImageView ivTrouble, ivIcon;
        private Switch switchOutput;
        private ProgressBar pbOutput;

        public OutputViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivOutputIcon);
            tvOutputName = itemView.findViewById(R.id.tvOutputName);
            pbOutput = itemView.findViewById(R.id.pbOutput);
            ivTrouble = itemView.findViewById(R.id.ivOutputTrouble);
            switchOutput = itemView.findViewById(R.id.swOutputSwitch);
        }

        private void bind(final OutputModel item, final OnDeviceItemClickListener listener) {
            // The progress bar is hidden on every bind, including for a null item.
            pbOutput.setVisibility(View.GONE);
            if (item == null)
                tvOutputName.setText(itemView.getContext().getResources().getString(R.string.output));
            else {
                int type = item.getType();
                Pair typeInfo = Consts.deviceTypeCodeMap.get(type);

                // A type label containing "SRN" gives the siren icon; a missing map entry or any
                // other label gives the outlet icon.
                if(typeInfo != null && ((String) typeInfo.first).contains("SRN")) {
                    ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_siren));
                } else {
                    ivIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_outlet));
                }

                // An id of -1 shows the output string, a space, and then the model's name. Any
                // other id shows the name alone.
                if (item.getId() == -1) {
                    String s = itemView.getContext().getResources().getString(R.string.output) + " " + item.name;
                    tvOutputName.setText(s);
                } else {
                    tvOutputName.setText(item.name);
                }

                if (item.isTroubleExist())
                    ivTrouble.setVisibility(View.VISIBLE);
                else
                    ivTrouble.setVisibility(View.INVISIBLE);

                // The click listener is attached only for a non-null item, so a null item keeps
                // the listener from the row's earlier binding.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);
                    }
                });
            }
        }
    }

    /**
     * Holds only the pendant name view.
     */
    private class PendantViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPendantName;

        public PendantViewHolder(View itemView) {
            super(itemView);
            tvPendantName = itemView.findViewById(R.id.tvPendantName);
        }

        /**
         * A null item returns early, so the row keeps the text from its previous binding.
         */
        private void bind(final PendantModel item) {
            if (item == null)
                return;

            // Pendant rows always use the numbered pendant_title template (id 2 shows "3") and
            // never a stored name.
            String name = context.getResources().getString(R.string.pendant_title, String.valueOf(item.id + 1));
            tvPendantName.setText(name);
        }
    }

    private class AccessTagViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAccessTagName;

        public AccessTagViewHolder(View itemView) {
            super(itemView);
            tvAccessTagName = itemView.findViewById(R.id.tvAccessTagName);
        }

        private void bind(final AccessTagModel item) {
            if (item == null)
                return;

            // Same numbering as pendants: the access_tag_title template with id + 1, using the row
            // view's context instead of the adapter's.
            String name = itemView.getContext().getResources().getString(R.string.access_tag_title, String.valueOf(item.id + 1));
            tvAccessTagName.setText(name);
        }
    }

    private class VoiceBoxViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVoiceBoxName;

        public VoiceBoxViewHolder(View itemView) {
            super(itemView);
            tvVoiceBoxName = itemView.findViewById(R.id.tvVoiceBoxName);
        }

        private void bind(final VoiceBoxModel item) {
            if (item == null)
                return;

            String name = item.getName();

            // Only null or the literal "null" triggers the numbered fallback; an empty name is
            // shown as an empty row, unlike in the keypad binding.
            if (name == null || name.equals("null"))
                name = context.getResources().getString(R.string.voicebox_title, String.valueOf(item.getId() + 1));

            tvVoiceBoxName.setText(name);
        }
    }

    private class RepeaterViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRepeaterName;

        public RepeaterViewHolder(View itemView) {
            super(itemView);
            tvRepeaterName = itemView.findViewById(R.id.tvRepeaterName);
        }

        private void bind(final RepeaterModel item) {
            if (item == null)
                return;

            String name = item.getName();

            // Same fallback rule as voice boxes: null or "null" gives repeater_title with id + 1.
            if (name == null || name.equals("null"))
                name = context.getResources().getString(R.string.repeater_title, String.valueOf(item.getId() + 1));

            tvRepeaterName.setText(name);
        }
    }

    private class ExtenderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvExtenderName;

        public ExtenderViewHolder(View itemView) {
            super(itemView);
            tvExtenderName = itemView.findViewById(R.id.tvExtenderName);
        }

        private void bind(final ExtenderModel item) {
            if (item == null)
                return;

            String name = item.getName();

            // Same fallback rule: null or "null" gives extender_title with id + 1.
            if (name == null || name.equals("null"))
                name = context.getResources().getString(R.string.extender_title, String.valueOf(item.getId() + 1));

            tvExtenderName.setText(name);
        }
    }

    /**
     * Only tells the RecyclerView that the row at this position was removed; the backing list is
     * not changed here. The item must already be gone from it, for example through setItems, so
     * that getItemCount matches.
     */
    public void deleteItem(int position) {
        notifyItemRemoved(position);
    }
}
