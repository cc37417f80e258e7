// Stand-in for sardine-android's OkHttpSardine: a small WebDAV client over one OkHttpClient with basic credentials
// (exists = PROPFIND Depth 0, createDirectory = MKCOL, list = PROPFIND Depth 1 parsed with the JDK DOM parser,
// get = GET, put = PUT); any non-success status throws IOException.
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {
    private static final String DAV = "DAV:";
    /**
     * Asks only for getlastmodified; sardine-android's list sends an allprop PROPFIND, so its
     * resources also carry size, content type and other properties.
     */
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:getlastmodified/></D:prop></D:propfind>";

    private final OkHttpClient client = new OkHttpClient();
    private String credentials;

    public OkHttpSardine() {
    }

    @Override
    public void setCredentials(String username, String password) {
        credentials = Credentials.basic(username, password);
    }

    private Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (credentials != null) {
            builder.header("Authorization", credentials);
        }
        return builder;
    }

    private static RequestBody propfindBody() {
        return RequestBody.create(PROPFIND_BODY, MediaType.get("application/xml; charset=utf-8"));
    }

    private static IOException failure(Response response) {
        return new IOException("HTTP " + response.code() + " " + response.message()
                + " for " + response.request().method() + " " + response.request().url());
    }

    @Override
    public boolean exists(String url) throws IOException {
        Request req = request(url).header("Depth", "0").method("PROPFIND", propfindBody()).build();
        try (Response response = client.newCall(req).execute()) {
            if (response.code() == 404) {
                return false;
            }
            if (!response.isSuccessful()) {
                throw failure(response);
            }
            return true;
        }
    }

    @Override
    public void createDirectory(String url) throws IOException {
        Request req = request(url).method("MKCOL", null).build();
        try (Response response = client.newCall(req).execute()) {
            if (!response.isSuccessful()) {
                throw failure(response);
            }
        }
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        Request req = request(url).header("Depth", "1").method("PROPFIND", propfindBody()).build();
        Document doc;
        try (Response response = client.newCall(req).execute()) {
            if (!response.isSuccessful()) {
                throw failure(response);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(response.body().byteStream());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot parse PROPFIND response from " + url, e);
        }

        List<DavResource> resources = new ArrayList<>();
        NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element element = (Element) responses.item(i);
            NodeList hrefs = element.getElementsByTagNameNS(DAV, "href");
            if (hrefs.getLength() == 0) {
                continue;
            }
            String path = decodePath(hrefs.item(0).getTextContent().trim());
            resources.add(new DavResource(path, lastSegment(path), modified(element)));
        }
        return resources;
    }

    private static String decodePath(String href) {
        try {
            String path = new URI(href).getPath();
            return path != null ? path : href;
        } catch (Exception e) {
            return href;
        }
    }

    private static String lastSegment(String path) {
        String[] parts = path.split("/");
        for (int i = parts.length - 1; i >= 0; i--) {
            if (!parts[i].isEmpty()) {
                return parts[i];
            }
        }
        return "";
    }

    private static Date modified(Element response) {
        NodeList nodes = response.getElementsByTagNameNS(DAV, "getlastmodified");
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            if (text.isEmpty()) {
                continue;
            }
            try {
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = client.newCall(request(url).get().build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw failure(response);
        }
        return response.body().byteStream();
    }

    @Override
    public void put(String url, File localFile, String contentType) throws IOException {
        Request req = request(url).put(RequestBody.create(localFile, MediaType.get(contentType))).build();
        try (Response response = client.newCall(req).execute()) {
            if (!response.isSuccessful()) {
                throw failure(response);
            }
        }
    }
}
