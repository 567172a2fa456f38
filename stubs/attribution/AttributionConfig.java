// Stand-in for the attribution SDK's config: the API key and secret, and the attribution callback.
package attribution;

import java.util.Map;

public class AttributionConfig {
    public interface AttributionCallback {
        void onAttribution(Map<String, Object> attribution);
    }

    final String apiKey;
    AttributionCallback callback;

    public AttributionConfig(String apiKey, String secret) { this.apiKey = apiKey; }

    public AttributionConfig withAttributionCallback(AttributionCallback callback) {
        this.callback = callback;
        return this;
    }
}
