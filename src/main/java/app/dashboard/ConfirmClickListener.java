/*
 * Handles the confirm button on AutoTestFragment with two confirmations before anything is sent.
 * The first dialog names the patient: "No" goes back, while "Si" opens an AutoTestDialog. In that
 * dialog the no option also goes back, and the yes option disables the button. It then either
 * warns about a missing phone number or builds a ConsultationRequest, serialises it with a shared
 * Gson and starts a TaskRequest with the fragment as its listener. The fragment's callbacks then
 * hide the loading dialog and enable the button again.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellavia.R;

import api.TaskRequest;
import common.DialogUtils;
import app.dialog.AutoTestDialog;
import app.health.model.ConsultationRequest;
import bits.BitUtils;

public final class ConfirmClickListener implements View.OnClickListener {
    public final AutoTestFragment fragment;
    public final Button button;

    public ConfirmClickListener(AutoTestFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        //
        // Ask the user for confirmation
        //

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        builder.
                setCancelable(false).
                setTitle("Aviso").
                setMessage(fragment.getString(R.string.auto_test_covid19_confirmacion_1_1) + " " + fragment.user.getFullName() + ". " + fragment.getString(R.string.auto_test_covid19_confirmacion_1_2)).
                setPositiveButton("Si", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Show the second confirmation dialog

                        final AutoTestDialog testConfDialog = new AutoTestDialog(fragment.context);
                        TextView noOption = testConfDialog.findViewById(R.id.autoTestAlertNo);
                        noOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                testConfDialog.dismiss();
                                fragment.getActivity().onBackPressed();
                            }
                        });
                        TextView yesOption = testConfDialog.findViewById(R.id.autoTestAlertYes);
                        yesOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                testConfDialog.dismiss();
                                // Disabled before sending so the request cannot be sent twice.
                                // AutoTestFragment's onSuccess, onFailure and onNoNetwork enable it
                                // again.
                                button.setEnabled(false);

                                // phone must not be null. An empty phone stops the request and
                                // shows the no-phone notice instead; on this path the button is
                                // not enabled again, and the notice's Aceptar leaves the screen
                                // through DismissBackListener.
                                if (fragment.user.phone.isEmpty()) {
                                    String administrativeAppointmentNoTelefone = fragment.getString(R.string.administrativeAppointmentNoTelefone);

                                    // Create and show an alert dialog

                                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                                    builder.
                                        setCancelable(false).
                                        setTitle("AUTOTEST COVID").
                                        setMessage(Html.fromHtml(administrativeAppointmentNoTelefone)).
                                        setPositiveButton("Aceptar", new DismissBackListener(fragment));

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {
                                    TaskRequest interactor = new TaskRequest(fragment.context);

                                    ConsultationRequest request = new ConsultationRequest();
                                    request.setCipa(fragment.user.cip);
                                    // parseInt throws NumberFormatException unless
                                    // healthCenterCode is a decimal integer; for example, "0123"
                                    // is sent as 123, dropping the leading zero.
                                    request.setCodigoCentroSalud(Integer.parseInt(fragment.user.healthCenterCode));
                                    request.setCodigoMotivo("08");
                                    request.setTextoMotivo("AUTOTEST COVID FARMACIA Posible positivo");
                                    request.setTelefono(fragment.user.phone);
                                    request.setCodComunidadSacyl();
                                    request.setCodigoSolicitanteDefault();
                                    request.setTextoSolicitanteSacylConecta();

                                    // Gson is created lazily and stored in BitUtils.gson so that
                                    // later requests reuse the same instance.
                                    if (BitUtils.gson == null) {
                                        BitUtils.gson = new com.google.gson.GsonBuilder().create();
                                    }
                                    String postString = BitUtils.gson.toJson(request);
                                    // The loading dialog is shown just before the start call; each
                                    // of AutoTestFragment's task callbacks hides it again.
                                    DialogUtils.showLoading(fragment.context);
                                    interactor.start(fragment, postString);
                                }
                            }
                        });

                        testConfDialog.show();
                    }
                }).
                setNegativeButton("No", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "No" on the first dialog leaves the screen through the
                                // fragment's back callback, without sending anything.
                                ConfirmClickListener.this.fragment.getActivity().onBackPressed();
                            }
                        }
                );

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
