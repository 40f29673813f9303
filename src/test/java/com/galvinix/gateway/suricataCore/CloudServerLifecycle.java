package com.galvinix.gateway.suricataCore;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stubs.server.CloudServer;

/**
 * Starts the cloud server stand-in before Robolectric creates any test's Application, so the app's
 * network layer, made once per run, points at it whichever test comes first.
 */
public class CloudServerLifecycle implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // As on a device: Retrofit then hands its callbacks to the main thread, as the screens
        // that use them expect.
        System.setProperty("java.vm.name", "Dalvik");
        CloudServer.start();
    }
}
