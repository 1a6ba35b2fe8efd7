/*
 * Declares a typed supplier whose get method produces a Result.
 */
package app.contract;

import core.Result;

public interface Supplier<T> {
    Result get();
}
