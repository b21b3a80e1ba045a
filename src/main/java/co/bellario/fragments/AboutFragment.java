/*
 * Shows the about page by building a WebView in code, starting a load of a fixed web address and
 * returning the WebView as the fragment's whole view.
 */
package co.bellario.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AboutFragment extends BaseFragment {
      
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		WebView wv = new WebView(getActivity());
		wv.loadUrl("http://habits.example/android.html");
		
		return wv;
	}		
}
