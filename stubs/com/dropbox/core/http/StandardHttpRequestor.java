/*
 * Stand-in for Dropbox's server, which can't be had here. It takes the place of the Dropbox SDK's
 * StandardHttpRequestor, which the app hands to its request config, and answers the SDK's upload
 * and download calls from a local folder instead: the system property "dropbox.standin.dir" names
 * it (by default "dropbox-standin" under the temp folder). Other calls get HTTP 400.
 */
package com.dropbox.core.http;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandardHttpRequestor extends HttpRequestor {
    public static final StandardHttpRequestor INSTANCE = new StandardHttpRequestor();

    private static final JsonFactory JSON = new JsonFactory();

    @Override
    public Response doGet(String url, Iterable<Header> headers) {
        return answer(400, "GET " + url + " is not served here", new TreeMap<>());
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        // A PUT is answered exactly as a POST, with the same routes and body handling.
        return startPost(url, headers);
    }

    /** The request's body is kept until finish(), which answers it. */
    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        return new Uploader() {
            private final ByteArrayOutputStream body = new ByteArrayOutputStream();

            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            // abort() and close() do nothing here, whereas the real requestor closes or
            // disconnects its HTTP connection.
            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                String arg = null;
                // Only Dropbox-API-Arg is read; the authorization header and all others are
                // ignored, so any token is accepted. If the header appears twice, the last one
                // wins.
                for (Header header : headers) {
                    if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) {
                        arg = header.getValue();
                    }
                }
                return serve(URI.create(url).getPath(), arg, body.toByteArray());
            }
        };
    }

    private Response serve(String route, String arg, byte[] body) throws IOException {
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        boolean upload = route.equals("/2/files/upload");
        if (arg == null || !upload && !route.equals("/2/files/download")) {
            return answer(400, "Unknown API function: " + route, headers);
        }
        String path = pathOf(arg);
        Path file = file(path);
        if (upload) {
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            return answer(200, metadata(path, file), headers);
        }
        if (!Files.isRegularFile(file)) {
            return answer(409, "{\"error_summary\": \"path/not_found/\", "
                    + "\"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}", headers);
        }
        headers.put("Dropbox-API-Result", Collections.singletonList(metadata(path, file)));
        return new Response(200, Files.newInputStream(file), headers);
    }

    private static Response answer(int status, String body, Map<String, List<String>> headers) {
        return new Response(status, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), headers);
    }

    private static Path file(String path) {
        String dir = System.getProperty("dropbox.standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath());
        return new File(dir, path.replaceFirst("^/+", "")).toPath();
    }

    /** The "path" of the call's JSON argument. */
    private static String pathOf(String arg) throws IOException {
        try (JsonParser json = JSON.createParser(arg)) {
            json.nextToken();
            while (json.nextToken() == JsonToken.FIELD_NAME) {
                String field = json.getCurrentName();
                json.nextToken();
                if (field.equals("path")) {
                    return json.getText();
                }
                json.skipChildren();
            }
        }
        throw new IOException("no path in " + arg);
    }

    /** The stored file's metadata, as the SDK reads it. */
    private static String metadata(String path, Path file) throws IOException {
        long modified = Files.getLastModifiedTime(file).toMillis();
        String time = Instant.ofEpochMilli(modified).truncatedTo(ChronoUnit.SECONDS).toString();
        StringWriter out = new StringWriter();
        try (JsonGenerator json = JSON.createGenerator(out)) {
            json.writeStartObject();
            json.writeStringField("name", file.getFileName().toString());
            json.writeStringField("id", "id:" + path.toLowerCase());
            json.writeStringField("client_modified", time);
            json.writeStringField("server_modified", time);
            json.writeStringField("rev", String.format("%016x", modified));
            json.writeNumberField("size", Files.size(file));
            json.writeStringField("path_lower", path.toLowerCase());
            json.writeStringField("path_display", path);
            json.writeEndObject();
        }
        return out.toString();
    }
}
