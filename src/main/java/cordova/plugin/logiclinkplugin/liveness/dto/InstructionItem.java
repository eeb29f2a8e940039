/*
 * Holds an instruction card's resource ids: string resources for the title and text, and a
 * drawable for the image, all fixed at construction.
 */
package cordova.plugin.logiclinkplugin.liveness.dto;

/**
 * An instruction card: title and text (string resources) and its image.
 */
public class InstructionItem {

    /**
     * Resource ids, not text; callers resolve them.
     */
    private final int title;
    private final int instruction;
    private final int imageResId;

    public InstructionItem(int title, int instruction, int imageResId) {
        this.title = title;
        this.instruction = instruction;
        this.imageResId = imageResId;
    }

    public int getTitle() {
        return title;
    }

    public int getInstruction() {
        return instruction;
    }

    public int getImageResId() {
        return imageResId;
    }
}
