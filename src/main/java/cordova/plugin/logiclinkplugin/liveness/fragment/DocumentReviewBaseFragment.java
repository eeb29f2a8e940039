/*
 * Builds one list: a heading, then the visual inspection zone fields, then a second heading and
 * the machine readable zone fields. DocumentReviewAdapter shows this list using the confidence
 * threshold. Two SingleLiveEvents connect the parts: the adapter reports a tapped field through
 * itemClickEvent, which opens the edit box, and the itemEditDoneEvent observer writes the box back
 * into that field. Confirm maps the adapter's current items to reviewed items for the subclass.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.adapter.DocumentReviewAdapter;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewCategoryItem;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewFieldItem;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewItem;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewedItem;
import cordova.plugin.logiclinkplugin.liveness.util.DocumentReviewMapper;
import cordova.plugin.logiclinkplugin.liveness.util.SingleLiveEvent;
import cordova.plugin.logiclinkplugin.liveness.view.ImeBackEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the document's images and fields (arguments front_image_uri, back_image_uri,
 * visual_inspection_zone_items, machine_readable_zone_items, data_confidence_threshold). A tapped
 * field is edited below the list; done (or back) stores the value and confirms the field. Confirm
 * hands the reviewed items to {@link #onReviewedItems}.
 */
public abstract class DocumentReviewBaseFragment extends Fragment {

    /**
     * Passed to the adapter, which reports a tapped field through it; it is observed with the
     * view's lifecycle, so no update reaches a destroyed view.
     */
    private final SingleLiveEvent<DocumentReviewFieldItem> itemClickEvent = new SingleLiveEvent<>();
    /**
     * Shared with the edit view, so both the view and this fragment act on the same event.
     */
    private final SingleLiveEvent<Void> itemEditDoneEvent = new SingleLiveEvent<>();
    private DocumentReviewAdapter adapter;
    private ImeBackEditText editView;
    /**
     * The field being edited, or null while the edit box is hidden; the done observer ignores
     * events while it is null.
     */
    private DocumentReviewFieldItem editedItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_review, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = requireArguments();
        showImage(view.findViewById(R.id.front_image), arguments.getParcelable("front_image_uri"));
        showImage(view.findViewById(R.id.back_image), arguments.getParcelable("back_image_uri"));

        final List<DocumentReviewItem> items = new ArrayList<>();
        items.add(new DocumentReviewCategoryItem(getString(R.string.document_review_visual_inspection_zone)));
        // Unchecked casts: both arguments must be lists of DocumentReviewItem, or a
        // ClassCastException appears only when an element is read; a missing list makes addAll
        // throw NullPointerException.
        items.addAll((List<DocumentReviewItem>) arguments.getSerializable("visual_inspection_zone_items"));
        items.add(new DocumentReviewCategoryItem(getString(R.string.document_review_machine_readable_zone)));
        items.addAll((List<DocumentReviewItem>) arguments.getSerializable("machine_readable_zone_items"));
        // getFloat gives 0 when data_confidence_threshold is absent.
        adapter = new DocumentReviewAdapter(itemClickEvent, arguments.getFloat("data_confidence_threshold"));
        adapter.setItems(items);
        final RecyclerView list = view.findViewById(R.id.items);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        editView = view.findViewById(R.id.edit_value);
        editView.setItemEditDoneEvent(itemEditDoneEvent);
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other IME actions return false so the editor keeps its default handling; true
                // marks the done action as handled.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                itemEditDoneEvent.clear();
                return true;
            }
        });
        itemClickEvent.observe(getViewLifecycleOwner(), new Observer<DocumentReviewFieldItem>() {
            @Override
            public void onChanged(DocumentReviewFieldItem item) {
                // Tapping another field while one is open switches the box to the new field
                // without saving the first.
                editedItem = item;
                editView.setText(item.getValue());
                editView.setVisibility(View.VISIBLE);
                editView.requestFocus();
            }
        });
        itemEditDoneEvent.observe(getViewLifecycleOwner(), new Observer<Void>() {
            @Override
            public void onChanged(Void done) {
                if (editedItem == null) {
                    return;
                }
                // The edit goes into the item object held in the adapter's list, and
                // notifyDataSetChanged then redraws the rows; the field is marked confirmed even
                // if the text is unchanged.
                editedItem.setValue(editView.getText().toString());
                editedItem.setConfirmed(true);
                // Cleared so that a repeated done event does nothing until another field is
                // tapped.
                editedItem = null;
                editView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter's items at the moment of the tap, headings included, so the
                // mapper sees every edit made so far.
                onReviewedItems(DocumentReviewMapper.toReviewedItems(adapter.getItems()));
            }
        });
    }

    /** A side that was not captured has no Uri and shows nothing. */
    private static void showImage(ImageView view, Uri imageUri) {
        if (imageUri != null) {
            // Reads the path part of the Uri as a local file.
            view.setImageBitmap(BitmapFactory.decodeFile(imageUri.getPath()));
        }
    }

    /** Called with the reviewed fields when the user confirms the review. */
    protected abstract void onReviewedItems(List<DocumentReviewedItem> items);
}
