// Stand-in for sardine-android's DavResource: one entry of a WebDAV listing (decoded path, last path segment, modified date).
package com.thegrizzlylabs.sardineandroid;

import java.util.Date;

public class DavResource {
    private final String path;
    private final String name;
    private final Date modified;

    public DavResource(String path, String name, Date modified) {
        this.path = path;
        this.name = name;
        this.modified = modified;
    }

    public String getPath() { return path; }
    public String getName() { return name; }
    public Date getModified() { return modified; }

    @Override
    public String toString() { return path; }
}
