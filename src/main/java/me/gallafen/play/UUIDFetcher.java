package me.gallafen.play;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Turns a player's name into a UUID through Mojang's profile service. The system property
 * mojang.api points it at another address.
 */
public class UUIDFetcher {

    /**
     * Throws when the service has no profile for the name (it answers with no content) or cannot
     * be reached.
     */
    public static UUID getUUIDOf(String name) throws Exception {
        URL url = new URL(System.getProperty("mojang.api", "https://api.mojang.com") + "/users/profiles/minecraft/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("No profile for " + name);

        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            String id = JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
            return UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
        }
    }

}
