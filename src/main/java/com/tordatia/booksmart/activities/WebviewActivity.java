package com.tordatia.booksmart.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordatia.booksmart.R;
import com.tordatia.booksmart.pojo.OnlineBookPrice;

/**
 * Opens an offer's link from an OnlineBookPrice extra in an in-app WebView, titled with the
 * merchant name. The back key steps back through the page history before leaving the screen.
 */
public class WebviewActivity extends AppCompatActivity {

    private WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview );
        TextView titleTextView= (TextView) findViewById(R.id.title_text_view);

        webview = (WebView) findViewById(R.id.webview);

        setupBackbtn();
        // Without the extra, no page is loaded and the title stays as the layout sets it.
        if(getIntent().hasExtra("onlineBookPrice")){
            OnlineBookPrice price = (OnlineBookPrice)getIntent().getSerializableExtra("onlineBookPrice");
            titleTextView.setText(price.getMerchant_name());
            webview.loadUrl(price.getLink());
        }
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser; JavaScript is enabled only after the initial loadUrl call.
        webview.setWebViewClient(new WebViewClient());
    }

    private void setupBackbtn(){
        ImageButton backBtn= (ImageButton) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }) ;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes back a page while the WebView has history; otherwise the default handling finishes
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
