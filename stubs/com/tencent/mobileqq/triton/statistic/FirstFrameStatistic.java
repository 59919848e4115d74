// Stands in for the Triton game engine's first-frame statistic: two timings of the launch.
package com.tencent.mobileqq.triton.statistic;

public class FirstFrameStatistic {
    public final long launchTime;
    public final long drawTime;

    public FirstFrameStatistic(long launchTime, long drawTime) {
        this.launchTime = launchTime;
        this.drawTime = drawTime;
    }
}
