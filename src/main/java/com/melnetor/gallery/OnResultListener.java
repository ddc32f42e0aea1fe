/*
 * Callback that builds an Intent from a result value of type T.
 */
package com.melnetor.gallery;

import android.content.Intent;

public interface OnResultListener<T> {
    Intent onResultAttached(T t);
}
