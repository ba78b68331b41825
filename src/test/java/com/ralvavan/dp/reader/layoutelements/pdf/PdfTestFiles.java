package com.ralvavan.dp.reader.layoutelements.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.File;

/**
 * Writes small PDFs for the PDF tests: one page a line of text, in 24 pt Helvetica at (50, 300)
 * of a 400 x 400 pt page.
 */
public class PdfTestFiles {

    public static File write(File dir, String... pageTexts) throws Exception {
        File file = File.createTempFile("doc", ".pdf", dir);
        try (PDDocument doc = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage(new PDRectangle(400, 400));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 24);
                    content.newLineAtOffset(50, 300);
                    content.showText(text);
                    content.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }
}
