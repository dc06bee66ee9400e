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

import androidx.activity.i_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.y_2;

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

/**
 * Shows the virtual blood donor card and eligibility for blood, plasma and platelets, based on the
 * donation service reply.
 */
public class BloodDonationFragment extends n_2 implements VirtualCardHandler.VirtualCardCallback {

    public Context context;
    public PatientData session;
    /**
     * Static, so the history outlives instances of this fragment and is shared with
     * BloodHistoryFragment.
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
    public View Y(LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             Bundle bundle) {
        this.context = this.L();
        View root = layoutInflater.inflate(R.layout.fragment_dona_sangre, viewGroup, false);
        this.root = root;

        // Asignar datos de sesión
        AppState appState = AppState.Holder.INSTANCE;
        appState.listener = this;
        this.session = appState.patient;

        // Listeners
        root.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                E().onBackPressed();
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
                // Passes the list current at click time. A later reload replaces the static
                // reference, not the list already handed over.
                n_2 fragment = new BloodHistoryFragment(history);
                navigateTo(BloodDonationFragment.this, fragment, viewGroup);
            }
        });

        pointsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                n_2 fragment = new WebViewFragment(R(R.string.dona_sangre_btn_puntos), "https://www.blood-centre.example/puntos-de-donacion/");
                navigateTo(BloodDonationFragment.this, fragment, viewGroup);
            }
        });

        appointmentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                n_2 fragment = new WebViewFragment(R(R.string.dona_sangre_btn_cita), "https://donantes.blood-centre.example/cita-previa");
                navigateTo(BloodDonationFragment.this, fragment, viewGroup);
            }
        });

        // Indicador de carga
        DialogUtils.showLoading(L());

        // Conectar con el servicio de consulta
        VirtualCardHandler handler = new VirtualCardHandler(L());
        String cipa = session.cipa;
        handler.listener = this;
        // 316 identifies this request and is passed back as requestCode in onFailure.
        handler.requestCode = 316;
        handler.execute(handler.url = String.format(
                "https://ws.health-portal.example/EllaViaMovil.svc/ConsultarDonaSangre?cipa=%s", cipa));

        androidx.activity.g_2 callback =
                new androidx.activity.g_2(true) {
                    @Override
                    public void a() {
                        n_2 fragment = AppState.Holder.INSTANCE.menuFragment;
                        navigateTo(BloodDonationFragment.this, fragment, viewGroup);
                    }
                };
        this.p0().i.a(this.S(), callback);

        return root;
    }

    @Override
    public void W(Bundle bundle) {
        super.W(bundle);
        v0(true);
    }

    @Override
    public void X(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public void d0() {
        G = true;
    }

    @Override
    public void e0() {
        G = true;
    }

    @Override
    public void h0() {
        G = true;
    }

    @Override
    public void onVirtualCardLoaded(DonationStatus response) {
        DialogUtils.hideLoading();

        // "S", in any case, marks a donor; anything else shows the no-donor layout.
        if (response.donorFlag.equalsIgnoreCase("S")) {
            cardImage.setVisibility(View.VISIBLE);
            yesDonorLayout.setVisibility(View.VISIBLE);
            noDonorLayout.setVisibility(View.GONE);
            historyButton.setVisibility(View.VISIBLE);
            pointsButton.setVisibility(View.VISIBLE);
            appointmentButton.setVisibility(View.VISIBLE);

            byte[] decodedString = Base64.decode(response.donorCard, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            cardImage.setImageBitmap(decodedByte);

            history.clear();
            // After this, history refers to the model's static list, not a copy.
            history = DonationStatus.donationHistory;

            // The three dates are compared only when eligibility is "S". Otherwise every title and
            // date is hidden, and only the history button stays.
            if (response.eligibility.equalsIgnoreCase("S")) {
                try {
                    Date sysDate = new Date();
                    // Formats the day, the Spanish month name and the year.
                    DateFormat df = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
                    // Parsed dates fall at 00:00 local time, while sysDate carries the current
                    // time. On the eligible day itself, sysDate is already later, so the ok text
                    // shows. The ko text with the date appears only on earlier days.
                    DateFormat dfParse = new SimpleDateFormat("dd/MM/yyyy");
                    Date bloodDate = dfParse.parse(response.bloodEligibleDate);
                    if (sysDate.before(bloodDate) || sysDate.equals(bloodDate)) {
                        donorText.setText(R.string.dona_sangre_ko);
                        donorDate.setText(df.format(bloodDate));
                    } else {
                        donorText.setText(R.string.dona_sangre_ok);
                        donorDate.setText("");
                    }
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
                    e.printStackTrace();
                }
            } else {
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
            showNoDonorLayout();
        }
    }

    @Override
    public void onFailure(int requestCode, String errorCode, String errorMessage) {
        DialogUtils.hideLoading();

        // Comunicar error de conexión
        if (errorCode.equalsIgnoreCase("-1") || errorCode.equalsIgnoreCase("-2")){
            DialogUtils.showError(context, R.string.error, R.string.conectionAppointmentError, null);
        }
        // The no-donor layout is shown after every failure, including codes that show no dialog.
        showNoDonorLayout();

    }

    /**
     * Points and appointment buttons stay visible, so non-donors still reach those pages.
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
     * Shared by the three buttons and the back callback. viewGroup must be the container that
     * holds the source fragment, since its id is the target.
     */
    public static void navigateTo(BloodDonationFragment source, n_2 fragment, ViewGroup viewGroup) {
        y_2 fragmentManager = source.u;
        androidx.fragment.app.a_2 transaction = i_2.c(fragmentManager, fragmentManager);
        transaction.e(viewGroup.getId(), fragment);
        transaction.g();
    }
}
