/*
 * Wizard page that lets the user pick one of four room-size bands with radio buttons and stores
 * the choice as a string on the shared AddDeviceProcess. setCallbacks first puts the saved band
 * into the radio group, then keeps the process updated as the selection changes. The constructor
 * and setMode both tell the host to switch to room-size mode.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public class WizardAddDeviceRoomSize extends WizardAddDevice {
    RadioGroup rgSizeRoom;

    public WizardAddDeviceRoomSize(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int myResId, ViewFlipper container, AddDeviceProcess addDeviceProcess) {
        super(context, myResId, container, callToAddDeviceInterface, addDeviceProcess);
        // Tells the host this page is in room-size mode as soon as it is built; setMode repeats
        // the same call when the page is shown again.
        this.callToAddDeviceInterface.setRoomSizeMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        return true;
    }

    @Override
    public void setCallbacks() {
        rgSizeRoom = (RadioGroup) myView.findViewById(R.id.rgSizeRoom);
        // Maps the saved string back to its button, for example "medium" checks rbBtTenTw; any
        // other value leaves the group unchecked. getRoomSize must not return null, since a switch
        // on a null String throws NullPointerException.
        switch (addDeviceProcess.getRoomSize()) {
            case "small":
                rgSizeRoom.check(R.id.rbUpTen);
                break;
            case "medium":
                rgSizeRoom.check(R.id.rbBtTenTw);
                break;
            case "large":
                rgSizeRoom.check(R.id.rbBtTwFif);
                break;
            case "xlarge":
                rgSizeRoom.check(R.id.rbOverFifty);
                break;
        }
        // Attached after the initial check, so restoring the saved band does not call setRoomSize
        // again.
        rgSizeRoom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbUpTen:
                        addDeviceProcess.setRoomSize("small");
                        break;
                    case R.id.rbBtTenTw:
                        addDeviceProcess.setRoomSize("medium");
                        break;
                    case R.id.rbBtTwFif:
                        addDeviceProcess.setRoomSize("large");
                        break;
                    case R.id.rbOverFifty:
                        addDeviceProcess.setRoomSize("xlarge");
                        break;
                }
            }
        });
    }

    @Override
    public void setMode() {
        this.callToAddDeviceInterface.setRoomSizeMode();
    }
}
