/*
 * Combines any number of jdeferred promises into one that resolves with all of their results once
 * each one resolves, or rejects on the first failure. A fresh DefaultDeferredManager is created on
 * each call.
 */
package com.galvinix.gateway.suricataCore.util;

import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class JavaUtil {
    public static Promise<MultipleResults, OneReject, MasterProgress> waitToPromises(Promise... promises){
        return new DefaultDeferredManager().when(promises);
    }
}
