package common.util.io.stream;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Streams of XML text, and closing of streams.
 */
public final class XmlDecoder
{
    private XmlDecoder()
    {
    }

    /**
     * @return a stream of the XML text, in UTF-8
     */
    public static InputStream decode(String xml)
    {
        // Throws NullPointerException when xml is null.
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Closes the stream (null is allowed), ignoring a failure.
     */
    public static void closeStream(Closeable stream)
    {
        // Same as closeQuietly.
        closeQuietly(stream);
    }

    /**
     * Closes the stream (null is allowed), ignoring a failure.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                // Only an IOException is swallowed; a runtime exception from close still
                // propagates.
                closeable.close();
            }
            catch (IOException e)
            {
                // nothing more to do
            }
        }
    }
}
