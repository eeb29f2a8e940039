/*
 * Shows each instruction item as a flat card with an image, a title and a body text.
 * `setInstructions` swaps the list and redraws it. Each row inflates the same card layout, and
 * binding fills it from the item at that position. A null entry is cleared instead, and a null
 * list counts as zero rows.
 */
package cordova.plugin.logiclinkplugin.liveness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.dto.InstructionItem;

import java.util.List;

/*
 * Show each instruction card as flat
 */
public class FlatInstructionAdapter extends RecyclerView.Adapter<FlatInstructionAdapter.FlatInstructionViewHolder> {

    private List<InstructionItem> instructions;

    public void setInstructions(final List<InstructionItem> instructions) {
        // Keeps the given list itself, so later edits to that list reach the adapter only after a
        // further notify.
        this.instructions = instructions;
        notifyDataSetChanged();
    }

    @Override
    public FlatInstructionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInstructionViewHolder(parent, viewType);
    }

    public FlatInstructionViewHolder createInstructionViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_instruction_card_flat, parent, false);
        return new FlatInstructionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FlatInstructionViewHolder viewHolder, int position) {
        bindInstruction(viewHolder, position);
    }


    public void bindInstruction(FlatInstructionViewHolder viewHolder, int position) {
        final InstructionItem data = instructions.get(position);
        // A null entry shows an empty card instead of failing in `bind`.
        if(data == null){
            viewHolder.clear();
        } else {
            viewHolder.bind(data);
        }
    }

    @Override
    public int getItemCount() {
        // Lets the adapter be attached before any instructions are set.
        if (instructions == null) {
            return 0;
        }
        return instructions.size();
    }

    public class FlatInstructionViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;
        public final TextView titleView;
        public final TextView bodyView;

        public FlatInstructionViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.image_instruction);
            this.titleView = (TextView) view.findViewById(R.id.text_title);
            this.bodyView = (TextView) view.findViewById(R.id.text_instruction);
        }

        public void bind(InstructionItem item) {
            // Clears first, so nothing from a recycled card's previous item remains.
            clear();
            titleView.setText(item.getTitle());
            bodyView.setText(item.getInstruction());
            // Takes a drawable resource id from the item.
            imageView.setImageResource(item.getImageResId());
        }

        /**
         * Null text and a null drawable leave the card blank.
         */
        public void clear() {
            titleView.setText(null);
            bodyView.setText(null);
            imageView.setImageDrawable(null);
        }
    }
}
