/*
 * Shows the patient's blood-donation card and eligibility screen. onCreateView binds the views,
 * shows a loading dialog and sends a GET with the session's cipa. The handler then calls back into
 * onVirtualCardLoaded, onFailure or onNoNetwork, and each of these hides the dialog. Donors see
 * the decoded card image and the blood, plasma and platelet eligibility, while non-donors and
 * failed requests get the no-donor layout. The history, points and appointment buttons and the
 * back press all swap this fragment out through navigateTo in the same container.
 */
package donation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import api.VirtualCardHandler;

import app.dashboard.WebViewFragment;
import app.health.model.DonationStatus;
import app.health.model.PatientData;

import com.ellavia.R;

import common.AppState;
import common.DialogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BloodDonationFragment extends Fragment implements VirtualCardHandler.VirtualCardCallback {

    public Context context;
    public PatientData session;
    /**
     * Static, so it is shared by every instance. It is filled from DonationStatus.donationHistory
     * when a donor response arrives and is passed as-is to BloodHistoryFragment.
     */
    public static ArrayList history =  new ArrayList();
    public View root;
    public ImageView cardImage;
    public TextView donorTitle, donorText, donorDate, plasmaTitle, plasmaText, plasmaDate,
            plateletsTitle, plateletsText, plateletsDate;
    public Button historyButton, pointsButton, appointmentButton;
    public LinearLayout noDonorLayout, yesDonorLayout;

    public BloodDonationFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             Bundle bundle) {
        this.context = this.requireContext();
        View root = layoutInflater.inflate(R.layout.fragment_dona_sangre, viewGroup, false);
        this.root = root;

        // Asignar datos de sesión
        AppState appState = AppState.Holder.instance;
        // Registers this screen as the app's current fragment and reads the patient whose cipa is
        // sent below, so AppState.patient must be set before this view is created.
        appState.currentFragment = this;
        this.session = appState.patient;

        // Listeners
        root.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Asignar objetos interfaz
        noDonorLayout = root.findViewById(R.id.no_donante_sangre);
        yesDonorLayout = root.findViewById(R.id.si_donante_sangre);
        cardImage = root.findViewById(R.id.img_tarjeta_dona);
        donorTitle = root.findViewById(R.id.dona_sangre_title);
        donorText = root.findViewById(R.id.dona_sangre_text);
        donorDate = root.findViewById(R.id.dona_sangre_date);
        plasmaTitle = root.findViewById(R.id.dona_sangre_plasma_title);
        plasmaText = root.findViewById(R.id.dona_sangre_plasma_text);
        plasmaDate = root.findViewById(R.id.dona_sangre_plasma_date);
        plateletsTitle = root.findViewById(R.id.dona_sangre_plaquetas_title);
        plateletsText = root.findViewById(R.id.dona_sangre_plaquetas_text);
        plateletsDate = root.findViewById(R.id.dona_sangre_plaquetas_date);
        historyButton = root.findViewById(R.id.donaSangreBtnHistorico);
        pointsButton = root.findViewById(R.id.donaSangreBtnPuntos);
        appointmentButton = root.findViewById(R.id.donaSangreBtnCita);

        // Listeners
        historyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads history at click time, so it carries whatever the last donor response
                // stored, or an empty list if none has arrived yet.
                Fragment fragment = new BloodHistoryFragment(history);
                navigateTo(BloodDonationFragment.this, fragment, viewGroup);
            }
        });

        pointsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Points and appointment both open a WebViewFragment with a fixed page URL and a
                // localized title.
                Fragment fragment = new WebViewFragment(getString(R.string.dona_sangre_btn_puntos), "https://www.blood-centre.example/puntos-de-donacion/");
                navigateTo(BloodDonationFragment.this, fragment, viewGroup);
            }
        });

        appointmentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragment fragment = new WebViewFragment(getString(R.string.dona_sangre_btn_cita), "https://donantes.blood-centre.example/cita-previa");
                navigateTo(BloodDonationFragment.this, fragment, viewGroup);
            }
        });

        // Indicador de carga
        DialogUtils.showLoading(requireContext());

        // Conectar con el servicio de consulta
        VirtualCardHandler handler = new VirtualCardHandler(requireContext());
        // A null session (no patient in AppState) fails here with a NullPointerException before
        // any request is sent.
        String cipa = session.cipa;
        handler.listener = this;
        // 316 identifies this request, and the same code is handed back to onFailure.
        handler.requestCode = 316;
        // The URL is assigned to handler.url and passed to executeGet in one expression, with the
        // cipa filled into the query string.
        handler.executeGet(handler.url = String.format(
                getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultarDonaSangre?cipa=%s", cipa));

        // Back leads to the home fragment kept in AppState rather than to the previous back-stack
        // entry, because navigateTo adds nothing to the back stack.
        OnBackPressedCallback callback =
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        Fragment fragment = AppState.Holder.instance.homeFragment;
                        navigateTo(BloodDonationFragment.this, fragment, viewGroup);
                    }
                };
        // Tied to the view lifecycle, so the callback is removed when this view is destroyed and
        // does not outlive the screen.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), callback);

        return root;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed so that onCreateOptionsMenu is called at all; that method then empties the menu,
        // and this screen shows no options.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any items that the activity or earlier fragments put in the shared menu.
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onVirtualCardLoaded(DonationStatus response) {
        DialogUtils.hideLoading();

        // "S" or "s" marks a donor. Any other value shows the no-donor layout.
        if (response.donorFlag.equalsIgnoreCase("S")) {
            cardImage.setVisibility(View.VISIBLE);
            yesDonorLayout.setVisibility(View.VISIBLE);
            noDonorLayout.setVisibility(View.GONE);
            historyButton.setVisibility(View.VISIBLE);
            pointsButton.setVisibility(View.VISIBLE);
            appointmentButton.setVisibility(View.VISIBLE);

            // donorCard holds a Base64 image. If the bytes are not a decodable image,
            // decodeByteArray returns null and the ImageView is left empty.
            byte[] decodedString = Base64.decode(response.donorCard, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            cardImage.setImageBitmap(decodedByte);

            history.clear();
            // history now points at the list held statically in DonationStatus, not at a copy.
            history = DonationStatus.donationHistory;

            // Only an eligible donor gets per-type dates. Otherwise the not-eligible text is shown
            // and the dates, titles and the points and appointment buttons are hidden.
            if (response.eligibility.equalsIgnoreCase("S")) {
                try {
                    Date sysDate = new Date();
                    DateFormat df = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
                    DateFormat dfParse = new SimpleDateFormat("dd/MM/yyyy");
                    // Dates arrive as dd/MM/yyyy and are shown in Spanish as "day de month de
                    // year". A parsed date falls at midnight, so from the start of that day on,
                    // the else branch shows the OK text with no date.
                    Date bloodDate = dfParse.parse(response.bloodEligibleDate);
                    // While today is before the eligible date, the not-yet text and that date are
                    // shown.
                    if (sysDate.before(bloodDate) || sysDate.equals(bloodDate)) {
                        donorText.setText(R.string.dona_sangre_ko);
                        donorDate.setText(df.format(bloodDate));
                    } else {
                        donorText.setText(R.string.dona_sangre_ok);
                        donorDate.setText("");
                    }
                    // Plasma and platelets follow the same rule as blood, each with its own date
                    // field.
                    Date plasmaDate = dfParse.parse(response.plasmaEligibleDate);
                    if (sysDate.before(plasmaDate) || sysDate.equals(plasmaDate)) {
                        plasmaText.setText(R.string.dona_sangre_ko);
                        this.plasmaDate.setText(df.format(plasmaDate));
                    } else {
                        plasmaText.setText(R.string.dona_sangre_ok);
                        this.plasmaDate.setText("");
                    }
                    Date plateletsDate = dfParse.parse(response.plateletsEligibleDate);
                    if (sysDate.before(plateletsDate) || sysDate.equals(plateletsDate)) {
                        plateletsText.setText(R.string.dona_sangre_ko);
                        this.plateletsDate.setText(df.format(plateletsDate));
                    } else {
                        plateletsText.setText(R.string.dona_sangre_ok);
                        this.plateletsDate.setText("");
                    }
                } catch (Exception e) {
                    // A parse failure on any date skips the checks after it, and those fields keep
                    // their layout text.
                    e.printStackTrace();
                }
            } else {
                // Plasma and platelet texts are left as they are, and only their titles and dates
                // are hidden.
                donorText.setText(R.string.dona_sangre_donante_no_apto);
                donorTitle.setVisibility(View.GONE);
                donorDate.setVisibility(View.GONE);
                plasmaTitle.setVisibility(View.GONE);
                plasmaDate.setVisibility(View.GONE);
                plateletsTitle.setVisibility(View.GONE);
                plateletsDate.setVisibility(View.GONE);
                pointsButton.setVisibility(View.GONE);
                appointmentButton.setVisibility(View.GONE);
            }
        } else {
            // Also reached when donorFlag is anything but S, for example "N" or an empty string.
            showNoDonorLayout();
        }
    }

    @Override
    public void onFailure(int requestCode, String errorCode, String errorMessage) {
        // The loading dialog shown in onCreateView is hidden on every failure.
        DialogUtils.hideLoading();

        // Comunicar error de conexión
        if (errorCode.equalsIgnoreCase("-1") || errorCode.equalsIgnoreCase("-2")){
            // Only codes "-1" and "-2" raise the connection alert. Other errors fall through
            // silently to the no-donor layout.
            DialogUtils.showAlert(context, R.string.error, R.string.conectionAppointmentError, null);
        }
        showNoDonorLayout();

    }

    @Override
    public void onNoNetwork() {
        // Unlike onFailure, this leaves the layout as inflated and does not switch to the no-donor
        // view.
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(context);
    }

    /**
     * Hides the card and history but keeps points and appointment visible, so a non-donor can
     * still find a donation point or book.
     */
    public final void showNoDonorLayout() {
        cardImage.setVisibility(View.GONE);
        yesDonorLayout.setVisibility(View.GONE);
        noDonorLayout.setVisibility(View.VISIBLE);
        historyButton.setVisibility(View.GONE);
        pointsButton.setVisibility(View.VISIBLE);
        appointmentButton.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces whatever sits in viewGroup's container with fragment, without adding to the back
     * stack, using source's parent manager. viewGroup must have an id.
     */
    public static void navigateTo(BloodDonationFragment source, Fragment fragment, ViewGroup viewGroup) {
        FragmentManager fragmentManager = source.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(viewGroup.getId(), fragment);
        transaction.commit();
    }
}
