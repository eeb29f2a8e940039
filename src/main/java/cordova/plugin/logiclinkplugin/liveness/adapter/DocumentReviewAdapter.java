/*
 * Lists a reviewed document as rows in a RecyclerView, mixing category headers with field rows.
 * `getItemViewType` maps each item to type 0 for a category, 1 for an editable field or 2 for a
 * read-only field, and `createItemViewHolder` inflates the matching layout for that type. Binding
 * casts the item to the holder's expected class, and a null entry clears its row instead. Tapping
 * an editable field posts that field to the shared `MutableLiveData`. Unconfirmed fields whose
 * confidence falls below `threshold` are highlighted.
 */
package cordova.plugin.logiclinkplugin.liveness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewCategoryItem;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewFieldItem;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewItem;

import java.util.List;

public class DocumentReviewAdapter extends RecyclerView.Adapter<DocumentReviewAdapter.DocumentReviewViewHolder> {

    /**
     * Receives the field item of each tapped editable row, so observers of this LiveData see every
     * tap.
     */
    private final MutableLiveData<DocumentReviewFieldItem> clickListener;
    private List<DocumentReviewItem> items;
    /**
     * A field whose confidence is strictly below this value, and that is not confirmed, gets the
     * highlight.
     */
    private final float threshold;

    public DocumentReviewAdapter(MutableLiveData<DocumentReviewFieldItem> clickListener, float threshold) {
        this.clickListener = clickListener;
        this.threshold = threshold;
    }

    /**
     * Keeps the given list itself and redraws every row.
     */
    public void setItems(final List<DocumentReviewItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<DocumentReviewItem> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        final DocumentReviewItem item = items.get(position);
        // The order of these checks fixes the type numbers that `createItemViewHolder` switches
        // on, so the two methods must change together.
        if (item instanceof DocumentReviewCategoryItem) {
            return 0;
        } else if(item instanceof DocumentReviewFieldItem) {
            return ((DocumentReviewFieldItem) item).isReadOnly() ? 2 : 1;
        }
        return -1;
    }

    @Override
    public DocumentReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public DocumentReviewViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_document_review_item_category, parent, false);
                return new CategoryViewHolder(view);
            }
            case 1: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_document_review_item_field, parent, false);
                return new FieldViewHolder(view);
            }
            case 2: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_document_review_item_readonly_field, parent, false);
                return new ReadOnlyFieldViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(DocumentReviewViewHolder viewHolder, int position) {
        bindItemView(viewHolder, position);
    }


    public void bindItemView(DocumentReviewViewHolder viewHolder, int position) {
        final DocumentReviewItem data = items.get(position);
        // A null entry resets a recycled holder instead of binding it.
        if(data == null){
            viewHolder.clear();
        } else {
            viewHolder.bind(data);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before `setItems` is called.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Inner rather than static, so the field holder can reach the adapter's `clickListener` and
     * `threshold`.
     */
    public abstract class DocumentReviewViewHolder extends RecyclerView.ViewHolder {

        public DocumentReviewViewHolder(View view) {
            super(view);
        }

        public abstract void clear();

        public abstract void bind(DocumentReviewItem documentItem);
    }

    public class CategoryViewHolder extends DocumentReviewViewHolder {

        public final TextView nameView;

        public CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
        }

        @Override
        public void bind(DocumentReviewItem documentItem) {
            // Resets the holder before binding, because a recycled holder may still carry state
            // from its previous row.
            clear();
            final DocumentReviewCategoryItem item = (DocumentReviewCategoryItem) documentItem;
            nameView.setText(item.getName());
        }

        @Override
        public void clear() {
            nameView.clearComposingText();
        }
    }

    public class FieldViewHolder extends DocumentReviewViewHolder {

        public final View containerView;
        public final TextView nameView;
        public final TextView valueView;
        public final ImageView iconView;

        public FieldViewHolder(View view) {
            super(view);
            containerView = view.findViewById(R.id.container);
            nameView = (TextView) view.findViewById(R.id.name);
            valueView = (TextView) view.findViewById(R.id.value);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }

        @Override
        public void bind(DocumentReviewItem documentItem) {
            // Clearing first matters here: the highlight and icon are only ever set, never unset,
            // in `bind`. Without it, a reused row would keep the highlight of an earlier
            // low-confidence field.
            clear();
            final DocumentReviewFieldItem fieldItem = (DocumentReviewFieldItem) documentItem;
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures this row's item, so each tap posts the field bound at that moment.
                    clickListener.setValue(fieldItem);
                }
            });
            // Highlight low-confidence fields that are not yet confirmed
            if(fieldItem.getConfidence() < threshold && !fieldItem.isConfirmed()){
                containerView.setBackgroundResource(R.drawable.bg_solid_steal_radius_8dp);
                iconView.setVisibility(View.VISIBLE);
            }
            nameView.setText(fieldItem.getName());
            valueView.setText(fieldItem.getValue());
        }

        @Override
        public void clear() {
            // Removes the listener, background and icon so that an unbound row shows no stale
            // state.
            containerView.setOnClickListener(null);
            containerView.setBackgroundDrawable(null);
            nameView.clearComposingText();
            valueView.clearComposingText();
            // GONE also frees the icon's space, unlike INVISIBLE.
            iconView.setVisibility(View.GONE);
        }
    }

    public class ReadOnlyFieldViewHolder extends DocumentReviewViewHolder {

        public final TextView nameView;
        public final TextView valueView;

        public ReadOnlyFieldViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            valueView = (TextView) view.findViewById(R.id.value);
        }

        @Override
        public void bind(DocumentReviewItem documentItem) {
            // Read-only rows get no click listener and no highlight, so only their text changes.
            clear();
            final DocumentReviewFieldItem item = (DocumentReviewFieldItem) documentItem;
            nameView.setText(item.getName());
            valueView.setText(item.getValue());
        }

        @Override
        public void clear() {
            nameView.clearComposingText();
            valueView.clearComposingText();
        }
    }
}
