/*
 * Article search screen for one Timone. The caller builds the launch intent with the static
 * getIntent, passing Timone and Page as serializable extras, and onCreate resolves the SQLite path
 * from the Timone and wires the result list. Every text change or submit runs
 * SQLiteTimoneHelper.searchArticles and replaces the adapter's list. Tapping a result returns
 * RESULT_OK with the chosen Favorite and the current query, then finishes.
 */
package it.taldalor.flipper.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.flipper.R;
import it.taldalor.flipper.models.Favorite;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.Utility;

import java.util.LinkedList;

public class ActivitySearch extends AppCompatActivity implements AdapterSearch.OnSearchItemClick {

   private static final String TAG = "ActivitySearch";

   public static final int REQUEST_CODE = 107;
   /**
    * ARG_FAVORITE and ARG_SEARCH key the returned result, while ARG_TIMONE and ARG_PAGE key the
    * launch extras.
    */
   public static final String ARG_FAVORITE = "ARG_FAVORITE";
   public static final String ARG_PAGE = "ARG_PAGE";
   public static final String ARG_SEARCH = "ARG_SEARCH";

   public static final String ARG_TIMONE = "ARG_TIMONE";

   private Timone timone;
   private Page page;
   private String pathDB;

   private SearchView searchView;
   private AdapterSearch adapterSearch;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_search);
      //Ottieni il timone
      timone = (Timone) getIntent().getSerializableExtra(ARG_TIMONE);
      page = (Page) getIntent().getSerializableExtra(ARG_PAGE);
      // The Timone extra is required: without it timone is null and this call throws.
      this.pathDB = timone.getPathSQLite(getApplicationContext());
      //Inizializzo la toolbar
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
         // The hint is used as the toolbar title only on screens that are not normal; on normal
         // screens the title is set to null.
         String hint = Utility.isNormalScreen(this) ? null : getString(R.string.hint_ricerca);
         getSupportActionBar().setTitle(hint);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      //Adapter con cliccage
      adapterSearch = new AdapterSearch();
      adapterSearch.setOnSearchItemClick(this);
      //Recycler
      RecyclerView recyclerView = findViewById(R.id.search_recycler);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(adapterSearch);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      //noinspection SimplifiableIfStatement
      if (id == android.R.id.home) {
         // finish() is followed by the superclass call, so the home item is still reported as
         // handled there.
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.activity_search, menu);
      MenuItem searchViewItem = menu.findItem(R.id.action_search);
      final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
      if (searchViewItem != null) {
         searchView = (SearchView) searchViewItem.getActionView();
         // Both iconified flags are cleared to keep the field expanded, and requestFocusFromTouch
         // gives it focus when the menu is built.
         searchView.setIconified(false);
         searchView.setIconifiedByDefault(false);
         searchView.setQueryHint(getString(R.string.hint_ricerca));
         searchView.setFocusable(true);
         searchView.requestFocusFromTouch();
      }
      // If the menu lacks the search item, searchView is not assigned here, and neither searchable
      // info nor the query listener is set.
      if (searchView != null) {
         searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
         searchView.setOnQueryTextListener(queryTextListener);
      }
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Runs the database query on the calling thread, which is the UI thread from the listener, once
    * per keystroke. The query is stored in the adapter so closeWithResult can return it, and the
    * whole list is replaced, hence notifyDataSetChanged.
    */
   private void search(String query) {
      LinkedList<Favorite> favorites = SQLiteTimoneHelper.searchArticles(pathDB, query);
      adapterSearch.setSearchString(query);
      adapterSearch.setFavorites(favorites);
      adapterSearch.notifyDataSetChanged();
   }

   private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextChange(String newText) {
         search(newText);
         return true;
      }

      // Returning true marks the submit as handled, so SearchView does not launch its default
      // search intent.
      @Override
      public boolean onQueryTextSubmit(String query) {
         search(query);
         return true;
      }
   };

   /**
    * A static factory with parameters, separate from the inherited no-argument getIntent() that
    * onCreate calls.
    */
   public static Intent getIntent(Context context, Timone timone, Page page) {
      Intent intent = new Intent(context, ActivitySearch.class);
      intent.putExtra(ARG_TIMONE, timone);
      intent.putExtra(ARG_PAGE, page);
      return intent;
   }

   @Override
   public void searchItemClick(Favorite favorite) {
      closeWithResult(favorite);
   }

   private void closeWithResult(Favorite favorite) {
      Intent intent = new Intent();
      intent.putExtra(ARG_FAVORITE, favorite);
      // Returns the query along with the tapped Favorite, taken from the adapter where search()
      // stored it.
      intent.putExtra(ARG_SEARCH, adapterSearch.getSearchString());
      setResult(RESULT_OK, intent);
      finish();
   }

   @Override
   public void onBackPressed() {
      // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
      finish();
   }
}
