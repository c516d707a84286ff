/*
 * Sorts robot types into fixed families and brain subsets, and answers questions about a type by
 * checking which of these constant sets holds it. Integer type codes become RobotEnum values
 * through RobotEnum.getRobotType and are then tested against the static EnumSets. getSendRobotType
 * builds on getMainRobotByValue, and matchRobotByScanQRCode builds on getRobotClassByValue.
 * matchRobotType applies per-family rules to decide whether a candidate type may serve a user's
 * type. The only state is the shared constant sets, so the methods keep nothing between calls.
 */
package com.dalmelia.apdemo.util;

import com.dalmelia.apdemo.enums.RobotEnum;

import java.util.EnumSet;

/**
 * 机器人类别
 */
public class RobotClass {

    // N
    public static final EnumSet<RobotEnum> N_CLASS = EnumSet.of(RobotEnum.N);

    // DJ_X
    public static final EnumSet<RobotEnum> DJ_X_CLASS = EnumSet.of(RobotEnum.DJ_X);

    // C
    public static final EnumSet<RobotEnum> C_CLASS = EnumSet.of(RobotEnum.C, RobotEnum.C1_1,
            RobotEnum.C1_2, RobotEnum.C2_1, RobotEnum.C2_2, RobotEnum.C0,
            RobotEnum.C1, RobotEnum.C2, RobotEnum.C3, RobotEnum.C4,
            RobotEnum.C5, RobotEnum.C6, RobotEnum.C7, RobotEnum.C8,
            RobotEnum.C9, RobotEnum.KU201);

    // M
    public static final EnumSet<RobotEnum> M_CLASS = EnumSet.of(RobotEnum.M, RobotEnum.M0,
            RobotEnum.M1, RobotEnum.M1_1, RobotEnum.M2_1, RobotEnum.M2,
            RobotEnum.M3, RobotEnum.M3S, RobotEnum.M4, RobotEnum.M4S,
            RobotEnum.M5, RobotEnum.M6, RobotEnum.M7, RobotEnum.M8,
            RobotEnum.M9
    );
    /**
     * Finer M subsets that matchRobotType uses to choose its rule: M1 and M2 need an exact match,
     * M3/M3S and M4/M4S accept their pair, and M7 to M9 need an exact match.
     */
    public static final EnumSet<RobotEnum> M_CLASS_1 = EnumSet.of(RobotEnum.M1, RobotEnum.M2);
    public static final EnumSet<RobotEnum> M_CLASS_2 = EnumSet.of(RobotEnum.M3, RobotEnum.M4,
            RobotEnum.M3S, RobotEnum.M4S, RobotEnum.M5, RobotEnum.M6);
    public static final EnumSet<RobotEnum> M_CLASS_3 = EnumSet.of(RobotEnum.M7, RobotEnum.M8,
            RobotEnum.M9);

    // D brain
    public static final EnumSet<RobotEnum> M_CLASS_BRAIN_D = EnumSet.of(RobotEnum.M0, RobotEnum.M1_1,
            RobotEnum.M2_1);

    /**
     * The brain-D S types; matchRobotType lets any of them stand in for another.
     */
    public static final EnumSet<RobotEnum> S_CLASS_BRAIN_D = EnumSet.of(RobotEnum.S0, RobotEnum.S1,
            RobotEnum.S2);

    public static final EnumSet<RobotEnum> H_CLASS_BRAIN_D = EnumSet.of(RobotEnum.H0, RobotEnum.H1,
            RobotEnum.H2);

    public static final EnumSet<RobotEnum> H_CLASS = EnumSet.of(RobotEnum.H, RobotEnum.H0,
            RobotEnum.H1, RobotEnum.H2, RobotEnum.H3, RobotEnum.H4,
            RobotEnum.H5, RobotEnum.H6, RobotEnum.H7, RobotEnum.H8,
            RobotEnum.H9);

    /**
     * Every H_CLASS member except H0, H1 and H2, so it is H_CLASS without its brain-D types.
     */
    public static final EnumSet<RobotEnum> H_CLASS_BRAIN_B = EnumSet.of(RobotEnum.H, RobotEnum.H3,
            RobotEnum.H4, RobotEnum.H5, RobotEnum.H6, RobotEnum.H7,
            RobotEnum.H8, RobotEnum.H9);


    public static final EnumSet<RobotEnum> F_CLASS = EnumSet.of(RobotEnum.F, RobotEnum.F0,
            RobotEnum.F1, RobotEnum.F2, RobotEnum.F3, RobotEnum.F4,
            RobotEnum.F5, RobotEnum.F6, RobotEnum.F7, RobotEnum.F8,
            RobotEnum.F9);

