/*
 * Single callback asking the implementer to toggle activation of an OutputModel.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.models.OutputModel;

public interface CallToMainOutputsInterface {

    void toggleActivate(OutputModel output);
}
