/*
 * Screen where the current patient confirms a COVID self-test result so that a consultation
 * request is sent to the health service. The confirm button is handled by ConfirmClickListener,
 * which disables the button, shows a loading dialog and starts a TaskRequest with this fragment as
 * its listener. onSuccess, onFailure and onNoNetwork then hide the loading dialog and enable the
 * button again. user is read from AppState in onStart and container is kept from onCreateView.
 * Every back action, whether from the back image, a dialog or the system, ends in the callback
 * that opens CovidDashboardFragment.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.ellavia.R;

import java.util.ArrayList;

import api.TaskRequest;
import common.AppState;
import common.DialogUtils;
import app.health.model.PatientData;

public class AutoTestFragment extends Fragment implements TaskRequest.TaskListener {

    public Context context;
    public View rootView;
    public PatientData user;
    /**
     * Kept from onCreateView so OpenFragmentRunnable can replace this screen within the same
     * container.
     */
    public ViewGroup container;

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // requireContext throws IllegalStateException if the fragment is not attached, so context
        // is never null once set.
        context = requireContext();
        this.container = container;

        rootView = inflater.inflate(R.layout.fragment_autotestcovid, container, false);

        View backImg = rootView.findViewById(R.id.back_img);
        backImg.setOnClickListener(new AutoTestBackListener(this));

        Button button = rootView.findViewById(R.id.confirmButton);
        button.setOnClickListener(new ConfirmClickListener(this, button));

        // Back from this screen opens a new CovidDashboardFragment instead of popping the back stack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                openFragment(AutoTestFragment.this, new CovidDashboardFragment(), container);

            }
        };

        // Bound to the view lifecycle owner, so the callback is removed together with this view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Read on every start, so ConfirmClickListener uses the patient held in AppState when the
        // screen was last started; it is null if no patient is set.
        user = AppState.Holder.instance.patient;
    }

    /**
     * The dialog cannot be cancelled, so only "Aceptar" closes it and leaves the screen. The
     * confirm button, disabled when sending, is enabled again here and on failure.
     */
    @Override
    public final void onSuccess() {
        DialogUtils.hideLoading();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.
                setCancelable(false).
                setTitle("AUTOTEST COVID").
                setMessage(Html.fromHtml("Se ha registrado su notificación.<br><br>Recuerde que si es usted una persona vulnerable, tiene contacto con personas vulnerables <b>o requiere baja laboral</b> (IT), <b>debe solicitar cita</b> a través de SACYL CONECTA seleccionando la opción <b>VALIDAR TEST + FARMACIA</b>.")).
                setPositiveButton("Aceptar", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.dismiss();
                                // Back reaches the registered callback, so accepting the dialog
                                // leads to CovidDashboardFragment.
                                getActivity().onBackPressed();
                            }
                        }
                );

        AlertDialog dialog = builder.create();
        dialog.show();

        Button confirm = rootView.findViewById(R.id.confirmButton);
        confirm.setEnabled(true);
    }

    /**
     * Codes are checked before task ids, so the messages for tasks 305 and 501 appear only when
     * the code matched none of the earlier branches. Codes that match no branch show nothing
     * beyond hiding the progress and enabling the confirm button again.
     */
    @Override
    public final void onFailure(int taskID, String code, String error) {
        DialogUtils.hideLoading();
        rootView.findViewById(R.id.confirmButton).setEnabled(true);

        // code must not be null. Codes -1 and -2 mean the connection failed and show the generic
        // connection error.
        if (code.equalsIgnoreCase("-1") || code.equalsIgnoreCase("-2")) {
            DialogUtils.showAlert(context, R.string.error, R.string.conectionAppointmentError, null);
        } else if (code.equalsIgnoreCase("7")) {
            // Code 7 shows the server's message as a notice, and OpenFragmentRunnable then runs to
            // open the appointment selector.
            DialogUtils.showNotice(context, error, new OpenFragmentRunnable(this));
        } else if (code.equalsIgnoreCase("17")) {
            DialogUtils.showMessage(context, R.string.error, error, null);
        } else if (code.equalsIgnoreCase("24")) {
            // Code 24 shows the error through showMessage and also in a non-cancellable "Aviso"
            // dialog, whose Aceptar button leaves the screen through the back callback.
            DialogUtils.showMessage(context, R.string.error, error, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.
                    setCancelable(false).
                    setTitle("Aviso").
                    setMessage(error).
                    setNegativeButton("Aceptar", new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getActivity().onBackPressed();
                                }
                            }
                    );

            AlertDialog dialog = builder.create();
            dialog.show();


        } else if (taskID == 305) {
            DialogUtils.showAlert(context, R.string.error, R.string.bookErrorMessage, null);
        } else if (taskID == 501) {

            // Task 501 shows an alert only when the patient's previaCenter is "0" (any letter
            // case) and otherwise shows nothing. The patient and previaCenter must both be
            // non-null here.
            String previaCenter = AppState.Holder.instance.patient.previaCenter;
            if (previaCenter.compareToIgnoreCase("0") == 0)
                DialogUtils.showAlert(context, R.string.error, R.string.professionalsErrorMessage, null);

        } else if (code.equals("-3")) {
            DialogUtils.showAlert(context, R.string.error, R.string.professionalsErrorMessage, null);
        } else if (code.equals("99")) {
            DialogUtils.showMessage(context, R.string.error, error, null);
        }
    }

    @Override
    public final void onNoNetwork() {
        DialogUtils.hideLoading();
        rootView.findViewById(R.id.confirmButton).setEnabled(true);
        DialogUtils.showNoNetwork(context);
    }

    @Override
    public final void onTasks(ArrayList arrayList) {

    }

    /**
     * Same steps as AppointmentDetailsFragment.openFragment: replace the fragment in the container
     * and add the change to the back stack under "back" followed by the container's Class text.
     */
    public static void openFragment(AutoTestFragment fragment, Fragment newFragment, ViewGroup container) {
        androidx.fragment.app.FragmentManager fm = fragment.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(container.getId(), newFragment);
        fragmentTransaction.addToBackStack("back" + container.getClass());
        fragmentTransaction.commit();
    }

}
