/*
 * Backend stand-in for local runs and tests: one JSON reply {status, message, data}. data starts
 * as the skeleton that the client reads even on errors.
 */
package com.bradano.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Reply {
    String status = "200";
    String message = "";
    JsonElement data;

    Reply(JsonElement skeleton) {
        data = skeleton;
    }

    Reply ok(String msg) {
        status = "200";
        message = msg;
        return this;
    }

    Reply fail(String code, String msg) {
        status = code;
        message = msg;
        return this;
    }

    /** data 为对象时用 */
    JsonObject obj() {
        return data.getAsJsonObject();
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }
}
