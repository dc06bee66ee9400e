/*
 * Back icon handler: when the fragment is attached to an activity, it passes the click to that
 * activity's back handling.
 */
package app.dashboard;

import android.view.View;

public final class NewCipBackClickListener implements View.OnClickListener {

   public final NewCipFragment fragment;

   public NewCipBackClickListener(NewCipFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      if (fragment.getActivity() != null) {
         fragment.getActivity().onBackPressed();
      }

   }
}
