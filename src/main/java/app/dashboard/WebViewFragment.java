/*
 * Shows a titled web page in a WebView with JavaScript enabled and hands file downloads to the
 * system DownloadManager. Title and URL are stored in the fragment arguments, read back in
 * onCreate and used in onCreateView. Back, from the back image or the system, replaces this
 * fragment in its container with AppState.currentFragment, without adding to the back stack, so
 * the screen that set currentFragment decides where back leads. onPause and onResume pause and
 * resume both the WebView and its timers.
 */
package app.dashboard;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ellavia.R;

import common.AppState;

public final class WebViewFragment extends Fragment {

    public String title;
    public String url;
    public WebView webView;
    public View rootView;

    /**
     * For the system, which recreates the fragment with its arguments.
     */
    public WebViewFragment() {
    }

    /**
     * Title and URL are kept in fields and read on every onCreateView. The arguments keep them
     * when the system recreates the fragment.
     */
    public WebViewFragment(String title, String url) {
        this.title = title;
        this.url = url;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // requireArguments throws if no arguments were set, so the no-argument constructor only
        // works when the system restores saved arguments.
        title = requireArguments().getString("title");
        url = requireArguments().getString("url");
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Called only for its check: it throws IllegalStateException if the fragment is not
        // attached to a context.
        requireContext();
        rootView = inflater.inflate(R.layout.web_view_common, container, false);

        //go back button
        rootView.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        TextView appointmentSelectorBackTitle = (TextView) rootView.findViewById(R.id.appointment_selector_back_title);
        appointmentSelectorBackTitle.setText(title);

        webView = (WebView) rootView.findViewById(R.id.webViewId);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setMimeType(mimeType);
                // The page's cookies for this URL and the WebView's user agent are copied onto the
                // request, so the download manager fetches the file with the same session as the
                // page.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Descargando archivo...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file name is guessed from the URL, Content-Disposition and MIME type, and
                // the same guess serves as both the notification title and the file name in the
                // public Downloads folder.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager manager = (DownloadManager) requireContext().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);

                // The enqueue call runs on a separate DownloadThread rather than on the thread
                // that delivered onDownloadStart.
                DownloadThread downloader = new DownloadThread(manager, request);
                downloader.start();
            }
        });

        webView.loadUrl(url);

        // add callback for go back button

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                AppState state = AppState.Holder.instance;
                // currentFragment must be non-null, as set by the screen that opened this one, for
                // example AppointmentDetailsFragment. The replace is committed without a back
                // stack entry.
                Fragment fragment = state.currentFragment;
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(container.getId(), fragment);
                fragmentTransaction.commit();


            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return rootView;
    }


    @Override
    public final void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the
        // process, not just this one; onResume resumes them again.
        webView.pauseTimers();
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }
}
