// Stand-in for Android-Image-Cropper's crop screen (the library is not served by any registry): crops the image centred to the asked aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source image cropped centred to the asked aspect ratio; "Crop" writes it to the output
 * URI in the asked format and quality and returns RESULT_OK with that URI. Back cancels.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    // Longest side the source is decoded at, to keep large camera pictures in memory bounds.
    private static final int MAX_SIDE = 2048;

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(CropImage.EXTRA_TITLE)) {
            setTitle(intent.getCharSequenceExtra(CropImage.EXTRA_TITLE));
        }
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            cropped = cropCentred(decode(source), intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false),
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + source + ": " + e);
        }
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The image fills the screen above the "Crop" button.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        boolean guidelines = CropImageView.Guidelines.ON.name().equals(intent.getStringExtra(CropImage.EXTRA_GUIDELINES));
        imageView.setImageBitmap(guidelines ? withGuidelines(cropped) : cropped);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new CropClickListener());
        layout.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    // Decodes the source, scaled down by powers of two to MAX_SIDE and turned upright by its EXIF
    // orientation. Returns null when the source is not an image.
    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(source);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int degrees = exifRotation(source);
        if (bitmap != null && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    // Clockwise rotation that the source's EXIF orientation asks for; 0 when it has none.
    private int exifRotation(Uri source) throws IOException {
        ExifInterface exif;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream in = getContentResolver().openInputStream(source);
            try {
                exif = new ExifInterface(in);
            } finally {
                in.close();
            }
        } else if ("file".equals(source.getScheme())) {
            exif = new ExifInterface(source.getPath());
        } else {
            return 0;
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    // The largest centred part of the bitmap with the aspect ratio x:y, when the ratio is fixed.
    private static Bitmap cropCentred(Bitmap bitmap, boolean fixAspectRatio, int x, int y) {
        if (bitmap == null || !fixAspectRatio || x <= 0 || y <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((long) width * y > (long) height * x) {
            width = Math.max(1, (int) ((long) height * x / y));
        } else {
            height = Math.max(1, (int) ((long) width * y / x));
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                width, height);
    }

    // A copy of the bitmap with rule-of-thirds lines, for the preview only.
    private static Bitmap withGuidelines(Bitmap bitmap) {
        Bitmap preview = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(preview);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Math.max(1, preview.getWidth() / 300f));
        for (int i = 1; i < 3; i++) {
            float x = preview.getWidth() * i / 3f;
            float y = preview.getHeight() * i / 3f;
            canvas.drawLine(x, 0, x, preview.getHeight(), paint);
            canvas.drawLine(0, y, preview.getWidth(), y, paint);
        }
        return preview;
    }

    // Writes the cropped image to the output URI and returns it to the caller.
    private class CropClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = getIntent();
            Uri output = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT);
            if (output == null) {
                output = Uri.fromFile(new File(getCacheDir(), "cropped"));
            }
            String format = intent.getStringExtra(CropImage.EXTRA_FORMAT);
            Bitmap.CompressFormat compressFormat = format != null ? Bitmap.CompressFormat.valueOf(format)
                    : Bitmap.CompressFormat.JPEG;
            int quality = intent.getIntExtra(CropImage.EXTRA_QUALITY, 90);
            try {
                OutputStream out = getContentResolver().openOutputStream(output);
                try {
                    if (!cropped.compress(compressFormat, quality, out)) {
                        throw new IOException("compress failed");
                    }
                } finally {
                    out.close();
                }
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, output));
            } catch (IOException e) {
                Log.e(TAG, "Cannot write " + output + ": " + e);
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
