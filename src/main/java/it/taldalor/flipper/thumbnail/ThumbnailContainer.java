package it.taldalor.flipper.thumbnail;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Section;
import it.taldalor.flipper.models.Timone;

/**
 * The page thumbnails and, when categories are enabled, its sections, in the two lists it is handed
 */
public class ThumbnailContainer {

    private final Activity activity;
    private final RecyclerView thumbnails, sections;
    private final boolean categoriesEnabled;
    private IThumbnailEvents thumbnailEvents;
    private Timone timone;
    private int currentPage;
    private boolean open;

    public ThumbnailContainer(Activity activity, RecyclerView thumbnails, RecyclerView sections, boolean categoriesEnabled) {
        this.activity = activity;
        this.thumbnails = thumbnails;
        this.sections = sections;
        this.categoriesEnabled = categoriesEnabled;
        thumbnails.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        thumbnails.setAdapter(new ItemAdapter(true));
        sections.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        sections.setAdapter(new ItemAdapter(false));
        thumbnails.setVisibility(View.GONE);
        sections.setVisibility(View.GONE);
    }

    public void setThumbnailEvents(IThumbnailEvents thumbnailEvents) {
        this.thumbnailEvents = thumbnailEvents;
    }

    public void setTimone(Timone timone) {
        this.timone = timone;
        thumbnails.getAdapter().notifyDataSetChanged();
        sections.getAdapter().notifyDataSetChanged();
    }

    public boolean isOpen() {
        return open;
    }

    public void toggleThumbnail(int position) {
        if (open) {
            hideThumbnail();
            return;
        }
        open = true;
        setCurrentPage(position);
        thumbnails.setVisibility(View.VISIBLE);
        sections.setVisibility(categoriesEnabled ? View.VISIBLE : View.GONE);
        scrollToPosition(position);
        if (thumbnailEvents != null)
            thumbnailEvents.onThumbnailsVisibilityChanged(true);
    }

    public void hideThumbnail() {
        open = false;
        thumbnails.setVisibility(View.GONE);
        sections.setVisibility(View.GONE);
        if (thumbnailEvents != null)
            thumbnailEvents.onThumbnailsVisibilityChanged(false);
    }

    // the page shown (0-based), framed in the thumbnails
    public void setCurrentPage(int page) {
        currentPage = page;
        thumbnails.getAdapter().notifyDataSetChanged();
    }

    public void scrollToPosition(int position) {
        thumbnails.scrollToPosition(position);
    }

    public void onDestroy() {
        thumbnailEvents = null;
        thumbnails.setAdapter(null);
        sections.setAdapter(null);
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final boolean pages;

        ItemAdapter(boolean pages) {
            this.pages = pages;
        }

        @Override
        public int getItemCount() {
            if (timone == null)
                return 0;
            return pages ? timone.getPages().size() : (timone.getSections() == null ? 0 : timone.getSections().size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(6, 6, 6, 6);
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (pages) {
                ImageView image = new ImageView(activity);
                image.setAdjustViewBounds(true);
                item.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
            }
            item.addView(new TextView(activity));
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout item = (LinearLayout) holder.itemView;
            TextView label = (TextView) item.getChildAt(item.getChildCount() - 1);
            if (pages) {
                Page page = timone.getPages().get(position);
                ((ImageView) item.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(page.getPathThumbnail(timone.getPathFolderVersion(activity))));
                label.setText(page.getPgnum());
                item.setBackgroundColor(position == currentPage ? Color.WHITE : Color.TRANSPARENT);
                item.setOnClickListener(v -> {
                    if (thumbnailEvents != null)
                        thumbnailEvents.onThumbnailClick(page, position);
                });
            } else {
                Section section = timone.getSections().get(position);
                label.setText(section.getSectionDescription());
                item.setOnClickListener(v -> {
                    if (thumbnailEvents != null)
                        thumbnailEvents.onSectionClick(section, position);
                });
            }
        }
    }
}
