/*
 * Two callbacks on an OutputModel: toggle its activation, or delete the output.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.models.OutputModel;

public interface CallToOutputsInterface {

    void toggleActivate(OutputModel output);
    void deleteOutput(OutputModel outputModel);
}
