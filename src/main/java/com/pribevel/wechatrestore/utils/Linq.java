package com.pribevel.wechatrestore.utils;

import java.util.List;
import java.util.function.Predicate;

/**
 * A fluent wrapper over a list: Linq.of(list).first(pred).
 */
public class Linq<T> {
    private final List<T> list;

    private Linq(List<T> list) {
        this.list = list;
    }

    public static <T> Linq<T> of(List<T> list) {
        return new Linq<>(list);
    }

    /**
     * The first element the predicate accepts, or null.
     */
    public T first(Predicate<T> predicate) {
        return ListUtil.find(list, predicate);
    }
}
