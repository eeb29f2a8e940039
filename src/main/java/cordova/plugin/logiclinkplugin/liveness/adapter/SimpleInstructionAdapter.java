/*
 * Shows each instruction item as a single text row, with the item's title as the text and its icon
 * drawn above it. `setInstructions` swaps the list and redraws it. Binding fills each row from the
 * item at its position, a null entry clears the row, and a null list counts as zero rows.
 */
package cordova.plugin.logiclinkplugin.liveness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.dto.InstructionItem;

import java.util.List;

/*
 * Show instruction list as Icon + Title card
 */
public class SimpleInstructionAdapter extends RecyclerView.Adapter<SimpleInstructionAdapter.SimpleInstructionViewHolder> {

    private List<InstructionItem> instructions;

    public void setInstructions(final List<InstructionItem> instructions) {
        // Keeps the caller's list and redraws every row.
        this.instructions = instructions;
        notifyDataSetChanged();
    }

    @Override
    public SimpleInstructionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInstructionViewHolder(parent, viewType);
    }

    public SimpleInstructionViewHolder createInstructionViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_instruction_card_simple, parent, false);
        return new SimpleInstructionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleInstructionViewHolder viewHolder, int position) {
        bindInstruction(viewHolder, position);
    }


    public void bindInstruction(SimpleInstructionViewHolder viewHolder, int position) {
        final InstructionItem data = instructions.get(position);
        // A null entry resets the row's text instead of binding it.
        if(data == null){
            viewHolder.clear();
        } else {
            viewHolder.bind(data);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter is usable before `setInstructions`.
        if (instructions == null) {
            return 0;
        }
        return instructions.size();
    }

    public class SimpleInstructionViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        public SimpleInstructionViewHolder(View view) {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.text);
        }

        public void bind(InstructionItem item) {
            clear();
            textView.setText(item.getTitle());
            // The arguments are resource ids for the left, top, right and bottom drawables, with 0
            // meaning none, so only the top slot shows the item's image.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, item.getImageResId(), 0, 0);
        }

        public void clear() {
            // Resets only the text; the compound drawable is replaced on the next `bind`.
            textView.setText(null);
        }
    }
}
