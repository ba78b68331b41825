package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ralvavan.dp.reader.engine.DocumentHistoryEntry;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementation of IReaderFactory, allows creation of a document reader (Basics details processing of document path, then intent launching at the reader choosed)
 */
public class ReaderFactory extends IReaderFactory
{
    private Context _context;
    private String _docPath;
    private Intent _intent = new Intent();
    private Bundle _extras;

    /**
     * Constructor
     * @param context Context of the host activity
     * @param docPath Path of the document to open
     */
    public ReaderFactory(Context context, String docPath)
    {
        this._context = context;
        this._docPath = docPath;
        this._extras = new Bundle();
    }

    @Override
    public void getReaderForDocumentPath(final Context context, final String path, final EventsListener<Reader> listener)
    {
        // Detection touches the file system and may parse XML, so it runs on a new thread. Both
        // listener callbacks arrive on that worker thread, not on the caller's thread.
        new Thread(new Runnable()
        {

            public final void run()
            {
                try
                {
                    listener.onDocTypeDetermined(getReaderForDocumentPathSynchronous(context, path));
                }
                catch(Exception e)
                {
                    listener.onDocTypeDeterminationException(e);
                }
            }

        }).start();
    }

    @Override
    public void start(final EventsListener<Intent> listener)
    {
        this.getReaderForDocumentPath(_context, _docPath, new EventsListener<IReaderFactory.Reader>()
        {

            public final void onDocTypeDetermined(Reader reader)
            {
                // A null reader skips all class and extra setup, but the listener is still called
                // with the same intent, which then has no target class.
                if(null != reader)
                {
                    switch(reader)
                    {
                    case COMICS_SCREEN:
                        _intent.setClass(_context, PlayerScreenActivity.class);
                        _intent.putExtra("AvePath", _docPath);
                        _intent.putExtra("UserID", "reader@vendor.example");
                        break;

                    case COMICS_ANIME:
                        _intent.setClass(_context, MainPlayerGL.class);
                        _intent.putExtra("AvePath", _docPath);
                        _intent.putExtra("UserID", "reader@vendor.example");
                        break;

                    case MAGAZINES:
                        try
                        {
                            // The activity is looked up by name at run time. If the lookup fails,
                            // the class stays unset but the document path extra is still added.
                            _intent.setClass(_context, Class.forName("com.ralvavan.dp.reader.ReaderActivity"));
                        }
                        catch(Exception e)
                        {
                            // Class not found: the intent class is left unset
                        }
                        _intent.putExtra("ExtraDocumentPath", _docPath);
                        break;

                    default:
                        break;
                    }

                    // The extras bundle is created empty in the constructor and nothing in this
                    // class fills it, so this step adds whatever it holds after the
                    // reader-specific extras.
                    _intent.putExtras(_extras);
                }

                // This is always the single shared _intent. Calling start twice adds to the same
                // object instead of building a fresh intent, and later putExtra calls still change
                // it.
                listener.onDocTypeDetermined(_intent);
            }

            public final void onDocTypeDeterminationException(Exception e)
            {
                listener.onDocTypeDeterminationException(e);
            }

        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Reader getReaderForDocumentPathSynchronous(Context context, String docPath) throws Exception
    {
        // This is the default for comic documents whose info file lists device types other than
        // only "Screen".
        Reader result = Reader.COMICS_ANIME;

        File docFolder = new File(docPath);
        // The document path must be an existing directory; a plain file or a missing path is
        // rejected before any info file is checked.
        if(!docFolder.exists() || !docFolder.isDirectory())
            throw new IllegalArgumentException(context.getString(AppResources.Strings.afdpreaderengine_fatal_error_cant_find_document));

        // Magazine markers are checked first, so a folder that also holds comic info files still
        // opens as a magazine. The .proj file takes precedence over .xml.
        if(new File(docPath, "documentInfo.proj").exists()) // Package Media Document
            result = Reader.MAGAZINES;

        else if(new File(docPath, "documentInfo.xml").exists()) // Document
            result = Reader.MAGAZINES;

        else
        {
            // For comics, .proj is preferred over .xml. If neither exists, a FileNotFoundException
            // is thrown instead of falling back to a reader.
            File infoFile = new File(docPath, "comicInfo.proj");
            if(!infoFile.exists())
            {
                infoFile = new File(docPath, "comicInfo.xml");
                if(!infoFile.exists())
                    throw new FileNotFoundException(context.getString(AppResources.Strings.afdpreaderengine_fatal_error_cant_parse_document));
            }

            // Instantiate a new handler
            DeviceTypeHandler deviceTypeHandler = new DeviceTypeHandler();

            // Any parse failure is swallowed. Device types collected before the failure still
            // decide the reader, and an empty list means COMICS_SCREEN.
            try
            {
                // Get a new XML reader, namespace aware so that the handler gets local names
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();

                // Do not resolve external entities
                try
                {
                    // If the parser rejects these features, the error is ignored and parsing
                    // continues with its default entity handling.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch(Exception e)
                {
                }

                // Set the device type handler as content handler for this parsing
                reader.setContentHandler(deviceTypeHandler);

                // Parse the comic info file
                reader.parse(new InputSource("file://" + infoFile.getAbsolutePath()));

            }
            catch(Exception e)
            {
            }

            // No device type found : load PlayerScreen
            if(deviceTypeHandler.deviceTypes.size() == 0)
                result = Reader.COMICS_SCREEN;

            // Only the "Screen" device type found : launch PlayerScreen too
            if(deviceTypeHandler.deviceTypes.size() == 1 && deviceTypeHandler.deviceTypes.get(0).equals("Screen"))
                result = Reader.COMICS_SCREEN;
        }

        // The result is COMICS_SCREEN for zero types or exactly ["Screen"]. For example,
        // ["Screen", "Tablet"] or ["Tablet"] keep COMICS_ANIME.
        return result;
    }

    @Override
    public void putExtraDebug(String fullPath)
    {
        // These setters write straight into the intent that start delivers, so their values sit
        // alongside the reader-specific extras.
        this._intent.putExtra("ExtraOptionLogEnable", true);
        this._intent.putExtra("ExtraOptionLogFile", fullPath);
    }

    @Override
    public void putExtraLocation(ReaderLocation location)
    {
        this._intent.putExtra("readerLocation", location);
    }

    @Override
    public void putExtraIntegrityInfo(String androidHashKey, String iOsKey)
    {
        this._intent.putExtra("ExtraAndroidHash", androidHashKey);
        this._intent.putExtra("ExtraIssueID", iOsKey);
    }

    @Override
    public void putExtraHistoryEntry(DocumentHistoryEntry entry)
    {
        this._intent.putExtra("ExtraHistoryEntry", entry);
    }

    @Override
    public void putExtra(String key, String value)
    {
        this._intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, boolean value)
    {
        this._intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, long value)
    {
        this._intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, int value)
    {
        this._intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, double value)
    {
        this._intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, Serializable value)
    {
        this._intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, Parcelable value)
    {
        this._intent.putExtra(key, value);
    }

    /**
     * Handler that collects the device types from the comic info file
     */
    private static final class DeviceTypeHandler extends DefaultHandler
    {
        // Device types found inside the "devices" element
        List<String> deviceTypes = new ArrayList<String>();

        // True while inside the "devices" element
        private boolean inDevicesElement;

        /**
         * Only "device" elements seen after a "devices" start tag are collected, and only when
         * they have a type attribute. Duplicates are kept, so two "Screen" entries give size 2 and
         * select COMICS_ANIME.
         */
        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {

            // Check if entering the "devices" element
            if(localName.equals("devices"))
            {
                // Following "device" elements are now expected
                this.inDevicesElement = true;
            }

            // Check if current node is a device
            else if(this.inDevicesElement && localName.equals("device"))
            {
                // Check if type is defined
                if(attributes.getValue("type") != null)

                    // Add it to the device types collection
                    this.deviceTypes.add(attributes.getValue("type"));
            }
        }

        /**
         * The first closing "devices" tag clears the flag even if "devices" elements are nested.
         */
        @Override
        public final void endElement(String uri, String localName, String qName) throws SAXException
        {
            // Check if we are leaving the "devices" element
            if(localName.equals("devices"))

                // Following nodes are no longer device entries
                this.inDevicesElement = false;
        }

    }
}
