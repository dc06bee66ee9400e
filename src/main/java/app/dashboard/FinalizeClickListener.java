/*
 * Forwards a click to NewCipFragment.submitForm with isRequest true, so the filled form is sent as
 * a registration request.
 */
package app.dashboard;

import android.view.View;

public final class FinalizeClickListener implements View.OnClickListener {

   public final NewCipFragment fragment;

   public FinalizeClickListener(NewCipFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      NewCipFragment.submitForm(fragment, true);
   }
}
