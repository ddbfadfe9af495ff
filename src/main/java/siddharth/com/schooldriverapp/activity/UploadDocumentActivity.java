/*
 * Lets the driver pick a front and a back document image, read each picked image fully into
 * memory, and keep it as a Base64 string. The upload button sends both strings together through
 * uploadDocument. The request code returned by the picker decides which slot a picked image fills.
 */
package siddharth.com.schooldriverapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.VolleyApi;

/**
 * Picks the front and back images of the driver's document and uploads both as Base64.
 * Request 1 picks the front, request 2 the back.
 */
public class UploadDocumentActivity extends AppCompatActivity implements View.OnClickListener, VolleyApi.ResponseListener {

    ImageView ivFront, ivBack;
    Button btUpload;
    /**
     * These hold Base64 image data and stay null until an image is read successfully. A failed or
     * cancelled pick leaves the previous value.
     */
    String front, back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById();
    }

    private void findViewById() {
        ivFront = (ImageView) findViewById(R.id.iv_front);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        btUpload = (Button) findViewById(R.id.bt_upload);
        ivFront.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_front:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                break;
            case R.id.iv_back:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2);
                break;
            case R.id.bt_upload:
                // Both images must be read before an upload is sent. Picking only one shows the
                // toast.
                if (front == null || back == null) {
                    Utility.showToast(this, "Select front and back images");
                } else {
                    VolleyApi.getInstance().uploadDocument(this, this, front, back);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri returns early, leaving the earlier image and
        // preview.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the content in 8192-byte chunks until read returns -1, which marks the end of
            // the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // NO_WRAP keeps the output on one line. Every 3 bytes become 4 characters, so a
            // 300,000-byte image becomes a 400,000-character string.
            String image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            // Request codes other than 1 and 2 are read and then discarded.
            if (requestCode == 1) {
                front = image;
                ivFront.setImageURI(uri);
            } else if (requestCode == 2) {
                back = image;
                ivBack.setImageURI(uri);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Utility.showToast(this, "Could not read the image");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void _onNext(String obj) {
        try {
            // The server's message is shown whatever its status, and the screen stays open.
            Utility.showToast(this, new JSONObject(obj).getJSONArray("msg").getJSONObject(0).getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            Utility.showToast(this, getString(R.string.somethingError));
        }
    }

    @Override
    public void _onResponseError(Throwable e) {
        Utility.showToast(this, getString(R.string.somethingError));
    }
}
