/*
 * Pins the pure rules in ServiceCtrl and SendFileUtils that media sync relies on. They cover which
 * robot types sync and from what firmware, which half of an "a_b" json version the app language
 * picks, and how a stored json name splits into version and language. They also cover how a number
 * becomes two bytes.
 */
package com.dalmelia.apdemo.sri.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules media sync rests on: which robots sync, which json version counts, what goes to the robot. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Test
    public void onlySupportedRobotsFromTheirMinimumFirmwareSync() {
        assertTrue(ServiceCtrl.isSupportRotbot("C0"));
        assertFalse(ServiceCtrl.isSupportRotbot("S0"));
        assertFalse(ServiceCtrl.isNeedGetService("C0", "02.08.00.53"));
        assertTrue(ServiceCtrl.isNeedGetService("C0", "02.08.00.54"));
        assertFalse(ServiceCtrl.isNeedGetService("M1_1", "01.75.99.99"));
        assertTrue(ServiceCtrl.isNeedGetService("M0", "01.12.00.33"));
    }

    @Test
    public void theAppLanguagePicksItsPartOfTheRobotsJsonVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // The default language takes the part after the underscore, and zh takes the part before
        // it. A version with no underscore is returned whole.
        assertEquals("9", ServiceCtrl.getJsonVersion(context, "7_9"));
        assertEquals("7", ServiceCtrl.getJsonVersion(context, "7"));
        // Changes the locale for the rest of this test, so it comes after the default-language
        // checks.
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals("7", ServiceCtrl.getJsonVersion(context, "7_9"));
        assertEquals("cn", ServiceCtrl.getLang(context));
    }

    @Test
    public void theStoredJsonNameGivesTheVersionAndLanguageSentToTheRobot() {
        // The last underscore field is the version and the one before it is the language.
        assertEquals("4", SendFileUtils.getJsonVersion("m1_1_en_4"));
        assertEquals("en", SendFileUtils.getJsonLanguage("m1_1_en_4"));
        // "0" is the name never stored: nothing is sent
        assertNull(SendFileUtils.getJsonVersion("0"));
        assertFalse(SendFileUtils.setRobotJsonVersion(SendFileUtils.getJsonVersion("0"), "en"));
        // 300 is 0x012C, split high byte first into 0x01 and 0x2C.
        assertEquals(0x01, SendFileUtils.intToBytes2(300)[0]);
        assertEquals(0x2C, SendFileUtils.intToBytes2(300)[1]);
    }
}
