/*
 * Ties each media kind to its GlobalConfig type code, which getValue returns.
 */
package com.dalmelia.apdemo.enums;

import com.dalmelia.apdemo.util.GlobalConfig;

public enum MediaTypeEnum {
    /**
     * FileUtils.getUploadDirPath chooses the robot folder from these constants.
     */
    AUDIO(GlobalConfig.MEDIA_FILE_TYPE_AUDIO), VIDEO(GlobalConfig.MEDIA_FILE_TYPE_VIDEO), IMAGE(GlobalConfig.MEDIA_FILE_TYPE_IMG);

    private int value;

    private MediaTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
