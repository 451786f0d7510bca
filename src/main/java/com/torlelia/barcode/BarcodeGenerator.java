/*
 * Shows a QR code and a description for the "content" extra of the launching intent. onCreate
 * first displays a placeholder image. It then normalizes the content and starts
 * BarcodeEncoder.encodeAsync with this activity as the callback. It fills the type, content and
 * description views from a BarcodeResult. onBarcodeReady or onBarcodeError later dismisses the
 * progress dialog. The shown bitmap is saved as PNG bytes in onSaveInstanceState, restored in
 * onCreate, and a 7226 result is passed back to the caller.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.profile.ProfileSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BarcodeGenerator extends Activity implements BarcodeCallback
{
  /**
   * Holds the latest bitmap; onSaveInstanceState saves it across recreation.
   */
  Bitmap qrBitmap;
  BarcodeResult barcodeContent;
  private BarcodeEncoder encoder;
  /**
   * This is null whenever no dialog is showing; both callbacks clear it after dismissing.
   */
  private ProgressDialog progressDialog;
  private TextView typeView;
  private TextView contentView;
  private TextView descriptionView;
  
  private TorleliaHeaderComponent header;
  private ImageView codeImage;
  private Button shareButton;
  private final String IMAGE_KEY = "IMAGE";
  
  /**
   * Scales to a square three quarters of the screen height, e.g. height 1920 gives side 6*1920/8 =
   * 1440. The height is cached in ProfileSession, and a value of 0 or less triggers a read of the
   * display metrics, which are stored. A null bitmap falls back to the not_found drawable.
   */
  private void showBitmap(Bitmap bitmap)
  {
    int height = ProfileSession.getInstance().getHeight();
    if (height <= 0)
    {
      DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
      ProfileSession.getInstance().setWidth(localDisplayMetrics.widthPixels);
      ProfileSession.getInstance().setHeight(localDisplayMetrics.heightPixels);
      height = localDisplayMetrics.heightPixels;
    }
    int side = 6 * height / 8;
    if (bitmap == null) {
      bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_found);
    }
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, side, side, false);
    this.codeImage.setImageBitmap(scaledBitmap);
  }
  
  public final void onBarcodeReady(Bitmap bitmap)
  {
    // Kept so that a recreated activity can restore this image instead of the placeholder.
    this.qrBitmap = bitmap;
    showBitmap(bitmap);
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
    this.progressDialog = null;
  }
  
  /**
   * The message is not shown, so the previous image, usually the placeholder, stays on screen.
   */
  public final void onBarcodeError(String message)
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
    this.progressDialog = null;
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    if (resultCode == 7226)
    {
      setResult(7226);
      finish();
    }
  }
  
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_barcode_generator);
    header = ((TorleliaHeaderComponent)findViewById(R.id.generator_header));
    header.titleText.setText(getString(R.string.generate_title));
    header.scanButton.setOnClickListener(new GeneratorCloseListener(this));
    codeImage = ((ImageView)findViewById(R.id.generator_code_image));
    // The placeholder fills the image view until the asynchronous encode reports back.
    qrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_found);
    showBitmap(qrBitmap);
    typeView = ((TextView)findViewById(R.id.generator_content_type));
    contentView = ((TextView)findViewById(R.id.generator_content));
    descriptionView = ((TextView)findViewById(R.id.generator_content_description));
    AppState.flagPending = true;
    // An SMS text takes its recipient and message from the content, as a stored code does.
    AppState.flagLoaded = true;
    // The Handler is bound to the thread that runs onCreate, which is the main thread.
    encoder = new BarcodeEncoder(new Handler(), this);
    shareButton = ((Button)findViewById(R.id.generator_share_button));
    shareButton.setOnClickListener(new ShareBarcodeClickListener(this));
    // On recreation the saved PNG replaces the placeholder, but encoding still restarts below.
    if (bundle != null) {
      byte[] bitmapData = bundle.getByteArray(IMAGE_KEY);
      if (bitmapData != null) {
        ByteArrayInputStream in = new ByteArrayInputStream(bitmapData);
        qrBitmap = BitmapFactory.decodeStream(in);
      } else {
        qrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_found);
      }
      showBitmap(qrBitmap);
    }
    Intent intent = getIntent();
    // replaceAll works in one pass, so ";;" becomes ";" and ";;;" becomes ";;".
    String content = intent.getStringExtra("content").replaceAll(";;", ";");
    // Content with either link prefix, or 25 characters starting with 20206, is never prefixed.
    if ((!content.toUpperCase().trim().startsWith("HTTP://D.QRLINK.EXAMPLE/20240")) && (!content.toUpperCase().trim().startsWith("HTTP://SHORTCODE.EXAMPLE/20240")) && ((!content.trim().startsWith("20206")) || (content.trim().length() != 25))) {
      // The content needs at least two digits, optionally joined by / or -; "+49/123-456" becomes
      // "TEL:+49/123-456", while a lone "5" stays unchanged.
      if (content.matches("\\+?([0-9]+/?-?[0-9]+)+")) {
        content = "TEL:" + content;
      } else if (content.matches("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b")) {
        content = "MAILTO:" + content;
      }
    }
    try
    {
      // If encodeAsync throws, no dialog is shown and the placeholder remains.
      this.encoder.encodeAsync(content, 400);
      this.progressDialog = ProgressDialog.show(this, "Generating...", "", true);
    }
    catch (Exception e)
    {
      Log.e(BarcodeGenerator.class.getSimpleName(), "Could not encode barcode", e);
    }
    String title = intent.getStringExtra("appTitle");
    // A title of this shape loses its first five characters.
    if ((title.trim().startsWith("20206")) && (title.trim().length() == 25)) {
      title = title.substring(5, title.length());
    }
    // The type starts as QR_CODE, and the two checks below override it.
    this.barcodeContent = new BarcodeResult(content, title, "QR_CODE");
    if ((content.trim().startsWith("20206")) && (content.trim().length() == 25))
    {
      this.barcodeContent.setType("TICKET");
      this.descriptionView.setText("A Ticket!");
      this.barcodeContent.setLabel("A Ticket! \n");
    }
    if ((content.toUpperCase().trim().startsWith("HTTP://D.QRLINK.EXAMPLE/20240")) || (content.toUpperCase().trim().startsWith("HTTP://SHORTCODE.EXAMPLE/20240")))
    {
      this.barcodeContent.setType("SCANVENGER");
      this.descriptionView.setText("A Scanvenger Code!");
      this.barcodeContent.setLabel("A Scanvenger Code!\n");
    }
    BarcodeResult barcode = this.barcodeContent;
    try
    {
      // Any failure while getting or resolving the label resource falls back to the raw type
      // string.
      int typeTextRes = barcode.getTypeLabelRes();
      String typeText = getString(typeTextRes);
      this.typeView.setText(typeText);
    }
    catch (Exception e)
    {
      this.typeView.setText(barcode.getType());
    }
    String displayText = ProfileSession.stripTrailingNewlines(barcode.getDisplayText());
    this.contentView.setText(displayText);
    String contactDetails = ProfileSession.stripTrailingNewlines(barcode.getContactDetails());
    // Only contacts have details; the ticket and scanvenger descriptions set above stay.
    if (!"".equals(contactDetails)) {
      this.descriptionView.setText(contactDetails);
    }
  }
  
  /**
   * PNG is lossless, so the quality value of 100 has no effect; onCreate reads the bytes back
   * under IMAGE_KEY.
   */
  protected void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    if (qrBitmap != null)
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      byte[] byteArray = out.toByteArray();
      bundle.putByteArray(IMAGE_KEY, byteArray);
    }
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  }
}
