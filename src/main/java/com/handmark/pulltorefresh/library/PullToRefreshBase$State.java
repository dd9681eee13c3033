package com.handmark.pulltorefresh.library;

public enum PullToRefreshBase$State
{
    RESET(0x0),
    PULL_TO_REFRESH(0x1),
    RELEASE_TO_REFRESH(0x2),
    REFRESHING(0x8),
    /**
     * 0x9 is REFRESHING's 0x8 plus the 0x1 bit. Values must stay distinct for mapIntToValue.
     */
    MANUAL_REFRESHING(0x9),
    REFRESH_NO_NET(0x11),
    OVERSCROLLING(0x10);


    private int mIntValue;

    // value是设置PullToRefresh各种状态的一个flag属性
    private PullToRefreshBase$State(int value) {
        mIntValue = value;
    }


    /**
     * Maps an int to a specific state. Useful for saving/restoring state
     *
     * @param stateInt
     * @return State for intValue, <var>RESET</var> if
     *         mIntValue unknown
     */
    static PullToRefreshBase$State mapIntToValue(final int stateInt) {
        // The scan goes in declaration order. An unmatched value such as 0x3 returns RESET.
        for (PullToRefreshBase$State value : values()) {
            if (stateInt == value.getIntValue()) {
                return value;
            }
        }

        // If we get here, must be an unknown mIntValue
        return RESET;
    }

    int getIntValue() {
        return mIntValue;
    }
}
