/*
 * Shows the page named by the url extra in a WebView, using the title extra as the screen title,
 * with JavaScript enabled and the cache bypassed; link clicks stay inside the view, and back walks
 * the page history before leaving.
 */
package com.wm.realname.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;

public class NewsActivity extends MyActivity {
	 WebView myWebView=null;
	 ProgressDialog dialog=null;
	 String Url;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.webview);
		
		myWebView = (WebView)findViewById(R.id.webview);  
	String	Title="";
		Bundle bundle=this.getIntent().getExtras();
		// Without extras neither the title nor a page is set, and the WebView stays blank.
		if(bundle!=null)
		{
			
	
			Title=bundle.getString("title");
			setMyTitle(Title);
			Url=bundle.getString("url");
			WebSettings webSettings = myWebView.getSettings(); 
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			myWebView.setWebViewClient(new WebViewClient() { 
			    @Override 
			    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			    	
			        // Loading the link in the same view and returning true keeps navigation inside
			        // this activity instead of handing it to another app.
			        view.loadUrl(url); 
			        return true; 
			    } 
			   
			});    
			myWebView.loadUrl(Url); 
		}
		
	}


	 public boolean onKeyDown(int keyCode, KeyEvent event)  
     {  
         // Back steps through the WebView history first and falls through to the activity only on
         // the first page.
         if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack())  
         {  
        	 myWebView.goBack();  
             return true;  
         }  
         return super.onKeyDown(keyCode, event);  
     }  
}
