/*
 * Robolectric tests of a service request's tracking screen, opened from the reports list by
 * open(), which also raises the request and keeps it in the request field. stored() reads that
 * request back from the server's store by guid, so the tests check replies, attachments, status
 * changes and engineer assignment on the server, not only on screen. open() must therefore run
 * before any stored() call.
 */
package com.dorbevio.vendor.servicerequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.ServiceRequestTrackDetailsAttachmentActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TrackServiceRequestTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Set by open() and read by stored() and the srn checks.
     */
    private JsonObject request;

    /** A request raised for Anita's kit, opened from the service-request reports. */
    private Activity open(String mobile) {
        // Each test signs in with its own mobile number.
        DashboardActivity dashboard = backend.dashboard(mobile, "Iyer Electronics");
        request = Screens.request(backend, Screens.kit(backend, Screens.product(backend), "Anita", "9822200001"), "Repair", "Screen stays dark");
        Activity list = Screens.requests(dashboard);
        Screens.tap(list, "Screen stays dark");
        Activity details = Backend.next(list);
        // The details screen counts as loaded once it shows both the request's srn and its
        // description.
        Backend.await(() -> Backend.shows(details, request.get("srn").getAsString()) && Backend.shows(details, "Screen stays dark"));
        return details;
    }

    private JsonObject stored() {
        return backend.server.store.get(Store.SERVICE_REQUESTS, request.get("guid").getAsString());
    }

    @Test
    public void historyRepliesWithMessageAndAttachmentThenResolvedAndReopened() throws Exception {
        Activity shown = open("9876543250");
        Backend.type(shown, R.id.sr_track_reply_msg_et, "Engineer visits tomorrow");
        shown.findViewById(R.id.sr_track_send_msg_btn).performClick();
        Backend.await(() -> Backend.shows(shown, "Engineer visits tomorrow"));

        shown.findViewById(R.id.sr_track_attach_ib).performClick();
        shown.findViewById(R.id.camera_ll).performClick();
        // Choosing the camera opens the attachment screen, and its file path is given to
        // Screens.camera as where the picture goes.
        ServiceRequestTrackDetailsAttachmentActivity attach = (ServiceRequestTrackDetailsAttachmentActivity) Backend.next(shown);
        Screens.camera(attach, attach.getFilePath());
        Backend.type(attach, R.id.sr_track_reply_msg_et, "Photo of the panel");
        attach.findViewById(R.id.sr_track_send_msg_btn).performClick();
        // Sending from the attachment screen finishes it.
        Backend.await(() -> attach.isFinishing());
        // Robolectric does not deliver the finished screen's result by itself, so it is handed to
        // the details screen with the attachment screen's result code and no data.
        shadowOf(shown).receiveResult(attach.getIntent(), shadowOf(attach).getResultCode(), null);
        Backend.await(() -> Backend.shows(shown, "Photo of the panel"));
        // The request's stored history holds a /files/ path, so the picture reached the server.
        assertTrue(stored().get("serviceRequestHistories").toString().contains("/files/"));

        shown.findViewById(R.id.resolve_button).performClick();
        Backend.await(() -> Backend.shows(shown, "Resolved") && shown.findViewById(R.id.reopen_bttn).isShown());
        // Resolving stores SR_RESOLVED and shows the reopen button.
        assertEquals(Integer.valueOf(Store.SR_RESOLVED), Store.integer(stored(), "srStatus"));
        shown.findViewById(R.id.reopen_bttn).performClick();
        Screens.ok(shown);
        // A confirmed reopen stores SR_REOPEN and shows the reply box again.
        Backend.await(() -> Integer.valueOf(Store.SR_REOPEN).equals(Store.integer(stored(), "srStatus"))
                && shown.findViewById(R.id.sr_track_reply_msg_et).isShown());
    }

    @Test
    public void engineerAssignedFromTheSelection() {
        Activity details = open("9876543251");
        // The engineer is made after the details screen is open and must still appear in the
        // selection.
        Screens.engineer(backend, "Sunil", "9811100009");
        details.findViewById(R.id.assign_serv_eng_button).performClick();
        Activity selection = Backend.next(details);
        Screens.tap(selection, "Sunil");
        selection.findViewById(R.id.submit_button).performClick();
        Screens.ok(selection);
        Activity shown = Backend.back(details);
        Backend.await(() -> Backend.shows(shown, "Sunil is assigned to this request.")
                && Backend.shows(shown, shown.getString(R.string.un_assign_serv_eng)));
        // The store records the chosen engineer's name on the request.
        assertEquals("Sunil", Store.str(stored(), "serviceEngineerName"));
    }
}