    public static final EnumSet<RobotEnum> S_CLASS = EnumSet.of(RobotEnum.S, RobotEnum.S0,
            RobotEnum.S1, RobotEnum.S2, RobotEnum.S3, RobotEnum.S4,
            RobotEnum.S5, RobotEnum.S6, RobotEnum.S7, RobotEnum.S8,
            RobotEnum.S9);

    /**
     * Every S_CLASS member except the brain-D types S0, S1 and S2.
     */
    public static final EnumSet<RobotEnum> S_CLASS_BRAIN_B = EnumSet.of(RobotEnum.S, RobotEnum.S3,
            RobotEnum.S4, RobotEnum.S5, RobotEnum.S6, RobotEnum.S7,
            RobotEnum.S8, RobotEnum.S9);

    public static final EnumSet<RobotEnum> AF_CLASS = EnumSet.of(RobotEnum.AF, RobotEnum.AF0,
            RobotEnum.AF1, RobotEnum.AF2, RobotEnum.AF3, RobotEnum.AF4,
            RobotEnum.AF5, RobotEnum.AF6, RobotEnum.AF7, RobotEnum.AF8,
            RobotEnum.AF9);

    // B brain
    public static final EnumSet<RobotEnum> BRAIN_B_CLASS = EnumSet.of(RobotEnum.C1_1, RobotEnum.C2_1,
            RobotEnum.C3, RobotEnum.C4, RobotEnum.C5, RobotEnum.C6,
            RobotEnum.C7, RobotEnum.C8, RobotEnum.C9);


    /**
     * The U family; getMainRobotByValue maps U5 to U.
     */
    public static final EnumSet<RobotEnum> U_CLASS = EnumSet.of(RobotEnum.U, RobotEnum.U5);

    /**
     * The brain-D C types; both getMainRobotByValue and getSendRobotType map each of them to C0.
     */
    public static final EnumSet<RobotEnum> C_CLASS_BRAIN_D = EnumSet.of(RobotEnum.C0, RobotEnum.C1_2, RobotEnum.C2_2);
    /**
     * Holds the same three members as H_CLASS_BRAIN_D, but isCOMMBranDRobot reads it separately.
     */
    public static final EnumSet<RobotEnum> BRAIN_D_COMMON = EnumSet.of(RobotEnum.H0, RobotEnum.H1, RobotEnum.H2);

    /**
     * 获取机器人所属的主类型，D脑的C类返回C0，D脑的M、S类返回自身，未知类型返回null
     */
    public static RobotEnum getMainRobotByValue(RobotEnum value) {
        // The family checks run in a fixed order, and the first set that holds the value decides
        // the result; a null value is in no EnumSet, so it falls through to null.
        RobotEnum r;
        if (N_CLASS.contains(value)) {
            r = RobotEnum.N;
        } else if (DJ_X_CLASS.contains(value)) {
            r = RobotEnum.DJ_X;
        } else if (C_CLASS.contains(value)) {
            // A C type maps to C0 if it is brain-D and to C otherwise, e.g. C1_2 gives C0 and C3
            // gives C.
            if (C_CLASS_BRAIN_D.contains(value)) {
                r = RobotEnum.C0;
            } else {
                r = RobotEnum.C;
            }
        } else if (M_CLASS.contains(value)) {
            // Brain-D M types keep their own identity (M1_1 gives M1_1), while the rest collapse
            // to M (M4S gives M).
            if (M_CLASS_BRAIN_D.contains(value)) {
                r = value;
            } else {
                r = RobotEnum.M;
            }

        } else if (H_CLASS.contains(value)) {
            if (!H_CLASS_BRAIN_D.contains(value)) {
                r = RobotEnum.H;
            } else {
                // Of the brain-D H types only H0 keeps its identity; H1 and H2 both give H1.
                if (RobotEnum.H0.equals(value)) {
                    r = RobotEnum.H0;
                } else {
                    r = RobotEnum.H1;
                }
            }
        } else if (F_CLASS.contains(value)) {
            r = RobotEnum.F;
        } else if (S_CLASS.contains(value)) {
            // As with M, brain-D S types map to themselves (S1 gives S1) and the others map to S
            // (S7 gives S).
            if (!S_CLASS_BRAIN_D.contains(value)) {
                r = RobotEnum.S;
            } else {
                r = value;
            }
        } else if (AF_CLASS.contains(value)) {
            r = RobotEnum.AF;
        } else if (U_CLASS.contains(value)) {
            r = RobotEnum.U;
        } else {
            r = null;
        }
        return r;
    }

