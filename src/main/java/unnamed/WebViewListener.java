package unnamed;

/**
 * Registered under "LISTENER_WEBVIEW"; web screens open, or reload when the app config changes.
 * Each callback defaults to nothing, so an implementer overrides the ones it needs.
 */
public interface WebViewListener {
    default void onOpenWebView() {
    }

    default void onBeforeReload() {
    }

    default void onReload() {
    }
}
