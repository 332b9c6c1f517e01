/*
 * Writes a DataWrapper holding a PhoneCallInfo into a Parcel, rewinds it and reads it back through
 * DataWrapper.CREATOR, checking that the subclass comes back as its own type with its fields and a
 * device id of 8.
 */
package com.selrador.system.entity.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataWrapperTest {

    @Test
    public void phoneCallInfoComesBackWithItsClassIdAndFields() {
        PhoneCallInfo call = new PhoneCallInfo();
        call.callStatus = 1;
        call.callType = 2;
        call.number = "10086";
        call.name = "home";
        DataWrapper wrapper = new DataWrapper();
        wrapper.setSourceInfo(call);

        Parcel parcel = Parcel.obtain();
        wrapper.writeToParcel(parcel, 0);
        // Without rewinding, reading would start after the written data.
        parcel.setDataPosition(0);
        SourceInfo back = DataWrapper.CREATOR.createFromParcel(parcel).getSourceInfo();
        parcel.recycle();

        assertTrue(back instanceof PhoneCallInfo);
        PhoneCallInfo got = (PhoneCallInfo) back;
        // No device id is set here, so the 8 has to come from PhoneCallInfo or DataWrapper
        // themselves.
        assertEquals(8, got.getDeviceID());
        assertEquals(1, got.callStatus);
        assertEquals(2, got.callType);
        assertEquals("10086", got.number);
        assertEquals("home", got.name);
    }
}
