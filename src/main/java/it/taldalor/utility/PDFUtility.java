package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import it.taldalor.flipper.models.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Rasterises the single-page PDFs (password Params.SECRET_PDF, which PdfRenderer takes from API 35)
public class PDFUtility {

	private static PdfRenderer open(String pathPDF) throws IOException {
		ParcelFileDescriptor input = ParcelFileDescriptor.open(new File(pathPDF), ParcelFileDescriptor.MODE_READ_ONLY);
		if (Params.SECRET_PDF != null && !Params.SECRET_PDF.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
			return new PdfRenderer(input, new LoadParams.Builder().setPassword(Params.SECRET_PDF).build());
		return new PdfRenderer(input);
	}

	// renders the page at its own size into a JPEG written to tmp, then renamed to pathLow
	public static void saveImage(String tmp, Page page, String pathPDF, String pathLow) throws IOException {
		try (PdfRenderer renderer = open(pathPDF); PdfRenderer.Page pdfPage = renderer.openPage(0)) {
			Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			try (OutputStream out = new FileOutputStream(tmp)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			}
			bitmap.recycle();
		}
		if (!new File(tmp).renameTo(new File(pathLow)))
			throw new IOException("Cannot rename " + tmp + " to " + pathLow);
	}

	// renders the visible part of a page shown in pageRect (at scale 1, from 0,0) as it is seen at the given scale
	public static Bitmap getPatch(Page page, String pathPDF, Rect pageRect, Rect visibleRect, float scale) throws IOException {
		try (PdfRenderer renderer = open(pathPDF); PdfRenderer.Page pdfPage = renderer.openPage(0)) {
			Bitmap patch = Bitmap.createBitmap((int) (visibleRect.width() * scale), (int) (visibleRect.height() * scale), Bitmap.Config.ARGB_8888);
			patch.eraseColor(Color.WHITE);
			Matrix matrix = new Matrix();
			matrix.setScale(pageRect.width() * scale / pdfPage.getWidth(), pageRect.height() * scale / pdfPage.getHeight());
			matrix.postTranslate(-visibleRect.left * scale, -visibleRect.top * scale);
			pdfPage.render(patch, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			return patch;
		}
	}
}
