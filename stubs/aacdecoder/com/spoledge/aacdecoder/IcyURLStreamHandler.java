package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A stand-in for the AACDecoder library's handler of "icy://" URLs (SHOUTcast streams), written
 * from its caller {@code RadioPlayerHandler.addIcyProtocolHandler}: it opens such a URL as the same
 * address over HTTP.
 */
public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // Plain HTTP here; the library's own connection also accepts an "ICY 200 OK" status line.
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }
}
