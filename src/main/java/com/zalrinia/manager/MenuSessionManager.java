/*
 * Keeps per-player menu state in two concurrent maps: a pending input mode (ADD or SEARCH) and a
 * view of category filter, search text and page. The set* helpers rebuild the immutable ViewState
 * from the current one. Changing the category or the search resets the page to 0, while setPage
 * keeps both filters. remove forgets one player and clear forgets everyone.
 */
package com.zalrinia.manager;

import com.zalrinia.model.PlantCategory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MenuSessionManager {

    public record ViewState(PlantCategory category, String search, int page) {
        /**
         * Normalizes every field so readers never null-check: a null category becomes ALL, a null
         * search becomes empty text, and a negative page becomes 0 (page -3 is stored as 0). No
         * upper page limit is applied here.
         */
        public ViewState {
            category = category == null ? PlantCategory.ALL : category;
            search = search == null ? "" : search;
            page = Math.max(0, page);
        }
    }

    public enum InputMode {
        ADD,
        SEARCH
    }

    private final Map<UUID, InputMode> inputModes = new ConcurrentHashMap<>();
    private final Map<UUID, ViewState> views = new ConcurrentHashMap<>();

    public void setInputMode(UUID uuid, InputMode mode) {
        inputModes.put(uuid, mode);
    }

    public InputMode getInputMode(UUID uuid) {
        return inputModes.get(uuid);
    }

    /**
     * Reads and removes the mode in one step, so a pending input is handled once. Returns null
     * when no mode was set.
     */
    public InputMode consumeInputMode(UUID uuid) {
        return inputModes.remove(uuid);
    }

    public boolean isWaiting(UUID uuid) {
        return inputModes.containsKey(uuid);
    }

    public ViewState getView(UUID uuid) {
        // Creates and stores a default view on first access, so this never returns null and the
        // set* helpers always have a base to copy from.
        return views.computeIfAbsent(uuid, ignored -> new ViewState(PlantCategory.ALL, "", 0));
    }

    public void setView(UUID uuid, ViewState state) {
        views.put(uuid, state);
    }

    public void setCategory(UUID uuid, PlantCategory category) {
        ViewState old = getView(uuid);
        setView(uuid, new ViewState(category, old.search(), 0));
    }

    public void setSearch(UUID uuid, String search) {
        ViewState old = getView(uuid);
        setView(uuid, new ViewState(old.category(), search, 0));
    }

    public void setPage(UUID uuid, int page) {
        ViewState old = getView(uuid);
        setView(uuid, new ViewState(old.category(), old.search(), page));
    }

    public void remove(UUID uuid) {
        inputModes.remove(uuid);
        views.remove(uuid);
    }

    public void clear() {
        inputModes.clear();
        views.clear();
    }
}
