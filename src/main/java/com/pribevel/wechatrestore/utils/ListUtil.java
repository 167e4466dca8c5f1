package com.pribevel.wechatrestore.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Small list helpers.
 */
public class ListUtil {

    public static String[] toArray(List<String> list) {
        return list.toArray(new String[0]);
    }

    /**
     * Position of the first element equal to item, or -1.
     */
    public static <T> int indexOf(List<T> list, T item) {
        return list.indexOf(item);
    }

    /**
     * The first element the predicate accepts, or null.
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        for (T t : list) {
            if (predicate.test(t)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Every element the predicate accepts, in list order.
     */
    public static <T> List<T> findAll(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T t : list) {
            if (predicate.test(t)) {
                result.add(t);
            }
        }
        return result;
    }
}
