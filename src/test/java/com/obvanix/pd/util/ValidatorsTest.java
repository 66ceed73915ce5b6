package com.obvanix.pd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Input rules of the account screens and the message for each server code. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void phoneEmailAccountPasswordAndCodeRules() {
        assertTrue(ErrorCodes.isMobile("13800138000"));
        assertFalse(ErrorCodes.isPhoneNumber("23800138000"));
        assertFalse(ErrorCodes.isValidPhone("1380013800"));
        assertTrue(ErrorCodes.isEmail("a.b@mail.example.com"));
        assertFalse(ErrorCodes.isValidEmail("a.b@mail"));
        // retrieving a password accepts a phone or an e-mail as the account
        assertTrue(ErrorCodes.isValidAccount("player_01"));
        assertTrue(ErrorCodes.isValidAccount("a.b@mail.example.com"));
        assertTrue(ErrorCodes.isValidLoginName("13800138000"));
        assertFalse(ErrorCodes.isValidAccount("1ab"));
        assertTrue(ErrorCodes.isValidPassword("secret1"));
        assertFalse(ErrorCodes.isValidPassword("12345"));
        assertFalse(ErrorCodes.isValidPassword("has space"));
        assertTrue(ErrorCodes.isValidPhoneCode("123456"));
        assertFalse(ErrorCodes.isValidPhoneCode("12a4"));
    }

    @Test
    public void idCardNumberNeedsItsCheckDigit() {
        assertTrue(ValidateUtils.isValidCid("11010519491231002X"));
        assertTrue(ValidateUtils.isValidCid("440304199001011233"));
        assertFalse(ValidateUtils.isValidCid("440304199001011234"));
        assertFalse(ValidateUtils.isValidCid("4403041990010112"));
    }

    @Test
    public void everyServerCodeHasAMessage() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceUtils.init(context);
        assertEquals(context.getString(ResourceUtils.getStringId("pd_sdk_error_code_need_realname")),
                context.getText(ErrorCodes.getErrorMessageId(10112209)).toString());
        // an unknown code still gives a message, so the caller keeps the server's code
        assertEquals(context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")),
                context.getText(ErrorCodes.getErrorMessageId(12345)).toString());
    }
}
