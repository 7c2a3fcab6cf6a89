/*
 * Drives the app's Bixby actions and app-state reports under Robolectric through Sbixby. Each
 * action test sends one action with an empty Bundle and collects every string reply in the replies
 * list. It then checks the JSON of the first reply, or that no reply came at all. The state test
 * opens three screens in turn and, after each one, reads the current screen name out of the
 * app-state JSON.
 */
package com.samsung.android.scan3d.main.bixby;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.scan3d.ModelFiles;
import com.samsung.android.scan3d.gallery.Scan3DGalleryActivity;
import com.samsung.android.scan3d.host.Start;
import com.samsung.android.scan3d.main.arcamera.Scan3DCameraActivity;
import com.samsung.android.scan3d.util.files.FilePath;
import com.samsung.android.sdk.bixby2.Sbixby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BixbyTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The callback passed in ask fills this list. JUnit makes a new test instance for each test
     * method, so every test starts with an empty list.
     */
    private final List<String> replies = new ArrayList<>();

    private void ask(String action) {
        // executeAction must return true even for an action that sends no reply. Acceptance is
        // checked here, and the replies are checked by each test.
        assertTrue(Sbixby.executeAction(app, action, new Bundle(), replies::add));
    }

    @Test
    public void checkAppStatusRepliesSuccessAndVersion() {
        ask("viv.scan3dApp.CheckAppStatus");
        assertEquals(List.of("{\"result\":\"success\",\"version\":\"1.0.0\"}"), replies);
    }

    @Test
    public void get3DModelsRepliesEachModelWithItsThumbnailUri() throws Exception {
        // The id returned here must come back as the model's mid string. The name "1" reappears in
        // the thumbnail file name below.
        int id = ModelFiles.saved("1", 1f, true);
        ask("viv.scan3dApp.Get3D_Models");
        JsonObject reply = JsonParser.parseString(replies.get(0)).getAsJsonObject();
        assertEquals("success", reply.get("result").getAsString());
        JsonObject model = reply.getAsJsonArray("models").get(0).getAsJsonObject();
        assertEquals(String.valueOf(id), model.get("mid").getAsString());
        // The expected URI is the file provider authority, then the models folder for
        // FilePath.getToday(), then 1_thumb.png. This assumes the model saved above sits in
        // today's folder.
        assertEquals("content://com.samsung.android.scan3d.util.Scan3DFileProvider/models/" + FilePath.getToday() + "/1_thumb.png",
                model.get("imgUrl").getAsString());
    }

    @Test
    public void unknownActionGetsNoReply() {
        // ask still requires executeAction to return true for this action. The test only expects
        // the replies list to stay empty.
        ask(BixbyActionHandler.Actions.ACTION_CaptureShotOrVideo);
        assertTrue(replies.isEmpty());
    }

    @Test
    public void stateNamesTheResumedScreen() throws Exception {
        // Start.run on the launch intent brings up the scan screen. Each later setup() resumes a
        // new activity, and the reported screen must follow it.
        Start.run(Start.launchIntent());
        assertEquals("Scan", screen());
        Robolectric.buildActivity(Scan3DGalleryActivity.class).setup();
        assertEquals("Gallery", screen());
        Robolectric.buildActivity(Scan3DCameraActivity.class).setup();
        assertEquals("Camera", screen());
    }

    private static String screen() {
        // The name is read from concepts[0].values[0].currentscreen. If any level is missing, the
        // call throws rather than returning a value.
        return JsonParser.parseString(Sbixby.requestAppState()).getAsJsonObject().getAsJsonArray("concepts")
                .get(0).getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject()
                .get("currentscreen").getAsString();
    }
}
