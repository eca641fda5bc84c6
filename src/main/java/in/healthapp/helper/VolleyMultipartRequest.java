/*
 * Builds a multipart/form-data body in memory for a Volley request. getBody writes one text part
 * for each getParams entry, then one file part for each getByteData entry, then the closing
 * delimiter, all separated by the boundary that getBodyContentType announces. Subclasses supply
 * the content by overriding those two methods. The response reaches the listener unparsed, with
 * cache headers read by HttpHeaderParser.
 */
package in.healthapp.helper;

import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A Volley request that posts a multipart/form-data body: the text fields of getParams() and the
 * file parts of getByteData(). The raw NetworkResponse is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The boundary is fixed once per instance, so the content-type header and every body delimiter
     * use the same value.
     */
    private final String boundary = "healthapp" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * File parts keyed by form field name. Subclasses override it; the default sends none.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a delimiter line, a Content-Disposition naming the key, a
                    // text/plain type, a blank line, then the value and CRLF. A null value is sent
                    // as empty.
                    write(bos, TWO_HYPHENS + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(bos, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            // File parts come after all text parts, in the map's iteration order.
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(bos, TWO_HYPHENS + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    write(bos, "Content-Type: " + part.getType() + LINE_END + LINE_END);
                    // A part with null content still gets its headers and an empty body.
                    if (part.getContent() != null) {
                        bos.write(part.getContent());
                    }
                    write(bos, LINE_END);
                }
            }
            // The final delimiter carries the trailing two hyphens that end the multipart body.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse (status, headers, bytes) is passed on as the result.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: the file name sent in the Content-Disposition header and the file bytes. The
     * content type is guessed from the name's extension.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }

        String getType() {
            String type = null;
            if (fileName != null) {
                int dot = fileName.lastIndexOf('.');
                if (dot >= 0) {
                    // The text after the last dot is lowercased and looked up in the platform MIME
                    // map, e.g. "scan.JPG" gives "jpg" and image/jpeg. A name with no dot, or an
                    // unknown extension, falls back to application/octet-stream.
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
                }
            }
            return type != null ? type : "application/octet-stream";
        }
    }
}
