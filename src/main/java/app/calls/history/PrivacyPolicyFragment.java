/*
 * Fragment that shows a fixed privacy-policy web page. It inflates a layout holding a WebView,
 * turns JavaScript on, and starts loading the page before it returns the view.
 */
package app.calls.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.onecloud.onecloudmobile.R;

public class PrivacyPolicyFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        webView = (WebView) view.findViewById(R.id.webView);

        // enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        // load the URL
        webView.loadUrl("https://www.vendor.example/privacy-policy");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
