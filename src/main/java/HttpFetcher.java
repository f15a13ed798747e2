/*
 * Sends HTTP requests from a worker thread and a static helper. run loops while running; once
 * state is nonzero it either calls request with state as the method, following a POST with a GET
 * to the same url, or, if responseText holds text, fetches that text as a URL. Either path, or any
 * exception, ends with reset, which clears state and responseText and stops the loop. postForText
 * is a standalone POST that reports a non-200 status as an empty string, and rethrow lets each
 * method pass checked exceptions upward undeclared.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable {
    private boolean running = false;
    /**
     * 0 idle, 1 GET, 2 POST followed by GET; any other nonzero value sends a POST without a body.
     */
    private int state = 0;
    /**
     * When not empty, run treats this as the URL to fetch instead of sending a request.
     */
    private String responseText = "";
    private String url = "";
    private String requestBody = "";

    public final void run() {
        this.running = true;
        while (this.running) {
            try {
                // While state is 0 the loop checks again at once, with no pause.
                if (this.state != 0) {
                    if (this.responseText.equals("")) {
                        request(this.state);
                        // The state becomes 1 so the same url is then read with GET.
                        if (this.state == 2) {
                            this.state = 1;
                            request(this.state);
                        }
                    } else {
                        fetch();
                    }
                    // reset sets running to false, so run finishes after a single round.
                    reset(true);
                }
            } catch (Exception e) {
                // A failure is dropped and ends the loop the same way as success.
                reset(false);
            }
        }
    }

    private void reset(boolean z) {
        this.responseText = "";
        this.state = 0;
        this.running = false;
    }

    /**
     * Opens url, sends GET for method 1 and POST otherwise, writes requestBody only for method 2,
     * and returns the response body decoded with the platform's default charset. Any status but
     * 200 throws an IOException.
     */
    private String request(int method) {
        try {
            HttpConnection httpConnection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            String result;
            try {
                // READ_WRITE lets a POST body be written. A non-HTTP URL fails the cast and is
                // reported as IllegalArgumentException.
                httpConnection = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE);
                if (method == 1) {
                    httpConnection.setRequestMethod("GET");
                } else {
                    httpConnection.setRequestMethod("POST");
                }
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (method == 2) {
                    httpConnection.setRequestProperty("Content-Length", String.valueOf(this.requestBody.length()));
                    httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
                    outputStream = httpConnection.openOutputStream();
                    outputStream.write(this.requestBody.getBytes(), 0, this.requestBody.length());
                    outputStream.flush();
                }
                int responseCode = httpConnection.getResponseCode();
                if (responseCode != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP response code: " + responseCode);
                }
                inputStream = httpConnection.openInputStream();
                // getLength gives -1 when the server sends no length; the else branch then reads
                // byte by byte to end of stream.
                int length = (int) httpConnection.getLength();
                if (length > 0) {
                    int offset = 0;
                    int bytesRead = 0;
                    byte[] data = new byte[length];
                    // Stops when the buffer is full or read reports end of stream.
                    while (offset != length && bytesRead != -1) {
                        bytesRead = inputStream.read(data, offset, length - offset);
                        offset += bytesRead;
                    }
                    result = new String(data);
                } else {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int read;
                    while ((read = inputStream.read()) != -1) {
                        byteArrayOutputStream.write(read);
                    }
                    result = new String(byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                }
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("Not an HTTP URL");
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same read logic as request, but a plain GET of the address held in responseText, opened in
     * the default mode with no request properties set.
     */
    private String fetch() {
        try {
            HttpConnection httpConnection = null;
            InputStream inputStream = null;
            String result;
            try {
                httpConnection = (HttpConnection) Connector.open(this.responseText);
                int responseCode = httpConnection.getResponseCode();
                if (responseCode != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP response code: " + responseCode);
                }
                inputStream = httpConnection.openInputStream();
                int length = (int) httpConnection.getLength();
                if (length > 0) {
                    int offset = 0;
                    int bytesRead = 0;
                    byte[] data = new byte[length];
                    while (offset != length && bytesRead != -1) {
                        bytesRead = inputStream.read(data, offset, length - offset);
                        offset += bytesRead;
                    }
                    result = new String(data);
                } else {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int read;
                    while ((read = inputStream.read()) != -1) {
                        byteArrayOutputStream.write(read);
                    }
                    result = new String(byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                }
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("Not an HTTP URL");
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

	/**
	 * POSTs to strUrl with no body and a fixed phone browser User-Agent, and returns the body
	 * decoded as UTF-8. A non-200 status returns the empty string instead of throwing; I/O errors
	 * still propagate through rethrow.
	 */
	public static String postForText(String strUrl) {
		try {
		HttpConnection con = null;
		InputStream is = null;
		String result;
		try {
			con = (HttpConnection) Connector.open(strUrl);
			con.setRequestMethod("POST");
			con.setRequestProperty("User-Agent", "Mozilla/5.0 (series40;Nokia311/07.36; Profile/MIDP-2.1 Configuration/CLDC-1.1) Gecko/20100401 S40OviBrowser/3.9.0.0.22");
			int responseCode = con.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				result = "";
			} else {
			is = con.openInputStream();
			int length = (int) con.getLength();
			if (length > 0) {
				int actual = 0;
				int bytesread = 0;
				byte[] data = new byte[length];
				while ((actual != length) && (bytesread != -1)) {
					bytesread = is.read(data, actual, length - actual);
					actual += bytesread;
				}
				result = new String(data, "UTF-8");
			} else { // Content length: -1
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int b;
				while ((b = is.read()) != -1) {
					out.write(b);
				}
				result = new String(out.toByteArray(), "UTF-8");
				out.close();
			}
			}
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Not an HTTP URL");
		} finally {
			if (is != null) {
				is.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return result;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so it never fails and the original exception is
		// thrown unchanged; callers write throw rethrow(t) so the compiler sees the path end.
		throw (T) thrown;
	}
}
