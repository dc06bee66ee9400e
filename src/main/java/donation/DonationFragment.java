/*
 * Shows the organ-donor screen: it sends a GET with the session's cipa, and onDonorStatusLoaded
 * gets back a key and value. For key S the value is a Base64 donor-card image. Otherwise the value
 * is a page URL loaded into a hidden WebView that the first button reveals. The second button
 * enqueues a PDF download on a background thread. A receiver registered in onResume and
 * unregistered in onPause hides the loading dialog and opens the finished PDF. The loading dialog
 * from either the request or the download is hidden by the matching callback.
 */
package donation;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import api.DonorStatusHandler;

import app.health.model.KeyValuePair;
import app.health.model.PatientData;

import com.ellavia.R;

import common.AppState;
import common.DialogUtils;

import java.io.File;

public class DonationFragment extends Fragment implements DonorStatusHandler.DonorStatusCallback {
    public static final int DEFAULT_INDEX = 0;

    // Gestión de UI
    public Context context;
    public PatientData session;
    public WebView webView;
    public View root;
    public ImageView cardImage;
    public LinearLayout messageLayout;

    // Receptor de descargas completadas
    public BroadcastReceiver downloadReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        this.context = this.requireContext();
        View root = inflater.inflate(R.layout.fragment_dona, viewGroup, false);
        this.root = root;

        // Asignar datos de sesión
        AppState appState = AppState.Holder.instance;
        // This fragment becomes the current fragment in AppState, replacing whichever one was set
        // before.
        appState.currentFragment = this;
        this.session = appState.patient;

        // Listeners
        root.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Asignar objetos interfaz
        cardImage = root.findViewById(R.id.img_tarjeta_dona);
        // Holds the message and the two buttons shown to non-donors before the web page is
        // revealed.
        messageLayout = root.findViewById(R.id.mensajeDona);

        // Asignar listeners de botones
        Button mensajeDonaButton = root.findViewById(R.id.mensajeDonaButton);
        Button mensajeDonaButton2 = root.findViewById(R.id.mensajeDonaButton2);

        mensajeDonaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Swaps the message for the web view that onDonorStatusLoaded already loaded.
                messageLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        mensajeDonaButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Hidden only when this fragment's receiver gets the completion broadcast.
                DialogUtils.showLoading(context);

