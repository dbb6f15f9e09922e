package it.taldalor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import it.taldalor.models.geometry.GeometryHighlight;
import it.taldalor.models.timone.Page;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The page PDFs: words found in a page (PDFBox, since Android's renderer gives no text) and
 * sharp renders of a page region (Android's PdfRenderer).
 */
public class PDFUtility {

    /**
     * One highlight per occurrence of searchString (case-insensitive) in the page's PDF, in PDF
     * points from the page's top-left corner. Null for a null or empty search or a missing file.
     */
    public LinkedList<GeometryHighlight> searchInPDFPage(Page page, String pathPDF, String searchString) {
        if (searchString == null || searchString.trim().isEmpty() || pathPDF == null || !new File(pathPDF).exists()) {
            return null;
        }
        try (PDDocument document = Loader.loadPDF(new File(pathPDF))) {
            PDRectangle box = document.getPage(0).getCropBox();
            PositionStripper stripper = new PositionStripper();
            stripper.getText(document);
            String text = lowerCase(stripper.text);
            String key = lowerCase(searchString.trim());
            LinkedList<GeometryHighlight> hits = new LinkedList<>();
            for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
                float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
                for (int j = i; j < i + key.length(); j++) {
                    TextPosition p = stripper.positions.get(j);
                    if (p == null) continue;
                    left = Math.min(left, p.getXDirAdj());
                    right = Math.max(right, p.getXDirAdj() + p.getWidthDirAdj());
                    top = Math.min(top, p.getYDirAdj() - p.getHeightDir());
                    bottom = Math.max(bottom, p.getYDirAdj());
                }
                if (left <= right) {
                    hits.add(new GeometryHighlight(left, top, right - left, bottom - top, box.getWidth(), box.getHeight()));
                }
            }
            return hits;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Renders the part visibleRect of pageRect (both in the surface's unscaled coordinates) from
     * the page's PDF at the given zoom. Null when the page cannot be rendered.
     */
    public Bitmap renderRegion(String pathPDF, Rect pageRect, Rect visibleRect, float scale) {
        if (pathPDF == null || !new File(pathPDF).exists() || visibleRect.isEmpty() || pageRect.isEmpty()) return null;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(pathPDF), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page pdfPage = renderer.openPage(0)) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (visibleRect.width() * scale)),
                    Math.max(1, (int) (visibleRect.height() * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.setScale(pageRect.width() * scale / pdfPage.getWidth(), pageRect.height() * scale / pdfPage.getHeight());
            matrix.postTranslate(-(visibleRect.left - pageRect.left) * scale, -(visibleRect.top - pageRect.top) * scale);
            pdfPage.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Lower case char by char, so that indexes keep matching the positions. */
    private static String lowerCase(CharSequence text) {
        char[] chars = new char[text.length()];
        for (int i = 0; i < chars.length; i++) chars[i] = Character.toLowerCase(text.charAt(i));
        return new String(chars);
    }

    /** The page's text, one position for each character (null where a separator was put). */
    private static class PositionStripper extends PDFTextStripper {

        final StringBuilder text = new StringBuilder();
        final List<TextPosition> positions = new ArrayList<>();

        PositionStripper() throws IOException {
            setSortByPosition(true);
        }

        @Override
        protected void writeString(String string, List<TextPosition> textPositions) {
            for (TextPosition position : textPositions) {
                String unicode = position.getUnicode();
                for (int k = 0; k < unicode.length(); k++) {
                    text.append(unicode.charAt(k));
                    positions.add(position);
                }
            }
        }

        @Override
        protected void writeWordSeparator() {
            separator();
        }

        @Override
        protected void writeLineSeparator() {
            separator();
        }

        private void separator() {
            text.append(' ');
            positions.add(null);
        }
    }
}
