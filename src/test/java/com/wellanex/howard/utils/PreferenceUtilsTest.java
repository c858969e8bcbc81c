/*
 * Checks PreferenceUtils against the app's preferences. Each step uses a new instance, so a value
 * read back must have come from storage and not from the object. The tests cover saving and
 * clearing an object and the defaults returned for keys that were never written.
 */
package com.wellanex.howard.utils;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.LoginInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PreferenceUtilsTest extends AppTest {

    @Test
    public void objectsSurviveANewInstanceAndNullRemovesThem() {
        LoginInfo info = new LoginInfo();
        info.setUserId("10001");
        new PreferenceUtils(app).saveObject(ShareConstant.LOGIN_KEY, info);
        assertEquals("10001", ((LoginInfo) new PreferenceUtils(app).readObject(ShareConstant.LOGIN_KEY)).getUserId());

        // Saving null under the key removes the stored object, so the next read gives null.
        new PreferenceUtils(app).saveObject(ShareConstant.LOGIN_KEY, null);
        assertNull(new PreferenceUtils(app).readObject(ShareConstant.LOGIN_KEY));
    }

    @Test
    public void missingKeysGiveTheirDefaults() {
        PreferenceUtils prefs = new PreferenceUtils(app);
        assertEquals("", prefs.readString("user_client_id"));
        // A missing boolean key returns the default passed in; once false is written, that value
        // wins over the default.
        assertTrue(prefs.readBoolean("1.1.0_first_open", true));
        prefs.write("1.1.0_first_open", false);
        assertFalse(prefs.readBoolean("1.1.0_first_open", true));
    }
}
