/*
 * Checks that JSONAdaptor turns backend JSON into the typed response models and back. It covers
 * four cases: a single-object answer with status and message, a list answer with results, count
 * and lastSyncTime, an error answer whose status carries error messages, and Date fields written
 * and read as epoch milliseconds. Each test parses a literal string and reads the typed getters,
 * so a renamed JSON field or getter fails here.
 */
package com.dorbevio.vendor.networking.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorbevio.vendor.model.newapis.CustomResponseModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.DigitalKitModelFindResponse;
import com.dorbevio.vendor.model.newapis.ErrorMessage;
import com.dorbevio.vendor.model.newapis.ServiceRequestModel;
import com.dorbevio.vendor.model.newapis.UserModelResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The JSON contract every backend call rests on: the envelopes the app reads through JSONAdaptor,
 * as DorbevioApplication registers it at start.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONAdaptorTest {

    @Test
    public void readsSingleModelAnswer() throws Exception {
        // Nested objects map by field name: message becomes the user model, and contact inside it
        // becomes its own object, so isdCode is read two levels down.
        UserModelResponse response = JSONAdaptor.fromJSON("{\"status\":{\"statusCode\":0},"
                + "\"message\":{\"guid\":\"u-1\",\"firstName\":\"Asha\",\"mobile\":\"9876543210\","
                + "\"contact\":{\"email\":\"asha@example.com\",\"isdCode\":91}}}",
                UserModelResponse.class);

        // The numeric getters return boxed values, so intValue() unboxes them before comparing
        // with a plain int.
        assertEquals(0, response.getStatus().getStatusCode().intValue());
        assertEquals("u-1", response.getMessage().getGuid());
        assertEquals("Asha", response.getMessage().getFirstName());
        // The mobile number is kept as a string, so all ten digits come back exactly as sent.
        assertEquals("9876543210", response.getMessage().getMobile());
        assertEquals(91, response.getMessage().getContact().getIsdCode().intValue());
    }

    @Test
    public void readsListAnswerWithResultsAndCount() throws Exception {
        DigitalKitModelFindResponse response = JSONAdaptor.fromJSON(
                "{\"status\":{\"statusCode\":0},"
                + "\"results\":[{\"guid\":\"dk-1\",\"productName\":\"Washer\"},"
                + "{\"guid\":\"dk-2\",\"productName\":\"Fridge\"}],"
                + "\"count\":7,\"lastSyncTime\":1700000000000}",
                DigitalKitModelFindResponse.class);

        // The two objects in results become a list in their JSON order, so index 1 is the second
        // entry.
        assertEquals(2, response.getResults().size());
        DigitalKitModel second = response.getResults().get(1);
        assertEquals("dk-2", second.getGuid());
        assertEquals("Fridge", second.getProductName());
        // count is read from the JSON's own count of 7, not from the size of results, so the two
        // can differ.
        assertEquals(7, response.getCount().intValue());
        // 1700000000000 is larger than the int range, so lastSyncTime must map to a long.
        assertEquals(1700000000000L, response.getLastSyncTime().longValue());
    }

    @Test
    public void readsErrorAnswerWithItsMessages() throws Exception {
        // An error answer still carries a message object, but only the status is checked here.
        CustomResponseModel response = JSONAdaptor.fromJSON(
                "{\"status\":{\"statusCode\":1,\"errorMessages\":"
                + "[{\"errorCode\":\"token_expired\",\"messageDescription\":\"Session expired\"}]},"
                + "\"message\":{\"guid\":\"ignored\"}}", CustomResponseModel.class);

        assertEquals(1, response.getStatus().getStatusCode().intValue());
        // errorMessages is a list, and its first entry holds both the code and its text.
        ErrorMessage error = response.getStatus().getErrorMessages().get(0);
        assertEquals("token_expired", error.getErrorCode());
        assertEquals("Session expired", error.getMessageDescription());
    }

    @Test
    public void sendsAndReadsDatesAsEpochMilliseconds() throws Exception {
        // Only createdDate is set, so it is the one value the serialized text is checked for.
        ServiceRequestModel request = new ServiceRequestModel();
        request.setCreatedDate(new Date(1700000000000L));

        String json = JSONAdaptor.toJSON(request);
        // The expected text has a space after the colon to match toJSON's layout, and json is the
        // failure message, so a mismatch prints the whole output.
        assertTrue(json, json.contains("\"createdDate\": 1700000000000"));
        ServiceRequestModel read =
                JSONAdaptor.fromJSON("{\"createdDate\":1700000123456}", ServiceRequestModel.class);
        // Reading works the other way: the number becomes a Date whose getTime returns the same
        // 1700000123456 milliseconds.
        assertEquals(1700000123456L, read.getCreatedDate().getTime());
    }
}