    /**
     * Returns the first family, in the same order as getMainRobotByValue, that holds the decoded
     * type, or null if none does. The result is the shared constant set itself, so callers must
     * not modify it.
     */
    public static EnumSet<RobotEnum> getRobotClassByValue(int value) {
        RobotEnum r = RobotEnum.getRobotType(value);
        return N_CLASS.contains(r) ? N_CLASS :
                DJ_X_CLASS.contains(r) ? DJ_X_CLASS :
                        C_CLASS.contains(r) ? C_CLASS :
                                M_CLASS.contains(r) ? M_CLASS :
                                        H_CLASS.contains(r) ? H_CLASS :
                                                F_CLASS.contains(r) ? F_CLASS :
                                                        S_CLASS.contains(r) ? S_CLASS :
                                                                AF_CLASS.contains(r) ? AF_CLASS :
                                                                        U_CLASS.contains(r) ? U_CLASS : null;
    }

    public static RobotEnum getSendRobotType(int value) {
        // Brain-D C codes go straight to C0, and every other code goes through
        // getMainRobotByValue.
        RobotEnum v = RobotEnum.getRobotType(value);
        if (C_CLASS_BRAIN_D.contains(v)) {
            return RobotEnum.C0;
        } else {
            return getMainRobotByValue(v);
        }
    }


    public static boolean matchRobotByScanQRCode(int originRobotType) {
        EnumSet<RobotEnum> enumSet = getRobotClassByValue(originRobotType);
        // A null family means the original type belongs to no known family, so the match fails.
        if (enumSet != null) {
            return enumSet.contains(RobotEnum.getRobotType(GlobalConfig.BRAIN_TYPE));
        } else {
            return false;
        }
    }


    /**
     * Decides whether the type robotType may be used where userRobotType is expected; if either
     * code does not resolve, the result is false.
     */
    public static boolean matchRobotType(int robotType, int userRobotType) {
        boolean issuccess = true;
        RobotEnum origin = RobotEnum.getRobotType(userRobotType);
        RobotEnum upadata = RobotEnum.getRobotType(robotType);
        if (origin != null && upadata != null) {
            // An N user type accepts any candidate that resolves.
            if (RobotEnum.N.equals(origin)) {
                issuccess = true;
            } else if (C_CLASS.contains(origin)) {
                // Branch order matters here. C1_1 and C2_1 are also in BRAIN_B_CLASS but are
                // caught first and accept only C. C9 is caught before the BRAIN_B_CLASS branch and
                // needs an exact match. That leaves the BRAIN_B_CLASS branch with C3 to C8, which
                // accept C or themselves.
                if (RobotEnum.C1_1.equals(origin) || RobotEnum.C2_1.equals(origin)) {
                    issuccess = RobotEnum.C.equals(upadata);

                } else if (RobotEnum.C0.equals(origin) || RobotEnum.C1_2.equals(origin) || RobotEnum.C2_2.equals(origin)) {
                    issuccess = RobotEnum.C0.equals(upadata) || RobotEnum.C1_2.equals(upadata) || RobotEnum.C2_2.equals(upadata);

                } else if (RobotEnum.C1.equals(origin) || RobotEnum.C2.equals(origin)) {
                    issuccess = RobotEnum.C1.equals(upadata) || RobotEnum.C.equals(upadata);
                } else if (RobotEnum.C9.equals(origin) || RobotEnum.KU201.equals(origin)) {
                    issuccess = origin.equals(upadata);
                } else if (BRAIN_B_CLASS.contains(origin)) {
                    issuccess = RobotEnum.C.equals(upadata) || origin.equals(upadata);
                } else {
                    // The only C_CLASS value that reaches this point is C itself, so it needs an
                    // exact match.
                    issuccess = origin.equals(upadata);

                }
            } else if (M_CLASS.contains(origin)) {
                if (M_CLASS_1.contains(origin)) {
                    issuccess = origin.equals(upadata);

                } else if (M_CLASS_2.contains(origin)) {
                    if (RobotEnum.M3.equals(origin) || RobotEnum.M3S.equals(origin)) {
                        issuccess = RobotEnum.M3.equals(upadata) || RobotEnum.M3S.equals(upadata);
                    } else if (RobotEnum.M4.equals(origin) || RobotEnum.M4S.equals(origin)) {
                        issuccess = RobotEnum.M4.equals(upadata) || RobotEnum.M4S.equals(upadata);
                    } else if (RobotEnum.M5.equals(origin)) {
                        // M5 accepts M or M5, while M6 needs an exact match.
                        issuccess = RobotEnum.M.equals(upadata) || origin.equals(upadata);
                    } else {
                        issuccess = origin.equals(upadata);
                    }
                } else if (M_CLASS_3.contains(origin)) {
                    issuccess = origin.equals(upadata);
                } else if (M_CLASS_BRAIN_D.contains(origin)) {
                    issuccess = origin.equals(upadata);
                }  else {
                    // After the branches above, only M is left here, and it accepts any M-family
                    // candidate.
                    issuccess = M_CLASS.contains(upadata);
                }
            } else if (H_CLASS.contains(origin)) {
                if (RobotEnum.H0.equals(origin)) {
                    issuccess = RobotEnum.H0.equals(upadata);
                } else if (RobotEnum.H1.equals(origin) || RobotEnum.H2.equals(origin)) {
                    issuccess = RobotEnum.H1.equals(upadata) || RobotEnum.H2.equals(upadata);
                } else if (RobotEnum.H3.equals(origin) || RobotEnum.H4.equals(origin)) {
                    issuccess = RobotEnum.H3.equals(upadata) || RobotEnum.H4.equals(upadata);
                } else if (RobotEnum.H5.equals(origin) || RobotEnum.H6.equals(origin)) {
                    // H5 and H6 accept each other or H.
                    issuccess = RobotEnum.H5.equals(upadata) || RobotEnum.H6.equals(upadata) || RobotEnum.H.equals(upadata);
                } else if (origin.equals(RobotEnum.H)) {
                    // An H user type accepts any brain-B H type, but none of H0, H1 or H2.
                    issuccess = H_CLASS_BRAIN_B.contains(upadata);
                } else {
                    // Only H7, H8 and H9 reach this point, and each accepts itself or H.
                    issuccess = origin.equals(upadata) || upadata.equals(RobotEnum.H);
                }
            } else if (F_CLASS.contains(origin)) {
                // F and AF types accept themselves or the family head; for example, F3 accepts F3
                // or F, and F accepts only F.
                issuccess = origin.equals(upadata) || upadata.equals(RobotEnum.F);

            } else if (S_CLASS.contains(origin)) {
                if (S_CLASS_BRAIN_D.contains(origin)) {
                    // Brain-D S types accept any brain-D S type, e.g. S0 accepts S2.
                    issuccess = S_CLASS_BRAIN_D.contains(upadata);
                } else if (origin.equals(RobotEnum.S)) {
                    issuccess = S_CLASS_BRAIN_B.contains(upadata);
                } else {
                    // S3 to S9 accept themselves or S.
                    issuccess = origin.equals(upadata) || upadata.equals(RobotEnum.S);
                }
            } else if (AF_CLASS.contains(origin)) {
                issuccess = origin.equals(upadata) || upadata.equals(RobotEnum.AF);
            } else if (DJ_X_CLASS.contains(origin)) {
                issuccess = origin.equals(upadata);
            } else if (U_CLASS.contains(origin)) {
                issuccess = origin.equals(upadata);
            } else {
                // A user type that resolves but belongs to no family fails.
                issuccess = false;
            }
        } else {
            issuccess = false;
        }
        return issuccess;
    }


