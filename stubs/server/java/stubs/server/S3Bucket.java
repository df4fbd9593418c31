/*
 * Stand-in for Amazon S3, which can't be had here (not part of the app): PUT object and GET object
 * on path-style requests /<bucket>/<key>, as the picture uploads (TransferUtility, with the S3
 * client's endpoint pointed at the server stand-in) make them. The bytes are kept in memory.
 * Signatures are not checked; streaming SigV4 ("aws-chunked") bodies are decoded, and the ETag is
 * the MD5 of the bytes, which the S3 client verifies.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class S3Bucket {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    void put(String path, byte[] bytes, String type) {
        objects.put(path, bytes);
        types.put(path, type == null ? "application/octet-stream" : type);
    }

    byte[] get(String path) {
        return objects.get(path);
    }

    /** Answers one request; returns the status sent. */
    int handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.indexOf('/') <= 0) return error(ex, 400, "InvalidRequest", "Expected /<bucket>/<key>");
        if ("PUT".equals(method)) {
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
                body = unchunk(body);
            }
            put(path, body, ex.getRequestHeaders().getFirst("Content-Type"));
            return send(ex, 200, body, null);
        }
        if ("GET".equals(method)) {
            byte[] bytes = objects.get(path);
            if (bytes == null) return error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            return send(ex, 200, bytes, bytes);
        }
        return error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
    }

    /** Sends an answer whose ETag is the MD5 of etagOf, with content as its body (null: none). */
    private int send(HttpExchange ex, int status, byte[] etagOf, byte[] content) throws IOException {
        try {
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(etagOf));
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (content != null) ex.getResponseHeaders().set("Content-Type", types.get(ex.getRequestURI().getPath().substring(1)));
        ex.sendResponseHeaders(status, content == null || content.length == 0 ? -1 : content.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (content != null) os.write(content);
        }
        return status;
    }

    private static int error(HttpExchange ex, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(xml);
        }
        return status;
    }

    /** Decodes "<hex size>;chunk-signature=...\r\n<data>\r\n" chunks up to the empty one. */
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String text = new String(in, StandardCharsets.ISO_8859_1);
        int i = 0;
        while (i < in.length) {
            int eol = text.indexOf("\r\n", i);
            int size = Integer.parseInt(text.substring(i, eol).split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }
}
