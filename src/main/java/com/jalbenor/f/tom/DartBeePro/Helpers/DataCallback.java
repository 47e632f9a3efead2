/*
 * Receives a ChartDataHolder once the caller's data is ready.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers;

import com.jalbenor.f.tom.DartBeePro.Dataholders.ChartDataHolder;

public interface DataCallback {
    void onDataReady(ChartDataHolder data);
}
