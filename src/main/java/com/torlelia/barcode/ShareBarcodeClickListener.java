package com.torlelia.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Share button handler for the generated barcode. When content exists, it compresses qrBitmap to a
 * JPEG at quality 100 and writes it to the root of external storage, under a name chosen by
 * content kind. It then offers a chooser to send that file together with the display text and a
 * share message. A write failure is only logged, and the chooser still opens.
 */
final class ShareBarcodeClickListener implements View.OnClickListener {

	final BarcodeGenerator generator;

	ShareBarcodeClickListener(BarcodeGenerator generator) {
		this.generator = generator;
	}

	@Override
	public final void onClick(final View view) {
		if (this.generator.barcodeContent != null) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

			shareIntent.setType("image/jpeg");

			// The bitmap is used without a null check, so qrBitmap must be set whenever
			// barcodeContent is.
			Bitmap image = this.generator.qrBitmap;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			String title = "Sample_QRcode_";
			// Checks run in order, so content that is both a contact and a URL is named Contact.
			// For example, a bookmark becomes "Sample_QRcode_Bookmark.jpg".
			if (this.generator.barcodeContent.isVCardContact() || this.generator.barcodeContent.isPlainContact()) {
				title += "Contact";
			} else if (this.generator.barcodeContent.isApp()) {
				title += "App";
			} else if (this.generator.barcodeContent.isUrl()) {
				title += "Bookmark";
			} else {
				title += "Text";
			}

			title += ".jpg";

			// write the bytes in file
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + title);
			try {
				// Sharing the same kind of content again reuses the file name, and
				// FileOutputStream overwrites the earlier image.
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bytes.toByteArray());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The message body is the content's display text, a blank line, and then the share
			// text.
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.generator.barcodeContent.getDisplayText() + "\n\n"
					+ this.generator.getString(R.string.email_share_text));
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.generator
					.getString(R.string.email_share_subject));
			// The stream URI names the file written above.
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));

			this.generator.startActivity(Intent.createChooser(shareIntent, this.generator
					.getString(R.string.share_image)));
		}
	}
}
