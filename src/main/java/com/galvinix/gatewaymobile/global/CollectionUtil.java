package com.galvinix.gatewaymobile.global;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Small list helpers for callers written before java.util.function could be used.
 */
public class CollectionUtil {

    public interface Function<A, B> {
        B apply(A a);
    }

    public interface Predicate<A> {
        boolean apply(A a);
    }

    /**
     * A new list holding f applied to each item, in order.
     */
    public static <A, B> ArrayList<B> transform(Collection<? extends A> source, Function<? super A, ? extends B> f) {
        ArrayList<B> result = new ArrayList<>();
        for (A item : source) {
            result.add(f.apply(item));
        }
        return result;
    }

    /**
     * A new list holding the items that pass the predicate, in order.
     */
    public static <A> ArrayList<A> filter(Collection<? extends A> source, Predicate<? super A> predicate) {
        ArrayList<A> result = new ArrayList<>();
        for (A item : source) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
