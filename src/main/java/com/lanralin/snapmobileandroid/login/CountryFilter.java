/*
 * Narrows the adapter's dial plans to those matching typed text. performFiltering builds a new
 * list of matches, then publishResults stores that list as the adapter's filteredDialPlans and
 * asks the adapter to redraw.
 */
package com.lanralin.snapmobileandroid.login;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.DialPlan;

class CountryFilter extends Filter {
   final LoginActivity.CountryAdapter adapter;

   CountryFilter(LoginActivity.CountryAdapter countryAdapter) {
      this.adapter = countryAdapter;
   }

   @Override
   protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
      this.adapter.filteredDialPlans = (List)filterResults.values;
      this.adapter.notifyDataSetChanged();
   }

   @Override
   protected FilterResults performFiltering(CharSequence charSequence) {
      ArrayList arrayList = new ArrayList();
      for (DialPlan dialPlan : this.adapter.dialPlans) {
         // A plan matches when its country name contains the query ignoring case, or its calling
         // code contains the query exactly as typed; e.g. "fra" matches "France".
         if (dialPlan.getCountry().toLowerCase().contains(charSequence.toString().toLowerCase()) || dialPlan.getCountryCallingCode().contains(charSequence)) {
            arrayList.add(dialPlan);
         }
      }

      FilterResults filterResults = new FilterResults();
      filterResults.values = arrayList;
      return filterResults;
   }
}
