/*
 * Generates real PDFs with PDFBox, prints them through printPdf to the host's Bluetooth printer,
 * and splits the received text into labels at each ^XZ. The printPdf arguments are path, resize
 * type, width, height and a last integer. The tests check each label's width, length, graphic size
 * and first rows.
 */
package com.example.uniplugin_dsbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.UniAppHost;

/** printPdf: each page rendered, resized and sent as one label. */
@RunWith(RobolectricTestRunner.class)
public class PdfJobTest {

    /** Pages of 288 x 432 points whose left half is black. */
    private static File pdf(int pages) throws Exception {
        File file = File.createTempFile("labels", ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(288, 432));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // The left 144 of 288 points are filled in the default black, so every pixel
                    // row is half black.
                    content.addRect(0, 0, 144, 432);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    private static UniAppHost connected() throws Exception {
        UniAppHost host = new UniAppHost();
        host.run("connectBluetooth \"00:11:22:33:44:55\"");
        return host;
    }

    private static String[] labels(UniAppHost host) {
        // The lookbehind split keeps ^XZ at the end of each label instead of removing it.
        return host.bluetoothPrinter.received.toString(StandardCharsets.US_ASCII).split("(?<=\\^XZ)");
    }

    @Test
    public void eachPageIsOneLabelFittedToTheWidth() throws Exception {
        UniAppHost host = connected();
        assertEquals(List.of("printPdf -> {\"code\":0,\"msg\":\"发送成功\"}"),
                host.call("printPdf", pdf(2).getPath(), 3, 576, 0, 1));
        String[] labels = labels(host);
        assertEquals(2, labels.length);
        for (String label : labels) {
            // 288 x 432 points at 2 pixels a point, fitted to 576 pixels: 72 bytes a row, 864 rows.
            assertTrue(label, label.startsWith("^XA^PW576^LL864^FO0,0^GFA,62208,62208,72,"
                    + "FF".repeat(36) + "00".repeat(36) + "FF".repeat(36)));
            assertTrue(label.endsWith("^FS^XZ"));
        }
    }

    @Test
    public void resizeTypesGiveTheirSizes() throws Exception {
        UniAppHost host = connected();
        String path = pdf(1).getPath();
        // Type 0 uses width and height as given: rows of (300 + 7) / 8 = 38 bytes, 38 × 200 = 7600
        // in all.
        host.call("printPdf", path, 0, 300, 200, 1);
        // Type 2, with width and height 0, gives the page size in points: 36 bytes per row, 36 ×
        // 432 = 15552.
        host.call("printPdf", path, 2, 0, 0, 2);
        String[] labels = labels(host);
        assertTrue(labels[0], labels[0].startsWith("^XA^PW300^LL200^FO0,0^GFA,7600,7600,38,"));
        assertTrue(labels[1], labels[1].startsWith("^XA^PW288^LL432^FO0,0^GFA,15552,15552,36,"));
    }

    @Test
    public void fileThatIsNotAPdfGivesTheError() throws Exception {
        UniAppHost host = connected();
        File text = File.createTempFile("note", ".txt");
        java.nio.file.Files.writeString(text.toPath(), "not a pdf");
        List<String> replies = host.call("printPdf", text.getPath(), 3, 576, 0, 1);
        // A file that is not a PDF gives code -1 with the IOException text as its message, and no
        // label bytes are sent.
        assertTrue(replies.toString(), replies.get(0).startsWith("printPdf -> {\"code\":-1,\"msg\":\"java.io.IOException: "));
        assertEquals(0, host.bluetoothPrinter.received.size());
    }
}
