// Stand-in for a page of Android's PDF renderer (see ShadowPdfRenderer): sizes in points and
// rendering into the Bitmap come from Apache PDFBox.
package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.IOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {
    private ShadowPdfRenderer document;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.document = Shadow.extract(renderer);
        this.index = index;
    }

    private PDRectangle box() {
        return document.document.getPage(index).getCropBox();
    }

    @Implementation
    protected int getWidth() {
        return (int) box().getWidth();
    }

    @Implementation
    protected int getHeight() {
        return (int) box().getHeight();
    }

    /** Scales the page to the clip (the whole bitmap when null); the matrix is not used. */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        Rect clip = destClip != null ? destClip : new Rect(0, 0, destination.getWidth(), destination.getHeight());
        BufferedImage image;
        try {
            image = document.renderer.renderImage(index, clip.width() / box().getWidth());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int width = Math.min(image.getWidth(), clip.width());
        int height = Math.min(image.getHeight(), clip.height());
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        destination.setPixels(pixels, 0, width, clip.left, clip.top, width, height);
    }

    @Implementation
    protected void close() {
    }
}
