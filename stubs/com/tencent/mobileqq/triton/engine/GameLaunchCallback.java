// Stands in for the Triton game engine's launch callback: told when the first frame is drawn.
package com.tencent.mobileqq.triton.engine;

import com.tencent.mobileqq.triton.statistic.FirstFrameStatistic;

public interface GameLaunchCallback {
    void onFirstFrame(FirstFrameStatistic statistic);
}
