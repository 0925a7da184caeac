/*
 * Builds the request fields for text or audio translation, posts them through GroupService.post
 * under an action name, and on success copies the response JSON into the result's data so callers
 * read the translation from it. A failed result is returned unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 翻译接口（HTTP）：文字翻译和语音转文字翻译。成功时 data 为服务器返回的 JSON，
 * 译文在 "translatedData"。
 */
public class TranslateClient {

    public Context context;

    public TranslateClient(Context context) {
        this.context = context;
    }

    public ApiResult translateText(String text, String from, String to, String format) {
        JSONObject fields = new JSONObject();
        try {
            // A null text is sent as an empty string. A JSONException from put is only printed,
            // and the fields set so far are still posted.
            fields.put("text", text == null ? "" : text);
            fields.put("from", from);
            fields.put("to", to);
            fields.put("format", format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return withJson(GroupService.post(context, "translate_text", fields));
    }

    /**
     * The audio goes as Base64 text with its file type (e.g. ".caf").
     */
    public ApiResult translateAudio(String audioBase64, String audioType, String from, String to, String format) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("audio", audioBase64 == null ? "" : audioBase64);
            fields.put("audiotype", audioType);
            fields.put("from", from);
            fields.put("to", to);
            fields.put("format", format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return withJson(GroupService.post(context, "translate_audio", fields));
    }

    /**
     * Data is replaced with getJson() only on success. A failed result keeps whatever data
     * GroupService gave it.
     */
    private static ApiResult withJson(ApiResult result) {
        if (result.isSuccess()) {
            result.setData(result.getJson());
        }
        return result;
    }
}
