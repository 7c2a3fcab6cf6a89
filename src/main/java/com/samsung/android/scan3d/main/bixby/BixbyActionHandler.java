/*
 * Answers Bixby action requests. executeAction keeps the callback in a static field, boosts the
 * CPU, then dispatches on the action name to either a status check or a model listing. Both
 * handlers build a Gson JsonObject and pass it to sendStatus. sendStatus serializes the object and
 * replies through the stored static callback, not through a callback parameter. The model listing
 * reads every record from scanModelDB, publishes each thumbnail as a FileProvider content URI and
 * grants the Bixby agent package read access to it. constructAppStateJsonData separately builds a
 * concepts/values JSON from a BixbyAppState.
 */
package com.samsung.android.scan3d.main.bixby;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.gallery.db.scanModelDBData;
import com.samsung.android.scan3d.util.Scan3DUtil;
import com.samsung.android.sdk.bixby2.action.ActionHandler;
import com.samsung.android.sdk.bixby2.action.ResponseCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BixbyActionHandler extends ActionHandler {
    private static final String TAG = "BixbyActionHandler";
    private final static String BIXBY_AGENT_PACKAGE = "com.samsung.android.bixby.agent";
    /**
     * Static and shared: each executeAction with a callback overwrites it, and sendStatus replies
     * through whatever it holds at that moment.
     */
    public static ResponseCallback mResponseCallback = null;

    /**
     * Reported as "version" in the result JSON of both action handlers.
     */
    public static String version = "1.0.0";

    public static class Actions {
        /**
         * App context shared with Bixby
         */
        public static final String ACTION_CONTEXT_SHARE = "viv.scan3dApp.AppContext";

        /**
         * Viv can check app installed status on the device
         */
        public static final String ACTION_CheckAppStatus = "viv.scan3dApp.CheckAppStatus";
        /**
         * Viv can get list of models from Scan3dApp Gallery
         */
        public static final String ACTION_Get3D_Models = "viv.scan3dApp.Get3D_Models";

        public static final String ACTION_CaptureShotOrVideo = "CaptureShotOrVideo";
    }

    public static class CaptureMode {
        public static final String none = "none";
        public static final String singleShot = "singleShot";
        public static final String video = "video";
    }

    public static class type {
        public static final String none = "none";
        public static final String person = "person";
        public static final String thing = "thing";

    }


    public static class Keys {
        /**
         * Key Scan shot or Video
         */
        public static final String CaptureMode = "captureMode";

        /**
         * Key Type supports "person", "thing"
         */
        public static final String type = "type";
        /**
         * Key MODEL_ID for getting 3d models from gallery with IDs
         */
        public static final String model_id = "model_id";

    }

    @Override
    public void executeAction(Context context, String actionName, Bundle params, ResponseCallback callback) {

        Log.d(TAG, "actionName" + actionName);
        Log.d(TAG, "params" + params);

        // Without a callback no answer could be delivered, so the request is dropped before the
        // CPU boost and dispatch.
        if (callback == null) {
            return;

        } else {
            Log.d(TAG, "responseCallback is not null");
            mResponseCallback = callback;
        }

        // Runs for every request that has a callback, including action names the switch does not
        // handle.
        Scan3DUtil.doBoostCPU(context,3000);

        // Handle action accordingly.
        switch (actionName) {

            case Actions.ACTION_CheckAppStatus:
                ACTION_CheckAppStatus(context, params, callback, actionName);
                break;

            case Actions.ACTION_Get3D_Models:
                ACTION_ACTION_Get3D_Models(context, params, callback, actionName);
                break;
        }

    }


    private void ACTION_CheckAppStatus(Context context, Bundle params, ResponseCallback callback, String actionName) {
        Log.d(TAG, "ACTION_CheckAppStatus");

        // The "params" extra must be a HashMap or absent for this cast to succeed; a missing or
        // empty map is only logged, and the reply is still sent.
        Map<String, Object> paramMap = (HashMap<String, Object>) params.getSerializable("params");
        if (paramMap == null || paramMap.isEmpty()) {
            Log.d(TAG, "params/type cannot be null or empty.");

        }

        // Replies {"result":"success","version":"1.0.0"} whatever the params contain.
        sendStatus(constructStateJsonData("success"));
    }


    private void ACTION_ACTION_Get3D_Models(Context context, Bundle params, ResponseCallback callback, String actionName) {
        Log.d(TAG, "ACTION_Get3D_Models");

        Map<String, Object> paramMap = (HashMap<String, Object>) params.getSerializable("params");
        if (paramMap == null || paramMap.isEmpty()) {
            Log.d(TAG, "params/type cannot be null or empty.");

        }

        // Lists every stored model; an empty database yields an empty "models" array.
        List<scanModelDBData> arrayList = scanModelDB.createInstance(context).getDataAll();
        JsonObject objres = new JsonObject();
        objres.addProperty("result", "success");
        objres.addProperty("version", version);
        objres.addProperty("description", "");

        JsonArray ItemArray = new JsonArray();
        for (scanModelDBData data : arrayList) {

            JsonObject item = new JsonObject();
            item.addProperty("mid", String.valueOf(data.getId()));

            Log.d(TAG, data.getThumbnailFileName());

            // The authority must match the app's declared FileProvider, and the thumbnail path
            // must lie under one of its configured roots, or getUriForFile throws
            // IllegalArgumentException.
            Uri thumbnailUri = FileProvider.getUriForFile(context, "com.samsung.android.scan3d.util.Scan3DFileProvider", new File(data.getThumbnailFileName()));

            // Without this grant the agent package could not open the content URI, because the
            // file belongs to this app.
            context.grantUriPermission(BIXBY_AGENT_PACKAGE, thumbnailUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            item.addProperty("imgUrl", String.valueOf(thumbnailUri));
            ItemArray.add(item);
        }
        objres.add("models", ItemArray);

        sendStatus(objres);
    }

    /**
     * Construct result json data
     *
     * @param result : resultString of execute action.
     * @return state result
     */
    public static JsonObject constructStateJsonData(String result) {
        JsonObject objres = new JsonObject();
        objres.addProperty("result", result);
        objres.addProperty("version", version);

        return objres;
    }

    /**
     * Send Update response about general status updated success, notifying VIV
     *
     * @param jObj : objres of execute action.
     */
    public static void sendStatus(JsonObject jObj) {
        // Public entry used by the handlers; it serializes with Gson's toString and forwards to
        // the private String overload.
        String responseJson = jObj.toString();
        sendStatus(responseJson);
    }

    public static void sendStatus(JsonArray jObj) {
        String responseJson = jObj.toString();
        sendStatus(responseJson);
    }

    /**
     * Send Update response about general status updated success, notifying VIV
     * it sends callback onComplete.
     *
     * @param responseJson : resultString of execute action.
     */
    private static void sendStatus(String responseJson) {
        Log.d(TAG, responseJson);

        // If no request has stored a callback yet, the response is only logged and then discarded.
        if (mResponseCallback != null) {
            mResponseCallback.onComplete(responseJson);
        }

        Log.d(TAG, "sendStatus responseJson : " + responseJson);
    }

    /**
     * Builds
     * {"concepts":[{"type":"viv.scan3dApp.AppContext","values":[{"currentscreen":…,"version":…}]}]}.
     * The version comes from the state object, not from the static version field. The result is
     * only returned, not sent.
     */
    public static JsonObject constructAppStateJsonData(BixbyAppState state) {
        JsonObject Context = new JsonObject();
        Context.addProperty("type", "viv.scan3dApp.AppContext");
        JsonArray values = new JsonArray();
        JsonObject value = new JsonObject();
        value.addProperty("currentscreen", state.currentscreen);
        value.addProperty("version", state.version);
        values.add(value);
        Context.add("values", values);
        JsonArray concepts = new JsonArray();
        concepts.add(Context);
        JsonObject rootJson = new JsonObject();
        rootJson.add("concepts", concepts);
        Log.d(TAG, rootJson.toString());
        return rootJson;
    }
}
