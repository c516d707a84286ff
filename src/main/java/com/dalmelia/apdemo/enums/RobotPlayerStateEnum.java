/*
 * The four player states; their ordinals follow the declared order.
 */
package com.dalmelia.apdemo.enums;

public enum RobotPlayerStateEnum {
    STATE_PLAY, STATE_PAUSE, STATE_STOP, STSTE_IDLE
}
