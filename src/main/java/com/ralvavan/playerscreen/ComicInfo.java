package com.ralvavan.playerscreen;

import com.ralvavan.playerscreen.screenview.ComicNavigationController.ComicPage;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the pages of a comic folder from its comicInfo.proj (or comicInfo.xml): each
 * &lt;page file="..." id="..."/&gt; element, in order, gives a page whose image file is relative to
 * the folder; a page without an id takes its number (from 1).
 */
public final class ComicInfo
{
    private ComicInfo()
    {
    }

    public static List<ComicPage> readPages(File folder) throws Exception
    {
        File infoFile = new File(folder, "comicInfo.proj");
        // comicInfo.proj wins; comicInfo.xml is read only when the .proj file is missing.
        if (!infoFile.exists())
        {
            infoFile = new File(folder, "comicInfo.xml");
        }
        if (!infoFile.exists())
        {
            // The path reported is the .xml one, since neither file exists.
            throw new FileNotFoundException(infoFile.getAbsolutePath());
        }
        final File base = folder;
        final List<ComicPage> pages = new ArrayList<ComicPage>();
        SAXParserFactory.newInstance().newSAXParser().parse(infoFile, new DefaultHandler()
        {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
            {
                // localName is empty when the parser is not namespace aware, as a default
                // SAXParserFactory is, so qName is used.
                String name = localName == null || localName.length() == 0 ? qName : localName;
                // A page element without file is skipped and does not count for numbering.
                // Example: if the second element has no file, the third gets id "2". Page elements
                // are taken at any depth.
                if ("page".equals(name) && attributes.getValue("file") != null)
                {
                    String id = attributes.getValue("id");
                    // The file is resolved against the folder and kept as an absolute path.
                    pages.add(new ComicPage(id != null ? id : String.valueOf(pages.size() + 1), new File(base, attributes.getValue("file")).getAbsolutePath()));
                }
            }
        });
        // Empty when the file has no usable page elements.
        return pages;
    }
}
