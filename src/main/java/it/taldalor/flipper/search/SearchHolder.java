/*
 * Holds the title, text and page TextViews of one search result row, looked up once per inflated
 * view so binding in AdapterSearch repeats no findViewById calls.
 */
package it.taldalor.flipper.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.flipper.R;

class SearchHolder extends RecyclerView.ViewHolder {

   public TextView title;
   public TextView text, page;

   SearchHolder(View itemView) {
      super(itemView);
      text = itemView.findViewById(R.id.search_text);
      title = itemView.findViewById(R.id.search_title);
      page = itemView.findViewById(R.id.search_page);
   }
}
