package com.cydelor.ui.transform;

import android.graphics.Matrix;

/**
 * Told each time an animated matrix takes a new value.
 */
public interface MatrixRefreshListener {
    void onRefresh(Matrix matrix);
}
