package com.ralreno.core.util.js.handler;

import org.json.JSONObject;

/** Result of a JS-bridge action that finishes later (a screen the page opened); null = failed. */
public interface JSHandlerListener {
    void dealed(JSONObject jsonObject);
}
