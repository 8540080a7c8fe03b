/*
 * Builds a multipart form-data POST body from the inherited params table, and offers factories
 * that return a fetcher only when its url field is non-null. The public GET and POST entry points
 * forward to the _2 variants. The _2 variants call the matching superclass constructor and turn a
 * null url into a null result. buildPostRequest writes one part per entry into a byte stream,
 * appends the closing boundary and stores the bytes in postBytes.
 */
package com.dalrinor.gapi.common.webfetcher;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public class GAWebFetcher extends com.dalrinor.gapi.common.webfetcher.WebFetcher {

    /**
     * Forwards to the _2 variant, so callers must also handle a null result here.
     */
    public static WebFetcher webFetcherGetRequestWithDelegate(WebFetcherInterface webFetcher, String url, int tag) {
        return webFetcherGetRequestWithDelegate_2(webFetcher, url, tag);
    }

    public static WebFetcher webFetcherPostRequestWithDelegate(WebFetcherInterface webFetcherInterface, String url, int tag, Hashtable hashtable) {
        return webFetcherPostRequestWithDelegate_2(webFetcherInterface, url, tag, hashtable);
    }

    protected GAWebFetcher(WebFetcherInterface delegate, String url, int tag) {
        super(delegate, url, tag);
    }

    public GAWebFetcher(WebFetcherInterface webFetcher, String url, int tag, Hashtable<String, Object> pramMap) {
        super(webFetcher, url, tag, pramMap);
    }

    /**
     * Construct the multipart post body from the params
     */
    protected void buildPostRequest() {

        try {

            String mCRLF = "\r\n";
            String s1, s3;
            // Holds the text of one part only; the finally block replaces it after every entry, so
            // earlier headers are never written twice.
            StringBuffer res = new StringBuffer(mCRLF.getBytes().length);

            Enumeration e = params.keys();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Parts follow the Hashtable's key enumeration order, not insertion order.
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                Object valueObj = params.get(key);
                if (valueObj != null) {
                    try {
                        s1 = "\r\n------------V2ymHFg03ehbqgZCaKO6jy\r\n";
                        String sNew = new String(s1.getBytes(), "UTF-8");
                        res.append(sNew);
                        // if the type is String
                        if (valueObj instanceof String) {
                            s3 = "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n";
                            String sNew3 = new String(s3.getBytes(), "UTF-8");
                            res.append(sNew3);
                            String sNew2 = new String(((String) valueObj).getBytes(), "UTF-8");
                            res.append(sNew2);
                            byte[] xyz = res.toString().getBytes();
                            bos.write(xyz);
                        } else {
                            s3 = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"file.ext \"\r\n";
                            String sNew3 = new String(s3.getBytes(), "UTF-8");
                            res.append(sNew3);
                            s3 = "Content-Type: application/octet-stream\r\n\r\n";
                            sNew3 = new String(s3.getBytes(), "UTF-8");
                            res.append(sNew3);
                            byte[] xyz = res.toString().getBytes();
                            bos.write(xyz);
                            bos.write((byte[]) valueObj);
                        }
                    } catch (UnsupportedEncodingException uee) {
                        GapiLog.e(WebFetcher.class.getName(), uee);
                    } finally {
                        res =  new StringBuffer();
                    }

                }
            }
            // The terminator repeats the boundary followed by two dashes; with an empty params
            // table, it is the whole body.
            String ePost = new String("\r\n------------V2ymHFg03ehbqgZCaKO6jy--\r\n".getBytes(), "UTF-8");
            bos.write(ePost.getBytes());

            postBytes = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            GapiLog.e(WebFetcher.class.getName(), e);
        }
    }

    /**
     * Returns null instead of a fetcher whose url field is null after construction.
     */
    public static GAWebFetcher webFetcherPostRequestWithDelegate_2(WebFetcherInterface delegate, String url, int tag, Hashtable<String, Object> pramMap) {
        GAWebFetcher fetcher = new GAWebFetcher(delegate, url, tag, pramMap);
        if (fetcher.url == null) {
            fetcher = null;
        }
        return fetcher;
    }

    public static GAWebFetcher webFetcherGetRequestWithDelegate_2(WebFetcherInterface webFetcher, String url, int tag) {

        GAWebFetcher fetcher = new GAWebFetcher(webFetcher, url, tag);
        if (fetcher.url == null) {
            fetcher = null;
        }
        return fetcher;
    }
}