    /**
     * 通用D脑的类包括C0,C1_2,C2_2,M0,M1_1,M2_1,S0,S1,S2,H0,H1,H2
     */

    public static boolean isBranDRobot(int value) {
        // True when the decoded type is in any of the four brain-D subsets; a code that does not
        // resolve gives false.
        RobotEnum r = RobotEnum.getRobotType(value);
        return C_CLASS_BRAIN_D.contains(r) || M_CLASS_BRAIN_D.contains(r) || S_CLASS_BRAIN_D.contains(r) || H_CLASS_BRAIN_D.contains(r);
    }


    public static boolean isCBranDRobot(int value) {
        RobotEnum r = RobotEnum.getRobotType(value);
        return C_CLASS_BRAIN_D.contains(r);
    }

    public static boolean isMBranDRobot(int value) {
        RobotEnum r = RobotEnum.getRobotType(value);
        return M_CLASS_BRAIN_D.contains(r);
    }

    public static boolean isSBranDRobot(int value) {
        RobotEnum r = RobotEnum.getRobotType(value);
        return S_CLASS_BRAIN_D.contains(r);
    }

    public static boolean isCOMMBranDRobot(int value) {
        RobotEnum r = RobotEnum.getRobotType(value);
        return BRAIN_D_COMMON.contains(r);
    }

    public static boolean isHBranDRobot(int value) {
        RobotEnum r = RobotEnum.getRobotType(value);
        return H_CLASS_BRAIN_D.contains(r);
    }

    public static boolean isBranCRobot(int value) {
        RobotEnum r = RobotEnum.getRobotType(value);
        return C_CLASS.contains(r);
    }

    public static boolean isFRobot(int value) {
        RobotEnum r = RobotEnum.getRobotType(value);
        return F_CLASS.contains(r);
    }
}
