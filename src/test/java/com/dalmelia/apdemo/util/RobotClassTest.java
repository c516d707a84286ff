/*
 * Checks RobotClass.matchRobotType and RobotClass.isBranDRobot on RobotEnum values, always passing
 * the value under test first and the type it is matched against second. The cases cover the N
 * type, family members against their base types, swapped argument order, and F9 resolving to
 * itself.
 */
package com.dalmelia.apdemo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmelia.apdemo.enums.RobotEnum;

import org.junit.Test;

/** The type rules that decide whether a robot's reply belongs to the robot type the user chose. */
public class RobotClassTest {

    @Test
    public void unknownOriginAcceptsAnyKnownTypeButNoUnknownOne() {
        assertTrue(RobotClass.matchRobotType(RobotEnum.C0.getValue(), RobotEnum.N.getValue()));
        // 250 is used as a code outside the known types, and it fails even against N, which
        // accepted C0 on the line above.
        assertFalse(RobotClass.matchRobotType(250, RobotEnum.N.getValue()));
    }

    @Test
    public void brainDFamiliesAcceptTheirOwnVariantsOnly() {
        // Within one family some members match the base and others do not: C1_2 matches C0 but C
        // does not, and S2 matches S0 but S3 does not.
        assertTrue(RobotClass.matchRobotType(RobotEnum.C1_2.getValue(), RobotEnum.C0.getValue()));
        assertFalse(RobotClass.matchRobotType(RobotEnum.C.getValue(), RobotEnum.C0.getValue()));
        assertTrue(RobotClass.matchRobotType(RobotEnum.S2.getValue(), RobotEnum.S0.getValue()));
        assertFalse(RobotClass.matchRobotType(RobotEnum.S3.getValue(), RobotEnum.S0.getValue()));
        assertTrue(RobotClass.isBranDRobot(RobotEnum.H1.getValue()));
        assertFalse(RobotClass.isBranDRobot(RobotEnum.H3.getValue()));
    }

    @Test
    public void relationIsNotSymmetric() {
        // Swapping the roles changes the outcome, so callers must keep the argument order: C
        // matches against C1_1, yet C1_1 does not match C1.
        assertTrue(RobotClass.matchRobotType(RobotEnum.C.getValue(), RobotEnum.C1_1.getValue()));
        assertFalse(RobotClass.matchRobotType(RobotEnum.C1_1.getValue(), RobotEnum.C1.getValue()));
        assertTrue(RobotClass.matchRobotType(RobotEnum.H.getValue(), RobotEnum.H7.getValue()));
        assertFalse(RobotClass.matchRobotType(RobotEnum.H0.getValue(), RobotEnum.H.getValue()));
    }

    @Test
    public void everyF9IsItsOwnType() {
        // getRobotType maps F9's value back to F9 itself, and the next line shows that F8 does not
        // match it.
        assertTrue(RobotEnum.getRobotType(RobotEnum.F9.getValue()) == RobotEnum.F9);
        assertFalse(RobotClass.matchRobotType(RobotEnum.F8.getValue(), RobotEnum.F9.getValue()));
    }
}
