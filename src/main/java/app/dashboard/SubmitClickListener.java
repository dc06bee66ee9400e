/*
 * First-step button handler: forwards the click to NewCipFragment.submitForm with isRequest true,
 * sending a registration request.
 */
package app.dashboard;

import android.view.View;

public final class SubmitClickListener implements View.OnClickListener {

   public final NewCipFragment fragment;

   public SubmitClickListener(NewCipFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      NewCipFragment.submitForm(fragment, true);
   }
}
