/*
 * Wraps one item in an immutable list of size one.
 */
package com.cocos.game;

import java.util.Collections;
import java.util.List;

class ListHelper {
    static <T> List<T> listOf(T item) {
        return Collections.singletonList(item);
    }
}