                // The file is always saved as hazteDonante.pdf in the public Downloads folder. The
                // loading dialog stays up until the receiver from onResume hides it.
                String pdfUrl = "https://www.health-portal.example/es/donaciones-trasplantes/hazte-donante-organos.ficheros/1339105-hazteDonante.pdf";
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
                request.allowScanningByMediaScanner();
                // Forwards the WebView's cookies for this URL so the download sends the same
                // cookies as the embedded browser.
                String cookies = CookieManager.getInstance().getCookie(pdfUrl);
                request.addRequestHeader("cookie", cookies);
                request.setDescription("Descargando archivo...");
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "hazteDonante.pdf");
                DownloadManager dm = (DownloadManager) requireContext().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // DownloadThread only calls enqueue, so the system DownloadManager does the
                // transfer. The returned id is not kept, and completions are matched by the id in
                // the broadcast.
                new DownloadThread(dm, request).start();

            }
        });

        // Declarar mensaje
        this.webView = root.findViewById(R.id.webview);

        // Indicador de carga
        DialogUtils.showLoading(requireContext());

        // Conectar con el servicio de consulta
        DonorStatusHandler handler = new DonorStatusHandler(requireContext());
        String cipa = session.cipa;
        handler.listener = this;
        // 314 identifies this request, and the same code is handed back to onFailure.
        handler.requestCode = 314;
        // The URL is assigned to handler.url and passed to executeGet in one expression, with the
        // cipa filled into the query string.
        handler.executeGet(handler.url = String.format(
                getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultarDona?cipa=%s", cipa));

        OnBackPressedCallback callback =
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        FragmentManager fragmentManager = DonationFragment.this.getParentFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Back leads to the home fragment from AppState, with no back-stack entry
                        // added.
                        Fragment menuFragment = AppState.Holder.instance.homeFragment;
                        transaction.replace(viewGroup.getId(), menuFragment);
                        transaction.commit();
                    }
                };
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), callback);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Each onResume must be matched here, because
        // downloadReceiver holds only the latest receiver.
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Completions are handled only between onResume and onPause, while this receiver is registered.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {

                // Stays 0 if the broadcast carries no download id, and the query then matches no
                // row.
                long downloadId = 0;
                // Any intent that does not pass this check goes to the error alert below.
                if (intent.getAction() ==
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE) {

                    DialogUtils.hideLoading();

                    DownloadManager.Query query = new DownloadManager.Query();
                    // This can be any app download that finished while the receiver is registered,
                    // not only the PDF started here.
                    downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    query.setFilterById(downloadId);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(query);
                    // If no row matches the id, nothing is shown, although the loading dialog is
                    // already hidden.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        // Only a successful row has a local file to open. Any other status shows
                        // the retry message.
                        if (cursor.getCount() > 0 && status == DownloadManager.STATUS_SUCCESSFUL) {

                            int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            String downloadedTo = cursor.getString(uriIndex);
                            File localFile = new File(Uri.parse(downloadedTo).getPath());

                            Intent intentOpen = new Intent(Intent.ACTION_VIEW);

                            // The file is shared through a content URI, and FileProvider throws
                            // IllegalArgumentException unless a provider with this
                            // package-plus-".provider" authority covers the file's path.
                            Uri pdfUri = FileProvider.getUriForFile(DonationFragment.this.context,
                                    DonationFragment.this.context.getApplicationContext().getPackageName() +
                                            ".provider", localFile);
                            intentOpen.setDataAndType(pdfUri, "application/pdf");
                            // Lets the viewer app read the content URI without storage permission.
                            intentOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            try {
                                DonationFragment.this.context.startActivity(intentOpen);
                            } catch (
                                    ActivityNotFoundException e) {
                                // Reached when no installed app handles application/pdf.
                                Toast.makeText(DonationFragment.this.context,"No existe una aplicación para abrir el PDF", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A failed download has no local file to open.
                            DialogUtils.showMessage(DonationFragment.this.context, R.string.nav_dona, "Se ha encontrado un problema en la descarga del documento. Inténtelo de nuevo más tarde.", null);
                        }
                    }
                    // Closed on every path through the cursor, including when moveToFirst finds no
                    // row.
                    cursor.close();

                } else {

                    // Not cancelable, so only the Aceptar button, via DialogDismissListener,
                    // closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DonationFragment.this.context);
                    builder.setCancelable(false)
                            .setTitle(DonationFragment.this.context.getString(R.string.nav_dona))
                            .setMessage(Html.fromHtml("Se ha encontrado un problema en la descarga del documento. Inténtelo de nuevo más tarde."))
                            .setPositiveButton("Aceptar", new DialogDismissListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        };
        // Registered on the activity for DOWNLOAD_COMPLETE only. onPause unregisters it through
        // downloadReceiver.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        downloadReceiver = broadcastReceiver;

    }

    @Override
    public void onDonorStatusLoaded(KeyValuePair donorStatus) {
        DialogUtils.hideLoading();

        // Responde imagen de tarjeta de donante
        if (donorStatus.key.equalsIgnoreCase("S")) {

            // key "S" means the value is a Base64 card image. If it does not decode to an image,
            // the ImageView is left empty.
            byte[] decodedString = Base64.decode(donorStatus.value, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            cardImage.setVisibility(View.VISIBLE);
            cardImage.setImageBitmap(decodedByte);

            webView.setVisibility(View.GONE);
        } else {

            // The web view stays hidden until the first message button is pressed, but its URL
            // starts loading now.
            cardImage.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // JavaScript is turned on after loadUrl is called, in the same settings object.
            webView.loadUrl(donorStatus.value);
            webView.getSettings().setJavaScriptEnabled(true);
        }

    }

    @Override
    public void onFailure(int requestCode, String errorCode, String errorMessage) {
        DialogUtils.hideLoading();

        // Comunicar error de conexión
        if (errorCode.equalsIgnoreCase("-1") || errorCode.equalsIgnoreCase("-2")){
            // Only codes "-1" and "-2" raise an alert. Unlike BloodDonationFragment, no layout is
            // changed on failure.
            DialogUtils.showAlert(context, R.string.error, R.string.conectionAppointmentError, null);
        }
    }

    @Override
    public void onNoNetwork() {
        DialogUtils.hideLoading();
        // The screen keeps its inflated layout with no card or message set.
        DialogUtils.showNoNetwork(context);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed so that onCreateOptionsMenu runs, where the menu is emptied.
        this.setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
