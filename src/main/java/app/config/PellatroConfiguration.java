/*
 * Holds the SDK's settings (API key, server URL, style URL, cache size, timeout and Android
 * context), built through the nested Builder and shared through one static instance. The Builder
 * collects values over its defaults, and build() hands it to the private constructor, which can
 * rebuild the server URL from scheme and host and rejects an unusable one. Instances can also
 * travel in a Parcel, where writeToParcel and the Parcel constructor must agree on field order and
 * the context is left out.
 */
package app.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import okhttp3.HttpUrl;

/**
 * You can set it this way:
 *
 *  <code>PellatroConfiguration config = new PellatroConfiguration.Builder(this, "<your_api_key>").build();
 *      PellatroConfiguration.setInstance(config);</code>
 */
public class PellatroConfiguration implements Parcelable {
    /**
     * Process-wide configuration returned by getInstance; stays null until setInstance receives a
     * non-null value.
     */
    private static PellatroConfiguration instance;
    /**
     * Not written to the Parcel, so an instance recreated through CREATOR has a null context.
     */
    private Context context;
    private String apiKey;
    private String scheme;
    private String host;
    private String serverUrl;
    private int cacheSize;
    private String styleUrl;
    private int timeout;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or values land in the wrong fields.
     */
    protected PellatroConfiguration(Parcel in) {
        apiKey = in.readString();
        scheme = in.readString();
        host = in.readString();
        serverUrl = in.readString();
        cacheSize = in.readInt();
        styleUrl = in.readString();
        timeout = in.readInt();
    }

    private PellatroConfiguration(Builder builder) {
        this.context = builder.context;
        this.apiKey = builder.apiKey;
        this.serverUrl = builder.serverUrl;
        // The server URL is rebuilt only when both scheme and host are set, giving just that
        // scheme, host and root path "/"; setting one of them alone keeps the builder's URL.
        // HttpUrl.Builder.scheme throws IllegalArgumentException for anything but http or https.
        if (builder.host != null && builder.scheme != null) {
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            urlBuilder.scheme(builder.scheme);
            urlBuilder.host(builder.host);
            this.serverUrl = urlBuilder.build().toString();
        }
        // Construction fails here, before any request is made, when serverUrl is null or HttpUrl.parse
        // returns null for it.
        if (serverUrl == null || HttpUrl.parse(serverUrl) == null) {
            throw new RuntimeException("Invalid server URL in PellatroConfiguration");
        }

        this.cacheSize = builder.cacheSize;
        this.styleUrl = builder.styleUrl;
        this.timeout = builder.timeout;
    }

    public static PellatroConfiguration getInstance() {
        return instance;
    }

    /**
     * First non-null value wins: once instance is set, later calls are ignored, so the
     * configuration cannot be replaced for the life of the process. Passing null leaves it unset.
     */
    public static void setInstance(PellatroConfiguration config) {
        if (instance == null) {
            instance = config;
        }
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    /**
     * Parcelable requires this field to recreate instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<PellatroConfiguration> CREATOR = new Creator<PellatroConfiguration>() {
        @Override
        public PellatroConfiguration createFromParcel(Parcel in) {
            return new PellatroConfiguration(in);
        }

        @Override
        public PellatroConfiguration[] newArray(int size) {
            return new PellatroConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(apiKey);
        parcel.writeString(scheme);
        parcel.writeString(host);
        parcel.writeString(serverUrl);
        parcel.writeInt(cacheSize);
        parcel.writeString(styleUrl);
        parcel.writeInt(timeout);
    }

    /**
     * Class used to build the PellatroConfiguration
     */
    public static class Builder {
        private Context context;
        private String apiKey;
        private String scheme = null;
        private String host = null;
        private String serverUrl = "https://api.pellatro.io/";
        private String styleUrl;
        /**
         * Defaults are 50 * 1024 * 1024 = 52,428,800 for the cache size and 30 * 1000 = 30,000 for
         * the timeout; this builder offers no setters to change them.
         */
        private int cacheSize = 50 * 1024 * 1024;
        private int timeout = 30 * 1000;

        /**
         *
         * @param context Application context
         * @param apiKey Your api key
         */
        public Builder(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
            // The key is joined by plain string concatenation, so a null key puts the text "null"
            // into the style URL; later calls to setScheme or setHost do not change it.
            this.styleUrl = "https://outdoor.pellatro.io/styles/pellatro/style.json?key=" + apiKey;
        }

        /**
         * Scheme of the server URL; with setHost, it replaces the default server URL.
         */
        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        /**
         * Host of the server URL; with setScheme, it replaces the default server URL.
         */
        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        /**
         *
         * @return The PellatroConfiguration
         */
        public PellatroConfiguration build() {
            return new PellatroConfiguration(this);
        }
    }
}
