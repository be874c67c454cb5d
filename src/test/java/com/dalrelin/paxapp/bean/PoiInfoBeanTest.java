/*
 * Writes a PoiInfoBean with its place, city and two flags into a Parcel, reads it back through
 * CREATOR and checks each value.
 */
package com.dalrelin.paxapp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picked place crosses screens as a parcel: every field must come back in its own slot. */
@RunWith(RobolectricTestRunner.class)
public class PoiInfoBeanTest {
    @Test
    public void parcelRoundTripKeepsPlaceAndFlags() {
        PoiInfoBean bean = new PoiInfoBean("uid-1", new LatLng(31.2, 121.5), "1 Road", "Station");
        bean.city = "Shanghai";
        bean.isSelect = true;
        bean.isPano = true;
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds so that CREATOR reads from the first value written.
        parcel.setDataPosition(0);
        PoiInfoBean back = PoiInfoBean.CREATOR.createFromParcel(parcel);
        assertEquals("Station", back.name);
        assertEquals("1 Road", back.address);
        assertEquals("Shanghai", back.city);
        assertEquals(121.5, back.location.longitude, 0);
        // hasCaterDetails was never set, so it must come back false while the two flags that were
        // set come back true.
        assertTrue(back.isSelect && back.isPano && !back.hasCaterDetails);
    }
}
