/*
 * Writes a ParcelableMap holding one Integer key mapped to a one-Question list into a Parcel and
 * reads it back through CREATOR. It checks that the map size, the key, and the question's id and
 * subject all survive the round trip.
 */
package com.evvizo.newtiku.model;

import static org.junit.Assert.*;

import android.os.Parcel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableMapTest {

    @Test
    public void parcelRoundTrip() {
        Question question = new Question();
        question.setId("7");
        question.setSubject("1+1=?");
        HashMap<Integer, List<Question>> map = new HashMap<>();
        map.put(3, Arrays.asList(question));
        ParcelableMap sent = new ParcelableMap();
        sent.setMap(map);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required, or createFromParcel would start reading at the end
        // of the written data.
        parcel.setDataPosition(0);
        ParcelableMap received = ParcelableMap.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after createFromParcel has finished reading from it.
        parcel.recycle();

        assertEquals(1, received.getMap().size());
        Question back = received.getMap().get(3).get(0);
        assertEquals("7", back.getId());
        assertEquals("1+1=?", back.getSubject());
    }
}
