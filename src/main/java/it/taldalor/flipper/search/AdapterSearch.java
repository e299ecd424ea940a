/*
 * Shows search results in a RecyclerView. The owner sets the list with setFavorites and the query
 * with setSearchString, then notifies the adapter. Each row shows the page number, the headline
 * and at most 200 characters of text, both parsed as HTML. A tap on a row goes to the registered
 * OnSearchItemClick.
 */
package it.taldalor.flipper.search;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.flipper.R;
import it.taldalor.flipper.models.Favorite;
import it.taldalor.utils.AnimationUtils;

import java.util.LinkedList;

class AdapterSearch extends RecyclerView.Adapter<SearchHolder> {

   interface OnSearchItemClick {
      void searchItemClick(Favorite favorite);
   }

   private LinkedList<Favorite> favorites;
   private OnSearchItemClick onSearchItemClick;
   private String searchString;

   public void setSearchString(String searchString) {
      this.searchString = searchString;
   }

   public String getSearchString() {
      return searchString;
   }

   @Override
   public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.activity_search_item, parent, false);
      return new SearchHolder(v);
   }

   @Override
   public void onBindViewHolder(SearchHolder holder, int position) {
      final Favorite favorite = favorites.get(position);
      String text, title;
      // The cut counts raw characters before Html.fromHtml, so markup counts toward the limit: a
      // 350-character text keeps its first 200, tags included.
      if (favorite.getText() != null && favorite.getText().length() > 200) {
         text = favorite.getText().substring(0, 200);
      } else {
         text = favorite.getText();
      }
      title = favorite.getHeadline();


      holder.page.setText(String.valueOf(favorite.getPage_number()));
      // Null or empty text hides the view; the explicit GONE/VISIBLE on each bind keeps recycled
      // holders from showing another row's state.
      if (text != null && text.length() > 0) {
         holder.text.setText(Html.fromHtml(text));
         holder.text.setVisibility(View.VISIBLE);
      } else {
         holder.text.setVisibility(View.GONE);
      }

      if (title != null && title.length() > 0) {
         holder.title.setText(Html.fromHtml(favorite.getHeadline()));
         holder.title.setVisibility(View.VISIBLE);
      } else {
         holder.title.setVisibility(View.GONE);
      }

      // A new listener is set on each bind and captures this position's favorite, so a recycled
      // row reports the item it currently shows.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AnimationUtils.fadeIn(v);
            // With no listener registered, a tap only plays the fade animation.
            if (onSearchItemClick != null) {
               onSearchItemClick.searchItemClick(favorite);
            }
         }
      });
   }

   @Override
   public int getItemCount() {
      // Before the first search the list is null, which yields zero rows.
      return favorites == null ? 0 : favorites.size();
   }

   public void setFavorites(LinkedList<Favorite> favorites) {
      this.favorites = favorites;
   }

   public void setOnSearchItemClick(OnSearchItemClick onSearchItemClick) {
      this.onSearchItemClick = onSearchItemClick;
   }
}
