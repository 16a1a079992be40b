package com.ironsource.mediationsdk.model;

/** Stand-in for IronSource's placement: the reward a rewarded video gives. */
public class Placement {
    private final int rewardAmount;

    public Placement(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
