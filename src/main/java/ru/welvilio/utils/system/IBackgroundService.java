package ru.welvilio.utils.system;

/**
 * The contract between foreground component and background service (like {@link Service})<br><br>
 * The Foreground component commonly next for one of the list:<br> <br>
 * 1. The Activity that currently visible to user<br>
 * 2. The owner component of the service (The parent of service)<br>
 * 3. The Application itself<br><br>
 * In most cases the background service should deactivate whne foreground compoenent will be destroyed and may reactivate whne it will be recreated.<br>
 * So foreground component should call {@link #deactivate()} when it is going background and to call {@link #activate()} when it appears to user.
 * If the purpose of service is to power the foreground component in any way, the service core mechanisms (related to this power source) can be stopped<br>
 * at {@link #deactivate()} and runned again at {@link #activate()}. Another part of service's nature, that not directly related to tightened with foreground component,
 * can be stayed runed
 */
public interface IBackgroundService {
    /**
     * Stop/deactivate the service's facilities related to foreground component activity
     */
    void deactivate();
    /**
     * Start/reactivate the service's facilities related to foreground component activity
     */
    void activate();
}
