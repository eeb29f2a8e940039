/*
 * Keeps renderers in two maps: one keyed by runtime class for typed lookup, and one keyed by index
 * for iterating over all of them. The constructor registers its arguments at indexes 0, 1, 2 and
 * so on, in argument order.
 */
package com.bribetra.android.dot.view.overlay;

import android.annotation.SuppressLint;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class RendererRegistry {

    private final Map<Class, OverlayRenderer> renderersByClass = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    private final Map<Integer, OverlayRenderer> renderersByIndex = new HashMap<>();

    public RendererRegistry(OverlayRenderer... renderers) {
        for (int i = 0; i < renderers.length; i++) {
            register(renderers[i], i);
        }
    }

    public <T extends OverlayRenderer> T register(T renderer, int index) {
        // A second renderer of the same class replaces the first in the class map, but both stay
        // in the index map if their indexes differ.
        renderersByClass.put(renderer.getClass(), renderer);
        renderersByIndex.put(index, renderer);
        return (T) renderersByClass.get(renderer.getClass());
    }

    /**
     * Lookup is by exact class, so a subclass instance is not found by its superclass.
     */
    public <T extends OverlayRenderer> T getRenderer(Class<T> clazz) {
        return (T) renderersByClass.get(clazz);
    }

    public Collection<OverlayRenderer> getRenderers() {
        // Returns the HashMap's live values view, whose order HashMap does not promise.
        return renderersByIndex.values();
    }
}
