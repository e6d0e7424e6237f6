/*
 * Starts a barcode scan as soon as it opens and routes the result by caller. With the isForSearch
 * extra it returns the scanned content and format to the launching activity and finishes.
 * Otherwise it accepts only EAN_13 codes, builds a price-API lookup URL into the static
 * bookSearchString exposed by getBookSearchLink, and moves on to ConfirmBook. A cancelled scan
 * shows a toast and finishes. The rescan, submit and back buttons restart this activity, open
 * ConfirmBook, or return to OfferBookActivity.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.tordatia.booksmart.BooksmartApplication;
import com.tordatia.booksmart.R;
import com.tordatia.booksmart.utils.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanBarcodeActivity extends AppCompatActivity {
    /**
     * False unless the launching intent sets isForSearch to true, as SearchBook does.
     */
    private boolean isForSearch;
    private TextView isbn;
    private Button rescanbtn, submitbtn;
    private ImageButton backbtn;
    /**
     * Static so the URL stays readable through getBookSearchLink after this activity finishes.
     */
    private static String bookSearchString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_scan_barcode_copy);

        isbn = (TextView) findViewById(R.id.isbn);
        rescanbtn = (Button) findViewById(R.id.rescanbtn);
        submitbtn = (Button) findViewById(R.id.submitbtn);
        backbtn = (ImageButton) findViewById(R.id.back_button);
        if (getIntent().hasExtra("isForSearch")) {
            isForSearch = getIntent().getBooleanExtra("isForSearch", false);
        }

        // The scan is started through the zxing integrator. Its result comes back to
        // onActivityResult under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivity.class);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();

        setupReScanbtn();
        setupSubmitbtn();
        setupBackbtn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == IntentIntegrator.REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                if(isForSearch) {
                    // The result is parsed with the app's own IntentIntegrator from utils.
                    IntentResult scanResult = com.tordatia.booksmart.utils.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    String scanContent = scanResult.getContents();
                    String scanFormat = scanResult.getFormatName();
                    // Reuses the launching intent as the result data, so the caller gets
                    // isForSearch plus scanContent and scanFormat; SearchBook reads the last two.
                    Intent scanIntent = getIntent();
                    scanIntent.putExtra("scanContent", scanContent);
                    scanIntent.putExtra("scanFormat", scanFormat);
                    setResult(Activity.RESULT_OK, scanIntent);
                    finish();
                } else { // coming from offer book flow
                    IntentResult scanResult = com.tordatia.booksmart.utils.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    String isbnText = scanResult.getContents();
                    String scanFormat = scanResult.getFormatName();
                    // Only EAN_13 is accepted here. A UPC_A scan, for example, shows a toast,
                    // reopens OfferBookActivity and finishes.
                    if(!scanFormat.equals("EAN_13")) {
                        Toast.makeText(this, "Please scan barcode similar to Sample barcode!", Toast.LENGTH_SHORT).show();
                        Intent offerBookscanBarcodeIntent = new Intent(this, OfferBookActivity.class);
                        startActivity(offerBookscanBarcodeIntent);
                        finish();
                    } else { // correct format is detected
                        isbn.setText("Book's ISBN# " + isbnText + " ?");
                        // The scanned content becomes the isbn parameter, next to the API key and
                        // the JSON format flag.
                        bookSearchString = BooksmartApplication.priceApiUrl + "13/rest/books?" + "key=" + BooksmartApplication.BOOKSMART_API_KEY + "&f=search&isbn="+ isbnText +"&format=json";
                        Intent confirmBookIntent = new Intent(this, ConfirmBook.class);
                        startActivity(confirmBookIntent);
                        finish();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Didn't scan book barcode!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void setupReScanbtn() {
        rescanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting with the same intent keeps any isForSearch extra, so a rescan follows
                // the same branch.
                startActivity(getIntent());
                finish();
            }
        });
    }

    private void setupSubmitbtn() {
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent confirmBookIntent = new Intent(ScanBarcodeActivity.this, ConfirmBook.class);
                startActivity(confirmBookIntent);
                finish();
            }
        });
    }

    private void setupBackbtn() {
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent backtoofferbook = new Intent(ScanBarcodeActivity.this, OfferBookActivity.class);
                startActivity(backtoofferbook);
                finish();
            }
        });
    }

    /**
     * Returns null until an EAN_13 scan in the offer flow has set the URL.
     */
    public String getBookSearchLink() {
        return bookSearchString;
    }
}
